/*
 * Turns filter input from a list page (fast search boxes, common filter rows, saved schemes and
 * sort requests) into FilterParameter and OrderByParameter objects that carry QFilter conditions
 * and select fields. It also reads, saves, deletes and sets the default for per-user filter
 * schemes. The parsing methods fill the rows of the shared filterObject, then buildFilter makes it
 * compute its result, which getFilterParameter reads. The organization and status flags and
 * selectedMainOrgIds are reset and refilled on each common or scheme parse, and callers read them
 * afterwards through the getters. Scheme reads go through SchemeQuery and writes go through
 * BusinessDataWriter or direct SQL, with saving and default-setting each in a new transaction.
 * formId and dataType must be set first, because the queries filter by formId and the fast and
 * common parsing read dataType's parameters and permission settings.
 */
package kd.bos.filter;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.data.PkSnapshotFactory;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.filter.FilterModelContext;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.FilterRow;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.FilterSchemeL;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.filter.LocaleFilterScheme;
import kd.bos.entity.filter.OrderByField;
import kd.bos.entity.filter.OrderByParameter;
import kd.bos.entity.filter.SchemeShareUser;
import kd.bos.entity.filter.ShareFilterScheme;
import kd.bos.entity.filter.SortObject;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.exception.KDBizException;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.list.ViewCommonUtil;
import kd.bos.list.query.SchemeQuery;
import kd.bos.list.query.SchemeWriter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.sequence.SequenceReader;
import kd.bos.param.ParameterReader;
import kd.bos.service.ServiceFactory;
import kd.bos.util.CollectionUtils;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

/**
 * 方案模型
 *
 */
@SdkPublic
public class FilterModel implements IFilterModel {
	
	//数据源
	private MainEntityType dataType;
	//表单标识
	private String formId;
	
	/**
	 * Holds the filter rows built from input. Fast and common parsing clear its rows and
	 * buildFilter computes its result, so one model instance carries only the state of its last
	 * parse.
	 */
	private FilterObject filterObject;
	
	/**
	 * Sort rows whose SQL string is passed into every FilterParameter that getFilterParameter
	 * builds.
	 */
	private SortObject sortObject;
	//已选所属组织
	private List<Long> selectedMainOrgIds = new ArrayList<>();
	//已选界面值
	private Map<String, Object> selectedValues = new HashMap<>();
	
	/**
	 * Set when a parsed row targets the organization field, which is either the main org property
	 * or the permission dimension field. It is reset at the start of setCommonSetting and
	 * overwritten from FilterBuilder during scheme parsing.
	 */
	private boolean is_ContainMainOrg;
	
	/**
	 * True when an organization row was present but none of its values was valid, meaning no
	 * organization restriction was chosen.
	 */
	private boolean is_MainOrgNoLimit;
	
	/**
	 * Set when a row targets the bill status property of a BillEntityType.
	 */
	private boolean is_ContainBillStatus;
	
	/**
	 * Set when a row on a BillEntityType targets a property whose name is "enable", ignoring case.
	 */
	private boolean is_ContainUsedStatus;
	//控制比较条件下拉类型
	private Map<String, List<CompareType>> fieldCompareTypeMap = new HashMap<>();
	
	/**
	 * Keys read from each incoming filter map. Each key maps to a list, and for FieldName, Left,
	 * Right and Logic normally only the first element is used.
	 */
	private static final String FIELD_NAME = "FieldName";
	
	private static final String RIGHT = "Right";
	
	private static final String LEFT = "Left";
	
	private static final String LOGIC = "Logic";
	
	/**
	 * Resource project name used when loading localized error messages.
	 */
	private static final String BOS_FORM_CORE = "bos-form-core";
	
	private static final String VALUE = "Value";
	/**
	 * 过滤模型字段条件
	 */
	private FilterModelContext filterModelContext;

	public Map<String, List<CompareType>> getFieldCompareTypeMap() {
		return fieldCompareTypeMap;
	}

