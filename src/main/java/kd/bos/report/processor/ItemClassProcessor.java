/*
 * Builds filter info for ItemClassProp columns, keeping only the four ITEMCLASS compare types and
 * ordering them by a fixed rank. When the base class cannot build a FilterField, one is created
 * from the column's property itself; if neither works, the list stays empty and the result is
 * filter=false. The allowed id set is static and shared, and each constructor call adds the same
 * four ids, which the set holds only once.
 */
package kd.bos.report.processor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.ItemClassProp;

/**
 * 科目类的数据过滤
 *
 */
public class ItemClassProcessor extends AbstractProcessor {

    /**
     * Fills the shared allowed-id set that getCompareTypes filters against; because it runs for
     * every new instance, the set is filled before any instance's getCompareTypes runs.
     */
    public ItemClassProcessor() {
        // 没有默认的类型，参照列表框的,添加了可以空和不可以空
        commonTypeList.add(CompareTypeEnum.ITEMCLASSLIKE.getId());
        commonTypeList.add(CompareTypeEnum.ITEMCLASSNOTLIKE.getId());
        commonTypeList.add(CompareTypeEnum.ITEMCLASSISNULL.getId());
        commonTypeList.add(CompareTypeEnum.ITEMCLASSISNOTNULL.getId());
    }

    private static Set<String> commonTypeList = new HashSet<>();

    @Override
    public FilterField getFilterField() {
        // Only when the column holds an ItemClassProp does this fall back to the property's own
        // createFilterField, called with a null entity type; the fallback result is not cached.
        FilterField filterField = super.getFilterField();
        if (filterField == null) {
            if (getColumn() != null && getColumn().getFieldProperty() instanceof ItemClassProp) {
                filterField = ((IFieldHandle) getColumn().getFieldProperty()).createFilterField(null, getFieldKey());
            }
        }
        return filterField;
    }

    @Override
    protected Map<String, Object> createDefaultFilterInfo() {
        Map<String, Object> filterInfo = new HashMap<>();
        FilterField filterField = getFilterField();
        List<CompareType> filterFieldCompareTypes = null;
        if (filterField != null) {
            // 获取filterField的比较类型
            filterFieldCompareTypes = filterField.getCompareTypes();
        } else {
            // An empty list passes through getCompareTypes and ends as filter=false.
            filterFieldCompareTypes = new ArrayList<>(0);
        }
        /* 获取列特殊的比较类型 */
        List<CompareType> compareTypes = getCompareTypes(filterFieldCompareTypes);
        List<Map<String, Object>> ctList = new ArrayList<>(10);
        Map<String, Object> map = null;
        for (CompareType ct : compareTypes) {
            map = new HashMap<>(16);
            map.put("id", ct.getId());
            map.put("name", ct.getName());
            map.put("value", ct.getValue());
            map.put("inputCtlType", ct.getInputCtlType());
            // 存在包含，排在第一个
            if (ResManager.loadKDString("包含", "BasedataProcessor_0","bos-form-core",new Object[0]).equals(ct.getName().getLocaleValue_zh_CN())) {
                ctList.add(0, map);
            } else {
                ctList.add(map);
            }
        }
        if (ctList.isEmpty()) {
            filterInfo.put("filter", false);
        } else {
            filterInfo.put("filterItems", ctList);
        }

        return filterInfo;
    }

    @Override
    protected List<CompareType> getCompareTypes(List<CompareType> compareTypes) {
        // 列表框获取逻辑
        List<CompareType> compareList = new ArrayList<>(10);
        if (compareTypes!=null) {
            // Removes every type outside the allowed ITEMCLASS set from the passed list, in place.
            compareTypes.removeIf(compareType -> !commonTypeList.contains(compareType.getId()));
        }

        // 比较类型的排序顺序
        Map<String, Integer> map = new HashMap<String, Integer>(16);
        // Rank used by the sort below, independent of the input order; for example, 802 sorts
        // before 800.
        map.put("802", 0);
        map.put("803", 1);
        map.put("800", 2);
        map.put("801", 3);
        map.put("808", 4);
        map.put("809", 5);
        map.put("806", 6);
        map.put("807", 7);
        if (compareTypes == null || compareTypes.isEmpty()) {
            return compareList;
        }
        // Sorts ascending by rank; for example, input [800, 802] becomes [802, 800], since 802 has
        // rank 0 and 800 has rank 2.
        compareTypes.sort((c1, c2) -> map.get(c1.getId()) - map.get(c2.getId()));
        compareList.addAll(compareTypes);

        return compareList;
    }


}
