// Stand-in for the platform's UserProp reference property.
package kd.bos.entity.property;

public class UserProp extends BasedataProp {
    public int getF7Style() {
        return 0;
    }
}
