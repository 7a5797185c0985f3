// Stand-in for the platform's flex field property: a reference to a flex value row whose dimensions FlexEntityMetaUtils lists by flex type.
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {
    private int flexTypeId;
    private String basePropertyKey;

    public int getFlexTypeId() {
        return flexTypeId;
    }

    public void setFlexTypeId(int flexTypeId) {
        this.flexTypeId = flexTypeId;
    }

    public String getBasePropertyKey() {
        return basePropertyKey;
    }

    public void setBasePropertyKey(String basePropertyKey) {
        this.basePropertyKey = basePropertyKey;
    }
}
