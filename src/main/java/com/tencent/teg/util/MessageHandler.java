package com.tencent.teg.util;

import android.os.Message;

/**
 * Gets the messages that MessageCallback takes from a Handler.
 */
public interface MessageHandler {
  void handleMessage(Message msg);
}
