/**
 * Stands in for the IM SDK's PUBLISH message (see MqttWireMessage), always QoS 1. Body: topic
 * (the receiving user), message id, the sending user (useId), then the payload. The DUP flag
 * (0x08) is isResent.
 */
package com.tencent.android.tpush.im.protocol.wire;

import com.tencent.android.tpush.im.protocol.MqttException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MqttPublish extends MqttWireMessage {
  private static final long serialVersionUID = 1L;

  public String topicName;
  public String useId;
  public boolean isResent;
  private final byte[] payload;

  public MqttPublish(int msgId, String topicName, String useId, byte[] payload) {
    super(MESSAGE_TYPE_PUBLISH);
    this.msgId = msgId;
    this.topicName = topicName;
    this.useId = useId;
    this.payload = payload;
  }

  MqttPublish(byte flags, DataInputStream in) throws IOException {
    super(MESSAGE_TYPE_PUBLISH);
    isResent = (flags & 0x08) != 0;
    topicName = in.readUTF();
    msgId = in.readUnsignedShort();
    useId = in.readUTF();
    payload = new byte[in.available()];
    in.readFully(payload);
  }

  public byte[] getPayload() throws MqttException {
    return payload;
  }

  @Override
  protected byte getFlags() {
    return (byte) (isResent ? 0x0A : 0x02);
  }

  @Override
  protected void writeBody(DataOutputStream out) throws IOException {
    writeString(out, topicName);
    out.writeShort(msgId);
    writeString(out, useId);
    out.write(payload);
  }
}
