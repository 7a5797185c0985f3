// Stand-in for the platform's scope that lifts the sharded-table query limit; nothing is sharded here.
package kd.bos.xdb;

public class ExceedShardingQueryLimit implements AutoCloseable {
    public static ExceedShardingQueryLimit create() {
        return new ExceedShardingQueryLimit();
    }

    @Override
    public void close() {
        // No limit was lifted, so none is restored.
    }
}
