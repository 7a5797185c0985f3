// Stand-in for the platform's ORM: one in-memory store of DynamicObject rows per entity name, shared by the process; an entity whose type names a table keeps its rows in that table of the DB stand-in.
package kd.bos.orm;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.ListDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;

public class ORM {
    /**
     * Rows live only in this process's memory and are lost when it exits, unlike the platform's
     * ORM, which reads and writes the database; entities registered through keepInTable are the
     * exception and go through DB.
     */
    private static final Map<String, Map<String, DynamicObject>> STORE = new ConcurrentHashMap<>();
    private static final Map<String, DynamicObjectType> TABLES = new ConcurrentHashMap<>();
    private static final ORM INSTANCE = new ORM();

    public static void keepInTable(DynamicObjectType type) {
        TABLES.put(type.getName().toLowerCase(Locale.ROOT), type);
    }

    public static ORM create() {
        return INSTANCE;
    }

    public void save(DynamicObject obj) {
        DynamicObjectType tableType = TABLES.get(obj.getDataEntityType().getName().toLowerCase(Locale.ROOT));
        if (tableType != null) {
            List<String> columns = new ArrayList<>();
            List<SqlParameter> params = new ArrayList<>();
            for (IDataEntityProperty prop : tableType.getProperties()) {
                columns.add(prop.getAlias());
                params.add(param(obj.get(prop.getName())));
            }
            DB.execute(DBRoute.basedata, "merge into " + tableType.getAlias() + " (" + String.join(", ", columns) + ") key ("
                    + tableType.getPrimaryKey().getAlias() + ") values (" + String.join(", ", Collections.nCopies(columns.size(), "?"))
                    + ")", params.toArray(new SqlParameter[0]));
            return;
        }
        Map<String, DynamicObject> rows = table(obj.getDataEntityType().getName());
        Object pk = obj.getPkValue();
        synchronized (rows) {
            rows.put(pk == null ? "#" + rows.size() : pkKey(pk), obj);
        }
    }

    public void delete(String entityName, Object[] pks) {
        DynamicObjectType tableType = TABLES.get(entityName.toLowerCase(Locale.ROOT));
        if (tableType != null) {
            String sql = "delete from " + tableType.getAlias() + " where " + tableType.getPrimaryKey().getAlias() + " = ?";
            for (Object pk : pks) {
                DB.execute(DBRoute.basedata, sql, new SqlParameter[]{param(pk)});
            }
            return;
        }
        Map<String, DynamicObject> rows = table(entityName);
        synchronized (rows) {
            for (Object pk : pks) {
                rows.remove(pkKey(pk));
            }
        }
    }

    public List<DynamicObject> load(String entityName, QFilter[] filters) {
        return select(entityName, filters, null, 0, -1);
    }

