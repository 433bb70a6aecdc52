package com.tencent.teg.network.tcp;

import com.tencent.teg.network.response.CResponse;
import com.tencent.teg.util.AndroidUtil;

/**
 * Runs on the worker pool for every packet read, whether or not it answered a request: the data
 * handler acts on it, and a message pushed by the server goes on to the app.
 */
final class ResponseTask implements Runnable {

  final TcpChannelHandler handler;
  private final CResponse<?> response;

  ResponseTask(TcpChannelHandler handler, CResponse<?> response) {
    this.handler = handler;
    this.response = response;
  }

  @Override
  public final void run() {
    handler.client.dataHandler.handleCResponse(response);
    AndroidUtil.postPushMsg(response.result);
  }
}
