/*
 * Stand-in for JMessage's cn.jpush.im.android.api.content.EventNotificationContent. The in-JVM IM
 * stand-in has no group events, so it never sends one; JPushEvent only switches on its type.
 */
package cn.jpush.im.android.api.content;

public class EventNotificationContent extends MessageContent {

    private final EventNotificationType type;

    public EventNotificationContent(EventNotificationType type) {
        this.type = type;
    }

    public EventNotificationType getEventNotificationType() {
        return type;
    }

    public enum EventNotificationType {
    }
}
