/**
 * Stands in for the IM SDK's MQTT wire messages (com.tencent.android.tpush.im.protocol.wire),
 * which no registry serves. A frame is the MQTT one: a header byte (type in the high nibble, flags
 * in the low one), the remaining length as a variable-length integer, then the body. Messages are
 * Serializable because the SDK hands them on in Intent extras.
 */
package com.tencent.android.tpush.im.protocol.wire;

import com.tencent.android.tpush.im.protocol.MqttException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public abstract class MqttWireMessage implements Serializable {
  private static final long serialVersionUID = 1L;

  public static final byte MESSAGE_TYPE_CONNECT = 1;
  public static final byte MESSAGE_TYPE_CONNACK = 2;
  public static final byte MESSAGE_TYPE_PUBLISH = 3;
  public static final byte MESSAGE_TYPE_PUBACK = 4;
  public static final byte MESSAGE_TYPE_PINGREQ = 12;
  public static final byte MESSAGE_TYPE_PINGRESP = 13;
  public static final byte MESSAGE_TYPE_EXPANDACK = 15;

  private static int nextMessageId = 0;

  private final byte type;
  protected int msgId;

  protected MqttWireMessage(byte type) {
    this.type = type;
  }

  public byte getType() {
    return type;
  }

  public int getMessageId() {
    return msgId;
  }

  /** The low nibble of the header byte. */
  protected byte getFlags() {
    return 0;
  }

  /** Writes the body after the remaining length; empty for PINGREQ and PINGRESP. */
  protected void writeBody(DataOutputStream out) throws IOException {
  }

  /** The whole frame: header byte, remaining length, body. */
  public byte[] getSendByte() throws MqttException {
    try {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      writeBody(new DataOutputStream(body));
      ByteArrayOutputStream frame = new ByteArrayOutputStream();
      frame.write((type << 4) | getFlags());
      frame.write(encodeMBI(body.size()));
      body.writeTo(frame);
      return frame.toByteArray();
    } catch (IOException e) {
      throw new MqttException(e);
    }
  }

  /** Ids run 1..65535 and wrap round. */
  public static synchronized int getNextMessageId() {
    nextMessageId = nextMessageId % 65535 + 1;
    return nextMessageId;
  }

  /** The remaining length: 7 bits a byte, low group first, 0x80 marks that another byte follows. */
  public static byte[] encodeMBI(long length) {
    ByteArrayOutputStream out = new ByteArrayOutputStream(4);
    do {
      int digit = (int) (length % 128);
      length /= 128;
      out.write(length > 0 ? digit | 0x80 : digit);
    } while (length > 0);
    return out.toByteArray();
  }

  /** Parses one whole frame (header, remaining length, body). */
  public static MqttWireMessage createWireMessage(byte[] frame) throws MqttException {
    try {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
      int header = in.readUnsignedByte();
      long length = 0;
      int digit;
      int multiplier = 1;
      do {
        digit = in.readUnsignedByte();
        length += (digit & 0x7f) * multiplier;
        multiplier *= 128;
      } while ((digit & 0x80) != 0);
      byte[] body = new byte[(int) length];
      in.readFully(body);
      DataInputStream bodyIn = new DataInputStream(new ByteArrayInputStream(body));
      switch (header >>> 4) {
        case MESSAGE_TYPE_CONNECT:
          return new MqttConnect(bodyIn);
        case MESSAGE_TYPE_CONNACK:
          return new MqttConnack(bodyIn);
        case MESSAGE_TYPE_PUBLISH:
          return new MqttPublish((byte) (header & 0x0F), bodyIn);
        case MESSAGE_TYPE_PUBACK:
          return new MqttPubAck(bodyIn);
        case MESSAGE_TYPE_PINGREQ:
          return new MqttPingReq();
        case MESSAGE_TYPE_PINGRESP:
          return new MqttPingResp();
        case MESSAGE_TYPE_EXPANDACK:
          return new MqttExpandAck(bodyIn);
        default:
          throw new MqttException(32108);
      }
    } catch (IOException e) {
      throw new MqttException(e);
    }
  }

  static void writeString(DataOutputStream out, String value) throws IOException {
    out.writeUTF(value == null ? "" : value);
  }
}
