/*
 * Pairs a category string with a content value whose type T is chosen wherever the class is used,
 * so one wrapper can carry different kinds of message body.
 */
package com.galdalor.ruitian.model;

/**
 * 服务号消息：类别加内容
 */
public class MessageData<T> {

    private String MessageCategory;//消息类别，如 message.service.task
    private T MessageContent;

    public String getMessageCategory() {
        return MessageCategory;
    }

    public void setMessageCategory(String messageCategory) {
        MessageCategory = messageCategory;
    }

    public T getMessageContent() {
        return MessageContent;
    }

    public void setMessageContent(T messageContent) {
        MessageContent = messageContent;
    }
}
