// Stand-in for the platform's listener called before a control binds its data.
package kd.bos.form.events;

public interface BeforeBindDataListener {
    void beforeBindData(BeforeBindDataEvent evt);
}
