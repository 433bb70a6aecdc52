package com.tencent.teg.network.tcp;

import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.response.CResponse;

/**
 * Hands replies and errors to their requests on one thread or pool.
 */
public interface Delivery {

  void deliver(Request<?> request, CResponse<?> response);

  void deliver(CResponse<?> response, Runnable task);

  void postError(Request<?> request, NetworkError error);
}
