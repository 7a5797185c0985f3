// Stand-in for the platform's filter model context: whether the panel combines its rows as one OR-capable expression.
package kd.bos.entity.filter;

public class FilterModelContext {
    private final boolean orQuery;

    public FilterModelContext(boolean orQuery) {
        this.orQuery = orQuery;
    }

    public boolean isOrQuery() {
        return orQuery;
    }
}
