/*
 * Static helpers for a filter container's schemes: they clear or set the default flag, pick the
 * scheme in use and build the map the client shows for a scheme.
 */
package kd.bos.filter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterScheme;

/**
 * Default-scheme choice and the client form of filter schemes.
 */
public class FilterSchemeService {

    private FilterSchemeService() {
    }

    /**
     * Clears the default flag of every scheme, so none is marked as the one in use.
     */
    public static void initFilterSchemesToDefaultToFalse(List<FilterScheme> filterSchemes) {
        for (FilterScheme filterScheme : filterSchemes) {
            filterScheme.setDefault(false);
        }
    }

    /**
     * Marks the given scheme as the default and clears the flag of all others.
     */
    public static void initFilterSchemesToDefaultToFalseById(List<FilterScheme> filterSchemes,
            FilterScheme defaultScheme) {
        for (FilterScheme filterScheme : filterSchemes) {
            filterScheme.setDefault(filterScheme.getId() != null
                    && filterScheme.getId().equals(defaultScheme.getId()));
        }
    }

    /**
     * The scheme with the preferred id when it is in the list, otherwise the first scheme flagged
     * as default, otherwise null.
     */
    public static FilterScheme getDefaultScheme(List<FilterScheme> filterSchemes, String preferredSchemeId) {
        if (StringUtils.isNotBlank(preferredSchemeId)) {
            for (FilterScheme filterScheme : filterSchemes) {
                if (preferredSchemeId.equals(filterScheme.getId())) {
                    return filterScheme;
                }
            }
        }
        for (FilterScheme filterScheme : filterSchemes) {
            if (filterScheme.isDefault()) {
                return filterScheme;
            }
        }
        return null;
    }

    /**
     * The map the client shows for one scheme. isShared tells the client the scheme belongs in the
     * list of schemes shared with the user; the rows are encoded as codeType says.
     */
    public static Map<String, Object> createSchemeMap(FilterScheme filterScheme, boolean isShared,
            SchemeCodeType codeType) {
        Map<String, Object> schemeMap = new HashMap<>(16);
        schemeMap.put("id", filterScheme.getId());
        schemeMap.put("name", filterScheme.getSchemeName());
        schemeMap.put("isDefault", filterScheme.isDefault());
        schemeMap.put("isShare", filterScheme.isShare());
        schemeMap.put("isFixed", filterScheme.isFixed());
        schemeMap.put("shared", isShared);
        schemeMap.put("entryEntity", filterScheme.getEntryEntity());
        if (codeType == SchemeCodeType.BASE64) {
            schemeMap.put("scheme", filterScheme.getScheme());
        }
        return schemeMap;
    }
}
