/*
 * Event handed to formatDisplayFilterField when the report form formats the query conditions it
 * shows. The slice only passes it through, so it carries nothing yet.
 */
package kd.bos.report.events;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * Event fired when the shown query conditions are formatted.
 */
@SdkPublic
public class FormatShowFilterEvent implements Serializable {

    private static final long serialVersionUID = -4017766235905385176L;
}
