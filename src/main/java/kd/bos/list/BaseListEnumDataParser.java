/*
 * Collects the distinct display values of one list column from a row collection, sorts them by
 * pinyin full spelling and then by raw string, and returns one page of at most 100 with paging
 * metadata. parse calls getDataByProp, which calls collectAllValues. For each row,
 * collectAllValues rebuilds a column descriptor from the source field property and passes it to
 * parseRow, which keeps only non-blank values from text column descriptors. Subclasses change
 * which descriptors count, how values are added, or stop the scan early by returning false from
 * parseRow. Every step reads the shared ListEnumDataParserParameter, including the mutable
 * ListField it holds.
 */
package kd.bos.list;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.MuliLangTextColumnDesc;
import kd.bos.entity.list.column.TextColumnDesc;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.PinYinUtil;

class BaseListEnumDataParser {

    private final ListEnumDataParserParameter listEnumDataParserParameter;

    final static Log logger = LogFactory.getLog(BillList.class);

    final static int LIMIT = 100;

    BaseListEnumDataParser(ListEnumDataParserParameter listEnumDataParserParameter) {
        this.listEnumDataParserParameter = listEnumDataParserParameter;
    }

    ListEnumDataParserParameter getListEnumDataParserParameter(){
        return listEnumDataParserParameter;
    }

    Map<String, Object> parse() {
        Map<String, Object> data = new HashMap<>(16);
        Set<Object> enumData = getDataByProp(this.getCollection());

        data.put("data", enumData);
        // True only when the page filled up to LIMIT, which means the caller may request more. If
        // exactly 100 values remain, this is still true and the following page comes back empty.
        data.put("next", !enumData.isEmpty() && enumData.size() >= LIMIT);
        data.put("k", listEnumDataParserParameter.getFieldName());
        // Reports the fixed page size, not the number of values actually returned.
        data.put("size", LIMIT);
        data.put("start", listEnumDataParserParameter.getStart());
        return data;
    }

    DynamicObjectCollection getCollection() {
        return listEnumDataParserParameter.getCollection();
    }

    /**
     * Always returns true here. A false return makes collectAllValues stop scanning and return
     * only what it has gathered so far.
     */
    boolean parseRow(AbstractColumnDesc listColumnDesc, DynamicObject dynamicObject, Set<Object> valueDescSet) {
        if (isRightColumnDesc(listColumnDesc)) {
            Object value = listColumnDesc.getValue(dynamicObject);
            if (StringUtils.isNotBlank(value)) {
                addValueDesc(valueDescSet,value);
            }
        }
        return true;
    }

    //used by subclass
    boolean isRightColumnDesc(AbstractColumnDesc listColumnDesc) {
        return listColumnDesc instanceof TextColumnDesc || listColumnDesc instanceof MuliLangTextColumnDesc;
    }

    /**
     * Duplicates are dropped by the set, so each distinct value appears once however many rows
     * hold it.
     */
    void addValueDesc(Set<Object> valueDescSet, Object value) {
        valueDescSet.add(value);
    }


    int compare(String o1, String o2) {
        return o1.compareTo(o2);
    }

    Comparator<Object> createComparator(){
        // When both values are strings, they are compared by pinyin full spelling. A tie, such as
        // two different characters with the same spelling, falls back to the raw strings so
        // distinct values never compare as equal. Other types compare by toString.
        return (Object o1, Object o2) -> {
            String s1 = o1.toString();
            String s2 = o2.toString();
            if (o1 instanceof String && o2 instanceof String) {
                //首拼全拼排序
                String pinyin1 = PinYinUtil.getFullSpellByName(s1);
                String pinyin2 = PinYinUtil.getFullSpellByName(s2);
                int result = compare(pinyin1, pinyin2);
                if (0 == result) {
                    //比较原始值
                    return compare(s1,s2);
                }
                return result;
            } else {
                return compare(s1,s2);
            }
        };
    }

    Set<Object> collectAllValues(DynamicObjectCollection collection){
        QueryBuilderSelectFields queryBuilderSelectFields = listEnumDataParserParameter.getQueryBuilderSelectFields();
        ListField foundListField = listEnumDataParserParameter.getFoundListField();
        // 筛选字段
        Set<Object> valueDescSet = new LinkedHashSet<>(collection.size());
        IDataEntityProperty srcFieldProp = queryBuilderSelectFields.getSrcFieldProp(foundListField);
        // If the source property is not an IFieldHandle, no rows are read and an empty set is
        // returned.
        if (srcFieldProp instanceof IFieldHandle) {
            for (int i = 0; i < collection.size(); i++) {
                DynamicObject dynamicObject = collection.get(i);
                foundListField.setSrcFieldProp(srcFieldProp);
                if (srcFieldProp instanceof BillTypeProp) {
                    foundListField.setFieldProp(srcFieldProp);
                }
                String propName = queryBuilderSelectFields.getPropName(foundListField, srcFieldProp);
                foundListField.setFieldProp(collection.getDynamicObjectType().getProperty(propName));
                // An exception on one row is logged and that row is skipped, and the scan
                // continues with the next row.
                try {
                    AbstractColumnDesc listColumnDesc = ((IFieldHandle) srcFieldProp).getListColumnDesc(foundListField);
                    listColumnDesc.setUserFormat(listEnumDataParserParameter.getFormat());
                    if (!parseRow(listColumnDesc,dynamicObject,valueDescSet)){
                        return valueDescSet;
                    }
                } catch (Exception e) {
                    logger.error("Error processing row", e);
                }
            }
        }

        return valueDescSet;
    }

    /**
     * Every collected value is sorted before skip and limit are applied, so each page reflects the
     * global order. For example, start 200 returns sorted positions 200 to 299.
     */
    Set<Object> getDataByProp(DynamicObjectCollection collection){
        //第一阶段筛选
        Set<Object> valueDescSet = collectAllValues(collection);

        // 排序
        valueDescSet = valueDescSet.stream().sorted(createComparator())
                .skip(listEnumDataParserParameter.getStart())
                .limit(LIMIT)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        return valueDescSet;
    }

    /**
     * Same collection and ordering as getDataByProp, but with no paging, so every distinct value
     * is returned.
     */
    Set<Object> getAllValues(DynamicObjectCollection collection){
        //第一阶段筛选
        Set<Object> valueDescSet = collectAllValues(collection);

        // 排序
        valueDescSet = valueDescSet.stream().sorted(createComparator())
                .collect(Collectors.toCollection(LinkedHashSet::new));
        return valueDescSet;
    }
}
