/**
 * Stands in for the IM SDK's MqttException (com.tencent.android.tpush.im.protocol), which no
 * registry serves: a checked exception with the reason code of a bad MQTT frame.
 */
package com.tencent.android.tpush.im.protocol;

public class MqttException extends Exception {
  private static final long serialVersionUID = 1L;

  public MqttException(int reasonCode) {
    super("MQTT error " + reasonCode);
  }

  public MqttException(Throwable cause) {
    super(cause);
  }
}
