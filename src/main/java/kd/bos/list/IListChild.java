/*
 * Lets a list child control be told which BillList owns it.
 */
package kd.bos.list;

import kd.sdk.annotation.SdkPublic;

/**
 * 列表子控件类
 * 
 */
@SdkPublic
public interface IListChild {
    
    void setParent(BillList list);
}
