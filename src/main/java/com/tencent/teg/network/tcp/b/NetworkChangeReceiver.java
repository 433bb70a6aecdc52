package com.tencent.teg.network.tcp.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.Logger;

public final class NetworkChangeReceiver extends BroadcastReceiver
{
  public static TelephonyManager telephonyManager;
  public static SignalStrengthListener signalListener;
  private Context context;
  private BroadcastReceiver wifiReceiver;
  private volatile NetworkType networkType = NetworkType.UNABLE;

  private void unregisterWifiReceiver()
  {
    try
    {
      if (this.wifiReceiver != null)
        this.context.unregisterReceiver(this.wifiReceiver);
    }
    catch (Throwable localThrowable)
    {
      // the receiver may not be registered
    }
  }

  private static void stopSignalListening()
  {
    if (signalListener != null)
      telephonyManager.listen(signalListener, 0);
  }

  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    this.context = paramContext;
    Logger.debug("tcp network changed.");
    ConnectivityManager localConnectivityManager = (ConnectivityManager)this.context.getSystemService("connectivity");
    NetworkInfo localNetworkInfo1 = localConnectivityManager.getNetworkInfo(1);
    NetworkInfo localNetworkInfo2 = localConnectivityManager.getNetworkInfo(0);
    Logger.debug(new StringBuilder("网络状态改变,wifi:")
        .append(localNetworkInfo1 != null ? (Object)Boolean.valueOf(localNetworkInfo1.isConnected()) : "null")
        .append(",mobile:")
        .append(localNetworkInfo2 != null ? (Object)Boolean.valueOf(localNetworkInfo2.isConnected()) : "null").toString());
    if ((localNetworkInfo1 != null) && (localNetworkInfo1.isConnected()) && (this.networkType != NetworkType.WIFI))
    {
      this.networkType = NetworkType.WIFI;
      stopSignalListening();
      if (this.wifiReceiver == null)
        this.wifiReceiver = new WifiSignalReceiver(this);
      IntentFilter localIntentFilter = new IntentFilter();
      localIntentFilter.addAction("android.net.wifi.RSSI_CHANGED");
      this.context.registerReceiver(this.wifiReceiver, localIntentFilter);
    }
    if ((localNetworkInfo2 != null) && (localNetworkInfo2.isConnected()) && (this.networkType != NetworkType.GPRS))
    {
      this.networkType = NetworkType.GPRS;
      unregisterWifiReceiver();
      if (signalListener == null)
        signalListener = new SignalStrengthListener((byte)0);
      telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
      telephonyManager.listen(signalListener, 256);
    }
    if (((localNetworkInfo2 != null) && (localNetworkInfo2.isConnected())) || ((localNetworkInfo1 != null) && (localNetworkInfo1.isConnected())))
    {
      if (Constants.CHECK_TCP_ON_NETWORK_CHANGE)
        AndroidUtil.checkTcpChannel();
      return;
    }
    this.networkType = NetworkType.UNABLE;
    unregisterWifiReceiver();
    stopSignalListening();
  }
}
