// Stand-in for the platform's trace hint.
package kd.bos.dataentity.trace;

public class EntityTraceHint {
    private static final EntityTraceHint HINT = new EntityTraceHint();

    public static EntityTraceHint getHintDisLinkAPM() {
        return HINT;
    }

    public static EntityTraceHint getHintLinkAPM() {
        return HINT;
    }
}
