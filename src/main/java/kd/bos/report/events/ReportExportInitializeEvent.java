/*
 * Settings handed to developers before a report export: cell-merge rules for columns and the
 * number of rows fetched per query. The export code reads both. In LargeDataExcelExport the page
 * size decides how many reads fill one workbook, and the merge rules are passed to every exporter
 * instance.
 */
package kd.bos.report.events;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.sdk.annotation.SdkPublic;

/**
 * 
 * @Description: 导出初始化事件对象，对导出进行设置
 */
@SdkPublic
public class ReportExportInitializeEvent implements Serializable {

	private static final long serialVersionUID = 3347978924136035404L;

	/**
	 * Starts at 10000, the upper bound that setExportPageSize enforces, so the default already
	 * uses the largest allowed batch.
	 */
	private int exportPageSize = 10000;

	public ReportExportInitializeEvent() {
	}

	public ReportExportInitializeEvent(List<MergeColumnRule> mergeColumnRules) {
		this.mergeColumnRules = mergeColumnRules;
	}

	/**
	 * 单元格合并相关设置
	 */
	private List<MergeColumnRule> mergeColumnRules;

	/**
	 * 获得合并单元格规则
	 * 
	 * @return
	 */
	public List<MergeColumnRule> getMergeColumnRules() {
		return mergeColumnRules;
	}
	
	/**
	 * 设置合并单元格规则
	 * 
	 * @param mergeColumnRules
	 */
	public void setMergeColumnRules(List<MergeColumnRule> mergeColumnRules) {
		this.mergeColumnRules = mergeColumnRules;
	}

	/**
	 * 添加合并列规则信息
	 * 
	 * @param mergeColumnRule
	 */
	public void addMergeColumnRule(MergeColumnRule mergeColumnRule) {
		// Creates the list on first use, so adding works on an event built with the no-argument
		// constructor. A list given through the constructor or the setter is appended to in place.
		if (this.mergeColumnRules == null) {
			this.mergeColumnRules = new ArrayList<>(10);
		}
		this.mergeColumnRules.add(mergeColumnRule);
	}

	/**
	 * 获取导出时的页面大小<br>
	 * 报表导出数据时，导出的数据会逐批的查询出来再写入工作簿中。对于每次从数据库查询出来的数据条数，有大小要求，
	 * 要求每次不能超过一万条。<br>
	 * 为了提供灵活配置，这里提供由开发人员进行调整导出分组的大小.
	 * 
	 * @return
	 */
	public int getExportPageSize() {
		return exportPageSize;
	}

	/**
	 * 设置导出是页面大小，见{@link #getExportPageSize()}
	 * 
	 * @param exportPageSize 每一次导出分组的行数，最多不能超过1w行
	 */
	public void setExportPageSize(int exportPageSize) {
		// Accepts 1 through 10000 inclusive. A value of 0, a negative value or 10001 throws a
		// KDBizException and leaves the current size unchanged.
		if (exportPageSize > 0 && exportPageSize <= 10000) {
			this.exportPageSize = exportPageSize;
		} else {
			throw new KDBizException(
					ResManager.loadKDString("报表导出每页行数应该大于0且小于等于1万。", "ReportExportInitializeEvent_1", "bos-form-core"));
		}

	}
	
}
