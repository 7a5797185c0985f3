// Stand-in for the platform's approver list field: a computed column naming the bill's current approvers.
package kd.bos.entity.datamodel;

public class ApproverListField extends ListField {
    private String showApproverType;

    public ApproverListField(String key) {
        super(key);
    }

    @Override
    public boolean isComplex() {
        return true;
    }

    public String getShowApproverType() {
        return showApproverType;
    }

    public void setShowApproverType(String showApproverType) {
        this.showApproverType = showApproverType;
    }
}
