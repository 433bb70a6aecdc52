package com.tencent.teg.network.stream;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte pipe: what is written to the output stream is read back from the input stream in order.
 * A capacity of -1 means unbounded; a bounded stream still grows when written past it, the reader
 * keeps within remainingCapacity(). Reads never block: an empty stream reads -1.
 */
public final class ByteStream {

  private final int capacity;
  private byte[] buffer;
  private int start = 0;
  private int end = 0;

  private final OutputStream out = new OutputStream() {
    @Override
    public void write(int b) {
      write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) {
      put(b, off, len);
    }
  };

  private final InputStream in = new InputStream() {
    @Override
    public int read() {
      byte[] b = new byte[1];
      return read(b, 0, 1) == -1 ? -1 : b[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) {
      return take(b, off, len);
    }

    @Override
    public int available() {
      return ByteStream.this.available();
    }
  };

  public ByteStream(int capacity, boolean blocking) {
    this.capacity = capacity;
    this.buffer = new byte[capacity > 0 ? capacity : 4096];
  }

  public OutputStream getOutputStream() {
    return out;
  }

  public InputStream getInputStream() {
    return in;
  }

  public synchronized int available() {
    return end - start;
  }

  public synchronized int remainingCapacity() {
    return capacity < 0 ? Integer.MAX_VALUE : Math.max(0, capacity - available());
  }

  public synchronized void reset() {
    start = end = 0;
  }

  private synchronized void put(byte[] b, int off, int len) {
    if (end + len > buffer.length) {
      byte[] grown = new byte[Math.max(buffer.length, available() + len)];
      System.arraycopy(buffer, start, grown, 0, available());
      end -= start;
      start = 0;
      buffer = grown;
    }
    System.arraycopy(b, off, buffer, end, len);
    end += len;
  }

  private synchronized int take(byte[] b, int off, int len) {
    if (available() == 0) {
      return len == 0 ? 0 : -1;
    }
    int n = Math.min(len, available());
    System.arraycopy(buffer, start, b, off, n);
    start += n;
    if (start == end) {
      start = end = 0;
    }
    return n;
  }
}
