package com.tencent.teg.security;

/**
 * A cipher of byte arrays.
 */
public interface ISecurity {

  byte[] encryptBytes(byte[] data) throws Exception;

  byte[] decryptBytes(byte[] data) throws Exception;
}
