// Stand-in for the platform's listener called when a linked query switches back to the filter panel.
package kd.bos.form.control.events;

public interface SwitchModeListener {
    void switchMode(SwitchModeEvent evt);
}
