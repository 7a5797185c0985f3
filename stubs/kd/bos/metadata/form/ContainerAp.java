// Stand-in for the platform's design-time container: a control holding child controls; the runtime
// container gets the runtime controls of its children as items, and the client map their maps.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

public class ContainerAp<T extends Container> extends ControlAp<Container> {
    private List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T buildRuntimeControl() {
        T ctl = (T) super.buildRuntimeControl();
        if (ctl != null) {
            buildRuntimeChildControls(ctl);
        }
        return ctl;
    }

    @Override
    protected T createRuntimeControl() {
        // In this stub, a plain container makes no runtime control, so buildRuntimeControl gives
        // null and its children are never built.
        return null;
    }

    protected void buildRuntimeChildControls(Container ctl) {
        for (ControlAp<?> item : items) {
            if (item.getFormMetadata() == null) {
                item.setFormMetadata(formMetadata);
            }
            Control child = item.buildRuntimeControl();
            if (child != null) {
                ctl.getItems().add(child);
            }
        }
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        createChildControls(ctl);
        return ctl;
    }

    protected void createChildControls(Map<String, Object> ctl) {
        List<Map<String, Object>> children = new ArrayList<>(items.size());
        for (ControlAp<?> item : items) {
            children.add(item.createControl());
        }
        ctl.put("items", children);
    }
}
