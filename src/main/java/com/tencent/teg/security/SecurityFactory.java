/*
 * Builds an ISecurity for a numeric type: type 1 wraps the XteaSecurity singleton for the given
 * key in a dynamic proxy whose calls go through SecurityInvocationHandler, and any other type
 * returns null.
 */
package com.tencent.teg.security;

import com.tencent.teg.core.SdkCore;
import com.tencent.teg.util.SecurityInvocationHandler;

import java.lang.reflect.Proxy;

public enum SecurityFactory
{
  INSTANCE;

  public static ISecurity createSecurity(int type, byte[] key)
  {
    if (type == 1)
    {
      SecurityInvocationHandler handler = new SecurityInvocationHandler(XteaSecurity.getInstance(key));
      // The proxy implements only ISecurity and is defined in SdkCore's class loader.
      return (ISecurity)Proxy.newProxyInstance(SdkCore.class.getClassLoader(), new Class[] { ISecurity.class }, handler);
    }
    return null;
  }
}
