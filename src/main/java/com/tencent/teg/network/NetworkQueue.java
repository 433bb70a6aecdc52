/*
 * Contract of a network request queue: add requests, cancel them by tag, fail all with an error,
 * check, and stop.
 */
package com.tencent.teg.network;

import com.tencent.teg.network.request.Request;

/**
 * 网络请求队列
 */
public interface NetworkQueue {

  void stop();

  void onRequestQueued(Request<?> request);

  void cancelAll(Object tag);

  void failAll(Throwable err);

  <T> Request<T> addRequest(Request<T> request);

  void check();
}
