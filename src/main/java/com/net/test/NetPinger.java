/*
 * Delay checks to a host, returning milliseconds or -1. ICMP goes through Ping, and TCP is
 * measured by timing a socket connect.
 */
package com.net.test;

import com.net.test.common.util.FileLogger;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import cc.speedin.tv.major2.common.net.Ping;

/**
 * Measures the delay to a host: ICMP through the system ping, or a TCP connect. -1 means failed.
 */
public class NetPinger {

    /** debug turns on the file log. */
    public static void init(boolean debug) {
        FileLogger.enabled = debug;
    }

    public int pingIcmp(String host) {
        return Ping.ping(host);
    }

    /** Time in ms to open a TCP connection to the url's host and port, or -1. */
    public int pingTcp(String url, int timeoutMs) {
        try {
            URI uri = URI.create(url);
            // The clock starts before the InetSocketAddress is built, so name resolution counts in
            // the result.
            long start = System.currentTimeMillis();
            // Try-with-resources closes the socket as soon as the connect returns.
            try (Socket socket = new Socket()) {
                // A url without a port connects to 80. A missing host, a failed resolve or a
                // timeout throws and gives -1. A timeoutMs of 0 waits without limit.
                socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 80), timeoutMs);
            }
            return (int) (System.currentTimeMillis() - start);
        } catch (Exception e) {
            FileLogger.logError("NetPinger", "tcp ping " + url + ": " + e);
            return -1;
        }
    }
}
