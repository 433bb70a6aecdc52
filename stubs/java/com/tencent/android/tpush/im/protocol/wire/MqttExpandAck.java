/**
 * Stands in for the IM SDK's type-15 message (see MqttWireMessage), a configuration command from
 * the server. Body: message id, command byte, result JSON.
 */
package com.tencent.android.tpush.im.protocol.wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MqttExpandAck extends MqttWireMessage {
  private static final long serialVersionUID = 1L;

  public byte command;
  public String resultJson;

  MqttExpandAck(DataInputStream in) throws IOException {
    super(MESSAGE_TYPE_EXPANDACK);
    msgId = in.readUnsignedShort();
    command = in.readByte();
    resultJson = in.readUTF();
  }

  @Override
  protected void writeBody(DataOutputStream out) throws IOException {
    out.writeShort(msgId);
    out.writeByte(command);
    writeString(out, resultJson);
  }
}
