/*
 * Holds a receiver, context and message fixed at construction; when run, it passes the message to
 * the receiver's onIMMessage.
 */
package com.tencent.android.talk;

import android.content.Context;

/**
 * 在回调线程上把收到的消息交给app的接收类，无法解析的消息（null）不回调
 */
final class MessageDispatchRunnable implements Runnable {
  final IMCloudBaseReceiver receiver;
  final Context context;
  final IMMessage message;

  MessageDispatchRunnable(IMCloudBaseReceiver receiver, Context context, IMMessage message) {
    this.receiver = receiver;
    this.context = context;
    this.message = message;
  }

  @Override
  public void run() {
    if (message != null) {
      receiver.onIMMessage(context, message);
    }
  }
}
