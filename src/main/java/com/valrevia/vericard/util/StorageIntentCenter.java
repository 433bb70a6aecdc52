package com.valrevia.vericard.util;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * 在界面之间传递对象：对象放进 StoragePool，Intent 里只带存放的标记
 */
public class StorageIntentCenter {

	private static final String STORAGE_MARK = "storage_mark";

	private final String mark = UUID.randomUUID().toString();

	public StorageIntentCenter putExtra(String key, Object value) {
		StoragePool.storage(mark, new StorageKey(key), value);
		return this;
	}

	public void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(STORAGE_MARK, mark);
		context.startActivity(intent);
	}

	public static <T> T getExtra(Intent intent, String key, Class<T> cls) {
		String mark = intent.getStringExtra(STORAGE_MARK);
		return mark == null ? null : cls.cast(StoragePool.remove(mark, new StorageKey(key)));
	}
}
