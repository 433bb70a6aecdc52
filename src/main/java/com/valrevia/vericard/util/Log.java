/*
 * Thin wrappers over android.util.Log, each level switched on or off by a constant, and each
 * returning 0 when its level is off.
 */
package com.valrevia.vericard.util;

public final class Log {

	public static boolean isLog = true;

	/**
	 * These copies are taken once when the class initializes, so assigning isLog at runtime
	 * afterwards does not turn logging on or off.
	 */
	public static final boolean DEBUG = isLog;
	public static final boolean INFO = isLog;
	public static final boolean WARN = isLog;
	public static final boolean ERROR = isLog;

	public static int d(String tag, String msg) {
		return DEBUG ? android.util.Log.d(tag, msg) : 0;
	}

	public static int i(String tag, String msg) {
		return INFO ? android.util.Log.i(tag, msg) : 0;
	}

	public static int w(String tag, String msg) {
		return WARN ? android.util.Log.w(tag, msg) : 0;
	}

	public static int e(String tag, String msg) {
		return ERROR ? android.util.Log.e(tag, msg) : 0;
	}

	public static int e(String tag, String msg, Exception e) {
		return ERROR ? android.util.Log.e(tag, msg, e) : 0;
	}

}
