/*
 * Does the search work of a filter container for one request: it turns filter values into the
 * filter parameters of the shared control context, fires the search listeners, caches the values
 * and prepares and answers the F7 lookups of base data filter fields.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.property.IBasedataField;
import kd.bos.form.FilterF7Helper;
import kd.bos.form.IFormView;
import kd.bos.form.MessageProxy;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.AfterSearchClickListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.control.events.SwitchModeEvent;
import kd.bos.form.control.events.SwitchModeListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.ControlContext;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListCache;

/**
 * Works for one request of a filter container. It turns the panel's filter values into filter
 * parameters through the filter model and writes them into the control context the container
 * shares with its list, fires the search listeners, caches the values, finds filter columns and
 * prepares and answers the F7 lookups of base data filter fields.
 * <p>
 * Filter values are keyed "fastfilter" (fast search rows) and "customfilter" (common filter rows)
 * or "schemefilter" (scheme rows); each row maps FieldName, Compare, Value, ... to lists.
 */
public class FilterControlHelper {
    private static final String FASTFILTER = "fastfilter";
    private static final String CUSTOMFILTER = "customfilter";
    private static final String SCHEMEFILTER = "schemefilter";
    private static final String FIELD_NAME = "FieldName";
    private static final String VALUE = "Value";

    private final FilterContainer filterContainer;
    private final IFilterModel filterModel;
    private final MainEntityType entityType;
    private final ControlContext context;
    private final ListCache listCache;
    private List<SwitchModeListener> switchModeListeners = new ArrayList<>();
    private List<SearchClickListener> searchClickListeners = new ArrayList<>();
    private List<AfterSearchClickListener> afterSearchClickListeners = new ArrayList<>();
    private List<BeforeFilterF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
    private LinkQueryPkIdCollection linkQueryPkIdCollection;
    private List<Map<String, List<Object>>> andFilter;
    private final List<String> cannotEmptyNames = new ArrayList<>();
    private String selectedCommomFilterFieldName = "";
    private List<Object> selectedCommomFilterFieldValues = new ArrayList<>();

    public FilterControlHelper(FilterContainer filterContainer, IFilterModel filterModel, MainEntityType entityType,
            ControlContext context, ListCache listCache) {
        this.filterContainer = filterContainer;
        this.filterModel = filterModel;
        this.entityType = entityType;
        this.context = context;
        this.listCache = listCache;
    }

    public void setSwitchModeListeners(List<SwitchModeListener> switchModeListeners) {
        this.switchModeListeners = switchModeListeners;
    }

    public void setSearchClickListeners(List<SearchClickListener> searchClickListeners) {
        this.searchClickListeners = searchClickListeners;
    }

    public void setAfterSearchClickListeners(List<AfterSearchClickListener> afterSearchClickListeners) {
        this.afterSearchClickListeners = afterSearchClickListeners;
    }

    public void setBeforeF7SelectListeners(List<BeforeFilterF7SelectListener> beforeF7SelectListeners) {
        this.beforeF7SelectListeners = beforeF7SelectListeners;
    }

    /**
     * Linked primary keys that restrict every search; when not set, the container's are used.
     */
    public void setLinkQueryPkIdCollection(LinkQueryPkIdCollection linkQueryPkIdCollection) {
        this.linkQueryPkIdCollection = linkQueryPkIdCollection;
    }

    /**
     * Rows joined with "and" to the scheme rows in or-query mode; when not set, the container's
     * cached and-filter is used.
     */
    public void setAndFilter(List<Map<String, List<Object>>> andFilter) {
        this.andFilter = andFilter;
    }

    /**
     * Lets the grid views of the given class work out which of their fields depend on others.
     */
    public void setDependFieldMap(Class<?> viewClass) {
        for (AbstractFilterGridView gridView : getGridViews(viewClass)) {
            gridView.setDependFieldMap();
        }
    }

