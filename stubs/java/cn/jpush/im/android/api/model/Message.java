/*
 * Stand-in for JMessage's cn.jpush.im.android.api.model.Message: a message to one user of the in-JVM
 * IM stand-in JMessageClient.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;

/**
 * Holds a target user name, content type and body, each fixed at construction.
 */
public class Message {

    private final String targetName;
    private final ContentType contentType;
    private final MessageContent content;

    public Message(String targetName, ContentType contentType, MessageContent content) {
        this.targetName = targetName;
        this.contentType = contentType;
        this.content = content;
    }

    public String getTargetName() {
        return targetName;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public MessageContent getContent() {
        return content;
    }
}
