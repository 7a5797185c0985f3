/*
 * Holds number-column display settings and copies them onto a runtime DecimalListColumn. The
 * settings are the summary, format string, mask, zero display, decimal show type, percent display,
 * and progress-bar decimal places and colors. It does not override createControl, so its client
 * map is the base column's, and every setting travels only through setRuntimeSimpleProperties.
 */
package kd.bos.metadata.list;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.list.DecimalListColumn;
import kd.bos.list.ListColumn;
import kd.sdk.annotation.SdkPublic;

/**
 * <pre>
 * 描述： 小数字段AP。
 * 
 * 适用范围/场景：用于描述表单的小数字段。
 * 
 * 特殊约束：无
 * </pre>
 */
@SdkPublic
public class DecimalListColumnAp extends ListColumnAp  {
	/**
	 * 合计。
	 * 
	 * @return summary
	 */
	@SimplePropertyAttribute
	public int getSummary() {
		return this.summary;
	}

	public void setSummary(int summary) {
		this.summary = summary;
	}

	@SimplePropertyAttribute
	public String getDisplayFormatString() {
		return displayFormatString;
	}

	public void setDisplayFormatString(String displayFormatString) {
		this.displayFormatString = displayFormatString;
	}

	private int summary;

	/**
	 * 显示格式。
	 */
	private String displayFormatString;

	/**
	 * 数值的掩码
	 */
	private String mask;
	/**
	 * 数值为0时是否展示 <br/>
	 */
	private boolean zeroShow;

	/**
	 * 小数显示类型
	 **/
	private int decimalShowType;
	/**
	 * 是否显示百分比 <br>
	 */
	private boolean isShowPercent;

	/**
	 * 进度条小数位
	 **/
	private int progressBarDecimalPlaces;

	private List<Map<String, Object>> progressBarColor;

	/**
	 * The explicit names given here and on the percent, progress-bar and zero-show accessors fix
	 * the registered property names apart from the Java accessor names; isShowPercent pairs with
	 * setShowPercent.
	 */
	@SimplePropertyAttribute(name = "DecimalShowType")
	public int getDecimalShowType() {
		return decimalShowType;
	}

	public void setDecimalShowType(int decimalShowType) {
		this.decimalShowType = decimalShowType;
	}

	@SimplePropertyAttribute(name = "IsShowPercent")
	public boolean isShowPercent() {
		return isShowPercent;
	}

	public void setShowPercent(boolean showPercent) {
		isShowPercent = showPercent;
	}

	@SimplePropertyAttribute(name = "ProgressBarDecimalPlaces")
	public int getProgressBarDecimalPlaces() {
		return progressBarDecimalPlaces;
	}

	public void setProgressBarDecimalPlaces(int progressBarDecimalPlaces) {
		this.progressBarDecimalPlaces = progressBarDecimalPlaces;
	}

	@SimplePropertyAttribute(name = "ProgressBarColor")
	public List<Map<String, Object>> getProgressBarColor() {
		return progressBarColor;
	}

	public void setProgressBarColor(List<Map<String, Object>> progressBarColor) {
		this.progressBarColor = progressBarColor;
	}

	/**
	 * 获取数值的掩码
	 */
	@SimplePropertyAttribute
	public String getMask() {
		return this.mask;
	}

	/**
	 * 数值的掩码
	 *
	 * @param mask
	 */
	public void setMask(String mask) {
		this.mask = mask;
	}

	/**
	 * 数值为0时是否展示
	 */
	@SimplePropertyAttribute(name = "ZeroShow")
	public boolean isZeroShow() {
		return zeroShow;
	}

	public void setZeroShow(boolean zeroShow) {
		this.zeroShow = zeroShow;
	}

	@Override
	protected ListColumn createRuntimeControl() {
		return new DecimalListColumn();
	}

	@Override
	protected void setRuntimeSimpleProperties(ListColumn ctl) {
		// Base properties go first; then every decimal setting is copied unconditionally, so unset
		// values arrive as 0, false or null.
		super.setRuntimeSimpleProperties(ctl);
		DecimalListColumn decimalListColumn = (DecimalListColumn) ctl;
		decimalListColumn.setDisplayFormatString(this.displayFormatString);
		decimalListColumn.setMask(this.getMask());
		decimalListColumn.setZeroShow(this.isZeroShow());
		decimalListColumn.setSummary(this.getSummary());
		decimalListColumn.setDecimalShowType(this.getDecimalShowType());
		decimalListColumn.setProgressBarColor(this.getProgressBarColor());
		decimalListColumn.setShowPercent(this.isShowPercent());
		decimalListColumn.setProgressBarDecimalPlaces(this.getProgressBarDecimalPlaces());
	}
}
