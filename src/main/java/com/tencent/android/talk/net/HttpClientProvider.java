package com.tencent.android.talk.net;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

/**
 * The HTTP client the requester threads share, with pooled connections and the upload timeouts.
 */
class HttpClientProvider extends DefaultHttpClient {

  HttpClientProvider(Context context) {
    super(new PoolingClientConnectionManager());
    HttpConnectionParams.setConnectionTimeout(getParams(), 15 * 1000);
    HttpConnectionParams.setSoTimeout(getParams(), 30 * 1000);
  }
}
