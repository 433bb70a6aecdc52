package com.tencent.teg.network.tcp.b;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.tencent.teg.network.tcp.TcpClient;

/**
 * Keeps TcpClient.weakNetwork current on mobile data: a level below 4 counts as weak, as on Wi-Fi.
 */
final class SignalStrengthListener extends PhoneStateListener {

  @Override
  public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
    TcpClient.weakNetwork = signalStrength.getLevel() < 4;
  }
}
