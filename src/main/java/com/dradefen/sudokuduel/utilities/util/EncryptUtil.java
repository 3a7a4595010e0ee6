/*
 * Encrypts strings with AES in CBC mode, using the key string's own bytes as the key, and returns
 * Base64 text holding a fresh random 16-byte IV followed by the ciphertext; decrypt splits that
 * layout back apart. Because the IV is random, encrypting the same text twice gives different
 * results, and both calls must use the same key string.
 */
package com.dradefen.sudokuduel.utilities.util;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    public static String encrypt(String privateKey, String value) throws Exception {
        // The key string's bytes in the platform charset must number 16, 24 or 32, or cipher setup
        // throws; a 5-byte value pads to 16, giving 32 bytes in all and 44 Base64 characters.
        return toBase64(encrypt(getRawKey(privateKey.getBytes()), value.getBytes()));
    }

    public static String decrypt(String privateKey, String value) throws Exception {
        return new String(decrypt(getRawKey(privateKey.getBytes()), fromBase64(value)));
    }

    private static byte[] getRawKey(byte[] seed) throws Exception {
        return new SecretKeySpec(seed, "AES").getEncoded();
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec,new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(clear);
        // The random IV goes in front of the ciphertext, where decrypt reads it back.
        byte[] ivAndEncrypted = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, ivAndEncrypted, iv.length, encrypted.length);
        return ivAndEncrypted;
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec,new IvParameterSpec(encrypted, 0, 16));
        // Input shorter than 16 bytes cannot hold an IV and makes the call throw.
        return cipher.doFinal(encrypted, 16, encrypted.length - 16);
    }

    public static String toBase64(byte[] buf) {
        return Base64.encodeToString(buf,Base64.NO_WRAP);
    }

    public static byte[] fromBase64(String str) throws Exception {
        return Base64.decode(str,Base64.NO_WRAP);
    }
}
