/*
 * Holds the settings of a basedata selection lookup opened from a filter column, and builds the
 * extra QFilter conditions that limit which rows it lists. Callers fill it through the constructor
 * and setters. addCustomQFilters then reads that state: it may ask PermissionService for a data
 * rule and, when a bill form id is set, for a dimension-field org restriction, and it finally adds
 * one filter that depends on the field type. triggerBeforeF7SelectListeners wraps the selection
 * state and the qfilters list in one event and passes it to each registered listener.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.OrgProp;
import kd.bos.filter.FilterColumn;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.SelectedRowCondition;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

public class FilterF7Helper {
	private boolean isMulti;
	private String refEntityId;
	/**
	 * Starts at -1 and is never read by the methods here.
	 */
	private int clientType = -1;
	/**
	 * Starts at -1 and is copied unchanged into the event built by triggerBeforeF7SelectListeners.
	 */
	private int rowIndex = -1;
	private String clientMethodName;
	/**
	 * Defaults to an empty array, so the event gets null only if setSelectedIds(null) is called.
	 */
	private Object[] selectedIds = new Object[]{};
	
	private String refPropKey;
	private String fieldName;
	
	private String caption;
	
	/**
	 * Run in list order by triggerBeforeF7SelectListeners. The getter returns this live list, so
	 * callers can register listeners by adding to it.
	 */
	private List<BeforeFilterF7SelectListener> beforeF7SelectListeners = new ArrayList<BeforeFilterF7SelectListener>();
	
	/**
	 * Passed into the event by triggerBeforeF7SelectListeners. addCustomQFilters never reads or
	 * changes it.
	 */
	private List<QFilter> qfilters = new ArrayList<QFilter>(10);
	
	private String entityTypeId;
	
	private SelectedRowCondition selectedRowCondition;
	
	private boolean isF7ClickByFilter = false;
	
	private String appId;
	private String orgFieldName;
	
	/**
	 * Used first as the entity id for the data rule. When it is blank, the dimension-field
	 * restriction is skipped.
	 */
	private String currentBillEntityTypeId;
	private String searchKey;
	private String controlKey;
	/**
	 * 主业组织
	 */
	private boolean isMainOrg = false;
	/**
	 * 是否必录
	 */
	private boolean mustInput;
	
	private String searchValue;
	
	public String getCheckRightAppId() {
		return checkRightAppId;
	}
	public void setCheckRightAppId(String checkRightAppId) {
		this.checkRightAppId = checkRightAppId;
	}
	/**
	 * Passed to the dimension-field and main-org permission lookups, while appId goes to the data
	 * rule lookup.
	 */
	private String checkRightAppId;
	public BasedataEntityType getBasedataEntityType() {
		return basedataEntityType;
	}
	
	public void setBasedataEntityType(BasedataEntityType basedataEntityType) {
		this.basedataEntityType = basedataEntityType;
	}
	
	public String getSearchValue() {
		return searchValue;
	}

	public void setSearchValue(String searchValue) {
		this.searchValue = searchValue;
	}
	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	public boolean isMustInput() {
		return mustInput;
	}
	/** 通用过滤方案回写过滤时的参数*/
	private  List<QFilter> commonFilterInitFilters = new ArrayList<QFilter>(10);
	
	private BasedataEntityType basedataEntityType;
	
	public List<QFilter> getCommonFilterInitFilters() {
		return commonFilterInitFilters;
	}

	public void setCommonFilterInitFilters(List<QFilter> commonFilterInitFilters) {
		this.commonFilterInitFilters = commonFilterInitFilters;
	}

	public boolean isMainOrg() {
		return isMainOrg;
	}
	public void setMainOrg(boolean isMainOrg) {
		this.isMainOrg = isMainOrg;
	}
	public String getControlKey() {
		return controlKey;
	}
	public void setControlKey(String controlKey) {
		this.controlKey = controlKey;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public SelectedRowCondition getSelectedRowCondition() {
		return selectedRowCondition;
	}

	public void setSelectedRowCondition(SelectedRowCondition selectedRowCondition) {
		this.selectedRowCondition = selectedRowCondition;
	}

	public boolean isF7ClickByFilter() {
		return isF7ClickByFilter;
	}

	public void setF7ClickByFilter(boolean isF7ClickByFilter) {
		this.isF7ClickByFilter = isF7ClickByFilter;
	}

	public String getEntityTypeId() {
		return entityTypeId;
	}
	
	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	/**
	 * The cast throws ClassCastException if an IBasedataField that is not a BasedataProp was
	 * stored through the other setter.
	 */
	public BasedataProp getBasedataProp() {
		return (BasedataProp)basedataProp;
	}
	
	public void setBasedataProp(BasedataProp basedataProp) {
		this.basedataProp = basedataProp;
	}
	
	public IBasedataField getBasedataField() {
		return basedataProp;
	}

	/**
	 * Both setBasedataProp overloads write the same field, so the last call wins.
	 */
	public void setBasedataProp(IBasedataField basedataProp) {
		this.basedataProp = basedataProp;
	}

	public FilterColumn getFilterColumn() {
		return filterColumn;
	}
	public void setFilterColumn(FilterColumn filterColumn) {
		this.filterColumn = filterColumn;
	}
	public String getBillFormId() {
		return billFormId;
	}
	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public boolean isMulti() {
		return isMulti;
	}

	public void setMulti(boolean isMulti) {
		this.isMulti = isMulti;
	}

	public String getRefEntityId() {
		return refEntityId;
	}

	public void setRefEntityId(String refEntityId) {
		this.refEntityId = refEntityId;
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public String getClientMethodName() {
		return clientMethodName;
	}

	public void setClientMethodName(String clientMethodName) {
		this.clientMethodName = clientMethodName;
	}

	public Object[] getSelectedIds() {
		return selectedIds;
	}

	public void setSelectedIds(Object[] selectedIds) {
		this.selectedIds = selectedIds;
	}

	public List<QFilter> getQfilters() {
		return qfilters;
	}

	public void setQfilters(List<QFilter> qfilters) {
		this.qfilters = qfilters;
	}

	public String getRefPropKey() {
		return refPropKey;
	}

	public void setRefPropKey(String refPropKey) {
		this.refPropKey = refPropKey;
	}

	
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getOrgFieldName() {
		return orgFieldName;
	}

	public void setOrgFieldName(String orgFieldName) {
		this.orgFieldName = orgFieldName;
	}

	public String getCurrentBillEntityTypeId() {
		return currentBillEntityTypeId;
	}

	public void setCurrentBillEntityTypeId(String currentBillEntityTypeId) {
		this.currentBillEntityTypeId = currentBillEntityTypeId;
	}

	public List<BeforeFilterF7SelectListener> getBeforeF7SelectListeners() {
		return beforeF7SelectListeners;
	}

	public void setBeforeF7SelectListeners(List<BeforeFilterF7SelectListener> beforeF7SelectListeners) {
		this.beforeF7SelectListeners = beforeF7SelectListeners;
	}

	/**
	 * Only names and flags are set here. basedataProp, billFormId and the other ids must be set
	 * through setters before addCustomQFilters reads them.
	 */
	public FilterF7Helper(String refEntityId, String fieldName, boolean isMulti, String refPropKey, String clientMethodName) {
		super();
		this.isMulti = isMulti;
		this.refEntityId = refEntityId;
		this.clientMethodName = clientMethodName; 
		this.refPropKey = refPropKey;
		this.fieldName = fieldName;
	}

	/**
	 * Decides which type-specific filter is added. If it is null, every instanceof check fails and
	 * no type filter is added.
	 */
	IBasedataField basedataProp;
	FilterColumn filterColumn;
	/**
	 * A blank value turns off the dimension-field check and can no longer serve as the fallback
	 * entity id.
	 */
	String billFormId;
	
	/**
	 * Passes null orgIds, so the data rule is fetched through the overload that takes no org list.
	 */
	public List<QFilter> addCustomQFilters(boolean isNeedPermissionFilter) {
		return addCustomQFilters(isNeedPermissionFilter, null);
	}
	
	/**
	 * Builds a new list on every call, in this order: the data rule, then the dimension-field id
	 * filter, then the type-specific filter.
	 */
	public List<QFilter> addCustomQFilters(boolean isNeedPermissionFilter, List<Long> orgIds) {
		List<QFilter> customQfilters = new ArrayList<>(10);
		// Stays false when permission filtering is off, which lets an OrgProp still get the
		// main-org filter.
		boolean isUseDimField = false;
		// 增加权限控制
		if (isNeedPermissionFilter) {
			PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
			long currUserId = RequestContext.get().getCurrUserId();
			String entityTypeId = getCurrentBillEntityTypeId();
			// For example, if currentBillEntityTypeId is blank and billFormId is set, the data
			// rule is fetched for billFormId.
			if(StringUtils.isBlank(entityTypeId)) {
				entityTypeId = getBillFormId();
			}
			
			QFilter dataRuleFilter;
			Map<String, Object> customParam = new HashMap<>(16);
			
			// An empty list is treated the same as null, so the shorter overload is used.
			if (orgIds != null && !orgIds.isEmpty()) {
				dataRuleFilter = permissionService.getDataRuleForBdProp(currUserId,
						getAppId(), entityTypeId, getOrgFieldName(), "47150e89000000ac", orgIds, customParam);
			} else {
				dataRuleFilter = permissionService.getDataRuleForBdProp(currUserId,
						getAppId(), entityTypeId, getOrgFieldName(), "47150e89000000ac");
			}
			
			// A null rule adds nothing, so the list can stay empty.
			if (dataRuleFilter != null) {
				customQfilters.add(dataRuleFilter);
			}
			// 如果billFormId为空，说明当前f7没有在单据中使用，所以不使用权限了
			if (StringUtils.isNotBlank(getBillFormId())) {
				isUseDimField = addPermissionQFilters(basedataProp, permissionService, currUserId, customQfilters);
			}
		}
		
		// 业务组织
		if ((basedataProp instanceof OrgProp)) {
			initListShowParameterForOrgProp(isUseDimField, customQfilters);
		} else if ((basedataProp instanceof AssistantProp)) {
			AssistantProp assProp = (AssistantProp) basedataProp;
			// Long.parseLong throws NumberFormatException if the type id is not numeric. For
			// example, "1001" gives a group filter of 1001L.
			customQfilters.add(new QFilter("group", "=", Long.parseLong(assProp.getAsstTypeId())));
		} else if ((basedataProp instanceof BillTypeProp)) {
			// Compares billformid with entityTypeId, not with billFormId.
			customQfilters.add(new QFilter("billformid", "=", getEntityTypeId()));
		}
		
		return customQfilters;
	}
	
	/**
	 * For organisation fields, may add a main-org filter and always adds the field's business-org
	 * filter.
	 */
	private void initListShowParameterForOrgProp(boolean isUseDimField, List<QFilter> customQfilters) {
		// 主业组织且未使用维度字段控制时，增加主组织过滤
		boolean isMainOrg = isMainOrg() && !isUseDimField;
		// Also requires a non-blank entityTypeId, yet the filter itself is built from
		// currentBillEntityTypeId and checkRightAppId.
		if (isMainOrg && StringUtils.isNotBlank(getEntityTypeId())) {
			customQfilters.add(PermissionFilterUtil.getMainOrgFilter(
					basedataProp, getCurrentBillEntityTypeId(), getCheckRightAppId(), null, "",
					-1, "47150e89000000ac"));

		}
		// 业务组织
		customQfilters.add(((OrgProp) basedataProp).getBizOrgFilter());
	}
	
	/**
	 * Reads the permission-control settings of the bill's entity. It restricts the lookup to
	 * permitted orgs only when this field is the dimension or assistant-dimension field, and it
	 * reports whether dimension control is in effect.
	 */
	private boolean addPermissionQFilters(IBasedataField basedataProp, PermissionService permissionService,
			long currUserId, List<QFilter> customQfilters) {
		String dimFldKey = "";
		String dimAssistFldKey = "";
		// 是否是多组织控制
		String entityId = FormMetadataCache.getFormConfig(getBillFormId()).getEntityTypeId();
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
		String dimFldKeyStr = entityType.getPermissionControlType().getDataDimensionField();
		if (StringUtils.isNotBlank(dimFldKeyStr)) {
			// Keeps the part after the dot. For example, "entry.org" gives "org" and "org" stays
			// "org", but a key with three parts keeps its first part.
			String[] dimFldKeys = dimFldKeyStr.split("\\.");
			dimFldKey = dimFldKeys.length == 2 ? dimFldKeys[1] : dimFldKeys[0];
		}
		String dimAssistFldKeyStr = entityType.getPermissionControlType().getDataAssistDimensionField();
		// The literal text "null" counts as unset, the same as blank.
		if (StringUtils.isNotBlank(dimAssistFldKeyStr) && !"null".equals(dimAssistFldKeyStr)) {
			String[] dimAssistFldKeys = dimAssistFldKeyStr.split("\\.");
			dimAssistFldKey = dimAssistFldKeys.length == 2 ? dimAssistFldKeys[1] : dimAssistFldKeys[0];
		}
		// 启用多组织控制
		boolean isControlFunction = entityType.getPermissionControlType().isControlFunction();
		// Dimension control needs the control function switched on and a dimension key that is
		// neither blank nor "null".
		boolean isUseDimField = isControlFunction && StringUtils.isNotBlank(dimFldKey) && !"null".equals(dimFldKey);
		
		String bdPropKey = basedataProp.getName();
		// 如果bdPropKey 是维度组织或者维度辅助属性
		if (isUseDimField
				&& (bdPropKey.equals(dimFldKey) || bdPropKey.equals(dimAssistFldKey))
				&& StringUtils.isNotBlank(getCurrentBillEntityTypeId())) {
			// The lookup is made by this field's own name, so the assistant-dimension field gets
			// its own permitted set.
			HasPermOrgResult hasPermDimObjResult = permissionService.getAppointFieldPermOrgs(currUserId,
					getCheckRightAppId(), getCurrentBillEntityTypeId(), "47150e89000000ac", bdPropKey);
			// A user with permission on all orgs gets no id filter. Otherwise the ids are limited
			// to the returned orgs.
			if (!hasPermDimObjResult.hasAllOrgPerm()) {
				QFilter idFilter = new QFilter("id", "in", hasPermDimObjResult.getHasPermOrgs());
				customQfilters.add(idFilter);
			}
		} 
		// Returns true even when no filter was added because the field is not the dimension field.
		return isUseDimField;
	}

	/**
	 * Builds one event from the current getters and hands the same instance to every listener.
	 */
	public BeforeFilterF7SelectEvent triggerBeforeF7SelectListeners() {
		BeforeFilterF7SelectEvent evt = new BeforeFilterF7SelectEvent(this.getRefEntityId(), this.getRefPropKey(),
				this.isMulti(), this.getFieldName(), this.getSelectedIds(), this.getQfilters());
		evt.setRowIndex(this.getRowIndex());

		// Each listener sees changes made by earlier listeners, because they all share one event.
		for (BeforeFilterF7SelectListener l : this.getBeforeF7SelectListeners()) {
			l.beforeF7Select(evt);
		}

		// Returned so the caller can read what the listeners changed.
		return evt;
	}
}
