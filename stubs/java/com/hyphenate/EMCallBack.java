/*
 * Stand-in for Hyphenate's (Easemob) com.hyphenate.EMCallBack: the callback of the in-JVM account
 * stand-in EMClient. Only the members EMPush calls.
 */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
