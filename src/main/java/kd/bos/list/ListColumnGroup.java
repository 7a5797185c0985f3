/*
 * Holds the settings of a list column group, which is a container of columns or nested groups, and
 * turns them into the map the list front end reads. createColumn writes the group's header
 * properties and calls createColumns. createColumns walks the items in order. Nested groups
 * receive this group's compare-type map and format object, then recurse. Leaf columns receive the
 * listeners, the zero-scale flag and the date format, then build their own map. That map gets
 * combo or decimal editor settings from the entity field and has filter and sort switched off
 * according to orderAndFilter. The compare-type map, listener list and format object are handed
 * down by reference, so they must be set on the top group before createColumn is called.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 
 * 列表列分组
 * 
 */
@SdkPublic
public class ListColumnGroup extends Container implements IListColumnGroupConfig {

	/**
	 * 列表列标题的对齐方式
	 */
	private static final String TEXT_ALIGN = "textAlign";
	
	private static final String VISIBLE = "visible";
	
	private static final String FIXED = "fixed";

	/**
	 * DEFAULT also serves as the "no alignment" marker: createColumn omits text-align when the
	 * value equals it.
	 */
	private static final String DEFAULT = "default";

	private static final String LIST_FIELD_KEY = "listFieldKey";

	private static final String IS_HEADER_FIELD = "isHeaderField";

	private static final String ENTITY_NAME = "entityName";

	private static final String CLASS = "class";

	private static final String CAPTION = "caption";

	/**
	 * 默认参数构造器
	 */
	public ListColumnGroup() {
		// 默认参数构造器
		super();
	}

	/**
	 * Left at "default", no text-align entry is emitted for the group.
	 */
	private String textAlign = DEFAULT; // 列的对齐方式, 默认为 default

	private boolean isFixed; // 列是否冻结， 默认为 false

	private LocaleString name; // 标题

	private String parentViewKey; // 父视图标识

	/**
	 * createColumn does not read this field; it emits vi from isInvisible and getUserVisible
	 * instead.
	 */
	private int visible;

	private boolean noDisplayScaleZero;

	private boolean groupCollapsible;

	private boolean groupDefaultCollapse;

	/**
	 * Replaced with the parent's map when this group is nested, so all groups under one top group
	 * share a single instance.
	 */
	private Map<String, List<CompareType>> fieldCompareTypeMap = new HashMap<>(16);

	private Map<String, Object> userConfigColumnSettings;

	private Tips ctlTips;
	
	/**
	 * Each direct ListColumn child receives this same list instance, not a copy.
	 */
	private List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<>();
	
	private String tableHeaderCellBackColor;
	
	/**
	 * Has no getter; it is set by the parent group and passed on to DateListColumn children and
	 * nested groups. It stays null unless someone sets it.
	 */
	private FormatObject formatObject;

	void setFormatObject(FormatObject formatObject) {
		this.formatObject = formatObject;
	}

	public List<ListColumnCompareTypesSetListener> getListColumnCompareTypesSetListeners() {
		return listColumnCompareTypesSetListeners;
	}

	public void setListColumnCompareTypesSetListeners(
			List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners) {
		this.listColumnCompareTypesSetListeners = listColumnCompareTypesSetListeners;
	}

	/**
	 * Package-private so that a parent group can read the map and hand it down to nested groups.
	 */
	Map<String, List<CompareType>> getFieldCompareTypeMap() {
		return fieldCompareTypeMap;
	}

