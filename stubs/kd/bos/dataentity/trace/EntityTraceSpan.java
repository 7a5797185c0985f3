// Stand-in for the platform's trace span: tracing is off here, so tags are dropped.
package kd.bos.dataentity.trace;

public class EntityTraceSpan implements AutoCloseable {
    public void addLocaleTag(String key, Object value) {
    }

    public void addTag(String key, String value) {
    }

    public boolean isRealtime() {
        return false;
    }

    @Override
    public void close() {
    }
}
