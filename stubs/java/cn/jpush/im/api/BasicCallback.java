/*
 * Stand-in for JMessage's cn.jpush.im.api.BasicCallback: the result callback of the in-JVM IM
 * stand-in JMessageClient (responseCode 0 means success).
 */
package cn.jpush.im.api;

public abstract class BasicCallback {

    public abstract void gotResult(int responseCode, String responseMessage);
}
