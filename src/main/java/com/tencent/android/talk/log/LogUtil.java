/*
 * Thin wrappers over android.util.Log: log and debug write at debug level, info at info, warn and
 * notice at warning, error at error. The Throwable variants pass the exception on for its stack
 * trace.
 */
package com.tencent.android.talk.log;

import android.util.Log;

/**
 * IMCloud的日志
 */
public class LogUtil {

  public static void log(String tag, String msg) {
    Log.d(tag, msg);
  }

  public static void log(String tag, String msg, Throwable e) {
    Log.d(tag, msg, e);
  }

  public static void debug(String tag, String msg) {
    Log.d(tag, msg);
  }

  public static void info(String tag, String msg) {
    Log.i(tag, msg);
  }

  public static void info(String tag, String msg, Throwable e) {
    Log.i(tag, msg, e);
  }

  public static void warn(String tag, String msg, Throwable e) {
    Log.w(tag, msg, e);
  }

  public static void error(String tag, String msg, Throwable e) {
    Log.e(tag, msg, e);
  }

  public static void notice(String tag, String msg) {
    Log.w(tag, msg);
  }
}
