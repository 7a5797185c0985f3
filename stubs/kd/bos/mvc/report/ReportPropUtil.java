// Stand-in for the platform's report type builder: gives each report column a property and registers it on the page entity type.
package kd.bos.mvc.report;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UserProp;
import kd.bos.entity.report.ReportColumn;

public class ReportPropUtil {
    /**
     * A property the type already has under the column's key is reused; otherwise one is made from
     * the column type and added. Reference-property columns get the property of the base-data
     * column they refer to.
     */
    public static DynamicObjectType createReportType(DynamicObjectType type, List<ReportColumn> columns) {
        Map<String, DynamicProperty> props = new HashMap<>();
        for (ReportColumn col : columns) {
            if (StringUtils.isNotBlank(col.getRefBasedataProp())) {
                continue;
            }
            IDataEntityProperty existing = type == null ? null : type.getProperty(col.getFieldKey());
            DynamicProperty prop;
            if (existing instanceof DynamicProperty) {
                prop = (DynamicProperty) existing;
            } else {
                prop = createProperty(col);
                if (type != null) {
                    type.addProperty(prop);
                }
            }
            col.setFieldProperty(prop);
            props.put(col.getFieldKey(), prop);
        }
        for (ReportColumn col : columns) {
            if (StringUtils.isNotBlank(col.getRefBasedataProp()) && props.containsKey(col.getRefBasedataProp())) {
                col.setFieldProperty(props.get(col.getRefBasedataProp()));
            }
        }
        return type;
    }

    private static DynamicProperty createProperty(ReportColumn col) {
        DynamicProperty prop;
        switch (String.valueOf(col.getFieldType())) {
            case "decimal":
            case "amount":
            case "qty":
            case "price":
                prop = new DecimalProp();
                break;
            case "integer":
                prop = new IntegerProp();
                break;
            case "date":
                prop = new DateTimeProp();
                break;
            case "checkbox":
            case "boolean":
                prop = new FieldProp(col.getFieldKey(), Boolean.class);
                break;
            case "combofield":
                ComboProp combo = new ComboProp();
                if (col.getComboItems() != null) {
                    combo.setComboItems(col.getComboItems());
                }
                prop = combo;
                break;
            case "basedata":
            case "user":
                BasedataProp basedata = "user".equals(col.getFieldType()) ? new UserProp() : new BasedataProp();
                basedata.setBaseEntityId(col.getEntityId());
                MainEntityType refType = EntityMetadataCache.getDataEntityType(col.getEntityId());
                if (refType != null) {
                    basedata.setComplexType(refType);
                }
                prop = basedata;
                break;
            default:
                prop = new TextProp();
                break;
        }
        prop.setName(col.getFieldKey());
        prop.setDisplayName(col.getCaption());
        return prop;
    }
}
