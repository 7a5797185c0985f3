/*
 * Carries a column kind and its string parameter map to a column service, plus a list field key
 * that is set after construction.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.list.column.ListColumnMeta;

class ColumnServiceContext {

    private ListColumnMeta listColumnMeta;
    private Map<String, String> paraMap;
    /**
     * Not set by the constructor, so it stays null until setListFieldKey is called.
     */
    private String listFieldKey;

    ColumnServiceContext(ListColumnMeta listColumnMeta, Map<String, String> paraMap) {
        this.listColumnMeta = listColumnMeta;
        this.paraMap = paraMap;
    }

    ListColumnMeta getListColumnMeta() {
        return listColumnMeta;
    }

    Map<String, String> getParaMap() {
        return paraMap;
    }

    String getListFieldKey() {
        return listFieldKey;
    }

    void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }
}
