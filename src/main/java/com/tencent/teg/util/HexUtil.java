package com.tencent.teg.util;

/**
 * String and hex helpers.
 */
public final class HexUtil {

  /**
   * True for both null and "".
   */
  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static String toHex(byte[] bytes) {
    // Two hex digits per byte.
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (byte b : bytes) {
      // High nibble first, in lower case: byte -1 gives 15 and 15, so "ff".
      sb.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
    }
    return sb.toString();
  }
}