    /**
     * Runs a search: builds the context from the values, then fires the search listeners (the
     * bound list rebinds in one of them), the after-search listeners and, when set, the switch-mode
     * listeners, all with one SearchClickEvent. The function, when given, picks the common filter
     * columns that count; common rows of other fields are dropped.
     */
    public void parseFilterValues(Map<String, List<Map<String, List<Object>>>> filterValues, String entryEntity,
            Function<List<FilterColumn>, List<FilterColumn>> filterColumnFilterFunction) {
        Map<String, List<Map<String, List<Object>>>> values = new HashMap<>(filterValues);
        if (filterColumnFilterFunction != null && values.get(CUSTOMFILTER) != null) {
            values.put(CUSTOMFILTER, keepColumnRows(values.get(CUSTOMFILTER), filterColumnFilterFunction));
        }
        if (StringUtils.isNotBlank(entryEntity)) {
            context.setEntryEntity(entryEntity);
        }
        buildContext(values, false);
        List<Map<String, List<Object>>> commonFilter = values.get(CUSTOMFILTER);
        Map<String, List<Object>> currentCommonFilter = commonFilter == null || commonFilter.isEmpty() ? null
                : commonFilter.get(commonFilter.size() - 1);
        SearchClickEvent evt = new SearchClickEvent(filterContainer, values, entryEntity, filterModel,
                context.getClientQueryFilterParameter(), currentCommonFilter,
                context.getFastQueryFilterParameter().getQFilters());
        for (SearchClickListener listener : searchClickListeners) {
            listener.click(evt);
        }
        for (AfterSearchClickListener listener : afterSearchClickListeners) {
            listener.click(evt);
        }
        if (!switchModeListeners.isEmpty()) {
            SwitchModeEvent switchModeEvent = new SwitchModeEvent(filterContainer);
            switchModeEvent.setSearchClickEvent(evt);
            for (SwitchModeListener listener : switchModeListeners) {
                listener.switchMode(switchModeEvent);
            }
        }
    }

    private List<Map<String, List<Object>>> keepColumnRows(List<Map<String, List<Object>>> rows,
            Function<List<FilterColumn>, List<FilterColumn>> filterColumnFilterFunction) {
        List<FilterColumn> columns = new ArrayList<>();
        for (AbstractFilterGridView gridView : getGridViews(FilterGridView.class)) {
            columns.addAll(gridView.getFilterColumns());
        }
        List<String> fieldNames = new ArrayList<>();
        for (FilterColumn column : filterColumnFilterFunction.apply(columns)) {
            fieldNames.add(column.getFieldName());
        }
        List<Map<String, List<Object>>> kept = new ArrayList<>(rows.size());
        for (Map<String, List<Object>> row : rows) {
            if (fieldNames.contains(getFieldName(row))) {
                kept.add(row);
            }
        }
        return kept;
    }

    /**
     * Fills the control context from the values: the fast query parameter (fast rows), the client
     * query parameter (common or scheme rows, restricted to the linked primary keys of a link
     * query), the control filters (the rows themselves, which the filter columns read back), the
     * main-org flag and the captions of the fast search fields. The model's selected values go to
     * the list cache.
     */
    public void buildContext(Map<String, List<Map<String, List<Object>>>> filterValues, boolean isNeedCheckMainOrgs) {
        List<Map<String, List<Object>>> fastFilter = rowsOf(filterValues, FASTFILTER);
        context.setFastQueryFilterParameter(filterModel.getFastFilterParameter(fastFilter));
        context.setSelectFieldsCaptionMap(getSelectFieldsCaptionMap(fastFilter));
        String otherKey = filterValues.containsKey(SCHEMEFILTER) ? SCHEMEFILTER : CUSTOMFILTER;
        List<Map<String, List<Object>>> otherFilter = rowsOf(filterValues, otherKey);
        FilterParameter clientQueryFilterParameter;
        if (SCHEMEFILTER.equals(otherKey)) {
            List<Map<String, List<Object>>> schemeAndFilter = andFilter != null ? andFilter
                    : filterContainer.getAndFilter();
            clientQueryFilterParameter = buildSchemeFilter(schemeAndFilter, otherFilter);
        } else {
            clientQueryFilterParameter = filterModel.getCommonFilterParameter(otherFilter);
        }
        LinkQueryPkIdCollection linkQuery = linkQueryPkIdCollection != null ? linkQueryPkIdCollection
                : filterContainer.getLinkQueryPkIdCollection();
        if (linkQuery != null && !linkQuery.isEmpty()) {
            clientQueryFilterParameter.getQFilters().add(linkQuery.toQFilter());
        }
        context.setClientQueryFilterParameter(clientQueryFilterParameter);
        context.setMainOrgNoLimit(filterModel.isMainOrgNoLimit());
        context.setControlFilters(new ControlFilters(new FilterKeyValueCollections(FASTFILTER, fastFilter),
                new FilterKeyValueCollections(otherKey, otherFilter)));
        listCache.setSelectedValues(filterModel.getSelectedValues());
    }

