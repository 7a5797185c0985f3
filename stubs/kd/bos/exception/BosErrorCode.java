// Stand-in for the platform's common error codes.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode systemError = new ErrorCode("systemError", "%s");
    public static final ErrorCode sQL = new ErrorCode("sQL", "%s");
    public static final ErrorCode fieldNotExist = new ErrorCode("fieldNotExist", "%s %s");
    public static final ErrorCode metaNotFound = new ErrorCode("metaNotFound", "%s");
    public static final ErrorCode paramError = new ErrorCode("paramError", "%s");
    public static final ErrorCode reportHeadEmpty = new ErrorCode("reportHeadEmpty", "%s");
    public static final ErrorCode reportPluginInitError = new ErrorCode("reportPluginInitError", "%s");
    public static final ErrorCode variableNameNotFound = new ErrorCode("variableNameNotFound", "%s");
}
