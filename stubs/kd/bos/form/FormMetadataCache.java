// Stand-in for the platform's form metadata cache: returns the form configurations the start registered.
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FormMetadataCache {
    private static final Map<String, FormConfig> FORMS = new ConcurrentHashMap<>();
    private static final Map<String, FormConfig> LIST_FORMS = new ConcurrentHashMap<>();
    private static final Map<String, FormConfig> MOB_LIST_FORMS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> FILTER_METAS = new ConcurrentHashMap<>();

    public static void register(FormConfig config) {
        FORMS.put(config.getFormId(), config);
    }

    public static FormConfig getFormConfig(String formId) {
        return formId == null ? null : FORMS.get(formId);
    }

    public static void registerListFormConfig(String billFormId, FormConfig listFormConfig) {
        LIST_FORMS.put(billFormId, listFormConfig);
    }

    public static FormConfig getListFormConfig(String billFormId) {
        return billFormId == null ? null : LIST_FORMS.get(billFormId);
    }

    public static void registerMobListFormConfig(String billFormId, FormConfig mobListFormConfig) {
        MOB_LIST_FORMS.put(billFormId, mobListFormConfig);
    }

    public static FormConfig getMobListFormConfig(String billFormId) {
        return billFormId == null ? null : MOB_LIST_FORMS.get(billFormId);
    }

    // The filter metadata of a bill form: "FilterContainer" holds the filter panel's control as
    // ControlTypes JSON.
    public static void registerFilterMeta(String billFormId, Map<String, Object> filterMeta) {
        FILTER_METAS.put(billFormId, filterMeta);
    }

    public static Map<String, Object> getFilterMeta(String billFormId) {
        return billFormId == null ? null : FILTER_METAS.get(billFormId);
    }
}
