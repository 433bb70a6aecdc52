package com.tencent.teg.network.tcp;

import com.tencent.teg.network.request.Request;

/**
 * Picks the requests with the given tag.
 */
final class TagCancelFilter implements RequestFilter {

  private final Object tag;

  TagCancelFilter(Object tag) {
    this.tag = tag;
  }

  @Override
  public final boolean apply(Request<?> request) {
    // The filter's tag must be non-null. A request with a null tag never matches.
    return tag.equals(request.getTag());
  }
}
