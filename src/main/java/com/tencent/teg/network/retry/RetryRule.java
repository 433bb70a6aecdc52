package com.tencent.teg.network.retry;

import com.tencent.teg.network.error.NetworkError;

/**
 * Decides whether a failed attempt is tried again; retry throws the error once it gives up.
 */
public interface RetryRule {

  int getTimeout();

  int getAddressIndex();

  void reset();

  void retry(NetworkError error) throws NetworkError;
}
