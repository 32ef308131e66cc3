// Stand-in for the native library behind com.evtatix.encryption.jni.JNI: its cipher is StubCipher, shared with the stub server.
package com.evtatix.encryption.jni;

import android.content.Context;

public class JNI {

    private static final JNI INSTANCE = new JNI();

    public static JNI getInstance() {
        return INSTANCE;
    }

    /** The native library checks its host app here; the stand-in has nothing to check. */
    public void verified(Context context) {
    }

    /** Encrypts s; flag true gzips it first. type is not used (callers pass 1). */
    public String getEncrypt(String s, boolean flag, int type) {
        return StubCipher.encrypt(s, flag);
    }

    /** Decrypts what getEncrypt made with the same flag; "" for anything else. */
    public String getDecrypt(String s, boolean flag, int type) {
        return StubCipher.decrypt(s, flag);
    }
}
