// Stand-in for the platform's depend-field event: listeners add, per filter field name, the fields
// it depends on.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.filter.DependField;

public class BaseDataColumnDependFieldSetEvent extends EventObject {
    private final Map<String, List<DependField>> dependField = new HashMap<>();

    public BaseDataColumnDependFieldSetEvent(Object source) {
        super(source);
    }

    public Map<String, List<DependField>> getDependField() {
        return dependField;
    }
}
