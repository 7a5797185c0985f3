// Stand-in for the platform's order-by field: a field name and its sort direction.
package kd.bos.entity.filter;

public class OrderByField {
    private final String fieldName;
    private final SortType sortType;

    public OrderByField(String fieldName, SortType sortType) {
        this.fieldName = fieldName;
        this.sortType = sortType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public SortType getSortType() {
        return sortType;
    }

    String toSQLString() {
        if (sortType == SortType.Desc) {
            return fieldName + " desc";
        }
        return sortType == SortType.Asc ? fieldName + " asc" : null;
    }
}
