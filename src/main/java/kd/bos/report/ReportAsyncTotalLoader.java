/*
 * Works out a report list's total row count on a background thread and hands it to the client
 * through the view's page cache. The client polls queryExceedMaxCount. The first poll that finds
 * neither a cached total nor a loading flag sets the flag and submits a task. Later polls return
 * an empty map while the flag is set. Once the task has stored the count, a poll pushes it to the
 * list control and also returns it. All state lives in the page cache under keys built from a
 * prefix and the list key, and getRowCount reads the same total for paging.
 */
package kd.bos.report;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.report.plugin.ReportViewPluginProxy;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.sdk.annotation.SdkInternal;

/**
 * 报表列表异步查询总数处理器
 */
class ReportAsyncTotalLoader {
    private static final Log log = LogFactory.getLog(ReportList.class);
    /**
     * Static, so every loader in the process submits to this one pool, created with a size of 10.
     */
    private static ThreadPool threadPool = ThreadPools.newFixedThreadPool("ReportAsyncTotalLoader", 10);
    /**
     * Each prefix has one %s that getCacheKey fills with the list key, so two lists on one page
     * keep separate entries.
     */
    static final String BOS_ASYNC_DATA_COUNT_KEY_PREFIX = "bos_%s_asyncDataCount";
    /**
     * Holds the total as a decimal string. The background task writes it in its finally block, and
     * clearTotalCountCache removes it.
     */
    private static final String TOTAL_COUNT_CACHE_KEY_PREFIX = "bos_%s_totalCount_cache";
    /**
     * Present only when a plugin supplied the count. This class checks only whether it is present,
     * while ReportCommonUtils.getRowCount parses its value.
     */
    static final String RESET_DATA_COUNT_CACHE_KEY_PREFIX = "bos_%s_resetDataCount";
    /**
     * Holds "true" from just before the task is submitted until the task's finally block ends.
     */
    private static final String TOTAL_COUNT_LOADING_KEY_PREFIX = "bos_%s_asyncTotalCount_loading";

    private ReportList reportList;
    private IClientViewProxy clientViewProxy;

    public ReportAsyncTotalLoader(ReportList reportList, IClientViewProxy clientViewProxy) {
        this.reportList = reportList;
        this.clientViewProxy = clientViewProxy;
    }

    /**
     * 查询是否超过最大查询数
     *
     * @param timestamp 时间戳
     * @return 结果
     */
    @SdkInternal
    public Map<String, Object> queryExceedMaxCount(String timestamp){
        //如果总数缓存里面有且未在查询中，则返回客户端
        String cachedTotalCount = getCacheValue(TOTAL_COUNT_CACHE_KEY_PREFIX);
        Boolean isLoading = getLoadingState();

        // The task stores the total before removing the flag. A poll that falls between the two
        // sees both and returns an empty map, and the next poll delivers the total.
        if(!isLoading && StringUtils.isNotEmpty(cachedTotalCount)){
            Map<String, Object> result = new HashMap<>(4);
            // The value always comes from String.valueOf(int) in the task, so it parses back to
            // the same number.
            result.put("datacount", Integer.parseInt(cachedTotalCount));

            //插件覆写了resetDataCount，返回true，以便前台重新封装分页信息
            String realDataCount = getCacheValue(RESET_DATA_COUNT_CACHE_KEY_PREFIX);
            // Only the presence of the override entry matters here, not its number.
            if(StringUtils.isNotEmpty(realDataCount)){
                result.put("resetDataCount", true);
            }

            // When given, the timestamp is echoed back unchanged; when null, the key is left out.
            if (timestamp != null) {
                result.put("timestamp", timestamp);
            }
            // The same map is pushed to the list control on the client and also returned to the
            // caller.
            clientViewProxy.invokeControlMethod(reportList.getKey(), "setListRealPageCount", new Object[]{result});

            return result;
        }else{
            // An empty map means no total is ready yet.
            if(isLoading){
                return Collections.emptyMap();
            }
            //开始启动一个线程，查询总数
            startAsyncTotalCountCalculation();
            return Collections.emptyMap();
        }
    }

