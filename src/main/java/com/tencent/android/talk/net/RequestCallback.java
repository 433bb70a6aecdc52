package com.tencent.android.talk.net;

import java.util.HashMap;

/**
 * Result of one upload request. It is handled on the uploader's thread, one result after the
 * other, with the sender holding the result being handled.
 */
class RequestCallback {
  final ImageUploader uploader;
  final UploadSender sender;
  final UploadCallback uploadCallback;
  final String key;
  final HashMap map;

  RequestCallback(ImageUploader uploader, UploadSender sender, UploadCallback uploadCallback,
      String key, HashMap map) {
    this.uploader = uploader;
    this.sender = sender;
    this.uploadCallback = uploadCallback;
    this.key = key;
    this.map = map;
  }

  void onResult(final boolean ok, final String body) {
    uploader.handler.post(new Runnable() {
      @Override
      public void run() {
        sender.setResult(ok, body);
        new ResponseHandler(RequestCallback.this).run();
      }
    });
  }
}
