/*
 * Manages the filter schemes of a list or lookup (F7) form: saving, deleting, sharing and marking
 * them as default, each time by building a FilterSchemeUIProxy from this control's filter model,
 * form ids, field compare types and lookup/all-scheme flags, then handing the work to it. Saving
 * rebuilds the metadata and the filter grid, parses the submitted rows through a
 * FilterControlHelper, runs the registered SchemeValidateListeners, and on success carries column
 * and sort settings over to the saved scheme. Natural-language search turns free text into filter
 * beans with field values and pushes them to the client control. postBack writes client state
 * (scheme id, archive key, trigger-search flag) into the context and the page cache.
 */
package kd.bos.filter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.exception.KDBizException;
import kd.bos.filter.model.NlpAnalysisHttpRequest;
import kd.bos.filter.model.NlpAnalysisHttpResponse;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.filter.SchemeValidateListener;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.plugin.IListColumnsSetting;
import kd.bos.form.plugin.IListSortSetting;
import kd.bos.gpt.api.DevAssistantService;
import kd.bos.list.ControlContext;
import kd.bos.list.FilterControlContext;
import kd.bos.list.ITemplateControl;
import kd.bos.list.ViewCommonUtil;
import kd.bos.list.query.SchemeQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.KDDateUtils;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterContainer extends Container implements ITemplateControl,ICloseCallBack, IFilterControlCache {

    private static final Log log = LogFactory.getLog(FilterContainer.class);

    /**
     * Used only by convertDescToCompare to rewrite date and time words into one fixed text
     * pattern; one instance is shared by every call on this container.
     */
    private DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Boolean isAllSchemeMode;
    private String schemeId;

    /**
     * Consulted in registration order by the validation callback of saveSchemeInner; the first one
     * that returns false stops the save.
     */
    private List<SchemeValidateListener> schemeValidateListeners = new ArrayList<>(10);
    private LocaleString title;
    private String entityId;


    /**
     * 设置默认过滤方案的内部方法。
     *
     * @param view     表单视图
     * @param schemeId 过滤方案的ID
     * @param isDefault 是否设置为默认方案
     */
    private void setDefaultSchemeInner(IFormView view, String schemeId, boolean isDefault) {
        FilterSchemeUIProxy filterSchemeUIProxy = createFilterSchemeUIProxy(view);
        SchemeQuery schemeQuery = new SchemeQuery();
        // The scheme is loaded only to check that it still exists, so an unknown id throws before
        // any default flag is written.
        FilterScheme filterScheme = schemeQuery.getScheme(schemeId);
        checkFilterSchemeNull(filterScheme);
        // Lookup forms keep their default in the F7 store; both branches also write the same flag
        // to the shared-scheme default.
        if (isLookUp()) {
            filterSchemeUIProxy.setF7DefaultScheme(schemeId, isDefault);
            filterSchemeUIProxy.setDefaultSchemeForShared(isDefault, schemeId);
        } else {
            filterSchemeUIProxy.setDefaultScheme(schemeId, isDefault);
            filterSchemeUIProxy.setDefaultSchemeForShared(isDefault, schemeId);
        }
    }

    private void checkFilterSchemeNull(FilterScheme fScheme) {
        if (fScheme == null) {
            throw new KDBizException(ResManager.loadKDString("方案已不存在，请刷新页面。", "FilterContainer_19",
                    "bos-form-core", new Object[0]));
        }
    }

    private FilterSchemeUIProxy createFilterSchemeUIProxy(IFormView view) {
        return createFilterSchemeUIProxy(view, getKey());
    }

    /**
     * Public entry points pass this control's key as the callback key, while the protected share
     * variants pass an empty key together with a plugin.
     */
    private FilterSchemeUIProxy createFilterSchemeUIProxy(IFormView view, String callbackControlKey) {
        FilterSchemeUIProxy filterSchemeUIProxy = new FilterSchemeUIProxy(view, getFilterModel(), getFormId(), callbackControlKey,
                getFieldCompareTypeMap(), getBillFormId());
        filterSchemeUIProxy.setLookUp(isLookUp());
        filterSchemeUIProxy.setAllSchemeMode(isAllSchemeMode());
        return filterSchemeUIProxy;
    }

    /**
     * Set to false when a listener rejects or throws during save, and when postBack meets a scheme
     * that no longer exists.
     */
    private boolean isSchemeValidate = true;

    /**
     * Both flags are set by saveSchemeInner; isSaveScheme makes postBack ignore an incoming
     * schemeId, because the save callback has already set it.
     */
    private boolean isKeepSchemeId;
    private boolean isSaveScheme;


    protected void setKeepSchemeId(boolean keepSchemeId) {
        this.isKeepSchemeId = keepSchemeId;
    }

    protected boolean saveScheme(IFormView view, Map<String, Object> filterSchemeMap, boolean isRename) {
        return saveSchemeInner(view, filterSchemeMap, isRename);
    }

    @SdkInternal
    public void saveScheme(Map<String, Object> filterSchemeMap) {
        // The "save" entry doubles as the rename flag; a missing or non-Boolean value means false.
        Object save = filterSchemeMap.get("save");
        boolean isRename = false;
        if (save instanceof Boolean) {
            isRename = (Boolean) save;
        }
        saveSchemeInner(getView(), filterSchemeMap, isRename);
    }

    private boolean saveSchemeInner(IFormView formView, Map<String, Object> filterSchemeMap, boolean isRename) {
        // Set before anything else, so a postBack that arrives during or after the save keeps the
        // scheme chosen here.
        isKeepSchemeId = true;
        isSaveScheme = true;
        // Metadata and the filter grid must be set up before createFilterModel and the helper can
        // resolve the submitted fields.
        this.setMetadata();
        this.initFilterGridView();

        // Each row maps a key to its list of values; the cast is unchecked, so a map with another
        // shape fails only when it is read.
        List<Map<String, List<Object>>> schemeRows = (List<Map<String, List<Object>>>) filterSchemeMap.get("scheme");
        FilterControlHelper filterControlHelper = createFilterControlHelper(initFilterModel(createFilterModel()),
                new ControlContext(new FilterControlContext()));
        filterControlHelper.buildSchemeFilter(null, schemeRows);

        // When checkInputEmpty reports true the save ends with false and no proxy is created, so
        // nothing is stored.
        if (checkInputEmpty(filterControlHelper)) {
            return false;
        }

        FilterSchemeUIProxy filterSchemeUIProxy = createFilterSchemeUIProxy(formView);
        filterSchemeUIProxy.setRename(isRename);
        // Writes the lookup flag into the caller's own map so that the proxy's save can tell an F7
        // scheme from a list scheme.
        filterSchemeMap.put("f7", isLookUp());
        // The first callback runs after a successful save and receives the saved result t; the
        // second is the validation step run on the scheme data f.
        return filterSchemeUIProxy.saveSchemeWithVerify(filterSchemeMap, t -> {
            this.setSchemeId(t.getFilterScheme());
            // 如果是复制方案, 应复制方案对应的列设置
            String copySchemeId = (String) filterSchemeMap.get("copyId");
            String listColumnsPageId = getListCache().getListColumnSettingPageId();
            boolean columnsSaved = false;
            // If a column-setting page is open and one of its plugins implements
            // IListColumnsSetting, its current columns are saved under the new scheme id.
            if (listColumnsPageId != null) {
                IFormView listColumnsView = this.getView().getView(listColumnsPageId);
                if (listColumnsView != null) {
                    IListColumnsSetting listColumnsSetting = getListColumnsSetting(listColumnsView);
                    if (listColumnsSetting != null) {
                        listColumnsSetting.saveListColumnsSetting(t.getSchemeId());
                        columnsSaved = true;
                    }
                }
            }
            // Otherwise, for a copy, the stored columns are copied by key; copying scheme A to new
            // scheme B copies the setting under A's key to B's key.
            if (!columnsSaved && copySchemeId != null) {
                filterSchemeUIProxy.copySetting(copySchemeId, getListColumnSettingKey(copySchemeId), getListColumnSettingKey(t.getFilterScheme().getId()));
            }

            // 如果是复制方案, 应复制方案对应的列表排序
            String listSortPageId = getListCache().getListSortSettingPageId();
            // Same rule for sorting: an open sort page is saved directly, otherwise a copy moves
            // the setting from A's key plus "_sort" to B's key plus "_sort".
            boolean sortSaved = false;
            if (listSortPageId != null) {
                IFormView listSortView = this.getView().getView(listSortPageId);
                if (listSortView != null) {
                    IListSortSetting listSortSetting = getListSortSetting(listSortView);
                    if (listSortSetting != null) {
                        listSortSetting.saveSortSetting(t.getSchemeId());
                        sortSaved = true;
                    }
                }
            }
            if (!sortSaved && copySchemeId != null) {
                filterSchemeUIProxy.copySetting(copySchemeId, getListColumnSettingKey(copySchemeId) + "_sort",  getListColumnSettingKey(t.getFilterScheme().getId()) + "_sort");
            }
        }, f -> {
            // Tags with the scheme data before and after each listener are written only when the
            // span is realtime; try-with-resources closes the span on every path.
            try (EntityTraceSpan span = EntityTracer.create("list", "FilterContainer.saveScheme")) {
                for (SchemeValidateListener schemeValidateListener : schemeValidateListeners) {
                    if (span.isRealtime()) {
                        span.addLocaleTag("FilterSchemeDto::before", f);
                    }
                    // A rejection returns false at once, so later listeners never run; with no
                    // listeners registered the scheme always passes.
                    if (!schemeValidateListener.validate(f)) {
                        this.isSchemeValidate = false;
                        return false;
                    }
                    if (span.isRealtime()) {
                        span.addLocaleTag("FilterSchemeDto::after", f);
                    }
                }
            } catch (Exception e) {
                // Any exception from a listener marks the scheme as invalid and is then rethrown
                // to the caller of the save.
                this.isSchemeValidate = false;
                throw e;
            }
            return true;
        });
    }

    /**
     * The first plugin that implements the interface wins; null means none was found, and the
     * caller then falls back to copying the stored setting.
     */
    private IListColumnsSetting getListColumnsSetting(IFormView editForm) {
        FormViewPluginProxy pluginProxy = (FormViewPluginProxy)editForm.getService(FormViewPluginProxy.class);
        IListColumnsSetting listColumnsSetting = null;
        for (IFormPlugin plugin : pluginProxy.getPlugIns()) {
            if (plugin instanceof IListColumnsSetting) {
                listColumnsSetting = (IListColumnsSetting) plugin;
                break;
            }
        }
        return listColumnsSetting;
    }

    private IListSortSetting getListSortSetting(IFormView editForm) {
        FormViewPluginProxy pluginProxy = (FormViewPluginProxy)editForm.getService(FormViewPluginProxy.class);
        IListSortSetting listSortSetting = null;
        for (IFormPlugin plugin : pluginProxy.getPlugIns()) {
            if (plugin instanceof IListSortSetting) {
                listSortSetting = (IListSortSetting) plugin;
                break;
            }
        }
        return listSortSetting;
    }

    protected void deleteScheme(IFormView view, String schemeId) {
        deleteSchemeInner(view, schemeId);
    }

    @SdkInternal
    public void deleteScheme(String schemeId) {
        deleteSchemeInner(getView(), schemeId);
    }

    private void deleteSchemeInner(IFormView view, String schemeId) {
        FilterSchemeUIProxy filterSchemeUIProxy = createFilterSchemeUIProxy(view);
        if (filterSchemeUIProxy.deleteSchemeR(schemeId)) {
            // The cached scheme id is cleared only when deleteSchemeR reports success.
            getListCache().setSchemeId("");
        }
    }

    protected void shareScheme(IFormView view, String schemeId, IFormPlugin plugin) {
        shareSchemeInner(view, schemeId, "", plugin);
    }

    @SdkInternal
    public void shareScheme(String schemeId) {
        shareSchemeInner(getView(), schemeId, getKey(), null);
    }

    private void shareSchemeInner(IFormView view, String schemeId, String callbackControlKey, IFormPlugin plugin) {
        FilterSchemeUIProxy filterSchemeUIProxy = createFilterSchemeUIProxy(view, callbackControlKey);
        filterSchemeUIProxy.setPlugin(plugin);
        // Lookup forms share through the F7 path of the proxy, others through the list path.
        if(isLookUp()){
            filterSchemeUIProxy.shareF7Scheme(schemeId);
        } else {
            filterSchemeUIProxy.shareScheme(schemeId);
        }
    }

    protected boolean updateShareScheme(IFormView view, String schemeId, IFormPlugin plugin){
        return updateShareSchemeInner(view, schemeId, "", plugin);
    }

    @SdkInternal
    public void updateShareScheme(String schemeId){
        updateShareSchemeInner(getView(), schemeId, getKey(), null);
    }

    /**
     * Returns the proxy's verification result; the public variant discards it.
     */
    private boolean updateShareSchemeInner(IFormView view, String schemeId, String callbackControlKey, IFormPlugin plugin){
        FilterSchemeUIProxy filterSchemeUIProxy = createFilterSchemeUIProxy(view, callbackControlKey);
        filterSchemeUIProxy.setPlugin(plugin);
        if(isLookUp()){
            return filterSchemeUIProxy.updateF7ShareSchemeWithVerify(schemeId);
        } else {
            return filterSchemeUIProxy.updateShareSchemeWithVerify(schemeId);
        }
    }

    @ScriptDeprecated
    public void aiSearch(String searchContent, List<Map<String, List<Object>>> filter, String entryEntity,
                         List<Map<String, List<Object>>> andFilter, String searchType) {
        // Metadata, the filter grid and plugins are rebuilt first, as in nlpSearch, so the search
        // can resolve fields.
        this.setMetadata();
        this.initFilterGridView();
        this.pluginInit();
        DevAssistantService devAssistantService = (DevAssistantService) ServiceFactory.getService(DevAssistantService.class);

        // "common" runs the common search; any other type, null included, runs the scheme search
        // with andFilter; both get an empty first list.
        if ("common".equals(searchType)) {
            commonSearch(new ArrayList<>(0), filter, entryEntity);
        } else {
            schemeSearch(new ArrayList(0), filter, entryEntity, andFilter);
        }
    }

    @SdkInternal
    public void nlpSearch(String searchContent) {
        this.setMetadata();
        this.initFilterGridView();
        this.pluginInit();

        String url = null;
        Map<String, Object> params = new HashMap<>();
        String result = null;
        try {
            // The search text is analysed into a JSON result, which is parsed into the response;
            // an errcode of 0 marks success.
            result = ViewCommonUtil.analysisSearch2Sql(getBillFormId(), searchContent);

            NlpAnalysisHttpResponse analysisHttpResponse = SerializationUtils.fromJsonString(result, NlpAnalysisHttpResponse.class);

            List<NlpAnalysisHttpResponse.DataBean.FilterBean> filterResultBeanList = null;
            if (Objects.nonNull(analysisHttpResponse) && analysisHttpResponse.getErrcode() == 0) {
                Map<String, FilterColumn> columnNames = getColumnName();
                Map<String, CompareType> allCustomFields = getAllCustomFields();
                filterResultBeanList = analysisHttpResponse.getData().getFilter();
                // Rewrites each bean's value list: non-empty words are converted through the
                // column of the bean's field; with no usable word and a cp of "$", the bean's id
                // becomes its cp and is kept as the only value when it names a known custom
                // compare type; otherwise the list ends up empty.
                for (NlpAnalysisHttpResponse.DataBean.FilterBean filterBean : filterResultBeanList) {
                    List<String> valueList = new ArrayList<>(10);
                    List<String> wordList = filterBean.getValue();
                    // Only the first word is tested, so an empty first entry drops the whole word
                    // list.
                    if (!wordList.isEmpty() && StringUtils.isNotEmpty(wordList.get(0))) {
                        wordList.forEach(word -> {
                            String convertValue = convertDescToCompare(word, columnNames.get(filterBean.getField()));
                            valueList.add(convertValue);
                        });
                    } else if ("$".equalsIgnoreCase(filterBean.getCp())) {
                        String id = filterBean.getId();
                        filterBean.setCp(id);
                        CompareType type = allCustomFields.get(id);
                        if (type != null) {
                            valueList.add(id);
                        }
                    }
                    filterBean.setValue(valueList);
                }
                analysisHttpResponse.getData().setSearchContent(searchContent);
                // The return stops the fall-through to the empty reply below; the client receives
                // the rewritten data together with the original text.
                clientViewProxy.invokeControlMethod(this.getKey(), "nlpSearch", new Object[]{analysisHttpResponse.getData()});
                return;
            } else {
                log.info(String.format("NLP word segmentation is abnormal,request url:%1$s, searchContent:%2$s, result:%3$s", url, searchContent, result));
            }
        } catch (Exception e) {
            //记录错误入参与返回结果
            log.warn(fillAppid(String.format("NLP分词异常: 请求URL: %1$s, params:%2$s, result:%3$s", url, SerializationUtils.toJsonString(params), result)), e);
        }
        // Reached when the response is null, its errcode is not 0, or any step threw; the client
        // gets an empty string instead of data.
        clientViewProxy.invokeControlMethod(this.getKey(), "nlpSearch", new Object[]{""});
    }


    private String convertDescToCompare(String word, FilterColumn filterColumn) {
        // A null word or an unknown field leaves the word unchanged.
        if (word == null || filterColumn == null) {
            return word;
        }
        String[] result = new String[1];
        List<ComboItem> comboItems = ((SchemeFilterColumn) filterColumn).getComboItems();
        String type = filterColumn.getType();
        // Combo fields match the caption in the current locale and return the item's value; with
        // caption "Open" and value "1", the word "Open" becomes "1". A later match overwrites an
        // earlier one, and no match yields null.
        if (comboItems != null && comboItems.size() > 0) {
            comboItems.forEach(comboItem -> {
                if (comboItem.getCaption().getLocaleValue().equals(word)) {
                    result[0] = comboItem.getValue();
                }
            });
        } else if (!"date".equalsIgnoreCase(type) && !"time".equalsIgnoreCase(type) && !"dateTime".equalsIgnoreCase(type)) {
            result[0] = word;
        } else {
            // Date-like words are parsed by KDDateUtils and re-rendered with sdf, so every date
            // value reaches the client in one pattern.
            String format = sdf.format(KDDateUtils.parseDate(word));
            result[0] = format;
        }
        return result[0];
    }

    private Map<String, FilterColumn> getColumnName() {
        Map<String, FilterColumn> result = new HashMap<>();
        try {
            //SchemeFilterView 用作过滤方案显示的控件
            SchemeFilterView filterView = (SchemeFilterView) this.getItems().get(2);
            // Keyed by field name; when two columns share a name, the first one is kept.
            result = filterView.getFilterColumns().stream().collect(Collectors.toMap(FilterColumn::getFieldName, value -> value, (filterColumn, filterColumn2) -> filterColumn));
        } catch (Exception e) {
            log.error(fillAppid(e.getMessage()));
        }
        return result;
    }

    /**
     * Collects the custom compare types of all columns keyed by id; a later column overwrites an
     * earlier one with the same id, and a column that throws is logged and skipped.
     */
    private Map<String, CompareType> getAllCustomFields() {
        Map<String, CompareType> customField = new HashMap<>(16);
        Set<FilterColumn> thisFilterColumns = getFilterColumns();
        if (thisFilterColumns != null) {
            for (FilterColumn filterColumn : thisFilterColumns) {
                try {
                    Set<CompareType> customCompareTypes = filterColumn.getCustomCompareTypes();
                    if (customCompareTypes != null) {
                        for (CompareType compareType : customCompareTypes) {
                            customField.put(compareType.getId(), compareType);
                        }
                    }
                } catch (Exception e) {
                    log.error(e);
                }
            }
        }
        return customField;
    }

    @SdkInternal
    public NlpAnalysisHttpRequest.EntityMeta buildEntityMeta(Map<String, Object> clientMeta, boolean needCompareType) {
        // clientMeta must hold a "scheme" map with a "conditions" list; entries that are not
        // HashMaps are skipped.
        Map<String, Object> columns = (Map<String, Object>) clientMeta.get("scheme");
        ArrayList conditions = (ArrayList) columns.get("conditions");
        NlpAnalysisHttpRequest.EntityMeta entityMeta = new NlpAnalysisHttpRequest.EntityMeta();
        entityMeta.setFieldCaption(entityId);
        // With no title set, the name comes from the caption of the bill form's configuration.
        if (StringUtils.isBlank(title)) {
            entityMeta.setName(FormMetadataCache.getFormConfig(getBillFormId()).getCaption().getLocaleValue());
        } else {
            entityMeta.setName(title.getLocaleValue());
        }
        List<NlpAnalysisHttpRequest.EntityMeta.FieldBean> fieldBeanList = new ArrayList<>(20);
        for (Object condition : conditions) {
            if (condition instanceof HashMap) {
                HashMap<String, Object> conditionMap = (HashMap<String, Object>) condition;
                String metaDataType = (String) conditionMap.get("type");
                String metaDataEntityId = (String) conditionMap.get("entityId");
                String metaType;
                // For these reference-like types the bean's type is the referenced entityId rather
                // than the raw type text.
                if ((metaDataType != null && "basedata".contains(metaDataType)) || "user".equals(metaDataType)) {
                    metaType = metaDataEntityId;
                } else {
                    metaType = metaDataType;
                }
                NlpAnalysisHttpRequest.EntityMeta.FieldBean fieldBean = new NlpAnalysisHttpRequest.EntityMeta.FieldBean((String) conditionMap.get("fieldName"),
                    (LocaleString) conditionMap.get("fieldCaption"), metaType,
                    (ArrayList) conditionMap.get("items"), needCompareType ? (ArrayList) conditionMap.get("compareTypes") : null);
                fieldBeanList.add(fieldBean);
            }
        }
        entityMeta.setField(fieldBeanList);
        return entityMeta;
    }

    private String fillAppid(String data) {
        // Every log line from the NLP path is prefixed with the app id of the form's show
        // parameter, which ties it to the calling app.
        String appid = getView().getFormShowParameter().getAppId();
        return String.format("appid:%s, %s", appid, data);
    }

    void savePageCache() {
        getListCache().savePageCache();
    }

    @SdkInternal
    @Override
    public void postBack(Object value) {
        // Expected keys are schemeId, archiveKey and triggerSearch, each optional.
        Map<String, Object> state = (Map<String, Object>) value;

        // SchemeId或更新后的ArchiveKey
        if (!isSaveScheme && state.get("schemeId") != null) {
            String schemeId = state.get("schemeId").toString();
            // The archive key takes the scheme id before the scheme is looked up.
            getContext().setArchiveKey(state.get("schemeId").toString());
            FilterScheme scheme = getFilterModel().getScheme(schemeId);
            // For a scheme that no longer exists, the method notifies the user, marks the scheme
            // invalid and returns, skipping the archive key, the cache save and the trigger flag.
            if (scheme == null) {
                getView().showErrorNotification(ResManager.loadKDString("该过滤方案被创建人员删除，请刷新该页面后使用。","FilterContainer_21","bos-form-core",new Object[0]));
                this.isSchemeValidate = false;
                return;
            }
            this.setSchemeId(scheme);
            this.isKeepSchemeId = true;
        }
        // An explicit archiveKey replaces the one taken from schemeId and is also written to the
        // list cache.
        if (state.get("archiveKey") != null) {
            String archiveKey = state.get("archiveKey").toString();
            getContext().setArchiveKey(state.get("archiveKey").toString());
            getListCache().putArchiveKey(archiveKey);
        }
        // The page cache is saved whenever either key was present, so the new state outlives this
        // request.
        if (state.get("schemeId") != null || state.get("archiveKey") != null) {
            savePageCache();
        }
        if (state.get("triggerSearch") != null) {
            // Boolean.parseBoolean turns any text other than a case-insensitive "true" into false.
            getContext().getFilterControlContext().setTriggerSearch(Boolean.parseBoolean(state.get("triggerSearch").toString()));
        }
    }
}
