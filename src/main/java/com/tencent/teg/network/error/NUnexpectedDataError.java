package com.tencent.teg.network.error;

/**
 * The server sent bytes that are no packet.
 */
public class NUnexpectedDataError extends NetworkError {
  private static final long serialVersionUID = 1L;

  public NUnexpectedDataError(String msg) {
    super(msg);
  }

  public NUnexpectedDataError(Throwable cause) {
    super(0, cause);
  }
}
