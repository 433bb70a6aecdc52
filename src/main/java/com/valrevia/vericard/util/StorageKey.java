/*
 * Wraps a string so that keys holding equal strings are equal and hash alike.
 */
package com.valrevia.vericard.util;

/**
 * StoragePool 中一个对象的键
 */
public class StorageKey {

	private final String key;

	public StorageKey(String key) {
		this.key = key;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StorageKey && key.equals(((StorageKey) o).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}
}