    public boolean exists(String entityName, QFilter[] filters) {
        return !select(entityName, filters, null, 0, 1).isEmpty();
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return query(entityName, selectFields, filters, orderBy, -1);
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        return toPlainDynamicObjectCollection(queryDataSet(entityName, entityName, selectFields, filters, orderBy, top));
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return queryDataSet(algoKey, entityName, selectFields, filters, null, -1);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBy, -1);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        // algoKey is ignored in this stub; in the platform it names the data set the query
        // produces.
        return queryDataSet(entityName, selectFields, filters, orderBy, 0, top);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy,
            int start, int top, kd.bos.orm.query.WithEntityEntryDistinctable distinctable) {
        // The distinctable argument is ignored in this stub, so entry rows are never made distinct
        // here.
        return queryDataSet(entityName, selectFields, filters, orderBy, start, top);
    }

    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
        RowMeta meta = dataSet.getRowMeta();
        DynamicObjectType type = new DynamicObjectType("plain");
        for (Field field : meta.getFields()) {
            type.addProperty(new DynamicProperty(field.getName(), field.getDataType()));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        try {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                DynamicObject obj = new DynamicObject(type);
                for (int i = 0; i < meta.getFieldCount(); i++) {
                    obj.set(meta.getField(i).getName(), row.get(i));
                }
                result.add(obj);
            }
        } finally {
            dataSet.close();
        }
        return result;
    }

    private DataSet queryDataSet(String entityName, String selectFields, QFilter[] filters, String orderBy, int start, int top) {
        List<DynamicObject> rows = select(entityName, filters, orderBy, start, top);
        List<String[]> columns = columns(entityName, selectFields, rows);
        List<Object[]> values = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            Object[] value = new Object[columns.size()];
            for (int i = 0; i < value.length; i++) {
                value[i] = RowValues.read(row, columns.get(i)[0]);
            }
            values.add(value);
        }
        Field[] fields = new Field[columns.size()];
        for (int i = 0; i < fields.length; i++) {
            Class<?> dataType = Object.class;
            for (Object[] value : values) {
                if (value[i] != null) {
                    dataType = value[i].getClass();
                    break;
                }
            }
            fields[i] = new Field(columns.get(i)[1], dataType);
        }
        return new ListDataSet(new RowMeta(fields), values);
    }

    private List<DynamicObject> select(String entityName, QFilter[] filters, String orderBy, int start, int top) {
        List<DynamicObject> all;
        DynamicObjectType tableType = TABLES.get(entityName.toLowerCase(Locale.ROOT));
        if (tableType != null) {
            all = tableRows(tableType);
        } else {
            Map<String, DynamicObject> rows = table(entityName);
            synchronized (rows) {
                all = new ArrayList<>(rows.values());
            }
        }
        List<DynamicObject> matched = new ArrayList<>();
        for (DynamicObject row : all) {
            if (matches(row, filters)) {
                matched.add(row);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            matched.sort(order(orderBy));
        }
        int from = Math.min(Math.max(start, 0), matched.size());
        int to = top < 0 ? matched.size() : Math.min(matched.size(), from + top);
        return new ArrayList<>(matched.subList(from, to));
    }

    private static SqlParameter param(Object value) {
        if (value instanceof Boolean) {
            return new SqlParameter("", Types.CHAR, (Boolean) value ? "1" : "0");
        }
        return new SqlParameter("", value instanceof Number ? Types.BIGINT : value instanceof Date ? Types.TIMESTAMP : Types.VARCHAR, value);
    }

    private static List<DynamicObject> tableRows(DynamicObjectType type) {
        return DB.query(DBRoute.basedata, "select * from " + type.getAlias(), null, rs -> {
            List<DynamicObject> rows = new ArrayList<>();
            while (rs.next()) {
                DynamicObject row = new DynamicObject(type);
                for (IDataEntityProperty prop : type.getProperties()) {
                    row.set(prop.getName(), rs.getObject(prop.getAlias()));
                }
                rows.add(row);
            }
            return rows;
        });
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> comparator = (a, b) -> 0;
        for (String item : orderBy.split(",")) {
            String[] parts = item.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            String field = parts[0];
            boolean desc = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
            Comparator<DynamicObject> one = (a, b) -> RowValues.compare(RowValues.read(a, field), RowValues.read(b, field));
            comparator = comparator.thenComparing(desc ? one.reversed() : one);
        }
        return comparator;
    }

    private static List<String[]> columns(String entityName, String selectFields, List<DynamicObject> rows) {
        List<String[]> columns = new ArrayList<>();
        if (selectFields == null || selectFields.trim().isEmpty() || "*".equals(selectFields.trim())) {
            DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
            if (type == null && !rows.isEmpty()) {
                type = rows.get(0).getDataEntityType();
            }
            if (type != null) {
                for (IDataEntityProperty prop : type.getProperties()) {
                    if (!(prop instanceof DynamicCollectionProperty) && !(prop instanceof MulBasedataProp)) {
                        columns.add(new String[]{prop.getName(), prop.getName()});
                    }
                }
            }
            return columns;
        }
        for (String item : selectFields.split(",")) {
            String field = item.trim();
            if (field.isEmpty()) {
                continue;
            }
            String[] parts = field.split("(?i)\\s+as\\s+");
            columns.add(new String[]{parts[0].trim(), parts.length > 1 ? parts[1].trim() : field});
        }
        return columns;
    }

    private static Map<String, DynamicObject> table(String entityName) {
        return STORE.computeIfAbsent(entityName.toLowerCase(Locale.ROOT), k -> new LinkedHashMap<>());
    }

    private static String pkKey(Object pk) {
        Object plain = RowValues.plain(pk);
        if (plain instanceof Number) {
            return new java.math.BigDecimal(plain.toString()).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(plain);
    }
}
