/*
 * AES text encryption with the JDK Cipher. The UTF-8 bytes of the key string are the AES key, so
 * they must be 16, 24 or 32 bytes long; 16 ASCII characters give AES-128. Encryption returns
 * Base64 text, and decryption first maps ^ and . back to + and / before decoding. Both return null
 * on any exception, including a wrong key length, a null argument or bad padding.
 */
package com.valrevia.security;

import org.apache.commons.codec.binary.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 描述：JDK自带的AES加解密（AES/ECB/PKCS5Padding），密文为Base64文本
 */
public class SecurityJDKAES {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String jdkAESEncrypt(String data, String key) {
        try {
            return Base64.encodeBase64String(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解密失败时返回null；密文中的^和.还原为+和/
     */
    public static String jdkAESDecode(String data, String key) {
        try {
            // Standard Base64 contains neither ^ nor ., so such input passes through the two
            // replacements unchanged.
            byte[] encrypted = Base64.decodeBase64(data.replace("^", "+").replace(".", "/"));
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
