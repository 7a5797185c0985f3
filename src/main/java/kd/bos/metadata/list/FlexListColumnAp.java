/*
 * Configures a flexible list column. It keeps four design-time settings: column filter, default
 * split, the maximum shown count and base-property expansion. These are serialized through the
 * annotated getters and copied onto a FlexListColumn when the runtime control is built.
 * createRuntimeControl supplies that runtime instance, and setRuntimeSimpleProperties fills it
 * after the inherited ListColumnAp properties.
 */
package kd.bos.metadata.list;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.list.FlexListColumn;
import kd.bos.list.ListColumn;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FlexListColumnAp extends ListColumnAp {

	@Override
	protected ListColumn createRuntimeControl() {
		return new FlexListColumn();
	}

	private boolean columnFilter = true;
	private boolean defaultSplit = true;
	/**
	 * The field starts at 20; setProperties sets 40 unless the properties carry FlexMaxShow.
	 */
	private int flexMaxShow = 20;

	private boolean expandBaseProp = false;

	@SimplePropertyAttribute(name = "ColumnFilter")
	@DefaultValueAttribute("true")
	public boolean isColumnFilter() {
		return this.columnFilter;
	}

	public void setColumnFilter(boolean columnFilter) {
		this.columnFilter = columnFilter;
	}

	@SimplePropertyAttribute(name = "DefaultSplit")
	@DefaultValueAttribute("true")
	public boolean isDefaultSplit() {
		return this.defaultSplit;
	}

	public void setDefaultSplit(boolean defaultSplit) {
		this.defaultSplit = defaultSplit;
	}

	@SimplePropertyAttribute(name = "FlexMaxShow")
	public int getFlexMaxShow() {
		return this.flexMaxShow;
	}

	public void setFlexMaxShow(int flexMaxShow) {
		this.flexMaxShow = flexMaxShow;
	}

	@SimplePropertyAttribute(name = "ExpandBaseProp")
	@DefaultValueAttribute("false")
	public boolean isExpandBaseProp() {
		return this.expandBaseProp;
	}

	public void setExpandBaseProp(boolean expandBaseProp) {
		this.expandBaseProp = expandBaseProp;
	}

	/**
	 * The three casts assume ctl is the FlexListColumn made by createRuntimeControl; any other
	 * ListColumn throws ClassCastException. Column filter uses the base ListColumn setter, so it
	 * needs no cast.
	 */
	@Override
	protected void setRuntimeSimpleProperties(ListColumn ctl) {

		super.setRuntimeSimpleProperties(ctl);
		ctl.setColumnFilter(isColumnFilter());
		((FlexListColumn) ctl).setDefaultSplit(isDefaultSplit());
		((FlexListColumn) ctl).setFlexMaxShow(getFlexMaxShow());
		((FlexListColumn) ctl).setExpandBaseProp(isExpandBaseProp());
	}

	@Override
	public void setProperties(Map<String, Object> props) {

		super.setProperties(props);
		// A FlexMaxShow value carried in props is kept; without one the column shows 40.
		Object flexMaxShow = props.get("FlexMaxShow");
		setFlexMaxShow(flexMaxShow != null ? Integer.parseInt(flexMaxShow.toString()) : 40);
	}
}
