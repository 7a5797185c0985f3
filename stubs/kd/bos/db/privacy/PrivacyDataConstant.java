// Stand-in for the platform's privacy constants: the error code of a refused decrypt.
package kd.bos.db.privacy;

import kd.bos.exception.ErrorCode;

public class PrivacyDataConstant {
    public static final ErrorCode ERRORCODE = new ErrorCode("bos.privacy.nodecryptpermission",
            "No permission to view the plain text.");
}
