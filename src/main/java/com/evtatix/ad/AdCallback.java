/*
 * Callback through which an ad request reports one integer result code.
 */
package com.evtatix.ad;

public interface AdCallback {

    void onResult(int result);

}
