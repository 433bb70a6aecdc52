package com.tencent.teg.network.response;

/**
 * Gets the reply of a request.
 */
public interface Listener {
  void onResponse(Object response);
}
