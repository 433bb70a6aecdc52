/*
 * Each getInstance builds a new wrapper over the same private teg_global preferences file. Reads
 * default to null, and writes commit before returning.
 */
package com.tencent.teg.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's global settings, one shared preferences file; a missing key reads null.
 */
public final class PreferenceStore {

  private final SharedPreferences preferences;

  private PreferenceStore(Context context) {
    preferences = context.getSharedPreferences("teg_global", Context.MODE_PRIVATE);
  }

  public static PreferenceStore getInstance(Context context) {
    return new PreferenceStore(context);
  }

  public String getGlobal(String key) {
    return preferences.getString(key, null);
  }

  public void putGlobal(String key, String value) {
    // commit() writes to disk on the calling thread and blocks until done.
    preferences.edit().putString(key, value).commit();
  }

  /**
   * Reads the same global file as getGlobal.
   */
  public String get(String key) {
    return getGlobal(key);
  }
}
