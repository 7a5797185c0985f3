// Stand-in for the platform's form metadata cache: returns the form configurations the start registered.
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FormMetadataCache {
    private static final Map<String, FormConfig> FORMS = new ConcurrentHashMap<>();

    public static void register(FormConfig config) {
        FORMS.put(config.getFormId(), config);
    }

    public static FormConfig getFormConfig(String formId) {
        return formId == null ? null : FORMS.get(formId);
    }
}
