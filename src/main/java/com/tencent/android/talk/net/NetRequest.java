package com.tencent.android.talk.net;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.net.URL;
import java.util.List;

/**
 * One HTTP request for RequestManager; its result goes to callback.onResult.
 */
class NetRequest {
  boolean isGet;
  URL url;
  List<NameValuePair> params;
  HttpEntity entity;
  String userAgent;
  String onlineHost;
  RequestCallback callback;
}
