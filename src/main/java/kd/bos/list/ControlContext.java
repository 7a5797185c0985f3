/*
 * The state a filter container shares with the bill list it drives: the parsed filter parameters
 * and control filters the list binds its rows with, and the field rules the list columns are built
 * with.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterParameter;

/**
 * State a filter container shares with the bill list it drives. The container fills it with the
 * parsed filter (client query and fast query parameters, control filters, entry entity) and the
 * list binds its rows with the QFilters of those parameters. It also carries the field rules the
 * list columns are built with.
 */
public class ControlContext {

    private final FilterControlContext filterControlContext;
    private String filterControlKey;
    private String billFormId;
    private String billListEntityId;
    private String entryEntity;
    private final List<EntryEntityDto> entryEntityDtos = new ArrayList<>();
    private boolean lookup;
    private Set<String> canNotReadFields = new HashSet<>();
    private final List<String> blackFields = new ArrayList<>();
    private boolean singleOrgMode;
    private Map<String, List<CompareType>> fieldCompareTypeMap = new HashMap<>();
    private FilterParameter clientQueryFilterParameter = new FilterParameter();
    private FilterParameter fastQueryFilterParameter = new FilterParameter();
    private ControlFilters controlFilters;
    private boolean initDefaultValues;
    private boolean mainOrgNoLimit;
    private Map<String, String> selectFieldsCaptionMap = new HashMap<>();
    private final List<Long> selectedMainOrgIds = new ArrayList<>();
    private String routeKey;
    private String archiveKey;
    private boolean clearSelection;
    private final Map<String, ExtendedFlexDimensions> extendedFlexDimensions = new HashMap<>();

    public ControlContext(FilterControlContext filterControlContext) {
        this.filterControlContext = filterControlContext;
    }

    public FilterControlContext getFilterControlContext() {
        return filterControlContext;
    }

    public String getFilterControlKey() {
        return filterControlKey;
    }

    public void setFilterControlKey(String filterControlKey) {
        this.filterControlKey = filterControlKey;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    /**
     * Entity the bound list shows; null until a list shares this context.
     */
    public String getBillListEntityId() {
        return billListEntityId;
    }

    public void setBillListEntityId(String billListEntityId) {
        this.billListEntityId = billListEntityId;
    }

    public String getEntryEntity() {
        return entryEntity;
    }

    public void setEntryEntity(String entryEntity) {
        this.entryEntity = entryEntity;
    }

    public List<EntryEntityDto> getEntryEntityDtos() {
        return entryEntityDtos;
    }

    public boolean isLookup() {
        return lookup;
    }

    public void setLookup(boolean lookup) {
        this.lookup = lookup;
    }

    public Set<String> getCanNotReadFields() {
        return canNotReadFields;
    }

    public void setCanNotReadFields(Set<String> canNotReadFields) {
        this.canNotReadFields = canNotReadFields;
    }

    public List<String> getBlackFields() {
        return blackFields;
    }

    public boolean isSingleOrgMode() {
        return singleOrgMode;
    }

    public Map<String, List<CompareType>> getFieldCompareTypeMap() {
        return fieldCompareTypeMap;
    }

    public void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap) {
        this.fieldCompareTypeMap = fieldCompareTypeMap;
    }

    /**
     * Filter from the panel's common or scheme conditions; never null.
     */
    public FilterParameter getClientQueryFilterParameter() {
        return clientQueryFilterParameter;
    }

    public void setClientQueryFilterParameter(FilterParameter clientQueryFilterParameter) {
        this.clientQueryFilterParameter = clientQueryFilterParameter == null ? new FilterParameter()
                : clientQueryFilterParameter;
    }

    /**
     * Filter from the fast-search text; never null.
     */
    public FilterParameter getFastQueryFilterParameter() {
        return fastQueryFilterParameter;
    }

    public void setFastQueryFilterParameter(FilterParameter fastQueryFilterParameter) {
        this.fastQueryFilterParameter = fastQueryFilterParameter == null ? new FilterParameter()
                : fastQueryFilterParameter;
    }

    public void setControlFilters(ControlFilters controlFilters) {
        this.controlFilters = controlFilters;
    }

    /**
     * Control filters by field name; empty while none are set.
     */
    public Map<String, ControlFilter> getControlFiltersMap() {
        return controlFilters == null ? new HashMap<>() : controlFilters.getFilters();
    }

    public void setInitDefaultValues(boolean initDefaultValues) {
        this.initDefaultValues = initDefaultValues;
    }

    public void setMainOrgNoLimit(boolean mainOrgNoLimit) {
        this.mainOrgNoLimit = mainOrgNoLimit;
    }

    public Map<String, String> getSelectFieldsCaptionMap() {
        return selectFieldsCaptionMap;
    }

    public void setSelectFieldsCaptionMap(Map<String, String> selectFieldsCaptionMap) {
        this.selectFieldsCaptionMap = selectFieldsCaptionMap;
    }

    public List<Long> getSelectedMainOrgIds() {
        return selectedMainOrgIds;
    }

    public void setRouteKey(String routeKey) {
        this.routeKey = routeKey;
    }

    public void setArchiveKey(String archiveKey) {
        this.archiveKey = archiveKey;
    }

    public void setClearSelection(boolean clearSelection) {
        this.clearSelection = clearSelection;
    }

    /**
     * Registers the flex dimensions a flex filter column expanded, under that column's field name.
     */
    public void putExtendedFlexDimensions(ExtendedFlexDimensions dimensions) {
        extendedFlexDimensions.put(dimensions.getFieldName(), dimensions);
    }
}
