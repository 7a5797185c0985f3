/*
 * The filter values of one search of a filter container: the fast search rows, the common or scheme
 * rows under their key and the searched entry entity. The container keeps its last search's values
 * in the list cache and replays them from there.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterKeyValueCollections;

/**
 * The filter values of one search of a filter container: the fast search rows, the other rows
 * (common filter rows under "customfilter" or scheme rows under "schemefilter") and the entry
 * entity searched. A bean, so that it can be kept in the page cache as JSON.
 */
public class FilterContainerFilterValues {
    private static final String FASTFILTER = "fastfilter";

    private FilterKeyValueCollections fastFilterValues = new FilterKeyValueCollections();
    private FilterKeyValueCollections otherFilterValues = new FilterKeyValueCollections();
    private String entryEntity;

    public FilterContainerFilterValues() {
    }

    public FilterContainerFilterValues(List<Map<String, List<Object>>> fastFilter, String otherFilterKey,
            List<Map<String, List<Object>>> otherFilter, String entryEntity) {
        this.fastFilterValues = new FilterKeyValueCollections(FASTFILTER,
                fastFilter == null ? new ArrayList<>() : fastFilter);
        this.otherFilterValues = new FilterKeyValueCollections(otherFilterKey,
                otherFilter == null ? new ArrayList<>() : otherFilter);
        this.entryEntity = entryEntity;
    }

    public FilterContainerFilterValues(FilterKeyValueCollections fastFilterValues,
            FilterKeyValueCollections otherFilterValues) {
        this.fastFilterValues = fastFilterValues;
        this.otherFilterValues = otherFilterValues;
    }

    /**
     * True when nothing was searched yet: no fast rows and no key for the other rows. A search with
     * empty rows is not empty, so it is replayed as "no condition".
     */
    public boolean isEmpty() {
        return StringUtils.isBlank(otherFilterValues.getFilterKey())
                && fastFilterValues.getFilterValueCollection().isEmpty();
    }

    /**
     * The values as the container's search methods take them: "fastfilter" and the other key, each
     * mapped to its rows. Empty when nothing was searched.
     */
    public Map<String, List<Map<String, List<Object>>>> createMapFilterValues() {
        Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>(4);
        if (isEmpty()) {
            return filterValues;
        }
        filterValues.put(FASTFILTER, fastFilterValues.createFilterValuesList());
        if (StringUtils.isNotBlank(otherFilterValues.getFilterKey())) {
            filterValues.put(otherFilterValues.getFilterKey(), otherFilterValues.createFilterValuesList());
        }
        return filterValues;
    }

    public FilterKeyValueCollections getFastFilterValues() {
        return fastFilterValues;
    }

    public void setFastFilterValues(FilterKeyValueCollections fastFilterValues) {
        this.fastFilterValues = fastFilterValues;
    }

    public FilterKeyValueCollections getOtherFilterValues() {
        return otherFilterValues;
    }

    public void setOtherFilterValues(FilterKeyValueCollections otherFilterValues) {
        this.otherFilterValues = otherFilterValues;
    }

    public String getEntryEntity() {
        return entryEntity;
    }

    public void setEntryEntity(String entryEntity) {
        this.entryEntity = entryEntity;
    }
}
