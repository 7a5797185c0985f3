/*
 * A compare operator a column service offers for a list column's header filter: besides id and
 * caption, the operator value and the kind of input control the client shows for it.
 */
package kd.bos.list.column;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A compare operator offered by a column service: besides id and caption, the operator value and
 * the kind of input control the client shows for it.
 */
public class ListColumnCompare extends ListColumnComboItem {

    private static final long serialVersionUID = 1L;

    private final String value;
    private final int inputCtlType;

    public ListColumnCompare(String id, LocaleString name, String value, int inputCtlType) {
        super(id, name);
        this.value = value;
        this.inputCtlType = inputCtlType;
    }

    public String getValue() {
        return value;
    }

    public int getInputCtlType() {
        return inputCtlType;
    }
}
