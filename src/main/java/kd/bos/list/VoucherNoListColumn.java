/*
 * The control type of a list column that shows the number of the voucher a bill produced;
 * ColumnMetaFactory sends its header filter and sort to the voucher column service.
 */
package kd.bos.list;

/**
 * List column that shows the number of the voucher a bill produced; its header filter and sort
 * are served by the voucher column service (see ColumnMetaFactory).
 */
public class VoucherNoListColumn extends ListColumn {
}
