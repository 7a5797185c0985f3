/*
 * The request ListColumnCompareServiceHelper.packageData sends a list column service to package a
 * column's cell values for the client: the description of the column, and the entity and primary
 * keys of the rows of the page.
 */
package kd.bos.list.service;

import java.io.Serializable;
import java.util.List;

import kd.bos.entity.list.column.AbstractColumnDesc;

/**
 * Request to a list column service to package a column's cell values for the client.
 */
public class PackageDataServiceIn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final AbstractColumnDesc abstractColumnDesc;
    private final String entityId;
    private final List<Object> pkValues;

    public PackageDataServiceIn(AbstractColumnDesc abstractColumnDesc, String entityId, List<Object> pkValues) {
        this.abstractColumnDesc = abstractColumnDesc;
        this.entityId = entityId;
        this.pkValues = pkValues;
    }

    /**
     * Description of the column whose values are packaged.
     */
    public AbstractColumnDesc getAbstractColumnDesc() {
        return abstractColumnDesc;
    }

    public String getEntityId() {
        return entityId;
    }

    /**
     * Primary keys of the rows whose cells are packaged, in page order.
     */
    public List<Object> getPkValues() {
        return pkValues;
    }
}