	void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap) {
		this.fieldCompareTypeMap = fieldCompareTypeMap;
	}

	public Map<String, Object> getUserConfigColumnSettings() {
		return userConfigColumnSettings;
	}

	@Override
	public void setUserConfigColumnSettings(Map<String, Object> userConfigColumnSettings) {
		this.userConfigColumnSettings = userConfigColumnSettings;
	}

	@Override
	public String getListFieldKey() {
		// The group's control key doubles as its list field key.
		return this.key;
	}

	/**
	 * Returns the same LocaleString as getName.
	 */
	public LocaleString getCaption() {
		return this.name;
	}

	/**
	 * 
	 * 获得列头对齐方式
	 * @return 列头对齐方式
	 */
	@SimplePropertyAttribute
	@DefaultValueAttribute(DEFAULT)
	public String getTextAlign() {
		return this.textAlign;
	}

	/**
	 * 
	 * 设置列的对齐方式
	 * @param textAlign 列的对齐方式, 默认是 default
	 */
	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	/**
	 * 
	 * 获得是否固定列
	 * @return 是否固定 为true, 否则false
	 */
	@SimplePropertyAttribute(name = "Fixed")
	public boolean isFixed() {
		return this.isFixed;
	}

	/**
	 * 
	 * 设置是否固定列
	 * @param isFixed 列是否固定， 默认是 false
	 */
	public void setFixed(boolean isFixed) {
		this.isFixed = isFixed;
	}

	/**
	 * 
	 * 获得父视图标识
	 * @return 父视图标识
	 */
	public String getParentViewKey() {
		return this.parentViewKey;
	}

	/**
	 * 
	 * 设置父视图标识
	 * @param parentViewKey  父视图标识
	 */
	public void setParentViewKey(String parentViewKey) {
		this.parentViewKey = parentViewKey;
	}

	/**
	 * 
	 * @return 分组名称
	 */
	@SimplePropertyAttribute
	public LocaleString getName() {
		return this.name;
	}

	/**
	 * 
	 * @param name 分组名称
	 */
	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute
	public int getVisible() {
		return this.visible;
	}

	@Override
	public void setVisible(int visible) {
		this.visible = visible;
	}

	/**
	 * 是否不显示为零的小数位
	 */
	public boolean isNoDisplayScaleZero() {
		return noDisplayScaleZero;
	}

	/**
	 * 是否不显示为零的小数位
	 * @param noDisplayScaleZero
	 */
	public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
		this.noDisplayScaleZero = noDisplayScaleZero;
	}

	/**
	 * 是否分组可以折叠
	 */
	@SimplePropertyAttribute(name = "GroupCollapsible")
	public boolean isGroupCollapsible() {
		return groupCollapsible;
	}

	/**
	 * 是否分组可以折叠
	 * @param groupCollapsible
	 */
	public void setGroupCollapsible(boolean groupCollapsible) {
		this.groupCollapsible = groupCollapsible;
	}

	/**
	 * 是否分组默认折叠
	 */
	@SimplePropertyAttribute(name = "GroupDefaultCollapse")
	public boolean isGroupDefaultCollapse() {
		return groupDefaultCollapse;
	}

	/**
	 * 是否分组默认折叠
	 * @param groupDefaultCollapse
	 */
	public void setGroupDefaultCollapse(boolean groupDefaultCollapse) {
		this.groupDefaultCollapse = groupDefaultCollapse;
	}

	/**
	 * 获取控件提示
	 */
	@ComplexPropertyAttribute
	public Tips getCtlTips() {
		return ctlTips;
	}

	/**
	 * 设置控件提示
	 * @param ctlTips
	 */
	public void setCtlTips(Tips ctlTips) {
		this.ctlTips = ctlTips;
	}

	/**
	 * 获取分组列标题背景色
	 */
	@SimplePropertyAttribute(name="TableHeaderCellBackColor")
	public String getTableHeaderCellBackColor() {
		return tableHeaderCellBackColor;
	}

	/**
	 * 设置分组列标题背景色
	 * @param tableHeaderCellBackColor
	 */
	public void setTableHeaderCellBackColor(String tableHeaderCellBackColor) {
		this.tableHeaderCellBackColor = tableHeaderCellBackColor;
	}

	/**
	 * <p>
	 * 根据服务端的设置，生成列配置的数据结构。
	 * </p>
	 * 
	 * @param entityType               列表使用的主实体类型。
	 * @param decimalFieldMap          Map用来传递小数列编辑器配置的参数。
	 */
	@SdkInternal
	public Map<String, Object> createColumn(MainEntityType entityType, Map<String, Map<String, Object>> decimalFieldMap) {
		// An orderAndFilter of 0 matches none of the cases in createColumns, so each column keeps
		// its own filter and sort settings.
		return createColumn(entityType, decimalFieldMap, 0);
	}

	/**
	 *
	 * <p>
	 * 根据服务端的设置，生成列配置的数据结构。
	 * </p>
	 *
	 * @param entityType               列表使用的主实体类型。
	 * @param decimalFieldMap          Map用来传递小数列编辑器配置的参数。
	 * @param orderAndFilter           列界面控制
	 */
	@SdkInternal
	public Map<String, Object> createColumn(MainEntityType entityType, Map<String, Map<String, Object>> decimalFieldMap, int orderAndFilter) {
		Map<String, Object> ctl = new HashMap<String, Object>(5);
		ctl.put("header", getName());
		ctl.put("children", createColumns(entityType, decimalFieldMap, orderAndFilter));

		ctl.put("groupcollapsible", isGroupCollapsible());
		ctl.put("groupdefaultcollapse", isGroupDefaultCollapse());

		// An invisible group is forced to vi 0, whatever the user's visibility setting is.
		if (isInvisible()) {
			ctl.put("vi", 0);
		} else {
			ctl.put("vi", getUserVisible());
		}
		// "default" is treated as no alignment, so only explicit values are sent.
		if (!DEFAULT.equals(getTextAlign())) {//默认值为无效值
			ctl.put("text-align", getTextAlign());
		}
		if (getCtlTips() != null) {
			ctl.put("tips", getCtlTips());
		}

		// isFixed is written only when true, so the front end treats its absence as not fixed.
		if (getUserFixed()) {
			ctl.put("isFixed", getUserFixed());
		}
		// dataIndex is the group's key, the same value getListFieldKey returns.
		ctl.put("dataIndex", this.getKey());
		if (StringUtils.isNotBlank(this.getTableHeaderCellBackColor())) {
			ctl.put("thcb", this.getTableHeaderCellBackColor());
		}
		return ctl;
	}

	private List<Object> createColumns(MainEntityType entityType,
			Map<String, Map<String, Object>> decimalFieldMap, int orderAndFilter) {
		List<Object> cols = new ArrayList<>();

		// Items are processed in container order, so "children" keeps the designed column order.
		for (Control item : this.getItems()) {
			// A nested group gets this group's compare-type map, listeners and format object before
			// it recurses, so these reach any depth.
			if (item instanceof ListColumnGroup) {
				((ListColumnGroup) item).setFieldCompareTypeMap(fieldCompareTypeMap);
				((ListColumnGroup) item).setListColumnCompareTypesSetListeners(this.listColumnCompareTypesSetListeners);
				((ListColumnGroup) item).setFormatObject(formatObject);
				cols.add(((ListColumnGroup) item).createColumn(entityType, decimalFieldMap, orderAndFilter));
			} else {
				// Every item that is not a group must implement IListColumn, or this cast throws
				// ClassCastException.
				IListColumn col = (IListColumn) item;

				if (item instanceof ListColumn) {
					((ListColumn) item).setListColumnCompareTypesSetListeners(this.listColumnCompareTypesSetListeners);
				}
				// A DecimalListColumn child inherits the group's setting for hiding zero decimal
				// places.
				if (col instanceof DecimalListColumn) {
					((DecimalListColumn) col).setNoDisplayScaleZero(isNoDisplayScaleZero());
				}
				//日期类型字段设置格式
				if (col instanceof DateListColumn) {
					((DateListColumn) col).setFormatObject(this.formatObject);
				}
				// The column builds its own map first; the entity-based editor settings below
				// adjust it in place.
				Map<String, Object> column = col.createColumn(entityType);
				Map<String, Object> editor = (Map<String, Object>) column.get("editor");

				// Resolves the entity field behind the list field key; null when no field matches,
				// in which case no editor settings are applied.
				FilterField filterField = FilterField.create(entityType, col.getListFieldKey());
				if (filterField != null && filterField.getFieldProp() instanceof ComboProp) {
					// Combo fields get their editor configured from the ComboProp and its nearest
					// parent entity.
					ViewCommonUtil.setComboListColumnEditor(col, (ComboProp) filterField.getFieldProp(), editor, filterField.getLatestParent());
				}
				if (filterField != null && filterField.getFieldProp() instanceof DecimalProp) {
					// The editor entry is read again from column rather than reusing editor, so
					// createDecimalEditor sees whatever setDecimalColumnEditor left there.
					ViewCommonUtil.setDecimalColumnEditor(col, filterField.getFieldProp(), column);
					ViewCommonUtil.createDecimalEditor(column, (Map<String, Object>) column.get("editor"), decimalFieldMap);
				}

				//是否显示过滤器和排序
				if(orderAndFilter == 1){
					// orderAndFilter 1 disables both filter and sort, 2 disables only filter, 3
					// disables only sort; any other value leaves the column's settings unchanged.
					column.put("filter", false);
					column.put("sort", false);
				}else if(orderAndFilter == 2){
					column.put("filter", false);
				}else if(orderAndFilter == 3){
					column.put("sort", false);
				}

				// The entry "key" carries the column control's key, set after createColumn so it
				// always has this value.
				column.put("key", ((Control) col).getKey());
				cols.add(column);
			}
		}
		return cols;
	}

	public boolean isHeaderField() {
		// A group always reports itself as a header field.
		return true;
	}

	public LocaleString getEntityCaption() {
		// A group has no entity caption, so this is always null.
		return null;
	}

	public List<IListColumnConfig> getListColumnConfigList() {
		// Every item is cast to IListColumnConfig; an item that does not implement it throws
		// ClassCastException. The list keeps the item order.
		List<IListColumnConfig> listColumnConfigs = new ArrayList<IListColumnConfig>(this.getItems().size());
		for (Control item : this.getItems()) {
			listColumnConfigs.add((IListColumnConfig) item);
		}
		return listColumnConfigs;
	}
}
