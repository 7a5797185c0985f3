// Stand-in for the platform's grid control base: paging settings and the grid's client state.
package kd.bos.form.control;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.RowClickEventListener;

public class AbstractGrid extends Control {
    protected int pageRow = 200;
    private boolean splitPage = true;
    private String entryKey;
    private List<String> freezeList = new ArrayList<>();
    private GridState entryState;
    protected List<RowClickEventListener> rowClickEventListeners = new ArrayList<>();

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickEventListeners.add(listener);
    }

    public void clickCell(String fieldKey, Integer row) {
        getEntryState().put("focusField", fieldKey);
        getEntryState().setFocusRow(row);
    }

    public void doubleClickCell(String fieldKey, Integer row) {
        clickCell(fieldKey, row);
    }

    public int getPageRow() {
        return pageRow;
    }

    public boolean isSplitPage() {
        return splitPage;
    }

    public void setSplitPage(boolean splitPage) {
        this.splitPage = splitPage;
    }

    public String getEntryKey() {
        return entryKey == null ? getKey() : entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public List<String> getFreezeList() {
        return freezeList;
    }

    public void setFreezeList(List<String> freezeList) {
        this.freezeList = freezeList;
    }

    public GridState getEntryState() {
        if (entryState == null) {
            entryState = new GridState();
        }
        return entryState;
    }

    public void clearEntryState() {
        GridState state = getEntryState();
        state.setSelectAllRows(false);
        selectRows(new int[0], -1);
    }

    public void selectRows(int[] rows, int focusRow) {
        GridState state = getEntryState();
        state.selectRow(rows);
        state.setFocusRow(focusRow);
        if (clientViewProxy != null) {
            clientViewProxy.invokeControlMethod(getKey(), "selectRows", rows, focusRow);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void postBack(Object value) {
        if (value instanceof Map) {
            getEntryState().getState().putAll((Map<String, Object>) value);
        }
    }

    public static class GridState implements Serializable {
        private final Map<String, Object> state = new HashMap<>();

        public Map<String, Object> getState() {
            return state;
        }

        public Object get(String key) {
            return state.get(key);
        }

        public void put(String key, Object value) {
            state.put(key, value);
        }

        private int getInt(String key, int def) {
            Object v = state.get(key);
            return v instanceof Number ? ((Number) v).intValue() : def;
        }

        public boolean isSelectAllRows() {
            return Boolean.TRUE.equals(state.get("selectAllRows"));
        }

        public void setSelectAllRows(boolean selectAllRows) {
            state.put("selectAllRows", selectAllRows);
        }

        public int getPageRows() {
            return getInt("pageRows", 0);
        }

        public void setPageRows(int pageRows) {
            state.put("pageRows", Math.min(pageRows, getInt("maxPageSize", Integer.MAX_VALUE)));
        }

        public void setMaxPageSize(int maxPageSize) {
            state.put("maxPageSize", maxPageSize);
        }

        public int getCurrentPageIndex() {
            return getInt("currentPageIndex", 1);
        }

        public int getFocusRow() {
            return getInt("focusRow", -1);
        }

        public void setFocusRow(int focusRow) {
            state.put("focusRow", focusRow);
        }

        public String getFocusField() {
            return (String) state.get("focusField");
        }

        @SuppressWarnings("unchecked")
        public int[] getSelectedRows() {
            Object v = state.get("selectedRows");
            if (v instanceof int[]) {
                return (int[]) v;
            }
            if (v instanceof List) {
                return ((List<Number>) v).stream().mapToInt(Number::intValue).toArray();
            }
            return new int[0];
        }

        public void selectRow(int[] rows) {
            state.put("selectedRows", rows);
        }

        public String getSortInfo() {
            return (String) state.get("sortInfo");
        }

        public void setSortInfo(String sortInfo) {
            state.put("sortInfo", sortInfo);
        }

        public String getOldCondition() {
            return (String) state.get("oldCondition");
        }

        public void setOldCondition(String oldCondition) {
            state.put("oldCondition", oldCondition);
        }

        public String getItemFieldCondition() {
            return (String) state.get("itemFieldCondition");
        }

        public void setItemFieldCondition(String itemFieldCondition) {
            state.put("itemFieldCondition", itemFieldCondition);
        }

        @SuppressWarnings("unchecked")
        public Map<String, Map<String, List<Object>>> getEmptyCondition() {
            return (Map<String, Map<String, List<Object>>>) state.get("emptyCondition");
        }

        public void putEmptyCondition(String key, Map<String, List<Object>> condition) {
            Map<String, Map<String, List<Object>>> conditions = getEmptyCondition();
            if (conditions == null) {
                conditions = new HashMap<>();
                state.put("emptyCondition", conditions);
            }
            conditions.put(key, condition);
        }

        // Drops the empty conditions stored for a field, whose keys are "<field_name>||<values>".
        public void removeEmptyCondition(String fieldName) {
            Map<String, Map<String, List<Object>>> conditions = getEmptyCondition();
            if (conditions != null) {
                conditions.keySet().removeIf(k -> k.startsWith(fieldName.replace('.', '_') + "||"));
            }
        }

        public String getColumnQFilter() {
            return (String) state.get("columnQFilter");
        }

        public void setColumnQFilter(String columnQFilter) {
            state.put("columnQFilter", columnQFilter);
        }
    }
}
