// Stand-in for the platform's shared filter scheme record, stored as entity bos_share_filterscheme.
package kd.bos.entity.filter;

import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(name = "bos_share_filterscheme")
public class ShareFilterScheme {
    private Long id;
    private String schemeId;
    private Date shareTime;

    @SimplePropertyAttribute(isPrimaryKey = true)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @SimplePropertyAttribute(name = "scheme")
    public String getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(String schemeId) {
        this.schemeId = schemeId;
    }

    @SimplePropertyAttribute
    public Date getShareTime() {
        return shareTime;
    }

    public void setShareTime(Date shareTime) {
        this.shareTime = shareTime;
    }
}
