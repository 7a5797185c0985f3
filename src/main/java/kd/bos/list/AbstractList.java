/*
 * Base of the list controls whose client sends the primary keys of the rows the user picked; it
 * turns those keys into selected rows. UserList extends it.
 */
package kd.bos.list;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.container.Container;

/**
 * Base of the list controls whose client sends the primary keys of the rows the user picked.
 */
public abstract class AbstractList extends Container {

    /**
     * One selected row per primary key, in the order the client sent them.
     */
    protected ListSelectedRowCollection getSelectedRows(List<Object> primaryKeyValues) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object primaryKeyValue : primaryKeyValues) {
            rows.add(new ListSelectedRow(primaryKeyValue));
        }
        return rows;
    }
}
