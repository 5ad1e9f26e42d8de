// Stand-in for the JMessage chat SDK (cn.jpush.im): messages go through the stand-in server's chat relay.
// Events are delivered to every registered receiver's public onEvent / onEventMainThread method
// whose parameter type matches; both kinds run on the main thread here.
package cn.jpush.im.android.api;

import android.content.Context;

import java.util.List;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.ChatStore;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {

    /** Gives the client the app's context: server address, notifications and file cache. */
    public static void init(Context context) {
        ChatStore.init(context);
    }

    public static void registerEventReceiver(Object receiver) {
        ChatStore.register(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        ChatStore.unregister(receiver);
    }

    /** Signs in to the relay; the callback runs on the main thread, then unread history arrives as events. */
    public static void login(String userName, String password, BasicCallback callback) {
        ChatStore.login(userName, password, callback);
    }

    /** Signs out here: polling stops and the conversations are dropped (no event is sent). */
    public static void logout() {
        ChatStore.logout();
    }

    /** The signed-in user's conversations, latest message first; null when nobody is signed in. */
    public static List<Conversation> getConversationList() {
        return ChatStore.conversationList();
    }

    public static Conversation getSingleConversation(String userName) {
        return ChatStore.conversation(ConversationType.single, userName, false);
    }

    public static Conversation getGroupConversation(long groupId) {
        return ChatStore.conversation(ConversationType.group, String.valueOf(groupId), false);
    }

    /** While a conversation is entered its messages show no notification and count as read. */
    public static void enterSingleConversation(String userName) {
        ChatStore.enter(ConversationType.single, userName);
    }

    public static void enterGroupConversation(long groupId) {
        ChatStore.enter(ConversationType.group, String.valueOf(groupId));
    }

    public static void exitConversation() {
        ChatStore.exit();
    }

    public static int getAllUnReadMsgCount() {
        return ChatStore.unreadTotal();
    }

    public static void sendMessage(Message message, MessageSendingOptions options) {
        ChatStore.send(message, options != null && options.isNeedReadReceipt());
    }
}
