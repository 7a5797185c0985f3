/*
 * Reveals the clear-text value of a protected list column on request and sends it to the client
 * grid. The entry method finds the requested field among the list's fields and checks decrypt
 * permission through the privacy center. It then picks the rows: the whole visible page when row
 * is -1, a row rebuilt from client-sent keys on mobile views, or one row of the current page on
 * PC. It requeries those rows and reads the cell values from packaged list data or formats them
 * from the returned objects. For a single row it writes a plaintext audit log before calling the
 * grid's setPlainText method; all state is read from the owning BillList.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.privacy.PrivacyCenterTools;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.privacy.PrivacyDataConstant;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.TimeColumnDesc;
import kd.bos.entity.privacy.PlaineyeLogInfo;
import kd.bos.entity.property.LongProp;
import kd.bos.exception.KDException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IMobileView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.orm.impl.ORMConfiguration;
import kd.sdk.annotation.SdkInternal;

/**
 * 在线业务列表解密控制器
 */
class ListPrivacyController {

    /**
     * Owning list; every query, row collection, view and field lookup is delegated to it, so the
     * controller keeps no other state.
     */
    private BillList billList;

    ListPrivacyController(BillList billList) {
        this.billList = billList;
    }

    /**
     * Overload that always requests clear text, so the client gets eye type 2 and a single-row
     * reveal is also logged.
     */
    void getPlainText(Integer row, String fieldKey, List<Object> pks) {
        getPlainText(row, fieldKey, pks, true);
    }

    /**
     * 获取对应字段明文值
     *
     * @param row 明文行
     * @param fieldKey  明文控件key
     * @param pks    明文数据id
     */

