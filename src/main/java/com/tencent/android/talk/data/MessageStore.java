/*
 * Keeps this process's messages in a static copy-on-write list; saveMessage stamps the local time
 * before adding a message.
 */
package com.tencent.android.talk.data;

import android.content.Context;

import com.tencent.android.talk.IMMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 本进程内收发的消息
 */
public class MessageStore {

  public static final List<IMMessage> messages = new CopyOnWriteArrayList<IMMessage>();

  public static void saveMessage(Context context, IMMessage message) {
    message.localTime = System.currentTimeMillis();
    messages.add(message);
  }

  /**
   * 删除序列号为seqId的消息（重发前的那条）
   */
  public static void deleteMessage(Context context, long seqId) {
    // Iteration walks a snapshot, so removing inside the loop is allowed. Every message with that
    // seqId is removed, not just the first.
    for (IMMessage message : messages) {
      if (message.seqId == seqId) {
        messages.remove(message);
      }
    }
  }
}
