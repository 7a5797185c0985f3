/*
 * Carries the query parameters to verifyQuery. The first plugin that rejects them sets cancel, and
 * the caller then does not run the query. The cancel flag starts as false.
 */
package kd.bos.report.events;

import java.io.Serializable;

import kd.bos.entity.report.ReportQueryParam;
import kd.sdk.annotation.SdkPublic;

/**
 * Event that verifies the report query parameters.
 */
@SdkPublic
public class QueryEvent implements Serializable {

    private static final long serialVersionUID = 6742125017853612734L;
    private ReportQueryParam queryParam;
    private boolean cancel = false;

    public QueryEvent(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
