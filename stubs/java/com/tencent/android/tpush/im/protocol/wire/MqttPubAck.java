/**
 * Stands in for the IM SDK's PUBACK message (see MqttWireMessage). Body: message id, topic, app
 * id, the server time of the message (msgTime), a result code and a flag byte.
 */
package com.tencent.android.tpush.im.protocol.wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MqttPubAck extends MqttWireMessage {
  private static final long serialVersionUID = 1L;

  public final String topicName;
  public final long appId;
  public long msgTime;
  public final int result;
  public final byte flag;

  public MqttPubAck(String topicName, int msgId, long appId, long msgTime, int result, byte flag) {
    super(MESSAGE_TYPE_PUBACK);
    this.msgId = msgId;
    this.topicName = topicName;
    this.appId = appId;
    this.msgTime = msgTime;
    this.result = result;
    this.flag = flag;
  }

  MqttPubAck(DataInputStream in) throws IOException {
    super(MESSAGE_TYPE_PUBACK);
    msgId = in.readUnsignedShort();
    topicName = in.readUTF();
    appId = in.readLong();
    msgTime = in.readLong();
    result = in.readInt();
    flag = in.readByte();
  }

  @Override
  protected void writeBody(DataOutputStream out) throws IOException {
    out.writeShort(msgId);
    writeString(out, topicName);
    out.writeLong(appId);
    out.writeLong(msgTime);
    out.writeInt(result);
    out.writeByte(flag);
  }
}
