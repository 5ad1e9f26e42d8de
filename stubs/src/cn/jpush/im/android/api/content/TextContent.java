// Stand-in for the JMessage chat SDK (cn.jpush.im): messages go through the stand-in server's chat relay.
package cn.jpush.im.android.api.content;

import com.google.gson.JsonObject;

import cn.jpush.im.android.api.enums.ContentType;

public class TextContent extends MessageContent {
    private final String text;

    public TextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.text;
    }

    /** {"text":"...","extras":{}} */
    @Override
    public String toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.add("extras", new JsonObject());
        return o.toString();
    }
}
