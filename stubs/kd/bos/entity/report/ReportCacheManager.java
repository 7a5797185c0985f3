// Stand-in for the platform's report cache manager: one in-memory report cache for the process.
package kd.bos.entity.report;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReportCacheManager {
    private static final ReportCacheManager INSTANCE = new ReportCacheManager();
    private final IReportCache cache = new MemoryReportCache();

    public static ReportCacheManager getInstance() {
        return INSTANCE;
    }

    public IReportCache getCache() {
        return cache;
    }

    private static class MemoryReportCache implements IReportCache {
        private final Map<String, Object> values = new ConcurrentHashMap<>();

        private <T> T get(String... key) {
            return (T) values.get(String.join("|", key));
        }

        private void put(Object value, String... key) {
            if (value == null) {
                values.remove(String.join("|", key));
            } else {
                values.put(String.join("|", key), value);
            }
        }

        @Override
        public ReportQueryParam getReportQueryParam(String pageId) {
            return get(pageId, "param");
        }

        @Override
        public void setReportQueryParam(String pageId, ReportQueryParam param) {
            put(param, pageId, "param");
        }

        @Override
        public ReportTaskParam getReportTaskParam(String pageId, String ctrlId) {
            return get(pageId, "taskParam", ctrlId);
        }

        @Override
        public void setReportTaskParam(String pageId, String ctrlId, ReportTaskParam param) {
            put(param, pageId, "taskParam", ctrlId);
        }

        @Override
        public ReportTaskResult getReportTaskResult(String pageId, String ctrlId) {
            return get(pageId, "result", ctrlId);
        }

        @Override
        public void setReportTaskResult(String pageId, String ctrlId, ReportTaskResult result) {
            put(result, pageId, "result", ctrlId);
        }

        @Override
        public ReportResultLimit getReportResultLimit(String pageId, String ctrlId) {
            return get(pageId, "limit", ctrlId);
        }

        @Override
        public void setReportResultLimit(String pageId, String ctrlId, ReportResultLimit limit) {
            put(limit, pageId, "limit", ctrlId);
        }

        @Override
        public boolean isLargeData(String pageId) {
            ReportQueryParam param = getReportQueryParam(pageId);
            return param != null && param.byBatchInfo().isLargeData();
        }

        @Override
        public String getExcptionMsg(String pageId) {
            ReportException e = get(pageId, "exception");
            return e == null ? null : e.getMessage();
        }

        @Override
        public void setException(String pageId, ReportException exception) {
            put(exception, pageId, "exception");
        }

        @Override
        public ReportMessage getMessage(String pageId) {
            return get(pageId, "message");
        }

        @Override
        public void setMessage(String pageId, ReportMessage message) {
            put(message, pageId, "message");
        }

        @Override
        public void setProgress(String pageId, int progress) {
            put(progress, pageId, "progress");
        }
    }
}
