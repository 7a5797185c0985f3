// Stand-in for the platform's transaction scope: hands out a handle the caller closes and may mark for rollback.
package kd.bos.db.tx;

public class TX {
    public static TXHandle requiresNew() {
        return new TXHandle();
    }

    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }
}
