/*
 * An IMMessage for voice that adds the audio URL, local file path and duration; the constructor
 * always sets the content type to MESSAGE_CONTENT_VOICE.
 */
package com.tencent.android.talk;

/**
 * 语音消息
 */
public class VoiceMessage extends IMMessage {
  private static final long serialVersionUID = 1L;

  public String url;
  /**
   * 本地语音文件路径
   */
  public String localPath;
  /**
   * 时长
   */
  public int timeLen;

  public VoiceMessage(int sentFlag, long seqId, long msgId, String fromUser, String toUser,
      String content, long utime, int type, int msgType, String url, String localPath, int timeLen) {
    super(sentFlag, seqId, msgId, fromUser, toUser, content, utime, type, msgType,
        MESSAGE_CONTENT_VOICE);
    this.url = url;
    this.localPath = localPath;
    this.timeLen = timeLen;
  }
}
