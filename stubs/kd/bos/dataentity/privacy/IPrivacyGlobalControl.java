// Stand-in for the platform's global privacy settings: whether users may toggle plain text.
package kd.bos.dataentity.privacy;

public interface IPrivacyGlobalControl {
    boolean isEyeSwitch();
}
