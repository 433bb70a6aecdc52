package com.tencent.android.talk.net;

import com.tencent.teg.util.HexUtil;

/**
 * Lower-case hex of a digest.
 */
class DigestUtil {

  static String toHex(byte[] digest) {
    return HexUtil.toHex(digest);
  }
}
