package com.tencent.teg.security;

import com.tencent.teg.util.Constants;

public final class XteaSecurity extends BaseSecurity
{
  private static XteaCipher cipher;
  private static XteaSecurity instance = new XteaSecurity();

  public static synchronized ISecurity getInstance(byte[] paramArrayOfByte)
  {
    if (cipher == null)
    {
      byte[] arrayOfByte = paramArrayOfByte;
      if (paramArrayOfByte == null)
        arrayOfByte = Constants.DEFAULT_SECURITY_KEY.getBytes();
      cipher = new XteaCipher(arrayOfByte);
    }
    return instance;
  }

  @Override
  public final byte[] dencryptBytes(byte[] paramArrayOfByte)
    throws Exception
  {
    return cipher.decrypt(paramArrayOfByte);
  }

  @Override
  public final byte[] encryptBytes(byte[] paramArrayOfByte)
    throws Exception
  {
    return cipher.encrypt(paramArrayOfByte);
  }
}
