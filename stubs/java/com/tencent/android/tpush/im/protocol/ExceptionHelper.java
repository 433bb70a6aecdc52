/**
 * Stands in for the IM SDK's ExceptionHelper (com.tencent.android.tpush.im.protocol), which no
 * registry serves.
 */
package com.tencent.android.tpush.im.protocol;

public final class ExceptionHelper {

  public static MqttException createMqttException(int reasonCode) {
    return new MqttException(reasonCode);
  }
}
