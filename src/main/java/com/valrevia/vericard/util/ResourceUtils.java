/*
 * Reads a raw resource fully into a byte array, returning null instead of throwing on failure.
 */
package com.valrevia.vericard.util;

import android.content.res.Resources;

import java.io.InputStream;

public final class ResourceUtils {
	
	private static final String TAG = "ResourceUtils";

	private ResourceUtils() {
	}

	/**
	 * The buffer is sized from available() and filled by a single read. A zero length,
	 * end-of-stream or any exception returns null.
	 */
	public static byte[] readRawData(Resources resources, int id) {
		byte[] data = null;
		try {
			InputStream stream = resources.openRawResource(id);
			if (stream == null) {
				return null;
			}
			int dataLen = stream.available();
			if (dataLen <= 0) {
				return null;
			}
			data = new byte[dataLen];
			int readResCnt = stream.read(data, 0, dataLen);
			if (readResCnt == -1) {
				return null;
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return data;
	}
}
