/*
 * The control type of a scheme filter column on a base data field, registered in CoreControlTypes;
 * it adds nothing to SchemeFilterColumn.
 */
package kd.bos.filter;

/**
 * Scheme filter column on a base-data field.
 */
public class SchemeBaseDataFilterColumn extends SchemeFilterColumn {
}
