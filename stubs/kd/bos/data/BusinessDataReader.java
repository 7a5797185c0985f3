// Stand-in for the platform's cached entity reader: loads matching rows from the in-memory ORM store, keyed by primary key.
package kd.bos.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataReader {
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject row : ORM.create().load(entityName, filters)) {
            result.put(row.getPkValue(), row);
        }
        return result;
    }
}
