package kd.bos.filter;

/**
 * Scheme filter column on the approvers of a bill's workflow.
 */
public class SchemeApproverFilterColumn extends SchemeFilterColumn {
}
