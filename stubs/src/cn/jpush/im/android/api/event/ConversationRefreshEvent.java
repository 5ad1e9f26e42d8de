// Stand-in for the JMessage chat SDK (cn.jpush.im): messages go through the stand-in server's chat relay.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Conversation;

/** A conversation's history was synced from the relay after login (no unread messages in it). */
public class ConversationRefreshEvent {

    public enum Reason {
        MSG_ROAMING_COMPLETE
    }

    private final Conversation conversation;
    private final Reason reason;

    public ConversationRefreshEvent(Conversation conversation, Reason reason) {
        this.conversation = conversation;
        this.reason = reason;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public Reason getReason() {
        return reason;
    }
}
