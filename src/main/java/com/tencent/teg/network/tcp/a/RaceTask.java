/*
 * Connects a new blocking channel to one address within the timeout and returns the address with
 * the connected channel. On any failure it closes the channel and rethrows.
 */
package com.tencent.teg.network.tcp.a;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * One runner of the race: connects to one address and gives [address, channel].
 */
final class RaceTask implements Callable<List<Object>> {

  private final InetSocketAddress address;
  private final int timeoutMs;

  /**
   * The provider and index are not kept.
   */
  RaceTask(DefaultSocketChannelProvider provider, int index, InetSocketAddress address, int timeoutMs) {
    this.address = address;
    this.timeoutMs = timeoutMs;
  }

  @Override
  public final List<Object> call() throws Exception {
    SocketChannel channel = SocketChannel.open();
    try {
      channel.configureBlocking(true);
      // Goes through the socket because SocketChannel.connect takes no timeout. A timeout of 0
      // waits without limit.
      channel.socket().connect(address, timeoutMs);
      return Arrays.<Object>asList(address, channel);
    } catch (Exception e) {
      channel.close();
      throw e;
    }
  }
}
