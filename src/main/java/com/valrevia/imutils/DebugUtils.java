/*
 * Holds five boolean constants, each set to true, named for the areas of the app they cover.
 */
package com.valrevia.imutils;

public class DebugUtils {
	
	public static final boolean DEBUG = true;
	public static final boolean DEBUG_CARD = true;
	public static final boolean DEBUG_DB = true;
	public static final boolean DEBUG_RUNTIME = true;
	public static final boolean DEBUG_SERVER = true;
		
}
