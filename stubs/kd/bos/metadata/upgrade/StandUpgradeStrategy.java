// Stand-in for the platform's standard upgrade strategy: only named as a type.
package kd.bos.metadata.upgrade;

public class StandUpgradeStrategy implements UpgradeStrategy {
}
