/*
 * Owns one non-blocking TCP link and keeps it alive. connect() opens a channel through the
 * provider, retrying under the retry rule, registers it with the selector for read and write with
 * a TcpChannelHandler attached, and queues the connect pack; ConnPackAckHandler sets connAcked
 * when the server answers. Heartbeats are driven by an exact AlarmManager alarm broadcast to a
 * HeartbeatReceiver. Each heartbeat queues the heartbeat pack if the link is usable, otherwise
 * wakes the selector (or interrupts its thread), then reschedules itself. The volatile flags
 * connected, connAcked, urgentPending and connecting are shared with the selector thread and
 * TcpChannelHandler.
 */
package com.tencent.teg.network.tcp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.request.mqtt.MqttDataHandler;
import com.tencent.teg.network.retry.DefaultRetryRule;
import com.tencent.teg.network.retry.RetryRule;
import com.tencent.teg.network.tcp.a.DefaultSocketChannelProvider;
import com.tencent.teg.network.tcp.a.SocketChannelProvider;
import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.ConstantUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.Logger;
import com.tencent.teg.util.TraceUtil;
import com.tencent.teg.util.UalarmManager;

import java.io.IOException;
import java.net.ConnectException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Queue;

public final class TcpClient {

  /**
   * Head of each HTTP-mode request: %s is the host, and %d is the body length including the CRLF
   * tail.
   */
  static String httpPostTemplate = "POST /mqtt HTTP/1.1\r\n"
      + "Content-Type:application/octet-stream\r\n" + "host:%s\r\n"
      + "Content-Length:%d\r\n" + "\r\n";

  /**
   * These flags are static, so they apply to every client. TcpChannelHandler.write reads
   * weakNetwork and httpMode once per call.
   */
  public static boolean weakNetwork = false;
  public static boolean httpMode = false;
  public static String host = null;
  @SuppressWarnings("WeakerAccess")
  Delivery workerDelivery;
  Selector selector;
  @SuppressWarnings("WeakerAccess")
  IDataHandler<?> dataHandler;
  private SocketChannelProvider channelProvider;
  private SocketChannel channel;
  private TcpChannelHandler channelHandler;
  @SuppressWarnings("WeakerAccess")
  private volatile boolean connected = false;
  @SuppressWarnings("WeakerAccess")
  private SelectionKey selectionKey;
  @SuppressWarnings("WeakerAccess")
  volatile boolean connAcked = false;
  @SuppressWarnings("WeakerAccess")
  volatile boolean urgentPending = false;
  private volatile boolean connecting = false;
  private volatile boolean heartbeatPending = false;
  @SuppressWarnings("WeakerAccess")
  Delivery mainDelivery;
  private Request<?> connPack = null;
  private Request<?> heartBeatPack = null;
  /**
   * Milliseconds until the next heartbeat alarm. heartbeat() grows it, backoffHeartbeat shrinks
   * it, and both keep it within the configured range.
   */
  private volatile int heartbeatInterval = Constants.TCP_HEARTBEAT_INTERVAL;
  @SuppressWarnings("WeakerAccess")
  TcpRequestQueue requestQueue;
  private RetryRule retryRule;
  private PendingIntent heartbeatIntent;
  private HeartbeatReceiver heartbeatReceiver;

  /**
   * Creates a new tcp client with a data handler and over tcp channel
   *
   * @param dataHandler read,write data, heartbeat,connection
   */
  public TcpClient(IDataHandler<?> dataHandler) throws Exception {
    // A null handler falls back to MqttDataHandler.
    this.dataHandler = dataHandler == null ? new MqttDataHandler() : dataHandler;
    channelProvider = new DefaultSocketChannelProvider();
    retryRule = new DefaultRetryRule(
        ConstantUtil.INSTANTCE.getTcpConnTimeout(),
        ConstantUtil.INSTANTCE.getTcpMaxRetries(),
        ConstantUtil.INSTANTCE.getTcpBackoffFactor());
  }

