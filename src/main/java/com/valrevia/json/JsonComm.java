/*
 * Builds small JSON strings from a code, a type and a result text, and holds named int values that
 * callers can pass as code or type.
 */
package com.valrevia.json;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class JsonComm {

	public static final int PUSH_MODO_KEYBOARD = 0;
	public static final int PUSH_MODO_APP = 1;
	
	public static final int PUSH_MODO_APP_type_AB = 1;
	public static final int PUSH_MODO_APP_type_BA = 0;

	public static String getJsonCom(int code, int type, String result) {
		// Both ints are stored as strings, so code 1, type 0 and result "ok" become an object
		// whose code is "1", type is "0" and result is "ok"; key order follows the HashMap.
		Map<String, String> pushBody = new HashMap<String, String>();
		pushBody.put("code", code + "");
		pushBody.put("type", type + "");
		pushBody.put("result", result);
		Gson gson = new Gson();
		return gson.toJson(pushBody);
	}
}
