/*
 * Forwards SM4 encrypt and decrypt calls to native methods in the SM4jni library. The static block
 * loads that library when the class is first initialized, so a missing library fails at that
 * point.
 */
package com.valrevia.vercard.sm4;

public class jarSM4Interface {

	private char[] mkey;

	public jarSM4Interface() {

	}

	// SM4加密算法 输入加密数据和key,返回加密后的数据
	public byte[] getEncryptMessage(byte[] data, byte[] key) {
		return getByteEncryptMessageSM4(data, key);
	}

	// SM4解密算法 输入解密数据和key,返回解密后的数据
	public byte[] getDecryptMessage(byte[] data, byte[] key) {
		return getByteDecryptMessageSM4(data, key);
	}

	private native byte[] getByteEncryptMessageSM4(byte[] data, byte[] key);

	private native byte[] getByteDecryptMessageSM4(byte[] data, byte[] key);

	static {
		System.loadLibrary("SM4jni");
	}
}