    private static List<Map<String, List<Object>>> rowsOf(Map<String, List<Map<String, List<Object>>>> filterValues,
            String key) {
        List<Map<String, List<Object>>> rows = filterValues.get(key);
        return rows == null ? new ArrayList<>() : rows;
    }

    /**
     * Caption per fast search field name, for the fast search log: the fast search column's
     * caption, or the field name when there is no such column.
     */
    private Map<String, String> getSelectFieldsCaptionMap(List<Map<String, List<Object>>> fastFilter) {
        Map<String, String> captions = new HashMap<>();
        for (Map<String, List<Object>> row : fastFilter) {
            for (Object name : row.getOrDefault(FIELD_NAME, Collections.emptyList())) {
                FilterColumn column = getFilterColumn(name.toString(), FastSearchGridView.class);
                captions.put(name.toString(), column != null && column.getCaption() != null
                        ? column.getCaption().toString() : name.toString());
            }
        }
        return captions;
    }

    /**
     * Parses scheme rows, joined with the and-filter rows when given, into a filter parameter.
     * Mandatory common filter fields missing from the rows are collected for
     * getCannotEmptyNames.
     */
    public FilterParameter buildSchemeFilter(List<Map<String, List<Object>>> andFilter,
            List<Map<String, List<Object>>> schemeFilter) {
        List<Map<String, List<Object>>> rows = schemeFilter == null ? new ArrayList<>() : schemeFilter;
        cannotEmptyNames.clear();
        for (AbstractFilterGridView gridView : getGridViews(FilterGridView.class)) {
            for (FilterColumn column : gridView.getFilterColumns()) {
                if (column instanceof CommonFilterColumn && ((CommonFilterColumn) column).isMustInput()
                        && !hasValue(rows, column.getFieldName())) {
                    cannotEmptyNames.add(column.getCaption() == null ? column.getFieldName()
                            : column.getCaption().toString());
                }
            }
        }
        return filterModel.getSchemeFilterParameter(rows, andFilter);
    }

