// Stand-in for the platform's filter field: a field path of an entity resolved to its property, with the compare types its kind allows.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.IRefBillField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TimeProp;

public class FilterField {
    private final String fieldName;
    private final IDataEntityProperty fieldProp;
    private final IDataEntityProperty srcFieldProp;
    private MainEntityType mainType;
    private List<IDataEntityProperty> path = new ArrayList<>();
    private List<CompareType> compareTypes;
    private String compareGroupID;

    public FilterField(String fieldName, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp) {
        this.fieldName = fieldName;
        this.fieldProp = fieldProp;
        this.srcFieldProp = srcFieldProp;
        path.add(fieldProp);
    }

    public static FilterField create(MainEntityType entityType, String fieldName) {
        if (entityType == null || fieldName == null || fieldName.isEmpty()) {
            return null;
        }
        String[] names = fieldName.split("\\.");
        List<IDataEntityProperty> path = new ArrayList<>();
        IDataEntityProperty src = entityType.findProperty(names[0]);
        int first = 1;
        if (src instanceof DynamicCollectionProperty && names.length > 1) {
            DynamicObjectType entryType = ((DynamicCollectionProperty) src).getDynamicCollectionItemPropertyType();
            src = entryType instanceof EntityType ? ((EntityType) entryType).findProperty(names[1]) : null;
            first = 2;
        }
        IDataEntityProperty prop = src;
        path.add(src);
        for (int i = first; i < names.length && prop != null; i++) {
            if (!(prop instanceof DynamicComplexProperty)) {
                return null;
            }
            DynamicObjectType refType = ((DynamicComplexProperty) prop).getComplexType();
            if (refType == null) {
                return null;
            }
            prop = refType instanceof EntityType ? ((EntityType) refType).findProperty(names[i]) : refType.getProperty(names[i]);
            path.add(prop);
        }
        if (prop == null) {
            return null;
        }
        FilterField field = new FilterField(fieldName, prop, src);
        field.mainType = entityType;
        field.path = path;
        return field;
    }

