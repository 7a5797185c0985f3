/*
 * Builds the filter description a report column offers: a map that holds either "filter" set to
 * false or a "filterItems" list of compare-type maps (id, name, value, inputCtlType, plus amongAt
 * and markedWord for the IN kinds). createFilterInfo first lets a ReportViewPluginProxy plugin
 * supply the map through a cancelled event, and otherwise falls back to createDefaultFilterInfo.
 * That method takes compare types from the lazily built FilterField or from groups keyed by
 * fieldType, then passes them through the getCompareTypes hook, which subclasses override to trim,
 * order or extend. The view, column, field key and field type must be set before filter info is
 * requested, and getFilterField needs both the view and the field key.
 */
package kd.bos.report.processor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.param.ParameterReader;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.report.events.CreateFilterInfoEvent;
import kd.bos.report.plugin.ReportViewPluginProxy;
import kd.bos.service.ServiceSvcFactory;

/**
 * 列过滤抽象类
 */
public abstract class AbstractProcessor implements IReportColumnProcessor {

    private static final String NUMBER_GROUPS = "0,1,2,3,4";

    private IFormView view;

    private ReportColumn column;

    /**
     * 字段key
     */
    private String fieldKey;

    /**
     * 字段类型
     */
    private String fieldType;

    /**
     * Created lazily by getFilterField unless injected through setFilterField; once it is set, it
     * is reused for every later call.
     */
    private FilterField filterField = null;

    @Override
    public String getFieldType() {
        return fieldType;
    }

    @Override
    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * Reads the entity type from the view's model, so setView must have been called first.
     */
    protected MainEntityType getEntityType() {
        return view.getModel().getDataEntityType();
    }

    @Override
    public void setView(IFormView view) {
        this.view = view;
    }

    @Override
    public IFormView getView() {
        return view;
    }

    @Override
    public void setReportColumn(ReportColumn column) {
        this.column = column;

    }

    public ReportColumn getColumn() {
        return this.column;
    }

    @Override
    public void setFilterField(FilterField filterField) {
        this.filterField = filterField;

    }

    /**
     * Builds the field from the entity type and field key on first use and caches it; a null
     * result from FilterField.create is not cached, so creation is tried again on the next call.
     */
    public FilterField getFilterField() {
        if (this.filterField == null) {
            this.filterField = FilterField.create(getEntityType(), getFieldKey());
        }
        return this.filterField;
    }

