// Stand-in for the platform's form data model: the page's entity type, and the user settings kept in the user config table.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.userconfig.UserConfigQuery;

public class FormDataModel implements IDataModel {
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
        return new UserConfigQuery().getUserConfig(key, RequestContext.get().getCurrUserId()).getSetting();
    }

    @Override
    public boolean setCurrUserSetting(long userId, String key, String value) {
        new UserConfigQuery().saveUserConfig(key, userId, value);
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