    public String getFieldName() {
        return fieldName;
    }

    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }

    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }

    public String getSrcFieldKey() {
        return srcFieldProp.getName();
    }

    public String getDefaultCompareTypeId() {
        return handle().getDefaultCompareTypeId();
    }

    public MainEntityType getMainType() {
        return mainType;
    }

    public IDataEntityProperty getLatestParent() {
        for (int i = path.size() - 1; i >= 0; i--) {
            if (path.get(i) instanceof DynamicComplexProperty) {
                return path.get(i);
            }
        }
        return fieldProp;
    }

    public String getRefPropKey() {
        IDataEntityProperty parent = getLatestParent();
        if (parent == fieldProp && parent instanceof DynamicComplexProperty) {
            DynamicObjectType refType = ((DynamicComplexProperty) parent).getComplexType();
            IDataEntityProperty pk = refType == null ? null : refType.getPrimaryKey();
            return pk == null ? "id" : pk.getName();
        }
        return fieldProp.getName();
    }

    public IDataEntityProperty getRefProp1() {
        return srcFieldProp instanceof DynamicComplexProperty ? srcFieldProp : null;
    }

    public IDataEntityProperty getJoinProperty() {
        return null;
    }

    public String getEntityKey() {
        IDataEntityType owner = srcFieldProp == null ? null : srcFieldProp.getParent();
        if (owner == null) {
            return mainType == null ? null : mainType.getName();
        }
        return owner.getName();
    }

    public String getFullFieldName() {
        String name = fieldName;
        String entityKey = getEntityKey();
        if (mainType != null && entityKey != null && !entityKey.equalsIgnoreCase(mainType.getName())
                && !name.startsWith(entityKey + ".")) {
            name = entityKey + "." + name;
        }
        if (fieldProp instanceof DynamicComplexProperty) {
            DynamicObjectType refType = ((DynamicComplexProperty) fieldProp).getComplexType();
            IDataEntityProperty pk = refType == null ? null : refType.getPrimaryKey();
            name = name + "." + (pk == null ? "id" : pk.getName());
        }
        return name;
    }

    public FilterField convertToId() {
        IDataEntityProperty parent = getLatestParent();
        int index = path.indexOf(parent);
        if (!(parent instanceof DynamicComplexProperty) || index < 0) {
            return this;
        }
        String[] names = fieldName.split("\\.");
        StringBuilder idName = new StringBuilder();
        for (int i = 0; i <= index; i++) {
            idName.append(names[i]).append('.');
        }
        DynamicObjectType refType = ((DynamicComplexProperty) parent).getComplexType();
        IDataEntityProperty pk = refType == null ? null : refType.getPrimaryKey();
        FilterField idField = create(mainType, idName.append(pk == null ? "id" : pk.getName()).toString());
        return idField == null ? this : idField;
    }

    public String getRefEntityId() {
        IDataEntityProperty parent = getLatestParent();
        if (parent instanceof IRefBillField) {
            return ((IRefBillField) parent).getBillEntityId();
        }
        return parent instanceof IBasedataField ? ((IBasedataField) parent).getBaseEntityId() : null;
    }

    public boolean isMulBasedata() {
        return getLatestParent() instanceof MulBasedataProp;
    }

    public boolean isFieldPropAliasEmpty() {
        return "".equals(fieldProp.getAlias());
    }

    public boolean isEncryptField() {
        return PrivacyCenterUtils.isEncryptField(fieldProp);
    }

    public boolean isDesenAndNoSearch() {
        return "DESENSITIZE".equalsIgnoreCase(PrivacyCenterUtils.getDesensitizeStrategy(fieldProp, null, null));
    }

    public int getFieldType() {
        if (fieldProp instanceof DateProp) {
            return java.sql.Types.DATE;
        }
        if (fieldProp instanceof TimeProp) {
            return java.sql.Types.TIME;
        }
        Class<?> type = fieldProp.getPropertyType();
        if (type != null && Date.class.isAssignableFrom(type)) {
            return java.sql.Types.TIMESTAMP;
        }
        if (type == Long.class || type == long.class || fieldProp instanceof DynamicComplexProperty) {
            return java.sql.Types.BIGINT;
        }
        if (type == Integer.class || type == int.class) {
            return java.sql.Types.INTEGER;
        }
        if (type != null && Number.class.isAssignableFrom(type)) {
            return java.sql.Types.DECIMAL;
        }
        if (type == Boolean.class || type == boolean.class) {
            return java.sql.Types.BOOLEAN;
        }
        return java.sql.Types.VARCHAR;
    }

    public String getFilterControlType() {
        IDataEntityProperty parent = getLatestParent();
        IDataEntityProperty prop = parent instanceof IBasedataField || parent instanceof IRefBillField ? parent : fieldProp;
        return prop instanceof IFieldHandle ? ((IFieldHandle) prop).getFilterControlType() : "text";
    }

    public List<ValueMapItem> getComboItems() {
        return fieldProp instanceof ComboProp ? ((ComboProp) fieldProp).getComboItems() : Collections.emptyList();
    }

    public CompareType getDefaultCompareType() {
        return FilterMetadata.get().getCompareTypeByCompareTypeId(handle().getDefaultCompareTypeId());
    }

    public CompareType getDefaultMultiCompareType() {
        return FilterMetadata.get().getCompareTypeByCompareTypeId(getDefaultMultiCompareTypeId());
    }

    public String getDefaultMultiCompareTypeId() {
        return handle().getDefaultMultiCompareTypeId();
    }

    private IFieldHandle handle() {
        return fieldProp instanceof IFieldHandle ? (IFieldHandle) fieldProp : new IFieldHandle() {
        };
    }

    public List<CompareType> getCompareTypes() {
        return compareTypes != null ? compareTypes : FilterMetadata.get().getCompareTypes(getCompareGroupID());
    }

    public void setCompareTypes(List<CompareType> compareTypes) {
        this.compareTypes = compareTypes;
    }

    public CompareType getCompareType(String compareTypeId) {
        for (CompareType ct : getCompareTypes()) {
            if (ct.getId().equals(compareTypeId)) {
                return ct;
            }
        }
        return null;
    }

    public List<CompareType> getAllCompareTypes() {
        return getCompareTypes();
    }

    public String getCompareGroupID() {
        return compareGroupID != null ? compareGroupID : getCompareGroups();
    }

    public void setCompareGroupID(String compareGroupID) {
        this.compareGroupID = compareGroupID;
    }

    private String getCompareGroups() {
        if (fieldProp instanceof ItemClassProp) {
            return "8";
        }
        if (fieldProp instanceof OrgProp) {
            return "6,4";
        }
        if (fieldProp instanceof BasedataProp) {
            return "0,1,2,3,4";
        }
        if (fieldProp instanceof ComboProp) {
            return "10,11";
        }
        Class<?> type = fieldProp.getPropertyType();
        if (type == Boolean.class || type == boolean.class) {
            return "12";
        }
        if (type != null && Number.class.isAssignableFrom(type)) {
            return "0,4";
        }
        if (type != null && Date.class.isAssignableFrom(type)) {
            return "0,2,4,5";
        }
        return "0,1,2,3,4";
    }
}
