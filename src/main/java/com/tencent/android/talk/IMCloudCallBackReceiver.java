/*
 * Routes two kinds of broadcasts. Internal MQTT callbacks carry a serialized MqttWireMessage,
 * which goes to IMCloudManager.handleCallBackMsg. Actions named "<package>.IM_PUSH_MESSAGE" go to
 * PushMessageHandler. Anything else is only logged.
 */
package com.tencent.android.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.talk.log.LogUtil;
import com.tencent.android.talk.push.PushMessageHandler;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;

/**
 * use to recv message for callback
 */
public class IMCloudCallBackReceiver extends BroadcastReceiver {
  private static final String TAG = IMCloudCallBackReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    if (context == null || intent == null) {
      return;
    }

    String action = intent.getAction();

    if (action == null) {
      return;
    }
    if ("com.tencent.android.talk.action.INTERNAL_MQTT_CALLBACKMESSAGE".equals(action)) {
      // Catching Throwable covers a wrong extra type (ClassCastException) as well as anything
      // thrown inside handleCallBackMsg, so the receiver does not crash.
      try {
        MqttWireMessage msg = (MqttWireMessage) intent.getSerializableExtra("msg");
        IMCloudManager.handleCallBackMsg(context, msg);
      } catch (Throwable th) {
        LogUtil.warn(TAG, "get getSerializableExtra MqttWireMessage error", th);
      }
    } else if ((context.getPackageName() + ".IM_PUSH_MESSAGE").equals(action)) {
      PushMessageHandler.getInstance(context).handleIntent(intent);
    } else {
      LogUtil.notice(TAG, "unknown action " + action);
    }
  }
}
