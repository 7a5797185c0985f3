/*
 * The column description of a list operation column: the operation links every row starts with.
 * FieldFormatHandler hands each row a copy of them and puts their client form in the cell.
 */
package kd.bos.list.column;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.operatecol.OperationColItem;

/**
 * Column description of a list operation column: the operation links every row starts with.
 */
public class ListOperationColumnDesc extends AbstractColumnDesc {

    private final List<OperationColItem> items;

    public ListOperationColumnDesc(String key, List<OperationColItem> items) {
        super(key, null);
        this.items = items;
    }

    public List<OperationColItem> getItems() {
        return items;
    }

    /**
     * The cell of one row: the client form of each link the row keeps, after the package-data
     * listeners had their copy of the links.
     */
    public Object getBindingOperationColItems(List<OperationColItem> rowItems) {
        List<Map<String, Object>> cell = new ArrayList<>(rowItems.size());
        for (OperationColItem item : rowItems) {
            cell.add(item.createControl());
        }
        return cell;
    }
}
