/*
 * Builds the show parameters for popup forms and runs the F7 reference flow. The
 * `createShowListForm` overloads and `createShowMobileF7ListForm` produce list parameters for
 * desktop and mobile lookups, and the mobile builders wrap a list parameter as a serialized custom
 * param of a picker form. `showF7Form` fires the before-select listeners, merges and applies
 * filters, rechecks preselected ids, and lets basedata controllers add params. It then attaches a
 * close callback and calls `view.showForm`. `sendLookupData` runs the same listener and filter
 * steps but pushes dropdown data to the client instead. `getBizAppId` resolves the business app of
 * any show parameter.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileFormPosition;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.api.BizAppService;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.TypeChange;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.UserProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonApproverFilterColumn;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterControlHelper;
import kd.bos.filter.LookupDataHelper;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.filter.helper.QueryLookUpdataParameter;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.SetShowFormCustomParamControllerEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.query.impl.BaseDataQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.IReportView;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 弹出form Helper
 **/

@SdkPublic
public class ShowFormHelper {

    private static final Log log = LogFactory.getLog(ShowFormHelper.class);
    /**
     * Used only as the single key of the search-value map, under which the helper's typed search
     * text is handed to the opened list for its search-all box.
     */
    private static final String FASTSEARCH_QUANBU_KEY = "quanbu_id_6ab82085_7ef3_4a6d_9ad9_b02e54bfb06f";

    /**
     * All members are static, so the class is never instantiated.
     */
    private ShowFormHelper() {
    }

