package com.dradefen.sudokuduel.utilities.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    public static String encrypt(String privateKey, String value) throws Exception {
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
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec,new IvParameterSpec(raw));
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec,new IvParameterSpec(raw));
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    public static String toBase64(byte[] buf) {
        return Base64.encodeToString(buf,Base64.NO_WRAP);
    }

    public static byte[] fromBase64(String str) throws Exception {
        return Base64.decode(str,Base64.NO_WRAP);
    }
}
