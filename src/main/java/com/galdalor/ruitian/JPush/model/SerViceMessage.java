/*
 * Both fields are private with no setters or constructor, so only reflection, as a JSON parser
 * uses, fills them.
 */
package com.galdalor.ruitian.JPush.model;

import com.galdalor.ruitian.model.MessageData;

/**
 * 消息内容的 JSON（{"text":"...","extras":{...}}）：extras 是带类别的 MessageData，text 是文字。
 */
public class SerViceMessage {
    private String text;
    private MessageData<String> extras;

    public String getText() {
        return text;
    }

    public MessageData<String> getExtras() {
        return extras;
    }
}
