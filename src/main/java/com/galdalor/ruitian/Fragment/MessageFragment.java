/*
 * Lists JMessage chat conversations and keeps them current. The list is rebuilt from
 * JMessageClient in onResume and on pull-to-refresh. The onEvent handlers move a conversation to
 * the top when a message, a roaming sync or an offline batch arrives. The fragment registers as an
 * event receiver while its view is built and unregisters in onDestroyView, so events reach it only
 * while the view exists. Tapping a row clears its unread count and opens the chat.
 */
package com.galdalor.ruitian.Fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.MessageReceiptStatusChangeEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galdalor.ruitian.JPush.MessageActivity;
import com.galdalor.ruitian.JPush.adapter.ConversationAdapter;
import com.galdalor.ruitian.JPush.view.MyRefrashHeader;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.L;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment{
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView message_list;
    /**
     * Shared with the adapter and cleared and refilled in place rather than replaced, so the
     * adapter keeps seeing the same list.
     */
    private List<Conversation> conversationList;
    private ConversationAdapter conversationAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg,container,false);
        initview(view);
        return view;
    }

    private void initview(View view) {

        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smartRefresh);
        smartRefreshLayout.setRefreshHeader(new MyRefrashHeader(getContext()));
        message_list = (RecyclerView) view.findViewById(R.id.message_list);
        conversationList = new ArrayList<>();
        conversationAdapter = new ConversationAdapter(conversationList, getContext());
        message_list.setAdapter(conversationAdapter);
        message_list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Sets up pull-to-refresh only; the list is first filled in onResume.
        initJGConversationList();


        conversationAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Any type other than single is treated as a group and opened by group id; a
                // single chat is opened by the other user's name.
                ConversationType type = conversationList.get(position).getType();
                Conversation conversation = conversationList.get(position);
                // The unread count is reset before the chat opens, and only this row is redrawn.
                conversation.resetUnreadCount();
                conversationAdapter.notifyItemChanged(position);
                if (ConversationType.single == type) { //点击的单聊消息列表
                    UserInfo targetUserInfo = (UserInfo) conversation.getTargetInfo();
                    MessageActivity.show(getContext(), targetUserInfo.getUserName());
                } else {//点击的群聊消息列表

                    GroupInfo groupInfo = (GroupInfo) conversation.getTargetInfo();
                    MessageActivity.show(getContext(), groupInfo.getGroupID());
                }

            }
        });
        // This registration pairs with unRegisterEventReceiver in onDestroyView, and each new view
        // registers again.
        JMessageClient.registerEventReceiver(this);
    }


    void initJGConversationList() {
        // Load-more is turned off because the whole list comes back at once.
        smartRefreshLayout.setEnableLoadmore(false);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getMessageList();
                // getMessageList runs synchronously, so the refresh header closes right after the
                // list is rebuilt.
                smartRefreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Copies the current conversations, leaving out any without a latest message, so empty
     * conversations never appear. A null result leaves the shown list unchanged.
     */
    public void getMessageList() {
        List<Conversation> conversationList1 = JMessageClient.getConversationList();
        if (conversationList1 != null) {
            conversationList.clear();
            for (Conversation conversation : conversationList1) {
                if (conversation.getLatestMessage() != null) {
                    conversationList.add(conversation);
                }
            }
            conversationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {

        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroyView();
    }

    /**
     * Moves the conversation of an incoming message to the top. The adapter is touched only inside
     * runOnUiThread, because this handler is not the main-thread variant.
     */
    public void onEvent(MessageEvent event) {

        Log.e("conversition","收到消息");
        Message msg = event.getMessage();
        if (msg.getTargetType() == ConversationType.group) { // 接收到了群消息
            long groupId = ((GroupInfo) msg.getTargetInfo()).getGroupID();
            final Conversation conv = JMessageClient.getGroupConversation(groupId);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    conversationAdapter.setToTop(conv);
                }
            });
        } else { // 接收到了单聊消息
            final UserInfo userInfo = (UserInfo) msg.getTargetInfo();
            String targetId = userInfo.getUserName();
            final Conversation conv = JMessageClient.getSingleConversation(targetId);
            // When no local conversation exists for the sender, nothing is updated.
            if (conv != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        conversationAdapter.setToTop(conv);
                        // When the user has an avatar, the bitmap is fetched and the list is
                        // redrawn only on response code 0.
                        if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                            userInfo.getAvatarBitmap(new GetAvatarBitmapCallback() {
                                @Override
                                public void gotResult(int responseCode, String responseMessage, Bitmap avatarBitmap) {
                                    if (responseCode == 0) { // 获取头像成功
                                        conversationAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    // 监听会话漫游消息同步完成事件
    public void onEvent(ConversationRefreshEvent event) {
        L.e("MainActivity", "漫游完成 reason:" + event.getReason());
        final Conversation conv = event.getConversation();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                conversationAdapter.setToTop(conv);
            }
        });

    }

    // 监听离线消息事件
    public void onEvent(OfflineMessageEvent event) {
        // Offline messages bring their conversation to the top in the same way, again through the
        // UI thread.
        final Conversation conv = event.getConversation();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                conversationAdapter.setToTop(conv);
            }
        });
    }

    /**
     * The main-thread variant runs on the UI thread, so the adapter is refreshed directly when a
     * read receipt status changes.
     */
    public void onEventMainThread(MessageReceiptStatusChangeEvent event) {
        L.e("StatusChang","  d");
        conversationAdapter.notifyDataSetChanged();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onResume() {
        super.onResume();
        getMessageList();
    }
}
