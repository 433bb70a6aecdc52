/*
 * A serializable data holder for one IM message, with public fields plus int codes for direction,
 * send status, message type and content type. The shorter constructors chain to the fullest one:
 * msgType defaults to MESSAGE_TYPE_NORMAL and contentType to 0 (text). localTime is set by no
 * constructor, so it stays 0 until assigned. toString renders the fields as JSON through
 * toJSONString.
 */
package com.tencent.android.talk;

import java.io.Serializable;

import org.json.JSONObject;

public class IMMessage implements Serializable {
  /**
   * The fixed id keeps Java serialization of stored or sent instances compatible across builds
   * while the fields stay compatible.
   */
  private static final long serialVersionUID = 8161317687030684208L;

  public IMMessage() {
  }

  /**
   * 收到的消息
   */
  public static final int TYPE_RECEIVED = 0;
  /**
   * 发送的消息
   */
  public static final int TYPE_SENT = 1;

  /**
   * 消息已发送成功
   */
  public static final int SENT_STATUS_SUCCEED = 0;
  /**
   * 消息发送失败
   */
  public static final int SENT_STATUS_FAILED = 1;
  /**
   * 上传图片等操作
   */
  public static final int SENT_STATUS_INPROGRESS = 3;
  /**
   * 点击重发
   */
  public static final int SENT_STATUS_RESEND = 4;

  /**
   * sendmessage调用成功与修改消息状态之间阻塞
   */
  public static final int SENT_STATUS_UNKOWN = 2;

  public static final int MESSAGE_TYPE_NORMAL = 0;
  public static final int MESSAGE_TYPE_GROUP = 1;

  /**
   * These match the contentType values that receivers branch on: 0 text, 1 image, 2 voice.
   */
  public static final int MESSAGE_CONTENT_TEXT = 0;
  public static final int MESSAGE_CONTENT_IMAGE = 1;
  public static final int MESSAGE_CONTENT_VOICE = 2;

  /**
   * 消息的序列号
   */
  public long seqId;
  /**
   * 消息的ID
   */
  public long msgId;
  /**
   * 发送人
   */
  public String fromUser;
  /**
   * 接收人
   */
  public String toUser;
  /**
   * 消息体
   */
  public String content;
  /**
   * 消息的服务端时间
   */
  public long utime;
  /**
   * 消息的本地时间
   */
  public long localTime;
  /**
   * 消息发送的状态
   */
  public int sentFlag;
  /**
   * 消息的类型
   */
  public int type;
  /**
   * 消息的分类
   */
  public int msgType;
  /**
   * 消息体内容的类型，0.文本，1.图片，2.语音
   */
  public int contentType;
  
  public IMMessage(int sentFlag, long seqId, long msgId, String fromUser, String toUser,
      String content, long utime, int type) {
    // Defaults to a normal (non-group) text message.
    this(sentFlag, seqId, msgId, fromUser, toUser, content, utime, type, MESSAGE_TYPE_NORMAL, 0);
  }

  public IMMessage(int sentFlag, long seqId, long msgId, String fromUser, String toUser,
      String content, long utime, int type, int msgType) {
    // contentType 0 is MESSAGE_CONTENT_TEXT.
    this(sentFlag, seqId, msgId, fromUser, toUser, content, utime, type, msgType, 0);
  }

  public IMMessage(int sentFlag, long seqId, long msgId, String fromUser, String toUser,
      String content, long utime, int type, int msgType, int contentType) {
    this.seqId = seqId;
    this.msgId = msgId;
    this.fromUser = fromUser;
    this.toUser = toUser;
    this.content = content;
    this.utime = utime;
    this.type = type;
    this.sentFlag = sentFlag;
    this.msgType = msgType;
    this.contentType = contentType;
  }

  @Override
  public String toString() {
    return toJSONString();
  }

  /**
   * JSONObject.put drops a key whose value is null, so a null fromUser, toUser or content is left
   * out of the output instead of written as null.
   */
  public String toJSONString() {
    try {
      JSONObject json = new JSONObject();
      json.put("seqId", seqId);
      json.put("msgId", msgId);
      json.put("fromUser", fromUser);
      json.put("toUser", toUser);
      json.put("content", content);
      json.put("utime", utime);
      json.put("localTime", localTime);
      json.put("sentFlag", sentFlag);
      json.put("type", type);
      json.put("msgType", msgType);
      json.put("contentType", contentType);
      return json.toString();
    } catch (Exception e) {
    }

    // Reached only if serialization threw; toString then returns null as well.
    return null;
  }
}
