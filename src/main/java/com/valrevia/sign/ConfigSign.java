/*
 * Defines two public string constants used as key names for personal signing.
 */
package com.valrevia.sign;

public class ConfigSign {

	public static final String PERSONAL_SIGN_KEY = "personal_private_sign_key";
	public static final String PERSONAL_SECURITY_KEY = "personal_private_security_key";

}
