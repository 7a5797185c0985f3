/*
 * One item a column service offers for a list column's header filter: an id and its caption.
 */
package kd.bos.list.column;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * One item a column service offers for a list column's header filter: an id and its caption.
 */
public class ListColumnComboItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final LocaleString name;

    public ListColumnComboItem(String id, LocaleString name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public LocaleString getName() {
        return name;
    }
}
