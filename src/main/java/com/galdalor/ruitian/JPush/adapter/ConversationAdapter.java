/*
 * Binds JPush conversations to rows with BaseQuickAdapter. convert fills each row from getTitle,
 * getSummary and the unread count. getTitle picks a local store by markers in the peer's user
 * name. getSummary parses text content as MessageData JSON and turns its category into a short
 * label. setToTop reorders mData directly, always on the main thread.
 */
package com.galdalor.ruitian.JPush.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.TimeUtil;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.manager.MemberManager;
import com.galdalor.ruitian.manager.ServiceManager;
import com.galdalor.ruitian.model.Members;
import com.galdalor.ruitian.model.MessageData;

import java.util.Iterator;
import java.util.List;

/**
 * 会话列表adapter: one row per conversation with the contact's name, a summary of the latest
 * message, its time and the unread count.
 */
public class ConversationAdapter extends BaseQuickAdapter<Conversation, BaseViewHolder> {
    /**
     * Needed for the singleton store lookups in getTitle.
     */
    private Context context;

    public ConversationAdapter(@Nullable List<Conversation> data, Context context) {
        super(R.layout.item_conversation, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Conversation item) {
        helper.setText(R.id.conversation_name, getTitle(item));
        Message latest = item.getLatestMessage();
        helper.setText(R.id.conversation_last_msg, latest == null ? "" : getSummary(latest));
        // An empty conversation shows neither a summary nor a time.
        helper.setText(R.id.conversation_time, latest == null ? "" : TimeUtil.getChatTime(latest.getCreateTime()));
        int unread = item.getUnReadMsgCnt();
        // The badge shows only when the unread count is above 0 and is gone otherwise.
        helper.setGone(R.id.conversation_unread, unread > 0);
        // A count of 150 shows "99+", and 5 shows "5".
        helper.setText(R.id.conversation_unread, unread > 99 ? "99+" : String.valueOf(unread));
        // Every row uses the same placeholder avatar.
        helper.setImageResource(R.id.conversation_avatar, R.drawable.contact_person);
    }

    /**
     * Moves the conversation to the top of the list, adding it when it is not shown yet. Safe from
     * any thread: the list changes on the main thread.
     */
    public void setToTop(final Conversation conversation) {
        if (conversation == null) {
            return;
        }
        // Off the main thread, the call is re-posted to the main looper and this call returns. The
        // re-posted call then passes this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setToTop(conversation);
                }
            });
            return;
        }
        // Every entry with the same type and target id is removed, duplicates included, and then
        // the conversation is inserted at index 0. For [A, B, C], setToTop(C) gives [C, A, B]; a
        // new D gives [D, A, B, C].
        Iterator<Conversation> iterator = mData.iterator();
        while (iterator.hasNext()) {
            Conversation shown = iterator.next();
            if (shown.getType() == conversation.getType() && shown.getTargetId().equals(conversation.getTargetId())) {
                iterator.remove();
            }
        }
        mData.add(0, conversation);
        // A full refresh, because the positions of the rows in between have shifted.
        notifyDataSetChanged();
    }

    /** The name from the local stores (colleague, customer or service account), else the chat's own title. */
    private String getTitle(Conversation conversation) {
        String name = null;
        if (conversation.getType() == ConversationType.single) {
            // A single chat's target is cast to UserInfo; any other type is treated as a group and
            // cast to GroupInfo.
            String userName = ((UserInfo) conversation.getTargetInfo()).getUserName();
            // "_s_" is checked before "_c_", so a name that contains both goes to the service
            // lookup.
            if (userName.contains("_s_")) {
                name = ServiceManager.getInstance(context).getServiceName(userName);
            } else if (userName.contains("_c_")) {
                Members member = MemberManager.getInstance(context).getMemberByUserName(userName);
                name = member == null ? null : member.getRealName();
            } else {
                name = DepartmentManager.getInstance(context).getManager(userName);
            }
        } else {
            name = ((GroupInfo) conversation.getTargetInfo()).getGroupName();
        }
        // A null or empty name from the stores falls back to the conversation's own title.
        return TextUtils.isEmpty(name) ? conversation.getTitle() : name;
    }

    /** The text of a message's MessageData, or a tag for a photo, voice or file. */
    private String getSummary(Message message) {
        // Any content that is not TextContent is labelled as a picture.
        if (!(message.getContent() instanceof TextContent)) {
            return "[图片]";
        }
        String text = ((TextContent) message.getContent()).getText();
        MessageData<String> messageData = JsonUtil.fromJson(text, new TypeToken<MessageData<String>>() {
        }.getType());
        // When the parse yields null or no category, the raw text is shown as it is.
        if (messageData == null || TextUtils.isEmpty(messageData.getMessageCategory())) {
            return text;
        }
        // Each known category maps to its own text or label. Any other category falls through to
        // the generic "[消息]".
        switch (messageData.getMessageCategory()) {
            case "message.msg":
                return messageData.getMessageContent();
            case "message.photo":
                return "[图片]";
            case "message.video":
                return "[语音]";
            case "message.file":
                return "[文件]";
            default:
                return "[消息]";
        }
    }
}