	@Override
	public void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap) {
		// The map is stored by reference and passed to FilterBuilder on scheme parsing, so later
		// changes made by the caller affect how compare codes are resolved.
		this.fieldCompareTypeMap = fieldCompareTypeMap;
	}
	
	@Override
	public boolean isContainMainOrg() {
		return is_ContainMainOrg;
	}
	
	@Override
	public boolean isMainOrgNoLimit() {
		return is_MainOrgNoLimit;
	}
	
	@Override
	public boolean isContainBillStatus() {
		return is_ContainBillStatus;
	}
	
	@Override
	public boolean isContainUsedStatus() {
		return is_ContainUsedStatus;
	}
	
	@Override
	public Map<String, Object> getSelectedValues() {
		return selectedValues;
	}
	
	@Override
	public List<Long> getSelectedMainOrgIds() {
		return selectedMainOrgIds;
	}
	
	public MainEntityType getDataType() {
		return dataType;
	}
	
	@Override
	public void setDataType(MainEntityType dataType) {
		this.dataType = dataType;
	}
	
	public String getFormId() {
		return formId;
	}
	
	@Override
	public void setFormId(String formId) {
		this.formId = formId;
	}
	
	@Override
	public SortObject getSortObject() {
		return sortObject;
	}
	
	@Override
	public void setSortObject(SortObject sortObject) {
		this.sortObject = sortObject;
	}
	
	/**
	 * The FilterObject is given metadata from FilterMetadata.get() at construction, so
	 * FilterBuilder.getFilterField can resolve field names before any parse runs.
	 */
	public FilterModel() {
		filterObject = new FilterObject();
		sortObject = new SortObject();
		filterObject.setFilterMetaData(FilterMetadata.get());
	}
	
	/**
	 * 构建快速过滤条件
	 *
	 * @param fastFilterList 前台传入Filter集合
	 * @param selectFields   查询列
	 * @param matchQFilters  最终的过滤条件
	 */
	private void setFastSetting(List<Map<String, List<Object>>> fastFilterList, List<QFilter> matchQFilters,
			List<String> selectFields) {
		// Clears earlier rows so that the following buildFilter works only on what this call adds.
		// Fast conditions go straight into matchQFilters and are never turned into filter rows.
		filterObject.getFilterRows().clear();
		if (fastFilterList != null && !fastFilterList.isEmpty()) {
			for (int i = 0; i < fastFilterList.size(); i++) {
				Map<String, List<Object>> filterRow = fastFilterList.get(i);
				// Entries with no valid value or no field names are skipped. A missing FieldName
				// list is not guarded against here.
				List<Object> filterNames = filterRow.get(FIELD_NAME);

				List<Object> valueList = filterRow.get(VALUE);
				List<String> newValueList = FilterUtil.getValidValues(valueList);

				if (newValueList.isEmpty() || filterNames.isEmpty()) {
					continue;
				}

				// Each requested name is resolved against filterObject. Unknown names are dropped
				// silently, and known ones are added to selectFields under the name as sent.
				List<String> fullFilterNames = new ArrayList<>(10);
				Map<String,FilterField> filterFieldMap = new HashMap<>(filterNames.size());
				for (Object filterName : filterNames) {
					String sFilterName =  filterName.toString();
					FilterField filterField = FilterBuilder.getFilterField(filterObject, sFilterName);
					if (filterField != null) {
						fullFilterNames.add(filterField.getFullFieldName());
						filterFieldMap.put(filterField.getFullFieldName(),filterField);
						selectFields.add(sFilterName);
					}
				}
				// The limit comes from the system property listQuery.maxLikeLimits, defaults to 5
				// and is capped at 100. For example, with the default limit, 8 values take the
				// exact "in" branch and 3 values take the like branch.
				int maxLikeLimits=Integer.getInteger("listQuery.maxLikeLimits",5);
				maxLikeLimits=maxLikeLimits>100?100:maxLikeLimits;
				if (newValueList.size()>maxLikeLimits) {
					QFilter qFilter =null;
					// Builds one "in" condition per resolved field over all values and ORs them,
					// so a match on any field is enough.
					for (String filterName : fullFilterNames) {
						if (qFilter == null) {
							qFilter = new QFilter(filterName, "in", newValueList);
						} else {
							qFilter.or(new QFilter(filterName, "in", newValueList));
						}
					}
					matchQFilters.add(qFilter);
				} else {
					// The bill parameter searchtype selects the ftlike mode: "2" passes true and
					// any other value passes false. When no parameter object is cached, it
					// defaults to "1".
					Map<String, Object> pubSysParam = ParameterReader.loadBillParameterObjectFromCache(
							getDataType().getName());
					String searchtype = pubSysParam != null ? (String) pubSysParam.get("searchtype") : "1";

					List<String> encryptFields = new ArrayList<>(6);
					// The list is copied so that removing entries through the iterator changes
					// only this branch's list.
					fullFilterNames = new ArrayList<>(fullFilterNames);
					Iterator<String> iterator = fullFilterNames.iterator();
					while (iterator.hasNext()){
						String searchField = iterator.next();
						IDataEntityProperty prop = null;
						FilterField filterField = filterFieldMap.get(searchField);
						if (filterField != null) {
							prop = filterField.getFieldProp();
						}
						if (prop != null) {
							// Fields that PrivacyCenterUtils reports as encrypted leave the like
							// search. They are matched by equality against the values instead,
							// ORed onto the ftlike condition below.
							boolean isEncrypt = PrivacyCenterUtils.isEncryptField(prop);
							if (isEncrypt){
								iterator.remove();
								encryptFields.add(searchField);
							}
						}
					}

					// A single full-text like condition covers all remaining fields and all valid
					// values.
					QFilter qFilter = QFilter.ftlike("2".equals(searchtype), newValueList.toArray(new String[0]),
							fullFilterNames.toArray(new String[0]));

					for (String encryptField : encryptFields) {
						qFilter.or(new QFilter(encryptField,"=",newValueList));
					}

					matchQFilters.add(qFilter);
				}
			}
		}
	}
	
	/**
	 * Walks the compare codes in step with the values, so value i pairs with compare code i. A
	 * compare code that does not resolve also skips its value. Each resolved pair overwrites the
	 * row, so only the last resolved pair is returned. For example, codes [a, b] with values [x,
	 * y] that both resolve give a row for (b, y). When no code resolves, the result is null.
	 */
	private FilterRow getFilterRowByCompareType(String fieldName, List<String> newCompareList, List<String> newValueList,
			FilterField filterField, String left, String right, String logic) {
		FilterRow filterRow = null;
		int index = 0;
		for (Object compare : newCompareList) {
			CompareType compareType = FilterBuilder.getCompareType(fieldName, filterField, compare.toString(), fieldCompareTypeMap);
			if (compareType == null) {
				index++;
				continue;
			}
			List<String> constantValueList = new ArrayList<>();
			constantValueList.add(newValueList.get(index++));
			filterRow = new FilterRow(filterField.getMainType(), filterObject, filterField, left, compareType,
					constantValueList, right, FilterBuilder.getFiledLogic(logic));
		}
		return filterRow;
	}
	
	/**
	 * Used when no compare code came in. For field types 91, 92 and 93, a two-element raw value
	 * list needs both values valid or no row is made; with any other size, the first raw value is
	 * itself read as a compare code. Other types use the multi-value default when more than one
	 * valid value exists, and the single-value default otherwise. A null compare type yields no
	 * row.
	 */
	private FilterRow getFilterRowByDefaultCompareType(String fieldName, List<Object> valueList, List<String> newValueList,
			FilterField filterField, String left, String right, String logic) {
		FilterRow filterRow = null;
		CompareType compareType;
		if (filterField.getFieldType() == 91 || filterField.getFieldType() == 92
				|| filterField.getFieldType() == 93) {
			if (valueList.size() == 2) {
				if (newValueList.size() != 2) {
					return null;
				}
				compareType = filterField.getDefaultMultiCompareType();
			} else {
				compareType = FilterBuilder.getCompareType(fieldName, filterField, valueList.get(0).toString(), fieldCompareTypeMap);
			}
		} else {
			if (newValueList.size() > 1) {
				compareType = filterField.getDefaultMultiCompareType();
			} else {
				compareType = filterField.getDefaultCompareType();
			}
		}
		if (compareType == null) {
			return null;
		}
		
		filterRow = new FilterRow(filterField.getMainType(), filterObject, filterField, left, compareType,
				newValueList, right, FilterBuilder.getFiledLogic(logic));
		return filterRow;
	}
	
	/**
	 * Picks the organization field. If permission control is by function and a data dimension
	 * field is configured (not blank and not the text "null"), that field is used; otherwise the
	 * bill's main org property is used. On a match it sets the flags and appends every raw value,
	 * parsed as long, to selectedMainOrgIds. For example, raw values ["100","200"] add 100 and
	 * 200. A blank first value adds nothing, and a non-numeric value throws NumberFormatException.
	 */
	private void parseMainOrgFilter(MainOrgProp mainOrgProp, FilterField filterField, List<Object> valueList, List<String> newValueList) {
		String dimFldKey = getDataType().getPermissionControlType().getDataDimensionField();
        boolean isControlFunction = getDataType().getPermissionControlType().isControlFunction();
        boolean isUseDimField = isControlFunction && StringUtils.isNotBlank(dimFldKey) && !"null".equals(dimFldKey);
        
		if(!isUseDimField){
			if (mainOrgProp != null && filterField.getSrcFieldProp().getName().equals(mainOrgProp.getName())) {
				is_ContainMainOrg = true;
				if (newValueList.isEmpty()) {
					is_MainOrgNoLimit = true;
				}
				if (!valueList.isEmpty() && StringUtils.isNotBlank(valueList.get(0).toString())) {
					for (Object value : valueList) {
						selectedMainOrgIds.add(Long.parseLong(value.toString()));
					}
				}
			}
		}else{
			if(filterField.getSrcFieldProp().getName().equals(dimFldKey)){
				is_ContainMainOrg = true;
				if (newValueList.isEmpty()) {
					is_MainOrgNoLimit = true;
				}
				if (!valueList.isEmpty() && StringUtils.isNotBlank(valueList.get(0).toString())) {
					for (Object value : valueList) {
						selectedMainOrgIds.add(Long.parseLong(value.toString()));
					}
				}
			}
		}
	}
	
	/**
	 * FilterBuilder may expand a row into several through its is-null conversion. When it does,
	 * those rows are added in place of the original; otherwise the original row is added.
	 */
	private void addFilterRows(FilterRow filterRow, FilterField filterField) {
		List<FilterRow> newFilterRows = FilterBuilder.convertIsNullFilterRow(filterRow, filterObject, filterField);
		if (!newFilterRows.isEmpty()) {
			filterObject.getFilterRows().addAll(newFilterRows);
		} else {
			filterObject.getFilterRows().add(filterRow);
		}
	}
	
	/**
	 * Left and right brackets and the logic come from the first element of their lists, defaulting
	 * to "" and "0". There are three routes. One compare code with several values that are all
	 * valid (the cleaned list equals the raw list) gives one row with all values, for example
	 * values ["1","2"] with a single code. Several codes are paired with values. No code falls
	 * back to the default compare types.
	 */
	private FilterRow getFilterRowByMap(FilterField filterField, Map<String, List<Object>> dct, List<Object> valueList, List<String> newValueList) {
		FilterRow filterRow = null;
		String left = dct.get(LEFT) == null ? "" :
				(dct.get(LEFT).get(0) == null ? "" : dct.get(LEFT).get(0).toString());
		String right = dct.get(RIGHT) == null ? "" :
				(dct.get(RIGHT).get(0) == null ? "" : dct.get(RIGHT).get(0).toString());
		String logic = dct.get(LOGIC) == null ? "0" :
				(dct.get(LOGIC).get(0) == null ? "0" : dct.get(LOGIC).get(0).toString());

		List<Object> compareList = dct.get("Compare");
		List<String> newCompareList = FilterUtil.getValidValues(compareList);

		if (!newCompareList.isEmpty()) {
			if(newCompareList.size() == 1 && CollectionUtils.isNotEmpty(valueList) && valueList.size() > 1
					&& CollectionUtils.isNotEmpty(newValueList) && newValueList.equals(valueList)) {
				CompareType compareType = FilterBuilder.getCompareType(dct.get(FIELD_NAME).get(0).toString(), filterField, newCompareList.get(0), fieldCompareTypeMap);
				filterRow = new FilterRow(filterField.getMainType(), filterObject, filterField, left,compareType,
						newValueList, right, FilterBuilder.getFiledLogic(logic));
			} else {
				filterRow = getFilterRowByCompareType(dct.get(FIELD_NAME).get(0).toString(), newCompareList, newValueList,
						filterField, left, right, logic);
			}
		} else {
			filterRow = getFilterRowByDefaultCompareType(dct.get(FIELD_NAME).get(0).toString(), valueList, newValueList,
					filterField, left, right, logic);
		}
		return filterRow;
	}
	
	/**
	 * When present, the Query_Id list replaces the Value list as the row's values. The
	 * organization, bill status and enable flags are evaluated before the empty-value check, so a
	 * row with no valid value still sets them but adds no filter row.
	 */
	private void parseCommonSettingRow(Map<String, List<Object>> dct, MainOrgProp mainOrgProp,
			BillStatusProp billStatusProp) {
		FilterField filterField = FilterBuilder.getFilterField(filterObject,
				dct.get(FIELD_NAME).get(0).toString());
		FilterRow filterRow = null;
		if (filterField != null) {
			List<Object> valueList = dct.get(VALUE);
			if (dct.containsKey("Query_Id")) {
				valueList = dct.get("Query_Id");
			}
			List<String> newValueList = FilterUtil.getValidValues(valueList);

			// 判断所属组织字段及基础数据的纯状态勾选筛选方案记录
			parseMainOrgFilter(mainOrgProp, filterField, valueList, newValueList);

			if (billStatusProp != null && StringUtils.isNotBlank(filterField.getSrcFieldProp())
					&& filterField.getSrcFieldProp().getName().equals(billStatusProp.getName())) {
				is_ContainBillStatus = true;
			}

			if (dataType instanceof BillEntityType && StringUtils.isNotBlank(filterField.getSrcFieldProp())
					&& ("enable").equalsIgnoreCase(filterField.getSrcFieldProp().getName())) {
				is_ContainUsedStatus = true;
			}

			if (newValueList.isEmpty()) {
				return;
			}
			filterRow = getFilterRowByMap(filterField, dct, valueList,newValueList);
		}
		// Repeats the dimension-field choice made in parseMainOrgFilter. Both places must stay in
		// agreement, or a row could be flagged as organization without being excluded from
		// parsing. Here the main org name is compared ignoring case.
		if (filterRow != null) {
			// 只有有所属组织时候，才算添加所属组织的Filter
			String dimFldKey = getDataType().getPermissionControlType().getDataDimensionField();
	        boolean isControlFunction = getDataType().getPermissionControlType().isControlFunction();
	        boolean isUseDimField = isControlFunction && StringUtils.isNotBlank(dimFldKey) && !"null".equals(dimFldKey);
	        
			if(!isUseDimField){
				if (mainOrgProp != null && mainOrgProp.getName() != null
						&& mainOrgProp.getName().equalsIgnoreCase(filterField.getSrcFieldProp().getName())
						&& is_ContainMainOrg) {
					// 需要添加到Filter里面，但是不要再放权限了，因为外面已经带了所属组织的过滤选择
					filterRow.setNeedParse(false);
				}
			}else{
				if(filterField.getSrcFieldProp().getName().equals(dimFldKey)){
					if (is_ContainMainOrg) {
						// 需要添加到Filter里面，但是不要再放权限了，因为外面已经带了所属组织的过滤选择
						filterRow.setNeedParse(false);
					} 
				}
			}
			
			addFilterRows(filterRow, filterField);
		}
	}
	
	/**
	 * A new selectedMainOrgIds list is created, so a list returned earlier by
	 * getSelectedMainOrgIds keeps its old content. Main org and bill status properties are looked
	 * up only for a BillEntityType. For other types both are null, so only the dimension-field
	 * path can flag an organization. Empty input leaves the rows cleared and the flags reset.
	 */
	private void setCommonSetting(List<Map<String, List<Object>>> commonFilterList) {
		selectedMainOrgIds = new ArrayList<>(10);
		is_ContainMainOrg = false;
		is_MainOrgNoLimit = false;
		is_ContainBillStatus = false;
		is_ContainUsedStatus = false;
		filterObject.getFilterRows().clear();
		if (commonFilterList == null || commonFilterList.isEmpty()) {
			return;
		}
		MainOrgProp mainOrgProp = null;
		BillStatusProp billStatusProp = null;
		if (dataType instanceof BillEntityType) {
			BillEntityType billEntityType = (BillEntityType) dataType;
			mainOrgProp = billEntityType.getMainOrgProperty();
			if (StringUtils.isNotBlank(billEntityType.getBillStatus())) {
				billStatusProp = (BillStatusProp) billEntityType.findProperty(billEntityType.getBillStatus());
			}
		}
		for (int i = 0; i < commonFilterList.size(); i++) {
			Map<String, List<Object>> filterRow = commonFilterList.get(i);
			parseCommonSettingRow(filterRow, mainOrgProp, billStatusProp);
		}
	}

	@Override
	public List<FilterScheme> getCurrenctUserSchemeList() {
		// Each query creates a fresh SchemeQuery and filters by formId, so setFormId must be
		// called before these methods are used.
		SchemeQuery schemeQuery = new SchemeQuery();
		return schemeQuery.getAllScheme(formId, RequestContext.get().getCurrUserId());
	}

	@Override
	public List<FilterScheme> getSchemeList() {
		SchemeQuery schemeQuery = new SchemeQuery();
		return  schemeQuery.getScheme(formId, RequestContext.get().getUserId());
	}

	@Override
	public List<FilterScheme> getF7SchemeList() {
		SchemeQuery schemeQuery = new SchemeQuery();
		return  schemeQuery.getF7Scheme(formId, RequestContext.get().getUserId());
	}

	@Override
	public FilterScheme getScheme(String schemeId) {
		SchemeQuery schemeQuery = new SchemeQuery();
		return schemeQuery.getScheme(schemeId);
	}

	@Override
	public List<FilterScheme>getAllSharedSchemeList() {
		SchemeQuery schemeQuery = new SchemeQuery();
		return schemeQuery.getAllSharedScheme(formId, RequestContext.get().getCurrUserId());
	}

	@Override
	public List<FilterScheme> getSharedSchemeList() {
		SchemeQuery schemeQuery = new SchemeQuery();
		return schemeQuery.getSharedScheme(formId, RequestContext.get().getUserId());
	}

	@Override
	public List<FilterScheme> getF7SharedSchemeList() {
		SchemeQuery schemeQuery = new SchemeQuery();
		return schemeQuery.getF7SharedScheme(formId, RequestContext.get().getUserId());
	}

	/**
	 * Reads at most one row from bos_share_filterscheme whose scheme equals schemeId and returns
	 * its id, or null when there is none. The finally block always closes the DataSet. If the body
	 * already failed, a close failure is attached as suppressed so the original exception
	 * propagates.
	 */
	public Long getSharedSchemeId(String schemeId) {
		Long id = null;
		ORM orm = ORM.create();
		DataSet ds = orm.queryDataSet("FilterContainer.bos_share_filterscheme", "bos_share_filterscheme", "id", new QFilter[]{new QFilter("scheme", "=", schemeId)}, (String)null, 1);
		Throwable primaryError = null;

		try {
			DynamicObjectCollection rows = orm.toPlainDynamicObjectCollection(ds);
			if (!rows.isEmpty() && rows.get(0) != null) {
				id = rows.get(0).getLong("id");
			}
		} catch (Throwable ex) {
			primaryError = ex;
			throw ex;
		} finally {
			if (ds != null) {
				if (primaryError != null) {
					try {
						ds.close();
					} catch (Throwable closeError) {
						primaryError.addSuppressed(closeError);
					}
				} else {
					ds.close();
				}
			}

		}

		return id;
	}

	/**
	 * Clears filter rows and sort rows only. The organization and status flags, selectedMainOrgIds
	 * and selectedValues are left as they are.
	 */
	public void clearScheme() {
		this.filterObject.clearFilterRow();
		this.sortObject.deleteSortRows();
	}


	public List<FilterScheme> getAllSchemeList() {
		SchemeQuery schemeQuery = new SchemeQuery();
		return schemeQuery.getSchemeList(formId);
	}

	private FilterScheme getFilterSchemeByName(String name) {
		return  null;
	}

	public boolean isExistsScheme(String name) {
		FilterScheme scheme = getFilterSchemeByName(name);
		return scheme != null;
	}

	public void loadInitDefaultScheme() {
		// 初始化默认方案
		load(getDefaultScheme().getId());
	}

	/**
	 * Only reads the stored scheme and does not apply it to filterObject or sortObject.
	 */
	@Override
	public FilterScheme load(String schemeId) {
		SchemeQuery schemeQuery = new SchemeQuery();
		return schemeQuery.getScheme(schemeId);

	}

	private FilterScheme getDefaultScheme() {
		return new FilterScheme();
	}

	/**
	 * Single-scheme entry point. isSetDefault is false, so each scheme's stored default flag
	 * overrides whatever the caller set.
	 */
	public boolean saveScheme(FilterScheme filterScheme, StringBuilder errorMessage) {
		return saveScheme(new FilterScheme[]{filterScheme}, false, errorMessage);
	}

	/**
	 * 保存筛选方案
	 * @param filterSchemes  方案
	 * @param isSetDefault   是否只设置默认，不设置方案内容
	 * @param errorMessage   错误信息
	 * @return 是否保存成功
	 */
	private  boolean  saveScheme(FilterScheme[] filterSchemes,  Boolean isSetDefault, StringBuilder errorMessage) {

		// All schemes are saved in one new transaction. Any exception is caught, its message is
		// appended to errorMessage, the transaction is marked for rollback and false is returned,
		// so nothing is rethrown.
		try (TXHandle txHandle = TX.requiresNew("savefilterscheme")) {
			try {
				DataEntityType dtype = (DataEntityType) OrmUtils.getDataEntityType(FilterScheme.class);
				for (FilterScheme filterScheme : filterSchemes) {
					// For an existing scheme, the owner, share, fixed, create time, sequence and
					// next-entry flags are copied from the stored version, so callers cannot
					// change them through a save. If the stored scheme is gone, the KDBizException
					// ends the whole batch with false.
					if (filterScheme.getId() != null) {
						SchemeQuery schemeQuery = new SchemeQuery();
						FilterScheme scheme = schemeQuery.getScheme(filterScheme.getId());
						if (scheme == null) {
							throw new KDBizException(
									ResManager.loadKDString("方案已不存在，请刷新页面。", "FilterContainer_19", BOS_FORM_CORE,
											new Object[0]));
						}
						filterScheme.setUserId(scheme.getUserId());
						filterScheme.setShare(scheme.isShare());
						filterScheme.setFixed(scheme.isFixed());
						// updateScheme passes isSetDefault as true, so the in-memory default flag
						// it has computed is written instead of being reset to the stored one.
						if (!isSetDefault) {
							filterScheme.setDefault(scheme.isDefault());
						}
						filterScheme.setCreateTime(scheme.getCreateTime());
						filterScheme.setSeq(scheme.getSeq());
						filterScheme.setNextEntryScheme(scheme.isNextEntryScheme());
						modifyFilterScheme(dtype, filterScheme);
					} else {
						// id为空，新增
						String schemeId = SequenceReader.getStringSequence(1)[0];
						filterScheme.setId(schemeId);
						// 新建需要多语种以下系统的所有多语言
						if (filterScheme.getLocaleFilterScheme().isEmpty()) {
							buildFilterSchemeL(filterScheme, getEnableLangs().toArray(new String[0]));
						}
						filterScheme.setCreateTime(new Date());
					}
					// Locale rows are written per scheme before the main batch save, inside the
					// same transaction.
					saveSchemeL(filterScheme.getLocaleFilterScheme().values().toArray(new FilterSchemeL[0]));
				}
				// Writes every scheme in one call only after all of them have been prepared.
				BusinessDataWriter.save(dtype, filterSchemes);
				return true;
			} catch (Exception ex) {
				errorMessage.append(ex.getMessage());
				txHandle.markRollback();
				return false;
			}
		}
	}

	/**
	 * Returns langs unchanged when lang is already present; otherwise returns a copy one element
	 * longer with lang appended. For example, ["zh_CN"] with "en_US" gives ["zh_CN","en_US"].
	 */
	private String[] combine(String[] langs, String lang) {
		for (String s : langs) {
			if (s.equals(lang)) {
				return langs;
			}
		}
		String[] newLangs = Arrays.copyOf(langs, langs.length + 1, String[].class);
		newLangs[langs.length] = lang;
		return newLangs;
	}

	/**
	 * 获取系统启用的多语种，未启用时使用默认语种
	 *
	 * @return 语种编码列表
	 */
	private List<String> getEnableLangs() {
		IInteService inteService = ServiceFactory.getService(IInteService.class);
		List<EnabledLang> languages = inteService.getEnabledLang();
		if (!kd.bos.orm.util.CollectionUtils.isEmpty(languages)) {
			List<String> langs = new ArrayList<>();
			for (EnabledLang language : languages) {
				if (StringUtils.isNotBlank(language.getNumber())) {
					langs.add(language.getNumber());
				}
			}
			return langs;
		}
		return Arrays.asList("zh_CN", "zh_TW", "en_US");
	}

	/**
	 * Registers a primary-key snapshot of the scheme with its entity type before saving, as
	 * saveSchemeL does for locale rows that already have a pkId. If no locale rows are stored,
	 * rows are built for all enabled languages. If the current request language is missing, only
	 * that language's row is built into the scheme's own map. Otherwise only the current
	 * language's name and description are updated, every stored row is relinked to the scheme id,
	 * and the stored map replaces the scheme's map.
	 */
	private void modifyFilterScheme(DataEntityType dtype, FilterScheme filterScheme) {
		PkSnapshotSet pkSnapshotSet = new PkSnapshotSet();
		pkSnapshotSet.Snapshots.add(PkSnapshotFactory.createDataEntitiesSnapshot(dtype, filterScheme));
		dtype.setPkSnapshot(filterScheme, pkSnapshotSet);
		SchemeQuery schemeQuery = new SchemeQuery();
		LocaleFilterScheme fLs = schemeQuery.getSchemeL(filterScheme.getId());
		if (fLs.isEmpty()) {
			buildFilterSchemeL(filterScheme, getEnableLangs().toArray(new String[0]));
		} else {
			FilterSchemeL filterSchemeL = fLs.get(RequestContext.get().getLang().toString());
			if (filterSchemeL == null) {
				buildFilterSchemeL(filterScheme, new String[]{RequestContext.get().getLang().toString()});
			} else {
				filterSchemeL.setName(filterScheme.getSchemeName());
				filterSchemeL.setDescription(filterScheme.getDescription());
				for (Map.Entry<String, FilterSchemeL> fEntry : fLs.entrySet()) {
					fEntry.getValue().setSchemeId(filterScheme.getId());
				}
				filterScheme.setLocaleFilterScheme(fLs);
			}

		}
		filterScheme.setModifyTime(new Date());
	}

	/**
	 * Locale rows without a pkId get a new sequence id. Failures surface as exceptions caught by
	 * saveScheme, so the true result carries no information.
	 */
	private boolean saveSchemeL(FilterSchemeL[] filterSchemeLs) {
		DataEntityType dtypeL = (DataEntityType) OrmUtils.getDataEntityType(FilterSchemeL.class);
		for (FilterSchemeL filterSchemeL : filterSchemeLs) {
			if (filterSchemeL.getPkId() != null) {
				PkSnapshotSet pkSnapshotSet = new PkSnapshotSet();
				pkSnapshotSet.Snapshots.add(PkSnapshotFactory.createDataEntitiesSnapshot(dtypeL, filterSchemeL));
				dtypeL.setPkSnapshot(filterSchemeL, pkSnapshotSet);
			} else {
				String pkId = SequenceReader.getStringSequence(1)[0];
				filterSchemeL.setPkId(pkId);
			}
		}
		BusinessDataWriter.save(dtypeL, filterSchemeLs);
		return true;
	}

	/**
	 * Each locale row uses the scheme id as both its id and its schemeId, and takes the scheme's
	 * current name and description. setItem is keyed by localeId, so an existing entry for the
	 * same locale is replaced.
	 */
	private void buildFilterSchemeL(FilterScheme filterScheme, String[] langs) {
		for (String localeId : langs) {
			FilterSchemeL filterSchemeL = new FilterSchemeL();
			filterSchemeL.setId(filterScheme.getId());
			filterSchemeL.setSchemeId(filterScheme.getId());
			filterSchemeL.setLocaleId(localeId);
			filterSchemeL.setName(filterScheme.getSchemeName());
			filterSchemeL.setDescription(filterScheme.getDescription());
			filterScheme.getLocaleFilterScheme().setItem(localeId, filterSchemeL);
		}
	}

	/**
	 * The three public variants differ only in which scheme lists updateScheme reads: the normal
	 * lists, the F7 lists, or all of the current user's schemes.
	 */
	public boolean updateScheme(String schemeId, boolean isDefault, StringBuilder errorMessage) {
		return updateScheme(schemeId, isDefault, errorMessage, false,false);
	}

	public boolean updateF7Scheme(String schemeId, boolean isDefault, StringBuilder errorMessage) {
		return updateScheme(schemeId, isDefault, errorMessage, true,false);
	}

	public boolean updateAllScheme(String schemeId, boolean isDefault, StringBuilder errorMessage) {
		return updateScheme(schemeId, isDefault, errorMessage, false,true);
	}

	/**
	 * Only the target scheme, when not fixed, takes isDefault. When isDefault is true, every other
	 * non-fixed scheme loses its default flag, and every fixed scheme, including a fixed target,
	 * goes through setDefaultScheme(false). Every shared scheme marked share is then cleared
	 * through setDefaultScheme. For example, with non-fixed A and B and target B set to true, A
	 * ends false and B ends true. Setting false changes only the target.
	 */
	private boolean updateScheme(String schemeId, boolean isDefault, StringBuilder errorMessage, boolean isF7,boolean isAllScheme) {
		try {
			List<FilterScheme> filterSchemes;
			if (isAllScheme) {
				filterSchemes = getCurrenctUserSchemeList();
			} else {
				filterSchemes = isF7 ? getF7SchemeList() : getSchemeList();
			}
			for (FilterScheme filterScheme : filterSchemes) {
				if (!schemeId.equals(filterScheme.getId()) || filterScheme.isFixed()) {
					if (isDefault) {
						if (!filterScheme.isFixed()) {
							filterScheme.setDefault(false);
						} else {
							setDefaultScheme(false, filterScheme.getId());
						}
					}
				} else {
					filterScheme.setDefault(isDefault);
				}
			}
			List<FilterScheme> shareFilterSchemes;
			if (isAllScheme) {
				shareFilterSchemes = getAllSharedSchemeList();
			} else {
				shareFilterSchemes = isF7 ? getF7SharedSchemeList() : getSharedSchemeList();
			}

			for (FilterScheme shareFilterScheme : shareFilterSchemes) {
				if (shareFilterScheme.isShare()) {
					setDefaultScheme(false, shareFilterScheme.getId());
				}
			}
			// Saves with isSetDefault true so the flags computed above are written.
			return saveScheme(filterSchemes.toArray(new FilterScheme[0]), true, errorMessage);
		} catch (Exception e) {
			errorMessage.append(e.getMessage());
			return false;
		}
	}

	/**
	 * Collects the pkIds of the scheme's locale rows first, then deletes its share record and
	 * share-user rows if it is shared. Finally the scheme and its locale rows are deleted. Any
	 * exception becomes a message in errorMessage and a false result.
	 */
	public boolean deleteScheme(String schemeid, StringBuilder errorMessage) {
		try {
			SchemeQuery schemeQuery = new SchemeQuery();
			LocaleFilterScheme localeFilterScheme = schemeQuery.getSchemeL(schemeid);
			List<String> localeRowPkIds = new ArrayList<>(10);
			for (Map.Entry<String,FilterSchemeL> entry : localeFilterScheme.entrySet()) {
				localeRowPkIds.add(localeFilterScheme.get(entry.getKey()).getPkId());
			}
			ShareFilterScheme sharedScheme = schemeQuery.getSharedScheme(schemeid);
			if (sharedScheme != null) {
				List<SchemeShareUser> schemeShareUsers = schemeQuery.getSchemeShareUsers(sharedScheme.getId());
				List<Long> schemeShareUserIds = new ArrayList<>(10);
				for (SchemeShareUser schemeShareUser : schemeShareUsers) {
					schemeShareUserIds.add(schemeShareUser.getPkId());
				}
				BusinessDataWriter.delete(OrmUtils.getDataEntityType(ShareFilterScheme.class),
						new Object[]{sharedScheme.getId()});
				BusinessDataWriter.delete(OrmUtils.getDataEntityType(SchemeShareUser.class),
						schemeShareUserIds.toArray());
			}
			BusinessDataWriter.delete(OrmUtils.getDataEntityType(FilterScheme.class), new Object[]{schemeid});
			BusinessDataWriter.delete(OrmUtils.getDataEntityType(FilterSchemeL.class), localeRowPkIds.toArray());
			return true;
		} catch (Exception e) {
			errorMessage.append(e.getMessage());
			return false;
		}
	}

	/**
	 * Removes the current user's share-user rows for the scheme. Each share scheme left with no
	 * users afterwards is deleted too. When the user has no rows, the "scheme no longer exists"
	 * message is appended and false is returned.
	 */
	public boolean deleteShareUser(String schemeid, StringBuilder errorMessage) {
		try {
			SchemeQuery schemeQuery = new SchemeQuery();
			List<SchemeShareUser> schemeShareUsers = schemeQuery.getSchemeShareUsers(schemeid, Long.valueOf(RequestContext.get().getCurrUserId()));
			if (schemeShareUsers.isEmpty()) {
				errorMessage.append(
						ResManager.loadKDString("方案已不存在，请刷新页面。", "FilterContainer_19", BOS_FORM_CORE,
								new Object[0]));
				return false;
			}
			BusinessDataWriter.delete(OrmUtils.getDataEntityType(SchemeShareUser.class), schemeShareUsers.stream().map(m -> m.getPkId()).collect(
					Collectors.toList()).toArray());
			Set<Long> shareSchemeIds = schemeShareUsers.stream().map(m -> m.getId()).collect(Collectors.toSet());
			for (Long shareSchemeId : shareSchemeIds) {
				schemeShareUsers = schemeQuery.getSchemeShareUsers(shareSchemeId.longValue());
				if (schemeShareUsers.isEmpty()) {
					SchemeWriter.deleteShareScheme(shareSchemeId);
				}
			}
			return true;
		} catch (Exception e) {
			errorMessage.append(e.getMessage());
			return false;
		}
	}

	/**
	 * Entries that ViewCommonUtil.checkCompare accepts are handed to the scheme path instead.
	 * Otherwise fast conditions are collected, setFastSetting clears the rows, and buildFilter
	 * runs. The filter object's combined QFilter is appended last. No sort string is passed.
	 */
	@Override
	public FilterParameter getFastFilterParameter(List<Map<String, List<Object>>> fastFilterList) {
		// 最终的Where条件
		List<QFilter> matchQFilters = new ArrayList<>();
		if (ViewCommonUtil.checkCompare(fastFilterList)) {
			return  getSchemeFilterParameter(fastFilterList);
		}
		// 需要返回的字段列表，提升性能，根据最后这个Filter来获取
		List<String> selectFields = new ArrayList<>(10);
		setFastSetting(fastFilterList, matchQFilters, selectFields);
		buildFilter();

		for (FilterRow filterRow : getFilterObject().getFilterRows()) {
			selectFields.add(filterRow.getFilterField().getFieldName());
		}

		matchQFilters.add(filterObject.getFilterResult().getQFilter());
		return new FilterParameter(selectFields, matchQFilters, null);
	}

	/**
	 * Each entry with a valid value replaces orderByParameter entirely, so only the last such
	 * entry counts; for example, with two valid entries only the second entry's fields are kept.
	 * The first value must name a SortType constant, or valueOf throws IllegalArgumentException.
	 * The result is null when no entry has a valid value.
	 */
	@Override
	public OrderByParameter getOrderByFilterParameter(List<Map<String, List<Object>>> orderByFilterList) {
		OrderByParameter orderByParameter = null;
		if (orderByFilterList != null && !orderByFilterList.isEmpty()) {

			for (int i = 0; i < orderByFilterList.size(); i++) {
				Map<String, List<Object>> filterRow = orderByFilterList.get(i);
				List<Object> filterNames = filterRow.get(FIELD_NAME);
				List<Object> valueList = filterRow.get(VALUE);
				List<String> newValueList = FilterUtil.getValidValues(valueList);

				if(!newValueList.isEmpty()) {
					List<String> fullFilterNames = new ArrayList<>(10);
					for (Object filterName : filterNames) {
						FilterField filterField = FilterBuilder.getFilterField(filterObject, filterName.toString());
						if (filterField != null) {
							fullFilterNames.add(filterField.getFullFieldName());
						}
					}
					if(!fullFilterNames.isEmpty()) {
						orderByParameter = new OrderByParameter();
						for (String fullFilterName : fullFilterNames) {
							orderByParameter.addOrderByField(new OrderByField(fullFilterName, SortType.valueOf(newValueList.get(0))));
						}
					}
				}
			}
		}
		return  orderByParameter;
	}

	/**
	 * Scans only the top-level list and returns the value of the first QFilter whose property
	 * matches ignoring case, or null when none matches.
	 */
	private Object getRealValue(List<QFilter> qFilters, String fieldName) {
		for (QFilter qFilter : qFilters) {
			if (qFilter.getProperty().equalsIgnoreCase(fieldName)) {
				return qFilter.getValue();
			}
		}
		return null;
	}

	/**
	 * When the context asks for an OR query, the whole result is passed as one QFilter. Otherwise
	 * the list of QFilters is used. Select fields are copied into a new list.
	 */
	private FilterParameter getFilterParameter() {
		QFilter qFilter = null;
		if (filterModelContext != null && filterModelContext.isOrQuery()) {
			qFilter = filterObject.getFilterResult().getQFilter();
		}
		List<QFilter> qFilters = filterObject.getFilterResult().getQFilters();
		List<String> selectFields = new ArrayList<>(filterObject.getSelectFields());

		FilterParameter filterParameter = qFilter == null ? new FilterParameter(selectFields, qFilters, sortObject.getSQLString())
				: new FilterParameter(selectFields, qFilter, sortObject.getSQLString());
		filterParameter.setSelectFieldsWithNotCompare(filterObject.getSelectFieldsWithNotCompare());
		return filterParameter;
	}
	
	/**
	 * After building, each main-org row with exactly one value records its QFilter value in
	 * selectedValues under the row's short field name.
	 */
	@Override
	public FilterParameter getCommonFilterParameter(List<Map<String, List<Object>>> commonFilterList) {
		setCommonSetting(commonFilterList);
		buildFilter();
		FilterParameter filterParameter = getFilterParameter();
		for(FilterRow filterRow : getFilterObject().getFilterRows()) {
			IDataEntityProperty prop = filterRow.getFilterField().getSrcFieldProp();
			if(prop instanceof MainOrgProp && filterRow.getValue().size() == 1) {
				selectedValues.put(filterRow.getFilterField().getFieldName(), getRealValue(filterParameter.getQFilters(), filterRow.getFilterField().getFullFieldName()));
			}
		}
		return filterParameter;
	}

	/**
	 * 外部应用筛选方案
	 */
	public FilterParameter getSchemeFilterParameter(List<Map<String, List<Object>>> schemeFilterList) {
		return getSchemeFilterParameterInner(schemeFilterList, null);
	}

	/**
	 * FilterBuilder parses straight into the shared filterObject. Its flags are copied here, and
	 * selectedMainOrgIds is replaced by the builder's list. buildFilter must run after
	 * setSchemeSetting so the parameter reflects the new rows.
	 */
	@NotNull
	private FilterParameter getSchemeFilterParameterInner(List<Map<String, List<Object>>> schemeFilterList, List<Map<String, List<Object>>> andFilter) {
		FilterBuilder filterBuilder = new FilterBuilder(dataType, filterObject);
		filterBuilder.setFieldCompareTypeMap(fieldCompareTypeMap);
		filterBuilder.setSchemeSetting(schemeFilterList, true, andFilter);
		is_ContainMainOrg = filterBuilder.isContainMainOrg();
		is_MainOrgNoLimit = filterBuilder.isMainOrgNoLimit();
		is_ContainBillStatus = filterBuilder.isContainBillStatus();
		is_ContainUsedStatus = filterBuilder.isContainUsedStatus();
		selectedMainOrgIds = filterBuilder.getSelectedMainOrgIds();

		buildFilter();

		FilterParameter filterParameter = getFilterParameter();
		filterParameter.setConvertFieldsMap(filterBuilder.getConvertFieldsMap());
		return filterParameter;
	}

	@Override
	public FilterParameter getSchemeFilterParameter(List<Map<String, List<Object>>> schemeFilterList, List<Map<String, List<Object>>> andFilter) {
		return getSchemeFilterParameterInner(schemeFilterList, andFilter);
	}
	/**
	 * Input checking is switched on before every build.
	 */
	private void buildFilter() {
		filterObject.setCheckInput(true);
		filterObject.buildFilter();
	}

	@Override
	public FilterObject getFilterObject() {
		return filterObject;
	}
	
	@Override
	public void setFilterModelContext(FilterModelContext filterModelContext) {
		this.filterModelContext = filterModelContext;
	}
	
	/**
	 * Writes 1 or 0 into fisdefault for the given pkIds, touching only rows that belong to the
	 * current user.
	 */
	private void updateSchemeshareusersDefault(List<Long> fpkidList,boolean isDefault) {
		String ids = listToString(fpkidList);
		String flag="1";
		if (!isDefault) {
			flag="0";
		}
		String updateSql ="update t_bas_schemeshareusers set fisdefault = "+flag+" where fpkid in ("+ids+") and fbasedataid = "+RequestContext.get().getCurrUserId();
		DB.update(DBRoute.basedata,updateSql);
	}

	/**
	 * Quotes each id and drops the trailing comma. For example, [5, 7] gives "'5','7'".
	 */
	private String listToString(List<Long> list) {
		StringBuilder sb = new StringBuilder();
		for (Long id : list) {
			sb.append("'").append(id).append("'").append(",");
		}
		return sb.substring(0, sb.length() - 1);
	}

	@Override
	public Map<String, String> getShareSchemeByIdList(List<String> schemeIdList,Long userId) {
		SchemeQuery schemeQuery = new SchemeQuery();
		return schemeQuery.getShareSchemeByIdList(schemeIdList,userId);
	}

	public Map<String, Integer> getShareSchemeMap(long userId, List<String> schemeIdList) {
		SchemeQuery schemeQuery = new SchemeQuery();
		return schemeQuery.getShareSchemeMap(userId,schemeIdList);
	}

	/**
	 * Does nothing for an unknown scheme. noShareUserRow is true when the scheme is fixed and the
	 * current user has no share-user row (null or 0). Within a new transaction, any Throwable marks
	 * rollback and is rethrown.
	 */
	public void setDefaultScheme(boolean isDefault, String schemeId) {
		SchemeQuery schemeQuery = new SchemeQuery();
		FilterScheme scheme = schemeQuery.getScheme(schemeId);
		if (scheme == null) {
			return;
		}
		long userId = RequestContext.get().getCurrUserId();
		boolean noShareUserRow = false;
		if (scheme.isFixed()) {// 系统共享的，员工查看的情况
			Long fpkid = schemeQuery.getSchemeshareusersPkid(schemeId,userId);
			if (fpkid == null || fpkid.longValue() == 0) {
				noShareUserRow = true;
			}
		}

		try (TXHandle h = TX.requiresNew()) {
			try {
				if (noShareUserRow) {// 如果是系统共享方案且是默认
					if (isDefault) {
						// A fixed scheme with no share-user row for this user first gets one, so
						// its default flag can be stored per user.
						insertShareScheme4Fixed(schemeId, userId);
						this.setDefaultSchemeForShared(schemeId, isDefault, userId, schemeQuery);
					}
				}
				/*
				 * 系统共享方案在设置默认的时候，需要先删除员工共享方案，所以有可能员工选择的是系统共享方案里面的一个
				 * 当取消系统共享方案时，需要删除该方案对应的员工共享数据，以便下次设置默认的时候，如果设置的是员工共享方案，不能选到系统共享方案
				 */
				if (scheme.isFixed() && !noShareUserRow && !isDefault) {
					StringBuilder errorMessage = new StringBuilder();
					// Unsetting a fixed scheme that already has a share-user row removes that row.
					// A failure is turned into a KDBizException, which rolls the transaction back.
					if (!deleteShareUser(schemeId, errorMessage)) {
						throw new KDBizException(String.format(ResManager.loadKDString("删除失败,失败原因：%s", "FilterSchemeUIProxy_14", "bos-form-metadata", new Object[0]), errorMessage));
					}
				}
				if (scheme.isShare()) {
					this.setDefaultSchemeForShared(schemeId, isDefault, userId, schemeQuery);
				}
			} catch (Throwable t) {
				h.markRollback();
				throw t;
			}
		}
	}

	/**
	 * First clears the default flag on every share-user row listed for this formId, limited to the
	 * current user by the update. Then, only when isDefault is true, it sets the target's row. For
	 * example, rows 11 and 12 with target 12 end as 0 and 1.
	 */
	private void setDefaultSchemeForShared(String schemeId, boolean isDefault, Long userId, SchemeQuery schemeQuery) {
		// 查询员工共享用户的这里表中以表id维度的所有数据,因为需求是如果设置新数据为默认，其他就不为默认
		List<Long> fpkidList = schemeQuery.getShareUserFpkid(this.formId);
		if (CollectionUtils.isNotEmpty(fpkidList)) {
			this.updateSchemeshareusersDefault(fpkidList, false);
		}
		if (!isDefault) {
			return;
		}
		// 获取要设置默认的员工共享的这条设置
		long fpkid = schemeQuery.getSchemeshareusersPkid(schemeId, userId);
		if (fpkid != 0) {
			List<Long> list = new ArrayList<>();
			list.add(fpkid);
			this.updateSchemeshareusersDefault(list, isDefault);
		}
	}
	
	/**
	 * Creates a share-scheme row with a new global id and the current time. It then creates a
	 * share-user row linking that id to userId with fisdefault 0, which setDefaultSchemeForShared
	 * can then turn on. The parameters are bound in placeholder order.
	 */
	public void insertShareScheme4Fixed(String schemeId,Long userId) {
		long sFid = DB.genGlobalLongId();// 生成共享方案id
		long uPkId = DB.genGlobalLongId();// 生成共享用户主键id
		SqlParameter[] insertShareParams = new SqlParameter[3];
		insertShareParams[0] = new SqlParameter(":fid", Types.BIGINT, sFid);
		insertShareParams[1] = new SqlParameter(":fschemeid", Types.VARCHAR, schemeId);
		insertShareParams[2] = new SqlParameter(":fsharetime", Types.DATE, new Date());// 共享时间
		String insertShareSql = "insert into t_bas_sharefilterscheme (fid, fschemeid, fsharetime) values (?, ?, ?)";
		DB.execute(DBRoute.basedata, insertShareSql, insertShareParams);// 共享方案表插入一条数据

		SqlParameter[] insertUserParams = new SqlParameter[3];
		insertUserParams[0] = new SqlParameter(":fpkid", Types.BIGINT, uPkId);
		insertUserParams[1] = new SqlParameter(":fid", Types.BIGINT, sFid);
		insertUserParams[2] = new SqlParameter(":fbasedataid", Types.BIGINT, userId);
		String insertShareUserSql = "insert into t_bas_schemeshareusers (fpkid, fid, fbasedataid, fisdefault) values (?, ?, ?, 0)";
		DB.execute(DBRoute.basedata, insertShareUserSql, insertUserParams);// 共享方案用户表插入一条数据
	}
}
