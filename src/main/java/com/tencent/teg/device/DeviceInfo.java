package com.tencent.teg.device;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device identity for the report info; "0" when the phone service does not give it.
 */
public final class DeviceInfo {

  public static String getImei(Context context) {
    try {
      String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
      return imei == null ? "0" : imei;
    } catch (Throwable e) {
      return "0";
    }
  }
}
