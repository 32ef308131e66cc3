// Stand-in for the native library behind com.evtatix.inesdk.JNI: its cipher is StubCipher, shared with the stub server.
package com.evtatix.inesdk;

import android.content.Context;

import com.evtatix.encryption.jni.StubCipher;

public class JNI {

    private static final JNI INSTANCE = new JNI();

    public static JNI getInstance() {
        return INSTANCE;
    }

    /** The native library checks its host app here; the stand-in has nothing to check. */
    public void verified(Context context) {
    }

    /** Encrypts s; flag true gzips it first. */
    public String getEncrypt(String s, boolean flag) {
        return StubCipher.encrypt(s, flag);
    }

    /** Decrypts what getEncrypt made with the same flag (the server's authKey); "" for anything else. */
    public String getDecrypt(String s, boolean flag) {
        return StubCipher.decrypt(s, flag);
    }
}
