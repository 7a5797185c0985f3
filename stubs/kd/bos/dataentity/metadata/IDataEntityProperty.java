// Stand-in for the platform's data entity property interface.
package kd.bos.dataentity.metadata;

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
}
