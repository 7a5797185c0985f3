// Stand-in for the platform's form operation: its type (the operation key) and its work on the
// rows of an entity, done on the in-memory store.
package kd.bos.form.operate;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public abstract class AbstractOperate {
    private final String type;

    protected AbstractOperate(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    // Rows that exist get the operation; the others are not in the result's success list.
    public OperationResult execute(String entityName, List<Object> pks) {
        OperationResult result = new OperationResult();
        for (DynamicObject row : ORM.create().load(entityName, new QFilter[]{new QFilter("id", "in", pks)})) {
            execute(row);
            result.getSuccessPkIds().add(row.getPkValue());
        }
        result.setSuccess(result.getSuccessPkIds().size() == pks.size());
        return result;
    }

    protected abstract void execute(DynamicObject row);
}
