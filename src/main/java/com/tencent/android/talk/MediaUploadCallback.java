/*
 * Handles the outcome of an image (uploadType 0) or voice (uploadType 2) upload. It stores the
 * resulting sent message in MessageStore and reports to the optional IMCloudCallback. On success,
 * extra is Base64-decoded into an MQTT wire message; a MqttPubAck supplies the server time, a
 * resent publish's old stored entry is deleted, and a succeeded message is saved. On error, a
 * failed message keyed by the publish's message id is built, saved unless deferSend is set, and
 * handed to onFail. Any other uploadType saves nothing, but the callback still runs.
 */
package com.tencent.android.talk;

import android.content.Context;

import com.tencent.android.talk.data.MessageStore;
import com.tencent.android.talk.log.LogUtil;
import com.tencent.android.talk.net.UploadCallback;
import com.tencent.android.tpush.im.protocol.wire.MqttPubAck;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;
import com.tencent.teg.util.Base64;

import org.json.JSONObject;

/**
 * Fields are fixed at construction. result is used only for voice, and localPath and
 * compressPercent only for images.
 */
final class MediaUploadCallback implements UploadCallback {
  final Context context;
  final MqttPublish publish;
  final String localPath;
  final String toUser;
  final int compressPercent;
  final int msgType;
  final int uploadType;
  final boolean deferSend;
  final VoiceResult result;
  final IMCloudCallback callback;

  MediaUploadCallback(MqttPublish publish, Context context, int uploadType, String localPath,
      String toUser, int msgType, int compressPercent, VoiceResult result, IMCloudCallback callback, boolean deferSend) {
    this.publish = publish;
    this.context = context;
    this.uploadType = uploadType;
    this.localPath = localPath;
    this.toUser = toUser;
    this.msgType = msgType;
    this.compressPercent = compressPercent;
    this.result = result;
    this.callback = callback;
    this.deferSend = deferSend;
  }

  @Override
  public void onSuccess(String extra) {
    LogUtil.info(IMCloudManager.TAG, "onSuccess  with extra = " + extra);
    // The local clock is the fallback when the reply is not a MqttPubAck.
    Long serverTime = System.currentTimeMillis();
    try {
      // Flag 0 is Base64 DEFAULT decoding. A decoding or parsing failure jumps to the catch, so
      // nothing is saved, but onSuccess is still reported.
      MqttWireMessage wireMsg = MqttWireMessage.createWireMessage(Base64.decode(extra, 0));

      // For a resend with a real id (neither -1 nor 0), the entry stored under that id, such as
      // the failed copy onError saved, is deleted before the succeeded copy is saved.
      if (publish.isResent && publish.getMessageId() != -1 && publish.getMessageId() != 0) {
        MessageStore.deleteMessage(context, publish.getMessageId());
      }

      if (wireMsg instanceof MqttPubAck) {
        MqttPubAck ack = (MqttPubAck) wireMsg;
        serverTime = ack.msgTime;
        LogUtil.info(IMCloudManager.TAG, "Uplaod image success with server time = " + serverTime);
      }

      // 0: 图片，2: 语音
      if (this.uploadType == 0) {
        JSONObject json = new JSONObject();
        json.put("local", localPath);
        // Seq and msg ids are -1, and content holds only the local path; the url fields are left
        // empty.
        ImageMessage image = new ImageMessage(IMMessage.SENT_STATUS_SUCCEED, -1, -1, IMCloudManager.getLocalUseId(context), toUser,
            json.toString(), serverTime, IMMessage.TYPE_SENT, msgType, IMMessage.MESSAGE_CONTENT_IMAGE, "", "",
            "", localPath, compressPercent);

        MessageStore.saveMessage(context, image);
      } else if (this.uploadType == 2) {
        JSONObject json = new JSONObject();
        json.put("local", result.fileAbsolutePath);
        json.put("time", result.timeLen);

        IMMessage message = new VoiceMessage(IMMessage.SENT_STATUS_SUCCEED, -1, -1, IMCloudManager.getLocalUseId(context), toUser,
            json.toString(), serverTime, IMMessage.TYPE_SENT, msgType, "",result.fileAbsolutePath, result.timeLen);
        MessageStore.saveMessage(context, message);
      }

    } catch (Exception e) {
      LogUtil.info(IMCloudManager.TAG, "handle upload image error", e);
    }

    // Always called with code 0, even if storing the message threw above.
    if (this.callback != null) {
      this.callback.onSuccess(this.publish, 0);
    }
  }

  @Override
  public void onError(int errCode) {
    long serverTime = IMCloudManager.getServerTime(this.context);
    IMMessage message = null;
    try {
      if (this.uploadType == 0) {
        JSONObject json = new JSONObject();
        json.put("local", localPath);
        json.put("compressPercent", compressPercent);
        // The failed image keeps the publish's message id as seqId, and its content also records
        // compressPercent, unlike the succeeded copy.
        message = new ImageMessage(IMMessage.SENT_STATUS_FAILED, publish.getMessageId(), -1, IMCloudManager.getLocalUseId(context),
            toUser, json.toString(), serverTime, IMMessage.TYPE_SENT, msgType,
            IMMessage.MESSAGE_CONTENT_IMAGE, "", "", "", localPath, compressPercent);

        // With deferSend, the failed message is not stored, but it is still built and passed to
        // onFail.
        if (!this.deferSend) {
          MessageStore.saveMessage(context, message);
        }
      } else if (this.uploadType == 2) {
        JSONObject json = new JSONObject();
        json.put("local", result.fileAbsolutePath);
        json.put("time", result.timeLen);
        message =
            new VoiceMessage(IMMessage.SENT_STATUS_FAILED, publish.getMessageId(), -1, IMCloudManager.getLocalUseId(context), toUser,
                json.toString(), serverTime, IMMessage.TYPE_SENT, msgType, "", result.fileAbsolutePath,
                result.timeLen);

        if (!this.deferSend) {
          MessageStore.saveMessage(context, message);
        }
      }
    } catch (Exception e) {
      LogUtil.info(IMCloudManager.TAG, "handle upload image error", e);
    }
    if (callback != null) {
      // message is null if uploadType is neither 0 nor 2 or if building it threw.
      callback.onFail(message, errCode, "");
    }
  }

  @Override
  public void onProgress(int progress) {

  }
}
