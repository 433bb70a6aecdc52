/*
 * Always reports zero receivers, whatever context is passed.
 */
package com.tencent.android.talk.data;

import android.content.Context;

/**
 * 另外接管消息的接收类的个数；大于0时IMCloudBaseReceiver不再回调。本app只有manifest中的接收类。
 */
public class ReceiverRegistry {

  public static int getCount(Context context) {
    return 0;
  }
}