    @SdkInternal
    void getPlainText(Integer row, String fieldKey, List<Object> pks,boolean isPlainText) {

        // Payload for the grid: one entry, fieldstates, holding a list of maps with v (value), r
        // (row), k (field key) and eyetype.
        Map<String, Object> data = new HashMap<>(6);
        // The column arrangement is rebuilt from the permitted list columns before the field list
        // is read, so the fields looked up below come from that arrangement.
        billList.rearrangeListColumns(billList.getPermListColumns());
        //所有字段
        List<ListField> allListFields = billList.getListFields();
        // Primary key fields are used only by the mobile branch, where their order tells which
        // client key value belongs to the main row, the entry or the sub-entry.
        List<ListField> pkFields = getPkFields(allListFields);

        // An empty field key ends the call without any response to the client.
        if (!StringUtils.isEmpty(fieldKey)) {
            // Client field keys use underscores where list field keys use dots, e.g. the client
            // key entry_qty matches the list field entry.qty.
            List<ListField> listFields = getPlainTextListFields(fieldKey, allListFields);
            if (listFields.isEmpty()) {
                BillList.logger.error("fieldKey not found" + fieldKey);
                return;
            }
            int eyeType;
            try {
                ListField listField = listFields.get(0);
                // The list field key becomes a filter field on the main entity type so the privacy
                // center can tell whether the column is desensitized for list operations.
                FilterField filterField = FilterField.create((MainEntityType) billList.getEntityType(), listField.getListFieldKey());
                if (filterField == null) {
                    BillList.logger.info("filterField is null. fieldKey : {}", fieldKey);
                    return;
                }
                String operateType = "LIST";
                DynamicObject dr = null;
                // A property is returned only for a desensitized field; other fields skip the
                // permission check and go straight on to the reveal.
                IDataEntityProperty thisFieldProp = PrivacyCenterTools.isDesensitized(filterField, operateType);
                if (thisFieldProp != null) {
                    String operateTerminal;
                    if (billList.getView() instanceof IMobileView) {
                        operateTerminal = "MOBILE";
                    } else {
                        operateTerminal = "PC";
                    }
                    // Throws a KDException when decryption is not allowed; no data row is passed,
                    // so the check is made for the field without a record.
                    PrivacyCenterUtils.checkDecryptPermission(thisFieldProp, "LIST", operateTerminal, dr);
                }
            } catch (KDException e) {
                // The privacy error code is shown to the user as an error notification and nothing
                // is revealed; any other KDException is rethrown to the caller.
                if (PrivacyDataConstant.ERRORCODE.equals(e.getErrorCode())) {
                    billList.getView().showErrorNotification(e.getMessage());
                    return;
                }
                throw e;
            }
            // Eye type sent back to the client: 2 when clear text was requested, 1 otherwise.
            if(isPlainText){
                eyeType=2;
            }else {
                eyeType=1;
            }
            // Row -1 asks for the whole current page: rows are copied from the full current row
            // collection starting at startLine for pageRows entries, e.g. startLine 20 with 10
            // page rows copies indexes 20 to 29, stopping at the last row of a part-filled page.
            if (row.intValue() == -1) {
                AbstractGrid.GridState entryState = billList.getEntryState();
                int startLine = billList.getStartLine();
                int endLine = startLine + entryState.getPageRows();
                ListSelectedRowCollection listRowColl = new ListSelectedRowCollection();
                ListSelectedRowCollection allListRowColl = billList.getCurrentListAllRowCollection();
                for (int i = startLine; i < endLine && i < allListRowColl.size(); i++) {
                    listRowColl.add(allListRowColl.get(i));
                }
                // One value per row in page order; this path writes no audit log.
                List<Object> clearVals = getPlainText(listRowColl, allListFields, listFields,isPlainText);
                // Each value goes out in its own setPlainText call; data is reused, so its
                // fieldstates entry is replaced on every pass and r is the index within the page,
                // not the absolute row.
                for (int i = 0; i < clearVals.size(); i++) {
                    Object clearVal = clearVals.get(i);
                    List<Map<String, Object>> fieldstates = new ArrayList<>(3);
                    Map<String, Object> fieldState = new HashMap<>(6);
                    fieldState.put("v", clearVal);
                    fieldState.put("r", i);
                    fieldState.put("k", fieldKey);
                    fieldState.put("eyetype", eyeType);
                    fieldstates.add(fieldState);
                    data.put("fieldstates", fieldstates);
                    billList.getView().getService(IClientViewProxy.class).invokeControlMethod(
                            billList.getKey(), "setPlainText", new Object[]{data});

                }
                return;
            } else {
                // Mobile views load by scrolling, so the row number cannot index the current page;
                // the row is rebuilt from the primary key values sent by the client instead.
                boolean isRollLoading = (billList.getView() instanceof IMobileView);
                ListSelectedRowCollection listRowColl;
                if (isRollLoading) {
                    // At least one key value per primary key field is needed, e.g. a list keyed by
                    // bill id and entry id needs two values in pks; otherwise the call logs and
                    // returns.
                    if (pks == null || pks.isEmpty() || pkFields.size() > pks.size()) {
                        BillList.logger.error("pks " + pks + " pkFields " + pkFields);
                        return;
                    }
                    List<List<Object>> pkLists = new ArrayList<>(3);
                    pkLists.add(pks);
                    listRowColl = getListSelectedRows(pkLists, pkFields);
                } else {
                    ListSelectedRowCollection currentListRowColl = billList.getCurrentListAllRowCollection();
                    if (currentListRowColl == null || currentListRowColl.isEmpty()) {
                        BillList.logger.error(String.format("currentListRowColl is null or isEmpty, row: %s, fieldKey: %s", row, fieldKey));
                        return;
                    }
                    // The client row number is absolute; subtracting the first loaded row's key
                    // gives the page index, e.g. row 25 with first row key 20 gives index 5.
                    int realRow = row - currentListRowColl.get(0).getRowKey();
                    if (realRow < 0 || realRow >= currentListRowColl.size()) {
                        BillList.logger.error(String.format("realRow : %d, row: %s, fieldKey: %s", realRow, row, fieldKey));
                        return;
                    }
                    ListSelectedRow selectedRow = currentListRowColl.get(realRow);
                    listRowColl = new ListSelectedRowCollection();
                    listRowColl.add(selectedRow);
                }
                List<Object> clearVals = getPlainText(listRowColl, allListFields, listFields,isPlainText);
                List<Map<String, Object>> fieldstates = new ArrayList<>(3);
                Map<String, Object> fieldState = new HashMap<>(6);
                // An empty result sends a null value instead of failing.
                fieldState.put("v", clearVals.size() > 0 ? clearVals.get(0) : null);
                fieldState.put("r", row);
                fieldState.put("k", fieldKey);
                fieldState.put("eyetype", eyeType);
                fieldstates.add(fieldState);
                data.put("fieldstates", fieldstates);
                // The bill number is requeried the same way only for the audit log; only the
                // mobile log uses it, and an absent billno column leaves it null.
                List<ListField> billnoFields = getPlainTextListFields("billno", allListFields);
                Object billno;
                if (billnoFields.isEmpty()) {
                    billno = null;
                } else {
                    List<Object> billnoClearVals = getPlainText(listRowColl, allListFields, billnoFields,isPlainText);
                    billno = !billnoClearVals.isEmpty() ? billnoClearVals.get(0) : null;
                }
                writePrivacyPlainLog(isPlainText,  fieldKey,  listRowColl,  billno);
                //日志先
                billList.getView().getService(IClientViewProxy.class).invokeControlMethod(billList.getKey(), "setPlainText",
                        new Object[]{data});
                return;
            }
        }
    }

