/*
 * Chooses and instantiates a filter processor for a report column. A static table maps field types
 * to processor class names, which TypesContainer instantiates by name, and types not in the table
 * fall back to the default processor. The column-based overload first routes ItemClassProp columns
 * to ItemClassProcessor and reference-property columns to RefPropProcessor, and it attaches the
 * column to every processor except the default fallback. The processors come back without a view,
 * field key or field type, which AbstractProcessor needs before it builds filter info.
 */
package kd.bos.report.processor;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.report.ReportColumn;

/**
 * 列过滤处理器工厂
 *
 */
public class ReportColumnProcessorFactory {

    private ReportColumnProcessorFactory() {
        // Throwing here keeps the class from being instantiated, even through reflection.
        throw new IllegalStateException("Utility class");
      }

    /**
     * Filled once in the static initializer and only read afterwards; the keys are the field type
     * strings that a ReportColumn reports.
     */
    private static Map<String, String> processorMap = new HashMap<>();

    static {
        String prefix = "kd.bos.report.processor.";
        String textProcessor = "TextProcessor";
        String defaultProcessor = "DefaultProcessor";
        String dateProcessor = "DateProcessor";
        String enumProcessor = "EnumProcessor";
        String numberProcessor = "NumberProcessor";

        // 使用文本过滤器进行过滤
        processorMap.put("text", prefix + textProcessor);
        // Basedata, user, currency and unit columns are all filtered as text.
        processorMap.put("basedata", prefix + textProcessor);
        processorMap.put("user", prefix + textProcessor);
        processorMap.put("currency", prefix + textProcessor);
        processorMap.put("unit", prefix + textProcessor);

        // 使用数字过滤器进行过滤
        processorMap.put("decimal", prefix + numberProcessor);
        processorMap.put("amount", prefix + numberProcessor);
        processorMap.put("qty", prefix + numberProcessor);
        processorMap.put("price", prefix + numberProcessor);
        processorMap.put("integer", prefix + numberProcessor);


        // 使用日期过滤器进行过滤
        processorMap.put("date", prefix + dateProcessor);

        // 使用枚举过滤器进行过滤
        processorMap.put("boolean", prefix + enumProcessor);
        processorMap.put("checkbox", prefix + enumProcessor);
        processorMap.put("combofield", prefix + enumProcessor);

        // 暂时不支持进行过滤
        processorMap.put("picture", prefix + defaultProcessor);
        processorMap.put("flex", prefix + defaultProcessor);
        processorMap.put("formula", prefix + defaultProcessor);

        processorMap.put("default",  prefix + defaultProcessor);

    }



    /**
     * Works from a type string alone: an unknown or null type gets the default processor, and no
     * column is attached.
     */
    public static IReportColumnProcessor createReportColumnProcessor(String columnType) {

        String className = processorMap.get(columnType);
        if (className == null) {
            className = processorMap.get("default");
        }

        return TypesContainer.createInstance(className );
    }

    /**
     * 创建报表列过滤器
     *
     * @return 对应字段的列过滤器
     */
    public static IReportColumnProcessor createReportColumnProcessor(ReportColumn column) {
        IReportColumnProcessor processor = null;
        String className =null;
        // This check comes first, so an ItemClassProp column never reaches the type table.
        if (column.getFieldProperty() instanceof ItemClassProp) {
            processor = new ItemClassProcessor();
            processor.setReportColumn(column);
            return processor;
        }
        String fieldType = column.getFieldType();
        // A mapped type takes precedence over the reference-property check, so a reference column
        // whose own type is in the table, such as basedata, gets the table's processor rather than
        // RefPropProcessor.
        className = processorMap.get(fieldType);
        if (className != null) {
            processor = TypesContainer.createInstance(className);
            processor.setReportColumn(column);
            return processor;
        } //属性参照列
        else if (StringUtils.isNotBlank(column.getRefBasedataProp()) && column.getFieldProperty() instanceof IBasedataField) {
            processor = new RefPropProcessor();
            processor.setReportColumn(column);
            return processor;
        }

        // Unlike the other branches, the fallback processor gets no column attached.
        className = processorMap.get("default");
        return TypesContainer.createInstance(className);
    }







}
