// Stand-in for the platform's data set exception.
package kd.bos.algo;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class AlgoException extends KDException {
    public AlgoException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
