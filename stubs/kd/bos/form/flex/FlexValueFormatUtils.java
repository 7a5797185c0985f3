// Stand-in for the platform's flex value helper: Qing analysis takes the id of a row's flex value.
package kd.bos.form.flex;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.FlexProp;

public class FlexValueFormatUtils {
    public static Object getQingValue(DynamicObject dr, FlexProp flexProp, String basePropKey) {
        Object value = dr.get(flexProp.getName());
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
