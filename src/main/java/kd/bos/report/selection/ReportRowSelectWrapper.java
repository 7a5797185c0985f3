/*
 * Keeps track of which rows of a report list grid are selected, using one of two modes: a plain
 * list of selected row keys, or a select-all mode that keeps only the keys the user has excluded.
 * Each public action first updates the grid's entry state and then sends the new selected count to
 * the client control through "setSelectedDataInfo". Row click actions also move the focus cell and
 * notify the row click listeners read from the report list proxy. The keys of the current page are
 * rebuilt from the last virtual data window stored in the page cache.
 */
package kd.bos.report.selection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.collect.BosCaseInsensitiveMap;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportList;
import kd.sdk.annotation.SdkInternal;

/**
 * 报表列表的行选中处理
 */
public class ReportRowSelectWrapper {

    /**
     * Grid state key for the explicit selection list, used only outside select-all mode.
     */
    private static final String SELECT_ROWS = "selRows";
    /**
     * Grid state key for the excluded rows, used only in select-all mode.
     */
    private static final String NOT_SELECT_ROWS = "notSelRows";
    private static final String CONTROL_STATES = "controlstates";
    private static final String SPAN_TYPE_PLUGIN = "plugin";
    private ReportList reportList;
    private List<RowClickEventListener> rowClickEventListeners;
    private IClientViewProxy clientViewProxy;

    public ReportRowSelectWrapper(ReportList reportList, IClientViewProxy clientViewProxy) {
        this.reportList = reportList;
        this.clientViewProxy = clientViewProxy;
        // The listener list is read once, here, and is the one every later click notification
        // walks.
        this.rowClickEventListeners = reportList.getReportListProxy().getRowClickListeners();
    }

    /**
     * 选中所有数据，进入全选模式
     */
    @SdkInternal
    public void selectAllRows() {
        // 全选时清空原有选中数据、选中行与不选中行
        AbstractGrid.GridState entryState = reportList.getEntryState();
        // All selection lists are reset so that, after the flag is set, later add or remove calls
        // only record exclusions in notSelRows.
        entryState.put("selDatas", null);
        entryState.put("selRows", new ArrayList<>(0));
        entryState.put("notSelRows", new ArrayList<>(0));
        // The flag must be set before getState is saved, so that the cached control state records
        // select-all mode.
        entryState.setSelectAllRows(true);
        //保存选取状态
        saveEntryStates(entryState.getState());

        //设置已选总条数
        Map<String, Object> selectedDataInfo = new HashMap<>(1);
        // Nothing is excluded yet, so the count shown is the model's full row count.
        int totalCount = reportList.getReportModel().getRowCount();
        selectedDataInfo.put("selectedRowsCount", totalCount);
        clientViewProxy.invokeControlMethod(reportList.getKey(), "setSelectedDataInfo", new Object[]{selectedDataInfo});
        //选中当前页所有数据
        List<Integer> pageRowKeys = getCurrentPageRowKeys();
        // Only rows in the last loaded window are highlighted on the client; rows outside it count
        // as selected through the select-all flag alone.
        if (!CollectionUtils.isEmpty(pageRowKeys)) {
            int[] selectedRowKeys = pageRowKeys.stream().mapToInt(Integer::intValue).toArray();
            //分页数据使用selectRows选中
            if (isSupportSplitPage()) {
                // Paged, non-tree lists use selectRows; tree lists or unpaged lists use
                // updateSelectRows.
                clientViewProxy.invokeControlMethod(reportList.getKey(), "selectRows", new Object[]{selectedRowKeys});
            } else {
                //不分页数据使用updateSelectRows选中
                clientViewProxy.invokeControlMethod(reportList.getKey(), "updateSelectRows", new Object[]{selectedRowKeys});
            }
        }
    }

    /**
     * 清空所有选中数据，退出全选模式
     */
    @SdkInternal
    public void clearSelection(boolean noSelectedRows) {
        //退出全选模式，清空selDatas、notSelRows与选中行
        if (noSelectedRows) {
            // With noSelectedRows true, the local reset clears the flag, selDatas, notSelRows, the
            // row selection and the focus, but leaves the selRows key alone; otherwise the report
            // list's own clearEntryState runs.
            clearEntryState(reportList);
        } else {
            //清空全部选中数据
            reportList.clearEntryState();
        }

        //设置已选总条数
        Map<String, Object> selectedDataInfo = new HashMap<>(1);
        // Both branches report zero selected rows to the client.
        selectedDataInfo.put("selectedRowsCount", 0);
        clientViewProxy.invokeControlMethod(reportList.getKey(), "setSelectedDataInfo", new Object[]{selectedDataInfo});
    }

    /**
     * Same as clearSelection(false), which uses the report list's full reset.
     */
    @SdkInternal
    public void clearSelection() {
        this.clearSelection(false);
    }

