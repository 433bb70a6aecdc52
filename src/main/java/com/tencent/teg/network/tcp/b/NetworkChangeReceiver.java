/*
 * Tracks whether the device is on Wi‑Fi, on mobile data or on neither, and keeps at most one
 * signal monitor running for the active kind. Each connectivity broadcast compares both
 * NetworkInfo states with the volatile networkType. Only on a change does it switch between a
 * WifiSignalReceiver registered for RSSI broadcasts and a static SignalStrengthListener on the
 * TelephonyManager. While any network is connected it may ask AndroidUtil to check the TCP
 * channel; otherwise both monitors are removed and the state becomes UNABLE.
 */
package com.tencent.teg.network.tcp.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.Logger;

public final class NetworkChangeReceiver extends BroadcastReceiver
{
  /**
   * These are static so stopSignalListening() can reach them; both are set only in the mobile
   * branch of onReceive, with the listener set first.
   */
  public static TelephonyManager telephonyManager;
  public static SignalStrengthListener signalListener;
  private Context context;
  private BroadcastReceiver wifiReceiver;
  /**
   * Starting as UNABLE makes the first broadcast with a connected network always enter that
   * network's branch.
   */
  private volatile NetworkType networkType = NetworkType.UNABLE;

  /**
   * This can run when nothing is registered, for example on a switch from UNABLE to mobile; it
   * uses the context saved by the latest onReceive.
   */
  private void unregisterWifiReceiver()
  {
    try
    {
      if (this.wifiReceiver != null)
        this.context.unregisterReceiver(this.wifiReceiver);
    }
    catch (Throwable e)
    {
      // the receiver may not be registered
    }
  }

  private static void stopSignalListening()
  {
    // signalListener is assigned just before telephonyManager in onReceive, so a non-null listener
    // means the manager is set too.
    if (signalListener != null)
      telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    // The context is kept so unregisterWifiReceiver() can use it later, outside this call.
    this.context = context;
    Logger.debug("tcp network changed.");
    ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    Logger.debug(new StringBuilder("网络状态改变,wifi:")
        .append(wifiInfo != null ? wifiInfo.isConnected() : "null")
        .append(",mobile:")
        .append(mobileInfo != null ? mobileInfo.isConnected() : "null").toString());
    // The networkType check turns repeated Wi‑Fi broadcasts into no-ops, so the receiver is
    // registered once per switch to Wi‑Fi.
    if ((wifiInfo != null) && (wifiInfo.isConnected()) && (this.networkType != NetworkType.WIFI))
    {
      this.networkType = NetworkType.WIFI;
      stopSignalListening();
      if (this.wifiReceiver == null)
        this.wifiReceiver = new WifiSignalReceiver(this);
      IntentFilter filter = new IntentFilter();
      filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
      this.context.registerReceiver(this.wifiReceiver, filter);
    }
    // If both networks are connected, this branch runs after the Wi‑Fi one and unregisters its
    // receiver, so networkType ends as GPRS with only signal-strength listening active.
    if ((mobileInfo != null) && (mobileInfo.isConnected()) && (this.networkType != NetworkType.GPRS))
    {
      this.networkType = NetworkType.GPRS;
      unregisterWifiReceiver();
      if (signalListener == null)
        signalListener = new SignalStrengthListener();
      telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
      telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }
    // Any connected network ends processing here and leaves the monitor chosen above in place.
    if (((mobileInfo != null) && (mobileInfo.isConnected())) || ((wifiInfo != null) && (wifiInfo.isConnected())))
    {
      if (Constants.CHECK_TCP_ON_NETWORK_CHANGE)
        AndroidUtil.checkTcpChannel();
      return;
    }
    // With no network connected, both monitors are removed so neither keeps updating.
    this.networkType = NetworkType.UNABLE;
    unregisterWifiReceiver();
    stopSignalListening();
  }
}
