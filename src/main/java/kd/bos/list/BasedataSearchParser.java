/*
 * Queries a base-data entity for one display field and returns a page of plain rows matching a
 * search key. parse matches the key against the number property and the name property when they
 * are not blank, plus the display field itself. It combines that search filter with the caller's
 * filter and a filter that rejects a single-space value. queryBaseDataCollections then runs one
 * query ordered by the display field with the given start and limit.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.IBasedataField;
import kd.bos.filter.helper.BaseDataSearchHelper;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;

class BasedataSearchParser {

    private final IBasedataField basedataProp;

    BasedataSearchParser(IBasedataField basedataProp) {
        this.basedataProp = basedataProp;
    }


    DynamicObjectCollection parse(String showfield, String searchKey, int start, int limit, QFilter qFilter) {
        BasedataEntityType dt = (BasedataEntityType) basedataProp.getComplexType();
        List<String> showFields = new ArrayList(2);
        showFields.add(showfield);
        List<String> searchFields = new ArrayList(10);
        if (StringUtils.isNotBlank(dt.getNumberProperty())){
            searchFields.add(dt.getNumberProperty());
        }
        if (StringUtils.isNotBlank(dt.getNameProperty())){
            searchFields.add(dt.getNameProperty());
        }
        searchFields.add(showfield);
        List<QFilter> qFilters = new ArrayList<>(10);
        QFilter searchFilter = BaseDataSearchHelper.getSearchFilter(searchKey, searchFields, dt.getName());
        // When no search filter is produced, only the caller's filter and the single-space
        // exclusion apply.
        if (searchFilter != null) {
            qFilters.add(searchFilter);
        }
        if (qFilter != null) {
            qFilters.add(qFilter);
        }
        qFilters.add(new QFilter(showfield, "!=", " "));
        return queryBaseDataCollections(dt.getName(), qFilters, String.join(",", showFields), showfield,
                start, limit);
    }

    private DynamicObjectCollection queryBaseDataCollections(String entityId, List<QFilter> qFilters, String selectFields, String orderBy, int start, int topSize) {
        ORM orm = ORM.create();
        // The query name includes the entity id. The DataSet is closed by try-with-resources after
        // its rows are copied into the returned plain collection.
        try (DataSet ds = orm.queryDataSet("kd.bos.list.BasedataSearchParser.queryBaseDataCollections." + entityId,
                entityId, selectFields, qFilters.toArray(new QFilter[0]),
                orderBy, start, topSize, WithEntityEntryDistinctable.get())) {
            return orm.toPlainDynamicObjectCollection(ds);
        }
    }
}
