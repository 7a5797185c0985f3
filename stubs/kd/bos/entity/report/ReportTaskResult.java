// Stand-in for the platform's cached report result: the rows of one query in query order, read through second-pass filters and sorts.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.property.IBasedataField;
import kd.bos.orm.RowValues;
import kd.bos.orm.query.QFilter;

public class ReportTaskResult {
    public static final String ROW_ID = "rowid";
    public static final String PARENT_ID = "pid";

    private final List<AbstractReportColumn> columns;
    private final DynamicObjectCollection rows;
    private final List<String> columnNames;

    public ReportTaskResult(List<AbstractReportColumn> columns, DynamicObjectCollection rows, List<String> columnNames) {
        this.columns = columns;
        this.rows = rows;
        this.columnNames = columnNames;
    }

    public List<AbstractReportColumn> getReportColumns() {
        return columns;
    }

    public List<ReportColumn> getReportColumnList() {
        List<ReportColumn> list = new ArrayList<>();
        addLeaves(columns, list);
        return list;
    }

    private static void addLeaves(List<AbstractReportColumn> cols, List<ReportColumn> list) {
        for (AbstractReportColumn col : cols) {
            if (col instanceof ReportColumn) {
                list.add((ReportColumn) col);
            } else if (col instanceof ReportColumnGroup) {
                addLeaves(((ReportColumnGroup) col).getChildren(), list);
            }
        }
    }

    public int getTotalCount() {
        return rows.size();
    }

    /**
     * Rows from start on (all of them when length is 0 or less) after the option's filter and sort.
     */
    public ReportRowSet getData(int start, int length, Col2ndFilterOption option) {
        List<DynamicObject> view = getRows(option);
        int from = Math.min(Math.max(start, 0), view.size());
        int to = length <= 0 ? view.size() : Math.min(view.size(), from + length);
        return new ReportRowSet(view.subList(from, to), columnNames);
    }

    /**
     * All rows kept by the option's filter items (in TREE mode with their ancestors, so the tree
     * stays whole), ordered by its order bys; a null option or no order by keeps the query order.
     */
    public List<DynamicObject> getRows(Col2ndFilterOption option) {
        List<DynamicObject> result = new ArrayList<>(rows);
        if (option == null) {
            return result;
        }
        List<ReportColumn> leaves = getReportColumnList();
        if (!option.getFilterItemInfos().isEmpty()) {
            QFilter filter = null;
            for (Map<String, List<Object>> item : option.getFilterItemInfos()) {
                QFilter f = toFilter(item, leaves);
                filter = filter == null ? f : filter.and(f);
            }
            result = result.stream().filter(filter::test).collect(Collectors.toList());
            if (option.getCol2ndResultMode() == TreeDataMode.TREE && columnNames.contains(ROW_ID)) {
                result = withAncestors(result);
            }
        }
        String[] orderbys = option.getOrderbys();
        if (orderbys != null) {
            Comparator<DynamicObject> order = null;
            for (String orderby : orderbys) {
                String[] parts = orderby.trim().split("\\s+");
                String path = valuePath(parts[0], leaves);
                Comparator<DynamicObject> c = (a, b) -> RowValues.compare(RowValues.read(a, path), RowValues.read(b, path));
                if (parts.length > 1 && "desc".equalsIgnoreCase(parts[1])) {
                    c = c.reversed();
                }
                order = order == null ? c : order.thenComparing(c);
            }
            if (order != null) {
                result.sort(order);
            }
        }
        return result;
    }

    /**
     * One header filter item as a row filter: the compare type gives the operator and the value
     * pattern, e.g. "like" with "%{0}%" for contains; "between" takes two values.
     */
    private QFilter toFilter(Map<String, List<Object>> item, List<ReportColumn> leaves) {
        String path = valuePath(String.valueOf(item.get("FieldName").get(0)), leaves);
        CompareType compareType = FilterMetadata.get().getCompareTypeByCompareTypeId(String.valueOf(item.get("Compare").get(0)));
        String operate = compareType.getOperate().trim().toLowerCase(Locale.ROOT);
        List<Object> values = item.get("Value") == null ? new ArrayList<>(0) : item.get("Value");
        Object first = values.isEmpty() ? null : values.get(0);
        if ("between".equals(operate)) {
            return new QFilter(path, ">=", first).and(new QFilter(path, "<=", values.size() > 1 ? values.get(1) : first));
        }
        if (operate.endsWith("in")) {
            return new QFilter(path, operate, values);
        }
        String pattern = compareType.getValue();
        if (first != null && StringUtils.isNotBlank(pattern) && !"{0}".equals(pattern)) {
            first = pattern.replace("{0}", first.toString());
        }
        return new QFilter(path, operate, first);
    }

    /**
     * The row path a header filter or sort of a client column key compares: base-data columns
     * compare their display text.
     */
    private String valuePath(String key, List<ReportColumn> leaves) {
        for (ReportColumn col : leaves) {
            if (key.equals(col.getFieldKey()) || key.equals(col.getFieldKey().replace(".", "_"))) {
                if (StringUtils.isNotBlank(col.getRefBasedataProp())) {
                    return col.getRefBasedataProp() + "." + col.getDisplayProp();
                }
                if (col.getFieldProperty() instanceof IBasedataField) {
                    return col.getFieldKey() + "." + ((IBasedataField) col.getFieldProperty()).getDisplayProp();
                }
                return col.getFieldKey();
            }
        }
        return key;
    }

    private List<DynamicObject> withAncestors(List<DynamicObject> matched) {
        Map<String, DynamicObject> byId = new HashMap<>(rows.size());
        for (DynamicObject row : rows) {
            byId.put(String.valueOf(row.get(ROW_ID)), row);
        }
        Set<DynamicObject> keep = Collections.newSetFromMap(new IdentityHashMap<>());
        for (DynamicObject row : matched) {
            DynamicObject r = row;
            while (r != null && keep.add(r)) {
                r = byId.get(String.valueOf(r.get(PARENT_ID)));
            }
        }
        return rows.stream().filter(keep::contains).collect(Collectors.toList());
    }
}
