package com.tencent.teg.network.tcp;

/**
 * Told whether the connect pack was acknowledged.
 */
public interface IAckHandler {
  void success();

  void fail();
}
