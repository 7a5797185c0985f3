// Stand-in for the platform's form configuration: caption and entity of a form.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;

public class FormConfig {
    private final String formId;
    private final LocaleString caption;
    private final String entityTypeId;
    private String listFormId;
    private String f7ListFormId;
    private ShowType showType;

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

    public String getListFormId() {
        return listFormId;
    }

    public void setListFormId(String listFormId) {
        this.listFormId = listFormId;
    }

    public String getF7ListFormId() {
        return f7ListFormId;
    }

    public void setF7ListFormId(String f7ListFormId) {
        this.f7ListFormId = f7ListFormId;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
