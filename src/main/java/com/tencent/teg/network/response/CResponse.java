package com.tencent.teg.network.response;

import com.tencent.teg.network.error.NetworkError;

/**
 * A parsed packet, or the error of a request. Tagged responses (connect ack, heartbeat ack) are
 * matched to their request by tag, the others by message id.
 */
public final class CResponse<T> {

  public final T result;
  public final NetworkError error;
  private final int messageId;
  private String tag;

  private CResponse(int messageId, T result, NetworkError error) {
    this.messageId = messageId;
    this.result = result;
    this.error = error;
  }

  public static <T> CResponse<T> success(int messageId, T result, Object extra) {
    return new CResponse<T>(messageId, result, null);
  }

  public static <T> CResponse<T> error(NetworkError error) {
    return new CResponse<T>(-1, null, error);
  }

  public boolean isSuccess() {
    return error == null;
  }

  public int getMessageId() {
    return messageId;
  }

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }
}
