/*
 * Turns a bill list's client grid state into ListSelectedRow objects for the selected rows of the
 * current page, the focused row, or rows passed in by the caller. Each of these paths first builds
 * the primary key list fields from cachedListFields, then maps column names to positions in a
 * row's value list, then reads every row through getSelectedRow. cachedListFields must be set
 * before any of these calls, and so must cachedKeyFieldsMap for entity types that are not
 * QueryEntityType, because both are read without null checks.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.LongProp;
import kd.bos.form.control.AbstractGrid;

/**
 * 单据列表控件选择器
 */

public class BillListSelection {
	
	
	private static final String NUMBER = "number";
	
	private static final String NAME = "name";
	
	private static final String MAIN_ORG_ID = "mainOrgId";
	
	private static final String PRIMARY_KEY_VALUE = "primaryKeyValue";
	
	private static final String BILL_NO = "billNo";
	
	private static final String SUB_ENTRY_PRIMARY_KEY_VALUE = "subEntryPrimaryKeyValue";
	
	private static final String ENTRY_PRIMARY_KEY_VALUE = "entryPrimaryKeyValue";
	
	private static final String BILL_STATUS  = "billStatus";
	
	private static final String BOS_FORM_CORE = "bos-form-core";
	
	BillList billList;
	
	/**
	 * Field names that become ListField objects in getPkFields; blank entries are skipped.
	 */
	List<String> cachedListFields;
	
	/**
	 * Only the keys are used here, and their iteration order assigns the column positions that
	 * follow the key columns, so that order must match the order of the values in each row.
	 */
	Map<String, String> cachedKeyFieldsMap;

	public BillList getBillList() {
		return billList;
	}
	
	public void setBillList(BillList billList) {
		this.billList = billList;
	}

	public BillListSelection(BillList billList){
		this.billList = billList;
	}
	
	/**
	 * 获取DataModel
	 * @return
	 */
	private IDataModel getModel(){
		return this.billList.getModel();
	}
	
	/**
	 * 获得实体类型
	 */
	private EntityType getEntityType() {
		return this.billList.getEntityType();
	}
	
	/**
	 * 获得单据列表的表格状态
	 * @return
	 */
	private AbstractGrid.GridState getEntryState(){
		return this.billList.getEntryState();
	}
	
	 
	void setCachedListFields(List<String> cachedListFields){
		this.cachedListFields = cachedListFields;
	}
	
	void setCachedListKeyFields(Map<String, String> cachedKeyFieldsMap){
		this.cachedKeyFieldsMap = cachedKeyFieldsMap;
	}

	/**
	 * 快速返回字段所在的位置
	 * @param entityType
	 * @param pkFields
	 * @return
	 */
	private Map<String, Integer> lookupClientReturnCols(MainEntityType entityType,  List<ListField> pkFields) {
		// For a QueryEntityType each key field maps to its own position. Otherwise fixed names
		// take positions 0 to 2 by field count, and the cached key fields continue from the field
		// count; e.g. 2 key fields plus keys number and name give primaryKeyValue→0,
		// entryPrimaryKeyValue→1, number→2, name→3.
		Map<String, Integer> map = new HashMap<String, Integer>();
		int size = pkFields.size();
		
		//分表查询，按主键字段顺序定位
		if(entityType instanceof QueryEntityType){
			int i = 0;
			for(ListField pkField: pkFields){
				map.put(pkField.getKey(), i++);
			}
		}
		else{
			if(size > 0){
				map.put(PRIMARY_KEY_VALUE, 0);
			}
			
			if(size > 1){
				map.put(ENTRY_PRIMARY_KEY_VALUE, 1);
			}
			
			if(size > 2){
				map.put(SUB_ENTRY_PRIMARY_KEY_VALUE, 2);
			}
			
			int i = size;
			
			Set<String> keySet = cachedKeyFieldsMap.keySet();
			
			for(String key: keySet){
				map.put(key, i++);
			}
		}
		
		return map;
		
	}
	
	/**
	 * 将字段转化为合适的值，主键为Long类型时转为Long
	 * @param pkField
	 * @param value
	 * @return
	 */
	Object convertPkValue(ListField pkField, Object value){

		// Only LongProp sources are converted: a Long is returned as is, blank input or the text
		// "null" becomes 0L, and other text goes through Long.parseLong, e.g. "123" becomes 123L,
		// while non-numeric text throws NumberFormatException. Values of other property types pass
		// through unchanged.
		if(pkField.getSrcFieldProp() instanceof LongProp){
			if(value instanceof Long){
				return value;
			}
			if(StringUtils.isNotBlank(value)){
				if(StringUtils.equals("null", value.toString())){
					return 0l;
				}
				else{
					return Long.parseLong(value.toString());
				}
			}
			else{
				return 0l;
			}
		}
		else{
			return value;
		}
	
	}
	
