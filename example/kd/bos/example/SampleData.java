/*
 * Reads the sample JSON, builds an entity type for each entity definition (an "id" primary key
 * plus the fields it lists), registers it, then turns each entity's rows into DynamicObjects and
 * saves them. load works in two passes, all types first and then all rows in entity order, so a
 * field's referenced type and a row's referenced rows must already exist when they are met. STORED
 * maps entity name to primary key to row object; toObject resolves reference values through it,
 * and save keeps it in step with the ORM so that a row saved again is updated in place.
 */
package kd.bos.example;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UserProp;
import kd.bos.orm.ORM;

/**
 * Registers the sample entities of sample-data.json with the metadata stand-in and stores their
 * rows in the ORM stand-in, as the platform's metadata and database would hold them.
 */
public final class SampleData {
    /**
     * Entity name, then primary key, then row. Keys are Longs because toObject converts every
     * LongProp value, the id included, with longValue, and reference lookups do the same.
     */
    private static final Map<String, Map<Object, DynamicObject>> STORED = new HashMap<>();

    private SampleData() {
    }

    /**
     * Returns the parsed document as well. "rows" must hold an array under every entity's name,
     * since the second pass iterates each one.
     */
    public static JSONObject load(String path) throws IOException {
        byte[] bytes = Files.readAllBytes(Paths.get(path));
        JSONObject data = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
        for (Object e : data.getJSONArray("entities")) {
            JSONObject def = (JSONObject) e;
            // Kind "basedata" gives a basedata type; any other kind, or none, gives a bill type
            // whose bill number and status field keys come from the definition.
            MainEntityType type = "basedata".equals(def.getString("kind"))
                    ? new BasedataEntityType(def.getString("name")) : new BillEntityType(def.getString("name"));
            if (type instanceof BillEntityType) {
                ((BillEntityType) type).setBillNo(def.getString("billNo"));
                ((BillEntityType) type).setBillStatus(def.getString("billStatus"));
            }
            type.setDisplayName(new LocaleString(def.getString("caption")));
            // registered first, so that a parent field can refer to its own entity
            EntityMetadataCache.register(type);
            addFields(type, def.getJSONArray("fields"));
        }
        JSONObject rows = data.getJSONObject("rows");
        // Rows are saved entity by entity in definition order, so a row may refer only to rows of
        // entities listed before it, or to rows earlier in its own array, such as a parent.
        for (Object e : data.getJSONArray("entities")) {
            String name = ((JSONObject) e).getString("name");
            MainEntityType type = EntityMetadataCache.getDataEntityType(name);
            for (Object r : rows.getJSONArray(name)) {
                save(type, (JSONObject) r);
            }
        }
        return data;
    }

    /** Stores one row of the entity, as a form that saved it would (rows it refers to come first). */
    public static void save(MainEntityType type, JSONObject values) {
        // References resolve against rows already in STORED, which is why the rows a row refers to
        // must be saved first.
        DynamicObject obj = toObject(type, values);
        Map<Object, DynamicObject> stored = STORED.computeIfAbsent(type.getName(), k -> new HashMap<>());
        DynamicObject old = stored.get(obj.getPkValue());
        // Only the keys present in the new JSON are copied onto the old object; its other fields
        // keep their values. Saving {"id":5,"phone":"x"} over stored row 5 changes only its phone.
        if (old != null) {
            // a row saved again takes the saved values in place, so the rows that refer to it read them
            for (String key : values.keySet()) {
                old.set(key, obj.get(key));
            }
            obj = old;
        }
        stored.put(obj.getPkValue(), obj);
        // The ORM receives the row on every save, new or updated.
        ORM.create().save(obj);
    }

    /**
     * Every type built here, entries and reference types included, gets a LongProp "id" as its
     * first property and primary key, before the listed fields in their given order.
     */
    private static void addFields(EntityType type, JSONArray fields) {
        LongProp id = new LongProp();
        id.setName("id");
        type.addProperty(id);
        type.setPrimaryKey(id);
        for (Object f : fields) {
            JSONObject def = (JSONObject) f;
            DynamicProperty prop = createProperty(def);
            prop.setName(def.getString("key"));
            prop.setDisplayName(new LocaleString(def.getString("caption")));
            type.addProperty(prop);
        }
    }

