// Stand-in for the platform's sharded-database error codes.
package kd.bos.exception;

public class XDBErrorCode {
    public static final ErrorCode exceedShardingTableQueryLimit = new ErrorCode("exceedShardingTableQueryLimit", "%s");
}
