/*
 * Reads list-related switches from cached bill parameters and combines them with a system-wide
 * switch. option reads a bill parameter as a boolean. isListColumnBasedataFilter uses option
 * together with ListSysPublicParameter and the field's property types to decide whether a list
 * column can be filtered.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;
import kd.bos.filter.ListSysPublicParameter;
import kd.bos.param.ParameterReader;

public final class ListBillParameterLoader {

    /**
     * 获取参数值
     * @param entityName 单据实体标识
     * @param parameterName 参数名称
     * @param defaultValue 参数值缺省值
     * @return 参数值
     */
    public static boolean option(String entityName,String parameterName,boolean defaultValue) {
        // Results go through ThreadCache under a key built from the entity name, the parameter
        // name and a fixed suffix; the supplier below computes the value when none is cached.
        return (Boolean) ThreadCache.get(entityName + "_" + parameterName + "_ListBillParameter_option",
                () -> {
                    Map<String, Object> billParam;
                    try {
                        billParam = ParameterReader.loadBillParameterObjectFromCache(entityName);
                    } catch (Exception e) {
                        // A failed load yields defaultValue.
                        return defaultValue;
                    }

                    if (billParam != null) {
                        Object para = billParam.get(parameterName);
                        // The value is parsed from its text: "true" in any case gives true, and
                        // any other text gives false.
                        if (para != null)
                            return Boolean.parseBoolean(para.toString());
                        else
                            return defaultValue;
                    }
                    return defaultValue;
                });
    }

    /**
     * 获取参数原值，参数不存在时返回null
     * @param entityName 单据实体标识
     * @param parameterName 参数名称
     */
    public static Object load(String entityName, String parameterName) {
        Map<String, Object> billParam = ParameterReader.loadBillParameterObjectFromCache(entityName);
        return billParam == null ? null : billParam.get(parameterName);
    }
    
    
    /**
     * 按系统参数与单据参数判断列表列字段是否支持过滤
     */
    static boolean isListColumnBasedataFilter(FilterField filterField) {
        Object enablelistbasedatafilter = ListSysPublicParameter.option("enablelistbasedatafilter");
        // Only a Boolean TRUE enables the feature; a null or a string "true" does not.
        boolean isEnablelistbasedatafilter = enablelistbasedatafilter != null
                && Boolean.TRUE.equals(enablelistbasedatafilter);
        // Besides both switches, the field must not come from a query entity and must have a
        // non-empty alias. Its latest parent must be a single-select base data property that is
        // not an item class property, a text property other than multi-line text, or a date-time
        // property. The bill parameter defaults to true.
        if (isEnablelistbasedatafilter
                && filterField != null
                && !(filterField.getMainType() instanceof QueryEntityType) 
                && !filterField.isFieldPropAliasEmpty()
                && ((filterField.getLatestParent() instanceof BasedataProp //基础资料
                        && !filterField.isMulBasedata() //不是多选基础资料
                        && !(filterField.getSrcFieldProp() instanceof MulBasedataProp)
                        && !(filterField.getRefProp1() instanceof MulBasedataProp)
                        && !(filterField.getLatestParent() instanceof ItemClassProp) //排除单据行业属性
                        )
                        || (filterField.getLatestParent() instanceof TextProp 
                                && !(filterField.getLatestParent() instanceof TextAreaProp)  //不支持多行文本
                                ) || filterField.getLatestParent() instanceof DateTimeProp 
                                )
                && option(filterField.getMainType().getName(), "listcolumnbasedatafilter", true)) {
            if ((filterField.getLatestParent() instanceof BasedataProp)) {
                IDataEntityType complexType = ((BasedataProp)filterField.getLatestParent()).getComplexType();
                // A base data property whose complex type is not BasedataEntityType falls through
                // to false.
                if (complexType instanceof BasedataEntityType) { //是基础资料
                    //如果字段==基础资料的name属性,可以支持过滤; 字段==基础资料的编码也支持过滤
                    return filterField.getFieldProp().getName().equals(((BasedataEntityType)complexType).getNameProperty()) || filterField.getFieldProp().getName().equals(((BasedataEntityType)complexType).getNumberProperty());
                }
            } else if (filterField.getLatestParent() instanceof TextProp) { // 文本
                return true;
            } else if (filterField.getLatestParent() instanceof DateTimeProp) {
                return true;
            }
        }
        return false;
    }
}
