/*
 * Maps sort directions to the integer codes 0, 1 and 2 and back.
 */
package kd.bos.list.column;

public enum SortType {
    NotOrder(0), ASC(1), DESC(2);
    final int value;

    public int getValue() {
        return value;
    }

    SortType(int value) {
        this.value = value;
    }

    /**
     * Any unmatched code falls back to NotOrder, so 2 gives DESC but 7 gives NotOrder.
     */
    public static SortType createSortType(int value){
        for (SortType s : SortType.values()) {
            if (s.getValue() == value){
                return s;
            }
        }
        return NotOrder;
    }
}
