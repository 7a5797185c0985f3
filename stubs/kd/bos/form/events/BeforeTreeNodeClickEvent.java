// Stand-in for the platform's event before a tree node click (only named here).
package kd.bos.form.events;

public class BeforeTreeNodeClickEvent {
}
