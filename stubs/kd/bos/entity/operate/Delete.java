// Stand-in for the platform's delete operation: removes the rows from the store.
package kd.bos.entity.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.ORM;

public class Delete extends AbstractOperate {
    public Delete() {
        super("delete");
    }

    @Override
    protected void execute(DynamicObject row) {
        ORM.create().delete(row.getDataEntityType().getName(), new Object[]{row.getPkValue()});
    }
}
