// Stand-in for the platform's entity type helpers.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;

public class EntityTypeUtil {
    public static String[] getBasedataDisplayProps(IDataEntityProperty property) {
        String displayProp = property instanceof BasedataProp ? ((BasedataProp) property).getDisplayProp() : null;
        if (displayProp == null || displayProp.trim().isEmpty()) {
            return new String[0];
        }
        return displayProp.trim().split("\\s*,\\s*");
    }
}
