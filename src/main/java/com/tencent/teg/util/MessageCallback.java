package com.tencent.teg.util;

import android.os.Handler;
import android.os.Message;

/**
 * Get the callbacks when the {@link MessageHandler} received some messages
 */
final class MessageCallback implements Handler.Callback {
    final MessageHandler owner;

    MessageCallback(MessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        owner.handleMessage(msg);
        // Returning true tells Handler the message is consumed, so Handler.handleMessage is not
        // called as well.
        return true;
    }
}
