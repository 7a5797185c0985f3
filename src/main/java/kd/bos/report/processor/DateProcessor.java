/*
 * Supplies compare types for date columns. The base class already takes them from the column's
 * FilterField, or from the date groups when there is none, so nothing is narrowed here.
 */
package kd.bos.report.processor;

/**
 * Header filter processor of date columns.
 */
public class DateProcessor extends AbstractProcessor {

}
