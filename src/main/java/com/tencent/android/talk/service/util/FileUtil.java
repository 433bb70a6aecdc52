/*
 * A null-or-empty string test, and a file existence check that is false for such paths.
 */
package com.tencent.android.talk.service.util;

import java.io.File;

/**
 * 字符串与文件的判断
 */
public class FileUtil {

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static boolean exists(String path) {
    return !isEmpty(path) && new File(path).exists();
  }
}
