// Stand-in for the platform's shared filter scheme record, stored as entity bos_share_filterscheme in table t_bas_sharefilterscheme.
package kd.bos.entity.filter;

import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(name = "bos_share_filterscheme", dbTableName = "t_bas_sharefilterscheme")
public class ShareFilterScheme {
    private Long id;
    private String schemeId;
    private Date shareTime;

    @SimplePropertyAttribute(isPrimaryKey = true, alias = "fid")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @SimplePropertyAttribute(name = "scheme", alias = "fschemeid")
    public String getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(String schemeId) {
        this.schemeId = schemeId;
    }

    @SimplePropertyAttribute(alias = "fsharetime")
    public Date getShareTime() {
        return shareTime;
    }

    public void setShareTime(Date shareTime) {
        this.shareTime = shareTime;
    }
}
