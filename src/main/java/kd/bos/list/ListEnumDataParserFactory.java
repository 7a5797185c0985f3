package kd.bos.list;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.TextProp;

/**
 * Chooses a dynamic enum data parser for a list field by the kind of its property. Basedata fields
 * get BasedataListEnumDataParser, DateTimeProp gets DatetimeListEnumDataParser and TextProp gets
 * the base parser, all sharing the same parameter object. Any other property yields null, so
 * callers must check the result. The basedata check runs first and so wins for a property that
 * matches more than one case.
 */
class ListEnumDataParserFactory {
    private final ListEnumDataParserParameter listEnumDataParserParameter;
    private final IDataEntityProperty dataEntityProperty;

    ListEnumDataParserFactory(ListEnumDataParserParameter listEnumDataParserParameter,
        IDataEntityProperty dataEntityProperty) {
        this.listEnumDataParserParameter = listEnumDataParserParameter;
        this.dataEntityProperty = dataEntityProperty;
    }

    BaseListEnumDataParser create() {
        if (dataEntityProperty instanceof IBasedataField) {
            return new BasedataListEnumDataParser(listEnumDataParserParameter);
        } else if (dataEntityProperty instanceof DateTimeProp) {
            return new DatetimeListEnumDataParser(listEnumDataParserParameter);
        } else if (dataEntityProperty instanceof TextProp) {
            return new BaseListEnumDataParser(listEnumDataParserParameter);
        }else {
            return null;
        }
    }
}
