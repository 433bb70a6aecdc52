/*
 * Opens a file read-only and reads slices at given offsets; the file is closed once a read reaches
 * its end.
 */
package com.tencent.android.talk.net;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Reads a file slice by slice.
 */
class FileAccessI {
  private final RandomAccessFile file;

  FileAccessI(String path, long pos) throws IOException {
    file = new RandomAccessFile(path, "r");
    file.seek(pos);
  }

  Long getLength() throws IOException {
    return file.length();
  }

  synchronized SliceData readSlice(long offset, int len) throws IOException {
    byte[] data = new byte[len];
    file.seek(offset);
    // A read at the end of the file returns -1, which is clamped to 0 here.
    int read = Math.max(file.read(data, 0, len), 0);
    if (offset + read >= file.length()) {
      file.close();
    }
    // After a short read, the data is copied and trimmed to the bytes actually read.
    return new SliceData(read, read == len ? data : Arrays.copyOf(data, read));
  }
}
