package com.tencent.teg.util;

/**
 * Base64 of the SDK, Android's.
 */
public final class Base64 {

  public static byte[] decode(String str, int flags) {
    return android.util.Base64.decode(str, flags);
  }
}
