// Stand-in for the platform's query result set: rows read once, in order.
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, AutoCloseable {
    RowMeta getRowMeta();

    boolean hasNext();

    Row next();

    @Override
    void close();
}
