// Stand-in for the platform's list data provider: the source of a list's query result.
package kd.bos.entity.list;

public interface IListDataProvider {
    QueryResult getQueryResult();
}
