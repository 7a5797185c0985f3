// Stand-in for the platform's status operations: "disable" sets a row's enable to "0", "enable" to "1".
package kd.bos.entity.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.ORM;

public class StatusConvert extends AbstractOperate {
    public StatusConvert(String type) {
        super(type);
    }

    @Override
    protected void execute(DynamicObject row) {
        row.set("enable", "disable".equals(getType()) ? "0" : "1");
        ORM.create().save(row);
    }
}
