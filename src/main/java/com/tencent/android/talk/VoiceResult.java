/*
 * A plain holder of a recorded file's absolute path and its duration, both set by the constructor.
 */
package com.tencent.android.talk;

/**
 * 录好的语音：文件路径和时长
 */
public class VoiceResult {
  public String fileAbsolutePath;
  public int timeLen;

  public VoiceResult(String fileAbsolutePath, int timeLen) {
    this.fileAbsolutePath = fileAbsolutePath;
    this.timeLen = timeLen;
  }
}
