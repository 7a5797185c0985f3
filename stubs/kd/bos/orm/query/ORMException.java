// Stand-in for the platform's ORM exception and its error codes.
package kd.bos.orm.query;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class ORMException extends KDException {
    public static final ErrorCode excessiveInParameters = new ErrorCode("excessiveInParameters", "%s");

    public ORMException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
