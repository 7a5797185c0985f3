// Stand-in for the platform's event of a tree node refresh (only named here).
package kd.bos.form.control.events;

public class RefreshNodeEvent {
}
