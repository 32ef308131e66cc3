/*
 * Formats the current date as yyyyMMdd_ at every call, so calls on different days give different
 * prefixes.
 */
package com.net.test.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Names the log file by the day the process started, e.g. "20261214_".
 */
public class LogFileNameUtil {

    public static String getLogFilePrefix() {
        return new SimpleDateFormat("yyyyMMdd_").format(new Date());
    }
}
