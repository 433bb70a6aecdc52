/*
 * Base for stores that handle actions in onAction and report changes through emitStoreChange,
 * which posts the event to a Handler so dispatcher.emitChange runs on the thread that created the
 * store.
 */
package com.valrevia.base;

import android.os.Handler;
import android.os.Message;

public abstract class Store {
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dispatcher.emitChange((StoreChangeEvent) msg.obj);
		}
	};
	public interface StoreChangeEvent {
	}

	final Dispatcher dispatcher;

	protected Store(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public abstract void onAction(Action action);

	public void emitStoreChange(StoreChangeEvent changeEvent) {

		Message message = new Message();
		message.obj = changeEvent;

		handler.sendMessage(message);
	}
}
