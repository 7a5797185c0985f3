// Stand-in for the platform's form metadata: the form's design-time controls (one flat list, linked by
// parent id), its model type and the entity metadata bound to it.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.entity.EntityMetadata;

public class FormMetadata {
    private String id;
    private String key;
    private String entityId;
    private String modelType = "DynamicFormModel";
    private EntityMetadata entityMetadata;
    private MetaBuildContext buildContext;
    private final List<ControlAp<?>> items = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    public void bindEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }

    public MetaBuildContext getBuildContext() {
        return buildContext;
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public ControlAp<?> getItem(String id) {
        for (ControlAp<?> item : items) {
            if (item.getId() != null && item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    // Adds the control and, for a container, its children (recursively) to the flat list: each gets
    // this form and, unless set, its container's id as parent id.
    public void addItem(ControlAp<?> item) {
        item.setFormMetadata(this);
        items.add(item);
        if (item instanceof ContainerAp) {
            for (ControlAp<?> child : ((ContainerAp<?>) item).getItems()) {
                if (child.getParentId() == null) {
                    child.setParentId(item.getId());
                }
                addItem(child);
            }
        }
    }
}
