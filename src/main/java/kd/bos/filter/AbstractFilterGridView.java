/*
 * Base of the views of a filter panel (fast search, common filter, scheme filter). A view holds
 * FilterColumn items; initProperties hands each one the view, context, entity type and base-data
 * flag, initialises it and collects the columns it stands for into the list getFilterColumns
 * returns, which plugins may change before fixContext completes any column they added.
 * createFilterColumns builds the client map of the view: {conditions: [column map, ...]}.
 * Filter values are rows {FieldName: [name], Compare: [id, or none for the field's default],
 * Value: [values]}.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.MainEntityType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ControlContext;

/**
 * 过滤视图基类
 */
public abstract class AbstractFilterGridView extends Container {

    /**
     * One bit per page state; all eight states by default.
     */
    private int visible = 255;
    private boolean baseDataControl;
    private transient ControlContext context;
    private transient MainEntityType entityType;
    private transient List<Consumer<SetFilterEvent>> setFilterListeners = new ArrayList<>();
    private transient List<FilterColumn> filterColumns;
    /**
     * Field name to the fields whose values limit it.
     */
    protected transient Map<String, List<DependField>> dependFieldMap = new HashMap<>();

    @SimplePropertyAttribute
    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public boolean isBaseDataControl() {
        return baseDataControl;
    }

    public void setBaseDataControl(boolean baseDataControl) {
        this.baseDataControl = baseDataControl;
    }

    public ControlContext getContext() {
        return context;
    }

