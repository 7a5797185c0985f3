/*
 * Describes one flexible-dimension column of a list and turns it into the map-based column model
 * the client renders. The constructor records the property's name as the list field key and, for
 * basedata properties, its display property. Setters then let the caller override the client data
 * index and the display property. createColumn builds the column map, including an editor sub-map
 * and, when column filtering is on and a filter field exists for fieldName, the allowed compare
 * operators. Alignment and fixing cannot be configured here: their setters ignore input and their
 * getters return constants.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.IBasedataField;
import kd.bos.filter.ListColumnCompareHelper;

public class ListFlexDimension implements IListColumnConfig {

	/**
	 * Sentinel alignment value; createColumn leaves out the text-align key whenever getTextAlign
	 * returns it.
	 */
	private static final String DEFAULT = "default";// 默认对齐

	/**
	 * 灵活维度标识
	 */
	private String listFieldKey;
	/**
	 * 灵活维度字段标识
	 */
	private String fieldName;
	/**
	 * 实体标识
	 */
	private String entityName;
	/**
	 * 数据标题
	 */
	private final LocaleString caption;
	/**
	 * 数据类型
	 */
	private String type = "text";
	/**
	 * 排序。
	 * 
	 */
	private int seq;
	/**
	 * 不支持数据列切换，默认总是显示
	 */
	private int visible = 11;

	/**
	 * Taken from an IBasedataField in the constructor and left null for other property types. It
	 * is the fallback for the editor's dsp entry.
	 */
	private String displayProp = null;
	/**
	 * When non-null, takes priority over displayProp for the editor's dsp entry.
	 */
	private String clientDisplay = null;
	/**
	 * When non-blank, replaces listFieldKey as the column's dataIndex in both createColumn and
	 * getListColumnConfigMap.
	 */
	private String clientDataIndex = null;

	/**
	 * 用户配置结果
	 */
	private Map<String,Object> userConfigColumnSettings;

	/**
	 * fieldName is later the lookup key into the filter field map, so it must match that map's
	 * keys for filter operators to be attached.
	 */
	public ListFlexDimension(IDataEntityProperty dataEntityProperty, String fieldName, String entityName,
							 LocaleString caption, String type) {

		this.listFieldKey = dataEntityProperty.getName();
		if (dataEntityProperty instanceof IBasedataField) {
			this.displayProp = ((IBasedataField) dataEntityProperty).getDisplayProp();
		}
		this.fieldName = fieldName;
		this.entityName = entityName;
		this.caption = caption;
		this.type = type;
	}

	public void setClientDisplayProp(String propName) {
		this.clientDisplay = propName;
	}

	public void setClientDataIndex(String dataIndex) {
		this.clientDataIndex = dataIndex;
	}

	public String getClientDataIndex() {
		return this.clientDataIndex;
	}

	@Override
	public Map<String, Object> getListColumnConfigMap(MainEntityType entityType) {
		// Starts from the interface's default map and overrides only dataIndex, so a null or blank
		// client index leaves the default entry as it was.
		Map<String, Object> map = IListColumnConfig.super.getListColumnConfigMap(entityType);
		if (StringUtils.isNotBlank(this.clientDataIndex)) {
			map.put("dataIndex", clientDataIndex);
		}
		return map;
	}

	/**
	 * 创建灵活维度的列模型
	 * @param filterFields 过滤字段
	 * @param isColumnFilter 是否开启过滤
	 * @param fieldCompareTypeMap map
	 * @return column
	 */
	Map<String, Object> createColumn(Map<String, FilterField> filterFields, boolean isColumnFilter, Map<String, List<CompareType>>  fieldCompareTypeMap) {
		Map<String, Object> column = new HashMap<String, Object>(16);
		column.put("entity", this.entityName);
		// Example: with clientDataIndex "a_b" the dataIndex is "a_b"; with null or "  " it falls
		// back to listFieldKey.
		if (StringUtils.isNotBlank(this.clientDataIndex)) {
			column.put("dataIndex", this.clientDataIndex);
		}
		else {
			column.put("dataIndex", this.listFieldKey);
		}
		column.put("header", this.caption);
		column.put("fieldName", this.fieldName);
		column.put("vi", getUserVisible());
		// getTextAlign in this class always returns DEFAULT, so text-align is added only if a
		// subclass overrides it.
		if (!ListFlexDimension.DEFAULT.equals(getTextAlign())) {
		     column.put("text-align", getTextAlign());
		}
		// The isFixed key is written only when true, so the client sees it absent rather than
		// false.
		if (getUserFixed()) {
		    column.put("isFixed", getUserFixed());
		}
		Map<String, Object> editor = new HashMap<String, Object>();
		editor.put("type", this.type);
		// If both clientDisplay and displayProp are null, the editor gets no dsp entry at all.
		if (this.clientDisplay != null) {
			editor.put("dsp", this.clientDisplay);
		} else if (this.displayProp != null) {
			editor.put("dsp", this.displayProp);
		}
		column.put("editor", editor);
		// Flexible dimension columns are always unsortable, whatever isColumnFilter is.
		column.put("sort", false);
		column.put("filter", isColumnFilter);

		FilterField filterField = filterFields.get(fieldName);
		// Operators are attached only when filtering is enabled and filterFields has an entry for
		// fieldName. Otherwise the column carries just the filter flag.
		if(isColumnFilter && filterField != null){
			// The not-like, not-equal, null, not-null and IN style compare types collected here
			// are left out of the column's operator list.
			List<String> excludeCompareIds = new ArrayList<>();
			excludeCompareIds.add(CompareTypeEnum.NOTLIKE.getId());
			excludeCompareIds.add(CompareTypeEnum.ITEMCLASSNOTLIKE.getId());
			excludeCompareIds.add(CompareTypeEnum.CHECKBOXNOTEQUAL.getId());
			excludeCompareIds.add(CompareTypeEnum.NOTEQUAL.getId());
			excludeCompareIds.add(CompareTypeEnum.ORGNOTEQUAL.getId());
			excludeCompareIds.add(CompareTypeEnum.ITEMCLASSNOTEQUALS.getId());
			excludeCompareIds.add(CompareTypeEnum.ISNULL.getId());
			excludeCompareIds.add(CompareTypeEnum.ITEMCLASSISNULL.getId());
			excludeCompareIds.add(CompareTypeEnum.COMBOBOXISNULL.getId());
			excludeCompareIds.add(CompareTypeEnum.ISNOTNULL.getId());
			excludeCompareIds.add(CompareTypeEnum.ITEMCLASSISNOTNULL.getId());
			excludeCompareIds.add(CompareTypeEnum.COMBOBOXISNOTNULL.getId());
			excludeCompareIds.add(CompareTypeEnum.IN.getId());
			excludeCompareIds.add(CompareTypeEnum.ORGIN.getId());
			//设置控件显示属性
			ListColumnCompareHelper.setColumnCompareOperators(filterField, column, fieldCompareTypeMap,fieldName, "text", null, null, excludeCompareIds, false);
		}
		return column;
	}

	/**
	 * seq is only stored; it has no effect on the map createColumn builds.
	 */
	void setSeq(int seq) {
		this.seq = seq;
	}

	int getSeq() {
		return this.seq;
	}

	@Override
	public String getListFieldKey() {
		return listFieldKey;
	}

	public LocaleString getCaption() {
		return this.caption;
	}

	/**
	 * Always null, since this column carries no separate entity caption.
	 */
	public LocaleString getEntityCaption() {
		return null;
	}

	public void setTextAlign(String textAlign) {
		// 不支持
	}

	/**
	 * Constant, so any value passed to setTextAlign has no effect.
	 */
	public String getTextAlign() {
		return DEFAULT;
	}

	@Override
	public void setVisible(int visible) {
		this.visible = visible;
	}

	public int getVisible() {
		return this.visible;
	}

	public void setFixed(boolean isFix) {
		// 不支持
	}

	/**
	 * Always false, so setFixed has no effect; createColumn decides isFixed from getUserFixed
	 * instead.
	 */
	public boolean isFixed() {
		return false;
	}


	@Override
	public void setUserConfigColumnSettings(Map<String, Object> userConfigColumnSetting) {
		// Stored as given rather than copied, so later changes the caller makes to the map are
		// seen here.
		this.userConfigColumnSettings = userConfigColumnSetting;
	}

	public Map<String, Object> getUserConfigColumnSettings() {
		return userConfigColumnSettings;
	}

	public boolean isHeaderField() {
		return false;
	}
}
