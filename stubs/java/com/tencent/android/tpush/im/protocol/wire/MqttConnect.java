/**
 * Stands in for the IM SDK's CONNECT message (see MqttWireMessage). Body: protocol name "MQTT",
 * level 4, flags (0x02 clean session), keep-alive in seconds, then the strings client id (the app
 * id), user name, password, will topic, will message, SDK version, device id (mid) and local IP;
 * an absent string is written empty.
 */
package com.tencent.android.tpush.im.protocol.wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MqttConnect extends MqttWireMessage {
  private static final long serialVersionUID = 1L;

  public final String clientId;
  public final boolean cleanSession;
  public final int keepAlive;
  public final String userName;
  public final String password;
  public final String willTopic;
  public final String willMessage;
  public final String version;
  public final String mid;
  public final String ip;

  public MqttConnect(String clientId, boolean cleanSession, int keepAlive, String userName,
      String password, String willTopic, String willMessage, String version, String mid, String ip) {
    super(MESSAGE_TYPE_CONNECT);
    this.clientId = clientId;
    this.cleanSession = cleanSession;
    this.keepAlive = keepAlive;
    this.userName = userName;
    this.password = password;
    this.willTopic = willTopic;
    this.willMessage = willMessage;
    this.version = version;
    this.mid = mid;
    this.ip = ip;
  }

  MqttConnect(DataInputStream in) throws IOException {
    super(MESSAGE_TYPE_CONNECT);
    in.readUTF();
    in.readByte();
    cleanSession = (in.readByte() & 0x02) != 0;
    keepAlive = in.readUnsignedShort();
    clientId = in.readUTF();
    userName = in.readUTF();
    password = in.readUTF();
    willTopic = in.readUTF();
    willMessage = in.readUTF();
    version = in.readUTF();
    mid = in.readUTF();
    ip = in.readUTF();
  }

  @Override
  protected void writeBody(DataOutputStream out) throws IOException {
    out.writeUTF("MQTT");
    out.writeByte(4);
    out.writeByte(cleanSession ? 0x02 : 0);
    out.writeShort(keepAlive);
    for (String s : new String[] {clientId, userName, password, willTopic, willMessage, version, mid, ip}) {
      writeString(out, s);
    }
  }
}
