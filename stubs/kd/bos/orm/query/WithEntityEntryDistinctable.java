// Stand-in for the platform's query option that keeps one result row per entity and entry row; the in-memory store returns one row per stored entity anyway.
package kd.bos.orm.query;

public class WithEntityEntryDistinctable {
    private static final WithEntityEntryDistinctable INSTANCE = new WithEntityEntryDistinctable();

    public static WithEntityEntryDistinctable get() {
        return INSTANCE;
    }
}
