/*
 * A mutable bean for one file to upload. UploadSender finds an ImageInfo by the file's MD5 in its
 * upload map, takes the slice whose list position matches the request index, and sends that
 * slice's entity and MD5. The list size is sent as the slice count, so the list position is the
 * index the server sees.
 */
package com.tencent.android.talk.net;

import org.apache.http.entity.ByteArrayEntity;

import java.util.ArrayList;

/**
 * A file to upload: its path, MD5, length and slices.
 */
public class ImageInfo {
  private String path;
  private int picIndex;
  /**
   * The file's MD5, which is also the key of this object in the upload map.
   */
  private String md5;
  private int length;
  /**
   * Callers fill this list through getSlices; its order defines the slice indexes.
   */
  private final ArrayList<SliceInfo> slices = new ArrayList<SliceInfo>();

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public int getPicIndex() {
    return picIndex;
  }

  public void setPicIndex(int picIndex) {
    this.picIndex = picIndex;
  }

  public void setMd5(String md5) {
    this.md5 = md5;
  }

  public void setLength(int length) {
    this.length = length;
  }

  /**
   * Returns the live list as a raw type, so callers add SliceInfo objects and cast them back
   * themselves.
   */
  public ArrayList getSlices() {
    return slices;
  }

  /**
   * One slice: its bytes, MD5, end offset in the file, size and index, and whether the server
   * holds it.
   */
  public static class SliceInfo {
    private String md5;
    /**
     * The request body sent for this slice, set separately from the raw data.
     */
    private ByteArrayEntity entity;
    private byte[] data;
    private int offset;
    private int size;
    private int index;
    private boolean uploaded;

    public String getMd5() {
      return md5;
    }

    public void setMd5(String md5) {
      this.md5 = md5;
    }

    public ByteArrayEntity getEntity() {
      return entity;
    }

    public void setEntity(ByteArrayEntity entity) {
      this.entity = entity;
    }

    public void setData(byte[] data) {
      this.data = data;
    }

    public void setOffset(int offset) {
      this.offset = offset;
    }

    public void setSize(int size) {
      this.size = size;
    }

    public void setIndex(int index) {
      this.index = index;
    }

    public boolean isUploaded() {
      return uploaded;
    }

    public void setUploaded(boolean uploaded) {
      this.uploaded = uploaded;
    }
  }
}
