// Stand-in for the platform's entity type helpers.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.property.BasedataProp;

public class EntityTypeUtil {
    public static String[] getBasedataDisplayProps(IDataEntityProperty property) {
        String displayProp = property instanceof BasedataProp ? ((BasedataProp) property).getDisplayProp() : null;
        if (displayProp == null || displayProp.trim().isEmpty()) {
            return new String[0];
        }
        return displayProp.trim().split("\\s*,\\s*");
    }

    public static List<EntryEntityDto> getEntryEntities(EntityType entityType) {
        List<EntryEntityDto> dtos = new ArrayList<>();
        addEntryEntities(entityType, "", dtos);
        return dtos;
    }

    private static void addEntryEntities(DynamicObjectType type, String parentKey, List<EntryEntityDto> dtos) {
        IDataEntityProperty pk = type.getPrimaryKey();
        dtos.add(new EntryEntityDto(type.getName(), parentKey, type.getDisplayName(), pk == null ? "id" : pk.getName()));
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                DynamicObjectType itemType = ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType();
                if (itemType != null) {
                    addEntryEntities(itemType, type.getName(), dtos);
                }
            }
        }
    }

    // The list fields that are primary keys: the main entity's first, then its entries' (an entry's
    // key field is "<entry>.<pk>"), each bound to its key property.
    public static List<ListField> getValidPkFields(MainEntityType entityType, List<ListField> listFields) {
        List<ListField> pkFields = new ArrayList<>();
        addPkFields(entityType, "", listFields, pkFields);
        return pkFields;
    }

    private static void addPkFields(DynamicObjectType type, String prefix, List<ListField> listFields, List<ListField> pkFields) {
        IDataEntityProperty pk = type.getPrimaryKey();
        for (ListField field : listFields) {
            if (pk != null && field.getKey().equalsIgnoreCase(prefix + pk.getName())) {
                field.setSrcFieldProp(pk);
                field.setFieldProp(pk);
                pkFields.add(field);
                break;
            }
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                addPkFields(((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType(), p.getName() + ".",
                        listFields, pkFields);
            }
        }
    }

    public static List<EntryEntityDto> getParentEntryEntities(List<EntryEntityDto> entryEntityDtos, String key) {
        LinkedList<EntryEntityDto> chain = new LinkedList<>();
        String current = key;
        while (current != null && !current.isEmpty()) {
            EntryEntityDto found = null;
            for (EntryEntityDto dto : entryEntityDtos) {
                if (current.equalsIgnoreCase(dto.getKey())) {
                    found = dto;
                    break;
                }
            }
            if (found == null || chain.contains(found)) {
                break;
            }
            chain.addFirst(found);
            current = found.getParentKey();
        }
        return new ArrayList<>(chain);
    }

    public static boolean isContainKey(List<EntryEntityDto> entryEntityDtos, String key) {
        for (EntryEntityDto dto : entryEntityDtos) {
            if (dto.getKey() != null && dto.getKey().equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    public static List<CompareType> setCompareTypes(List<CompareType> compareTypes, boolean addFieldCompare) {
        List<CompareType> result = new ArrayList<>(compareTypes);
        if (addFieldCompare) {
            for (CompareType ct : FilterMetadata.get().getCompareTypes("9")) {
                if (!result.contains(ct)) {
                    result.add(ct);
                }
            }
        }
        return result;
    }
}
