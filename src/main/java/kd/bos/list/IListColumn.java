/*
 * A column of a list grid: its owner wires it to the parent container, view key and field rules
 * before it asks for the client map with createColumn, and addFieldSet names the fields the list
 * query must load for it.
 */
package kd.bos.list;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.form.container.Container;

/**
 * A column of a list grid. Its owner wires it to its parent container, view key and field rules
 * (setParent, setParentViewKey, setContext) before it asks for its client map with createColumn;
 * addFieldSet registers the fields the list query must load for the column.
 */
public interface IListColumn extends IListColumnConfig {

    void setListFieldKey(String listFieldKey);

    SeqColumnType getSeqColType();

    int getSeq();

    void setSeq(int seq);

    void setWidth(LocaleString width);

    String getEntityName();

    void setEntityName(String entityName);

    void setEntityCaption(LocaleString entityCaption);

    void setHeaderField(boolean headerField);

    void setBlackFields(List<String> blackFields);

    Container getParent();

    void setParent(Container parent);

    String getParentViewKey();

    void setParentViewKey(String parentViewKey);

    ListColumnContext getContext();

    void setContext(ListColumnContext context);

    /**
     * The column's map for the client grid.
     */
    Map<String, Object> createColumn(MainEntityType entityType);

    /**
     * Adds the fields the column shows to fieldSet, keyed by field key. With withoutDetailEntry,
     * fields of entries are left out.
     */
    void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry,
            boolean isListShowParameter, boolean isLookUp);

    /**
     * Whether the column is left out of the grid: its visibility bits (after the user's settings)
     * do not include the kind of list shown.
     */
    default boolean isListColumnHidden(EntityType entityType, boolean isListShowParameter, boolean isLookUp) {
        return !ViewCommonUtil.getListColumnVisible(isListShowParameter, isLookUp, getUserVisible());
    }

    /**
     * Whether the column may still be sorted and filtered when its field has no alias.
     */
    default boolean isBlankFieldCanOrderAndFilter() {
        return false;
    }

    /**
     * Context a column service needs for the column; null for columns served locally.
     */
    default Map<String, String> getColumnServiceContext() {
        return null;
    }
}
