// Stand-in for the platform's decimal column description: the value with the scale of its decimal property.
package kd.bos.entity.list.column;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.DecimalProp;

public class DecimalColumnDesc extends AbstractColumnDesc {
    public DecimalColumnDesc(String key, DecimalProp property) {
        super(key, property);
    }

    @Override
    public Object getValue(DynamicObject row) {
        Object value = super.getValue(row);
        return value instanceof BigDecimal
                ? ((BigDecimal) value).setScale(((DecimalProp) getFieldProp()).getScale(), RoundingMode.HALF_UP) : value;
    }
}
