// Stand-in for the platform's form configuration: caption and entity of a form.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;

public class FormConfig {
    private final String formId;
    private final LocaleString caption;
    private final String entityTypeId;

    public FormConfig(String formId, LocaleString caption, String entityTypeId) {
        this.formId = formId;
        this.caption = caption;
        this.entityTypeId = entityTypeId;
    }

    public String getFormId() {
        return formId;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }
}
