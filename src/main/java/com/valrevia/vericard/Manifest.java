/*
 * Holds permission names as string constants in a nested permission class, for reference by field.
 */
package com.valrevia.vericard;

public final class Manifest {
	
	
	public static final class permission {
        public static final String STATUS_BAR_SERVICE = "android.permission.STATUS_BAR_SERVICE";
        
		public static final String JPUSH_MESSAGE="com.valrevia.vericard.permission.JPUSH_MESSAGE";
    }
	
}
