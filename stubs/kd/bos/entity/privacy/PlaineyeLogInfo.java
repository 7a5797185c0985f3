// Stand-in for the platform's plain-text reveal log entry.
package kd.bos.entity.privacy;

public class PlaineyeLogInfo {
    private String billno;
    private String fieldIdent;
    private String fielDesc;
    private String fentity_number;
    private String opTerminal;
    private String opType;
    private long orgId;
    private long currUserId;

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getFieldIdent() {
        return fieldIdent;
    }

    public void setFieldIdent(String fieldIdent) {
        this.fieldIdent = fieldIdent;
    }

    public String getFielDesc() {
        return fielDesc;
    }

    public void setFielDesc(String fielDesc) {
        this.fielDesc = fielDesc;
    }

    public String getFentity_number() {
        return fentity_number;
    }

    public void setFentity_number(String fentity_number) {
        this.fentity_number = fentity_number;
    }

    public String getOpTerminal() {
        return opTerminal;
    }

    public void setOpTerminal(String opTerminal) {
        this.opTerminal = opTerminal;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
