/*
 * Builds filter info for columns that show a property reached through a basedata reference. It
 * reads the referenced field's type, creates a matching text, number, date or enum processor, and
 * gives it this column's view, column, key and type. It also gives it a FilterField built on the
 * main entity that owns the last property of the path, then delegates createFilterInfo to it. When
 * no inner processor can be built, the base flow runs, and because getCompareTypes here always
 * returns an empty list, that result is filter=false.
 */
package kd.bos.report.processor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnRefPropUtils;

/**
 * 参照属性过滤处理
 *
 */
public class RefPropProcessor extends AbstractProcessor {

    /**
     * Built on the first successful lookup and reused afterwards.
     */
    private IReportColumnProcessor innerProcessor;

    @Override
    public Map<String, Object> createFilterInfo() {
        // Delegating replaces the base createFilterInfo entirely, so this processor's own plugin
        // event is not fired when an inner processor exists.
        IReportColumnProcessor processor = getOrCreateInnerProcessor();
        if (processor != null) {
            return processor.createFilterInfo();
        }
        return super.createFilterInfo();
    }

    /**
     * 获取或创建内部的列过滤处理器，只有属性参照列才会被创建
     *
     * @return 参照该列的列过滤处理器
     */
    private IReportColumnProcessor getOrCreateInnerProcessor() {
        ReportColumn col = getColumn();
        // Runs only while nothing is cached and the column is a reference-property column;
        // otherwise the cached value, which may be null, is returned.
        if (col != null && innerProcessor == null && ReportColumnRefPropUtils.isRefPropColumn(col)) {
            IReportColumnProcessor processor = null;
            String fieldType = ReportColumnRefPropUtils.getRefFieldType(col);
            // Field types outside these four kinds leave processor null, so nothing is cached and
            // the base flow is used.
            if (ReportColumnRefPropUtils.isTextEdit(fieldType)) {
                processor = createTextProcessor();
            } else if (ReportColumnRefPropUtils.isNumberEdit(fieldType)) {
                processor = createNumberProcessor();
            } else if (ReportColumnRefPropUtils.isDateEdit(fieldType)) {
                processor = createDateProcessor();
            } else if (ReportColumnRefPropUtils.isEnumEdit(fieldType)) {
                processor = createEnumProcessor();
            }
            if (processor != null) {
                processor.setView(getView());
                processor.setReportColumn(col);
                processor.setFieldKey(getFieldKey());
                processor.setFieldType(fieldType);
                List<DynamicProperty> props = ReportColumnRefPropUtils.getRefProps(col);
                // 属性路径为空，或包含多选基础资料、弹性域、时间字段时，不处理
                if (props == null || props.isEmpty()) {
                    return null;
                }
                for (DynamicProperty prop : props) {
                    if (prop instanceof MulBasedataProp || prop instanceof FlexProp || prop instanceof TimeProp) {
                        return null;
                    }
                }

                // The last property in the path is the one displayed, and its owning main entity
                // type is used for the FilterField. If no main type is found, the inner processor
                // keeps no injected field and relies on its own getFilterField.
                IDataEntityProperty prop = props.get(props.size() - 1);
                MainEntityType mainType = getParentMainType(prop);
                if (mainType != null) {
                    FilterField filterField = FilterField.create(mainType, prop.getName());
                    processor.setFilterField(filterField);
                }
                this.innerProcessor = processor;
            }

        }
        return innerProcessor;

    }

    @Override
    protected List<CompareType> getCompareTypes(List<CompareType> compareTypes) {
        //参照属性内部会根据真实类型创建支持的比较类型，此处无需处理
        return new ArrayList<>(0);
    }

    private IReportColumnProcessor createBasedataProcessor() {
        return new BasedataProcessor();
    }

    private IReportColumnProcessor createDateProcessor() {
        return new DateProcessor();
    }

    private IReportColumnProcessor createEnumProcessor() {
        return new EnumProcessor();
    }

    private IReportColumnProcessor createNumberProcessor() {
        return new NumberProcessor();
    }

    private IReportColumnProcessor createTextProcessor() {
        return new TextProcessor();
    }


    /**
     *
     * @param property 基础属性
     * @return 基础属性所属的主实体类型，最多向上查找10层
     */
    private MainEntityType getParentMainType(IDataEntityProperty property) {
        // Walks parent types upward, checking at most 10 levels; for example, a property on a
        // sub-entry of an entry of a main entity reaches the main type on the third check.
        if (property == null || property.getParent() == null) {
            return null;
        }
        IDataEntityType parent = property.getParent();
        int count = 0;
        while (parent != null && count < 10) {
            if (parent instanceof MainEntityType) {
                return (MainEntityType) parent;
            }
            parent = parent.getParent();
            count++;
        }
        return null;
    }
}
