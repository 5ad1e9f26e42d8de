// Stand-in for the JMessage chat SDK (cn.jpush.im): messages go through the stand-in server's chat relay.
package cn.jpush.im.android.api.model;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;

/** The signed-in user's chat with one person or group: its messages, oldest first, and unread count. */
public class Conversation {
    private final ConversationType type;
    private final String targetId;
    private final Object targetInfo;
    final List<Message> messages = new ArrayList<>();
    int unReadMsgCnt;

    Conversation(ConversationType type, String targetId, Object targetInfo) {
        this.type = type;
        this.targetId = targetId;
        this.targetInfo = targetInfo;
    }

    /** The existing conversation with this user, or a new empty one; null when nobody is signed in. */
    public static Conversation createSingleConversation(String userName) {
        return ChatStore.conversation(ConversationType.single, userName, true);
    }

    public static Conversation createGroupConversation(long groupId) {
        return ChatStore.conversation(ConversationType.group, String.valueOf(groupId), true);
    }

    public ConversationType getType() {
        return type;
    }

    /** The other user's name, or the group id as text. */
    public String getTargetId() {
        return targetId;
    }

    /** UserInfo for a single chat, GroupInfo for a group. */
    public Object getTargetInfo() {
        return targetInfo;
    }

    public String getTitle() {
        return type == ConversationType.single ? ((UserInfo) targetInfo).getDisplayName() : ((GroupInfo) targetInfo).getGroupName();
    }

    public Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Time of the latest message, 0 when there is none. */
    public long getLastMsgDate() {
        Message latest = getLatestMessage();
        return latest == null ? 0 : latest.getCreateTime();
    }

    /** Up to limit messages, newest first, skipping the offset newest ones. */
    public List<Message> getMessagesFromNewest(int offset, int limit) {
        List<Message> list = new ArrayList<>();
        for (int i = messages.size() - 1 - offset; i >= 0 && list.size() < limit; i--) {
            list.add(messages.get(i));
        }
        return list;
    }

    public Message getMessage(int id) {
        for (Message message : messages) {
            if (message.getId() == id) {
                return message;
            }
        }
        return null;
    }

    public int getUnReadMsgCnt() {
        return unReadMsgCnt;
    }

    /** Sets the unread count to 0, here and in the relay. */
    public boolean resetUnreadCount() {
        unReadMsgCnt = 0;
        ChatStore.markRead(this);
        return true;
    }

    public Message createSendTextMessage(String text) {
        return ChatStore.newOutgoing(this, new TextContent(text));
    }

    public Message createSendImageMessage(File file) throws FileNotFoundException {
        MessageContent content = new ImageContent(file);
        return ChatStore.newOutgoing(this, content);
    }
}
