/*
 * Runs one worker loop. Each what-1000 message carries a NetRequest that is executed synchronously
 * through the manager, with running raised for the whole call so the dispatcher skips this thread.
 * The handler exists only after initHandler, which must run after start.
 */
package com.tencent.android.talk.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import org.apache.http.client.methods.HttpUriRequest;

class RequesterThread extends HandlerThread implements Handler.Callback {
	final RequestManager manager;
	public boolean running = false;
	
	private HttpUriRequest currentRequest = null;
	private Handler handler = null;
	private NetRequest request = null;
	
	public RequesterThread(RequestManager manager, String name) {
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
	
	public void initHandler() {
		handler = new Handler(this.getLooper(), this);
	}
	
	public boolean isRunning() {
		return running;
	}
	

	public Handler getHandler() {
		return handler;
	}

	public boolean handleMessage(Message msg) {
		if (msg.what == 1000)
		{
			running = true;
			request = (NetRequest) msg.obj;
				
			// Builds the shared client if it is missing before the request runs.
			if(manager.client == null) {
					manager.client = new HttpClientProvider(manager.context);
			}
				
			manager.execute(currentRequest, manager.client, request);
			running = false;
		} 

		return true;
	}
}