    /**
     * Logs only when clear text was requested. The bill number comes from the queried billno on
     * mobile and from the selected row on PC, with the primary key as fallback, e.g. a row without
     * a bill number and key 1001 logs 1001. The field key and label come from the list field on
     * mobile and from the list column control on PC; if either cannot be found, nothing is logged.
     */
    private void writePrivacyPlainLog(boolean isPlainText , String fieldKey, ListSelectedRowCollection listRowColl, Object billno) {
        if(isPlainText){
            String operateTerminal;

            String listSelectedRowBillno = null;

            if (billList.getView() instanceof IMobileView) {
                operateTerminal = "MOBILE";
                if(billno != null){
                    listSelectedRowBillno =String.valueOf(billno);
                }
            } else {
                operateTerminal = "PC";
                listSelectedRowBillno = listRowColl.get(0).getBillNo();
            }
            if(StringUtils.isEmpty(listSelectedRowBillno)){
                listSelectedRowBillno = String.valueOf(listRowColl.get(0).getPrimaryKeyValue());
            }

            String fieldIdent = null;
            String fieldDesc = null;
            if("MOBILE".equals(operateTerminal)){
                //所有字段
                List<ListField> allListFields = billList.getListFields();
                if (!StringUtils.isEmpty(fieldKey)) {
                    List<ListField> listFields = getPlainTextListFields(fieldKey, allListFields);
                    if (listFields.isEmpty()) {
                        BillList.logger.error("fieldKey not found" + fieldKey);
                        return;
                    }
                    ListField listField = listFields.get(0);
                    fieldIdent = listField.getKey();
                    fieldDesc = listField.getHeader().toString();
                }
            } else {
                // PC resolves the key against the controls from rearrangeAndExetendFlex and takes
                // the matching ListColumn's field key and caption.
                List<Control> controls = getPlainTextControl(fieldKey, billList.rearrangeAndExetendFlex());
                if(controls.isEmpty()){
                    BillList.logger.error("fieldKey not found"+ fieldKey);
                    return;
                }
                Control control = controls.get(0);
                fieldIdent = ((ListColumn) control).getListFieldKey();
                fieldDesc = ((ListColumn) control).getCaption().toString();
            }

            long orgId = RequestContext.get().getOrgId();
            long currUserId = RequestContext.get().getCurrUserId();

            PlaineyeLogInfo plaineyeLogInfo = new PlaineyeLogInfo();
            plaineyeLogInfo.setBillno(listSelectedRowBillno);
            plaineyeLogInfo.setFieldIdent(fieldIdent);
            plaineyeLogInfo.setFielDesc(fieldDesc);
            plaineyeLogInfo.setFentity_number(billList.getEntityType().getName());
            plaineyeLogInfo.setOpTerminal(operateTerminal);
            plaineyeLogInfo.setOpType("LIST");
            plaineyeLogInfo.setOrgId(orgId);
            plaineyeLogInfo.setCurrUserId(currUserId);
            PrivacyCenterTools.writePlaintextLog(plaineyeLogInfo);
        }
    }

    /**
     * Returns at most one field: the first whose key, with dots replaced by underscores, equals
     * fieldKey. Fields without a key are skipped, and an empty list means not found.
     */
    private List<ListField> getPlainTextListFields(String fieldKey, List<ListField> allListFields) {

        ListField mainListField = null;
        for (ListField field : allListFields) {
            if (field.getKey() == null) {
                continue;
            }
            String clientFieldKey = field.getKey().replace(".", "_");
            if (fieldKey.equals(clientFieldKey)) {
                mainListField = field;
                break;
            }
        }
        List<ListField> listFields = new ArrayList<>(4);
        if (mainListField != null) {
            listFields.add(mainListField);
        }
        return listFields;
    }

