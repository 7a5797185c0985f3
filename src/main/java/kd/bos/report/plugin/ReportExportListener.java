package kd.bos.report.plugin;

import kd.bos.report.events.ReportExportInitializeEvent;
import kd.sdk.annotation.ScriptDeprecated;

/**
 * 已经废除
 */
@ScriptDeprecated
public interface ReportExportListener{
	
	/**
	 * 导出初始化事件。
	 * 在此事件中可设置导出的数据相关信息。
	 */
	default void exportInitialize(ReportExportInitializeEvent event){
		
	}

}
