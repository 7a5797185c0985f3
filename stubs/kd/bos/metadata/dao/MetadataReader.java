// Stand-in for the platform's design metadata reader: reads what the start registered with MetadataDao.
package kd.bos.metadata.dao;

import kd.bos.dataentity.metadata.clr.DataEntityType;

public class MetadataReader {
    public void setAppGroup(String appGroup) {
        // Registered metadata belongs to no app group.
    }

    public void setUpgradeStrategy(String upgradeStrategy) {
        // Registered metadata is current; there is nothing to upgrade.
    }

    public Object readMeta(String id, DataEntityType dataEntityType, boolean loadAll) {
        return MetadataDao.readRuntimeMeta(id, MetaCategory.Entity);
    }

    public Object readMeta(String id, MetaCategory category) {
        return MetadataDao.readRuntimeMeta(id, category);
    }

    public String loadIdByNumber(String number, MetaCategory category) {
        return MetadataDao.getIdByNumber(number, category);
    }

    public String getEntityNumberById(String id) {
        return MetadataDao.getNumberById(id, MetaCategory.Entity);
    }
}
