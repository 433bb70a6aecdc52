/*
 * Runs every delivery task on a Handler's looper or on an executor. The constructor picks which
 * one, and the other field stays null. Replies and errors are both wrapped in
 * ResponseDeliveryTask. An error is first made into an error CResponse.
 */
package com.tencent.teg.network.tcp;

import android.os.Handler;

import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.response.CResponse;

import java.util.concurrent.ExecutorService;

/**
 * Delivers on a Handler's looper or on an executor.
 */
final class HandlerDelivery implements Delivery {

  private final Handler handler;
  private final ExecutorService executor;

  HandlerDelivery(Handler handler) {
    this.handler = handler;
    this.executor = null;
  }

  HandlerDelivery(ExecutorService executor) {
    this.handler = null;
    this.executor = executor;
  }

  /**
   * Checks the handler first, so exactly one of the two paths runs.
   */
  private void execute(Runnable task) {
    if (handler != null) {
      handler.post(task);
    } else {
      executor.execute(task);
    }
  }

  @Override
  public final void deliver(Request<?> request, CResponse<?> response) {
    execute(new ResponseDeliveryTask(this, request, response));
  }

  @Override
  public final void deliver(CResponse<?> response, Runnable task) {
    // Runs the given task as it is, on the same looper or pool.
    execute(task);
  }

  @Override
  public final void postError(Request<?> request, NetworkError error) {
    // The error CResponse carries message id -1.
    execute(new ResponseDeliveryTask(this, request, CResponse.error(error)));
  }
}
