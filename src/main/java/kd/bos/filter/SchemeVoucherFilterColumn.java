package kd.bos.filter;

/**
 * Scheme filter column on the voucher a bill produced.
 */
public class SchemeVoucherFilterColumn extends SchemeFilterColumn {
}
