package com.tencent.teg.network.tcp;

import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.response.CResponse;

import java.io.InputStream;

/**
 * The protocol on the tcp link: it cuts packets out of the read stream and builds the connect and
 * heartbeat packs.
 */
public interface IDataHandler<T> {

  void init();

  /** Whether the last read() ended with a whole packet, which getResult() then gives. */
  boolean isSuccess();

  int read(InputStream input) throws Exception;

  T getResult();

  Request<?> getConnPack(IAckHandler handler) throws Exception;

  Request<?> getHeartBeatPack() throws Exception;

  /** Runs on the worker pool for every packet read. */
  void handleCResponse(CResponse<?> response);
}
