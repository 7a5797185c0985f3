// Stand-in for the platform's filter builder: turns filter panel rows ({FieldName, Compare, Value, Left, Right, Logic}) into filter rows and QFilters over the main entity.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private static final int LOGIC_AND = 0;
    private static final int LOGIC_OR = 1;

    private final MainEntityType entityType;
    private final FilterObject filterObject;
    private Map<String, List<CompareType>> fieldCompareTypeMap = new HashMap<>();
    private boolean containMainOrg;
    private boolean mainOrgNoLimit;
    private boolean containBillStatus;
    private boolean containUsedStatus;
    private List<Long> selectedMainOrgIds = new ArrayList<>();
    private final Map<String, String> convertFieldsMap = new HashMap<>();

    public FilterBuilder(MainEntityType entityType) {
        this(entityType, new FilterObject());
    }

    public FilterBuilder(MainEntityType entityType, FilterObject filterObject) {
        this.entityType = entityType;
        this.filterObject = filterObject;
        if (filterObject.getDataType() == null) {
            filterObject.setDataType(entityType);
        }
    }

    public FilterBuilder(MainEntityType entityType, FilterCondition filterCondition) {
        this(entityType);
        setSchemeSetting(filterCondition.getFilterRows(), true, null);
    }

    public static FilterField getFilterField(FilterObject filterObject, String fieldName) {
        return FilterField.create(filterObject.getDataType(), fieldName);
    }

    public static CompareType getCompareType(String fieldName, FilterField filterField, String compareTypeId,
            Map<String, List<CompareType>> fieldCompareTypeMap) {
        if (compareTypeId == null) {
            return null;
        }
        List<CompareType> custom = fieldCompareTypeMap == null ? null : fieldCompareTypeMap.get(fieldName);
        if (custom != null) {
            for (CompareType ct : custom) {
                if (compareTypeId.equals(ct.getId())) {
                    return ct;
                }
            }
        }
        if (filterField != null) {
            for (CompareType ct : filterField.getCompareTypes()) {
                if (compareTypeId.equals(ct.getId())) {
                    return ct;
                }
            }
        }
        return FilterMetadata.get().getCompareTypeByCompareTypeId(compareTypeId);
    }

    public static int getFiledLogic(String logic) {
        return "1".equals(logic) || "or".equalsIgnoreCase(logic) ? LOGIC_OR : LOGIC_AND;
    }

    public static List<FilterRow> convertIsNullFilterRow(FilterRow filterRow, FilterObject filterObject, FilterField filterField) {
        List<FilterRow> rows = new ArrayList<>();
        String op = filterRow.getCompareType().getOperate();
        if (filterField.getFieldProp().getPropertyType() != String.class || !("is null".equals(op) || "is not null".equals(op))) {
            return rows;
        }
        boolean isNull = "is null".equals(op);
        List<String> blank = new ArrayList<>();
        blank.add("");
        CompareType blankCompare = FilterMetadata.get().getCompareTypeByCompareTypeId(isNull ? "67" : "83");
        rows.add(new FilterRow(filterRow.getMainType(), filterObject, filterField, filterRow.getLeft() + "(",
                filterRow.getCompareType(), new ArrayList<>(), "", isNull ? LOGIC_OR : LOGIC_AND));
        FilterRow blankRow = new FilterRow(filterRow.getMainType(), filterObject, filterField, "", blankCompare, blank,
                filterRow.getRight() + ")", filterRow.getLogic());
        blankRow.setNeedParse(filterRow.isNeedParse());
        rows.add(blankRow);
        return rows;
    }

    public void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap) {
        this.fieldCompareTypeMap = fieldCompareTypeMap;
    }

    // Header values come in the yyyy-MM-dd form the value parser reads, so the user's date formats
    // and the header origin change nothing here.
    public void setColumnDescMap(Map<String, AbstractColumnDesc> columnDescMap) {
    }

    public void setFromHeader(boolean fromHeader) {
    }

    public void setSchemeSetting(List<Map<String, List<Object>>> schemeFilter, boolean clearRows) {
        setSchemeSetting(schemeFilter, clearRows, null);
    }

    public void setSchemeSetting(List<Map<String, List<Object>>> schemeFilter, boolean clearRows,
            List<Map<String, List<Object>>> andFilter) {
        if (clearRows) {
            filterObject.getFilterRows().clear();
        }
        containMainOrg = false;
        mainOrgNoLimit = false;
        containBillStatus = false;
        containUsedStatus = false;
        selectedMainOrgIds = new ArrayList<>();
        List<FilterRow> rows = filterObject.getFilterRows();
        int start = rows.size();
        addRows(schemeFilter);
        int middle = rows.size();
        addRows(andFilter);
        if (start < middle && middle < rows.size()) {
            bracket(rows.get(start), rows.get(middle - 1));
            rows.get(middle - 1).setLogic(LOGIC_AND);
            bracket(rows.get(middle), rows.get(rows.size() - 1));
        }
    }

    private static void bracket(FilterRow first, FilterRow last) {
        first.setLeft("(" + first.getLeft());
        last.setRight(last.getRight() + ")");
    }

    private void addRows(List<Map<String, List<Object>>> filterRows) {
        if (filterRows == null) {
            return;
        }
        for (Map<String, List<Object>> row : filterRows) {
            addFilterField(first(row, "FieldName"), first(row, "Compare"), first(row, "Left"), first(row, "Right"),
                    row.containsKey("Query_Id") ? row.get("Query_Id") : row.get("Value"), first(row, "Logic"));
        }
    }

    private static String first(Map<String, List<Object>> row, String key) {
        List<Object> values = row.get(key);
        return values == null || values.isEmpty() || values.get(0) == null ? "" : values.get(0).toString();
    }

    public void addFilterField(String fieldName, String compareTypeId, String left, String right, List<Object> values,
            String logic) {
        FilterField filterField = getFilterField(filterObject, fieldName);
        if (filterField == null) {
            return;
        }
        List<String> validValues = FilterUtil.getValidValues(values);
        markFlags(filterField, validValues);
        String compareId = compareTypeId;
        if (compareId == null || compareId.isEmpty()) {
            CompareType defaultType = validValues.size() > 1 ? filterField.getDefaultMultiCompareType()
                    : filterField.getDefaultCompareType();
            compareId = defaultType == null ? null : defaultType.getId();
        }
        CompareType compareType = getCompareType(fieldName, filterField, compareId, fieldCompareTypeMap);
        if (compareType == null) {
            return;
        }
        if (!filterField.getFullFieldName().equals(fieldName)) {
            convertFieldsMap.put(fieldName, filterField.getFullFieldName());
        }
        FilterRow row = new FilterRow(filterField.getMainType(), filterObject, filterField, left, compareType,
                validValues, right, getFiledLogic(logic));
        List<FilterRow> converted = convertIsNullFilterRow(row, filterObject, filterField);
        filterObject.getFilterRows().addAll(converted.isEmpty() ? java.util.Collections.singletonList(row) : converted);
    }

    private void markFlags(FilterField filterField, List<String> values) {
        IDataEntityProperty src = filterField.getSrcFieldProp();
        MainOrgProp mainOrg = entityType == null ? null : entityType.getMainOrgProperty();
        if (mainOrg != null && src != null && mainOrg.getName().equalsIgnoreCase(src.getName())) {
            containMainOrg = true;
            if (values.isEmpty()) {
                mainOrgNoLimit = true;
            }
            for (String value : values) {
                try {
                    selectedMainOrgIds.add(Long.parseLong(value.trim()));
                } catch (NumberFormatException e) {
                    // a name typed into the org field is no org id
                }
            }
        }
        if (entityType instanceof BillEntityType && src != null) {
            String billStatus = ((BillEntityType) entityType).getBillStatus();
            if (billStatus != null && billStatus.equalsIgnoreCase(src.getName())) {
                containBillStatus = true;
            }
            if ("enable".equalsIgnoreCase(src.getName())) {
                containUsedStatus = true;
            }
        }
    }

    public void buildFilter() {
        filterObject.setCheckInput(true);
        filterObject.buildFilter();
    }

    public QFilter getQFilter() {
        return filterObject.getFilterResult().getQFilter();
    }

    public boolean isContainMainOrg() {
        return containMainOrg;
    }

    public boolean isMainOrgNoLimit() {
        return mainOrgNoLimit;
    }

    public boolean isContainBillStatus() {
        return containBillStatus;
    }

    public boolean isContainUsedStatus() {
        return containUsedStatus;
    }

    public List<Long> getSelectedMainOrgIds() {
        return selectedMainOrgIds;
    }

    public Map<String, String> getConvertFieldsMap() {
        return convertFieldsMap;
    }
}
