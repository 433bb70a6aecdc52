/*
 * Dispatches broadcasts by action. Connectivity changes go to onNetworkChanged. The internal MQTT
 * message action is matched so it does not fall through. Every other non-null action starts the
 * service with the keepalive event. onNetworkChanged records the network type in the public static
 * LastConnectedNetWorkType whenever a connection comes up and schedules a delayed service start.
 * Disconnects and other states are only logged.
 */
package com.tencent.android.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.android.talk.log.LogUtil;
import com.tencent.android.talk.service.ServiceLauncher;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;

/**
 * Receives connectivity changes and internal MQTT events.
 */
public class IMCloudReceiver extends BroadcastReceiver {

  private static final String TAG = IMCloudReceiver.class.getSimpleName();

  /**
   * Shared static state. -1 means no connected network has been seen in this process; it is
   * written only when the state is CONNECTED.
   */
  public static int LastConnectedNetWorkType = -1;

  public IMCloudReceiver() {

  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    LogUtil.info(TAG, "Action = " + action);
    if (action == null) {
      return;
    }
    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
      onNetworkChanged(context, intent);
    } else if ("com.tencent.android.talk.action.INTERNAL_MQTT_MESSAGE".equals(action)) {
      MqttWireMessage msg = (MqttWireMessage) intent.getSerializableExtra("msg");
    } else {
      // Any action besides connectivity and internal MQTT messages triggers a keepalive start.
      ServiceLauncher.start(context, "com.tencent.android.talk.action.keepalive_event");
    }
  }

  /**
   * 网络连接状态发生变化时的方法。 注意：可以通过变量LastConnectedNetWorkType记住最后一次连接网络的类型得到网络发生变化的状态。
   * 
   * @param context
   * @param intent
   */
  public synchronized void onNetworkChanged(Context context, Intent intent) {
    // The method is synchronized on this receiver instance, and the try block catches Throwable,
    // so a malformed broadcast is logged instead of crashing.
    try {
      NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
      if (info == null) {
        return;
      }
      LogUtil.info(TAG, "Connection state changed to - " + info.toString());
      // This flag is checked before the state, so a broadcast reporting no connectivity counts as
      // a disconnect whatever info's state says.
      boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

      int typeNumber = info.getType();

      if (noConnection) {
        LogUtil.info(TAG, "DisConnected with network type " + info.getTypeName());
      } else if (NetworkInfo.State.CONNECTED == info.getState()) {
        LogUtil.info(TAG, "Connected with network type " + info.getTypeName());
        LastConnectedNetWorkType = typeNumber;// 记住联网的类型，Wifi或者是其它
        // The service start waits 3000 ms after the connection comes up.
        ServiceLauncher.startDelayed(context, 3000L);
      } else if (NetworkInfo.State.DISCONNECTED == info.getState()) {

        LogUtil.info(TAG, "NetworkInfo.State.DISCONNECTED with network type = " + info.getTypeName());
        if (LastConnectedNetWorkType != -1) {
          switch (LastConnectedNetWorkType) {
            case ConnectivityManager.TYPE_WIFI:
              break;
            default:
              break;
          }
        }
      } else {
        // For states such as CONNECTING or SUSPENDED, the method returns without touching the
        // stored type.
        LogUtil.info(TAG, "other network state - " + info.getState() + ". Do nothing.");
        return;
      }
    } catch (Throwable e) {
      LogUtil.error(TAG, "onNetworkChanged", e);
    }

  }
}
