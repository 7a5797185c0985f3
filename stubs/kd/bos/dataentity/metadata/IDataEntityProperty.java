// Stand-in for the platform's data entity property interface.
package kd.bos.dataentity.metadata;

import java.sql.Types;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    LocaleString getDisplayName();

    IDataEntityType getParent();

    Class<?> getPropertyType();

    Object getValue(Object dataEntity);

    default Object getValueFast(Object dataEntity) {
        return getValue(dataEntity);
    }

    void setValue(Object dataEntity, Object value);

    String getAlias();

    // The java.sql.Types code of the property's column, from its value type.
    default int getDbType() {
        Class<?> type = getPropertyType();
        if (type == Long.class) {
            return Types.BIGINT;
        }
        if (type == Integer.class) {
            return Types.INTEGER;
        }
        return type == String.class ? Types.VARCHAR : Types.OTHER;
    }
}
