/*
 * Posts a store change event on the default EventBus to its subscribers.
 */
package com.valrevia.base;

import de.greenrobot.event.EventBus;

/**
 * 把 Store 的变化分发给订阅者
 */
public class Dispatcher {

	public void emitChange(Store.StoreChangeEvent event) {
		EventBus.getDefault().post(event);
	}
}
