package com.tencent.teg.network.tcp.a;

import java.nio.channels.SocketChannel;

/**
 * Opens a connected, blocking channel to the server, or gives null when no address answers.
 */
public interface SocketChannelProvider {
  SocketChannel open(int timeoutMs) throws Exception;
}
