// Stand-in for the platform's main entity type: the head of a bill or base-data entity.
package kd.bos.entity;

import kd.bos.entity.property.MainOrgProp;

public class MainEntityType extends EntityType {
    private String appId;
    private String dbRouteKey;
    private final PermissionControlType permissionControlType = new PermissionControlType();

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    public PermissionControlType getPermissionControlType() {
        return permissionControlType;
    }

    public MainOrgProp getMainOrgProperty() {
        for (Object p : getProperties()) {
            if (p instanceof MainOrgProp) {
                return (MainOrgProp) p;
            }
        }
        return null;
    }

    public String getMainOrg() {
        MainOrgProp p = getMainOrgProperty();
        return p == null ? null : p.getName();
    }
}
