/*
 * Runs as a started Service that listens for JMessage events from the moment it is created until
 * it is destroyed. For a text message it reads the "PUSH" extra, which is the payload set by
 * JPush.createSingleTextMessage, and decrypts it through SecurityMessageController. A valid card
 * friend request with intent "ab" is saved as a pending FriendRequestEntity, shown as a
 * notification, counted in MainActivity.requestCount and posted on EventBus. Every other payload
 * is rebroadcast, still encrypted, on the shared message action inside this app's package.
 */
package com.valrevia.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Message;

import com.valrevia.activity.MainActivity;
import com.valrevia.contacts.SecurityMessageController;
import com.valrevia.entity.EncryptCode;
import com.valrevia.entity.EncryptMsgEntitiy;
import com.valrevia.entity.FriendRequestEntity;
import com.valrevia.imutils.StringUtils;
import com.valrevia.vericard.util.CommonUtil;
import com.valrevia.vericard.util.Log;

import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 接收推送的地方（事件提醒, PUSH）
 *
 */
public class JPushEvent extends Service {

	private static final String TAG = "-MessageEventReceiver--";

	@Override
	public void onCreate() {
		Log.d(TAG, "BaseService-->onCreate()");
		// Registering in onCreate and unregistering in onDestroy ties event delivery to the
		// service's lifetime; without the unregister the SDK would keep a reference to a destroyed
		// service.
		JMessageClient.registerEventReceiver(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "BaseService-->onBind()");
		// Returning null means clients cannot bind, so the service only works when it is started.
		return null;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "BaseService-->onDestroy()");
		JMessageClient.unRegisterEventReceiver(this);
		super.onDestroy();
	}

	/**
	 * The SDK calls this for each MessageEvent after registration.
	 */
	public void onEvent(MessageEvent event) {

		Message msg = event.getMessage();

		switch (msg.getContentType()) {
		case text: {
			Map<String, String> extras = ((TextContent) msg.getContent()).getStringExtras();
			String encryp = extras.get("PUSH");

			// Text messages without a "PUSH" extra are ignored, which filters out plain chat text.
			if (encryp == null)
				return;
			Log.e(TAG, "MessageEventReceiver..text=" + encryp);

			EncryptMsgEntitiy encryptMsgEntitiy = SecurityMessageController.getDecryptMessage(this, false, encryp);
			
			/**
			 * A friend request between security cards: store it in the
			 * local database and notify the user.
			 */
			if (encryptMsgEntitiy.code == EncryptCode.CARD_OK && encryptMsgEntitiy.intent.equals("ab")) {
				FriendRequestEntity entity = new FriendRequestEntity();
				entity.setPhoneNumber(encryptMsgEntitiy.sendPhoneNumber);
				// State 0 marks the request as not yet answered.
				entity.setState(0);
				entity.setUserName(encryptMsgEntitiy.sendUserName);
				entity.setCreateTime(System.currentTimeMillis());
				entity.setMsg(encryp);
				CommonUtil.getLiteOrm().save(entity);
				CommonUtil.sendFreindRequestNotification(this, encryptMsgEntitiy.sendUserName);
				MainActivity.requestCount++;
				EventBus.getDefault().post(entity);
				// Returning here keeps friend requests out of the general message broadcast.
				return;
			}

			Intent intent = new Intent();
			intent.setAction(StringUtils.ACTION_JPUSH_RECEIVER_MSG);
			// Setting the package limits delivery to receivers in this app.
			intent.setPackage(getPackageName());
			intent.putExtra("message", encryp);
			sendBroadcast(intent);
			break;
		}
		case eventNotification: {// 事件提醒的内容类型
			EventNotificationContent msgContent = (EventNotificationContent) msg.getContent();

			// No notification type has its own case, so every event notification is ignored.
			switch (msgContent.getEventNotificationType()) {
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
	}
}
