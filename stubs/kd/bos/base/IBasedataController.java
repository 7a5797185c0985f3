// Stand-in for the platform's base data controller: a base data entity's hook on the F7 list its fields open.
package kd.bos.base;

import kd.bos.form.field.events.SetShowFormCustomParamControllerEvent;

public interface IBasedataController {
    void setShowFormCustomParam(SetShowFormCustomParamControllerEvent evt);
}
