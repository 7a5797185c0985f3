/*
 * Sends a filter panel the archive state it draws its archive switch from: the listed entity, its
 * database route key and the archive the user last picked.
 */
package kd.bos.filter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IClientViewProxy;

/**
 * Sends the archive state of the listed entity to the filter panel, which draws its archive
 * switch from it: the entity, its database route and the archive the user last picked (null for
 * the current data).
 */
public class ArchiveUIProxy {
    private final FilterContainer filterContainer;
    private final String dbRouteKey;
    private final String entityName;

    public ArchiveUIProxy(FilterContainer filterContainer, String dbRouteKey, String entityName) {
        this.filterContainer = filterContainer;
        this.dbRouteKey = dbRouteKey;
        this.entityName = entityName;
    }

    public void setArchiveInfo() {
        Map<String, Object> archiveInfo = new HashMap<>(4);
        archiveInfo.put("entity", entityName);
        archiveInfo.put("routeKey", dbRouteKey);
        archiveInfo.put("archiveKey", filterContainer.getListCache().getArchiveKey());
        IClientViewProxy proxy = filterContainer.getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(filterContainer.getKey(), "setArchiveInfo", archiveInfo);
    }
}
