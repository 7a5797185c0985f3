// Stand-in for the platform's grid configuration store: each user's rows per form and grid key, kept in memory as JSON.
package kd.bos.userconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.entity.operate.GridConfigurationRow;

public class GridConfigDAO {
    private static final Map<String, String> CONFIGS = new ConcurrentHashMap<>();

    private static String storeKey(String formId, String key) {
        return RequestContext.get().getCurrUserId() + "|" + formId + "|" + key;
    }

    public List<GridConfigurationRow> getGridConfig(String formId, String key) {
        String json = CONFIGS.get(storeKey(formId, key));
        return json == null ? new ArrayList<>() : JSON.parseArray(json, GridConfigurationRow.class);
    }

    public void saveGridConfig(String formId, String key, List<GridConfigurationRow> rows) {
        CONFIGS.put(storeKey(formId, key), JSON.toJSONString(rows));
    }

    public void deleteGridConfig(String formId, String key) {
        CONFIGS.remove(storeKey(formId, key));
    }
}
