/*
 * Sends a list's header columns to the Qing service in the background, at most once per parameter
 * key and page, without making the caller wait.
 */
package kd.bos.list;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

class QingColumnsPusher
{
  private static final Log logger = LogFactory.getLog(QingColumnsPusher.class);
  /**
   * Pushes share a pool of 16 threads. The watchdog is one daemon thread, so it never keeps the
   * JVM alive.
   */
  private static final ThreadPool PUSH_POOL = ThreadPools.newFixedThreadPool("qing-pushListColumns-pool", 16);
  private static final ScheduledExecutorService WATCHDOG = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "qing-pushListColumns-watchdog");
    t.setDaemon(true);
    return t;
  });
  private static final int TIMEOUT_SECONDS = 3;
  
  private QingColumnsPusher() {}
  
  static void asyncPush(String parameterKey, IPageCache pageCache, String pageId, Map<String, Object> headerColumns)
  {
    String pushCacheKey = "qingPushColumns_" + parameterKey + "_" + pageId;
    if (pageCache.get(pushCacheKey) != null) {
      return;
    }
    // The marker is written before the task is queued, so a repeat call for the same page returns
    // at once; a failed push clears it so a later call can try again.
    pageCache.put(pushCacheKey, "1");
    
    PUSH_POOL.execute(() -> {
      Thread worker = Thread.currentThread();
      // interrupt the push if it runs longer than the timeout
      ScheduledFuture<?> watchdog = WATCHDOG.schedule(worker::interrupt, TIMEOUT_SECONDS, TimeUnit.SECONDS);
      try
      {
        DispatchService dispatchService = (DispatchService)ServiceLookup.lookup(DispatchService.class, 
          ServiceLookup.getServiceAppId("qing"));
        dispatchService.invoke("kd.bos.service.ServiceFactory", "QingService", "pushListColumns", 
          new Object[] { headerColumns, pageId });
      }catch (Exception e){
        logger.error("pushListColumns failed for " + pushCacheKey, e);
        pageCache.remove(pushCacheKey);
      }finally
      {
        watchdog.cancel(false);
        // Clears any interrupt left by a watchdog that fired just before it was cancelled, so the
        // pooled thread is reused in a normal state.
        Thread.interrupted();
      }
    });
  }
}