    /**
     * 开始启动一个线程，查询总数
     */
    private void startAsyncTotalCountCalculation() {
        // The flag is set on the calling thread before submitting, so a poll that arrives before
        // the task starts sees it and does not submit again.
        setLoadingState();
        // The caller's RequestContext goes with the task, so the count runs in that request's
        // context on the pool thread.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Starts at 0, so if the model query throws, the finally block still stores "0"
                // and polling ends with a total of zero.
                int rowCount = 0;
                try {
                    rowCount = reportList.getAbstractReportModel().getRowCount();
                    //从插件取数据总条数，如果返回则取插件返回的作为总条数，否则，用从模型/数据源取的
                    Integer pluginDataCount = loadFromPlugin();
                    if(pluginDataCount != null){
                        rowCount = pluginDataCount;
                        //把插件覆写的总条数放到缓存里面，供getRowCount使用，将结果回传前台封装分页信息
                        reportList.getView().getPageCache().put(getCacheKey(RESET_DATA_COUNT_CACHE_KEY_PREFIX), String.valueOf(rowCount));
                    }else{
                        // Removed so an override left by an earlier run does not keep flagging a
                        // count that now comes from the model.
                        reportList.getView().getPageCache().remove(getCacheKey(RESET_DATA_COUNT_CACHE_KEY_PREFIX));
                    }
                }catch (Exception e){
                    // If the model returns 500 and the plugin then throws, rowCount is still 500,
                    // and that value is stored as the total.
                    log.error("Failed to load total count for report {}", reportList.getKey(), e);
                    //发生异常，下次加载，还是按照模式/数据源取的数据来
                    reportList.getView().getPageCache().remove(getCacheKey(RESET_DATA_COUNT_CACHE_KEY_PREFIX));
                }finally {
                    //将数据总条数写入到页面缓存
                    reportList.getView().getPageCache().put(getCacheKey(TOTAL_COUNT_CACHE_KEY_PREFIX), String.valueOf(rowCount));
                    //清除loading状态
                    clearLoadingState();
                }
            }
        }, RequestContext.get());
    }

    private void setLoadingState(){
        //将查询总数标志写入页面缓存
        reportList.getView().getPageCache().put(getCacheKey(TOTAL_COUNT_LOADING_KEY_PREFIX), "true");
    }

    private void clearLoadingState(){
        reportList.getView().getPageCache().remove(getCacheKey(TOTAL_COUNT_LOADING_KEY_PREFIX));
    }

    private Boolean getLoadingState(){
        String loading = getCacheValue(TOTAL_COUNT_LOADING_KEY_PREFIX);
        // Anything other than exactly "true", including a missing entry, counts as not loading.
        return "true".equals(loading);
    }

    /**
     * 清除总数缓存
     */
    @SdkInternal
    public void clearTotalCountCache(){
        // Only the total is removed. The next queryExceedMaxCount with no task running then starts
        // a fresh count.
        reportList.getView().getPageCache().remove(getCacheKey(TOTAL_COUNT_CACHE_KEY_PREFIX));
    }

    /**
     * 获取总数据
     * @return 总数据
     */
    int getRowCount(Map<String, Object> data) {
        String cachedTotalCount = getCacheValue(TOTAL_COUNT_CACHE_KEY_PREFIX);
        if(StringUtils.isNotEmpty(cachedTotalCount)){
            String realDataCount = getCacheValue(RESET_DATA_COUNT_CACHE_KEY_PREFIX);
            if(StringUtils.isNotEmpty(realDataCount)){
                data.put("resetDataCount", true);
            }
            // Once an async total exists it takes precedence over the model, and data is flagged
            // when that total came from a plugin.
            return Integer.parseInt(cachedTotalCount);
        }
        // With no stored total, the count comes synchronously from the model.
        return reportList.getAbstractReportModel().getRowCount();
    }

    /**
     * 通过插件调用，查询获取数据总数量
     * @return 数据总数量，如果未覆盖，则返回null
     */
    private Integer loadFromPlugin(){
        FormViewPluginProxy pluginProxy = reportList.getView().getService(FormViewPluginProxy.class);
        // Only a report plugin proxy can supply a count. Any other proxy yields null, which keeps
        // the model's count, and resetDataCount may itself return null.
        if(pluginProxy instanceof ReportViewPluginProxy){
            return ((ReportViewPluginProxy) pluginProxy).resetDataCount();
        }
        return null;
    }

    private String getCacheValue(String keyPrefix){
        return reportList.getView().getPageCache().get(getCacheKey(keyPrefix));
    }

    private String getCacheKey(String keyPrefix){
        // With list key "rl1", "bos_%s_totalCount_cache" becomes "bos_rl1_totalCount_cache".
        return String.format(keyPrefix, reportList.getKey());
    }

    public boolean isAsyncDataCount(){
        String asyncDataCount = reportList.getView().getPageCache().get(getCacheKey(BOS_ASYNC_DATA_COUNT_KEY_PREFIX));
        // A missing or empty entry gives false. Otherwise Boolean.parseBoolean accepts only
        // "true", in any case.
        if(StringUtils.isNotEmpty(asyncDataCount)){
            return Boolean.parseBoolean(asyncDataCount);
        }
        return false;
    }
}
