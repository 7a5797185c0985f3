// Stand-in for the platform's OrgProp reference property.
package kd.bos.entity.property;

import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.orm.query.QFilter;

public class OrgProp extends BasedataProp {
    private String orgFunc;
    private OrgViewSchemeProp orgViewScheme;

    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }

    public OrgViewSchemeProp getOrgViewScheme() {
        return orgViewScheme;
    }

    public int getF7Style() {
        return 0;
    }

    public QFilter getBizOrgFilter() {
        return null;
    }
}
