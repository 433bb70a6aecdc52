/*
 * Sends card push, pull and state-update calls straight to ServerData, passing the caller's
 * Handler along unchanged; it adds no logic or state of its own.
 */
package com.valrevia.push;

import android.os.Handler;

import com.valrevia.controller.ServerData;
import com.valrevia.entity.EncryptMsgEntitiy;

public class PushHandler {

	public static void pushMessage(Handler handler, EncryptMsgEntitiy msg) {
		ServerData.pushMessageToServer(handler, msg);
	}
	
	public static void pullMessage(Handler handler, String code) {
		ServerData.pullMessageFromServer(handler, code);
	}
	
	public static void updateState(Handler handler, String list, String state) {
		ServerData.updateCardState(handler, list, state);
	}
	
}
