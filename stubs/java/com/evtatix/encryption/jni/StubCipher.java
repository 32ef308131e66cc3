// Stand-in for the cipher inside the native JNI libraries: one AES/GCM cipher of this project's own, shared by both JNI stand-ins and the stub server.
package com.evtatix.encryption.jni;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text -> [gzip] -> AES-256/GCM (random 12-byte IV, 128-bit tag) -> Base64(iv + ciphertext).
 * Decryption reverses it; anything that is not such a text (plain text, other keys, a wrong
 * gzip flag) gives "". Plain Java, no Android: the stub server calls it directly.
 */
public final class StubCipher {

    private static final int IV_LENGTH = 12;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final SecretKeySpec KEY = new SecretKeySpec(sha256("stubs/StubCipher: the stand-in's own key"), "AES");

    private StubCipher() {
    }

    public static String encrypt(String text, boolean gzip) {
        if (text == null) {
            return "";
        }
        try {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            if (gzip) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
                    out.write(data);
                }
                data = bytes.toByteArray();
            }
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(data);
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException | IOException e) {
            return "";
        }
    }

    public static String decrypt(String text, boolean gzip) {
        if (text == null) {
            return "";
        }
        try {
            byte[] in = Base64.getDecoder().decode(text.trim());
            if (in.length < IV_LENGTH + 16) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(128, in, 0, IV_LENGTH));
            byte[] data = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            if (gzip) {
                try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data))) {
                    data = gz.readAllBytes();
                }
            }
            return new String(data, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException | IOException e) {
            return "";
        }
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
