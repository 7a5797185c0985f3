// Stand-in for the platform's filter metadata: the fixed table of compare types, picked by group or id.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterMetadata {
    private static final FilterMetadata INSTANCE = new FilterMetadata();

    private final List<CompareType> compareTypes = new ArrayList<>();

    private FilterMetadata() {
        for (CompareTypeEnum e : CompareTypeEnum.values()) {
            compareTypes.add(e.toCompareType());
        }
    }

    public static FilterMetadata get() {
        return INSTANCE;
    }

    public List<CompareType> getCompareTypes() {
        return compareTypes;
    }

    public List<CompareType> getCompareTypes(String groupIds) {
        Set<Integer> groups = new HashSet<>();
        for (String g : groupIds.split(",")) {
            if (!g.trim().isEmpty()) {
                groups.add(Integer.valueOf(g.trim()));
            }
        }
        List<CompareType> result = new ArrayList<>();
        for (CompareType ct : compareTypes) {
            if (groups.contains(ct.getGroupId())) {
                result.add(ct);
            }
        }
        return result;
    }

    public CompareType getCompareTypeByCompareTypeId(String id) {
        for (CompareType ct : compareTypes) {
            if (ct.getId().equals(id)) {
                return ct;
            }
        }
        return null;
    }
}