    /**
     * 创建弹出列表的实例。
     */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        // Passes f7Style 0, which `getListFormId` maps to the list config's F7 list form, or to
        // `formId` itself when there is no config.
        return createShowListForm(formId, isMultiSelect, 0);
    }

    @SdkInternal
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style) {
        // Always opens as a lookup, so the result is a modal popup rather than a main-page tab.
        return createShowListForm(formId, isMultiSelect, f7Style, true);
    }

    @SdkInternal
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style, boolean isLookUP) {
        ListShowParameter para = new ListShowParameter();

        para.setLookUp(isLookUP);
        FormConfig formConfig;
        para.setBillFormId(formId);
        // Lookup lists open modal at a fixed 960x580 size, with the list form chosen by f7Style;
        // otherwise the entity's main list form opens in a new main tab.
        if (isLookUP) {
            para.getOpenStyle().setShowType(ShowType.Modal);
            StyleCss css = new StyleCss();
            css.setWidth("960px");
            css.setHeight("580px");
            para.getOpenStyle().setInlineStyleCss(css);
            para.setFormId(getListFormId(formId, f7Style));
            para.setF7Style(f7Style);
        }
        else {
            //引用主列表作为弹出页面的列表时
            para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formConfig = FormMetadataCache.getListFormConfig(formId);
            para.setFormId(formConfig.getListFormId());
        }

        // These three settings apply to both branches.
        para.setMultiSelect(isMultiSelect);

        para.setShowTitle(false);
        para.setHasRight(true);

        return para;
    }

    /**
     * 创建移动端弹出引用列表实例，（平台内部使用)
     */
    static ListShowParameter createShowMobileF7ListForm(String formId, boolean isMultiSelect) {
        MobileListShowParameter para = new MobileListShowParameter();

        // A mobile F7 needs a designed mobile list; when the config is missing, a `KDBizException`
        // naming `formId` is thrown instead of a parameter.
        FormConfig formConfig = FormMetadataCache.getMobListFormConfig(formId);
        if (formConfig == null) {
            throw new KDBizException(
                    String.format(ResManager.loadKDString("%s表单没有设计移动列表。", "ShowFormHelper_0", "bos-form-core", new Object[0]), formId));
        }
        para.setCaption(formConfig.getCaption().toString());

        para.setLookUp(true);
        para.setBillFormId(formId);
        ShowType showType;
        // A mobile list configured as a main tab page shows floating; any other show type becomes
        // a modal docked at the bottom of the screen.
        if (formConfig.getShowType() == ShowType.MainNewTabPage) {
            showType = ShowType.Floating;
        }
        else {
            showType = ShowType.Modal;
            para.setPosition(MobileFormPosition.Bottom);
        }

        para.getOpenStyle().setShowType(showType);
        para.setMultiSelect(isMultiSelect);
        String f7ListFormId = formConfig.getF7ListFormId();
        // A blank F7 list form id leaves the `MobileListShowParameter`'s own form id unchanged.
        if (StringUtils.isNotBlank(f7ListFormId)) {
            para.setFormId(f7ListFormId);
        }
        return para;
    }

    /**
     * f7Style，0及其他：取列表配置的F7列表，无配置时用formId；1：bos_user取列表配置的F7列表，其余用bos_orgtreelistf7；2：bos_listf7。
     */
    private static String getListFormId(String formId, int f7Style) {
        FormConfig formConfig = FormMetadataCache.getListFormConfig(formId);
        // Example: f7Style 1 with "bos_user" returns the configured F7 list, and f7Style 1 with
        // any other form returns "bos_orgtreelistf7". f7Style 2 always returns "bos_listf7"
        // whatever the config holds.
        switch (f7Style) {
            case 1:
                if ("bos_user".equals(formId)) {
                    return formConfig.getF7ListFormId();
                }
                return "bos_orgtreelistf7";
            case 2:
                return "bos_listf7";
            default:
                // Covers 0 and every unlisted style value.
                return formConfig != null ? formConfig.getF7ListFormId() : formId;
        }
    }

    /**
     * 把ListShowParameter对象序列化为string
     *
     * @param listShowParameter {@link ListShowParameter}
     */
    private static String serializeListShowParameter(ListShowParameter listShowParameter) {
        // Registers the types the serializer knows, so a mobile list parameter and its selected
        // rows can be written alongside the base list parameter type.
        List<IDataEntityType> dataEntityTypes = new ArrayList<>();
        dataEntityTypes.add(OrmUtils.getDataEntityType(ListShowParameter.class));
        dataEntityTypes.add(OrmUtils.getDataEntityType(MobileListShowParameter.class));
        dataEntityTypes.add(OrmUtils.getDataEntityType(ListSelectedRowCollection.class));
        dataEntityTypes.add(OrmUtils.getDataEntityType(ListSelectedRow.class));
        DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
        return dcJsonSerializer.serializeToString(listShowParameter, null);
    }

    /**
     * 创建一个用于移动列表引用下拉拉单的FormShow实例，（平台内部调用)
     *
     * @param opParameter         操作传参
     */
    @SdkInternal
    public static FormShowParameter createMobListF7DrawShowForm(String key, ListShowParameter listFilterParameter,
                                                                String primaryField, String secondField, String iconField, boolean showModal, int pageRow, String opParameter) {
        // The draw picker shows floating unless `showModal` is set. The list parameter travels as
        // a JSON string custom param, and the display field names are copied as plain custom
        // params.
        MobileFormShowParameter para = new MobileFormShowParameter();
        para.setFormId("botp_mobiledraw");

        para.getOpenStyle().setShowType(ShowType.Floating);
        if (showModal) {
            para.getOpenStyle().setShowType(ShowType.Modal);
        }

        para.setCustomParam("listFilterParameter", serializeListShowParameter(listFilterParameter));
        //only use at mobile
        para.setCustomParam("primaryField", primaryField);
        para.setCustomParam("secondField", secondField);
        para.setCustomParam("iconField", iconField);
        para.setCustomParam("showModal", showModal);
        para.setCustomParam("pageRow", pageRow);
        para.setCustomParam("opparam", opParameter);
        // `key` is stored as a custom param and also used as both control key and action id of the
        // close callback. The other mobile builders set only the control key.
        para.setCustomParam("callBackActionId", key);

        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(key);
        closeCallBack.setActionId(key);
        para.setCloseCallBack(closeCallBack);

        return para;
    }

    /**
     * 创建一个用于移动列表引用单据下拉框的FormShow实例，（平台内部调用)
     */
    @SdkInternal
    public static FormShowParameter createMobileListF7ShowForm(String key, ListShowParameter listFilterParameter,
                                                               String primaryField, String secondField, String iconField, boolean showModal, int pageRow) {
        // Same shape as the draw picker but targets "bos_moblistf7", carries no operation
        // parameter, and its callback has no action id.
        MobileFormShowParameter para = new MobileFormShowParameter();
        para.setFormId("bos_moblistf7");

        para.getOpenStyle().setShowType(ShowType.Floating);
        if (showModal) {
            para.getOpenStyle().setShowType(ShowType.Modal);
        }

        para.setCustomParam("listFilterParameter", serializeListShowParameter(listFilterParameter));
        //only use at mobile
        para.setCustomParam("primaryField", primaryField);
        para.setCustomParam("secondField", secondField);
        para.setCustomParam("iconField", iconField);
        para.setCustomParam("showModal", showModal);
        para.setCustomParam("pageRow", pageRow);

        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(key);
        para.setCloseCallBack(closeCallBack);

        return para;
    }

    /**
     * 创建一个用于移动树形列表引用下拉框的FormShow实例，（平台内部调用)
     */
    @SdkInternal
    public static FormShowParameter createMobileTreeListF7ShowForm(String key, ListShowParameter listFilterParameter,
                                                                   String primaryField,
                                                                   int pageRow) {
        // The tree picker always shows floating and takes only a primary field and a page size.
        MobileFormShowParameter para = new MobileFormShowParameter();
        para.setFormId("bos_mobtreelistf7");
        para.getOpenStyle().setShowType(ShowType.Floating);

        para.setCustomParam("listFilterParameter", serializeListShowParameter(listFilterParameter));

        //only use at mobile
        para.setCustomParam("primaryField", primaryField);
        para.setCustomParam("pageRow", pageRow);

        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(key);
        para.setCloseCallBack(closeCallBack);

        return para;
    }

    /**
     * 创建一个用于自定义表单的移动树形列表引用下拉框的FormShow实例，（平台内部调用)
     */
    @SdkInternal
    public static FormShowParameter createCustomMobileTreeListF7ShowForm(String key, ListShowParameter listFilterParameter,
                                                                         String primaryField,
                                                                         int pageRow) {
        MobileFormShowParameter para = new MobileFormShowParameter();
        // The target form is the list parameter's own form id, so `listFilterParameter` must not
        // be null here.
        para.setFormId(listFilterParameter.getFormId());
        para.getOpenStyle().setShowType(ShowType.Floating);

        para.setCustomParam("listFilterParameter", serializeListShowParameter(listFilterParameter));

        //only use at mobile
        para.setCustomParam("primaryField", primaryField);
        para.setCustomParam("pageRow", pageRow);

        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(key);
        para.setCloseCallBack(closeCallBack);

        return para;
    }

    /**
     * 创建一个选择日期控件的FormShow实例，（平台内部调用)
     *
     * @param value    值
     * @param editor   编辑器
     * @param isStart  是否是开始日期
     * @param minDate  最小日期
     * @param maxDate  最大日期
     */
    @SdkInternal
    public static FormShowParameter createDateSelectShowForm(String key, String value, String editor, boolean isStart, String minDate, String maxDate) {
        // The date picker is always floating. Its bounds and start flag go through as custom
        // params for the picker form to read.
        MobileFormShowParameter para = new MobileFormShowParameter();
        para.setFormId("bos_dateselect");

        para.getOpenStyle().setShowType(ShowType.Floating);
        para.setCustomParam("isStart", isStart);
        para.setCustomParam("value", value);
        para.setCustomParam("editor", editor);
        para.setCustomParam("minDate", minDate);
        para.setCustomParam("maxDate", maxDate);
        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(key);
        para.setCloseCallBack(closeCallBack);

        return para;
    }

    /**
     * 显示F7弹出列表。内部接口
     */
    @SdkInternal
    public static void showF7Form(FilterF7Helper filterF7Helper, IFormView view, String controlKey) {
        // Defaults to the desktop list form.
        showF7Form(filterF7Helper, view, controlKey, false);
    }

    /**
     * 显示F7弹出列表。内部接口
     */
    @SdkInternal
    public static void showF7Form(FilterF7Helper filterF7Helper, IFormView view, String controlKey, boolean isMobile) {
        // A listener can cancel the event, and then nothing is shown.
        BeforeFilterF7SelectEvent evt = filterF7Helper.triggerBeforeF7SelectListeners();
        if (evt.isCancel()) {
            return;
        }

        List<QFilter> mergeQFilters = evt.getMergeQFilters();
        // Common-filter initial filters are added only when the merged list has exactly as many
        // entries as the helper's own filters. Example: two helper filters and two merged filters
        // get the init filters appended, but three merged filters skip them.
        if (mergeQFilters.size() == filterF7Helper.getQfilters().size() && !filterF7Helper.getCommonFilterInitFilters().isEmpty()) {
            mergeQFilters.addAll(filterF7Helper.getCommonFilterInitFilters());
        }
        // The boolean passed is false when the view is a report view. The returned filters are
        // kept apart because they are reused below.
        List<QFilter> customQfilters = filterF7Helper.addCustomQFilters(!(view instanceof IReportView), evt.getOrgIds());
        mergeQFilters.addAll(customQfilters);

        IBasedataField basedataProp = filterF7Helper.getBasedataField();
        // Preselected ids are rechecked against every current filter plus an id-in condition, with
        // ids converted to the entity's real key type. Only ids that still match replace the
        // helper's selection, so rows the filters now exclude are not preselected.
        if (evt.getSelectedIds().length > 0) {
            List<QFilter> qFilters = new ArrayList<>(customQfilters.size() + 1);
            qFilters.addAll(mergeQFilters);
            qFilters.add(new QFilter("id", "in", TypeChange.getRealPkList(
                    FilterControlHelper.getBasedataEntityType(filterF7Helper),
                    Arrays.asList(evt.getSelectedIds()))));
            List<Object> validPkIds = BaseDataQuery.queryPkIdsByFilter(
                    filterF7Helper.getRefEntityId(), qFilters.toArray(new QFilter[0]));
            filterF7Helper.setSelectedIds(validPkIds.toArray());
        }

        ListShowParameter para;
        // Desktop takes its list form from the field's F7 style; mobile requires the entity's
        // mobile list design and may throw when it is absent.
        if (!isMobile) {
            para = createShowListForm(filterF7Helper.isMulti(), evt.getRefEntityId(), basedataProp);
        }
        else {
            para = createShowMobileF7ListForm(evt.getRefEntityId(), filterF7Helper.isMulti());
        }

        // At this point `mergeQFilters` also holds the custom filters added above.
        para.getListFilterParameter().setQFilters(mergeQFilters);

        String pluginBillFormId = evt.getBillFormId();
        // A plugin's bill form id is used only when the event has no ref entity id. A plugin's
        // form id overrides the list form whenever it is non-empty.
        if (StringUtils.isEmpty(evt.getRefEntityId()) && StringUtils.isNotEmpty(pluginBillFormId)) {
            para.setBillFormId(pluginBillFormId);
        }
        String pluginFormId = evt.getFormId();
        if (StringUtils.isNotEmpty(pluginFormId)) {
            para.setFormId(pluginFormId);
        }
        para.setUseOrgId(evt.getUseOrgId());
        para.setCustomParams(evt.getCustomParams());
        // 弹出f7引用时，取消我用到的引用对象功能
        para.setShowUsed(false);
        para.setShowApproved(true);
        //过滤掉空的选中值
        Object[] selectedIds = filterF7Helper.getSelectedIds();
        List<Object> selectedPKList = new ArrayList<>();
        for (Object selectedId : selectedIds) {
            if (selectedId != null && StringUtils.isNotEmpty(selectedId.toString())) {
                selectedPKList.add(selectedId);
            }
        }
        para.setSelectedRowCondition(filterF7Helper.getSelectedRowCondition());
        para.setSelectedRows(selectedPKList.toArray());

        if (StringUtils.isNotBlank(filterF7Helper.getCaption())) {
            para.setCaption(filterF7Helper.getCaption());
        }

        // Org fields tell the list whether the org function is locked and which function it is. A
        // view scheme number is passed only when the field has a scheme.
        if (basedataProp instanceof OrgProp) {
            OrgProp orgProp = (OrgProp) basedataProp;
            String orgFuncID = orgProp.getOrgFunc();
            if (orgFuncID == null) {
                para.setCustomParam("islockfunc", false);
            }
            else {
                para.setCustomParam("islockfunc", true);
                para.setCustomParam("orgFuncId", orgFuncID);
            }
            OrgViewSchemeProp orgViewScheme = orgProp.getOrgViewScheme();
            if (orgViewScheme != null) {
                para.setCustomParam("orgViewSchemeNumber", orgViewScheme.getNumber());
            }

        }
        // Basedata controllers of the referenced entity run after the caption and org params are
        // set, so they can read or overwrite them through the event.
        BasedataEntityType dt = FilterControlHelper.getBasedataEntityType(filterF7Helper);
        List<IBasedataController> controllers =
                BasedataHelper.createPlugin(dt.getBasedataControllersProp());
        SetShowFormCustomParamControllerEvent event =
                new SetShowFormCustomParamControllerEvent(basedataProp, para);
        for (IBasedataController controller : controllers) {
            controller.setShowFormCustomParam(event);
        }

        // Attaches the callback and resets `hasRight` and the filter-click flag. This runs after
        // the controllers, so these values win over theirs.
        setCloseCallBackForListShowParameter(filterF7Helper, controlKey, evt, para);
        //用作标记是否是必录基础资料选择框的元素
        para.setMustInput(filterF7Helper.isMustInput());
        //若是方案过滤字段标记其来源为方案过滤字段
        if (filterF7Helper.getFilterColumn() instanceof SchemeFilterColumn && !para.getCustomParams().containsKey("isFromSchemeFilterColumn")) {
            para.getCustomParams().put("isFromSchemeFilterColumn", true);
        }
        //若是通用过滤字段标记其来源为通用过滤字段
        if ((filterF7Helper.getFilterColumn() instanceof CommonFilterColumn) && !para.getCustomParams().containsKey("isFromCommonFilterColumn")) {
            para.getCustomParams().put("isFromCommonFilterColumn", true);
        }
        // 传参给列表做全部搜索时使用
        Map<String, List<Object>> searchValueMap = new HashMap<>();
        List<Object> valueList = new ArrayList<>();
        if (!StringUtils.isBlank(filterF7Helper.getSearchValue())) {
            valueList.add(filterF7Helper.getSearchValue());
            searchValueMap.put(FASTSEARCH_QUANBU_KEY, valueList);
            para.setCustomParam("searchValueMap", searchValueMap);
        }
        // Keyboard focus hints apply to desktop lists only.
        if(!isMobile){
            para.setCustomParam("defaultFocus",true);
            para.setCustomParam("downKeyFocus","billlistap");
        }
        view.showForm(para);
    }

    /**
     * 发送客户端F7数据，内部使用。
     */
    @SdkInternal
    public static void sendLookupData(FilterF7Helper filterF7Helper, IFormView view, Function<QueryLookUpdataParameter, DynamicObjectCollection> queryDataFunction) {
        // Same listener step as `showF7Form`; a cancelled event means no data is sent.
        BeforeFilterF7SelectEvent evt = filterF7Helper.triggerBeforeF7SelectListeners();
        if (evt.isCancel()) {
            return;
        }
        IBasedataField basedataProp = filterF7Helper.getBasedataField();
        // Unlike `showF7Form`, this uses the helper's ref entity id and never adds common-filter
        // initial filters or rechecks selected ids.
        ListShowParameter para = createShowListForm(filterF7Helper.isMulti(), filterF7Helper.getRefEntityId(), basedataProp);
        para.getListFilterParameter().getQFilters().addAll(evt.getMergeQFilters());
        List<QFilter> lookupCustomQFilters = filterF7Helper.addCustomQFilters(!(view instanceof IReportView), evt.getOrgIds());
        para.getListFilterParameter().getQFilters().addAll(lookupCustomQFilters);
        BasedataEntityType dt = null;
        // The entity type comes from the approver column when present. Otherwise the helper's type
        // is used, then the metadata cache entry if it is a basedata type, and finally the field's
        // complex type.
        if (filterF7Helper.getFilterColumn() instanceof CommonApproverFilterColumn) {
            CommonApproverFilterColumn column = (CommonApproverFilterColumn) filterF7Helper.getFilterColumn();
            dt = column.getBaseDataEntityType(null);
        }
        else {
            dt = filterF7Helper.getBasedataEntityType();
            if (dt == null) {
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(filterF7Helper.getRefEntityId());
                if (dataEntityType instanceof BasedataEntityType) {
                    dt = (BasedataEntityType) dataEntityType;
                }
            }
            if (dt == null) {
                dt = (BasedataEntityType) basedataProp.getComplexType();
            }
        }
        // A filter field is passed only for scheme filter columns and stays null for all others.
        FilterField filterField = null;
        boolean isSchemeFilterColumn = filterF7Helper.getFilterColumn() instanceof SchemeFilterColumn;
        if (isSchemeFilterColumn) {
            filterField = filterF7Helper.getFilterColumn().getFilterField();
        }
        // Wraps the caller's query to skip data rules whenever the event names org ids, then
        // delegates to `queryDataFunction`.
        LookupDataHelper.fetchAndSendLookupData(view, q -> {
            q.setNotNeedDataRule(!CollectionUtils.isEmpty(evt.getOrgIds()));
            return queryDataFunction.apply(q);
        }, dt, para, basedataProp,
                filterField, filterF7Helper.getFilterColumn().getCaption().toString(),
                filterF7Helper.getSearchKey(), filterF7Helper.getFieldName(), filterF7Helper.getControlKey(),
        filterF7Helper.getClientMethodName(),isSchemeFilterColumn);
    }

    /**
     * 回调处理
     */
    private static void setCloseCallBackForListShowParameter(FilterF7Helper filterF7Helper, String controlKey,
                                                             BeforeFilterF7SelectEvent evt, ListShowParameter para) {
        // The action id packs the call context, joined by "$", with "$$" before the client method
        // name. Example: ref entity "bos_user", row 3, prop key "creator", field "f" and method
        // "m" give "bos_user$<clientType>$3$creator$f$$m".
        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(controlKey);
        closeCallBack.setActionId((evt.getRefEntityId() + "$" + filterF7Helper.getClientType() + "$" + filterF7Helper.getRowIndex() + "$"
                + evt.getRefPropKey()) + "$" + filterF7Helper.getFieldName() + "$$" + filterF7Helper.getClientMethodName());
        para.setCloseCallBack(closeCallBack);
        para.setHasRight(true);
        para.setF7ClickByFilter(filterF7Helper.isF7ClickByFilter());
        // A "showDisabledCheckbox" param whose string form is "false", whether it is a String or a
        // Boolean, turns off the filter-click flag copied just above.
        Object showDisabledCheckbox = evt.getCustomParams().get("showDisabledCheckbox");
        if (showDisabledCheckbox != null && "false".equals(showDisabledCheckbox.toString())) {
            para.setF7ClickByFilter(false);
        }
    }

    private static ListShowParameter createShowListForm(boolean isMulti, String refEntityId, IBasedataField basedataProp) {
        // Only user and org fields carry their own F7 style; all other fields use 0, the
        // configured F7 list.
        int f7Style = 0;
        if (basedataProp instanceof UserProp) {
            f7Style = ((UserProp) basedataProp).getF7Style();
        }
        else if (basedataProp instanceof OrgProp) {
            f7Style = ((OrgProp) basedataProp).getF7Style();
        }
        return createShowListForm(refEntityId, isMulti, f7Style);
    }

    /**
     * 根据FormShowParameter获取BizAppId
     * <br/>
     * 先根据AppId获取，AppId为空时根据表单对应的实体获取。
     */
    public static String getBizAppId(final FormShowParameter showParameter) {
        // An explicit app id wins and is resolved through the app metadata cache.
        String entityTypeId = null;
        // 先判断AppId是否为空
        if (StringUtils.isNotBlank(showParameter.getAppId())) {
            AppInfo appInfo = AppMetadataCache.getAppInfo(showParameter.getAppId());
            return appInfo.getId();
        }
        // 再根据表单确定实体编码
        if (showParameter instanceof ListShowParameter) {
            String formId = ((ListShowParameter) showParameter).getBillFormId();
            if (StringUtils.isBlank(formId)) {
                entityTypeId = showParameter.getFormId();
            } else {
                entityTypeId = FormMetadataCache.getFormConfig(formId).getEntityTypeId();
            }
        } else if (showParameter instanceof BillShowParameter || showParameter instanceof MobileFormShowParameter) {
            entityTypeId = showParameter.getFormConfig().getEntityTypeId();
        } else {
            entityTypeId = showParameter.getFormId();
        }
        // The chosen entity number is resolved to an app id by the business app service.
        BizAppService bizAppService = ServiceFactory.getService(BizAppService.class);
        return bizAppService.getAppIdByFormNum(entityTypeId);
    }

}
