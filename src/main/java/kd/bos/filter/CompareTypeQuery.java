/*
 * Reads the compare types a panel configuration can refer to: every row of the filter metadata's
 * compare type table.
 */
package kd.bos.filter;

import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterMetadata;

/**
 * 比较类型查询
 */
public class CompareTypeQuery {

    private CompareTypeQuery() {
    }

    public static CompareTypeModelCollection getCompareTypeModelCollection() {
        CompareTypeModelCollection collection = new CompareTypeModelCollection();
        for (CompareTypeEnum compareTypeEnum : CompareTypeEnum.values()) {
            CompareType compareType = FilterMetadata.get().getCompareTypeByCompareTypeId(compareTypeEnum.getId());
            if (compareType != null) {
                collection.add(new CompareTypeModel(compareType));
            }
        }
        return collection;
    }
}
