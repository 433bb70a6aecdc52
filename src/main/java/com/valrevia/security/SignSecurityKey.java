/*
 * Supplies two fixed key strings and random material from one shared SecureRandom: 16-character
 * keys, alphanumeric strings of a given length, and random byte arrays.
 */
package com.valrevia.security;

import java.security.SecureRandom;

/**
 * 描述：与服务器共享的密钥、随机密钥和校验字节
 */
public class SignSecurityKey {

    private static final String AES_ENCRYPT_SM4_SERVER_KEY = "Vq7Lm2Xc9Rt4Hw8B";
    private static final String SM4_ENCRYPT_AES_SERVER_KEY = "k3Nf8Yp1Zs6Dg0Jx";
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 解开服务器SM4密钥的AES密钥 */
    public static String aesEncryptSM4ServerKey() {
        return AES_ENCRYPT_SM4_SERVER_KEY;
    }

    /** 解开服务器签名密钥和名片密钥的SM4密钥 */
    public static String sm4EncryptAESServerKey() {
        return SM4_ENCRYPT_AES_SERVER_KEY;
    }

    /** 16位随机密钥 */
    public static String getAESSecurityKey() {
        return getCheckKey(16);
    }

    /** n个随机校验字符（字母和数字，不含#） */
    public static String getCheckKey(int n) {
        StringBuilder key = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            // Each character is drawn uniformly from the 62 letters and digits in KEY_CHARS, so a
            // # can never appear.
            key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    /** n个随机填充字节 */
    public static byte[] getBytesData(int n) {
        // An n of zero gives an empty array, and a negative n throws.
        byte[] data = new byte[n];
        RANDOM.nextBytes(data);
        return data;
    }
}
