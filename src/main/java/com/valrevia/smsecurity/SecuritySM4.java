/*
 * Wraps the native SM4 cipher with Base64 text encoding for strings. encrypt and decrypt handle
 * plain data. encryptWithCheck appends one verify byte, one hex digit giving the filler length,
 * and that many filler bytes from SignSecurityKey, so the plaintext fills whole 16-byte blocks; it
 * returns the ciphertext, the hex digit and the verify value in EncryptData. decryptWithCheck
 * reads that hex digit back and trims that many bytes from the end of the decrypted data. Strings
 * become bytes in the platform default charset.
 */
package com.valrevia.smsecurity;

import org.apache.commons.codec.binary.Base64;
import com.valrevia.entity.EncryptData;
import com.valrevia.security.SignSecurityKey;
import com.valrevia.vercard.sm4.jarSM4Interface;

/**
 * 描述：使用硬件防伪的jarSM4接口
 */
public class SecuritySM4 {
    public static final String TAG = "--SecuritySM4--";

    public static String encrypt(String data, String key) {
        jarSM4Interface jarSm4Interface = new jarSM4Interface();
        byte[] encryptData = jarSm4Interface.getEncryptMessage(data.getBytes(), key.getBytes());
        // Base64 "+" becomes "^"; decrypt maps "^" and "." back before decoding.
        return Base64.encodeBase64String(encryptData).replace("+", "^");
    }

    public static String decrypt(String data, String key) {
        jarSM4Interface jarSm4Interface = new jarSM4Interface();
        byte[] decryptData = jarSm4Interface.getDecryptMessage(Base64.decodeBase64(data.replace("^", "+").replace(".", "/")), key.getBytes());
        return new String(decryptData);
    }

    /**
     * 在数据后附加校验字节后加密，返回密文、校验长度和校验码
     */
    public static EncryptData encryptWithCheck(String data, String verify, String key) {
        jarSM4Interface jarSm4Interface = new jarSM4Interface();
        byte[] src = data.getBytes();
        // Example: "abc" is 3 bytes, and 3 + 2 < 16, so it gets 11 filler bytes, hex "b", and one
        // 16-byte block.
        int byteLength = getCheckByteLength(src);
        String hexChar = getCheckHexChar(byteLength);
        byte[] encryptData = jarSm4Interface.getEncryptMessage(getCheckData(src, verify, byteLength), key.getBytes());
        String encryptString = Base64.encodeBase64String(encryptData).replace("+", "^").replace("/", ".");
        EncryptData result = new EncryptData();
        result.data = encryptString;
        result.check = hexChar;
        result.verify = verify;
        return result;
    }

    /**
     * 解密后去掉末尾的校验字节
     */
    public static String decryptWithCheck(String data, String key, String check) {
        jarSM4Interface jarSm4Interface = new jarSM4Interface();
        byte[] decryptData = jarSm4Interface.getDecryptMessage(Base64.decodeBase64(data.replace("^", "+").replace(".", "/")), key.getBytes());
        byte[] realData = getRealData(decryptData, getCheckLength(check));
        return new String(realData);
    }

    private static byte[] getRealData(byte[] data, int checkLength) {
        // A checkLength larger than the decrypted length makes the array size negative, which
        // throws.
        byte[] realData = new byte[data.length - checkLength];
        for (int i = 0; i < realData.length; i++) {
            realData[i] = data[i];

        }
        return realData;
    }

    private static byte[] getCheckData(byte[] data, String verify, int byteLength) {
        byte[] tmpdata = null;
        int length = byteLength;

        // Layout: the data, then the first byte of verify at data.length, the hex digit at
        // data.length + 1, then the filler; verify must not be empty.
        tmpdata = new byte[data.length + 2 + length];
        for (int i = 0; i < data.length; i++) {
            tmpdata[i] = data[i];
        }
        byte[] temp = verify.getBytes();
        for (int i = data.length; i < data.length + 1; i++) {
            tmpdata[i] = temp[i - data.length];
        }

        temp = getCheckHexChar(byteLength).getBytes();
        for (int i = data.length; i < data.length + 2 - 1; i++) {
            tmpdata[i + 1] = temp[i - data.length];
        }

        // SignSecurityKey.getBytesData must return at least length bytes, or the copy below
        // indexes past the end of it.
        temp = SignSecurityKey.getBytesData(length);
        for (int i = (data.length + 2); i < tmpdata.length; i++) {
            tmpdata[i] = temp[i - (data.length + 2)];
        }
        return tmpdata;

    }

    private static String getCheckHexChar(int length) {
        return Integer.toHexString(length);
    }

    private static int getCheckLength(String hexChar) {
        return Integer.parseInt(hexChar, 16);
    }

    /**
     * Returns 0 to 15, so the hex digit is one character: 20 bytes give (20 + 2) % 16 = 6 and thus
     * 10 filler bytes, while 30 bytes give 0.
     */
    private static int getCheckByteLength(byte[] data) {
        if (data.length + 2 < 16)
            return 16 - data.length - 2;
        else {
            int count = (data.length + 2) % 16;
            if (count == 0)
                return 0;
            else
                return 16 - count;
        }
    }


    /**
     * 测试
     */
    public static void test() {
        // Builds a check block for "abc" with SignSecurityKey.getCheckKey(1) as verify and trims
        // it the way decryptWithCheck does, without encrypting.
        byte[] src = "abc".getBytes();
        int byteLength = getCheckByteLength(src);
        String hexChar = getCheckHexChar(byteLength);

        byte[] destArray = getCheckData(src, SignSecurityKey.getCheckKey(1), byteLength);

        byte[] decryptData = getRealData(destArray, getCheckLength(hexChar));
    }
}
