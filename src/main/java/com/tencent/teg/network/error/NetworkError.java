package com.tencent.teg.network.error;

/**
 * A network failure with an optional report code (10100 and up, 0 when none is given).
 */
public class NetworkError extends Exception {
  private static final long serialVersionUID = 1L;

  public final int code;

  public NetworkError(String msg) {
    this(0, msg, null);
  }

  public NetworkError(String msg, Throwable cause) {
    this(0, msg, cause);
  }

  public NetworkError(int code, Throwable cause) {
    this(code, cause == null ? null : cause.getMessage(), cause);
  }

  public NetworkError(int code, String msg, Throwable cause) {
    super(msg, cause);
    this.code = code;
  }
}
