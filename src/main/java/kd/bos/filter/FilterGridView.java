/*
 * The common filter view of a filter panel: a row of CommonFilterColumns whose values the user
 * picks directly. It keeps the current common filter values per field (commonFilters), the
 * user's layout of the panel (rows {n: field name, v: 1 shown / 0 hidden}) and the flat-mode
 * settings of designer, user and plugins. initProperties also asks the set-filter listeners for
 * the QFilters that limit the base data of each base data column (getPluginQFilterMap).
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;

/**
 * 常用过滤视图
 */
public class FilterGridView extends AbstractFilterGridView {

    /**
     * Flat mode chosen in the designer.
     */
    private boolean newFilter;
    private transient boolean designerNewFilter;
    private transient Optional<Boolean> usersIsNewFilter = Optional.empty();
    private transient Optional<Boolean> pluginsIsNewFilter = Optional.empty();
    private transient Map<String, Object> userCommonFilterConfig = new HashMap<>();
    private transient Map<String, List<QFilter>> pluginQFilterMap = new HashMap<>();
    private transient Map<String, List<Object>> commonFilters = new HashMap<>();
    private transient String selectedCommomFilterFieldName = "";
    private transient List<Object> selectedCommomFilterFieldValues = new ArrayList<>();

    @SimplePropertyAttribute(name = "NewFilter")
    public boolean isNewFilter() {
        return newFilter;
    }

    public void setNewFilter(boolean newFilter) {
        this.newFilter = newFilter;
    }

    public void setDesignerNewFilter(boolean designerNewFilter) {
        this.designerNewFilter = designerNewFilter;
    }

    public void setUsersIsNewFilter(Optional<Boolean> usersIsNewFilter) {
        this.usersIsNewFilter = usersIsNewFilter;
    }

    public void setPluginsIsNewFilter(Optional<Boolean> pluginsIsNewFilter) {
        this.pluginsIsNewFilter = pluginsIsNewFilter;
    }

    public void setUserCommonFilterConfig(Map<String, Object> userCommonFilterConfig) {
        this.userCommonFilterConfig = userCommonFilterConfig == null ? new HashMap<>() : userCommonFilterConfig;
    }

    /**
     * The user's own choice wins, then a plugin's, then the designer's.
     */
    private boolean isFlat() {
        return usersIsNewFilter.orElse(pluginsIsNewFilter.orElse(designerNewFilter));
    }

    public Map<String, List<QFilter>> getPluginQFilterMap() {
        return pluginQFilterMap;
    }

    public void setDependFieldMap(Map<String, List<DependField>> dependFieldMap) {
        this.dependFieldMap = dependFieldMap == null ? new HashMap<>() : dependFieldMap;
    }

    public void setSelectedCommomFilterFieldName(String selectedCommomFilterFieldName) {
        this.selectedCommomFilterFieldName = selectedCommomFilterFieldName;
    }

    public void setSelectedCommomFilterFieldValues(List<Object> selectedCommomFilterFieldValues) {
        this.selectedCommomFilterFieldValues = selectedCommomFilterFieldValues == null ? new ArrayList<>()
                : selectedCommomFilterFieldValues;
    }

    /**
     * The live map of current values per field name.
     */
    public Map<String, List<Object>> getCommonFilters() {
        return commonFilters;
    }

    public void setCommonFilters(Map<String, List<Object>> commonFilters) {
        this.commonFilters = commonFilters == null ? new HashMap<>() : commonFilters;
    }

    /**
     * The values the control filters hold for the given columns, by column field name.
     */
    public Map<String, List<Object>> getCommonFilters(Set<FilterColumn> filterColumns, Map<String, ControlFilter> controlFilters) {
        Map<String, List<Object>> filters = new HashMap<>(filterColumns.size());
        for (FilterColumn filterColumn : filterColumns) {
            ControlFilter controlFilter = controlFilters.get(filterColumn.getFieldName());
            if (controlFilter == null) {
                controlFilter = controlFilters.get(filterColumn.getFilterFieldName());
            }
            if (controlFilter != null && !controlFilter.getValue().isEmpty()) {
                filters.put(filterColumn.getFieldName(), new ArrayList<>(controlFilter.getValue()));
            }
        }
        return filters;
    }

