/*
 * Passes objects from one screen to the next without putting them in the Intent. Each instance has
 * its own random mark. putExtra files values under that mark and a key, and startActivity sends
 * only the mark. The receiving screen's getExtra reads the mark back, removes the value, and drops
 * the strong reference.
 */
package com.valrevia.vericard.util;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.UUID;

/**
 * 在界面之间传递对象：对象放进 StoragePool，Intent 里只带存放的标记
 */
public class StorageIntentCenter {

	private static final String STORAGE_MARK = "storage_mark";

	/**
	 * StoragePool 只弱引用对象，这里留住它们，直到下一个界面取走
	 */
	private static final HashMap<String, Object> handed = new HashMap<String, Object>();

	/**
	 * All values put on one instance share this mark, so their keys must differ.
	 */
	private final String mark = UUID.randomUUID().toString();

	public StorageIntentCenter putExtra(String key, Object value) {
		StoragePool.storage(mark, new StorageKey(key), value);
		handed.put(mark + key, value);
		return this;
	}

	public void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(STORAGE_MARK, mark);
		context.startActivity(intent);
	}

	public static <T> T getExtra(Intent intent, String key, Class<T> cls) {
		String mark = intent.getStringExtra(STORAGE_MARK);
		// Returns null when the Intent carries no mark, and also when nothing is stored under the
		// key.
		T value = mark == null ? null : cls.cast(StoragePool.remove(mark, new StorageKey(key)));
		handed.remove(mark + key);
		return value;
	}
}
