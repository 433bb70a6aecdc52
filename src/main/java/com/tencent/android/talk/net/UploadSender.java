package com.tencent.android.talk.net;

import android.content.Context;

import com.tencent.android.talk.log.LogUtil;
import com.tencent.android.talk.net.ImageInfo.SliceInfo;
import com.tencent.teg.util.ConstantUtil;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Speaks the upload protocol: a POST to the upload URL with type (meta or fragment), md5 (the
 * file's), index, uploadType, appkey, deviceid and channel in the query. A meta request carries
 * the meta JSON; a fragment carries the slice, with its MD5 (sliceMd5) and the file's slice count.
 * The reply is JSON: status, url (the result once the file is complete), data (for 10006 the
 * indexes the server holds by file MD5, for 10001 the md5 and index of the slice to send again).
 */
public class UploadSender {
  public String resultUrl;
  private final HashMap map;
  private final String appKey;
  private final String deviceId;
  private final String channel;
  private final RequestManager manager;
  private NetRequest lastRequest;
  private String fileType;
  private String picMd5;
  private int index;
  private String json;
  private int uploadType;
  private String resultCode = "0";
  private int status;
  private JSONObject responseJson;

  public UploadSender(Context context, HashMap map, String appKey, String deviceId, String channel) {
    this.map = map;
    this.appKey = appKey;
    this.deviceId = deviceId;
    this.channel = channel;
    this.manager = RequestManager.create(context);
  }

  public void prepare(String fileType, String picMd5, int index, String json, int uploadType) {
    this.fileType = fileType;
    this.picMd5 = picMd5;
    this.index = index;
    this.json = json;
    this.uploadType = uploadType;
  }

  public void send(RequestCallback callback, boolean isGet) {
    try {
      StringBuilder url = new StringBuilder(ConstantUtil.INSTANTCE.getUpPicUrl())
          .append("?type=").append(fileType).append("&md5=").append(picMd5)
          .append("&index=").append(index).append("&uploadType=").append(uploadType)
          .append("&appkey=").append(URLEncoder.encode(appKey, "UTF-8"))
          .append("&deviceid=").append(URLEncoder.encode(deviceId, "UTF-8"))
          .append("&channel=").append(URLEncoder.encode(channel, "UTF-8"));
      NetRequest request = new NetRequest();
      request.isGet = isGet;
      if ("fragment".equals(fileType)) {
        ImageInfo info = (ImageInfo) map.get(picMd5);
        SliceInfo slice = (SliceInfo) info.getSlices().get(index);
        url.append("&sliceMd5=").append(slice.getMd5()).append("&count=").append(info.getSlices().size());
        request.entity = slice.getEntity();
      } else {
        request.entity = new ByteArrayEntity(json.getBytes("UTF-8"));
      }
      request.url = new URL(url.toString());
      request.userAgent = "IMCloud-Android";
      request.onlineHost = request.url.getHost();
      request.callback = callback;
      lastRequest = request;
      manager.send(request);
    } catch (Exception e) {
      LogUtil.log("XGUploadLog", "send error", e);
      callback.onResult(false, "-1");
    }
  }

  /**
   * Drops the requests still waiting for a requester thread.
   */
  public void close() {
    if (lastRequest != null) {
      manager.cancel(lastRequest);
    }
  }

  void setResult(boolean ok, String body) {
    resultCode = ok ? "0" : body;
    status = 0;
    resultUrl = null;
    responseJson = null;
    if (ok) {
      try {
        JSONObject reply = new JSONObject(body);
        status = reply.getInt("status");
        resultUrl = reply.optString("url", null);
        responseJson = reply.optJSONObject("data");
      } catch (Exception e) {
        status = -1;
      }
    }
  }

  public String getResultCode() {
    return resultCode;
  }

  public int getStatus() {
    return status;
  }

  public JSONObject getResponseJson() {
    return responseJson;
  }

  public SliceEntry nextSlice() {
    return new SliceEntry(responseJson.optString("md5"), responseJson.optInt("index"));
  }
}
