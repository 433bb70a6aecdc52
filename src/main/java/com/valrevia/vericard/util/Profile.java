/*
 * Compile-time build and feature switches, plus a customer identifier that serverSub returns.
 */
package com.valrevia.vericard.util;

public final class Profile {

	/**
	 * Static final strings and booleans are inlined into calling classes by the compiler, so
	 * changing any value here needs those classes rebuilt.
	 */
	public static final String CUSTOMER_ID = "gmtech";

	public static final boolean CUSTOM_VERSION = true;

	public static final boolean CUSTOM_RELEASE = false;

	public static final boolean OPEN_ADV = false;


	public static final boolean OPEN_AUTOCAP = false;
	public static final boolean OPEN_KB26 = true;
	public static final boolean OPEN_KB9 = true;
	public static final boolean OPEN_HW = true;
	public static final boolean OPEN_HW_BOX = true;

	public static final boolean OPEN_INSIDE_SETTING = true;
	public static final boolean OPEN_LXR = false;
	public static final boolean OPEN_HELP = false;
	public static final boolean OPEN_ASSE = true;
	public static final boolean OPEN_ABOUT = true;



	public static final int LIMIT_LENGTH = 32;

	public static final boolean ALWAYS_SHOW_STATUSICON = true;

	/**
	 * Returns CUSTOMER_ID unchanged.
	 */
	public static String serverSub() {
		return CUSTOMER_ID;
	}
}
