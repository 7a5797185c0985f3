// Stand-in for the platform's event of a list switching its shown view: the view's key.
package kd.bos.form.control.events;

import java.util.EventObject;

public class ActiveViewEvent extends EventObject {
    private final String view;

    public ActiveViewEvent(Object source, String view) {
        super(source);
        this.view = view;
    }

    public String getView() {
        return view;
    }
}
