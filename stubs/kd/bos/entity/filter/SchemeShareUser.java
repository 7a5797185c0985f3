// Stand-in for the platform's user a filter scheme is shared with, stored as entity bos_schemeshareusers in table t_bas_schemeshareusers.
package kd.bos.entity.filter;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(name = "bos_schemeshareusers", dbTableName = "t_bas_schemeshareusers")
public class SchemeShareUser {
    private Long pkId;
    private Long id;
    private Long userId;
    private boolean isDefault;

    @SimplePropertyAttribute(isPrimaryKey = true, alias = "fpkid")
    public Long getPkId() {
        return pkId;
    }

    public void setPkId(Long pkId) {
        this.pkId = pkId;
    }

    @SimplePropertyAttribute(alias = "fid")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @SimplePropertyAttribute(alias = "fbasedataid")
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @SimplePropertyAttribute(alias = "fisdefault")
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
