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

  WifiSignalReceiver(NetworkChangeReceiver paramNetworkChangeReceiver)
  {
    this.receiver = paramNetworkChangeReceiver;
  }

  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    int i = NetworkUtils.getWifiSignalLevel(paramContext);
    Logger.debug("tcp WifiSignalLevel : %d", new Object[] { Integer.valueOf(i) });
    if (i < 4)
    {
      TcpClient.weakNetwork = true;
      return;
    }
    TcpClient.weakNetwork = false;
  }
}
