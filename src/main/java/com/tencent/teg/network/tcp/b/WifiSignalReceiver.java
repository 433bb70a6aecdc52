/*
 * On each Wi‑Fi RSSI broadcast, marks the network as weak when NetworkUtils reports a signal level
 * below 4 and clears the mark otherwise.
 */
package com.tencent.teg.network.tcp.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.teg.network.tcp.TcpClient;
import com.tencent.teg.util.Logger;
import com.tencent.teg.util.NetworkUtils;

final class WifiSignalReceiver extends BroadcastReceiver
{
  final NetworkChangeReceiver receiver;

  WifiSignalReceiver(NetworkChangeReceiver receiver)
  {
    this.receiver = receiver;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    int level = NetworkUtils.getWifiSignalLevel(context);
    Logger.debug("tcp WifiSignalLevel : %d", level);
    // For example, level 3 sets TcpClient.weakNetwork to true, and level 4 or higher sets it back
    // to false.
    if (level < 4)
    {
      TcpClient.weakNetwork = true;
      return;
    }
    TcpClient.weakNetwork = false;
  }
}
