// Stand-in for the platform's listener called after a filter panel search.
package kd.bos.form.control.events;

public interface AfterSearchClickListener {
    void click(SearchClickEvent evt);
}
