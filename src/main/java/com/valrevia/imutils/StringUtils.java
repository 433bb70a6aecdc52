/*
 * Checks whether a string is an eleven-character mobile number starting with 1, and holds the
 * action name used for broadcasts of received messages.
 */
package com.valrevia.imutils;

import java.util.regex.Pattern;

public class StringUtils {
	
	public static final String ACTION_JPUSH_RECEIVER_MSG = "action_jpush_msg";

	public static boolean isPhoneNumber(String mPhoneNumber) {
		boolean result = false;
		// Null or empty input returns false without running the pattern.
		if (mPhoneNumber == null || mPhoneNumber.equals(""))
			return result;
		if (Pattern.matches(PHONE_REGEX, mPhoneNumber))
			result = true;
		return result;
	}

	// 11-digit mobile number starting with 1
	private static final String PHONE_REGEX = "^1[0|2|3|4|5|7|8][0-9]\\d{8}$";
}
