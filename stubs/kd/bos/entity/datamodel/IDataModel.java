// Stand-in for the platform's form data model: the page's entity type and the user's settings.
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

public interface IDataModel {
    MainEntityType getDataEntityType();

    String getCurrUserSetting(String key);

    void setCurrUserSetting(long userId, String key, String value);
}
