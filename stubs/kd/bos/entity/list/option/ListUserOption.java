// Stand-in for the platform's per-user list options; holds the platform's defaults.
package kd.bos.entity.list.option;

import java.util.Map;

public class ListUserOption {
    private boolean mergeRow;
    private boolean gridStriped;
    private boolean cellSum;
    private boolean noHeaderSpan;
    private boolean showZero = true;
    private boolean hideSeq;

    public boolean isMergeRow(Map<String, Object> customParams) {
        return mergeRow;
    }

    public boolean isGridStriped() {
        return gridStriped;
    }

    public boolean isCellSum() {
        return cellSum;
    }

    public boolean isNoHeaderSpan() {
        return noHeaderSpan;
    }

    public boolean isShowZero() {
        return showZero;
    }

    public boolean isHideSeq() {
        return hideSeq;
    }
}
