// Stand-in for the platform's form data model: the page's entity type and a settings map per user.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;

public class FormDataModel implements IDataModel {
    private static final Map<Long, Map<String, String>> USER_SETTINGS = new ConcurrentHashMap<>();

    private final MainEntityType dataEntityType;
    private final Map<String, Object> values = new HashMap<>();

    public FormDataModel(MainEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return dataEntityType;
    }

    @Override
    public String getCurrUserSetting(String key) {
        return USER_SETTINGS.computeIfAbsent(RequestContext.get().getCurrUserId(), k -> new HashMap<>()).get(key);
    }

    @Override
    public boolean setCurrUserSetting(long userId, String key, String value) {
        USER_SETTINGS.computeIfAbsent(userId, k -> new HashMap<>()).put(key, value);
        return true;
    }

    @Override
    public Object getValue(String name) {
        return values.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        values.put(name, value);
    }
}
