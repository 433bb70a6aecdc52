package com.tencent.teg.network.error;

import java.io.IOException;

/**
 * The stream holds too few bytes for the next step; the reader waits for more.
 */
public class NIORefusedError extends IOException {
  private static final long serialVersionUID = 1L;

  public NIORefusedError(String msg) {
    super(msg);
  }
}
