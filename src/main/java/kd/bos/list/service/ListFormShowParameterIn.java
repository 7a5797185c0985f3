/*
 * The request ListColumnCompareServiceHelper.getFormShowParameter sends a list column service for
 * the form a column opens; it names the column's service.
 */
package kd.bos.list.service;

import java.io.Serializable;

/**
 * Request to a list column service for the form a column opens; names the service of the column.
 */
public class ListFormShowParameterIn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String columnServiceName;

    public ListFormShowParameterIn(String columnServiceName) {
        this.columnServiceName = columnServiceName;
    }

    public String getColumnServiceName() {
        return columnServiceName;
    }
}
