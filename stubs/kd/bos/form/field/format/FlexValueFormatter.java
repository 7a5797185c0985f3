// Stand-in for the platform's flex value formatter: a flex value row becomes "dimension:text" items (or display-property entries when expanded); anything else is returned as given.
package kd.bos.form.field.format;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.property.FlexProp;

public class FlexValueFormatter {
    private final FieldFormatContext formatContext;
    private final String fieldKey;
    private String reportOrgIdField;
    private boolean expandBaseProp;

    public FlexValueFormatter(FieldFormatContext formatContext, String fieldKey) {
        this.formatContext = formatContext;
        this.fieldKey = fieldKey;
    }

    public void setReportOrgIdField(String reportOrgIdField) {
        this.reportOrgIdField = reportOrgIdField;
    }

    public boolean isExpandBaseProp() {
        return expandBaseProp;
    }

    public void setExpandBaseProp(boolean expandBaseProp) {
        this.expandBaseProp = expandBaseProp;
    }

    public Object getDisplayValueForReport(DynamicObject dr, FlexProp flexProp, String basePropertyKey) {
        Object value = dr.get(fieldKey);
        List<FlexProperty> dims = FlexEntityMetaUtils.getFlexProperties(flexProp.getFlexTypeId());
        if (!(value instanceof DynamicObject) || dims.isEmpty()) {
            return value;
        }
        DynamicObject flexRow = (DynamicObject) value;
        String base = basePropertyKey == null ? fieldKey : basePropertyKey;
        ArrayList<Object> result = new ArrayList<>();
        for (FlexProperty dim : dims) {
            Object dimValue = flexRow.get(dim.getFlexField());
            if (dimValue == null) {
                continue;
            }
            String dimName = dim.getName() != null ? dim.getName().toString() : dim.getGLName();
            String props = dim.getDisplayStyle() == null || dim.getDisplayStyle().getDisplayProperty() == null ? "name"
                    : dim.getDisplayStyle().getDisplayProperty().toString();
            if (!expandBaseProp || !(dimValue instanceof DynamicObject)) {
                result.add(dimName + ":" + getText(dimValue, props));
                continue;
            }
            List<Map<String, Object>> entries = new ArrayList<>();
            String key = base + "__" + dim.getFlexField();
            entries.add(entry(key, null, getText(dimValue, props)));
            DynamicObject ref = (DynamicObject) dimValue;
            Object[] raw = {getProp(ref, "number"), getProp(ref, "name"), null, ref.get("longnumber"), ref.get("fullname")};
            for (String p : props.split(",")) {
                entries.add(entry(key + "_" + p, raw, getText(ref, p)));
            }
            String cus = dim.getDisplayStyle().getCusDisplayProperty();
            if (cus != null && !cus.isEmpty()) {
                entries.add(entry(key + "_" + cus, raw, getText(ref, cus)));
            }
            result.add(entries);
        }
        return result;
    }

    private static Map<String, Object> entry(String key, Object[] raw, String alias) {
        Map<String, Object> map = new HashMap<>();
        map.put("k", key);
        if (raw != null) {
            map.put("v", raw);
        }
        map.put("alias", alias);
        return map;
    }

    private static String getText(Object value, String props) {
        if (!(value instanceof DynamicObject)) {
            return String.valueOf(value);
        }
        StringBuilder text = new StringBuilder();
        for (String p : props.split(",")) {
            Object v = getProp((DynamicObject) value, p.trim());
            if (v != null) {
                text.append(text.length() == 0 ? "" : " ").append(v);
            }
        }
        return text.toString();
    }

    private static Object getProp(DynamicObject ref, String prop) {
        if (ref.getDynamicObjectType() instanceof BasedataEntityType) {
            BasedataEntityType type = (BasedataEntityType) ref.getDynamicObjectType();
            if ("number".equalsIgnoreCase(prop)) {
                prop = type.getNumberProperty();
            } else if ("name".equalsIgnoreCase(prop)) {
                prop = type.getNameProperty();
            }
        }
        return ref.get(prop);
    }

    // A list shows the "dimension:text" items of a flex value as one text; expanded, as they are.
    public Object getListDisplayValue(DynamicObject dr, FlexProp flexProp, String basePropertyKey) {
        Object value = getDisplayValueForReport(dr, flexProp, basePropertyKey);
        if (expandBaseProp || !(value instanceof List)) {
            return value;
        }
        return ((List<?>) value).stream().map(String::valueOf).collect(Collectors.joining(";"));
    }
}
