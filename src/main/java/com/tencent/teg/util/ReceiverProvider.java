package com.tencent.teg.util;

/**
 * Gives the receiver to register.
 */
public interface ReceiverProvider<T, P> {
  T get(P param);
}
