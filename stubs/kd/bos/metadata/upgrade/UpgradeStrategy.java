// Stand-in for the platform's upgrade strategy: only named as a type.
package kd.bos.metadata.upgrade;

public interface UpgradeStrategy {
}
