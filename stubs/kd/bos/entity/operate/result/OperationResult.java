// Stand-in for the platform's operation result: the primary keys the operation succeeded on.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.IOperationResult;

public class OperationResult implements IOperationResult {
    private final List<Object> successPkIds = new ArrayList<>();
    private boolean success = true;

    @Override
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
