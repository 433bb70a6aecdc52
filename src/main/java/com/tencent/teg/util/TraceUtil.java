package com.tencent.teg.util;

import android.content.Context;
import android.os.Trace;

/**
 * Marks a section in the system trace; begin and end run on the same thread.
 */
public final class TraceUtil {

  public static void begin(Context context, String name) {
    Trace.beginSection(name);
  }

  public static void end(String name) {
    Trace.endSection();
  }
}
