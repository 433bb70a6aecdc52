/*
 * Checks the TCP link through AndroidUtil, either at once with the triggering action logged, or
 * after a delay on the main looper as a keepalive event.
 */
package com.tencent.android.talk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.android.talk.log.LogUtil;
import com.tencent.teg.util.AndroidUtil;

/**
 * 保活：网络恢复或保活事件时检查TCP长连接
 */
public class ServiceLauncher {

  public static void start(Context context, String action) {
    LogUtil.info("ServiceLauncher", "check tcp channel for " + action);
    AndroidUtil.checkTcpChannel();
  }

  public static void startDelayed(final Context context, long delayMs) {
    // Each call creates a new main-looper Handler, and no handle is returned for cancelling the
    // delayed check.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        start(context, "com.tencent.android.talk.action.keepalive_event");
      }
    }, delayMs);
  }
}
