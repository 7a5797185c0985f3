/*
 * Reads the compare types a panel configuration can refer to: every row of the filter metadata's
 * compare type table.
 */
package kd.bos.filter;

import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterMetadata;

/**
 * 比较类型查询
 */
public class CompareTypeQuery {

    private CompareTypeQuery() {
    }

    public static CompareTypeModelCollection getCompareTypeModelCollection() {
        CompareTypeModelCollection collection = new CompareTypeModelCollection();
        for (CompareType compareType : FilterMetadata.get().getCompareTypes()) {
            collection.add(new CompareTypeModel(compareType));
        }
        return collection;
    }
}
