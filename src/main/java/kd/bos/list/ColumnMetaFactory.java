/*
 * Static registry that maps certain list column kinds to the service that handles them: a cloud
 * id, an app id and a service class name. Both maps are filled once in the static block and read
 * only through the two lookups, which return null for kinds that are not registered.
 */
package kd.bos.list;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import kd.bos.list.column.ListColumnMeta;

public final class ColumnMetaFactory {

    private static HashMap<ListColumnMeta, ServiceMeta> columnMetaMap;
    /**
     * This name set guards valueOf, so an unregistered key returns null instead of throwing
     * IllegalArgumentException.
     */
    private static Set<String> columnMetaKeys;

    static {
        columnMetaMap = new HashMap<ListColumnMeta, ServiceMeta>(16);
        columnMetaKeys = new HashSet<String>(16);

        // 凭证编号列
        columnMetaKeys.add(ListColumnMeta.VoucherNoListColumn.name());
        // The two-argument constructor supplies the default compare service name.
        columnMetaMap.put(ListColumnMeta.VoucherNoListColumn, new ServiceMeta("fi", "ai"));
        // 审批人列
        columnMetaKeys.add(ListColumnMeta.ApproverListColumn.name());
        columnMetaMap.put(ListColumnMeta.ApproverListColumn, new ServiceMeta("", "bos"));
        // 行政区划列
        columnMetaKeys.add(ListColumnMeta.AdminDivisionListColumn.name());
        // The only entry that names its own service class.
        columnMetaMap.put(ListColumnMeta.AdminDivisionListColumn,
            new ServiceMeta("", "bos", "kd.bos.mservice.list.svc.ListColumnCompareService"));
    }

    private ColumnMetaFactory() {
    }

    static ServiceMeta getServiceMeta(ListColumnMeta listColumnMeta) {
        return columnMetaMap.get(listColumnMeta);
    }

    /**
     * The key must equal an enum constant name exactly, including case.
     */
    public static ListColumnMeta getListColumnMeta(String key) {
        if (columnMetaKeys.contains(key)) {
            return ListColumnMeta.valueOf(key);
        }
        return null;
    }

    static class ServiceMeta {

        private final String cloudId;
        private final String appId;
        private final String serviceName;

        ServiceMeta(String cloudId, String appId, String serviceName) {
            this.cloudId = cloudId;
            this.appId = appId;
            this.serviceName = serviceName;
        }

        ServiceMeta(String cloudId, String appId) {
            this.cloudId = cloudId;
            this.appId = appId;
            this.serviceName = "kd.bos.mservice.list.ListColumnCompareService";
        }

        String getCloudId() {
            return cloudId;
        }

        String getAppId() {
            return appId;
        }

        String getServiceName() {
            return serviceName;
        }
    }

}