    public void setContext(ControlContext context) {
        this.context = context;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public List<Consumer<SetFilterEvent>> getSetFilterListeners() {
        return setFilterListeners;
    }

    public void setSetFilterListeners(List<Consumer<SetFilterEvent>> setFilterListeners) {
        this.setFilterListeners = setFilterListeners == null ? new ArrayList<>() : setFilterListeners;
    }

    /**
     * The live column list. Before initProperties it is built from the items as they stand.
     */
    public List<FilterColumn> getFilterColumns() {
        if (filterColumns == null) {
            filterColumns = new ArrayList<>(getItems().size());
            for (Control item : getItems()) {
                if (item instanceof FilterColumn) {
                    filterColumns.addAll(((FilterColumn) item).getFilterColumns());
                }
            }
        }
        return filterColumns;
    }

    /**
     * Adds the column to the items too, so a later initProperties keeps it.
     */
    public void addFilterColumn(FilterColumn filterColumn) {
        List<FilterColumn> columns = getFilterColumns();
        getItems().add(filterColumn);
        columns.add(filterColumn);
        prepare(filterColumn);
    }

    private void prepare(FilterColumn filterColumn) {
        filterColumn.setView(getView());
        filterColumn.setContext(context);
        filterColumn.setEntityType(entityType);
        filterColumn.setBaseDataControl(baseDataControl);
    }

    public void initProperties() {
        filterColumns = new ArrayList<>(getItems().size());
        for (Control item : getItems()) {
            if (item instanceof FilterColumn) {
                FilterColumn filterColumn = (FilterColumn) item;
                prepare(filterColumn);
                filterColumn.initProperties();
                filterColumns.addAll(filterColumn.getFilterColumns());
            }
        }
    }

    /**
     * Runs after the init listeners: columns they added get the view's context first.
     */
    void fixContext() {
        for (FilterColumn filterColumn : getFilterColumns()) {
            if (filterColumn.getContext() == null) {
                filterColumn.setContext(context);
                filterColumn.setBaseDataControl(baseDataControl);
            }
            if (filterColumn.getEntityType() == null) {
                filterColumn.setEntityType(entityType);
            }
            if (filterColumn.getView() == null) {
                filterColumn.setView(getView());
            }
            fixCompareTypes(filterColumn);
            filterColumn.fixContext();
        }
    }

    void fixCompareTypes(FilterColumn filterColumn) {
    }

    /**
     * The key the view's map goes under in the client metadata: fast, common or scheme.
     */
    public abstract String getClientKey();

    public Object createFilterColumns() {
        Map<String, Object> meta = new HashMap<>(2);
        meta.put("conditions", createFilterColumns(getShowFilterColumns(true), getEntityType()));
        return meta;
    }

    /**
     * Leaves out hidden-org and black-listed columns; with onlyVisible, also the columns the
     * user's layout hides.
     */
    public List<FilterColumn> getShowFilterColumns(boolean onlyVisible) {
        List<FilterColumn> columns = new ArrayList<>();
        for (FilterColumn filterColumn : getFilterColumns()) {
            if (filterColumn.isNeedHideOrg() || filterColumn.isBlackField()) {
                continue;
            }
            if (onlyVisible && !isColumnVisible(filterColumn)) {
                continue;
            }
            columns.add(filterColumn);
        }
        return columns;
    }

    boolean isColumnVisible(FilterColumn filterColumn) {
        return true;
    }

    /**
     * Rebuilds the depend map from the org depend fields of base-data and temp-query columns.
     */
    public void setDependFieldMap() {
        dependFieldMap = new HashMap<>();
        for (FilterColumn filterColumn : getFilterColumns()) {
            if (filterColumn.isBaseDataControl() || filterColumn.isForTempQuery()) {
                List<DependField> dependFields = filterColumn.getOrgDependField();
                if (!dependFields.isEmpty()) {
                    dependFieldMap.put(filterColumn.getFieldName(), dependFields);
                }
            }
        }
    }

    /**
     * Depend field name to the names of the fields that depend on it.
     */
    public Map<String, Set<String>> getBeDependFieldNameMap() {
        Map<String, Set<String>> beDependFieldNameMap = new HashMap<>();
        for (List<DependField> dependFields : dependFieldMap.values()) {
            for (DependField dependField : dependFields) {
                beDependFieldNameMap.computeIfAbsent(dependField.getDependFieldName(), k -> new LinkedHashSet<>())
                        .add(dependField.getFieldName());
            }
        }
        return beDependFieldNameMap;
    }

    /**
     * The createColumn maps of the columns, leaving out hidden-org and black-listed ones; columns
     * without an entity type get the one given.
     */
    public static List<Map<String, Object>> createFilterColumns(List<FilterColumn> filterColumns, MainEntityType entityType) {
        List<Map<String, Object>> columns = new ArrayList<>(filterColumns.size());
        for (FilterColumn filterColumn : filterColumns) {
            if (filterColumn.getEntityType() == null) {
                filterColumn.setEntityType(entityType);
            }
            if (!filterColumn.isNeedHideOrg() && !filterColumn.isBlackField()) {
                columns.add(filterColumn.createColumn());
            }
        }
        return columns;
    }

    /**
     * One row per column with default values, with no compare so the field's default applies.
     */
    public static List<Map<String, List<Object>>> getFilterValues(List<FilterColumn> filterColumns, MainEntityType entityType) {
        List<Map<String, List<Object>>> filterValues = new ArrayList<>();
        for (FilterColumn filterColumn : filterColumns) {
            if (filterColumn.getEntityType() == null) {
                filterColumn.setEntityType(entityType);
            }
            if (!filterColumn.getDefaultValues().isEmpty()) {
                filterValues.add(createFilterValue(filterColumn.getFieldName(), filterColumn.getDefaultValues()));
            }
        }
        return filterValues;
    }

    static Map<String, List<Object>> createFilterValue(String fieldName, List<Object> values) {
        Map<String, List<Object>> filterValue = new HashMap<>(3);
        List<Object> fieldNames = new ArrayList<>(1);
        fieldNames.add(fieldName);
        filterValue.put("FieldName", fieldNames);
        filterValue.put("Compare", new ArrayList<>());
        filterValue.put("Value", new ArrayList<>(values));
        return filterValue;
    }
}
