// Stand-in for the platform's listener called when a filter panel has set up its filter views.
package kd.bos.form.control.events;

public interface FilterContainerInitListener {
    void filterContainerInit(FilterContainerInitEvent evt);
}
