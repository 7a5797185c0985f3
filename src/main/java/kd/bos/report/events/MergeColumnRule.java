/*
 * One cell-merge rule for export, collected in ReportExportInitializeEvent and handed to every
 * exporter instance. The slice only passes the rules through, so a rule carries nothing yet.
 */
package kd.bos.report.events;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * Cell-merge rule for report export.
 */
@SdkPublic
public class MergeColumnRule implements Serializable {

    private static final long serialVersionUID = 2911427606346207552L;
}
