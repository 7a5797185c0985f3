// Stand-in for the platform's event of a list row expand click (only named here).
package kd.bos.form.field.events;

public class ListExpandEvent {
}