    /**
     * Searches column controls depth first, descending into column groups and merged columns, and
     * returns a one-element list with the first ListColumn whose field key matches once dots
     * become underscores. Flex columns and keyless controls are skipped; an immutable empty list
     * means no match.
     */
    private List<Control> getPlainTextControl(String fieldKey, List<Control> allControls) {

        for (Control con : allControls) {
            if (con.getKey() == null || con instanceof FlexListColumn) {
                continue;
            }
            if (con instanceof ListColumnGroup || con instanceof MergeListColumn) {
                List<Control> items;
                if (con instanceof ListColumnGroup) {
                    items = ((ListColumnGroup) con).getItems();
                } else {
                    items = ((MergeListColumn) con).getItems();
                }
                // A match inside a group returns at once; otherwise the search goes on with the
                // next sibling.
                List<Control> result =  getPlainTextControl(fieldKey, items);
                if (!result.isEmpty()){
                    return result;
                }
            }
            if (con instanceof ListColumn && ((ListColumn) con).getListFieldKey() != null) {
                String clientFieldKey = ((ListColumn) con).getListFieldKey().replace(".", "_");
                if (fieldKey.equals(clientFieldKey)) {
                    List<Control> controls = new ArrayList<>(4);
                    controls.add(con);
                    return controls;
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * 解密
     *
     * @param listRowColl
     * @param allListFields
     * @param listFields
     * @return List<Object>
     */
    private List<Object> getPlainText(ListSelectedRowCollection listRowColl, List<ListField> allListFields,
                                      List<ListField> listFields,boolean isPlainText) {

        // Only the first field in listFields is read, and the values follow the order of the
        // query's rows.
        List<Object> clearVals = new ArrayList<>(listRowColl.size());
        ListField listField = listFields.get(0);

        BillList.QueryParam param = new BillList.QueryParam();
        //业务列表明文模式
        if(isPlainText){
            List<String> plainTextCols = new ArrayList<>(1);
            plainTextCols.add(listField.getKey());
            param.setPlainTextCols(plainTextCols);
        }
        // The query covers only the given rows; when it packages list model data into param,
        // values are read from there, otherwise from the returned objects.
        QueryResult qr = billList.getQueryResult(allListFields, listRowColl, false, billList.generalFilterParameter(), true, false, param);
        RefObject<Map<String, Object>> datas = param.getListModelData();
        if (datas != null && datas.getValue() != null && !datas.getValue().isEmpty()) {
            // dataindex maps an underscore field key to its position in each packaged row, e.g.
            // index 3 reads element 3 of every row; a missing index only logs and leaves the
            // result empty.
            Map<String, Object> fieldIndexs = (Map<String, Object>) datas.getValue().get("dataindex");
            List<List<Object>> packageRows = (List<List<Object>>) datas.getValue().get("rows");
            if((StringUtils.isNotEmpty(listField.getKey()))){
                String fieldKey = listField.getKey().replace('.','_');
                Integer index = (Integer)fieldIndexs.get(fieldKey);
                if(index == null){
                    BillList.logger.info("fieldIndexs:{},fieldKey:{}",fieldIndexs, fieldKey);
                }else{
                    for (List<Object> packageRow : packageRows) {
                        Object cellData = packageRow.get(index);
                        clearVals.add(cellData);
                    }
                }
            }

        } else if (qr.getCollection().size() != listRowColl.size() && listField.getSrcFieldProp().getParent() != null
                && !ORMConfiguration.isEntryEntityType(listField.getSrcFieldProp().getParent())) {
            // When the returned object count differs from the selected rows and the field's parent
            // is not an entry entity, values are mapped back by primary key, so each selected row
            // gets a value in selection order, or null if its key is missing.
            Map<Object, Object> clearValMap = new HashMap<>();
            for (DynamicObject item : qr.getCollection()) {
                Object clearVal = getClearValue(listField, item);
                clearValMap.put(item.getPkValue(), clearVal);
            }
            for (ListSelectedRow listSelectedRow : listRowColl) {
                clearVals.add(clearValMap.get(listSelectedRow.getPrimaryKeyValue()));
            }
        } else {
            // Otherwise values are taken one per returned object in query order.
            for (DynamicObject item : qr.getCollection()) {
                Object clearVal = getClearValue(listField, item);
                clearVals.add(clearVal);
            }
        }
        return clearVals;
    }


    /**
     * Starts from the raw property value and, when the list provider has a query builder, replaces
     * it with the column descriptor's formatted value using the list user options, the user's
     * format and the material precision flag. Any exception is logged and the raw value is
     * returned.
     */
    private Object getClearValue(ListField listField, DynamicObject item) {

        Object value = listField.getFieldProp() == null?null: listField.getFieldProp().getValueFast(item);
        String mainOrg = ((MainEntityType) billList.getEntityType()).getMainOrg();
        try {
            if(billList.getListModel().getProvider() == null || billList.getListModel().getProvider().getQueryBuilder() == null){
                BillList.logger.info("getClearValue format error, priovide ： " + billList.getListModel().getProvider());
                return value;
            }
            AbstractColumnDesc desc = listField.getColumnDesc(billList.getListModel().getProvider().getQueryBuilder().getReturnEntityType(), mainOrg, false);
            desc.setListUserOption(billList.listUserOption);
            Map<String, Object> sysParams = new HashMap<>();
            sysParams.put("ismaterialprecisionenable", FmtInfoUtils.applyMaterialPrecision());
            FormatObject format = null;
            // The user format is fetched by a reflective static call when that handle is set;
            // otherwise formatting goes on with a null user format.
            if(BillList.USER_FORMAT_METHOD != null){
                format = (FormatObject) BillList.USER_FORMAT_METHOD.invoke(null,
                        RequestContext.get().getCurrUserId());
            }
            desc.setUserFormat(format);
            desc.setFormatParams(sysParams);
            // Time columns get the columntype listcolumn format parameter unless the value is an
            // array.
            if(desc instanceof TimeColumnDesc && !(value instanceof Object[])){
                desc.getFormatParams().put("columntype", "listcolumn");
            }
            value = desc.getValue(item);
        } catch (Exception e) {
            BillList.logger.error("getUserFormat error", e);
        }
        return value;
    }


    /**
     * 根据多属性主键类型(目前支持最多三层分录)获取主付键列表，相同类型不可重复构建
     *
     * @param pkLists
     * @param pkFields
     * @return
     */
    private ListSelectedRowCollection getListSelectedRows(List<List<Object>> pkLists, List<ListField> pkFields) {
        // Builds one row per key list: element 0 is the main key, element 1 the entry key and
        // element 2 the sub-entry key, each converted for its field. The row is flagged by whether
        // the first key field's source property is a LongProp, and entry keys are named after
        // their field's parent entity.
        ListSelectedRowCollection listRowColl = new ListSelectedRowCollection();
        for (List<Object> pks : pkLists) {
            Object pkVal = billList.billListSelection.convertPkValue(pkFields.get(0), pks.get(0));
            //tips:如果要构建多个pkFields的需要构建新的ListSelectedRow对象，否则值会被污染
            ListSelectedRow listRow = new ListSelectedRow(pkVal, pkFields.get(0).getSrcFieldProp() instanceof LongProp);
            if (pkFields.size() > 1) {
                ListField pkField = pkFields.get(1);
                Object newValue = billList.billListSelection.convertPkValue(pkField, pks.get(1));
                listRow.setEntryPrimaryKeyValue(newValue);
                listRow.setEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
            }
            if (pkFields.size() > 2) {
                ListField pkField = pkFields.get(2);
                Object newValue = billList.billListSelection.convertPkValue(pkField, pks.get(2));
                listRow.setSubEntryPrimaryKeyValue(newValue);
                listRow.setSubEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
            }
            listRowColl.add(listRow);
        }
        return listRowColl;
    }

    /**
     * Delegates to EntityTypeUtil for the primary key fields present among the list fields.
     */
    private List<ListField> getPkFields(List<ListField> listFields) {
        MainEntityType entityType = (MainEntityType) billList.getEntityType();
        return EntityTypeUtil.getValidPkFields(entityType, listFields);
    }

}
