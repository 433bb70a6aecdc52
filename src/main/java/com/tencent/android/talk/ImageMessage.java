/*
 * An IMMessage that also carries an image's URLs at three sizes, its local file path and its
 * compression quality, all as public fields.
 */
package com.tencent.android.talk;

/**
 * 图片消息
 */
public class ImageMessage extends IMMessage {
  private static final long serialVersionUID = 1L;

  public String smallUrl;
  public String rawUrl;
  public String bigUrl;
  /**
   * 本地图片路径
   */
  public String localPath;
  /**
   * 压缩质量
   */
  public int compressPercent;

  /**
   * The base fields go to IMMessage unchanged, including contentType, which the caller supplies.
   */
  public ImageMessage(int sentFlag, long seqId, long msgId, String fromUser, String toUser,
      String content, long utime, int type, int msgType, int contentType, String smallUrl,
      String rawUrl, String bigUrl, String localPath, int compressPercent) {
    super(sentFlag, seqId, msgId, fromUser, toUser, content, utime, type, msgType, contentType);
    this.smallUrl = smallUrl;
    this.rawUrl = rawUrl;
    this.bigUrl = bigUrl;
    this.localPath = localPath;
    this.compressPercent = compressPercent;
  }
}
