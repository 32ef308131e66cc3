/*
 * Static helpers that run CryptoHelper encryption or decryption, chosen by the boolean flag,
 * passing vi, key and ecc through with UTF-8 as the charset. Any exception is printed and turned
 * into an empty string.
 */
package com.evtatix.encryption;

import crypto.CryptoHelper;

public class CipherUtil {

    public CipherUtil() {
    }

    public static String transformText(String c, String vi, String key, String ecc, boolean d) {
        String game;
        try {
            if (d) {
                game = CryptoHelper.getInstance(vi, key, ecc, "UTF-8").decrypt(c);
            } else {
                game = CryptoHelper.getInstance(vi, key, ecc, "UTF-8").encrypt(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An empty result therefore covers both a failure and a genuinely empty output.
            game = "";
        }

        return game;
    }

    /**
     * Same flow as transformText, but through CryptoHelper's Encoded variants.
     */
    public static String transformEncoded(String c, String vi, String key, String ecc, boolean d) {
        String game;
        try {
            if (d) {
                game = CryptoHelper.getInstance(vi, key, ecc, "UTF-8").decryptEncoded(c);
            } else {
                game = CryptoHelper.getInstance(vi, key, ecc, "UTF-8").encryptEncoded(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
            game = "";
        }

        return game;
    }
}
