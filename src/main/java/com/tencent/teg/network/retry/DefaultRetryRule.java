/*
 * Keeps retry state per request: reset restores the start timeout and a zero count, and each retry
 * adds one to the count and grows the timeout. The count also serves as the address index.
 */
package com.tencent.teg.network.retry;

import com.tencent.teg.network.error.NetworkError;

/**
 * Tries maxRetries more times, each time with the timeout grown by the backoff factor: 10000 ms
 * with factor 1 gives 10000, 20000, 40000.
 */
public class DefaultRetryRule implements RetryRule {

  private final int initialTimeoutMs;
  private final int maxRetries;
  private final float backoffMultiplier;
  private int timeoutMs;
  private int retries;

  public DefaultRetryRule(int timeoutMs, int maxRetries, float backoffMultiplier) {
    this.initialTimeoutMs = timeoutMs;
    this.maxRetries = maxRetries;
    this.backoffMultiplier = backoffMultiplier;
    reset();
  }

  @Override
  public int getTimeout() {
    return timeoutMs;
  }

  @Override
  public int getAddressIndex() {
    return retries;
  }

  @Override
  public void reset() {
    timeoutMs = initialTimeoutMs;
    retries = 0;
  }

  @Override
  public void retry(NetworkError error) throws NetworkError {
    // The count goes up before the test, so maxRetries 2 allows two calls and the third throws.
    if (++retries > maxRetries) {
      throw error;
    }
    // The cast drops fractions: 10000 ms with factor 0.5 gives 15000, then 22500.
    timeoutMs += (int) (timeoutMs * backoffMultiplier);
  }
}
