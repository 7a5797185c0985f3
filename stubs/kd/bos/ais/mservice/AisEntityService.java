// Stand-in for the platform's natural-language search service of an entity: a field named by its caption in the text takes the word after it as its value.
package kd.bos.ais.mservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.IBasedataField;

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
            MainEntityType type = EntityMetadataCache.getDataEntityType(billFormId);
            List<Map<String, Object>> filters = new ArrayList<>();
            String text = searchContent == null ? "" : searchContent.toLowerCase(Locale.ROOT);
            for (IDataEntityProperty p : type == null ? Collections.<IDataEntityProperty>emptyList() : type.getProperties()) {
                String caption = p.getDisplayName() == null ? null : p.getDisplayName().getLocaleValue();
                int at = caption == null || p instanceof DynamicCollectionProperty ? -1 : text.indexOf(caption.toLowerCase(Locale.ROOT));
                String word = at < 0 ? "" : searchContent.substring(at + caption.length()).trim().split("\\s+")[0];
                String field = p instanceof IBasedataField ? p.getName() + "." + ((IBasedataField) p).getDisplayProp() : p.getName();
                FilterField filterField = word.isEmpty() ? null : FilterField.create(type, field);
                CompareType compareType = filterField == null ? null : filterField.getDefaultCompareType();
                if (compareType != null) {
                    Map<String, Object> filter = new HashMap<>();
                    filter.put("id", field);
                    filter.put("field", field);
                    filter.put("cp", compareType.getId());
                    filter.put("value", Collections.singletonList(word));
                    filters.add(filter);
                }
            }
            Map<String, Object> result = new HashMap<>();
            result.put("errcode", filters.isEmpty() ? 1 : 0);
            result.put("data", Collections.singletonMap("filter", filters));
            return JSON.toJSONString(result);
        }
    }
}
