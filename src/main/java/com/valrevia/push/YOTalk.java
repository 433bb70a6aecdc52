/*
 * Wraps the Tencent IM cloud login and send calls, reporting each outcome as one Message on the
 * caller's Handler using the caller's what code. arg1 is 1 on success and 0 on failure, unlike
 * EMPush's -1, and obj is whatever data object the SDK returned. The failure code and error text
 * are discarded.
 */
package com.valrevia.push;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.android.talk.IMCloudCallback;
import com.tencent.android.talk.IMCloudManager;

public class YOTalk {

	public static void login(Context context, String userName, final int what, final Handler handler) {

		// The user name is passed as both of the string arguments, so no separate credential is
		// used.
		IMCloudManager.login(context, userName, userName, new IMCloudCallback() {

			@Override
			public void onSuccess(Object data, int code) {
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.arg1 = 1;
				msg.obj = data;
				handler.sendMessage(msg);
			}

			@Override
			public void onFail(Object data, int code, String error) {
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.arg1 = 0;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * remoteUser is the target user id, and message is sent as given with no encryption or "PUSH"
	 * wrapping.
	 */
	public static void sendMessage(Context context, String remoteUser, String message, final int what,
			final Handler handler) {
		IMCloudManager.sendMsgToUserId(context, remoteUser, message, new IMCloudCallback() {

			@Override
			public void onSuccess(Object data, int code) {
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.arg1 = 1;
				msg.obj = data;
				handler.sendMessage(msg);
			}

			@Override
			public void onFail(Object data, int code, String error) {
				// A failed send gives arg1 0, so a handler that checks only for 1 treats every
				// failure the same way.
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.arg1 = 0;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});
	}

}
