package com.tencent.teg.util;

import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.tcp.TcpRequestQueue;
import com.tencent.teg.preference.PreferenceStore;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the SDK shares process-wide: the context, the app and device ids, the tcp request queue,
 * and the broadcasts that carry server packets to the app.
 */
public final class AndroidUtil {

  public static Context context;
  public static long appId;
  public static String mid;
  /** Start times by key, for the delays reported (key 0: the connect pack). */
  public static Map<Long, Long> startTimes = new ConcurrentHashMap<Long, Long>();
  public static TcpRequestQueue requestQueue;

  public static PreferenceStore getPreferenceManager(Context context) {
    return PreferenceStore.getInstance(context);
  }

  /** Reports go to the log. */
  public static void mqttReport(String type, int code, long msgId, Object extra, long cost,
      String msg, Throwable e) {
    Logger.info("report %s code=%d msgId=%d cost=%d %s %s", type, code, msgId, cost, msg,
        e == null ? "" : e);
  }

  public static void checkTcpChannel() {
    if (requestQueue != null) {
      requestQueue.check();
    }
  }

  public static void sendTcpRequest(Request<?> request) {
    requestQueue.addRequest(request);
  }

  /** The reply to a request goes to IMCloudCallBackReceiver. */
  public static void postCallbackMsg(Object msg) {
    Intent intent = new Intent("com.tencent.android.talk.action.INTERNAL_MQTT_CALLBACKMESSAGE");
    intent.setPackage(context.getPackageName());
    intent.putExtra("msg", (Serializable) msg);
    context.sendBroadcast(intent);
  }

  /** A message the server pushed goes to IMCloudCallBackReceiver as <package>.IM_PUSH_MESSAGE. */
  public static void postPushMsg(Object msg) {
    if (msg instanceof MqttPublish) {
      Intent intent = new Intent(context.getPackageName() + ".IM_PUSH_MESSAGE");
      intent.setPackage(context.getPackageName());
      intent.putExtra("msg", (Serializable) msg);
      context.sendBroadcast(intent);
    }
  }
}
