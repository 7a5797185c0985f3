/*
 * What a column service answers when asked for the header filter items of a list column kind;
 * ApproverListColumn and AdminDivisionListColumn read it.
 */
package kd.bos.list.column;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a column service answers for a list column kind: the items its header filter offers.
 */
public class ListColumnCompares implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ListColumnComboItem> columnComboItems = new ArrayList<>();

    public List<ListColumnComboItem> getColumnComboItems() {
        return columnComboItems;
    }
}
