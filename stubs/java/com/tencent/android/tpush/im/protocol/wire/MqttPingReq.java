/** Stands in for the IM SDK's PINGREQ message (see MqttWireMessage): C0 00. */
package com.tencent.android.tpush.im.protocol.wire;

public class MqttPingReq extends MqttWireMessage {
  private static final long serialVersionUID = 1L;

  public MqttPingReq() {
    super(MESSAGE_TYPE_PINGREQ);
  }
}
