/*
 * Holds one lazily built ten-thread pool; getPool creates it under a class lock, while execute
 * reads the field directly, so getPool must have run before the first execute call.
 */
package cc.speedin.tv.major2.common.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 固定线程池
 */
public class FixedThreadPool {
    private static volatile ExecutorService pool;

    public static Executor getPool(){
        if(pool == null){
            synchronized (FixedThreadPool.class){
                if(pool == null){
                    pool = Executors.newFixedThreadPool(10);
                }
            }
        }
        return pool;
    }

    public static void execute(Runnable run){
        pool.execute(run);
    }
}
