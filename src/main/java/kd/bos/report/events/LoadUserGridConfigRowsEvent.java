/*
 * Event object for loading a user's grid configuration, the counterpart of
 * SaveUserGridConfigRowsEvent. A plugin that loads the rows itself sets them through
 * setGridConfig and sets cancel; otherwise the rows are read from the grid config store under the
 * key. The cancel flag starts as false.
 */
package kd.bos.report.events;

import java.io.Serializable;
import java.util.List;

import kd.bos.entity.operate.GridConfigurationRow;

/**
 * Event object for loading a user's grid configuration rows.
 */
public class LoadUserGridConfigRowsEvent implements Serializable {

    private static final long serialVersionUID = -1565302871920346532L;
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
