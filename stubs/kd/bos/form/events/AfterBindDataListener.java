// Stand-in for the platform's listener called after a control binds its data.
package kd.bos.form.events;

public interface AfterBindDataListener {
    void afterBindData(AfterBindDataEvent evt);
}
