/*
 * The state of a list page kept in the page cache under keys that start with the control key, since
 * the page's controls may be built afresh for every request; BillList and FilterContainer each keep
 * one.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.IPageCache;

/**
 * State of a list page kept in the page cache, because the platform may build the page's
 * controls afresh for every request. Each entry is stored under the page-cache key
 * "&lt;control key&gt;_&lt;name&gt;" and written as soon as it is set: plain values as strings,
 * objects as big objects. Reads of absent entries give empty values rather than null.
 */
public class ListCache {

    private final IPageCache pageCache;
    private final String key;

    public ListCache(IPageCache pageCache, String key) {
        this.pageCache = pageCache;
        this.key = key;
    }

    private String name(String name) {
        return key + "_" + name;
    }

    private String getString(String name) {
        return pageCache.get(name(name));
    }

    private void putString(String name, String value) {
        if (value == null) {
            pageCache.remove(name(name));
        } else {
            pageCache.put(name(name), value);
        }
    }

    private <T> T getObject(String name) {
        return pageCache.getBigObject(name(name));
    }

    private void putObject(String name, Object value) {
        if (value == null) {
            pageCache.removeBigObject(name(name));
        } else {
            pageCache.putBigObject(name(name), value);
        }
    }

    /**
     * Every setter writes through to the page cache, so nothing is left to save here.
     */
    public void savePageCache() {
    }

    /**
     * Id of the filter scheme the list was last searched with; "" when none.
     */
    public String getSchemeId() {
        String schemeId = getString("schemeId");
        return schemeId == null ? "" : schemeId;
    }

    public void setSchemeId(String schemeId) {
        putString("schemeId", schemeId);
    }

    /**
     * Filter mode the user switched to (1 flat, 0 traditional); empty when never switched.
     */
    public Optional<Integer> getFilterMode() {
        String mode = getString("filterMode");
        return mode == null ? Optional.empty() : Optional.of(Integer.valueOf(mode));
    }

    public void setFilterMode(int filterMode) {
        putString("filterMode", String.valueOf(filterMode));
    }

    /**
     * Flat-filter setting made at run time; empty when none was made.
     */
    public Optional<Boolean> isNewFilter() {
        String newFilter = getString("newFilter");
        return newFilter == null ? Optional.empty() : Optional.of(Boolean.valueOf(newFilter));
    }

    public void setNewFilter(boolean newFilter) {
        putString("newFilter", String.valueOf(newFilter));
    }

    /**
     * Whether the design (or the system parameter) asks for the flat filter panel.
     */
    public boolean isDesignerNewFilter() {
        return Boolean.parseBoolean(getString("designNewFilter"));
    }

    public void setDesignNewFilter(boolean designNewFilter) {
        putString("designNewFilter", String.valueOf(designNewFilter));
    }

    /**
     * Filter values of the last search; an empty set of values when none is cached.
     */
    public FilterContainerFilterValues getCachedFilterValues() {
        FilterContainerFilterValues values = getObject("cachedFilterValues");
        return values == null ? new FilterContainerFilterValues() : values;
    }

    public void setCachedFilterValues(FilterContainerFilterValues cachedFilterValues) {
        putObject("cachedFilterValues", cachedFilterValues);
    }

    /**
     * Bill ids a linked query opened the list with; empty when the list was not linked.
     */
    public LinkQueryPkIdCollection getLinkQueryPkIdCollection() {
        LinkQueryPkIdCollection pkIds = getObject("linkQueryPkIds");
        return pkIds == null ? new LinkQueryPkIdCollection() : pkIds;
    }

    public void putLinkQueryPkIdCollection(LinkQueryPkIdCollection linkQueryPkIdCollection) {
        putObject("linkQueryPkIds", linkQueryPkIdCollection);
    }

    /**
     * Values selected on the list's panel, by field; empty when none were stored.
     */
    public Map<String, Object> getSelectedValues() {
        Map<String, Object> values = getObject("selectedValues");
        return values == null ? new HashMap<>() : values;
    }

    public void setSelectedValues(Map<String, Object> selectedValues) {
        putObject("selectedValues", selectedValues);
    }

