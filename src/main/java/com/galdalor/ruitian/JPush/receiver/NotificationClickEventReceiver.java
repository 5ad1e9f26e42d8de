/*
 * Opens the message screen for the conversation behind a clicked notification and clears that
 * conversation's unread count. Building an instance registers it with JMessageClient, which then
 * hands NotificationClickEvent objects to onEvent. The handler picks a single or group
 * conversation from the message's target type and passes the user name or group ID to the activity
 * as an intent extra.
 */
package com.galdalor.ruitian.JPush.receiver;

import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.galdalor.ruitian.JPush.MessageActivity;

/**
 * 点击通知后打开对应会话的消息界面
 */
public class NotificationClickEventReceiver {
    private Context mContext;

    public NotificationClickEventReceiver(Context context) {
        this.mContext = context;
        // Events reach onEvent only after this registration, so building the object is what turns
        // the receiver on.
        JMessageClient.registerEventReceiver(this);
    }

    public void onEvent(NotificationClickEvent event) {
        if (null != event) {
            Message msg = event.getMessage();
            if (null != msg) {
                Conversation conversation;

                ConversationType type = msg.getTargetType();
                Intent notificationIntent = new Intent(mContext, MessageActivity.class);
                // Any target type other than single is treated as a group, so its target info is
                // cast to GroupInfo.
                if (type == ConversationType.single) {
                    UserInfo userInfo = (UserInfo) msg.getTargetInfo();
                    conversation = JMessageClient.getSingleConversation(userInfo.getUserName());
                    notificationIntent.putExtra("targetUserName", userInfo.getUserName());
                } else {
                    GroupInfo groupInfo = (GroupInfo) msg.getTargetInfo();
                    notificationIntent.putExtra("groupId", groupInfo.getGroupID());
                    conversation = JMessageClient.getGroupConversation(groupInfo.getGroupID());
                }
                // The unread count is cleared before the activity opens, so the screen does not
                // show this conversation as unread.
                conversation.resetUnreadCount();
                // NEW_TASK lets the activity start from a context that is not an activity, and
                // CLEAR_TOP brings back an existing MessageActivity by closing the screens above
                // it.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(notificationIntent);
            }
        }
    }

}
