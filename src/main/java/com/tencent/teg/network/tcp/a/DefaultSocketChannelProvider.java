/*
 * Opens a blocking TCP SocketChannel for the client. It first tries the address that
 * ConstantUtil.INSTANTCE.getOptimalAddress() returns. When that address is null or the connect
 * throws, raceConnect() starts one RaceTask per configured address in a thread pool, keeps the
 * first result and passes the winning address to saveOptimalAddress. The static testEnv flag
 * replaces both paths with one fixed test address and no race. A connected channel's peer is
 * written to TcpClient.host, and null is returned when no connection was made.
 */
package com.tencent.teg.network.tcp.a;

import android.os.SystemClock;

import com.tencent.teg.network.tcp.TcpClient;
import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.ConstantUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.Logger;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DefaultSocketChannelProvider
  implements SocketChannelProvider
{
  /**
   * When true, open() connects only to the fixed test address, and a failure there returns null
   * instead of starting a race.
   */
  public static boolean testEnv = false;

  /** Connects to all known addresses in parallel and keeps the first channel that succeeds. */
  private SocketChannel raceConnect(int timeoutMs)
  {
    // The ping probe runs only when default logging is on, and its exit code is only logged, so it
    // never changes which addresses are tried.
    if (ConstantUtil.isLogDefaultOpen())
    {
      try
      {
        Logger.debug(Runtime.getRuntime().exec("ping -c 3 -w 30 www.probe.example").waitFor() == 0
            ? "TCP www.probe.example is reachable in 10000ms!" : "TCP www.probe.example is not reachable in 10000ms!");
      }
      catch (Throwable e)
      {
        Logger.debug("TCP www.probe.example is not reachable!");
      }
    }
    List<InetSocketAddress> addresses = ConstantUtil.INSTANTCE.getTcpAddressList();
    // The pool has one thread per address, so every connect attempt starts at once instead of
    // queuing.
    ExecutorService executor = Executors.newFixedThreadPool(addresses.size());
    List tasks = new ArrayList();
    for (int j = 0; j < addresses.size(); j++)
    {
      tasks.add(new RaceTask(this, j, addresses.get(j), timeoutMs));
    }
    long cost;
    InetSocketAddress address;
    SocketChannel channel;
    try
    {
      long start = SystemClock.elapsedRealtime();
      // invokeAny blocks until one task returns normally, returns that task's result and cancels
      // the rest; the result list holds the address at index 0 and the channel at index 1.
      List result = (List)executor.invokeAny(tasks);
      cost = SystemClock.elapsedRealtime() - start;
      address = (InetSocketAddress)result.get(0);
      channel = (SocketChannel)result.get(1);
    }
    catch (Throwable e)
    {
      // Reached when every task failed or the wait was interrupted; the failure is reported, and
      // null tells open() that no channel exists.
      executor.shutdown();
      AndroidUtil.mqttReport(Constants.REPORT_TYPE_TCP, 10112, -1L, null, -1L, "horse race error!", e);
      Logger.error("TCP horse race failed!", e);
      return null;
    }
    // Logging, reporting and saving run in their own try, so an error there still lets the
    // connected channel be returned.
    try
    {
      Logger.debug("TCP horse race successed!" + cost + " host "
          + (channel == null ? "null" : channel.socket().getInetAddress() + ":" + channel.socket().getPort()));
      AndroidUtil.mqttReport(Constants.REPORT_TYPE_TCP, 0, -1L, null, cost,
          new StringBuilder("horse race success , optAddress : ")
          .append(address == null ? "null " : address + ":" + address.getPort()).append("!").toString(), null);
      // Saving the winner lets the next open() connect straight to it through getOptimalAddress
      // instead of racing again.
      ConstantUtil.INSTANTCE.saveOptimalAddress(address);
      executor.shutdown();
    }
    catch (Throwable e)
    {
      // reporting problems do not affect the connected channel
    }
    return channel;
  }

  @Override
  public final SocketChannel open(int timeoutMs)
    throws Exception
  {
    InetSocketAddress address = null;
    SocketChannel channel = null;
    try
    {
      Logger.debug("CDefaultInetSocketAddressGen ->getInetSocketAddressgetInetSocketAddress with timeout = %d", timeoutMs);
      channel = SocketChannel.open();
      // Blocking mode makes socket().connect honour timeoutMs and return only once the socket is
      // connected or has failed.
      channel.configureBlocking(true);
      address = ConstantUtil.INSTANTCE.getOptimalAddress();
      if (testEnv)
      {
        channel.socket().connect(new InetSocketAddress("203.0.113.10", 80), timeoutMs);
        Logger.debug("TCP connected test env!");
      }
      else if ((address != null) && (channel != null))
      {
        channel.socket().connect(address, timeoutMs);
      }
      else
      {
        channel = raceConnect(timeoutMs);
      }
    }
    catch (Throwable e)
    {
      // Any connect failure lands here, including a timeout on the saved address; outside the test
      // environment the race is the fallback, so a stale saved address costs one timeout before
      // all addresses are tried.
      Logger.error("getInetSocketAddress error " + e.getMessage() + " " + e.getStackTrace());
      try
      {
        AndroidUtil.mqttReport(Constants.REPORT_TYPE_TCP, 10000, -1L, null, -1L,
            new StringBuilder("optAddress : ")
            .append(address == null ? "null " : address + ":" + address.getPort()).append(" connect error!")
            .toString(), e);
      }
      catch (Throwable reportError)
      {
        Logger.error("TCP AndroidUtil.mqttReport");
      }
      if (!testEnv)
        channel = raceConnect(timeoutMs);
      else
      {
        Logger.error("Tcp test evn connect failed with " + e.getMessage());
        // an unconnected channel is not handed on; null goes through the caller's retry path
        if (channel != null)
          channel.close();
        channel = null;
      }
    }
    // Only a non-null channel updates TcpClient.host, so a failed open leaves the previous value
    // in place.
    if (channel != null)
    {
      TcpClient.host = channel == null ? "localhost "
          : channel.socket().getInetAddress() + ":" + channel.socket().getPort();
    }
    return channel;
  }
}
