/*
 * Reads one application meta-data value through the package manager and falls back to the given
 * default.
 */
package com.tencent.android.talk.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.android.talk.log.LogUtil;

/**
 * app在AndroidManifest的meta-data中配置的参数（IM_APP_ID、IM_APP_KEY）
 */
public class SettingsStore {

  public static Object get(Context context, String key, Object defValue) {
    try {
      Bundle metaData = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
      // Returns the default when the app has no meta-data, the key is absent or the lookup throws;
      // a key that is present with a null value returns null.
      if (metaData != null && metaData.containsKey(key)) {
        return metaData.get(key);
      }
    } catch (Exception e) {
      LogUtil.warn("SettingsStore", "get meta-data " + key + " error", e);
    }
    return defValue;
  }
}
