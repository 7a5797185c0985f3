// Stand-in for the platform's event that lets a base data controller set the parameters of the F7
// list a base data field opens.
package kd.bos.form.field.events;

import kd.bos.entity.property.IBasedataField;
import kd.bos.list.ListShowParameter;

public class SetShowFormCustomParamControllerEvent {
    private final IBasedataField basedataField;
    private final ListShowParameter listShowParameter;

    public SetShowFormCustomParamControllerEvent(IBasedataField basedataField, ListShowParameter listShowParameter) {
        this.basedataField = basedataField;
        this.listShowParameter = listShowParameter;
    }

    public IBasedataField getBasedataField() {
        return basedataField;
    }

    public ListShowParameter getListShowParameter() {
        return listShowParameter;
    }
}
