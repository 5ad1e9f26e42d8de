/*
 * Renders JMessage chat messages as list rows: received messages go in left bubbles, sent ones in
 * right bubbles, and senders whose user name contains "_s_" get service cards. Each row first
 * decodes the message's JSON content into a MessageData category/content pair, falling back to
 * showing the raw JSON as plain text. The same adapter holds a FIFO queue that sends pending
 * messages one at a time; each send-complete callback removes the head and starts the next.
 * setmConv must be called before received ordinary messages are bound or setSendMsgs runs, because
 * both dereference mConv.
 */
package com.galdalor.ruitian.JPush.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.ChatWebview;
import com.galdalor.ruitian.GIF.MyTextViewEx;
import com.galdalor.ruitian.JPush.model.SerViceMessage;
import com.galdalor.ruitian.JPush.utils.DialogUtil;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.FileTools;
import com.galdalor.ruitian.Util.ImagPagerUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.OosUtils;
import com.galdalor.ruitian.Util.ServiceUtil;
import com.galdalor.ruitian.Util.StringUtil;
import com.galdalor.ruitian.Util.TimeUtil;
import com.galdalor.ruitian.Util.WebHelp;
import com.galdalor.ruitian.activity.PictureSkim;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.manager.MemberManager;
import com.galdalor.ruitian.manager.ServiceManager;
import com.galdalor.ruitian.model.GlideApp;
import com.galdalor.ruitian.model.MessageData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 单聊adapter
 */
public class MessageAdapter extends BaseQuickAdapter<Message, BaseViewHolder> {
    /**
     * Used for Glide loads, starting activities and manager lookups; showImage casts it to
     * Activity, so that path needs an Activity context.
     */
    private Context context;
    /**
     * Null until setmConv is called; its type decides whether sender names show, and setSendMsgs
     * resolves message ids through it.
     */
    private Conversation mConv;
    /**
     * The head is the message currently being sent; checkSendingImgMsg, setSendMsgs and the
     * completion callback in sendNextImgMsg all share it, so only one queued message is in flight
     * at a time.
     */
    private Queue<Message> mMsgQueue = new LinkedList<Message>(); //消息队列对象

    /**
     * Every row inflates the same layout, so convert must show or hide each sub-view explicitly on
     * every bind.
     */
    public MessageAdapter(Context context, @Nullable List<Message> data) {
        super(R.layout.single_chat_message_item, data);
        this.context = context;
    }

    public void setmConv(Conversation mConv) {
        this.mConv = mConv;
    }

