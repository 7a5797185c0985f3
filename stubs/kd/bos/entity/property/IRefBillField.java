// Stand-in for the platform's bill reference field interface.
package kd.bos.entity.property;

public interface IRefBillField {
    String getBillEntityId();
}
