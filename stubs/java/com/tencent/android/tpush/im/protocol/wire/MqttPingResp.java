/** Stands in for the IM SDK's PINGRESP message (see MqttWireMessage): D0 00. */
package com.tencent.android.tpush.im.protocol.wire;

public class MqttPingResp extends MqttWireMessage {
  private static final long serialVersionUID = 1L;

  public MqttPingResp() {
    super(MESSAGE_TYPE_PINGRESP);
  }
}