	/**
	 * 构造选定行
	 * @param list
	 * @param state
	 * @param rowKey
	 * @param pkFields
	 * @param keyFields
	 * @return
	 */
	private ListSelectedRow getSelectedRow(List<Object> list,AbstractGrid.GridState state, int rowKey, List<ListField> pkFields, Map<String, Integer> keyFields) {
		// Fills a row from one list of column values, using keyFields to find each column; a
		// column missing from keyFields or holding null leaves that property unset.
		Object pkValue = null;
		ListField pkField = null;
		Object queryEntityPrimaryKeyValue = null;
		//分表查询中
		if(getEntityType() instanceof QueryEntityType){
			// The row key comes from the field of the edit entity, while the first key field
			// always supplies the main bill ID stored as queryEntityPrimaryKeyValue.
			pkField = getPkField(pkFields);
			//处理主键的值
			Object value = list.get(keyFields.get(pkField.getKey()));
			pkValue = convertPkValue(pkField, value);
			//主单据的ID
			Object mainEntitykeyValue = list.get(keyFields.get(pkFields.get(0).getKey()));
			queryEntityPrimaryKeyValue = convertPkValue(pkFields.get(0), mainEntitykeyValue);
			
		}
		//单表查询的情况
		else{
			// The first key field sets the Long flag on the row even when no primaryKeyValue
			// column exists; pkValue then stays null.
			pkField = pkFields.get(0);
			Integer pkIndex = keyFields.get(PRIMARY_KEY_VALUE); 
			if(pkIndex != null){
				Object value = list.get(pkIndex);
				pkValue = convertPkValue(pkField, value);	
			}
		}
		
		ListSelectedRow row = new ListSelectedRow(pkValue,pkField.getSrcFieldProp() instanceof LongProp);
		if(getEntityType() instanceof QueryEntityType){
			row.setQueryEntityPrimayKeyValue(queryEntityPrimaryKeyValue);
		}
		// Entry and sub-entry columns read the second and third key fields; in the non-query path
		// these indexes exist only when there are that many fields, so get(1) and get(2) stay in
		// range.
		Integer entryPkIndex = keyFields.get(ENTRY_PRIMARY_KEY_VALUE);
		if(entryPkIndex != null){
			pkField = pkFields.get(1);
			Object value = list.get(entryPkIndex);
			Object newValue = convertPkValue(pkField, value);
			row.setEntryPrimaryKeyValue(newValue);
			// The entry entity key is the name of the parent of the key field's source property.
			row.setEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
		}
		
		
		Integer subEntryPk = keyFields.get(SUB_ENTRY_PRIMARY_KEY_VALUE);
		if(subEntryPk != null){
			pkField = pkFields.get(2);
			Object value = list.get(subEntryPk);
			Object newValue = convertPkValue(pkField, value);
			row.setSubEntryPrimaryKeyValue(newValue);
			row.setSubEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
		}
		
		Integer numberIndex = keyFields.get(NUMBER);
		if(numberIndex != null){
			if(list.get(numberIndex) != null){
				row.setNumber(list.get(numberIndex).toString());
			}
		}
		
		Integer nameIndex = keyFields.get(NAME);
		if(nameIndex != null){
			if(list.get(nameIndex) != null){
				row.setName(list.get(nameIndex).toString());
			}
		}
		
		
		Integer billNoIndex = keyFields.get(BILL_NO);
		if(billNoIndex != null){
			if(list.get(billNoIndex) != null){
				row.setBillNo(list.get(billNoIndex).toString());
			}
		}
		
		Integer billStatusIndex = keyFields.get(BILL_STATUS);
		if(billStatusIndex != null){
			if(list.get(billStatusIndex) != null){
				row.setBillStatus(list.get(billStatusIndex).toString());
			}
		}
		
		Integer mainOrgIndex = keyFields.get(MAIN_ORG_ID);
		if(mainOrgIndex != null){
			// A main org value whose text fails checkIsNumeric is ignored instead of being parsed.
			if(list.get(mainOrgIndex) != null && checkIsNumeric(list.get(mainOrgIndex).toString())){
				row.setMainOrgId(Long.parseLong(list.get(mainOrgIndex).toString()));
			}
		}
		
		if(getEntityType() instanceof BillEntityType){
			BillEntityType billDt = (BillEntityType)getEntityType();
			String billTypeKey = billDt.getBillType();
			// The bill type column is found under the bill type key plus "_id", e.g. "billtype"
			// gives "billtype_id".
			Integer billTypeIdx = keyFields.get(billTypeKey+"_id");
			if(StringUtils.isNotBlank(billDt.getBillType()) && billTypeIdx != null){
				Object value = list.get(billTypeIdx);
				if(value != null){
					row.setBillTypeID(Long.parseLong(value.toString()));
				}
			}
		}
		
		// Row key and current page index let callers find the row again in the grid.
		row.setRowKey(rowKey);
		row.setPageIndex(state.getCurrentPageIndex());
		
		return row;
	}
	
