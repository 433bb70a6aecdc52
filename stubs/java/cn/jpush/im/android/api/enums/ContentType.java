/*
 * Stand-in for JMessage's cn.jpush.im.android.api.enums.ContentType: the kinds of message content the
 * in-JVM IM stand-in carries.
 */
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, eventNotification
}