    /**
     * Entry entity the filter panel filters by first; the value setFirstEntryEntity stored.
     */
    public String getBillEntryEntity() {
        return getString("firstEntryEntity");
    }

    public void setFirstEntryEntity(String firstEntryEntity) {
        putString("firstEntryEntity", firstEntryEntity);
    }

    public void setEntryEntityDtos(List<EntryEntityDto> entryEntityDtos) {
        putObject("entryEntityDtos", entryEntityDtos);
    }

    public void setHasFlexFilter(boolean hasFlexFilter) {
        putString("hasFlexFilter", String.valueOf(hasFlexFilter));
    }

    public LocaleString getFilterContainerTitle() {
        return getObject("filterContainerTitle");
    }

    public void setFilterContainerTitle(LocaleString title) {
        putObject("filterContainerTitle", title);
    }

    /**
     * Page id of the open column-settings page of this list, if any.
     */
    public String getListColumnSettingPageId() {
        return getString("listColumnSettingPageId");
    }

    /**
     * Page id of the open sort-settings page of this list, if any.
     */
    public String getListSortSettingPageId() {
        return getString("listSortSettingPageId");
    }

    public void setUserListColumnSettingCache(UserListColumnSettingCache cache) {
        putObject("userListColumnSetting", cache);
    }

    public void setUserSortSettingCache(UserSortSettingCache cache) {
        putObject("userSortSetting", cache);
    }

    public void putSchemeTips(String schemeTips) {
        putString("schemeTips", schemeTips);
    }

    /**
     * Database route of the archive the list reads; "" when it reads the live data.
     */
    public String getRouteKey() {
        String routeKey = getString("routeKey");
        return routeKey == null ? "" : routeKey;
    }

    public String getArchiveKey() {
        return getString("archiveKey");
    }

    public void putArchiveKey(String archiveKey) {
        putString("archiveKey", archiveKey);
    }

    public boolean getIsQingViewAdded() {
        return Boolean.parseBoolean(getString("isQingViewAdded"));
    }

    /**
     * Client data index to list field key of the columns last sent to the grid.
     */
    public Map<String, String> getFieldKeyMap() {
        Map<String, String> fieldKeyMap = getObject("fieldKeyMap");
        return fieldKeyMap == null ? new HashMap<>() : fieldKeyMap;
    }

    public void putFieldKeyMap(Map<String, String> fieldKeyMap) {
        putObject("fieldKeyMap", fieldKeyMap);
    }

    /**
     * Distinct values of a column's header filter list, by header key; null when none are cached.
     */
    public List<String> getColumnFilterEnumValues(String fieldName) {
        return getObject("columnFilterEnumValues_" + fieldName);
    }

    /**
     * Caches a column's values and records the key among the cached ones.
     */
    public void putColumnFilterEnumValues(String fieldName, List<String> values) {
        putObject("columnFilterEnumValues_" + fieldName, values);
        List<String> fieldNames = getColumnFilterEnumFieldNames();
        if (!fieldNames.contains(fieldName)) {
            fieldNames.add(fieldName);
            putColumnFilterEnumFieldNames(fieldNames);
        }
    }

    public void removeColumnFilterEnumValues(String fieldName) {
        putObject("columnFilterEnumValues_" + fieldName, null);
    }

    /**
     * Header keys whose values are cached; empty when none.
     */
    public List<String> getColumnFilterEnumFieldNames() {
        List<String> fieldNames = getObject("columnFilterEnumFieldNames");
        return fieldNames == null ? new ArrayList<>() : new ArrayList<>(fieldNames);
    }

    public void putColumnFilterEnumFieldNames(List<String> fieldNames) {
        putObject("columnFilterEnumFieldNames", fieldNames);
    }

    public void removeColumnFilterEnumFieldNames() {
        putObject("columnFilterEnumFieldNames", null);
    }

    /**
     * Keys of every row of the list's current result, all pages, in order; each row's key is its
     * index in the result. Empty before the list has bound.
     */
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection rows = getObject("currentListAllRows");
        return rows == null ? new ListSelectedRowCollection() : rows;
    }

    public void putCurrentListAllRowCollection(ListSelectedRowCollection rows) {
        putObject("currentListAllRows", rows);
    }
}
