// Stand-in for the platform's item of a list operation column: a link that runs an operation, with
// the permission it needs.
package kd.bos.form.operatecol;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class OperationColItem implements Serializable {
    private String key;
    private LocaleString name;
    private String operationKey;
    private String permissionId;

    public OperationColItem() {
    }

    public OperationColItem(OperationColItem item) {
        this.key = item.key;
        this.name = item.name;
        this.operationKey = item.operationKey;
        this.permissionId = item.permissionId;
    }

    @SimplePropertyAttribute(name = "Key")
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @SimplePropertyAttribute(name = "Name")
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute(name = "OperationKey")
    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(String permissionId) {
        this.permissionId = permissionId;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", key);
        control.put("name", name);
        control.put("opk", operationKey);
        control.put("permissionId", permissionId);
        return control;
    }
}
