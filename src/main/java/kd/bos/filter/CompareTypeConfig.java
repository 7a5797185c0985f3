/*
 * The compare type configuration of a filter panel: which extra compare types which fields offer.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;

/**
 * 比较类型配置
 */
public class CompareTypeConfig {

    private List<CompareTypeField> compareTypeFields = new ArrayList<>();

    @CollectionPropertyAttribute(name = "CompareTypeFields", collectionItemPropertyType = CompareTypeField.class)
    public List<CompareTypeField> getCompareTypeFields() {
        return compareTypeFields;
    }

    public void setCompareTypeFields(List<CompareTypeField> compareTypeFields) {
        this.compareTypeFields = compareTypeFields == null ? new ArrayList<>() : compareTypeFields;
    }
}
