package com.tencent.teg.network.error;

/**
 * A whole packet came in but could not be parsed.
 */
public class NParseError extends NetworkError {
  private static final long serialVersionUID = 1L;

  public NParseError(Throwable cause) {
    super(0, cause);
  }
}
