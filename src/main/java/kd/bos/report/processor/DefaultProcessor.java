/*
 * Used for column types that cannot be filtered yet (picture, flex, formula) and for unknown
 * types. It offers no compare type, so the filter info is always filter=false.
 */
package kd.bos.report.processor;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.CompareType;

/**
 * Header filter processor of columns without filtering.
 */
public class DefaultProcessor extends AbstractProcessor {

    @Override
    protected List<CompareType> getCompareTypes(List<CompareType> compareTypes) {
        return new ArrayList<>(0);
    }
}
