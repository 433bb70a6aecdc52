package com.tencent.teg.network.request;

/**
 * Before the connect ack only IMMEDIATE requests are written.
 */
public enum Priority {
  NORMAL, IMMEDIATE
}
