package kd.bos.list;

/**
 * List column that shows the number of the voucher a bill produced; its header filter and sort
 * are served by the voucher column service (see ColumnMetaFactory).
 */
public class VoucherNoListColumn extends ListColumn {
}
