package com.tencent.android.talk.net;

/**
 * A slice the server asks for again: the key of its file in the upload map (the file's MD5) and its
 * index.
 */
class SliceEntry {
  private final String path;
  private final int index;

  SliceEntry(String path, int index) {
    this.path = path;
    this.index = index;
  }

  String getPath() {
    return path;
  }

  int getIndex() {
    return index;
  }
}
