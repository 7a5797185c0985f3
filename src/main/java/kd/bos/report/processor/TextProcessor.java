/*
 * Supplies compare types for text-like columns, keeping only ids in an allowed list and adding IN
 * and ORGIN unless the column is a text area. It orders the kept types by a fixed rank, then
 * appends the option-value compare type unless the column, directly or through a reference path,
 * is an address property. The filter info itself comes from the base class.
 */
package kd.bos.report.processor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.property.AddressProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnRefPropUtils;

/**
 * 文本过滤器
 *
 */
public class TextProcessor extends AbstractProcessor {

    @Override
    protected List<CompareType> getCompareTypes(List<CompareType> compareTypes) {
        // 没有默认的类型，参照列表框的,添加了可以空和不可以空
        List<CompareType> compareList = new ArrayList<>(10);
        // The list is rebuilt on every call because the IN and ORGIN additions depend on the
        // current column; with no column set, they are left out.
        List<String> commonTypeList = Stream
                .of("67", "83", "59", "58", "60", "211", "37", "9", "114", "110", "800", "801", "802", "803", "806",
                        "807", "808", "809")
                .collect(Collectors.toList());
        if (getColumn() != null && !(getColumn().getFieldProperty() instanceof TextAreaProp)) {
            commonTypeList.add(CompareTypeEnum.IN.getId());
            commonTypeList.add(CompareTypeEnum.ORGIN.getId());
        }
        if (compareTypes!=null) {
            // Filters the caller's list in place before it is sorted.
            compareTypes.removeIf(compareType -> !commonTypeList.contains(compareType.getId()));
        }

        Map<String, Integer> map = new HashMap<>(16);
        // Ranks used by the sort below; ids with the same rank, such as 59 and 802, keep their
        // input order because List.sort is stable.
        map.put("59", 0);
        map.put("802", 0);
        map.put("58", 1);
        map.put("803", 1);
        map.put("67", 2);
        map.put("83", 3);
        map.put("110", 2);
        map.put("114", 3);
        map.put("800", 2);
        map.put("801", 3);
        map.put("17", 4);
        map.put("111", 4);
        map.put("60", 5);
        map.put("808", 5);
        map.put("211", 6);
        map.put("809", 6);
        map.put("37", 7);
        map.put("806", 7);
        map.put("9", 8);
        map.put("807", 8);
        if (compareTypes == null || compareTypes.isEmpty()) {
            return compareList;
        }
        // Example: [67, 59, 60] has ranks 2, 0 and 5, so it becomes [59, 67, 60].
        compareTypes.sort((c1, c2) -> map.get(c1.getId()) - map.get(c2.getId()));
        compareList.addAll(compareTypes);
        // Sorting happens before this step, so an appended option-value type always ends the list.
        if (!isAddressProp()) {
            addOptionValueCompareType(compareList);
        }
        return compareList;
    }

    private boolean isAddressProp() {
        ReportColumn column = getColumn();
        if (column != null) {
            if (column.getFieldProperty() instanceof AddressProp) {
                return true;
            }
            // 包括使用属性参照的地址属性
            if (StringUtils.isNotBlank(column.getRefBasedataProp())
                    && column.getFieldProperty() instanceof IBasedataField) {
                List<DynamicProperty> refProps = ReportColumnRefPropUtils.getRefProps(column);
                for (DynamicProperty refProp : refProps) {
                    if (refProp instanceof AddressProp) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
