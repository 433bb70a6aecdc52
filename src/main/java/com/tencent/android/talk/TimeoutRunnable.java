/*
 * Runs when a sent message's wait expires. It removes the pending wire message from
 * IMCloudManager.localSendMsgs, rebuilds an IMMessage if that message was a MqttPublish, and
 * reports failure code 1 with "timeout" to any callback registered for the id.
 */
package com.tencent.android.talk;

import android.content.Context;

import com.tencent.android.talk.log.LogUtil;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;

class TimeoutRunnable implements Runnable {

  Context context;
  long messageId;
  IMMessage message = null;

  public TimeoutRunnable(Context context, Long messageId) {
    this.context = context;
    // The Long argument is auto-unboxed, so passing null throws NullPointerException.
    this.messageId = messageId;
  }

  @Override
  public void run() {
    // If no entry remains for the id, msg is null and message stays null, yet the callback is
    // still failed.
    MqttWireMessage msg = IMCloudManager.localSendMsgs.remove(messageId);
    IMCloudCallback callback = IMCloudManager.getCallBacks(messageId);
    if (msg instanceof MqttPublish) {
      message = IMCloudManager.buildMessage(context, (MqttPublish) msg);
    }

    LogUtil.debug(IMCloudManager.TAG, "timeout" + msg);
    if (callback != null) {
      // 1: 超时错误码
      callback.onFail(message, 1, "timeout");
    } else {
      LogUtil.debug(IMCloudManager.TAG, "TimeoutRunnable null callback");
    }

  }

}
