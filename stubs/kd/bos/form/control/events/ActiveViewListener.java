// Stand-in for the platform's listener of a list switching its shown view.
package kd.bos.form.control.events;

public interface ActiveViewListener {
    void activeView(ActiveViewEvent evt);
}
