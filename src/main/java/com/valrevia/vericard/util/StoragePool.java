/*
 * Keeps objects in groups named by a mark string, each group mapping a StorageKey to a weak
 * reference. The pool never keeps an object alive, so a lookup can find an entry whose object was
 * already collected.
 */
package com.valrevia.vericard.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class StoragePool {

	private StoragePool() {
	}

	/**
	 * The outer map is concurrent, but each group's map is a plain HashMap.
	 */
	private static ConcurrentHashMap<String, HashMap<StorageKey, WeakReference<Object>>> storageMapper = new ConcurrentHashMap<String, HashMap<StorageKey, WeakReference<Object>>>();

	/**
	 * A null key or value is ignored. mark must be non-null because ConcurrentHashMap rejects null
	 * keys. Storing under an existing key replaces the earlier reference.
	 */
	public static void storage(String mark, StorageKey index, Object s) {
		if ((index == null) || (s == null)) {
			return;
		}
		HashMap<StorageKey, WeakReference<Object>> hashMap = storageMapper.get(mark);
		if (hashMap == null) {
			hashMap = new HashMap<StorageKey, WeakReference<Object>>();
			storageMapper.put(mark, hashMap);
		}
		hashMap.put(index, new WeakReference<Object>(s));
	}

	/**
	 * The group is dropped once ABTextUtil.isEmpty reports it empty. The result is null when the
	 * key was absent or its object has been collected.
	 */
	public static Object remove(String mark, StorageKey index) {
		if (index == null) {
			return null;
		}
		HashMap<StorageKey, WeakReference<Object>> hashMap = storageMapper.get(mark);
		if (hashMap == null) {
			return null;
		}
		WeakReference<Object> old = hashMap.remove(index);
		if (ABTextUtil.isEmpty(hashMap)) {
			storageMapper.remove(mark);
		}
		return old != null ? old.get() : null;
	}

	public static HashMap<StorageKey, WeakReference<Object>> remove(String mark) {
		// This guard is needed because ConcurrentHashMap.remove throws on a null key; otherwise
		// the whole group is removed and returned.
		if (mark == null) {
			return null;
		}
		return storageMapper.remove(mark);
	}

	public static void clear() {
		storageMapper.clear();
	}
}
