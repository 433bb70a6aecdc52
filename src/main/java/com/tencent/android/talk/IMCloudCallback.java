/*
 * Result callback: success with data and a code, or failure with a code and error text.
 */
package com.tencent.android.talk;

/**
 * 登录、发送消息的结果回调
 */
public interface IMCloudCallback {

  void onSuccess(Object data, int code);

  void onFail(Object data, int code, String error);
}
