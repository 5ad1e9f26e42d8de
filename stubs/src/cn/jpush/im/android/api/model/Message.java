// Stand-in for the JMessage chat SDK (cn.jpush.im): messages go through the stand-in server's chat relay.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

/**
 * One chat message. getId() is a local id, unique in this process; the relay's id is kept apart.
 * For a single chat the target is the other person (the sender of a received message).
 */
public class Message {
    private final int id;
    long serverId;
    private final ConversationType targetType;
    private final Object targetInfo;
    private final UserInfo fromUser;
    private final MessageContent content;
    private final MessageDirect direct;
    MessageStatus status;
    long createTime;
    BasicCallback onSendCompleteCallback;

    Message(int id, Conversation conversation, UserInfo fromUser, MessageContent content, MessageDirect direct,
            MessageStatus status, long createTime) {
        this.id = id;
        this.targetType = conversation.getType();
        this.targetInfo = conversation.getTargetInfo();
        this.fromUser = fromUser;
        this.content = content;
        this.direct = direct;
        this.status = status;
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public ConversationType getTargetType() {
        return targetType;
    }

    /** UserInfo for a single chat, GroupInfo for a group. */
    public Object getTargetInfo() {
        return targetInfo;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public MessageContent getContent() {
        return content;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public long getCreateTime() {
        return createTime;
    }

    /** Called on the main thread when the relay has answered a send of this message. */
    public void setOnSendCompleteCallback(BasicCallback callback) {
        this.onSendCompleteCallback = callback;
    }
}
