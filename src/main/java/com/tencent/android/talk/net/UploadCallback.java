package com.tencent.android.talk.net;

/**
 * Result of an upload: onSuccess with the server's result, onProgress in percent, onError with the
 * result code or status that ended it.
 */
public interface UploadCallback {

  void onSuccess(String extra);

  void onProgress(int progress);

  void onError(int errCode);
}