    private static boolean hasValue(List<Map<String, List<Object>>> rows, String fieldName) {
        for (Map<String, List<Object>> row : rows) {
            if (fieldName.equals(getFieldName(row)) && !FilterUtil.getValidValues(row.get(VALUE)).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static String getFieldName(Map<String, List<Object>> row) {
        List<Object> names = row.get(FIELD_NAME);
        return names == null || names.isEmpty() || names.get(0) == null ? null : names.get(0).toString();
    }

    /**
     * Captions of the mandatory filter fields the last buildSchemeFilter found without a value.
     */
    public List<String> getCannotEmptyNames() {
        return cannotEmptyNames;
    }

    /**
     * Keeps the values of a common search as the container's cached filter values.
     */
    public void cacheFilterValues(List<Map<String, List<Object>>> fastFilter, List<Map<String, List<Object>>> filter,
            String entryEntity) {
        filterContainer.setCachedFilterValues(new FilterContainerFilterValues(fastFilter, CUSTOMFILTER, filter,
                entryEntity));
    }

    /**
     * The column of the field in the container's grid views of the given class (whose column
     * lists hold the expanded columns of flex fields); null when there is none.
     */
    public FilterColumn getFilterColumn(String fieldName, Class<?> viewClass) {
        for (AbstractFilterGridView gridView : getGridViews(viewClass)) {
            for (FilterColumn column : gridView.getFilterColumns()) {
                if (fieldName.equals(column.getFieldName())) {
                    return column;
                }
            }
        }
        return null;
    }

    private List<AbstractFilterGridView> getGridViews(Class<?> viewClass) {
        List<AbstractFilterGridView> gridViews = new ArrayList<>();
        for (Control item : filterContainer.getItems()) {
            if (viewClass.isInstance(item) && item instanceof AbstractFilterGridView) {
                gridViews.add((AbstractFilterGridView) item);
            }
        }
        return gridViews;
    }

    /**
     * Prepares the F7 lookup of a base data filter field: the referenced entity (entityId, or the
     * field's when blank), the base data property, caption, listeners and the permission data of
     * the listed entity (app, org field, entity ids, whether the field is the main org).
     */
    public FilterF7Helper createF7FormShowParameter(String fieldName, String clientMethodName,
            FilterColumn filterColumn, String entityId) {
        FilterField filterField = filterColumn.getFilterField();
        String refEntityId = StringUtils.isNotBlank(entityId) ? entityId : filterField.getRefEntityId();
        FilterF7Helper filterF7Helper = new FilterF7Helper(refEntityId, fieldName, true, filterField.getRefPropKey(),
                clientMethodName);
        if (filterColumn.getLatestParent() instanceof IBasedataField) {
            IBasedataField basedataField = (IBasedataField) filterColumn.getLatestParent();
            filterF7Helper.setBasedataProp(basedataField);
            filterF7Helper.setMainOrg(basedataField.getName().equals(entityType.getMainOrg()));
        }
        filterF7Helper.setFilterColumn(filterColumn);
        if (filterColumn.getCaption() != null) {
            filterF7Helper.setCaption(filterColumn.getCaption().toString());
        }
        filterF7Helper.setBeforeF7SelectListeners(beforeF7SelectListeners);
        filterF7Helper.setAppId(entityType.getAppId());
        String checkRightAppId = filterContainer.getView().getFormShowParameter().getCheckRightAppId();
        filterF7Helper.setCheckRightAppId(StringUtils.isNotBlank(checkRightAppId) ? checkRightAppId
                : entityType.getAppId());
        filterF7Helper.setOrgFieldName(entityType.getMainOrg());
        filterF7Helper.setEntityTypeId(entityType.getName());
        filterF7Helper.setCurrentBillEntityTypeId(entityType.getName());
        return filterF7Helper;
    }

    /**
     * The base data type an F7 lists: the helper's, else the registered type of its referenced
     * entity, else the complex type of its base data field.
     */
    public static BasedataEntityType getBasedataEntityType(FilterF7Helper filterF7Helper) {
        if (filterF7Helper.getBasedataEntityType() != null) {
            return filterF7Helper.getBasedataEntityType();
        }
        if (StringUtils.isNotBlank(filterF7Helper.getRefEntityId())) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(filterF7Helper.getRefEntityId());
            if (type instanceof BasedataEntityType) {
                return (BasedataEntityType) type;
            }
        }
        IBasedataField basedataField = filterF7Helper.getBasedataField();
        if (basedataField != null && basedataField.getComplexType() instanceof BasedataEntityType) {
            return (BasedataEntityType) basedataField.getComplexType();
        }
        return null;
    }

    /**
     * Writes the rows picked in a base data F7 back to the filter field. The action id is
     * refEntityId$clientType$rowIndex$refPropKey$fieldName$$clientMethod; the client method gets
     * the ids and the display values (the referenced property, or the name when the field is the
     * base data itself). A cleared pick sends empty lists; a pick for the common filter is also
     * remembered as the selected common field.
     */
    public void closeCallBackForBaseData(ClosedCallBackEvent e, String[] actionIds) {
        if (!(e.getReturnData() instanceof ListSelectedRowCollection)) {
            return;
        }
        ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
        int clientType = Integer.parseInt(actionIds[1]);
        int rowIndex = Integer.parseInt(actionIds[2]);
        String refPropKey = actionIds[3];
        String fieldName = actionIds[4];
        String clientMethodName = actionIds[actionIds.length - 1];
        List<Object> ids = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        MainEntityType type = EntityMetadataCache.getDataEntityType(actionIds[0]);
        if (!rows.isClearFlag() && type != null) {
            List<Object> pkValues = new ArrayList<>();
            for (ListSelectedRow row : rows) {
                pkValues.add(row.getPrimaryKeyValue());
            }
            String displayProp = StringUtils.isNotBlank(refPropKey) && type.findProperty(refPropKey) != null
                    && type.findProperty(refPropKey) != type.getPrimaryKey() ? refPropKey
                    : type instanceof BasedataEntityType ? ((BasedataEntityType) type).getNameProperty() : "name";
            Map<Object, DynamicObject> objects = filterContainer.getModel().loadReferenceDataBatch(type,
                    pkValues.toArray());
            for (DynamicObject object : objects.values()) {
                ids.add(object.getPkValue().toString());
                Object value = object.get(displayProp);
                values.add(value == null ? "" : value.toString());
            }
        }
        if ("setCommonF7Value".equals(clientMethodName)) {
            selectedCommomFilterFieldName = fieldName;
            selectedCommomFilterFieldValues = ids;
        }
        IFormView view = filterContainer.getView();
        MessageProxy.sendBaseDataSetValueAction(filterContainer.getKey(), fieldName, view, clientType, rowIndex,
                clientMethodName, ids, values);
    }

    public String getSelectedCommomFilterFieldName() {
        return selectedCommomFilterFieldName;
    }

    public List<Object> getSelectedCommomFilterFieldValues() {
        return selectedCommomFilterFieldValues;
    }
}
