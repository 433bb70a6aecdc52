/** Stands in for the IM SDK's CONNACK message (see MqttWireMessage): body 00, return code. */
package com.tencent.android.tpush.im.protocol.wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reading ignores the first body byte and keeps the second as unsigned.
 */
public class MqttConnack extends MqttWireMessage {
  private static final long serialVersionUID = 1L;

  private final int returnCode;

  public MqttConnack(int returnCode) {
    super(MESSAGE_TYPE_CONNACK);
    this.returnCode = returnCode;
  }

  MqttConnack(DataInputStream in) throws IOException {
    super(MESSAGE_TYPE_CONNACK);
    in.readByte();
    returnCode = in.readUnsignedByte();
  }

  public int getReturnCode() {
    return returnCode;
  }

  @Override
  protected void writeBody(DataOutputStream out) throws IOException {
    out.writeByte(0);
    out.writeByte(returnCode);
  }
}
