/*
 * One compare operator a list column's header filter offers: its id, caption, value and the kind of
 * input control the client shows for it.
 */
package kd.bos.list;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * One compare operator a list column header filter offers: id, caption, value and the kind of
 * input control the client shows for it.
 */
public class ListColumnCompareType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final LocaleString name;
    private final String value;
    private final int inputCtlType;

    public ListColumnCompareType(String id, LocaleString name, String value, int inputCtlType) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.inputCtlType = inputCtlType;
    }

    public String getId() {
        return id;
    }

    public LocaleString getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getInputCtlType() {
        return inputCtlType;
    }
}
