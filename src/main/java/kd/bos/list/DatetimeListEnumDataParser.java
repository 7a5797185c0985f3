/*
 * Date-time value parser for column-header enum filters that keeps only the first element of
 * multi-part values and orders values in reverse of string order.
 */
package kd.bos.list;

import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.DateTimeColumnDesc;

public class DatetimeListEnumDataParser extends BaseListEnumDataParser {
    DatetimeListEnumDataParser(ListEnumDataParserParameter listEnumDataParserParameter) {
        super(listEnumDataParserParameter);
    }

    @Override
    boolean isRightColumnDesc(AbstractColumnDesc listColumnDesc) {
        return listColumnDesc instanceof DateTimeColumnDesc;
    }

    @Override
    void addValueDesc(Set<Object> valueDescSet, Object value) {
        // Arrays of two or more elements contribute only their first element, and only when it is
        // not blank; every other value goes to the base handling.
        if ((value instanceof Object[]) && ((Object[]) value).length > 1) {
            Object o = ((Object[]) value)[0];
            if (StringUtils.isNotBlank(o)) {
                valueDescSet.add(o);
            }
        } else {
            super.addValueDesc(valueDescSet, value);
        }
    }

    @Override
    int compare(String s1, String s2) {
        // Reverses natural string order, so "b" sorts before "a".
        return s2.compareTo(s1);
    }
}
