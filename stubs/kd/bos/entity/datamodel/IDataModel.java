// Stand-in for the platform's form data model: the page's entity type, field values, the user's settings and referenced rows from the ORM store.
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public interface IDataModel {
    MainEntityType getDataEntityType();

    String getCurrUserSetting(String key);

    boolean setCurrUserSetting(long userId, String key, String value);

    Object getValue(String name);

    void setValue(String name, Object value);

    default Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType type, Object[] pks) {
        IDataEntityProperty pk = type.getPrimaryKey();
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        QFilter filter = new QFilter(pk == null ? "id" : pk.getName(), "in", Arrays.asList(pks));
        for (DynamicObject row : ORM.create().load(type.getName(), new QFilter[]{filter})) {
            rows.put(row.getPkValue(), row);
        }
        return rows;
    }
}
