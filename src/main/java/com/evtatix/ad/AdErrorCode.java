/*
 * Reasons an ad load fails. Each has a fixed numeric code from 1001 to 1006 and an English message
 * for logs or callbacks.
 */
package com.evtatix.ad;

/**
 * 广告加载失败的原因
 */
public enum AdErrorCode {
    REQUEST_FAILED(1001, "Ad request failed"),
    NETWORK_ERROR(1002, "Network error or unreadable reply"),
    NO_AD(1003, "No ad"),
    NO_MATCHING_AD(1004, "No ad content to show"),
    IMAGE_LOAD_FAILED(1005, "Ad image download failed"),
    LOAD_FAILED(1006, "Ad load failed");

    /**
     * The code is fixed per constant, so callers can compare numbers instead of relying on
     * declaration order.
     */
    private final int code;
    private final String message;

    AdErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
