/*
 * The request ListColumnCompareServiceHelper.packageData sends a list column service to package a
 * column's cell values for the client: the description of the column.
 */
package kd.bos.list.service;

import java.io.Serializable;

import kd.bos.entity.list.column.AbstractColumnDesc;

/**
 * Request to a list column service to package a column's cell values for the client.
 */
public class PackageDataServiceIn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final AbstractColumnDesc abstractColumnDesc;

    public PackageDataServiceIn(AbstractColumnDesc abstractColumnDesc) {
        this.abstractColumnDesc = abstractColumnDesc;
    }

    /**
     * Description of the column whose values are packaged.
     */
    public AbstractColumnDesc getAbstractColumnDesc() {
        return abstractColumnDesc;
    }
}
