package kd.bos.report.plugin;

import kd.bos.report.events.LoadUserGridConfigRowsEvent;
import kd.bos.report.events.SaveUserGridConfigRowsEvent;

/**
 * 读取与保存个人设置的表格配置行
 */
public interface IReportFormUserGridConfigPlugin {

	/**
	 * 加载个人设置的表格配置行
	 */
	public default void loadUserGridConfigRows(LoadUserGridConfigRowsEvent event) {
		
	}
	
	/**
	 * 保存个人设置的表格配置行
	 */
	public default void saveUserGridConfigRows(SaveUserGridConfigRowsEvent event) {
		
	}
}
