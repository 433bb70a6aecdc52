/*
 * Handles the outcome of the connect pack that TcpClient.connect queues. On success it sets the
 * client's connAcked flag and wakes its selector. On failure it only logs and leaves recovery to
 * the next heartbeat. Both paths report the time elapsed since the stamp that connect stored under
 * key 0 of AndroidUtil.startTimes.
 */
package com.tencent.teg.network.tcp;

import android.os.SystemClock;

import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.Logger;

final class ConnPackAckHandler implements IAckHandler {

  final TcpClient client;

  ConnPackAckHandler(TcpClient client) {
    this.client = client;
  }

  @Override
  public final void fail() {
    Logger.warn("receive connPack fail,wait next heartbeat");
    if (AndroidUtil.startTimes.get(0L) != null) {
      long costTime = SystemClock.elapsedRealtime() - AndroidUtil.startTimes.get(0L);
      AndroidUtil.mqttReport(Constants.REPORT_TYPE_TCP, 10114, 0, null, costTime, "connPack error!",
          null);
    }
  }

  @Override
  public final void success() {
    // Once connAcked is true, TcpChannelHandler.write takes every queued request, not only
    // IMMEDIATE ones, and read stops sleeping. The wakeup lets a blocked select see this.
    client.connAcked = true;
    client.selector.wakeup();
    Logger.info("receive connPack success");
    if (AndroidUtil.startTimes.get(0L) != null) {
      long costTime = SystemClock.elapsedRealtime() - AndroidUtil.startTimes.get(0L);
      AndroidUtil.mqttReport(Constants.REPORT_TYPE_TCP, 0, 0, null, costTime, null, null);
    }
  }
}
