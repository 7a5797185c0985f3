/*
 * Event object for a change to a user's grid configuration, holding the configuration rows and a
 * key, both set through setters. The cancel flag starts as false and can be set by whoever
 * receives the event.
 */
package kd.bos.report.events;

import java.io.Serializable;
import java.util.List;

import kd.bos.entity.operate.GridConfigurationRow;

/**
 * 
 * @Description: 配置改变的事件对象，用于向开发者提供配置改变的事件
 */
public class SaveUserGridConfigRowsEvent implements Serializable {

	private static final long serialVersionUID = 6461791670336440873L;
	private List<GridConfigurationRow> gridConfig;
	private String key;
	private boolean cancel = false;

	public List<GridConfigurationRow> getGridConfig() {
		return gridConfig;
	}

	public void setGridConfig(List<GridConfigurationRow> gridConfig) {
		this.gridConfig = gridConfig;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

}
