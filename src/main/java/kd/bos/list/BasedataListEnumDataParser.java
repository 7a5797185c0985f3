/*
 * Variant of the enum parser that only takes values from base-data column descriptors instead of
 * text columns. Collection, sorting and paging are all inherited.
 */
package kd.bos.list;

import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.BaseDataColumnDesc;

class BasedataListEnumDataParser extends BaseListEnumDataParser {

    BasedataListEnumDataParser(ListEnumDataParserParameter listEnumDataParserParameter) {
        super(listEnumDataParserParameter);
    }

    @Override
    boolean isRightColumnDesc(AbstractColumnDesc listColumnDesc){
        return listColumnDesc instanceof BaseDataColumnDesc;
    }
}
