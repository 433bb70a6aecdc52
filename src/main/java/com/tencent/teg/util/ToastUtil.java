/*
 * Posts the toast to the main thread, so callers on worker threads can use it.
 */
package com.tencent.teg.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast from any thread.
 */
public final class ToastUtil {

  /**
   * The parameters are final because the Runnable uses them later.
   */
  public static void show(final Context context, final String text) {
    MainThreadUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
      }
    });
  }
}
