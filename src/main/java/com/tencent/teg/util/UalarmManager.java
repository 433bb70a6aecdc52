package com.tencent.teg.util;

import android.app.AlarmManager;
import android.content.Context;

/**
 * The alarm service that wakes the heartbeat.
 */
public final class UalarmManager {

  public static AlarmManager getAlarmManager(Context context) {
    return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
  }
}