    /**
     * Builds the timestamp flag, decodes the content into MessageData, then branches on direction:
     * received messages split into service cards and ordinary left bubbles, sent messages always
     * use right bubbles.
     */
    @Override
    protected void convert(BaseViewHolder helper, Message item) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sendDate = sdf.format(new Date(item.getCreateTime()));
        long longtime = item.getCreateTime();
        // The time header shows only when a message is more than five minutes after the previous
        // row; the first row (position 0) keeps false and never shows it.
        int position = helper.getAdapterPosition();
        boolean isShowTime = false;
        if (position > 0) {
            long lastTime = mData.get(position - 1).getCreateTime();
            // Example: previous row at 10:00:00 and this one at 10:05:01 gives 301000 ms, which is
            // over 300000, so the time shows; exactly 10:05:00 gives 300000 and it stays hidden.
            if (longtime - lastTime > 5 * 60 * 1000) {
                isShowTime = true;
            } else {
                isShowTime = false;
            }
        }
        final UserInfo mUserInfo = (UserInfo) item.getFromUser();
        MessageContent messageContent = item.getContent();
        L.e("消息", messageContent.toJson());
        String extras = messageContent.toJson();
        MessageData<String> messageData;
        // Three-stage decode: take extras from the parsed content, then parse its text field as
        // MessageData if category or content is empty, then fall back to treating the raw JSON as
        // a "message.msg" text. Any exception during parsing, such as a null extras or text
        // result, lands in the same fallback, so messageData always ends with a non-empty
        // category.
        try {
            SerViceMessage serViceMessage = JsonUtil.fromJson(extras, new TypeToken<SerViceMessage>() {
            }.getType());
            messageData = serViceMessage.getExtras();
            if (TextUtils.isEmpty(messageData.getMessageCategory()) || TextUtils.isEmpty(messageData.getMessageContent())) {
                messageData = (MessageData<String>) JsonUtil.fromJson(serViceMessage.getText(), new TypeToken<MessageData<String>>() {
                }.getType());
            }
            if (TextUtils.isEmpty(messageData.getMessageCategory()) || TextUtils.isEmpty(messageData.getMessageContent())) {
                messageData = new MessageData<String>();
                messageData.setMessageCategory("message.msg");
                messageData.setMessageContent(extras);
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageData = new MessageData<String>();
            messageData.setMessageCategory("message.msg");
            messageData.setMessageContent(extras);
        }
        // Hides the right side first so a recycled row that last showed a sent message does not
        // keep it.
        if (item.getDirect() == MessageDirect.receive) {
            helper.setGone(R.id.chat_hs_right, false);
            // Senders whose user name contains "_s_" are shown as service cards instead of a left
            // bubble.
            if (mUserInfo.getUserName().contains("_s_")) {
                helper.setGone(R.id.chat_hs_left, false);
                if (TextUtils.isEmpty(messageData.getMessageCategory())) {
                    helper.setGone(R.id.chat_service_linear, false);
                    helper.setGone(R.id.chat_service_linears, false);
                } else if (messageData.getMessageCategory().equals("message.service.task")) {
                    helper.setGone(R.id.chat_service, true);
                    helper.setGone(R.id.chat_service_linear, true);
                    helper.setGone(R.id.chat_service_linears, false);
                    // The service's photo is looked up by the sender's user name and loaded into
                    // the right-hand avatar view; an empty photo uses the default contact
                    // drawable.
                    String photo = ServiceManager.getInstance(context).getService(mUserInfo.getUserName()).getPhoto();
                    if (TextUtils.isEmpty(photo)) {
                        helper.setImageResource(R.id.chat_right_img, R.drawable.contact_person);
                    } else {
                        try {
                            // URL is the chat file host, the "comp_id" preference (1541 when
                            // unset), "/Photo/" and the file name; load errors are only logged so
                            // the rest of the row still binds.
                            GlideApp.with(context).load("http://img.chat-files.example/" + MyApplication.preferences.getInt("comp_id", 1541) + "/Photo/" + photo).into((ImageView) helper.getView(R.id.chat_right_img));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    helper.setText(R.id.chat_service_time, TimeUtil.getChatTime(longtime));
                    // Task content is itself JSON; if it does not parse to a ServiceUtil, the raw
                    // content becomes the flow name and no click listener is attached.
                    ServiceUtil sUtil = JsonUtil.fromJson(messageData.getMessageContent(), new TypeToken<ServiceUtil>() {
                    }.getType());
                    if (sUtil == null) {
                        helper.setText(R.id.chat_service_FlowName, messageData.getMessageContent().toString());
                    } else {
                        helper.setText(R.id.chat_service_FlowName, sUtil.getFlowName());
                        helper.setText(R.id.chat_service_title, sUtil.getTitle());
                        helper.setText(R.id.chat_service_date, sUtil.getSenderTime());
                        if (TextUtils.isEmpty(sUtil.getCover())) {
                            helper.setGone(R.id.chat_service_img, false);
                        } else {
                            helper.setGone(R.id.chat_service_img, true);
                            // The placeholder drawable is set first so a recycled view does not
                            // show the previous cover while Glide loads.
                            helper.setImageResource(R.id.chat_service_img, R.mipmap.chat_service_load);
                            GlideApp.with(context).load(sUtil.getCover()).into((ImageView) helper.getView(R.id.chat_service_img));
                        }
                        helper.setOnClickListener(R.id.chat_service_linear, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ChatWebview.class);
                                // The detail page URL is the web service base followed by
                                // message/View.aspx with the task id as the query parameter.
                                String httpurl = WebHelp.callWebservice(context) + "message/View.aspx?id=" + sUtil.getID();
                                intent.putExtra("httpurl", httpurl);
                                context.startActivity(intent);
                            }
                        });
                    }
                } else if (messageData.getMessageCategory().equals("message.service.news")) {
                    // News cards use the second linear layout and hide the task layout, the
                    // reverse of the task case above.
                    helper.setGone(R.id.chat_service, true);
                    helper.setGone(R.id.chat_service_linear, false);
                    helper.setGone(R.id.chat_service_linears, true);
                    helper.setText(R.id.chat_service_times, TimeUtil.getChatTime(longtime));
                    final ServiceUtil sUtils = JsonUtil.fromJson(messageData.getMessageContent(), new TypeToken<ServiceUtil>() {
                    }.getType());
                    // Returns early when the content is not ServiceUtil JSON, so body, cover and
                    // click handler are not set in this bind.
                    if (sUtils == null) {
                        helper.setText(R.id.chat_service_titles, messageData.getMessageContent());
                        return;
                    }
                    helper.setText(R.id.chat_service_titles, sUtils.getTitle());
                    try {
                        // The "" + prefix turns a null content into the text "null" instead of
                        // passing null; Html.fromHtml renders any markup in the body.
                        helper.setText(R.id.chat_service_bodys, Html.fromHtml("" + sUtils.getContent()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(sUtils.getCover())) {
                        helper.setGone(R.id.chat_service_imgs, false);
                    } else {
                        helper.setGone(R.id.chat_service_imgs, true);
                        helper.setImageResource(R.id.chat_service_imgs, R.mipmap.chat_service_load);
                        GlideApp.with(context).load(sUtils.getCover()).into((ImageView) helper.getView(R.id.chat_service_imgs));
                    }
                    helper.setOnClickListener(R.id.chat_service_linears, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ChatWebview.class);
                            String httpurl = WebHelp.callWebservice(context) + "message/View.aspx?id=" + sUtils.getID();
                            intent.putExtra("httpurl", httpurl);
                            context.startActivity(intent);
                        }
                    });
                }
            } else {
                // Hides the service card and all four content views first, then the category
                // switch re-shows exactly one, which keeps recycled rows from showing stale
                // content.
                helper.setGone(R.id.chat_hs_left, true);
                helper.setGone(R.id.chat_service, false);
                helper.setGone(R.id.chat_left_msg, false);
                helper.setGone(R.id.chat_left_msgimg, false);
                helper.setGone(R.id.chat_left_record, false);
                helper.setGone(R.id.chat_left_file, false);
                helper.setGone(R.id.chat_letf_time, isShowTime);
                helper.setText(R.id.chat_letf_time, sendDate);
                // Sender names are shown only in conversations that are not single, since in a
                // one-to-one chat the sender is implied.
                if (ConversationType.single == mConv.getType()) {
                    helper.setVisible(R.id.chat_left_name, false);
                } else {
                    helper.setVisible(R.id.chat_left_name, true);
                    helper.setText(R.id.chat_left_name, mUserInfo.getDisplayName());
                }
                // The avatar is resolved from the bare user name taken from the JID, then loaded
                // by setImagePhoto.
                setImagePhoto(StringUtil.getUserNameByJid(mUserInfo.getUserName()), (ImageView) helper.getView(R.id.chat_left_img));
                // Any category not matched below, including "message.location.get", leaves every
                // content view hidden, so the row shows only avatar and time.
                switch (messageData.getMessageCategory()) {
                    case "message.msg":
                        helper.setGone(R.id.chat_left_msg, true);
                        MyTextViewEx myTextViewEx = helper.getView(R.id.chat_left_msg);
                        myTextViewEx.insertGif(messageData.getMessageContent());
                        break;
                    case "message.file":
                        // File content has the form "displayName#storedName": index 0 is shown,
                        // and the click downloads index 1 from the company Chat folder. Example:
                        // "report.pdf#a1b2.pdf" shows report.pdf and fetches .../Chat/a1b2.pdf.
                        // Content without '#' has no index 1 for the click to read.
                        helper.setText(R.id.chat_left_filename, messageData.getMessageContent().split("#")[0]);
                        helper.setGone(R.id.chat_left_file, true);
                        // A final copy is needed because the anonymous listener can only capture
                        // effectively final locals, and messageData is reassigned above.
                        final MessageData<String> finalMessageData = messageData;
                        helper.setOnClickListener(R.id.chat_left_file, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FileTools.decodeFile(OosUtils.getImageURL100("http://img.chat-files.example/" + MyApplication.getInstance().getCompanyID() + "/Chat/"
                                        + finalMessageData.getMessageContent().split("#")[1]), context);
                            }
                        });
                        break;
                    case "message.photo":
                        ImageView pic = helper.getView(R.id.chat_left_msgimg);
                        // Limits the image to half the screen width, e.g. 540 px on a 1080 px-wide
                        // screen.
                        pic.setMaxWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.5));
                        // Photo content is the stored file name under the company Chat folder; the
                        // same URL is reused for the full-size viewer on click.
                        final String picUrl = OosUtils.getImageURL100("http://img.chat-files.example/" + MyApplication.getInstance().getCompanyID() + "/Chat/" + messageData.getMessageContent());
                        GlideApp.with(context).load(picUrl).into(pic);
                        helper.setGone(R.id.chat_left_msgimg, true);
                        helper.setOnClickListener(R.id.chat_left_msgimg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showImage(picUrl);
                            }
                        });
                        break;
                    case "message.video":
                        String filePath, fileLenght;
                        // Video content is "path#length"; without '#' the whole content is the
                        // path and the length shows as 0''. Example: "clip.mp4#15" gives path
                        // clip.mp4 and label 15.
                        if (messageData.getMessageContent().contains("#")) {
                            filePath = messageData.getMessageContent().split("#")[0];
                            fileLenght = messageData.getMessageContent().split("#")[1];
                        } else {
                            filePath = messageData.getMessageContent();
                            fileLenght = "0''";
                        }
                        helper.setText(R.id.chat_left_player_time, fileLenght);
                        helper.setGone(R.id.chat_left_record, true);
                        FileTools.decodeRecording(OosUtils.getImageURL100("http://img.chat-files.example/" + MyApplication.getInstance().getCompanyID() + "/Chat/" + filePath),
                                false, (LinearLayout) helper.getView(R.id.chat_left_record), (ImageView) helper.getView(R.id.chat_left_player));
                        break;
                    case "message.location.get":

                        break;
                }
            }
        } else if (item.getDirect() == MessageDirect.send) {
            // Sent messages mirror the received layout, but service cards are never shown and the
            // sender name is always hidden.
            helper.setGone(R.id.chat_hs_left, false);
            helper.setGone(R.id.chat_service, false);
            helper.setGone(R.id.chat_hs_right, true);
            helper.setGone(R.id.chat_right_msg, false);
            helper.setGone(R.id.chat_right_msgimg, false);
            helper.setGone(R.id.chat_right_record, false);
            helper.setGone(R.id.chat_right_file, false);
            helper.setGone(R.id.chat_right_time, isShowTime);
            helper.setText(R.id.chat_right_time, sendDate);
            helper.setGone(R.id.chat_right_name, false);
            // The default avatar is set before setImagePhoto so a recycled view never shows
            // another user's photo while loading.
            helper.setImageResource(R.id.chat_right_img, R.drawable.contact_person);
            setImagePhoto(StringUtil.getUserNameByJid(mUserInfo.getUserName()), (ImageView) helper.getView(R.id.chat_right_img));
            switch (messageData.getMessageCategory()) {
                case "message.msg":
                    helper.setGone(R.id.chat_right_msg, true);
                    MyTextViewEx myTextViewEx = helper.getView(R.id.chat_right_msg);
                    myTextViewEx.insertGif(messageData.getMessageContent());
                    break;
                case "message.file":
                    helper.setText(R.id.chat_right_filename, messageData.getMessageContent().split("#")[0]);
                    helper.setGone(R.id.chat_right_file, true);
                    final MessageData<String> finalMessageData = messageData;
                    helper.setOnClickListener(R.id.chat_right_file, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FileTools.decodeFile(OosUtils.getImageURL100("http://img.chat-files.example/" + MyApplication.getInstance().getCompanyID() + "/Chat/"
                                    + finalMessageData.getMessageContent().split("#")[1]), context);
                        }
                    });
                    break;
                case "message.photo":
                    ImageView pic = helper.getView(R.id.chat_right_msgimg);
                    pic.setMaxWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.5));
                    final String picUrl = OosUtils.getImageURL100("http://img.chat-files.example/" + MyApplication.getInstance().getCompanyID() + "/Chat/" + messageData.getMessageContent());
                    GlideApp.with(context).load(picUrl).into(pic);
                    helper.setOnClickListener(R.id.chat_right_msgimg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showImage(picUrl);
                        }
                    });
                    helper.setGone(R.id.chat_right_msgimg, true);
                    break;
                case "message.video":
                    String filePaths, fileLenghts;
                    if (messageData.getMessageContent().contains("#")) {
                        filePaths = messageData.getMessageContent().split("#")[0];
                        fileLenghts = messageData.getMessageContent().split("#")[1];
                    } else {
                        filePaths = messageData.getMessageContent();
                        fileLenghts = "0''";
                    }
                    helper.setText(R.id.chat_right_player_time, fileLenghts);
                    helper.setGone(R.id.chat_right_record, true);
                    FileTools.decodeRecording(OosUtils.getImageURL100("http://img.chat-files.example/" + MyApplication.getInstance().getCompanyID() + "/Chat/" + filePaths),
                            false, (LinearLayout) helper.getView(R.id.chat_right_record), (ImageView) helper.getView(R.id.chat_right_player));
                    break;
                case "message.location.get":

                    break;
            }
        }
    }

    /**
     * 添加消息
     *
     * @param data
     */
    public void addMessageData(Message data) {
        // Appends at the end and notifies a single insertion at the new last index, e.g. index 4
        // when the list grows to five.
        mData.add(mData.size(), data);
        notifyItemInserted(mData.size() - 1);
    }

    /**
     * 添加消息列表
     *
     * @param messageList
     */
    public void addMessageListData(List<Message> messageList) {
        if (messageList != null) {
            // Walks the input backwards, so [A, B, C] is appended as C, B, A; a null list is
            // ignored, and a non-null one triggers a full refresh.
            for (int i = messageList.size() - 1; i >= 0; i--) {
                mData.add(mData.size(), messageList.get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 获取最近一条聊天信息记录
     *
     * @return
     */
    public Message getLastMessage() {
        // Returns null when the list is empty, so callers must check before use.
        int size = mData.size();
        if (size != 0) {
            return mData.get(size - 1);
        }
        return null;
    }

    /**
     * 显示大图
     *
     * @param Url
     */
    public void showImage(String Url) {
        List<String> imageList = new ArrayList<>();
        imageList.add(Url);
        // Opens a one-image pager at index 0; the cast requires that context be an Activity.
        ImagPagerUtil imagPagerUtil = new ImagPagerUtil((Activity) context, imageList, 0);
        imagPagerUtil.show();
    }

    /**
     * 图片点击
     *
     * @param message
     */
    public void imagClick(Message message) {
        // The message content must be an ImageContent, or the cast below throws.
        String file = "file://";
        final ImageContent imageContent = (ImageContent) message.getContent();
        // With a local copy the viewer opens at once; otherwise the original is downloaded behind
        // a progress dialog first.
        if (!TextUtils.isEmpty(imageContent.getLocalPath())) {
            file = file + imageContent.getLocalPath();
            Intent intent = new Intent(context, PictureSkim.class);
            intent.putExtra("index", 6);
            intent.putExtra("imgselect", 0);
            intent.putExtra("imgUri", file);
            context.startActivity(intent);
        } else {
            final DialogUtil dialog = new DialogUtil(mContext);
            dialog.show("下载原图中。。");
            imageContent.downloadOriginImage(message, new DownloadCompletionCallback() {
                @Override
                public void onComplete(int i, String s, File file) {
                    dialog.dismiss();
                    String imagPath;
                    // Result code 0 means the download succeeded; any other code shows a toast and
                    // falls back to the local thumbnail path, so the viewer still opens.
                    if (i == 0) {// 下载成功
                        imagPath = "file://" + file.getPath();
                    } else {
                        Toast.makeText(mContext, "下载原图失败", Toast.LENGTH_SHORT).show();
                        imagPath = "file://" + imageContent.getLocalThumbnailPath();
                    }
                    Intent intent = new Intent(context, PictureSkim.class);
                    intent.putExtra("index", 6);
                    intent.putExtra("imgselect", 0);
                    intent.putExtra("imgUri", imagPath);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Enqueues every image message still in created status, in list order, and sends only the
     * head; the rest follow one by one through the completion callback in sendNextImgMsg.
     */
    public void checkSendingImgMsg() {
        for (Message msg : mData) {
            if (msg.getStatus() == MessageStatus.created && msg.getContentType() == ContentType.image) {
                mMsgQueue.offer(msg);
            }
        }
        if (mMsgQueue.size() > 0) {
            Message message = mMsgQueue.element();
            sendNextImgMsg(message);
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the message by id in mConv, then appends it to both the list and the send queue. It
     * is sent at once only when it becomes the queue head. If no message has that id, nothing is
     * added or sent.
     */
    public void setSendMsgs(int msgIds) {
        Message msg = mConv.getMessage(msgIds);
        if (msg != null) {
            mData.add(msg);
            mMsgQueue.offer(msg);// 将消息加入待发送图片消息集合
        }

        // When the id is not found, msg is null, so any existing head differs from it and only a
        // refresh happens.
        if (mMsgQueue.size() > 0) {
            Message message = mMsgQueue.element();
            // Identity comparison: the new message is sent here only if it became the head,
            // meaning the queue was empty before; otherwise it waits for the callback chain.
            if (message != msg) {
                notifyDataSetChanged();
                return;
            }
            if (mConv.getType() == ConversationType.single) {
                UserInfo targetInfo = (UserInfo) message.getTargetInfo();
                sendNextImgMsg(message);
            } else {
                sendNextImgMsg(message);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * 发送待发送的消息
     *
     * @param msg
     */
    private void sendNextImgMsg(final Message msg) {
        // Requests read receipts for each queued message sent.
        MessageSendingOptions options = new MessageSendingOptions();
        options.setNeedReadReceipt(true);
        JMessageClient.sendMessage(msg, options);
        // The callback removes the head whatever the result code, so a failed send still lets the
        // next queued message go out and the queue always drains.
        msg.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int i, String s) {
                mMsgQueue.poll();
                if (!mMsgQueue.isEmpty()) {
                    // Sends the next head right away, which keeps exactly one queued message in
                    // flight until the queue is empty.
                    sendNextImgMsg(mMsgQueue.element());
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 设置头像
     *
     * @param JID
     * @param imageView
     */
    public void setImagePhoto(String JID, ImageView imageView) {
        // Looks for a department manager photo first, then a member photo; if both are null an
        // empty name is used, and the contact_person drawable is shown when the load fails.
        String imgurl = DepartmentManager.getInstance(context).getManagerPhoto(JID);
        if (imgurl == null) {
            imgurl = MemberManager.getInstance(context).getMemberPhoto(JID);
            if (imgurl == null) {
                imgurl = "";
            }
        }
        GlideApp.with(context).load("http://img.chat-files.example/" +
                MyApplication.preferences.getInt("comp_id", 1541) + "/Photo/" + imgurl)
                .error(R.drawable.contact_person).into(imageView);
    }
}
