// Stand-in for the platform's listener called when a filter panel searches.
package kd.bos.form.control.events;

public interface SearchClickListener {
    void click(SearchClickEvent evt);
}
