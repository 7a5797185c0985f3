/*
 * A compare type that a panel configuration may refer to by id; createCompareType gives each
 * configuration entry its own instance.
 */
package kd.bos.filter;

import kd.bos.entity.filter.CompareType;

/**
 * 比较类型模型
 */
public class CompareTypeModel {

    private final CompareType compareType;

    public CompareTypeModel(CompareType compareType) {
        this.compareType = compareType;
    }

    public String getId() {
        return compareType.getId();
    }

    public CompareType createCompareType() {
        return new CompareType(compareType.getId(), compareType.getName().getLocaleValue(), compareType.getOperate(),
                compareType.getValue(), compareType.getInputCtlType(), compareType.getClassName(),
                compareType.getGroupId());
    }
}
