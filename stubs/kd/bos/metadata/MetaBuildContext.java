// Stand-in for the platform's metadata build context: the app group and upgrade strategy a rebuild
// reads metadata under.
package kd.bos.metadata;

public class MetaBuildContext {
    private String rebuildAppGroup;
    private String upgradeStrategy;
    private boolean gray;

    public String getRebuildAppGroup() {
        return rebuildAppGroup;
    }

    public String getUpgradeStrategy() {
        return upgradeStrategy;
    }

    public boolean isGray() {
        return gray;
    }
}
