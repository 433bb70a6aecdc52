/*
 * Turns a PUBLISH carried in an intent's "msg" extra into an IM_PUSH_MESSAGE broadcast limited to
 * this app's package. The extras are the sender, receiver, UTF-8 content and a server-corrected
 * time. One instance is kept per application context.
 */
package com.tencent.android.talk.push;

import android.content.Context;
import android.content.Intent;

import com.tencent.android.talk.IMCloudManager;
import com.tencent.android.talk.log.LogUtil;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;

/**
 * 把服务器推来的消息（PUBLISH）转成IM_PUSH_MESSAGE广播，由app的IMCloudBaseReceiver接收
 */
public class PushMessageHandler {

  private static PushMessageHandler instance;
  private final Context context;

  private PushMessageHandler(Context context) {
    this.context = context;
  }

  public static synchronized PushMessageHandler getInstance(Context context) {
    // A call with a different application context replaces the cached instance.
    if (instance == null || instance.context != context.getApplicationContext()) {
      instance = new PushMessageHandler(context.getApplicationContext());
    }
    return instance;
  }

  public void handleIntent(Intent intent) {
    try {
      // A missing extra or one that is not a PUBLISH throws; the error is only logged and no
      // broadcast is sent.
      MqttPublish publish = (MqttPublish) intent.getSerializableExtra("msg");
      Intent push = new Intent("com.tencent.android.talk.action.IM_PUSH_MESSAGE");
      push.setPackage(context.getPackageName());
      // seq_id and msg_id both carry the PUBLISH message id, widened to long.
      push.putExtra("seq_id", (long) publish.getMessageId());
      push.putExtra("msg_id", (long) publish.getMessageId());
      push.putExtra("from_user", publish.useId);
      push.putExtra("to_user", publish.topicName);
      push.putExtra("content", new String(publish.getPayload(), "UTF-8"));
      // utime is the receive time corrected by the last PubAck offset, not a time taken from the
      // packet.
      push.putExtra("utime", IMCloudManager.getServerTime(context));
      context.sendBroadcast(push);
    } catch (Exception e) {
      LogUtil.warn("PushMessageHandler", "handle push message error", e);
    }
  }
}
