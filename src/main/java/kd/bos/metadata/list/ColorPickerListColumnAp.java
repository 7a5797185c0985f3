/*
 * Adds an integer color display style to a list column and carries it onto a ColorPickerListColumn
 * at runtime; subclasses such as the card variant also write it into their client editor map.
 */
package kd.bos.metadata.list;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.list.ColorPickerListColumn;
import kd.bos.list.ListColumn;
import kd.sdk.annotation.SdkPublic;

/**
 * <pre>
 * 描述： 列表颜色选择字段AP。
 * 
 * 适用范围/场景：用于描述表单的列表颜色选择字段。
 * 
 * 特殊约束：
 * </pre>
 */
@SdkPublic
public class ColorPickerListColumnAp extends ListColumnAp {
	private static final long serialVersionUID = 2259058373515565530L;

	/**
	 * 颜色样式
	 * @return
	 */
	@SimplePropertyAttribute
	public int getColorDisplayStyle() {
		return colorDisplayStyle;
	}

	public void setColorDisplayStyle(int colorDisplayStyle) {
		this.colorDisplayStyle = colorDisplayStyle;
	}
	
	private int colorDisplayStyle;

	@Override
	protected ListColumn createRuntimeControl() {
		return new ColorPickerListColumn();
	}
	
	@Override
	protected void setRuntimeSimpleProperties(ListColumn ctl) {
		// Base column properties are applied first, then the style; the cast assumes ctl was
		// produced by this class's createRuntimeControl.
		super.setRuntimeSimpleProperties(ctl);
		ColorPickerListColumn column = (ColorPickerListColumn)ctl;
		column.setColorDisplayStyle(getColorDisplayStyle());
	}

	
}
