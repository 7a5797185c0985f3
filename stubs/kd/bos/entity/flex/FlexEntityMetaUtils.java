// Stand-in for the platform's flex metadata helper: the dimensions of each flex type, as the start registered them.
package kd.bos.entity.flex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;

public class FlexEntityMetaUtils {
    private static final Map<Integer, List<FlexProperty>> FLEX_TYPES = new ConcurrentHashMap<>();

    public static void register(int flexTypeId, List<FlexProperty> properties) {
        FLEX_TYPES.put(flexTypeId, new ArrayList<>(properties));
    }

    public static List<FlexProperty> getFlexProperties(int flexTypeId) {
        List<FlexProperty> properties = FLEX_TYPES.get(flexTypeId);
        return properties == null ? new ArrayList<>() : new ArrayList<>(properties);
    }

    public static DynamicProperty createProperty(String key, FlexProperty property) {
        DynamicProperty prop;
        if ("1".equals(property.getValueType()) || "2".equals(property.getValueType())) {
            String source = "1".equals(property.getValueType()) ? property.getValueSource() : "bos_assistantdata_detail";
            MainEntityType refType = EntityMetadataCache.getDataEntityType(source);
            if (!(refType instanceof BasedataEntityType)) {
                return null;
            }
            BasedataProp basedataProp = new BasedataProp();
            basedataProp.setBaseEntityType((BasedataEntityType) refType);
            FlexProperty.DisplayStyle style = property.getDisplayStyle();
            if (style != null && style.getDisplayProperty() != null) {
                basedataProp.setDisplayProp(style.getDisplayProperty().toString());
            }
            prop = basedataProp;
        } else {
            prop = new TextProp();
        }
        prop.setName(key);
        prop.setDisplayName(property.getName() == null ? new LocaleString(property.getNumber()) : property.getName());
        return prop;
    }
}
