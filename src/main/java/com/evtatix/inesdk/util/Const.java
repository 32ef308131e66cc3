/*
 * Shared constants: the service bind action pattern for String.format, and an SDK result code.
 */
package com.evtatix.inesdk.util;

public class Const {
    /** Bind action of V2RayVpnService; %s is the package name. */
    public static String SERVICE = "%s.inesdk.action.SERVICE";

    public static class ErrorCode {
        public static final int INE_DISCONNECT_SUCCESS = 3024;
    }
}
