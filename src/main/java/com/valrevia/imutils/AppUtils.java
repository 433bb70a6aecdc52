/*
 * Reports the app version name, the Android release and the device maker and model as strings; a
 * missing package gives an empty version name instead of an exception.
 */
package com.valrevia.imutils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 登录时上报的应用版本和设备信息，都不会返回 null
 */
public class AppUtils {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getOS() {
		// Example: a release of 9 gives Android 9.
		return "Android " + Build.VERSION.RELEASE;
	}

	public static String getModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
