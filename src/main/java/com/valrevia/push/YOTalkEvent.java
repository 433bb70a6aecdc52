/*
 * Receives Tencent IM cloud messages and rebroadcasts text content on the same action that
 * JPushEvent uses, so one in-app receiver handles both sources. The content is forwarded as it is,
 * without looking for a "PUSH" extra or trying to decrypt it.
 */
package com.valrevia.push;

import android.content.Context;
import android.content.Intent;

import com.valrevia.imutils.StringUtils;
import com.valrevia.vericard.util.Log;
import com.tencent.android.talk.IMCloudBaseReceiver;
import com.tencent.android.talk.IMMessage;

public class YOTalkEvent extends IMCloudBaseReceiver {
	private static final String TAG = "-YOTalkEvent--";

	@Override
	public void onIMMessage(Context context, IMMessage msg) {
		Log.e(TAG, "onIMMessage=" + msg.content);
		// Only text content is handled; every other content type is logged above and then dropped.
		switch (msg.contentType) {
		
		case IMMessage.MESSAGE_CONTENT_TEXT: {
			Log.e(TAG, "YOTalkEvent..text=" + msg.content);

			Intent intent = new Intent();
			intent.setAction(StringUtils.ACTION_JPUSH_RECEIVER_MSG);
			intent.setPackage(context.getPackageName());
			intent.putExtra("message", msg.content);
			context.sendBroadcast(intent);
			break;
		}
		}
	}
}
