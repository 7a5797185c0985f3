/*
 * The control type of a scheme filter column on the approvers of a bill's workflow, registered in
 * CoreControlTypes; it adds nothing to SchemeFilterColumn.
 */
package kd.bos.filter;

/**
 * Scheme filter column on the approvers of a bill's workflow.
 */
public class SchemeApproverFilterColumn extends SchemeFilterColumn {
}
