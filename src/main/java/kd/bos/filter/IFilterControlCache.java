/*
 * A filter control that keeps the filter values of its last search for the page; FilterContainer
 * implements it over its list cache.
 */
package kd.bos.filter;

/**
 * A filter control that keeps the filter values of its last search for the page.
 */
public interface IFilterControlCache {

    FilterContainerFilterValues getCachedFilterValues();

    void setCachedFilterValues(FilterContainerFilterValues cachedFilterValues);
}
