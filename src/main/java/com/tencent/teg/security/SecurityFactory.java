package com.tencent.teg.security;

import com.tencent.teg.core.SdkCore;
import com.tencent.teg.util.SecurityInvocationHandler;

import java.lang.reflect.Proxy;

public enum SecurityFactory
{
  INSTANCE;

  public static ISecurity createSecurity(int paramInt, byte[] paramArrayOfByte)
  {
    if (paramInt == 1)
    {
      SecurityInvocationHandler localHandler = new SecurityInvocationHandler(XteaSecurity.getInstance(paramArrayOfByte));
      return (ISecurity)Proxy.newProxyInstance(SdkCore.class.getClassLoader(), new Class[] { ISecurity.class }, localHandler);
    }
    return null;
  }
}
