// Stand-in for the platform's language enum: the current request's language.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN, zh_TW, en_US;

    public static Lang get() {
        return valueOf(RequestContext.get().getLang());
    }
}
