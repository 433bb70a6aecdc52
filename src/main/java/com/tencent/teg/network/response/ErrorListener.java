package com.tencent.teg.network.response;

import com.tencent.teg.network.error.NetworkError;

/**
 * Gets the error of a request that had no reply.
 */
public interface ErrorListener {
  void onErrorResponse(NetworkError error);
}
