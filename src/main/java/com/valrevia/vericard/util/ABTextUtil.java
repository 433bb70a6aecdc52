/*
 * Treats a null map the same as an empty one.
 */
package com.valrevia.vericard.util;

import java.util.Map;

public class ABTextUtil {

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}
}
