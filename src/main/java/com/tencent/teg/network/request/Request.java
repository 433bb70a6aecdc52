package com.tencent.teg.network.request;

import android.os.SystemClock;

import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.network.response.ErrorListener;
import com.tencent.teg.network.response.Listener;
import com.tencent.teg.network.retry.DefaultRetryRule;
import com.tencent.teg.network.retry.RetryRule;
import com.tencent.teg.network.tcp.TcpRequestQueue;
import com.tencent.teg.util.ConstantUtil;
import com.tencent.teg.util.Logger;

/**
 * One packet to send over the tcp link, and the listeners of its reply. Requests are ordered by
 * priority, then by the sequence the queue gave them.
 */
public abstract class Request<T> implements Comparable<Request<?>> {

  private final int messageId;
  private final byte[] data;
  private final Listener listener;
  private final ErrorListener errorListener;
  private final RetryRule retryRule;
  private String tag;
  private int seq;
  private volatile long reqBirthTime;
  private volatile boolean canceled = false;
  private volatile boolean respHandled = false;
  private TcpRequestQueue sendQueue;

  protected Request(int messageId, byte[] data, int timeoutMs, Listener listener,
      ErrorListener errorListener) {
    this.messageId = messageId;
    this.data = data;
    this.listener = listener;
    this.errorListener = errorListener;
    this.retryRule = new DefaultRetryRule(timeoutMs, ConstantUtil.INSTANTCE.getTcpMaxRetries(),
        ConstantUtil.INSTANTCE.getTcpBackoffFactor());
    this.reqBirthTime = SystemClock.elapsedRealtime();
  }

  public Priority getPriority() {
    return Priority.NORMAL;
  }

  /**
   * 0 delivers the reply on the worker pool, any other value on the main thread.
   */
  public int getCommand() {
    return 0;
  }

  public final int getMessageId() {
    return messageId;
  }

  public final byte[] getTcpData() {
    return data;
  }

  /**
   * Requests with the same key are sent one after the other; the message id keeps business
   * requests apart.
   */
  public final String getCacheKey() {
    return tag + ":" + messageId;
  }

  public final String getTag() {
    return tag;
  }

  public final void setTag(String tag) {
    this.tag = tag;
  }

  public final void setSeq(int seq) {
    this.seq = seq;
  }

  public final void setSendQueue(TcpRequestQueue queue) {
    this.sendQueue = queue;
  }

  public final long getReqBirthTime() {
    return reqBirthTime;
  }

  public final void setReqBirthTime(long time) {
    this.reqBirthTime = time;
  }

  public final RetryRule getRetryRule() {
    return retryRule;
  }

  public final int getTimeoutMs() {
    return retryRule.getTimeout();
  }

  public final boolean isCanceled() {
    return canceled;
  }

  public final void cancel() {
    canceled = true;
  }

  public final boolean isRespHandled() {
    return respHandled;
  }

  public final void respHandled() {
    respHandled = true;
  }

  public final void addEvent(String event) {
    Logger.debug("request %d %s", messageId, event);
  }

  /**
   * Makes a reused pack (connect, heartbeat) new again before it is queued once more.
   */
  public final void rebuild() {
    reqBirthTime = SystemClock.elapsedRealtime();
    canceled = false;
    respHandled = false;
    retryRule.reset();
  }

  /**
   * The request is done: it leaves the pending queue.
   */
  public final void finish(String reason) {
    addEvent(reason);
    if (sendQueue != null) {
      sendQueue.getPendingQueue().remove(this);
    }
  }

  public void handleResponse(Object response) {
    if (listener != null) {
      listener.onResponse(response);
    }
  }

  public final void handleError(NetworkError error) {
    if (errorListener != null) {
      errorListener.onErrorResponse(error);
    }
  }

  @Override
  public final int compareTo(Request<?> other) {
    int order = other.getPriority().ordinal() - getPriority().ordinal();
    return order != 0 ? order : seq - other.seq;
  }
}
