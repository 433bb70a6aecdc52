package com.tencent.teg.network.error;

/**
 * The reader's own state went wrong; the link is closed and made again.
 */
public class NInnerError extends NetworkError {
  private static final long serialVersionUID = 1L;

  public NInnerError(String msg) {
    super(msg);
  }
}
