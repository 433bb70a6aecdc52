package com.tencent.android.tpush.im.protocol;

/**
 * Stands in for the IM SDK's MqttException (com.tencent.android.tpush.im.protocol), which no
 * registry serves: a checked exception with the reason code of a bad MQTT frame.
 */
public class MqttException extends Exception {
  private static final long serialVersionUID = 1L;

  private final int reasonCode;

  public MqttException(int reasonCode) {
    super("MQTT error " + reasonCode);
    this.reasonCode = reasonCode;
  }

  public MqttException(Throwable cause) {
    super(cause);
    this.reasonCode = 0;
  }

  public int getReasonCode() {
    return reasonCode;
  }
}
