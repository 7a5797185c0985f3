/*
 * The control type of a scheme filter column on the voucher a bill produced, registered in
 * CoreControlTypes; it adds nothing to SchemeFilterColumn.
 */
package kd.bos.filter;

/**
 * Scheme filter column on the voucher a bill produced.
 */
public class SchemeVoucherFilterColumn extends SchemeFilterColumn {
}
