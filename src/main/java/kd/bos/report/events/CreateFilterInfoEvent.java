/*
 * Lets a plugin supply a column's header filter description before the processor builds its
 * default one. A plugin fills getFilterInfo (for example "filterItems" or "comboItems") and sets
 * cancel; AbstractProcessor then uses the plugin's map when it is not empty. The filter info map
 * starts empty and is never null.
 */
package kd.bos.report.events;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.report.processor.IReportColumnProcessor;
import kd.sdk.annotation.SdkPublic;

/**
 * Event fired before a column's header filter info is created.
 */
@SdkPublic
public class CreateFilterInfoEvent {

    private IReportColumnProcessor processor;
    private IFormView view;
    private String fieldKey;
    private boolean cancel = false;
    private Map<String, Object> filterInfo = new HashMap<>(16);

    public CreateFilterInfoEvent(IReportColumnProcessor processor, IFormView view, String fieldKey) {
        this.processor = processor;
        this.view = view;
        this.fieldKey = fieldKey;
    }

    public IReportColumnProcessor getProcessor() {
        return processor;
    }

    public IFormView getView() {
        return view;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public Map<String, Object> getFilterInfo() {
        return filterInfo;
    }

    public void setFilterInfo(Map<String, Object> filterInfo) {
        this.filterInfo = filterInfo;
    }
}
