// Stand-in for the platform's event before a tree node is built (only named here).
package kd.bos.form.events;

public class BeforeBuildTreeNodeEvent {
}
