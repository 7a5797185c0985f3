/*
 * Lets a plugin restrict which flex dimensions a report shows. A plugin adds flex field ids to
 * getFlexProperty; when the list is not empty, ReportList caches it as JSON under "flexParam" and
 * FlexColumnSplitService keeps only those dimensions. The list starts empty.
 */
package kd.bos.report.events;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

/**
 * Event that sets the flex dimensions a report shows.
 */
@SdkPublic
public class FlexEvent implements Serializable {

    private static final long serialVersionUID = 8243977540170360143L;
    private List<String> flexProperty = new ArrayList<>(10);

    public List<String> getFlexProperty() {
        return flexProperty;
    }

    public void setFlexProperty(List<String> flexProperty) {
        this.flexProperty = flexProperty;
    }
}
