// Stand-in for the platform's named thread pool: hands tasks to a java.util.concurrent executor.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

import kd.bos.context.RequestContext;

public class ThreadPool {
    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    // The stand-in request context is process-wide, so the task sees the caller's context as is.
    public void execute(Runnable task, RequestContext ctx) {
        executor.execute(task);
    }
}
