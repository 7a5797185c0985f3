/*
 * A list column on a combo field with a show style that tells whether the item text, the item image
 * or both are shown; ComboListColumnAp sets it and ViewCommonUtil.getShowStyle reads it.
 */
package kd.bos.list;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

/**
 * List column of a combo field; its show style decides whether the client shows the item text,
 * the item image or both.
 */
@SdkPublic
public class ComboListColumn extends ListColumn {

    private int showStyle;

    @SimplePropertyAttribute
    public int getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }
}
