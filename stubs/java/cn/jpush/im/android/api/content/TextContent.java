/*
 * Stand-in for JMessage's cn.jpush.im.android.api.content.TextContent: the body of a text message.
 */
package cn.jpush.im.android.api.content;

public class TextContent extends MessageContent {

    private final String text;

    public TextContent(String text) {
        this.text = text;
    }
}
