// Stand-in for the platform's referenced bill entity type (the complex type of a bill reference field).
package kd.bos.entity;

public class RefEntityType extends MainEntityType {
    private String billNo;

    public RefEntityType() {
    }

    public RefEntityType(String name) {
        super(name);
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
}
