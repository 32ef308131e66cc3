/*
 * Measures round-trip time to a host by running the system ping command once and reading the
 * average from its summary line; the call blocks until the command exits.
 */
package cc.speedin.tv.major2.common.net;

import cc.speedin.tv.major2.common.util.AppLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Ping，测试服务器连通性
 */
public class Ping {

    private static final String TAG = "Ping";

    /**
     * 返回延迟时间
     *
     * @param host 目标主机
     * @return 平均延迟，失败时为-1
     */
    public static int ping(String host) {
        int avgDelay = -1;
        AppLogger.logDebug(TAG, "ping" + host);
        try {
            // Sends one echo request with a 10-second deadline and waits for exit before reading
            // the output.
            Process process = Runtime.getRuntime().exec("ping -c 1 -w " + 10 + " " + host);
            int status = process.waitFor();
            String echo = "";
            // Only exit code 0 has its output parsed; other codes just set a log message and leave
            // -1.
            switch (process.exitValue()) {
                case 0:
                    BufferedReader buf = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    StringBuffer sb = new StringBuffer();
                    String str = "";
                    while ((str = buf.readLine()) != null) {
                        sb.append(str + "\n");
                        // For a line such as "rtt min/avg/max/mdev = 11.200/12.345/13.000/0.500
                        // ms", searching from index 20 skips the label's slashes, so i is the
                        // slash after min and j the dot inside avg, giving whole milliseconds 12.
                        if (str.contains("avg")) {
                            int i = str.indexOf("/", 20);
                            int j = str.indexOf(".", i);
                            avgDelay = Integer.valueOf(str.subSequence(i + 1, j).toString().trim());
                            AppLogger.logDebug(TAG, "延时:" + avgDelay);
                        }
                    }
                    AppLogger.logDebug(TAG, "status:" + status);
                    break;
                case 1:
                    echo = "failed, exit = 1";
                    break;
                default:
                    echo = "error, exit = 2";
                    break;
            }
            AppLogger.logDebug(TAG, echo + echo);
        } catch (Exception e) {
            // Any failure, including an unparsable summary line, is swallowed and -1 returned.
            e.printStackTrace();
        }
        return avgDelay;
    }
}
