// Stand-in for the platform's report column base: a caption and the client column map it builds.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public abstract class AbstractReportColumn implements Serializable {
    private LocaleString caption;
    private LocaleString ctlTips;
    private boolean hideSingleColumnRow;

    public abstract Map<String, Object> createColumn();

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public LocaleString getCtlTips() {
        return ctlTips;
    }

    public void setCtlTips(LocaleString ctlTips) {
        this.ctlTips = ctlTips;
    }

    public boolean isHideSingleColumnRow() {
        return hideSingleColumnRow;
    }
}
