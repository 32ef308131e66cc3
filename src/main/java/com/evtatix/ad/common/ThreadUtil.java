/*
 * Runs ad module work on one shared cached pool, which starts threads as needed and reuses idle
 * ones.
 */
package com.evtatix.ad.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 广告模块的后台线程池
 */
public class ThreadUtil {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