    @Override
    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;

    }

    @Override
    public String getFieldKey() {
        return this.fieldKey;
    }

    /**
     * 创建过滤信息，包括是否可过滤及比较类型
     *
     * @return 过滤信息
     */
    protected Map<String, Object> createDefaultFilterInfo() {
        Map<String, Object> filterInfo = new HashMap<>();
        FilterField filterField = getFilterField();
        List<CompareType> filterFieldCompareTypes = null;
        // A missing field or a basedata field normally gets its compare types from the fieldType
        // groups rather than from the field; inside this branch, an OrgProp field keeps the
        // field's own compare types.
        if ((filterField == null) || (filterField.getSrcFieldProp() instanceof BasedataProp)) {
            // 基础资料或者取外键属性而不是基础资料展示列是展示基础资料包含值类型
            if ((filterField != null) && (filterField.getSrcFieldProp() instanceof OrgProp)) {
                // 获取filterField的比较类型
                filterFieldCompareTypes = filterField.getCompareTypes();
            } else {
                filterFieldCompareTypes = getDefaultCompareTypes();
            }
        } else {
            // 获取filterField的比较类型
            filterFieldCompareTypes = filterField.getCompareTypes();
        }
        /* 获取列特殊的比较类型 */
        List<CompareType> compareTypes = getCompareTypes(filterFieldCompareTypes);
        // Each compare type becomes a plain map, and the loop keeps the order that getCompareTypes
        // returned.
        List<Map<String, Object>> ctList = new ArrayList<>(10);
        Map<String, Object> map = null;
        for (CompareType ct : compareTypes) {
            map = new HashMap<>(16);
            map.put("id", ct.getId());
            map.put("name", ct.getName());
            map.put("value", ct.getValue());
            map.put("inputCtlType", ct.getInputCtlType());
            // Both IN and ORGIN are flagged with amongAt and get the localized markedWord text; no
            // other compare type receives these keys.
            boolean isIN = StringUtils.equals(ct.getId(), CompareTypeEnum.IN.getId())
                    || StringUtils.equals(ct.getId(), CompareTypeEnum.ORGIN.getId());
            if (isIN) {
                map.put("amongAt", true);
                map.put("markedWord", ResManager.getKDString("AbstractProcessor_0", "bos-form-core", new Object[0]));
            }
            ctList.add(map);
        }
        // An empty list, for example a blank fieldType with no filter field, yields only
        // filter=false, and the map then has no filterItems key.
        if (ctList.isEmpty()) {
            filterInfo.put("filter", false);
        } else {
            filterInfo.put("filterItems", ctList);
        }

        return filterInfo;
    }

    /**
     * Hook for subclasses; the default returns the list unchanged, while overrides may change the
     * passed list in place or return a new one.
     */
    protected List<CompareType> getCompareTypes(List<CompareType> compareTypes) {

        return compareTypes;
    }

    @Override
    public Map<String, Object> createFilterInfo() {
        // The plugin gets the first say: its map is returned only when it cancels the event and
        // fills a non-empty map; a cancelled event with an empty map still falls back to the
        // defaults.
        FormViewPluginProxy pluginProxy = getView().getService(FormViewPluginProxy.class);
        if (pluginProxy instanceof ReportViewPluginProxy) {
            ReportViewPluginProxy proxy = (ReportViewPluginProxy) pluginProxy;
            CreateFilterInfoEvent event = new CreateFilterInfoEvent(this, view, fieldKey);
            proxy.fireBeforeCreateFilterInfo(event);
            if (event.isCancel()) {
                if (!event.getFilterInfo().isEmpty()) {
                    return event.getFilterInfo();
                }
            }
        }
        return createDefaultFilterInfo();
    }

    /**
     * Maps fieldType to comma-separated compare-type group ids for FilterMetadata; a blank type
     * gives null, and unknown types share the default branch with text. Example: "amount" gives
     * "0,4", and "date" gives "0,2,4,5".
     */
    private String getCompareGroups() {
        String groups = null;
        if (StringUtils.isBlank(fieldType)) {
            return null;
        }
        switch (getFieldType()) {
            case "text":
            case "basedata":
            case "unit":
            case "currency":
            default:
                groups = "0,1,2,3,4";
                break;
            case "integer":
            case "bigint":
            case "decimal":
            case "amount":
            case "price":
            case "qty":
                groups = "0,4";
                break;
            case "combofield":
                groups = "10,11";
                break;
            case "boolean":
                groups = "10";
                break;
            case "date":
                groups = "0,2,4,5";
                break;
        }
        return groups;
    }

    /**
     * Returns an empty list when fieldType is blank, which later produces filter=false.
     */
    private List<CompareType> getDefaultCompareTypes() {
        String compareGroups = getCompareGroups();
        if (compareGroups == null) {
            return new ArrayList<>();
        }
        return FilterMetadata.get().getCompareTypes(compareGroups);
    }

    /**
     * 添加值类型比较符
     */
    void addOptionValueCompareType(List<CompareType> compareTypes) {
        // Adds the extra compare types in place only when the system parameter is on, the column
        // supports them, and OPTIONVALUEFILTER is not already present, so repeated calls do not
        // duplicate them.
        if (isEnableEnumFilter() && isSupportOptionValueFilter()) {
            if (!existsCompareType(compareTypes, CompareTypeEnum.OPTIONVALUEFILTER.getId())) {
                compareTypes.addAll(FilterMetadata.get().getCompareTypes("16"));
            }
        }
    }

    /**
     * 是否启用值类型过滤功能
     */
    private boolean isEnableEnumFilter() {
        // Reads enablereportenumfilter from the cached system parameters for a fixed app id and
        // view type at the parameter root org; a missing or empty parameter map, or any value
        // other than Boolean.TRUE, counts as off.
        AppParam param = new AppParam();
        param.setAppId("83bfebc800003dac");
        param.setViewType("15");
        IParameterHelperService parameterHelperService = ServiceSvcFactory
                .getService(IParameterHelperService.class);
        param.setOrgId(parameterHelperService.getParamRootOrgId());
        Map<String, Object> devParams = ParameterReader.loadSystemParameterFromCache(param);
        if (devParams != null && devParams.size() > 0) {
            Object enableOptionValueFilter = devParams.get("enablereportenumfilter");
            return enableOptionValueFilter != null && Boolean.TRUE.equals(enableOptionValueFilter);
        }
        return false;
    }

    /**
     * 当前报表列是否支持值类型过滤
     */
    private boolean isSupportOptionValueFilter() {
        // Only basedata columns and single-line text columns qualify; the answer is false when no
        // column is set.
        if (this.getColumn() != null) {
            DynamicProperty property = this.getColumn().getFieldProperty();
            return property instanceof BasedataProp || isSupportOptionValueTextProp(property);
        }
        return false;
    }

    /**
     * 是否是单行文本
     */
    private boolean isSupportOptionValueTextProp(IDataEntityProperty property) {
        // The extra checks exclude large text and text area properties even when they are also
        // TextProp instances.
        if (property instanceof TextProp && !(property instanceof LargeTextProp)
                && !(property instanceof TextAreaProp)) {
            return true;
        }
        return false;
    }

    /**
     * 是否存在比较类型
     *
     * @param compareTypeId 比较类型id
     */
    private boolean existsCompareType(List<CompareType> listColumnCompareTypes, String compareTypeId) {
        // Scans the list linearly by id; compareTypeId must not be null.
        for (CompareType compareType : listColumnCompareTypes) {
            if (compareTypeId.equals(compareType.getId())) {
                return true;
            }
        }
        return false;
    }
}
