// Stand-in for the platform's FilterContainerInitEvent.
package kd.bos.form.control.events;

public class FilterContainerInitEvent {
}
