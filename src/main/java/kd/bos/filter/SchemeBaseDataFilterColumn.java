package kd.bos.filter;

/**
 * Scheme filter column on a base-data field.
 */
public class SchemeBaseDataFilterColumn extends SchemeFilterColumn {
}
