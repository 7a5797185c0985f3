// Stand-in for the platform's list data provider: the source of a list's query result, its fields and its query.
package kd.bos.entity.list;

import java.util.List;

import kd.bos.entity.datamodel.ListField;

public interface IListDataProvider {
    QueryResult getQueryResult();

    List<ListField> getListFields();

    IQueryBuilder getQueryBuilder();
}
