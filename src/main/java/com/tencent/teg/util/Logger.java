/*
 * Sends formatted messages under one tag to the Android log. Patterns are formatted leniently, and
 * a trailing Throwable argument is also logged with its stack.
 */
package com.tencent.teg.util;

import android.util.Log;

/**
 * Log of the tcp layer. Messages are String.format patterns; a Throwable as last argument is
 * logged with its stack.
 */
public final class Logger {

  private static final String TAG = "teg";

  private static String text(String format, Object... args) {
    try {
      // With no args the text is used as it is, so "100%" logs unchanged. A pattern that fails to
      // format logs the raw pattern instead of throwing.
      return args.length == 0 ? format : String.format(format, args);
    } catch (RuntimeException e) {
      return format;
    }
  }

  private static Throwable cause(Object... args) {
    // A trailing Throwable is used twice: it fills a %s in the pattern and also gives the stack,
    // as in warn("failed %s", e).
    return args.length > 0 && args[args.length - 1] instanceof Throwable
        ? (Throwable) args[args.length - 1] : null;
  }

  public static void debug(String format, Object... args) {
    Log.d(TAG, text(format, args), cause(args));
  }

  public static void info(String format, Object... args) {
    Log.i(TAG, text(format, args), cause(args));
  }

  public static void warn(String format, Object... args) {
    Log.w(TAG, text(format, args), cause(args));
  }

  public static void error(String format, Object... args) {
    Log.e(TAG, text(format, args), cause(args));
  }

  public static void error(Throwable e, String msg) {
    Log.e(TAG, msg, e);
  }

  public static void exception(Throwable e, String msg) {
    Log.e(TAG, msg, e);
  }
}
