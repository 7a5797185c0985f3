/*
 * Supplies compare types for number columns (decimal, amount, qty, price, integer). The base
 * class already takes them from the column's FilterField, or from the number groups when there is
 * none, so nothing is narrowed here.
 */
package kd.bos.report.processor;

/**
 * Header filter processor of number columns.
 */
public class NumberProcessor extends AbstractProcessor {

}
