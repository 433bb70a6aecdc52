package com.tencent.android.talk.net;

/**
 * Bytes read from a file for one slice.
 */
class SliceData {
  final long length;
  final byte[] data;

  SliceData(long length, byte[] data) {
    this.length = length;
    this.data = data;
  }
}
