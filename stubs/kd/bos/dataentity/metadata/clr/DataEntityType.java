// Stand-in for the platform's entity type of a Java bean class: its @SimplePropertyAttribute getters are the stored properties (with their columns when the class names a table).
package kd.bos.dataentity.metadata.clr;

import java.beans.Introspector;
import java.lang.reflect.Method;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.ORM;

public class DataEntityType implements IDataEntityType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final DynamicObjectType rowType;
    private IDataEntityProperty primaryKey;

    public DataEntityType(Class<?> beanType) {
        DataEntityTypeAttribute entity = beanType.getAnnotation(DataEntityTypeAttribute.class);
        name = entity != null && !entity.name().isEmpty() ? entity.name() : beanType.getSimpleName();
        rowType = new DynamicObjectType(name);
        rowType.setAlias(entity == null ? "" : entity.dbTableName());
        for (Method getter : beanType.getMethods()) {
            SimplePropertyAttribute attr = getter.getAnnotation(SimplePropertyAttribute.class);
            if (attr == null || getter.getParameterCount() != 0) {
                continue;
            }
            String beanName = Introspector.decapitalize(getter.getName().replaceFirst("^(get|is)", ""));
            BeanProperty prop = new BeanProperty(attr.name().isEmpty() ? beanName : attr.name(), getter);
            properties.add(prop);
            DynamicProperty column = new DynamicProperty(prop.getName(), getter.getReturnType());
            column.setAlias(attr.alias());
            rowType.addProperty(column);
            if (attr.isPrimaryKey()) {
                primaryKey = prop;
                rowType.setPrimaryKey(column);
            }
        }
        if (!rowType.getAlias().isEmpty()) {
            ORM.keepInTable(rowType);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    @Override
    public IDataEntityProperty getPrimaryKey() {
        return primaryKey;
    }

    @Override
    public IDataEntityType getParent() {
        return null;
    }

    /**
     * Has an empty body in this stub, so no key snapshot is kept on the entity, whereas the
     * platform records the given snapshots.
     */
    public void setPkSnapshot(Object dataEntity, PkSnapshotSet pkSnapshotSet) {
    }

    public DynamicObject toDynamicObject(Object dataEntity) {
        DynamicObject row = new DynamicObject(rowType);
        for (IDataEntityProperty prop : properties) {
            row.set(prop.getName(), prop.getValue(dataEntity));
        }
        return row;
    }

    private final class BeanProperty implements IDataEntityProperty {
        private final String propName;
        private final Method getter;

        BeanProperty(String propName, Method getter) {
            this.propName = propName;
            this.getter = getter;
        }

        @Override
        public String getName() {
            return propName;
        }

        @Override
        public LocaleString getDisplayName() {
            return new LocaleString(propName);
        }

        @Override
        public IDataEntityType getParent() {
            return DataEntityType.this;
        }

        @Override
        public Class<?> getPropertyType() {
            return getter.getReturnType();
        }

        @Override
        public Object getValue(Object dataEntity) {
            try {
                return getter.invoke(dataEntity);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Always throws in this stub, whereas the platform's bean properties write the value into
         * the bean.
         */
        @Override
        public void setValue(Object dataEntity, Object value) {
            throw new UnsupportedOperationException(propName);
        }

        @Override
        public String getAlias() {
            return propName;
        }
    }
}
