// Stand-in for the platform's privacy property.
package kd.bos.entity.property;

public interface PrivacyProp {
}
