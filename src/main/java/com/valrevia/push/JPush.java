/*
 * Wraps JMessage register, login, logout and single text sending. Register and login post the
 * SDK's raw response code as arg1 and its response text as obj on the given Handler. This differs
 * from EMPush and YOTalk, which map outcomes to fixed values, so a handler must know which wrapper
 * produced its message.
 */
package com.valrevia.push;

import android.os.Handler;
import android.os.Message;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.api.BasicCallback;

import java.util.HashMap;
import java.util.Map;

public class JPush {

	public static void register(String userName, String password, final int what, final Handler handler) {
		JMessageClient.register(userName, password, new BasicCallback() {

			@Override
			public void gotResult(int responseCode, String responseMessage) {
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.arg1 = responseCode;
				msg.obj = responseMessage;
				handler.sendMessage(msg);
			}
		});
	}

	public static void login(String userName, String password, final int what, final Handler handler) {
		JMessageClient.login(userName, password, new BasicCallback() {

			@Override
			public void gotResult(int responseCode, String responseMessage) {
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.arg1 = responseCode;
				msg.obj = responseMessage;
				handler.sendMessage(msg);
			}
		});
	}
	
	public static void logout() {
		JMessageClient.logout();
	}

	/**
	 * The text is stored both as the message body and under the extra key "PUSH"; the receiving
	 * side reads only that extra and drops text messages without it.
	 */
	public static cn.jpush.im.android.api.model.Message createSingleTextMessage(String userName, String message) {
		Map<String, String> pushBody = new HashMap<String, String>();
		pushBody.put("PUSH", message);
		cn.jpush.im.android.api.model.Message msg = JMessageClient.createSingleTextMessage(userName, message);
		((TextContent) msg.getContent()).setExtras(pushBody);
		return msg;
	}

	/**
	 * Sends the message built above; no callback is attached, so the result of the send is not
	 * reported.
	 */
	public static void setMessage(cn.jpush.im.android.api.model.Message msg) {
		JMessageClient.sendMessage(msg);
	}
}
