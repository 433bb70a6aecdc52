/*
 * Wraps Hyphenate account creation and login so that each outcome arrives as one Message on a
 * caller-supplied Handler, tagged with the caller's what code. arg1 is 1 on success and -1 on
 * failure, and obj is the literal "success" or "failed", so the SDK's own error details are not
 * passed on.
 */
package com.valrevia.push;

import android.os.Handler;
import android.os.Message;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

public class EMPush {

	/**
	 * createAccount runs on the calling thread and throws on failure, so the handler message is
	 * sent before this method returns.
	 */
	public static void register(String userName, String password, final int what, final Handler handler) {
		try {
			EMClient.getInstance().createAccount(userName, password);
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.arg1 = 1;
			msg.obj = "success";
			handler.sendMessage(msg);
		} catch (HyphenateException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.arg1 = -1;
			msg.obj = "failed";
			handler.sendMessage(msg);
		}
	}

	/**
	 * The result comes later through the callback, on whatever thread the SDK uses, and the
	 * Handler moves it onto its own looper.
	 */
	public static void login(String userName, String password, final int what, final Handler handler) {
		EMClient.getInstance().login(userName, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.arg1 = 1;
				msg.obj = "success";
				handler.sendMessage(msg);
			}

			// Progress reports are ignored, so the handler gets exactly one message per login.
			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.arg1 = -1;
				msg.obj = "failed";
				handler.sendMessage(msg);
			}
		});
	}

}
