/*
 * Reads a whole file into a byte array or writes a byte array to a file, reporting failure as null
 * or false instead of throwing.
 */
package com.valrevia.vericard.util;

import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class FileUtils {

	private FileUtils() {
	}

	/**
	 * The file length sets the buffer size and a single read fills it. An empty file, end-of-file
	 * or any exception returns null.
	 */
	public static byte[] readData(String path) {
		try {
			RandomAccessFile resRAFile = new RandomAccessFile(path,"r");
			int fileLen = (int) resRAFile.length();
			if (fileLen <= 0) {
				return null;
			}
			byte[] readFileBuff = new byte[fileLen];
			int readResCnt = resRAFile.read(readFileBuff, 0, fileLen);
			if (readResCnt == -1) {
				return null;
			}
			resRAFile.close();
			return readFileBuff;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Replaces any existing file content; the stream is closed in finally even when the write
	 * fails.
	 */
	public static boolean writeData(String path, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(data, 0, data.length);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
