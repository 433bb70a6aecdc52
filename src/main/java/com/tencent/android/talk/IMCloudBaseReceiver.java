/*
 * Turns IM_PUSH_MESSAGE broadcasts into a text IMMessage, an ImageMessage or a VoiceMessage
 * according to the content_type extra. Each parsed message is saved to MessageStore and then
 * queued on a static single-thread executor as a MessageDispatchRunnable built from this receiver,
 * the context and the message. Apps subclass this and implement onIMMessage. The broadcast is
 * ignored entirely whenever ReceiverRegistry reports a positive count for the context.
 */
package com.tencent.android.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.talk.data.MessageStore;
import com.tencent.android.talk.data.ReceiverRegistry;
import com.tencent.android.talk.log.LogUtil;
import com.tencent.android.talk.service.util.FileUtil;
import com.tencent.teg.util.ConstantUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息的接收类，app需要继承这个类后完成对自己感兴趣消息的监听和处理
 */
public abstract class IMCloudBaseReceiver extends BroadcastReceiver {
  private static final String TAG = IMCloudBaseReceiver.class.getSimpleName();
  public static final int SUCCESS = 0;

  /**
   * 单线程执行消息回调
   */
  private static java.util.concurrent.ExecutorService executor =
      java.util.concurrent.Executors.newSingleThreadExecutor();

  /**
   * 将各类通知回调给app应用
   */
  @Override
  public final void onReceive(final Context context, Intent intent) {
    if (context == null || intent == null) {
      return;
    }

    // Any positive count drops the broadcast before anything is parsed, stored or dispatched.
    if (ReceiverRegistry.getCount(context) > 0) {
      return;
    }
    String action = intent.getAction();
    if ("com.tencent.android.talk.action.IM_PUSH_MESSAGE".equals(action)) {
      // Missing numeric extras default to -1, except msg_type, which defaults to normal, and
      // content_type, which defaults to 0, meaning text.
      long seqId = intent.getLongExtra("seq_id", -1);
      long msgId = intent.getLongExtra("msg_id", -1);
      String fromUser = intent.getStringExtra("from_user");
      String toUser = intent.getStringExtra("to_user");
      String content = intent.getStringExtra("content");
      long utime = intent.getLongExtra("utime", -1);
      int msgType = intent.getIntExtra("msg_type", IMMessage.MESSAGE_TYPE_NORMAL);
      int contentType = intent.getIntExtra("content_type", 0);
      // This stays null when contentType matches none of the three branches or when JSON parsing
      // throws, and the dispatch below still queues it.
      IMMessage message = null;
      if (contentType == IMMessage.MESSAGE_CONTENT_TEXT) {
        message = new IMMessage(IMMessage.SENT_STATUS_SUCCEED, seqId, msgId, fromUser, toUser, content,
            utime, IMMessage.TYPE_RECEIVED, msgType);

        MessageStore.saveMessage(context, message);
      } else if (contentType == IMMessage.MESSAGE_CONTENT_IMAGE) {
        try {
          String small = "", big = "", raw = "";
          // Each of small, raw and big is expected to be a string holding its own JSON object. For
          // example, {"small":"{\"url\":\"a.jpg\"}"} gives small = "a.jpg". Any unparsable part
          // throws JSONException, and then nothing is saved.
          JSONObject json = new JSONObject(content);

          small = json.optString("small", "");
          if (!FileUtil.isEmpty(small)) {
            small = new JSONObject(small).optString("url", "");
          }

          raw = json.optString("raw", "");
          if (!FileUtil.isEmpty(raw)) {
            raw = new JSONObject(raw).optString("url", "");
          }

          big = json.optString("big", "");
          if (!FileUtil.isEmpty(big)) {
            big = new JSONObject(big).optString("url", "");
          }

          // The download prefix is added even when a url came out empty, so an absent size becomes
          // just the prefix.
          small = ConstantUtil.INSTANTCE.getDownPicUrl() + small;
          raw = ConstantUtil.INSTANTCE.getDownPicUrl() + raw;
          big = ConstantUtil.INSTANTCE.getDownPicUrl() + big;
          message = new ImageMessage(IMMessage.SENT_STATUS_SUCCEED, seqId, msgId, fromUser, toUser,
              content, utime, IMMessage.TYPE_RECEIVED, msgType, contentType, small, raw, big,
              null, -1);

          MessageStore.saveMessage(context, message);
        } catch (JSONException e) {
          LogUtil.info(TAG, "", e);
        }
      } else if (contentType == IMMessage.MESSAGE_CONTENT_VOICE) {
        try {
          // Voice content carries its data in field "a" as a JSON string with len and url. If "a"
          // is missing, optString returns "", and new JSONObject("") throws, so no message is
          // saved.
          JSONObject json = new JSONObject(content);
          String small = json.optString("a", "");
          json = new JSONObject(small);
          int timeLen = json.optInt("len", 0);
          String raw = json.optString("url", "");
          // The stored content is rewritten into the compact form {"url":...,"time":...} instead
          // of the received JSON.
          json = new JSONObject();
          json.put("url", raw);
          json.put("time", timeLen);

          message = new VoiceMessage(IMMessage.SENT_STATUS_SUCCEED, seqId, msgId, fromUser, toUser,
              json.toString(), utime, IMMessage.TYPE_RECEIVED, msgType, raw, "", timeLen);
          MessageStore.saveMessage(context, message);
        } catch (JSONException e) {
          LogUtil.info(TAG, "", e);
        }
      }

      LogUtil.info(TAG, "received msg = " + message);
      // Dispatch happens after the save, so the stored copy exists before the app callback runs.
      executor.execute(new MessageDispatchRunnable(this, context, message));
    } else {
      LogUtil.notice("XGPushMessage", "未知的action:" + action);
    }

  }

  /**
   * 收到消息后的回调
   * @param context
   * @param message
   */
  public abstract void onIMMessage(Context context, IMMessage message);

}
