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
  public static boolean testEnv = false;

  /** Connects to all known addresses in parallel and keeps the first channel that succeeds. */
  private SocketChannel raceConnect(int paramInt)
  {
    if (ConstantUtil.isLogDefaultOpen())
    {
      try
      {
        Logger.debug(Runtime.getRuntime().exec("ping -c 3 -w 30 www.probe.example").waitFor() == 0
            ? "TCP www.probe.example is reachable in 10000ms!" : "TCP www.probe.example is not reachable in 10000ms!");
      }
      catch (Throwable localThrowable)
      {
        Logger.debug("TCP www.probe.example is not reachable!");
      }
    }
    List<InetSocketAddress> localList = ConstantUtil.INSTANTCE.getTcpAddressList();
    ExecutorService localExecutorService = Executors.newFixedThreadPool(localList.size());
    List localArrayList = new ArrayList();
    for (int j = 0; j < localList.size(); j++)
    {
      localArrayList.add(new RaceTask(this, j, localList.get(j), paramInt));
    }
    long l;
    InetSocketAddress localInetSocketAddress;
    SocketChannel localSocketChannel;
    try
    {
      long l0 = SystemClock.elapsedRealtime();
      List localObject = (List)localExecutorService.invokeAny(localArrayList);
      l = SystemClock.elapsedRealtime() - l0;
      localInetSocketAddress = (InetSocketAddress)localObject.get(0);
      localSocketChannel = (SocketChannel)localObject.get(1);
    }
    catch (Throwable localThrowable1)
    {
      localExecutorService.shutdown();
      AndroidUtil.mqttReport(Constants.REPORT_TYPE_TCP, 10112, -1L, null, -1L, "horse race error!", localThrowable1);
      Logger.error("TCP horse race failed!", localThrowable1);
      return null;
    }
    try
    {
      Logger.debug("TCP horse race successed!" + l + " host "
          + (localSocketChannel == null ? "null" : localSocketChannel.socket().getInetAddress() + ":" + localSocketChannel.socket().getPort()));
      AndroidUtil.mqttReport(Constants.REPORT_TYPE_TCP, 0, -1L, null, l,
          new StringBuilder("horse race success , optAddress : ")
          .append(localInetSocketAddress == null ? "null " : localInetSocketAddress + ":" + localInetSocketAddress.getPort()).append("!").toString(), null);
      ConstantUtil.INSTANTCE.saveOptimalAddress(localInetSocketAddress);
      localExecutorService.shutdown();
    }
    catch (Throwable localThrowable2)
    {
      // reporting problems do not affect the connected channel
    }
    return localSocketChannel;
  }

  @Override
  public final SocketChannel open(int paramInt)
    throws Exception
  {
    InetSocketAddress localInetSocketAddress = null;
    SocketChannel localSocketChannel = null;
    try
    {
      Logger.debug("CDefaultInetSocketAddressGen ->getInetSocketAddressgetInetSocketAddress with timeout = %d", new Object[] { Integer.valueOf(paramInt) });
      localSocketChannel = SocketChannel.open();
      localSocketChannel.configureBlocking(true);
      localInetSocketAddress = ConstantUtil.INSTANTCE.getOptimalAddress();
      if (testEnv)
      {
        localSocketChannel.socket().connect(new InetSocketAddress("203.0.113.10", 80), paramInt);
        Logger.debug("TCP connected test env!");
      }
      else if ((localInetSocketAddress != null) && (localSocketChannel != null))
      {
        localSocketChannel.socket().connect(localInetSocketAddress, paramInt);
      }
      else
      {
        localSocketChannel = raceConnect(paramInt);
      }
    }
    catch (Throwable localThrowable)
    {
      Logger.error("getInetSocketAddress error " + localThrowable.getMessage() + " " + localThrowable.getStackTrace());
      try
      {
        AndroidUtil.mqttReport(Constants.REPORT_TYPE_TCP, 10000, -1L, null, -1L,
            new StringBuilder("optAddress : ")
            .append(localInetSocketAddress == null ? "null " : localInetSocketAddress + ":" + localInetSocketAddress.getPort()).append(" connect error!")
            .toString(), localThrowable);
      }
      catch (Throwable localThrowable1)
      {
        Logger.error("TCP AndroidUtil.mqttReport");
      }
      if (!testEnv)
        localSocketChannel = raceConnect(paramInt);
      else
      {
        Logger.error("Tcp test evn connect failed with " + localThrowable.getMessage());
        // an unconnected channel is not handed on; null goes through the caller's retry path
        if (localSocketChannel != null)
          localSocketChannel.close();
        localSocketChannel = null;
      }
    }
    if (localSocketChannel != null)
    {
      TcpClient.host = localSocketChannel == null ? "localhost "
          : localSocketChannel.socket().getInetAddress() + ":" + localSocketChannel.socket().getPort();
    }
    return localSocketChannel;
  }
}