    /**
     * Clears the current values and the plugin filters, then collects for each base data column
     * the QFilters the set-filter listeners add.
     */
    @Override
    public void initProperties() {
        super.initProperties();
        commonFilters = new HashMap<>();
        pluginQFilterMap = new HashMap<>();
        for (FilterColumn filterColumn : getFilterColumns()) {
            if (!(filterColumn instanceof CommonFilterColumn) || !((CommonFilterColumn) filterColumn).isBaseDataProp()) {
                continue;
            }
            SetFilterEvent event = new SetFilterEvent(this, filterColumn.getFieldName());
            for (Consumer<SetFilterEvent> listener : getSetFilterListeners()) {
                listener.accept(event);
            }
            if (!event.getQFilters().isEmpty()) {
                pluginQFilterMap.put(filterColumn.getFieldName(), new ArrayList<>(event.getQFilters()));
            }
        }
    }

    /**
     * Gives each base data column the filters that follow from the fields it depends on: those a
     * plugin named, else the org depend fields.
     */
    public void initDependFilterColumns(List<FilterColumn> filterColumns) {
        for (FilterColumn filterColumn : filterColumns) {
            List<DependField> dependFields = dependFieldMap.get(filterColumn.getFieldName());
            if (dependFields == null && filterColumn.isBaseDataControl()) {
                dependFields = filterColumn.getOrgDependField();
            }
            if (dependFields == null) {
                continue;
            }
            for (DependField dependField : dependFields) {
                filterColumn.addDependQFilter(filterColumn.getDependFilter(dependField));
            }
        }
    }

    /**
     * Columns listed in the user's layout with v = 0 are hidden; unlisted ones show.
     */
    @Override
    boolean isColumnVisible(FilterColumn filterColumn) {
        Object rows = userCommonFilterConfig.get("rows");
        if (rows instanceof List) {
            for (Object row : (List<?>) rows) {
                if (row instanceof Map && ((Map<?, ?>) row).get("n") != null
                        && ((Map<?, ?>) row).get("n").equals(filterColumn.getFieldName())) {
                    Object v = ((Map<?, ?>) row).get("v");
                    return v == null || Integer.parseInt(v.toString()) != 0;
                }
            }
        }
        return true;
    }

    /**
     * The designer's layout: {rows: [{n: field name, c: caption, v: 1}, ...]}, all shown.
     */
    public Map<String, Object> createCommonFilterConfig() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (FilterColumn filterColumn : getShowFilterColumns(false)) {
            Map<String, Object> row = new HashMap<>(3);
            row.put("n", filterColumn.getFieldName());
            row.put("c", filterColumn.getCaption());
            row.put("v", 1);
            rows.add(row);
        }
        Map<String, Object> config = new HashMap<>(1);
        config.put("rows", rows);
        return config;
    }

    /**
     * Rows for the default values of the shown columns.
     */
    public List<Map<String, List<Object>>> getDefaultFilterValues() {
        return getFilterValues(getShowFilterColumns(true), getEntityType());
    }

    @Override
    public String getClientKey() {
        return "common";
    }

    /**
     * {conditions: [...], newfilter: flat mode}; each common column first learns its current
     * values, with the values just picked through F7 for the selected field.
     */
    @Override
    public Object createFilterColumns() {
        for (FilterColumn filterColumn : getFilterColumns()) {
            if (filterColumn instanceof CommonFilterColumn) {
                List<Object> values = new ArrayList<>();
                List<Object> current = commonFilters.get(filterColumn.getFieldName());
                if (current != null) {
                    values.addAll(current);
                }
                if (selectedCommomFilterFieldName != null && selectedCommomFilterFieldName.equals(filterColumn.getFieldName())) {
                    for (Object value : selectedCommomFilterFieldValues) {
                        if (!values.contains(value)) {
                            values.add(value);
                        }
                    }
                }
                ((CommonFilterColumn) filterColumn).setFilterValues(values);
            }
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> meta = (Map<String, Object>) super.createFilterColumns();
        meta.put("newfilter", isFlat());
        return meta;
    }
}
