// Stand-in for the platform's primary-key snapshot of a stored entity.
package kd.bos.dataentity.entity;

public class PkSnapshot {
    private final Object pkValue;

    public PkSnapshot(Object pkValue) {
        this.pkValue = pkValue;
    }

    public Object getPkValue() {
        return pkValue;
    }
}