  /**
   * retryRule.retry throws once retries are exhausted. Rethrowing ends the connect loop, and
   * connect() then fails every queued request.
   */
  private void handleRetry(String msg, NetworkError error) throws Exception {
    try {
      retryRule.retry(error);
    } catch (NetworkError e) {
      Logger.warn("%s-timeout-giveup [timeout=%s]", msg, retryRule.getTimeout());
      throw e;
    }
    Logger.info("%s-retry [timeout=%s]", msg, Integer.valueOf(retryRule.getTimeout()));
  }

  /**
   * With an ack, the heartbeat pack is built once and re-queued only if the previous one is no
   * longer pending. Before the ack, an open link with an urgent request counts as alive without
   * sending anything. Any exception, or no usable link, yields false, so heartbeat() wakes the
   * selector instead.
   */
  private boolean sendHeartbeat() {
    try {
      if (connAcked && channel != null) {
        if (heartBeatPack == null) {
          heartBeatPack = dataHandler.getHeartBeatPack();
        }
        Queue<Request<?>> pendingQueue = requestQueue.getPendingQueue();
        if (!pendingQueue.contains(heartBeatPack)) {
          heartBeatPack.rebuild();
          requestQueue.addRequest(heartBeatPack);
        }
        return true;
      } else if (connected && urgentPending) {
        return true;
      }
    } catch (final Exception e) {
      // ignore
    }
    return false;
  }

  public final TcpChannelHandler getChannelHandler() {
    return channelHandler;
  }

  public final void setRequestQueue(TcpRequestQueue queue) {
    requestQueue = queue;
    mainDelivery = requestQueue.getMainDelivery();
    workerDelivery = requestQueue.getWorkerDelivery();
  }

  /**
   * Opens the selector lazily and replaces it if it was closed, as a failed connect attempt does.
   * synchronized keeps two callers from opening two selectors.
   */
  public final synchronized Selector getSelector() throws Exception {
    if (selector == null) {
      selector = Selector.open();
    }
    if (selector != null && !selector.isOpen()) {
      selector = Selector.open();
    }
    return selector;
  }

  public final SelectionKey getSelectionKey() {
    return selectionKey;
  }

