/*
 * Exercises the low-level cryptography directly, without any activity or service. SM4 output is
 * checked against BouncyCastle, the check frame is checked for every padding length, the MD5 sign
 * is checked against a plain JDK digest, and AES is checked both ways. The tests share only the
 * fixed SM4 key and are independent of one another.
 */
package com.valrevia.smsecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valrevia.entity.EncryptData;
import com.valrevia.security.SecurityJDKAES;
import com.valrevia.security.SignSecurityKey;
import com.valrevia.sign.MD5;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The crypto core every encrypted job rests on: native SM4, the check frame, MD5 signs and AES. */
@RunWith(RobolectricTestRunner.class)
public class CryptoCoreTest {

    /**
     * Sixteen ASCII characters, so its bytes form the 128-bit key that SM4 takes.
     */
    private static final String KEY = "aqnx4hkj6bol8jsk";

    @Test
    public void sm4RoundTripsAsciiAndChineseAndMatchesBouncyCastle() throws Exception {
        // The empty string is included: with PKCS7 padding it still encrypts to one full block of
        // padding bytes.
        for (String text : new String[]{"{\"mobile\":\"13800000000\"}", "你好，加密键盘", ""}) {
            String encrypted = SecuritySM4.encrypt(text, KEY);
            assertEquals(text, SecuritySM4.decrypt(encrypted, KEY));
            // Decrypting the same text with BouncyCastle shows the native output is plain SM4 in
            // ECB mode with PKCS7 padding, wrapped in Base64.
            Cipher bc = Cipher.getInstance("SM4/ECB/PKCS7Padding", new BouncyCastleProvider());
            bc.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "SM4"));
            // Each '^' is turned back into '+' so that the standard Base64 decoder accepts the
            // native output.
            byte[] plain = bc.doFinal(Base64.getDecoder().decode(encrypted.replace("^", "+")));
            assertEquals(text, new String(plain));
        }
        // A different key must not give back the plaintext; the test does not require an
        // exception.
        assertNotEquals("abc", SecuritySM4.decrypt(SecuritySM4.encrypt("abc", KEY), "0000000000000000"));
    }

    @Test
    public void checkFrameRoundTripsForEveryPaddingLength() {
        // Lengths 0 to 31 reach every remainder modulo 16 twice, so every padding count from 0 to
        // 15 is covered.
        for (int length = 0; length < 32; length++) {
            String text = "中" + "x".repeat(length);
            String verify = SignSecurityKey.getCheckKey(1);
            EncryptData data = SecuritySM4.encryptWithCheck(text, verify, KEY);
            // Padding needed to fill the last 16-byte block once two bytes are added. For example,
            // a 14-byte text gives (16 - 0) % 16 = 0 and check "0", and a 15-byte text gives 16 -
            // 1 = 15 and check "f".
            int expectedPad = (16 - (text.getBytes().length + 2) % 16) % 16;
            assertEquals(Integer.toHexString(expectedPad), data.check);
            // The framed ciphertext must contain neither '+' nor '/'.
            assertTrue(data.data.indexOf('+') < 0 && data.data.indexOf('/') < 0);
            String decrypted = SecuritySM4.decryptWithCheck(data.data, KEY, data.check);
            // Decryption returns the text with the verify key and the check digit still appended,
            // so the caller has to strip them.
            assertEquals(text + verify + data.check, decrypted);
        }
    }

    @Test
    public void md5SignIsTheDigestOfTextAndKey() throws Exception {
        String text = "mobile=13800000000&name=张三";
        byte[] digest = MessageDigest.getInstance("MD5").digest((text + "&key=k1").getBytes(StandardCharsets.UTF_8));
        // Formatting with %032x keeps leading zero digits, so the expected value is always 32
        // lowercase hex characters, as the sign must be.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), MD5.sign(text, "k1", "utf-8"));
        assertTrue(MD5.verify(text, MD5.sign(text, "k1", "utf-8"), "k1", "utf-8"));
    }

    @Test
    public void aesRoundTripsAndAnswersNullOnAWrongKey() {
        String key = "1234567890abcdef";
        String encrypted = SecurityJDKAES.jdkAESEncrypt("会话密钥 session", key);
        assertEquals("会话密钥 session", SecurityJDKAES.jdkAESDecode(encrypted, key));
        // The decoder also accepts the alternative alphabet, with '^' for '+' and '.' for '/'.
        assertEquals("会话密钥 session", SecurityJDKAES.jdkAESDecode(encrypted.replace("+", "^").replace("/", "."), key));
        // A wrong key and a null input both yield null instead of throwing.
        assertNull(SecurityJDKAES.jdkAESDecode(encrypted, "fedcba0987654321"));
        assertNull(SecurityJDKAES.jdkAESDecode(null, key));
    }
}
