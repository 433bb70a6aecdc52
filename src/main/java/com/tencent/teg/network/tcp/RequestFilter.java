package com.tencent.teg.network.tcp;

import com.tencent.teg.network.request.Request;

/**
 * Picks requests, for example the ones to cancel.
 */
interface RequestFilter {
  boolean apply(Request<?> request);
}
