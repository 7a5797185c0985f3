/*
 * Metadata for a list filter panel that holds panel settings (visibility, collapse, quick search,
 * compare types, tips) and builds the runtime FilterContainer from them. During the build, custom
 * filter columns found under the first FilterGridViewAp child are appended to the runtime scheme
 * filter view. Setting the runtime properties also checks that every filter column bound to an
 * entity field has a field name, and records one error on the entity metadata if any do not.
 * createControl adds the client control type and the initial collapse flag to the serialized
 * control.
 */
package kd.bos.metadata.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.Tips;
import kd.bos.filter.CompareTypeConfig;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.SchemeFilterView;
import kd.bos.form.ClientControlTypes;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.mservice.svc.attach.IAttachmentField;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterContainerAp extends ContainerAp<FilterContainer> {

	public static final String GENLISTID = "_FilterContainer_";

	public static final String BOS_METADATA = "bos-metadata";

	private boolean quickSearchAll = true;
	private boolean defCollapse = true;
	/**
	 * Transient, so Java serialization skips it; it still reaches the runtime control through
	 * setRuntimeSimpleProperties.
	 */
	private transient CompareTypeConfig compareTypeConfig;
	private Tips ctlTips;

	@ComplexPropertyAttribute
	public CompareTypeConfig getCompareTypeConfig() {
		return this.compareTypeConfig;
	}

	public void setCompareTypeConfig(CompareTypeConfig compareTypeConfig) {
		this.compareTypeConfig = compareTypeConfig;
	}

	@KSMethod
	@SimplePropertyAttribute(name = "DefCollapse")
	@DefaultValueAttribute("true")
	public boolean isDefCollapse() {
		return this.defCollapse;
	}

	@KSMethod
	public void setDefCollapse(boolean defCollapse) {
		this.defCollapse = defCollapse;
	}

	@ComplexPropertyAttribute
	public Tips getCtlTips() {
		return this.ctlTips;
	}

	public void setCtlTips(Tips ctlTips) {
		this.ctlTips = ctlTips;
	}

	@SimplePropertyAttribute(name = "QuickSearchAll")
	@DefaultValueAttribute("true")
	public boolean isQuickSearchAll() {
		return this.quickSearchAll;
	}

	public void setQuickSearchAll(boolean quickSearchAll) {
		this.quickSearchAll = quickSearchAll;
	}

	public FilterContainer createRuntimeControl() {
		return new FilterContainer();
	}

	private String entityId;

	@SimplePropertyAttribute
	public String getEntityId() {
		return this.entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("default,lookup,init,new,edit,view,submit,audit")
	public String getVisible() {
		return this.visible;
	}

	public void setVisible(String visible) {
		// Null restores the full default list of states, so getVisible never returns null.
		this.visible = (visible == null ? "default,lookup,init,new,edit,view,submit,audit" : visible);
	}

	public FilterContainerAp() {
		this.visible = "default,lookup,init,new,edit,view,submit,audit";
	}

	/**
	 * Custom columns are appended only after the base build, because they go into the
	 * SchemeFilterView that build creates. With no grid view, no custom columns or no scheme view,
	 * nothing is added.
	 */
	protected void buildRuntimeChildControls(Container ctl) {
		super.buildRuntimeChildControls(ctl);

		List<CustomFilterColumnAp> custColAps = getCustomFilterColumnAp();
		if (custColAps == null || custColAps.isEmpty()) {
			return;
		}

		SchemeFilterView schemeFilterView = getSchemeFilterView(ctl);
		if (schemeFilterView == null) {
			return;
		}

		for (CustomFilterColumnAp custColAp : custColAps) {
			// Each custom column is marked non-common before it is built, and columns that build
			// to null are skipped.
			custColAp.setCommonFilterColumn(false);
			Control column = custColAp.buildRuntimeControl();
			if (column == null) {
				continue;
			}
			schemeFilterView.getItems().add(column);
		}
	}

	/**
	 * Returns the first direct child that is a SchemeFilterView; nested containers are not
	 * searched.
	 */
	private SchemeFilterView getSchemeFilterView(Container container) {
		for (Control ctl : container.getItems()) {
			if ((ctl instanceof SchemeFilterView)) {
				return (SchemeFilterView) ctl;
			}
		}
		return null;
	}

	/**
	 * Only the first FilterGridViewAp among direct children is used, and its CustomFilterColumnAp
	 * children are returned in order. Null means there is no grid view, and an empty list means
	 * the grid view has no custom columns.
	 */
	private List<CustomFilterColumnAp> getCustomFilterColumnAp() {
		FilterGridViewAp viewAp = null;
		for (ControlAp<?> ctl : getItems()) {
			if ((ctl instanceof FilterGridViewAp)) {
				viewAp = (FilterGridViewAp) ctl;
				break;
			}
		}
		if (viewAp == null) {
			return null;
		}

		List<CustomFilterColumnAp> custColAps = new ArrayList<>();
		for (ControlAp<?> ctl : viewAp.getItems()) {
			if ((ctl instanceof CustomFilterColumnAp)) {
				custColAps.add((CustomFilterColumnAp) ctl);
			}
		}
		return custColAps;
	}

	protected void setRuntimeSimpleProperties(Container ctl) {
		super.setRuntimeSimpleProperties(ctl);
		FilterContainer filterContainer = (FilterContainer) ctl;
		filterContainer.setTitle(getName());
		filterContainer.setVisible(getVisibleValue());
		filterContainer.setQuickSearchAll(isQuickSearchAll());
		filterContainer.setDefCollapse(isDefCollapse());
		filterContainer.setCompareTypeConfig(getCompareTypeConfig());
		// Tips are copied only when set, so otherwise the runtime control keeps its own value.
		if (getCtlTips() != null) {
			filterContainer.setCtlTips(getCtlTips());
		}

		// The check runs each time runtime properties are set, so a blank field name shows up as a
		// metadata error whenever the control is built.
		checkBlankFieldNameFilterColumns();
	}

	private void checkBlankFieldNameFilterColumns() {
		// Without form metadata there is no entity to compare against, so the check is skipped.
		if (this.formMetadata == null) {
			return;
		}

		Map<String, String> fieldMap = createFieldNameMap(this.formMetadata.getEntityMetadata());
		Set<String> invalidColumns = collectInvalidFilterColumns(fieldMap);

		// All offending column names go into one error, joined with a localized separator; for
		// example, columns A and B produce a single message that lists both.
		if (!invalidColumns.isEmpty()) {
			this.formMetadata.getEntityMetadata().addError(new ErrorInfo(String.format(
					ResManager.loadKDString("%s对应实体字段名为空，请设置字段名或通过插件实现过滤。", "FilterContainerAp_0", BOS_METADATA,
							new Object[0]),
					String.join(ResManager.loadKDString("、", "Sign_2", BOS_METADATA, new Object[0]), invalidColumns))));
		}
	}

	/**
	 * Scans filter columns one level deep, inside each direct container child. A column is flagged
	 * only if its field name is set, the part before the first dot is a key in fieldMap, and that
	 * key maps to a blank name. For example, "customer.name" is checked as "customer", and a key
	 * missing from the map is never flagged. Names go into a set, so duplicates are reported once.
	 */
	private Set<String> collectInvalidFilterColumns(Map<String, String> fieldMap) {
		Set<String> invalidColumns = new HashSet();
		for (ControlAp<?> viewAp : getItems()) {
			if (!(viewAp instanceof ContainerAp)) {
				continue;
			}
			for (ControlAp<?> ap : ((ContainerAp<?>) viewAp).getItems()) {
				if (!(ap instanceof FilterColumnAp)) {
					continue;
				}
				String fieldKey = ((FilterColumnAp) ap).getFieldName();
				if (fieldKey == null) {
					continue;
				}
				String rootKey = fieldKey.split("\\.")[0];
				if (!fieldMap.containsKey(rootKey)) {
					continue;
				}
				if (!StringUtils.isBlank(fieldMap.get(rootKey))) {
					continue;
				}
				invalidColumns.add(ap.getName().toString());
			}
		}
		return invalidColumns;
	}

	/**
	 * Maps each entity field key to its field name, leaving out attachment and multi-basedata
	 * fields. Date and time range fields each add two entries, one for the start key and one for
	 * the end key.
	 */
	private Map<String, String> createFieldNameMap(EntityMetadata entityMetadata) {
		Map<String, String> fieldMap = new HashMap(16);
		for (EntityItem<?> item : entityMetadata.getItems()) {
			if (((item instanceof IAttachmentField)) || ((item instanceof MulBasedataField))) {
				continue;
			}
			if ((item instanceof DateRangeField)) {
				putRangeFieldNames(fieldMap, (DateRangeField) item);
			} else if ((item instanceof TimeRangeField)) {
				putRangeFieldNames(fieldMap, (TimeRangeField) item);
			} else if ((item instanceof Field)) {
				fieldMap.put(item.getKey(), ((Field) item).getFieldName());
			}
		}
		return fieldMap;
	}

	private void putRangeFieldNames(Map<String, String> fieldMap, DateRangeField field) {
		fieldMap.put(field.getStartDateFieldKey(), field.getStartDateFieldName());
		fieldMap.put(field.getEndDateFieldKey(), field.getEndDateFieldName());
	}

	private void putRangeFieldNames(Map<String, String> fieldMap, TimeRangeField field) {
		fieldMap.put(field.getStartDateFieldKey(), field.getStartDateFieldName());
		fieldMap.put(field.getEndDateFieldKey(), field.getEndDateFieldName());
	}

	/**
	 * Marks the serialized control as a ListQueryPanel and sends the collapse setting as
	 * defaultCollapse.
	 */
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", ClientControlTypes.ListQueryPanel);
		ctl.put("defaultCollapse", Boolean.valueOf(isDefCollapse()));
		return ctl;
	}
}
