/*
 * Stand-in for JMessage's cn.jpush.im.android.api.content.MessageContent: a message body with string
 * extras, as carried by the in-JVM IM stand-in.
 */
package cn.jpush.im.android.api.content;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageContent {

    private final Map<String, String> stringExtras = new HashMap<String, String>();

    public Map<String, String> getStringExtras() {
        return stringExtras;
    }

    public void setExtras(Map<String, String> extras) {
        stringExtras.putAll(extras);
    }
}
