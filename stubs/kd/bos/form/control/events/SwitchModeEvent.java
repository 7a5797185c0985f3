// Stand-in for the platform's filter panel mode switch event: carries the search it caused.
package kd.bos.form.control.events;

import java.util.EventObject;

public class SwitchModeEvent extends EventObject {
    private SearchClickEvent searchClickEvent;

    public SwitchModeEvent(Object source) {
        super(source);
    }

    public SearchClickEvent getSearchClickEvent() {
        return searchClickEvent;
    }

    public void setSearchClickEvent(SearchClickEvent searchClickEvent) {
        this.searchClickEvent = searchClickEvent;
    }
}
