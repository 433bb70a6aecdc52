/*
 * Lazily makes one receiver per provider under its lock, so every get returns the same instance to
 * register and unregister. The param is ignored.
 */
package com.tencent.teg.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver of storage mount changes: it reloads the cached storage state.
 */
final class MediaReceiverProvider implements ReceiverProvider<BroadcastReceiver, Void> {

  private BroadcastReceiver receiver;

  @Override
  public synchronized BroadcastReceiver get(Void param) {
    if (receiver == null) {
      receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // Runs for any intent delivered, whatever the action.
          StorageUtils.initStorageState();
        }
      };
    }
    return receiver;
  }
}
