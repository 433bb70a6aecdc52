/*
 * Provides one shared ISecurity whose encryptBytes and decryptBytes delegate to a single static
 * XteaCipher. The cipher is built from the key on the first getInstance call, so that call must
 * precede any encryption, and keys passed later are ignored.
 */
package com.tencent.teg.security;

import com.tencent.teg.util.Constants;

public final class XteaSecurity extends BaseSecurity
{
  private static XteaCipher cipher;
  private static XteaSecurity instance = new XteaSecurity();

  /**
   * Synchronized so that concurrent first calls build only one cipher.
   */
  public static synchronized ISecurity getInstance(byte[] key)
  {
    if (cipher == null)
    {
      byte[] cipherKey = key;
      // A null key falls back to the bytes of Constants.DEFAULT_SECURITY_KEY, which must give at
      // least 16 bytes or XteaCipher throws.
      if (key == null)
        cipherKey = Constants.DEFAULT_SECURITY_KEY.getBytes();
      cipher = new XteaCipher(cipherKey);
    }
    return instance;
  }

  @Override
  public final byte[] decryptBytes(byte[] data)
    throws Exception
  {
    return cipher.decrypt(data);
  }

  @Override
  public final byte[] encryptBytes(byte[] data)
    throws Exception
  {
    return cipher.encrypt(data);
  }
}
