/*
 * Logs in by storing the user and device identity in AndroidUtil and starting a new TCP request
 * queue, and sends text as MQTT PUBLISH packets. Each pending operation registers a callback under
 * its message id (0 for login) and posts a delayed timeout on the main looper. Replies reach
 * handleCallBackMsg, which removes the sent message and its callback by id and reports success or
 * failure. A PubAck also updates the offset between the local and server clocks, which
 * getServerTime applies. All state is static and shared by every caller, and the sender id stays
 * null until login has run.
 */
package com.tencent.android.talk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.android.talk.log.LogUtil;
import com.tencent.android.tpush.im.protocol.wire.MqttConnack;
import com.tencent.android.tpush.im.protocol.wire.MqttPubAck;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;
import com.tencent.teg.network.request.mqtt.CMqttRequest;
import com.tencent.teg.network.tcp.TcpClient;
import com.tencent.teg.network.tcp.TcpRequestQueue;
import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.ConstantUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IMCloud的入口：登录（建立TCP长连接）和发送消息。服务器的回包经IMCloudCallBackReceiver回到
 * handleCallBackMsg，按消息id找到回调；超时没有回包时由TimeoutRunnable回调失败。
 */
public class IMCloudManager {
  public static final String TAG = IMCloudManager.class.getSimpleName();

  /**
   * 已发出、还没有回包的消息，以消息id为键
   */
  static Map<Long, MqttWireMessage> localSendMsgs = new ConcurrentHashMap<Long, MqttWireMessage>();
  private static Map<Long, IMCloudCallback> callBacks = new ConcurrentHashMap<Long, IMCloudCallback>();
  /**
   * The handler runs on the main looper, so timeout runnables fire on the main thread.
   */
  private static Handler timeoutHandler = new Handler(Looper.getMainLooper());
  /**
   * Holds the timeout of the latest login so the next login can cancel it.
   */
  private static Runnable loginTimeout;
  private static String localUserId;
  /**
   * Server clock minus local clock in ms, taken from the last PubAck; it is 0 until one arrives.
   * Example: msgTime 1000500 with a local time of 1000000 gives 500.
   */
  private static long serverTimeDiff = 0;

  /**
   * 以userId登录：mid是连接包中的设备标识，服务器按它把消息推到这条连接
   */
  public static void login(Context context, String userId, String mid, IMCloudCallback callback) {
    Context appContext = context.getApplicationContext();
    localUserId = userId;
    AndroidUtil.context = appContext;
    AndroidUtil.appId = AppConfig.getAppId(appContext);
    AndroidUtil.mid = mid;
    // 连接回包（CONNACK）没有消息id，登录的回调记在0下；上一次登录的超时不再算数
    timeoutHandler.removeCallbacks(loginTimeout);
    // The connect timeout is registered before the queue is started, so a fast CONNACK still finds
    // the callback.
    loginTimeout = addCallBack(appContext, 0L, callback, ConstantUtil.INSTANTCE.getTcpConnTimeout());
    try {
      if (AndroidUtil.requestQueue != null) {
        AndroidUtil.requestQueue.stop();
      }
      // Each login builds a fresh queue after stopping the old one. Failures are only logged, and
      // this method never calls the callback itself.
      AndroidUtil.requestQueue = new TcpRequestQueue(new TcpClient(null));
      AndroidUtil.requestQueue.start();
    } catch (Exception e) {
      LogUtil.error(TAG, "login error", e);
    }
  }

  public static void sendMsgToUserId(Context context, String toUser, String content,
      IMCloudCallback callback) {
    Context appContext = context.getApplicationContext();
    try {
      // The id comes from the wire layer's counter, the content is sent as UTF-8 bytes, and the
      // sender is the id from the last login.
      MqttPublish publish = new MqttPublish(MqttWireMessage.getNextMessageId(), toUser,
          getLocalUseId(appContext), content.getBytes("UTF-8"));
      long id = publish.getMessageId();
      // The message is kept by id so the reply can hand the original PUBLISH to onSuccess.
      localSendMsgs.put(id, publish);
      addCallBack(appContext, id, callback, ConstantUtil.INSTANTCE.getTcpRequestTimeout());
      // The reply goes to AndroidUtil.postCallbackMsg. An exception here is only logged, and the
      // timeout registered just above still stands.
      AndroidUtil.sendTcpRequest(new CMqttRequest(publish.getMessageId(), publish.getSendByte(),
          AndroidUtil::postCallbackMsg, null));
    } catch (Exception e) {
      LogUtil.error(TAG, "send message error", e);
    }
  }

  /**
   * Stores the callback under id, replacing any earlier one with the same id, then posts a
   * TimeoutRunnable for that id after timeoutMs. The runnable is returned so that login can remove
   * it later.
   */
  private static Runnable addCallBack(Context context, long id, IMCloudCallback callback, int timeoutMs) {
    callBacks.put(id, callback);
    Runnable timeout = new TimeoutRunnable(context, id);
    timeoutHandler.postDelayed(timeout, timeoutMs);
    return timeout;
  }

  /**
   * 服务器的回包：CONNACK是登录结果，其余按消息id回调发送的结果
   */
  public static void handleCallBackMsg(Context context, MqttWireMessage msg) {
    if (msg instanceof MqttPubAck) {
      // The offset is stored before dispatch, so getServerTime is already corrected when the
      // callbacks run.
      serverTimeDiff = ((MqttPubAck) msg).msgTime - System.currentTimeMillis();
    }
    long id = msg.getMessageId();
    // The sent message is removed even when no callback is found, so a late reply still clears its
    // entry.
    MqttWireMessage sent = localSendMsgs.remove(id);
    IMCloudCallback callback = getCallBacks(id);
    if (callback == null) {
      LogUtil.debug(TAG, "no callback for " + id);
    } else if (msg instanceof MqttConnack && ((MqttConnack) msg).getReturnCode() != 0) {
      callback.onFail(msg, ((MqttConnack) msg).getReturnCode(), "connect refused");
    } else {
      // A send gets its original PUBLISH rather than the ack, while a login gets the CONNACK
      // itself; the code is always 0.
      callback.onSuccess(sent != null ? sent : msg, 0);
    }
  }

  /**
   * 取出（并移除）消息id的回调，每个回调只回调一次
   */
  static IMCloudCallback getCallBacks(long id) {
    return callBacks.remove(id);
  }

  /**
   * 由发出的消息生成发送失败的IMMessage
   */
  static IMMessage buildMessage(Context context, MqttPublish publish) {
    // The content stays empty if the payload cannot be decoded.
    String content = "";
    try {
      content = new String(publish.getPayload(), "UTF-8");
    } catch (Exception e) {
      LogUtil.warn(TAG, "payload error", e);
    }
    // The message time is the server-corrected clock at build time, not the time the message was
    // sent.
    return new IMMessage(IMMessage.SENT_STATUS_FAILED, publish.getMessageId(), -1, publish.useId,
        publish.topicName, content, getServerTime(context), IMMessage.TYPE_SENT);
  }

  public static String getLocalUseId(Context context) {
    return localUserId;
  }

  /**
   * 本机时间按最近一次回包（PubAck）中的服务器时间校正
   */
  public static long getServerTime(Context context) {
    // Example: a local time of 2000 with an offset of 500 gives 2500.
    return System.currentTimeMillis() + serverTimeDiff;
  }
}