    private static DynamicProperty createProperty(JSONObject def) {
        // Unknown or missing type names, "text" among them, fall through to a TextProp.
        switch (def.getString("type")) {
            case "date":
                return new DateProp();
            case "decimal":
                DecimalProp decimal = new DecimalProp();
                // A missing "scale" reads as 0.
                decimal.setScale(def.getIntValue("scale"));
                return decimal;
            case "combo":
            case "billstatus":
                // Bill status fields are combos too, with the same item list built from "items".
                ComboProp combo = "billstatus".equals(def.getString("type")) ? new BillStatusProp() : new ComboProp();
                List<ValueMapItem> items = new ArrayList<>();
                for (Object i : def.getJSONArray("items")) {
                    JSONObject item = (JSONObject) i;
                    items.add(new ValueMapItem(null, item.getString("value"), new LocaleString(item.getString("caption"))));
                }
                combo.setComboItems(items);
                return combo;
            case "admindivision":
                AdminDivisionProp division = new AdminDivisionProp();
                division.setPropertyType(String.class);
                return division;
            case "basedata":
            case "org":
            case "user":
            case "mulbasedata":
            case "group":
            case "parent":
                BasedataProp ref = createReference(def.getString("type"));
                // The "ref" entity must already be registered and be basedata kind, since it is
                // cast; a "parent" field can name its own entity because load registers a type
                // before adding its fields.
                ref.setBaseEntityType((BasedataEntityType) EntityMetadataCache.getDataEntityType(def.getString("ref")));
                return ref;
            case "refbill":
                // The referenced bill must be registered with its fields already, because its bill
                // number field's caption is read.
                BillEntityType bill = (BillEntityType) EntityMetadataCache.getDataEntityType(def.getString("ref"));
                RefEntityType refType = new RefEntityType(bill.getName());
                refType.setBillNo(bill.getBillNo());
                JSONObject billNo = new JSONObject();
                billNo.put("key", bill.getBillNo());
                billNo.put("type", "text");
                billNo.put("caption", bill.getProperty(bill.getBillNo()).getDisplayName().getLocaleValue());
                // The reference type carries only id and the bill number, keyed as in the bill, so
                // a path such as "contract.billno" reaches the number of the referenced bill.
                addFields(refType, new JSONArray(Collections.singletonList(billNo)));
                RefBillProp refBill = new RefBillProp();
                refBill.setBillEntityType(refType);
                return refBill;
            case "entry":
                // Entry fields are built recursively by addFields, so an entry can hold entries,
                // and each entry row has its own id.
                EntryType entryType = new EntryType(def.getString("key"));
                addFields(entryType, def.getJSONArray("fields"));
                DynamicCollectionProperty entry = new DynamicCollectionProperty();
                entry.setItemType(entryType);
                return entry;
            default:
                return new TextProp();
        }
    }

    private static BasedataProp createReference(String type) {
        switch (type) {
            case "org":
                return new OrgProp();
            case "user":
                return new UserProp();
            case "group":
                return new GroupProp();
            case "parent":
                return new ParentBasedataProp();
            case "mulbasedata":
                return new MulBasedataProp();
            default:
                return new BasedataProp();
        }
    }

    private static DynamicObject toObject(EntityType type, JSONObject values) {
        DynamicObject obj = new DynamicObject(type);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            IDataEntityProperty prop = type.getProperty(e.getKey());
            Object v = e.getValue();
            if (prop instanceof DynamicComplexProperty) {
                // The JSON value is the referenced row's id; it is replaced by the stored row
                // object itself, so the referenced entity's map must already exist.
                v = STORED.get(((DynamicComplexProperty) prop).getComplexType().getName()).get(((Number) v).longValue());
            } else if (prop instanceof DynamicCollectionProperty) {
                EntityType itemType = (EntityType) ((DynamicCollectionProperty) prop).getDynamicCollectionItemPropertyType();
                // Each child JSON object is converted recursively with the entry type, and the
                // collection is created with the owning row as its parent.
                DynamicObjectCollection children = new DynamicObjectCollection(itemType, obj);
                for (Object child : (JSONArray) v) {
                    children.add(toObject(itemType, (JSONObject) child));
                }
                v = children;
            } else if (prop instanceof DecimalProp) {
                // Going through the text keeps the digits as written instead of passing through a
                // double.
                v = new BigDecimal(v.toString());
            } else if (prop instanceof DateTimeProp) {
                try {
                    // Only the date part is read; text after it is ignored by parse, and a value
                    // that does not start with a date fails as IllegalArgumentException.
                    v = new SimpleDateFormat("yyyy-MM-dd").parse(v.toString());
                } catch (ParseException ex) {
                    throw new IllegalArgumentException(ex);
                }
            } else if (prop instanceof LongProp) {
                // Without this a small JSON number stays an Integer, which would not match the
                // Long keys used in STORED.
                v = ((Number) v).longValue();
            }
            obj.set(e.getKey(), v);
        }
        return obj;
    }
}
