// Stand-in for the platform's org view scheme of an org field.
package kd.bos.entity.property.org;

public class OrgViewSchemeProp {
    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
