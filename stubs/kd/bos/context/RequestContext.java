// Stand-in for the platform's request context: the current user, org and client of this thread.
package kd.bos.context;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();
    private static RequestContext defaultContext = new RequestContext();

    private long currUserId = 1L;
    private long orgId = 1L;
    private String tenantId = "sample";
    private String client = "web";
    private String loginIP = "127.0.0.1";
    private String lang = "zh_CN";

    public static RequestContext get() {
        RequestContext ctx = CURRENT.get();
        return ctx == null ? defaultContext : ctx;
    }

    public static RequestContext getOrCreate() {
        return get();
    }

    /**
     * Replaces the default context that every thread without its own context shares, whereas the
     * platform sets the context of the calling thread only.
     */
    public static void set(RequestContext ctx) {
        defaultContext = ctx;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getClient() {
        return client;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public String getLang() {
        return lang;
    }
}
