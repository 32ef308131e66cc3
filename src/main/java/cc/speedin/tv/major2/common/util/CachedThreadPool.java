/*
 * Lazily builds one shared ThreadPoolExecutor on first use and hands every execute call to it, so
 * callers never create or hold the pool themselves.
 */
package cc.speedin.tv.major2.common.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 可变线程池<br>
 */
public class CachedThreadPool {
    private static volatile ExecutorService executor;

    private static Executor getExecutor(){
        if(executor == null){
            synchronized (CachedThreadPool.class){
                if(executor == null){
                    // With an unbounded LinkedBlockingQueue, ThreadPoolExecutor adds threads past
                    // the 80 core ones only when the queue refuses a task, which does not happen
                    // here, so extra work waits in the queue.
                    executor = new ThreadPoolExecutor(80, 300, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
                }
            }
        }
        return executor;
    }
    public static void execute(Runnable run){
        getExecutor().execute(run);
    }
}