	/**
	 * 获得数据主键
	 * @param pkFields
	 * @return
	 */
	private ListField getPkField(List<ListField> pkFields){
		// Chooses the key field whose entity name equals the edit entity alias, and falls back to
		// the first field if none matches.
		ListField pkField = null;
		QueryEntityType qet = (QueryEntityType)this.getEntityType();
		String editEntityName = qet.getEditEntityAliasName();
		for(ListField lf: pkFields){
			if(editEntityName.equals(lf.getEntityName())){
				pkField = lf ;
				break;
			}
		}
		if(pkField == null){
			pkField = pkFields.get(0);
		}
		return pkField;
		
		
	}
	
	/**
	 * 检查是否是数字类型
	 * @param str
	 * @return
	 */
	private boolean checkIsNumeric(String str){
		// Accepts text such as "-42": an optional minus sign followed by at least one digit.
		return str.matches("-?[0-9]+.?[0-9]*");
	}
	
	/**
	 * 获得主键信息
	 * @return
	 */
	private List<ListField> getPkFields(){
		// The cast requires the list's entity type to be a MainEntityType.
		MainEntityType entityType = (MainEntityType) this.getEntityType();
		List<ListField> listFields = new ArrayList<ListField>(10);
		
		for(String cachedListField : cachedListFields ){
			if(StringUtils.isBlank(cachedListField)){
				continue;	
			}
			ListField listField = new ListField(cachedListField);
			listField.setFieldName(cachedListField);
			listFields.add(listField);
		}
		
		// getValidPkFields decides which fields count as key fields; the order of its result sets
		// the column positions used by lookupClientReturnCols.
		return EntityTypeUtil.getValidPkFields(entityType, listFields);
	}
	
	ListSelectedRowCollection getCurrentPageSelectedRows (){
		// Pairs each entry of selDatas, by position, with the index at the same position in
		// getSelectedRows. Extra data rows stop the loop, e.g. 3 data rows and 2 selected indexes
		// give 2 rows, and extra indexes are ignored. The result is empty when selDatas is absent.
		ListSelectedRowCollection currentPageSelectedRows = new ListSelectedRowCollection();
	
		AbstractGrid.GridState state = getEntryState();
		
		
		List<ListField> pkFields = getPkFields();
		
		Map<String,Integer> keyFields = lookupClientReturnCols((MainEntityType) getEntityType(), pkFields);
		
		if(state.get("selDatas") != null){
			List<Object> listRows  = (List<Object>) state.get("selDatas");
			
			int[] selectedRows = state.getSelectedRows();
			
			int i = 0;
			for(Object listRow: listRows){
				
				if(i >= selectedRows.length){
					return currentPageSelectedRows;
				}
				
				ListSelectedRow selectedRow = getSelectedRow((List<Object>) listRow,state, selectedRows[i], pkFields,keyFields);
				i++;
				currentPageSelectedRows.add(selectedRow);
			}
		}
		
		return currentPageSelectedRows;
	}
	
	/**
	 * Builds the row from rowData and the grid's focus row, or returns null when rowData is
	 * absent.
	 */
	ListSelectedRow getFocusRow(){
		AbstractGrid.GridState state = getEntryState();
		
		
		List<ListField> pkFields = getPkFields();
		
		Map<String,Integer> keyFields = lookupClientReturnCols((MainEntityType) getEntityType(), pkFields);
		if(state.get("rowData") != null ){
			List<Object> rowData = (List<Object>) state.get("rowData");
			return getSelectedRow(rowData, state,state.getFocusRow(), pkFields, keyFields);
		}
		return null;

	}
	
	ListSelectedRowCollection getRowSelection(List<Integer> rowKeys, List<List<Object>> rowDatas){
		
		// Null or empty input returns an empty collection before any model lookup.
		if(rowDatas == null || rowDatas.isEmpty()){
			return new ListSelectedRowCollection();
		}

		AbstractGrid.GridState state = getEntryState();
		
		
		List<ListField> pkFields = getPkFields();
		
		Map<String,Integer> keyFields = lookupClientReturnCols((MainEntityType) getEntityType(), pkFields);
		
		ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
		
		int i = 0;
		for(List<Object> rowData : rowDatas){
			
			
			// rowKeys is paired by position and needs at least as many entries as rowDatas, or get
			// throws IndexOutOfBoundsException.
			ListSelectedRow selectedRow = getSelectedRow(rowData, state,rowKeys.get(i), pkFields,keyFields);
			i++;
			listSelectedRowCollection.add(selectedRow);
		}
		
		
		return listSelectedRowCollection;
	}
	

	
	

}
