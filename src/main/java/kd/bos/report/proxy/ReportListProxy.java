/*
 * Prepares the column tree of a report list for display and handles the user's saved grid settings
 * for it. getColumnList changes the model's columns in place: it applies saved hide flags and
 * widths, lets the view plugin adjust columns, collapses groups that show a single column, then
 * hides field keys in the product's blacklist. The merge map that results from collapsing is
 * stored both on the ReportList and in the page cache. Grid config loading and saving first fire a
 * plugin event that can cancel the default storage path or change the key used.
 */
package kd.bos.report.proxy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.DateFormatObject;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.entity.format.TimeFormatObject;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.product.ProductSettingService;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.ReportList;
import kd.bos.report.events.LoadUserGridConfigRowsEvent;
import kd.bos.report.events.SaveUserGridConfigRowsEvent;
import kd.bos.report.plugin.ReportViewPluginProxy;
import kd.bos.service.ServiceFactory;
import kd.bos.userconfig.GridConfigDAO;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ReportListProxy {
    protected static final Log log = LogFactory.getLog(ReportListProxy.class);
    /**
     * Every method reads the view, model, page cache and merge map through this list, so the proxy
     * holds no report state of its own.
     */
    private ReportList reportList;
    public ReportListProxy(ReportList reportList){
        this.reportList = reportList;
    }

    public List<AbstractReportColumn> getColumnList(IReportListModel reportModel) {
        // Saved hide flags live under entityId_listKey_reportcolumnsmap as a Base64-serialized map
        // from field key to hide flag, separate from the form setting that holds widths.
        String key = reportList.getView().getEntityId()+"_"+reportList.getKey()+"_reportcolumnsmap";
        String columnsSetting = reportList.getModel().getCurrUserSetting(key);
        String json = reportList.getModel().getCurrUserSetting(reportList.getView().getFormShowParameter().getSettingKey());
        List<AbstractReportColumn> columns = reportModel.getColumns();
        if (columnsSetting != null) {
            // 反序列化 Base64 字符串为 Map<String, Boolean>
            Map<String, Boolean> map = (Map<String, Boolean>) SerializationUtils.deSerializeFromBase64(columnsSetting);
            for (AbstractReportColumn column : columns) {
                if (column instanceof ReportColumn) {
                    ReportColumn c = (ReportColumn) column;
                    // A key missing from the map, or mapped to null, leaves the column's current
                    // hide flag unchanged.
                    if (map.get(c.getFieldKey()) != null) {
                        c.setHide(map.get(c.getFieldKey()).booleanValue());
                    }
                } else if (column instanceof ReportColumnGroup) {
                    ReportColumnGroup reportColumnGroup = (ReportColumnGroup) column;
                    List<AbstractReportColumn> childrenList = reportColumnGroup.getChildren();
                    for (AbstractReportColumn reportColumn : childrenList) {
                        if (reportColumn instanceof ReportColumn) {
                            ReportColumn c = (ReportColumn) reportColumn;
                            if (map.get(c.getFieldKey()) != null) {
                                c.setHide(map.get(c.getFieldKey()).booleanValue());
                            }
                        } else if (reportColumn instanceof ReportColumnGroup) {
                            // The first two levels are handled inline here, and doMulGroup handles
                            // groups nested any deeper, with the same rule.
                            doMulGroup(reportColumn, map);
                        }
                    }
                }
            }
        }
        
        if(json != null){
            for (AbstractReportColumn column : columns) {
                // Widths are applied after the hide flags and before the plugin event, so
                // fireAfterCreateColumn sees both saved settings already in place.
                resolveColumn(column, json);
            }
        }
        
        FormViewPluginProxy pluginProxy = reportList.getView().getService(FormViewPluginProxy.class);
        if (pluginProxy instanceof ReportViewPluginProxy) {
            ((ReportViewPluginProxy) pluginProxy).fireAfterCreateColumn(reportList.getKey(), columns, reportModel.getReportQueryParam(),
                    reportModel.getOtherQueryParam());
        }
        // The merge map starts empty, and mergeColumn then rebuilds it from the current columns.
        Map<String, String> map = new HashMap<>();
        reportList.setMergeMap(map);
        mergeColumn(columns);
        // The blacklist runs after merging, so group collapsing is decided on the visibility from
        // before blacklisted columns were hidden.
        filterBlackList(reportList.getView().getEntityId(), columns);
        return columns;
    }
    
    /**
     * Recursive form of the hide-flag step: it walks a group's children at any depth and sets hide
     * only on ReportColumn leaves that have a non-null entry in the map.
     */
    private void doMulGroup(AbstractReportColumn column, Map<String, Boolean> map){
            ReportColumnGroup reportColumnGroup = (ReportColumnGroup) column;
            List<AbstractReportColumn> childrenList = reportColumnGroup.getChildren();
            for (AbstractReportColumn reportColumn : childrenList) {
                if(reportColumn instanceof ReportColumn){
                    ReportColumn c = (ReportColumn) reportColumn;
                    if (map.get(c.getFieldKey()) != null) {
                        c.setHide(map.get(c.getFieldKey()).booleanValue());
                    }
                } else if(reportColumn instanceof ReportColumnGroup){
                    doMulGroup(reportColumn, map);
                }
            }
    }

    /**
     * Flattens the tree depth-first into its ReportColumn leaves in display order. Groups
     * themselves are never returned. With isOnlyVisible set, hidden leaves are left out.
     */
    public List<ReportColumn> getReportColumnList(List<AbstractReportColumn> reportColumns, boolean isOnlyVisible) {
        ArrayList<ReportColumn> cols = new ArrayList<>();
        setReportColumns(reportColumns, cols, isOnlyVisible);
        return cols;
    }

    public FormatObject getFormat() {
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        // The user id from the request context must parse as a long. The service returns a map
        // whose number, time and currency parts are nested maps and whose dateFormat is a plain
        // value.
        Map<String, Object> userFormat = inteService.getUserFormat(Long.parseLong(RequestContext.get().getUserId()));
        FormatObject result = new FormatObject();
        Map<String, Object> numberFormat = (Map<String, Object>) userFormat.get("numberFormat");
        Map<String, Object> timeFormat = (Map<String, Object>) userFormat.get("timeFormat");
        Map<String, Object> currencyFormat = (Map<String, Object>) userFormat.get("currencyFormat");
        if (!numberFormat.isEmpty()) {
            // Each non-empty map is turned into its typed format object by a JSON round trip.
            // Empty maps leave that format unset on the result.
            String fmt = SerializationUtils.toJsonString(numberFormat);
            result.setNumberFormat(SerializationUtils.fromJsonString(fmt, NumberFormatObject.class));
        }
        if (!timeFormat.isEmpty()) {
            String fmt = SerializationUtils.toJsonString(timeFormat);
            result.setTimeFormat(SerializationUtils.fromJsonString(fmt, TimeFormatObject.class));
        }
        if (!currencyFormat.isEmpty()) {
            String fmt = SerializationUtils.toJsonString(currencyFormat);
            result.setCurrencyFormat(SerializationUtils.fromJsonString(fmt, CurrencyFormatObject.class));
        }
        // The date format is always set, using the string form of the dateFormat entry.
        result.setDateFormat(new DateFormatObject(userFormat.get("dateFormat").toString()));
        return result;
    }
    
    public List<GridConfigurationRow> getUserGridConfigRows() {
        List<GridConfigurationRow> gridConfig = new ArrayList<GridConfigurationRow>(10);
        String key = reportList.getEntryKey();
        LoadUserGridConfigRowsEvent event = new LoadUserGridConfigRowsEvent();
        event.setKey(key);
        // 事件前向校验
        FormViewPluginProxy pluginProxy = reportList.getView().getService(FormViewPluginProxy.class);
        if (pluginProxy instanceof ReportViewPluginProxy) {
            ((ReportViewPluginProxy)pluginProxy).fireLoadUserGridConfigRows(event);
        }
        if (event.isCancel()) {
            gridConfig = event.getGridConfig();
        } else {
            GridConfigDAO gridConfigDAO = new GridConfigDAO();
            String formId = reportList.getView().getFormShowParameter().getFormId();
            try {
                // If this throws, the error is logged and the empty list created above is
                // returned, so callers get no rows rather than an exception.
                gridConfig = gridConfigDAO.getGridConfig(formId, event.getKey());
            } catch (Exception e) { 
                log.error(e);
            }
        }
        return gridConfig;
    }
    
    @SdkInternal
    public void saveGridConfig(List<GridConfigurationRow> configurationRowList) {
        FormViewPluginProxy pluginProxy = reportList.getView().getService(FormViewPluginProxy.class);
        String key = reportList.getEntryKey();
        SaveUserGridConfigRowsEvent event = new SaveUserGridConfigRowsEvent();
        event.setKey(key);
        // 事件前向校验
        if (pluginProxy instanceof ReportViewPluginProxy) {
            // The plugin can inspect the rows, cancel the save, or change the key. The rows
            // written below are still the argument list itself.
            event.setGridConfig(configurationRowList);
            ((ReportViewPluginProxy)pluginProxy).fireSaveUserGridConfigRows(event);
        }
        if (!event.isCancel()) {
            GridConfigDAO gridConfigDAO = new GridConfigDAO();
            String formId = reportList.getView().getFormShowParameter().getFormId();
            try {
                gridConfigDAO.saveGridConfig(formId, event.getKey(), configurationRowList);
            } catch (Exception e) {
                // Save failures are only logged as warnings, so the caller cannot tell whether the
                // rows were stored.
                log.warn(e);
            }
        }
    }

    public ReportBatchQueryInfo getByBatchInfo() {
        AbstractReportListModel listModel = reportList.getAbstractReportModel();
        return listModel.getReportQueryParam().byBatchInfo();
    }
    
    @SdkInternal
    public Method getReportPropUtil_createReportType() {
        // The resolved Method is cached in a static field on ReportList, so every report list
        // shares one reflective lookup.
        if (ReportList.reportPropUtil_createReportType != null) {
            return ReportList.reportPropUtil_createReportType;
        } else {
            try {
                ReportList.reportPropUtil_createReportType = Class.forName("kd.bos.mvc.report.ReportPropUtil")
                                                         .getMethod("createReportType", DynamicObjectType.class, List.class);
            } catch(Exception e) {
                log.error(e);
                // A missing class or method becomes a KDException with the systemError code, so
                // nothing is cached and the next call tries the lookup again.
                throw new KDException(e, BosErrorCode.systemError, e.getMessage());
            }
        }
        return ReportList.reportPropUtil_createReportType;
    }
    
    @SdkInternal
    public List<RowClickEventListener> getRowClickListeners() {
        return this.reportList.getRowClickListeners();
    }
    
    private void setReportColumns(List<AbstractReportColumn> acols, List<ReportColumn> cols, boolean isOnlyVisible) {
        for (AbstractReportColumn acol : acols) {
            // A hidden ReportColumn fails the first test and is not a group, so with isOnlyVisible
            // set it is simply skipped.
            if (acol instanceof ReportColumn && (!isOnlyVisible || !((ReportColumn) acol).isHide())) {
                cols.add((ReportColumn) acol);
            } else if (acol instanceof ReportColumnGroup) {
                setReportColumns(((ReportColumnGroup) acol).getChildren(), cols, isOnlyVisible);
            }
        }
    }

    private void resolveColumn(AbstractReportColumn column, String json){
        // The settings JSON is parsed again on each call, and that includes each recursive call
        // for a group's children.
        JSONObject settings =  JSON.parseObject(json);
        if(column instanceof ReportColumn){
            ReportColumn c =(ReportColumn) column;
            if(settings != null && settings.getJSONObject("reportlistap") != null ){
                JSONObject colObject = settings.getJSONObject("reportlistap").getJSONObject("cw");
                if(colObject != null && colObject.get(c.getFieldKey()) != null){
                    // Only integer width values are used. Any other JSON type stored under the
                    // field key is ignored, and the width stays as it was.
                    if(colObject.get(c.getFieldKey()) instanceof Integer){
                        int widthObj = (int)colObject.get(c.getFieldKey());
                        // For example, a stored width of 120 becomes the LocaleString "120".
                        c.setWidth(new LocaleString(""+widthObj));
                    }
                }
            }
        }else if(column instanceof ReportColumnGroup){
            ReportColumnGroup g = (ReportColumnGroup) column;
            for(AbstractReportColumn r : g.getChildren()){
                resolveColumn(r, json);
            }
        }
    }

    /**
     * Collapses each group whose only visible descendant is one child that has
     * isHideSingleColumnRow set: the group is replaced in place by all its children, and the
     * visible child takes the group's caption. For example, [A, G(B hidden, C visible)] becomes
     * [A, B, C] with C shown under G's caption, and the map records C mapped to G's field key.
     */
    private void mergeColumn(List<AbstractReportColumn> columns) {
        Map<String, String> mergeMap = new HashMap<>(16);
        for (int i = 0; i < columns.size(); i++) {
            AbstractReportColumn column = columns.get(i);
            if (column instanceof ReportColumnGroup) {
                List<AbstractReportColumn> cols = ((ReportColumnGroup) column).getChildren();
                // The recursive call ends by writing its map to reportList, so the next line picks
                // up the mappings from nested groups before this level adds its own.
                this.mergeColumn(cols);
                mergeMap.putAll(this.reportList.getMergeMap());
                // 判断当前组下是否只有一个可见列
                if (this.isOnlyOneVisibleColumn(cols)) {
                    // The removed group's children are inserted starting at index i, so the loop
                    // goes on at i + 1 and does not look at the first child again. The children
                    // were already merged by the recursion above.
                    columns.remove(i);
                    for (AbstractReportColumn col : cols) {
                        if (this.isVisible(col)) {
                            col.setCaption(column.getCaption());
                            if (col instanceof ReportColumn) {
                                mergeMap.put(((ReportColumn) col).getFieldKey(), ((ReportColumnGroup) column).getFieldKey());
                            } else if (col instanceof ReportColumnGroup) {
                                mergeMap.put(((ReportColumnGroup) col).getFieldKey(), ((ReportColumnGroup) column).getFieldKey());
                            }
                        }
                    }
                    columns.addAll(i, cols);
                }
            }
        }
        this.reportList.setMergeMap(mergeMap);
        // Each level of recursion writes the page cache, so the top-level call makes the last
        // write, which holds the combined map.
        this.reportList.getView().getPageCache().put("report_mergemap", SerializationUtils.toJsonString(mergeMap));
    }


    /**
     * Returns true only when exactly one child is visible and that child's isHideSingleColumnRow
     * is set. The scan stops at the second visible child, because two visible children already
     * rule it out.
     */
    private boolean isOnlyOneVisibleColumn(List<AbstractReportColumn> columns) {
        List<AbstractReportColumn> cols = new ArrayList<>();
        for (int i = 0; i < columns.size(); i++) {
            AbstractReportColumn column = columns.get(i);
            if (this.isVisible(column)) {
                cols.add(column);
                if (cols.size() > 1) {
                    break;
                }
            }
        }
        if (cols.size() == 1 && cols.get(0) != null) {
            if (!cols.get(0).isHideSingleColumnRow()) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
    
    private void filterBlackList(String entityId, List<AbstractReportColumn> columns){
        // Returns without changes when the entity id is blank, when there is no column list, or
        // when the product setting lists no controls for the form.
        if(StringUtils.isBlank(entityId) || columns == null){
            return;
        }
        
        ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);
        List<String> ctrls = service.getFormDisVistCtl(entityId);
        if(ctrls == null || ctrls.isEmpty()){
            return;
        }
        
        this.setBlackListColumn(ctrls, columns);
       
    }
    
    /**
     * Sets hide on each ReportColumn at any depth whose field key is in the list. Groups are not
     * flagged themselves and only become invisible when none of their leaves are visible.
     */
    private void setBlackListColumn(List<String> ctrls, List<AbstractReportColumn> columns){
        for (AbstractReportColumn column : columns) {
            if (column instanceof ReportColumn ) {
                if(ctrls.contains(((ReportColumn) column).getFieldKey())){
                    ((ReportColumn) column).setHide(true);
                }
                
            } else if(column instanceof ReportColumnGroup){
                List<AbstractReportColumn> children = ((ReportColumnGroup) column).getChildren();
                this.setBlackListColumn(ctrls, children);
            }
        }
    }
    
    /**
     * A group counts as visible when any descendant leaf is visible. An empty group, or any type
     * other than a column or group, counts as hidden.
     */
    private boolean isVisible(AbstractReportColumn column) {
        if (column instanceof ReportColumn && !((ReportColumn) column).isHide()) {
            return true;
        } else if (column instanceof ReportColumnGroup) {
            List<AbstractReportColumn> columns = ((ReportColumnGroup) column).getChildren();
            for (int i = 0; i < columns.size(); i++) {
                if(this.isVisible(columns.get(i))) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    private boolean isDisableUserGridConfig() {
        // When the list, its view or the page cache is missing, user grid config counts as
        // enabled.
        if (this.reportList == null || this.reportList.getView() == null || this.reportList.getView().getPageCache() == null) {
            return false;
        }
        // The page cache key is bos_disableUserGridConfig_ followed by the list key, and only the
        // exact string "true" disables user grid config.
        String disableUserGridConfig = this.reportList.getView().getPageCache().get(String.format("%s_%s", "bos_disableUserGridConfig", this.reportList.getKey()));
        if (StringUtils.equals(disableUserGridConfig, "true")) {
            return true;
        }
        return false;
    }
    
}
