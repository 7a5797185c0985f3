// Stand-in for the platform's bill reference property: its value is a row of another bill.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.RefEntityType;

public class RefBillProp extends DynamicComplexProperty implements IRefBillField, IFieldHandle {
    private String billEntityId;
    private boolean showOnlyAudited;

    @Override
    public String getBillEntityId() {
        return billEntityId;
    }

    public void setBillEntityType(RefEntityType type) {
        setComplexType(type);
        this.billEntityId = type.getName();
    }

    public boolean isShowOnlyAudited() {
        return showOnlyAudited;
    }

    public void setShowOnlyAudited(boolean showOnlyAudited) {
        this.showOnlyAudited = showOnlyAudited;
    }

    @Override
    public String getFilterControlType() {
        return "text";
    }
}
