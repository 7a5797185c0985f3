/*
 * Supplies compare types for enum columns (boolean, checkbox, combo). The base class already takes
 * them from the column's FilterField, or from the enum groups when there is none, so nothing is
 * narrowed here.
 */
package kd.bos.report.processor;

/**
 * Header filter processor of enum columns.
 */
public class EnumProcessor extends AbstractProcessor {

}