  /**
   * Returns true at once while another connect is running. Otherwise the old link is closed first.
   * The connecting flag is cleared only in the outer finally.
   */
  public final boolean connect() {
    if (!connecting) {
      // Closed before connecting is set, since disconnect does nothing while a connect runs.
      disconnect();
      connecting = true;
      try {
        TraceUtil.begin(AndroidUtil.context, "teg_tcp_connect");
        retryRule.reset();
        dataHandler.init();
        while (true) {
          Throwable networkError = null;
          try {
            Logger.info("TCP connecting %s", Integer.valueOf(retryRule.getAddressIndex()));
            // The handler is reused across reconnects. reset empties its buffers so nothing from
            // the old link is sent or parsed.
            if (channelHandler == null) {
              channelHandler = new TcpChannelHandler(this);
            } else {
              channelHandler.reset();
            }
            Logger.info("TCP connecting begin get socketChannel");
            channel = channelProvider.open(retryRule.getTimeout());
            if (channel == null) {
              throw new ConnectException("no useable network");
            }
            channel.socket().setTcpNoDelay(true);
            channel.socket().setKeepAlive(true);
            channel.socket().setSoTimeout(ConstantUtil.INSTANTCE.getTcpReadTimeout());
            try {
              // Socket buffers are half the configured app buffers but at least 16 KB: 64 KB gives
              // 32 KB, and 8 KB gives 16 KB. Failures here are only logged and do not stop the
              // connect.
              channel.socket().setPerformancePreferences(3, 2, 1);
              channel.socket().setReceiveBufferSize(
                  (ConstantUtil.INSTANTCE.getTcpReadBufferSize() / 2) < 16 * 1024 ? 16 * 1024
                      : ConstantUtil.INSTANTCE.getTcpReadBufferSize() / 2);
              channel.socket().setSendBufferSize(
                  (ConstantUtil.INSTANTCE.getTcpWriteBufferSize() / 2) < 16 * 1024 ? 16 * 1024
                      : ConstantUtil.INSTANTCE.getTcpWriteBufferSize() / 2);
              channel.socket().setTrafficClass(ConstantUtil.INSTANTCE.getTcpTrafficClass());
            } catch (Throwable e) {
              Logger.error(e, "set RecvBuffer or SendBuffer failed!");
            }
            // NIO requires non-blocking mode before register. The wakeup lets a select in progress
            // return so register is not held up by it.
            channel.configureBlocking(false);
            selector = getSelector();
            selector.wakeup();
            selectionKey = channel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE, channelHandler);
            connected = true;

            Logger.info("TcpClient connected " + channel.socket().getInetAddress() + " "
                + channel.socket().getRemoteSocketAddress());

            Thread thread = requestQueue.getSelectorThread();
            if (!thread.isInterrupted()) {
              thread.interrupt();
            }
            // The connect pack is built once with a ConnPackAckHandler and re-queued only if the
            // previous one is no longer pending. Its queue time is stored under key 0 of
            // AndroidUtil.startTimes so ConnPackAckHandler can report the ack delay.
            if (connPack == null) {
              connPack = dataHandler.getConnPack(new ConnPackAckHandler(this));
            }
            Queue<Request<?>> pendingQueue = requestQueue.getPendingQueue();
            if (!pendingQueue.contains(connPack)) {
              connPack.rebuild();
              this.requestQueue.addRequest(connPack);
              AndroidUtil.startTimes.put(0L, SystemClock.elapsedRealtime());
            } else {
              Logger.warn("TCP already have connReq in queue");
            }
            Logger.info("TCP send connPack");
            break;
          } catch (IOException e) {
            networkError = new NetworkError("socket connect io error", e);
          } catch (Throwable e) {
            networkError = new NetworkError("socket connect unknow error", e);
          } finally {
            // Every cause in the chain is reported. A failed attempt closes the selector and the
            // channel; getSelector reopens the selector on the next pass. Then handleRetry either
            // returns, so the loop tries again, or throws to the outer catch.
            if (networkError != null) {
              for (Throwable cause = networkError; cause != null; cause = cause.getCause()) {
                AndroidUtil.mqttReport(Constants.REPORT_TYPE_TCP, 10000, -1, null, -1,
                    cause.getMessage(), cause);
              }
            }
            if (!connected && selector != null) {
              selector.close();
            }
            if (!connected && channel != null) {
              channel.close();
              channel = null;
            }
            if (networkError != null) {
              handleRetry(networkError.getMessage(), (NetworkError) networkError);
            }
          }
        }
        return true;
      } catch (final Throwable e) {
        // Reached when handleRetry gives up or setup before the loop throws. Every queued request
        // is failed with the cause.
        requestQueue.failAll(e);
        return false;
      } finally {
        // The heartbeat alarm is scheduled whether or not the connect succeeded, so a later
        // heartbeat can wake the selector again.
        scheduleHeartbeat();
        connecting = false;
        TraceUtil.end("teg_tcp_connect");
      }
    }
    return true;
  }

  /**
   * Clears all link flags first. It then wakes the selector before cancelling the key and closes
   * the channel. channel and selectionKey are nulled even if closing throws.
   */
  public final void disconnect() {
    if (!connecting) {
      connected = connAcked = urgentPending = false;
      try {
        Selector selector = getSelector();
        if (selectionKey != null) {
          selector.wakeup();
          selectionKey.cancel();
        }
        if (channel != null) {
          channel.close();
        }
      } catch (final Throwable e) {
        Logger.warn("TCP close exception", e);
      } finally {
        channel = null;
        selectionKey = null;
      }
    }
  }

  public final void heartbeat() {
    try {
      TraceUtil.begin(AndroidUtil.context, "teg_tcp_heartbeat");
      boolean sended = sendHeartbeat();
      Logger.info("TCP heartbeating , %s", sended ? "heartPack sended" : "tcp reconnect");
      heartbeatPending = false;
      if (!sended) {
        try {
          getSelector().wakeup();
        } catch (Exception e) {
          Thread thread = requestQueue.getSelectorThread();
          if (!thread.isInterrupted()) {
            thread.interrupt();
          }
        }
      }
      // grow the interval after a sent heartbeat, reset it once it leaves the allowed range
      if (sended) {
        // Example at 30000 ms: each sent heartbeat adds a tenth, giving 33000, then 36300.
        // Reaching the maximum, or falling under the minimum after a backoff, puts it back to the
        // configured interval.
        heartbeatInterval += heartbeatInterval / 10;
      }
      if (heartbeatInterval < ConstantUtil.INSTANTCE.getMinHeartbeatInterval()
          || heartbeatInterval >= ConstantUtil.INSTANTCE.getMaxHeartbeatInterval()) {
        heartbeatInterval = ConstantUtil.INSTANTCE.getTcpHeartbeatInterval();
      }
      Logger
          .info("TCP heartbeating , the current tcpHeartSecond : %d s!", heartbeatInterval / 1000);
      scheduleHeartbeat();
    } finally {
      TraceUtil.end("teg_tcp_heartbeat");
    }
  }

  public final void scheduleHeartbeat() {
    if (AndroidUtil.context != null) {
      try {
        Context context = AndroidUtil.context;
        // The receiver and PendingIntent are created once and reused. Because every setExact
        // passes the same PendingIntent, it replaces the pending alarm instead of adding another
        // one.
        if (heartbeatIntent == null) {
          heartbeatReceiver = new HeartbeatReceiver(this);
          context.registerReceiver(heartbeatReceiver,
              new IntentFilter("com.tencent.android.teg.tcp.heartbeatIntent"));
          heartbeatIntent = PendingIntent.getBroadcast(context, 0,
              new Intent("com.tencent.android.teg.tcp.heartbeatIntent"),
              PendingIntent.FLAG_UPDATE_CURRENT);
        }
        UalarmManager.getAlarmManager(AndroidUtil.context)
            .setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + heartbeatInterval,
                heartbeatIntent);
      } catch (Throwable e) {
        Logger.error(e, "scheduleHeartbeat error");
      }
    }
  }

  /**
   * The heartbeat alarm no longer reaches this client.
   */
  public final void stopHeartbeat() {
    if (heartbeatReceiver != null) {
      AndroidUtil.context.unregisterReceiver(heartbeatReceiver);
    }
  }

  @SuppressWarnings("WeakerAccess")
  public final boolean isConnected() {
    return connected;
  }

  public final boolean isConnecting() {
    return connecting;
  }

  /**
   * A business reply shows the link is alive, so the next heartbeat can wait a full interval.
   */
  public final void onResponse() {
    scheduleHeartbeat();
  }

  /**
   * The connect pack got no ack: its error listener is told.
   */
  public final void onConnTimeout() {
    if (connPack != null) {
      workerDelivery.postError(connPack, new NetworkError("connPack timeOut"));
    }
  }

  /**
   * The heartbeat got no ack, the link is likely cut by an idle timeout: beat sooner.
   */
  public final void onHeartbeatTimeout() {
    backoffHeartbeat();
  }

  /**
   * Errors of business requests are delivered on the worker pool.
   */
  public final Delivery getErrorDelivery() {
    return workerDelivery;
  }

  public final boolean isHeartbeatPending() {
    return heartbeatPending;
  }

  public final void markHeartbeatPending() {
    heartbeatPending = true;
  }

  /**
   * Shrinks the interval to two thirds, dividing first: 30000 becomes 20000, and 100 becomes 66.
   * The alarm is not rescheduled here; the next scheduleHeartbeat uses the new value.
   */
  public final int backoffHeartbeat() {
    heartbeatInterval = 2 * (heartbeatInterval / 3);
    return heartbeatInterval;
  }
}