    /**
     * 选中数据
     *
     * @param rowKeys 当前页面行号
     * @param rowData 当前页面行数据
     */
    @SdkInternal
    public void addRowSelection(List<Integer> rowKeys, List<List<Object>> rowData) {
        // Null or empty keys leave the state untouched and fire no click or listener.
        if (CollectionUtils.isEmpty(rowKeys)) {
            return;
        }
        // 添加选中行
        this.addOrRemoveSelectRow(rowKeys, true);
        //点击选中行
        reportList.clickCell(reportList.getEntryState().getFocusField(), rowKeys.get(0));
        // However many keys are passed, only the first one is clicked and carried in the event.
        RowClickEvent evt = new RowClickEvent(this, rowKeys.get(0));
        if (rowClickEventListeners != null) {
            for (RowClickEventListener l : rowClickEventListeners) {
                // Each listener runs inside its own try-with-resources trace span, named after its
                // class plus the callback, so the span closes even when the listener throws; an
                // exception still leaves the loop and skips the remaining listeners.
                try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".entryRowClick")) {
                    l.entryRowClick(evt);
                }
            }
        }
    }

    /**
     * 取消选中数据
     *
     * @param rowKeys 当前页面行号
     * @param rowData 当前页面行数据
     */
    @SdkInternal
    public void clearRowSelection(List<Integer> rowKeys, List<List<Object>> rowData) {
        if (CollectionUtils.isEmpty(rowKeys)) {
            return;
        }
        // 移除选中行
        this.addOrRemoveSelectRow(rowKeys, false);
        //点击行
        reportList.clickCell(reportList.getEntryState().getFocusField(), rowKeys.get(0));
        RowClickEvent evt = new RowClickEvent(this, rowKeys.get(0));
        if (rowClickEventListeners != null) {
            for (RowClickEventListener l : rowClickEventListeners) {
                // Deselecting fires the same entryRowClick callback as selecting, with the first
                // key.
                try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".entryRowClick")) {
                    l.entryRowClick(evt);
                }
            }
        }
    }

    @SdkInternal
    public void doubleClickRow(List<Integer> rowKeys, List<List<Object>> rowData) {
        // Works like addRowSelection, but moves focus with doubleClickCell and calls
        // entryRowDoubleClick.
        if (CollectionUtils.isEmpty(rowKeys)) {
            return;
        }
        // 添加选中行
        this.addOrRemoveSelectRow(rowKeys, true);
        //双击选中行
        reportList.doubleClickCell(reportList.getEntryState().getFocusField(), rowKeys.get(0));
        RowClickEvent evt = new RowClickEvent(this, rowKeys.get(0));
        if (rowClickEventListeners != null) {
            for (RowClickEventListener l : rowClickEventListeners) {
                try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".entryRowDoubleClick")) {
                    l.entryRowDoubleClick(evt);
                }
            }
        }
    }

    /**
     * 当前页面全选
     */
    @SdkInternal
    public void selectPageAllRows() {
        // 获取当前页面已加载的行号
        List<Integer> pageRowKeys = getCurrentPageRowKeys();
        // Only the state and the count change here; no client call highlights the rows.
        if (CollectionUtils.isEmpty(pageRowKeys)) {
            return;
        }
        // 添加选中行
        this.addOrRemoveSelectRow(pageRowKeys, true);
    }

    /**
     * 当前页面取消全选
     */
    @SdkInternal
    public void clearPageSelection() {
        // 获取当前页面已加载的行号
        List<Integer> pageRowKeys = getCurrentPageRowKeys();
        if (CollectionUtils.isEmpty(pageRowKeys)) {
            return;
        }
        // 移除选中行
        this.addOrRemoveSelectRow(pageRowKeys, false);
    }

    /**
     * 获取当前页面所有数据行号
     */
    private List<Integer> getCurrentPageRowKeys() {
        // 获取列表起始行与加载个数
        IPageCache pageCache = reportList.getView().getPageCache();
        // The start index may hold several comma-separated starts that all share the one length
        // value.
        String startIndexStr = pageCache.get("lastGetVirtualDataStartIndex");
        String lengthStr = pageCache.get("lastGetVirtualDataLength");
        // 起始行与加载个数为空
        if (StringUtils.isBlank(startIndexStr) || StringUtils.isBlank(lengthStr)) {
            return new ArrayList<>(0);
        }
        int totalCount = reportList.getReportModel().getRowCount();
        String[] startIndexArr = startIndexStr.split(",");
        // 获取已加载个数
        int length = Integer.parseInt(lengthStr);
        // The capacity assumes every window is full; windows cut off at the total row count end up
        // shorter.
        List<Integer> rowKeys = new ArrayList<>(startIndexArr.length * length);
        for (String indexStr : startIndexArr) {
            //起始位置
            int start = Integer.parseInt(indexStr);
            // 叠加数值，不超过总条数
            for (int i = 0; i < length && ++start <= totalCount; i++) {
                rowKeys.add(start);
            }
        }
        return rowKeys;
    }

    /**
     * 添加或移除选中行
     *
     * @param rowKeys 选中行id
     * @param isAdd   是否添加选中行
     */
    private List<Integer> addOrRemoveSelectRow(List<Integer> rowKeys, boolean isAdd) {
        AbstractGrid.GridState entryState = reportList.getEntryState();
        List<Integer> rows;
        // In select-all mode, selecting a row removes it from the exclusions and deselecting adds
        // it; outside that mode selRows is changed the other way round.
        if (entryState.isSelectAllRows()) {
            //全选模式，维护不选中行
            List<Integer> notSelectRows = (List<Integer>) entryState.get(NOT_SELECT_ROWS);
            if (notSelectRows == null) {
                notSelectRows = new ArrayList<>();
            }
            if (isAdd) {
                // removeAll drops every copy of each key, so a row is fully selected again even if
                // it had been excluded twice.
                notSelectRows.removeAll(rowKeys);
            } else {
                notSelectRows.addAll(rowKeys);
            }
            // distinct removes repeats that addAll may bring in and keeps the order in which keys
            // first appear; the new list replaces the stored one.
            rows = notSelectRows.stream().distinct().collect(Collectors.toList());
            entryState.put(NOT_SELECT_ROWS, rows);
        } else {
            //非全选模式，维护selRows
            List<Integer> selectedRows = (List<Integer>) entryState.get(SELECT_ROWS);
            if (selectedRows == null) {
                selectedRows = new ArrayList<>();
            }
            if (isAdd) {
                selectedRows.addAll(rowKeys);
            } else {
                selectedRows.removeAll(rowKeys);
            }
            // The same de-duplication as above keeps the selected count below from counting one
            // row twice.
            rows = selectedRows.stream().distinct().collect(Collectors.toList());
            entryState.put(SELECT_ROWS, rows);
        }
        // The mode is read again here; nothing in between changes it, so it matches the branch
        // taken above.
        this.invokeSelectRowsCount(rows, entryState.isSelectAllRows());
        return rows;
    }

    private void invokeSelectRowsCount(List<Integer> selectedRows, boolean isSelectAllRows) {
        // 全选模式，已选的个数计算总条数-不选中行数
        long selectedRowsCount;
        if (isSelectAllRows) {
            // The count is total rows minus exclusions, for example 100 rows with notSelRows [3,
            // 7] gives 98.
            selectedRowsCount = reportList.getReportModel().getRowCount() - selectedRows.size();
        } else {
            // 选中行数
            selectedRowsCount = selectedRows.size();
        }
        //设置已选总条数
        Map<String, Object> selectedDataInfo = new HashMap<>(1);
        selectedDataInfo.put("selectedRowsCount", selectedRowsCount);
        clientViewProxy.invokeControlMethod(reportList.getKey(), "setSelectedDataInfo", new Object[]{selectedDataInfo});
    }

    /**
     * 保存选取状态
     *
     * @param state 控件上的状态信息
     */
    @SuppressWarnings("rawtypes")
    private void saveEntryStates(Map<String, Object> state) {
        if (StringUtils.isBlank(state)) {
            return;
        }
        IPageCache pageCache = reportList.getView().getPageCache();
        String states = pageCache.get(CONTROL_STATES);
        Map map;
        if (StringUtils.isBlank(states)) {
            //按忽略大小写的方式保存
            map = new BosCaseInsensitiveMap();
        } else {
            // An existing cache entry is parsed back into the case-insensitive map, so entries for
            // other controls are kept and only this entry key's state is replaced.
            map = SerializationUtils.fromJsonString(states, BosCaseInsensitiveMap.class);
        }
        map.put(reportList.getEntryKey(), state);
        pageCache.put(CONTROL_STATES, SerializationUtils.toJsonString(map));
    }

    private boolean isSupportSplitPage() {
        // Boolean.parseBoolean gives false for null or any text but "true", so a missing tree flag
        // counts as a normal list.
        return !Boolean.parseBoolean(reportList.getView().getPageCache().get("isTreeReportList")) && reportList.isSplitPage();
    }

    /**
     * 清空选中数据
     */
    private void clearEntryState(ReportList reportList) {
        AbstractGrid.GridState gridState = reportList.getEntryState();
        // Leaving select-all mode comes first, so later add or remove calls update selRows again.
        gridState.setSelectAllRows(false);
        gridState.put("selDatas", null);
        gridState.put("notSelRows", new ArrayList<>(0));
        gridState.selectRow(new int[0]);
        // A focus row of -1 leaves no row focused after the reset.
        gridState.setFocusRow(-1);
    }
}
