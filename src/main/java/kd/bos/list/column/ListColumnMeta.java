/*
 * Names the enhanced list column kinds; create looks one up by its exact, case-sensitive constant
 * name and throws IllegalArgumentException for any other.
 */
package kd.bos.list.column;

/**
 * 列表增强支持的字段集合
 */
public enum ListColumnMeta {
    VoucherNoListColumn, //单据编号
    ApproverListColumn, //审核人
    AdminDivisionListColumn; //行政区域

    public static ListColumnMeta create(String value) {
        return Enum.valueOf(ListColumnMeta.class, value);
    }
}
