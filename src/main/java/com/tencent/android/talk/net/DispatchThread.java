/*
 * Forwards queued requests to worker threads. A message with what 1000 goes to the first requester
 * not marked running. When all requesters are busy, a copy is posted to the manager's handler with
 * a one-second delay, which brings it back to this loop to try again. Other message codes are
 * consumed and ignored.
 */
package com.tencent.android.talk.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

class DispatchThread extends HandlerThread implements Handler.Callback {
	final RequestManager manager;

	public DispatchThread(RequestManager manager, String name) {
		super(name);
		this.manager = manager;
	}

	@Override
	public boolean quit() {
		Looper looper = getLooper();
		if (looper != null) {
			looper.quit();
			return true;
		}
		return false;
	}

	public boolean handleMessage(Message msg) {

		if (msg.what == 1000) {
			int i = 0;
			for (i = 0; i < manager.requesters.length; i++) {
				if (!manager.requesters[i].isRunning()) {
					break;
				}
			 }
	
			if (i < manager.requesters.length)
			{
				// The flag is set here, before the worker sees the message, so the next dispatch
				// in this loop already skips this thread.
				manager.requesters[i].running = true;
				Message normalMsg = manager.requesters[i].getHandler()
						.obtainMessage();
				normalMsg.copyFrom(msg);
				manager.requesters[i].getHandler().sendMessage(normalMsg);	
				
			} else {
				// cache message and try sending again later
				Message normalMsg = manager.handler.obtainMessage();
				normalMsg.copyFrom(msg);
				manager.handler.sendMessageDelayed(normalMsg, 1000);
			}
		} 

		return true;
	}
}
