// Stand-in for the platform's arguments before a list creates its columns: the columns and column
// groups found, and what plugins set on them (editable columns, total type).
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.list.IListColumn;
import kd.bos.list.ListColumnGroup;

public class BeforeCreateListColumnsArgs extends EventObject {
    private final List<IListColumn> listColumns;
    private final List<ListColumnGroup> listGroupColumns;
    private final List<String> editableColumnKeys = new ArrayList<>();
    private String totalType;

    public BeforeCreateListColumnsArgs(Object source, List<IListColumn> listColumns,
            List<ListColumnGroup> listGroupColumns) {
        super(source);
        this.listColumns = listColumns;
        this.listGroupColumns = listGroupColumns;
    }

    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    public List<ListColumnGroup> getListGroupColumns() {
        return listGroupColumns;
    }

    public List<String> getEditableColumnKeys() {
        return editableColumnKeys;
    }

    public String getTotalType() {
        return totalType;
    }

    public void setTotalType(String totalType) {
        this.totalType = totalType;
    }
}
