/*
 * Encrypts a string to lowercase hex AES ciphertext and turns such hex back into text. Both
 * directions share one helper that builds a new Cipher on each call from the UTF-8 bytes of KEY,
 * so no cipher state is shared between callers.
 */
package com.zallaria.fake.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of the phone number sent with a sign-in code request, written as hex.
 * KEY is the one key; the stub backend decrypts with decryptAES.
 */
public final class AESEncryptUtil {

    public static final String KEY = "zallaria-fake-16";

    public static String encryptAES(String text) {
        byte[] data = cipher(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking to 0..255 makes every byte print as exactly two hex digits. An 11-byte input
            // pads to one 16-byte block, which gives 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String decryptAES(String hex) {
        // Odd-length input drops its last character. A pair such as ff parses to 255, and the cast
        // wraps it to -1.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE, data), StandardCharsets.UTF_8);
    }

    private static byte[] cipher(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Padding or block-size failures from a wrong key or truncated hex surface here as an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    private AESEncryptUtil() {
    }
}
