// Stand-in for the platform's natural-language search service of an entity.
package kd.bos.ais.mservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public interface AisEntityService {
    String getNLPSearchGuide(String entityNumber);

    String nlTofilter(String billFormId, String searchContent);

    class StandIn implements AisEntityService {
        @Override
        public String getNLPSearchGuide(String entityNumber) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
            if (type == null) {
                return null;
            }
            List<String> captions = new ArrayList<>();
            for (IDataEntityProperty p : type.getProperties()) {
                if (p.getDisplayName() != null) {
                    captions.add(p.getDisplayName().getLocaleValue());
                }
            }
            return String.join(", ", captions);
        }

        @Override
        public String nlTofilter(String billFormId, String searchContent) {
            return null;
        }
    }
}
