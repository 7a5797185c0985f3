/*
 * Carries the arguments of a click on a column header's custom filter button: the clicked field
 * key, the value, the compare operator, the filters the user has already applied and the preset
 * header filter items. Values are set once through the internal constructor, and the class has no
 * setters.
 */
package kd.bos.report.events;

import java.io.Serializable;
import java.util.List;

import kd.bos.entity.report.FilterItemInfo;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * @Description: 点击列表单表头自定义筛选按钮事件，事件参数
 */
@SdkPublic
public class ColHeadFilterClickEvent implements Serializable {
	
    private static final long serialVersionUID = -7440057009968049405L;
    /** 左侧视图的左值 */
    private String fieldKey;
    /** 右侧视图值 */
    private Object value;
    /** 运算符 */
    private String compareType;
    /** 用户已过滤的条件集合 */
    private List<CreateFilterInfoEvent> filterInfoEvents;
    /** 系统预置的条件 */
    List<FilterItemInfo> tableHeadFilterItems;

    /**
     * Keeps both lists as passed, without copying, so later changes the caller makes to them show
     * through the getters. The arguments come in a different order from the fields: the lists
     * first, then key, value and operator.
     */
    @SdkInternal
    public ColHeadFilterClickEvent(List<CreateFilterInfoEvent> filterInfoEvents,
    		List<FilterItemInfo> tableHeadFilterItems,String fieldKey,Object value,String compareType) {
        this.filterInfoEvents = filterInfoEvents;
        this.tableHeadFilterItems=tableHeadFilterItems;
        this.fieldKey=fieldKey;
        this.value=value;
        this.compareType=compareType;
    }

	public String getFieldKey() {
		return fieldKey;
	}

	public Object getValue() {
		return value;
	}

	public String getCompareType() {
		return compareType;
	}

	public List<CreateFilterInfoEvent> getFilterInfoEvents() {
		return filterInfoEvents;
	}
	
	public List<FilterItemInfo> getTableHeadFilterItems() {
		return tableHeadFilterItems;
	}
}
