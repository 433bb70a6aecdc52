/*
 * Broadcast receiver bound to one TcpClient. It calls heartbeat() on every broadcast it gets,
 * whatever the intent holds.
 */
package com.tencent.teg.network.tcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets the heartbeat alarm of one TcpClient.
 */
final class HeartbeatReceiver extends BroadcastReceiver {

  final TcpClient client;

  HeartbeatReceiver(TcpClient client) {
    this.client = client;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    client.heartbeat();
  }
}
