// Stand-in for the platform's filter scheme data handed to scheme validators and save callbacks.
package kd.bos.form.control.events.filter;

import kd.bos.entity.filter.FilterScheme;

public class FilterSchemeDto {
    private final FilterScheme filterScheme;

    public FilterSchemeDto(FilterScheme filterScheme) {
        this.filterScheme = filterScheme;
    }

    public FilterScheme getFilterScheme() {
        return filterScheme;
    }

    public String getSchemeId() {
        return filterScheme.getId();
    }
}
