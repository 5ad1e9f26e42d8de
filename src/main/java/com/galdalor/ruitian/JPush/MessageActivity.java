/*
 * Runs the chat screen for one JMessage conversation, either with a single user or with a group,
 * chosen by the intent extras written by the two show methods. onCreate calls initView, init,
 * initMessage, initService and initLinster in that order; together they bind the views, enter and
 * load the conversation, build the face grids, and set up the optional service menu bar and the
 * input listeners. Typed text goes to sendMessage, which wraps it with a category in a JSON
 * MessageData and sends it as a text message. Files, voice recordings and photos are first
 * uploaded through OosUtils, and only then is a text message naming the uploaded object sent.
 * Incoming and offline messages arrive through the onEvent overloads and are applied to
 * mMessageList and the adapter on the UI thread, while index and loadSize carry paging state
 * between getMessage and the pull-to-refresh listener.
 */
package com.galdalor.ruitian.JPush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.galdalor.ruitian.Adapter.FaceAdapter;
import com.galdalor.ruitian.Adapter.FacePageAdeapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.ChatWebview;
import com.galdalor.ruitian.JPush.adapter.MessageAdapter;
import com.galdalor.ruitian.JPush.utils.DialogUtil;
import com.galdalor.ruitian.JPush.view.ChatRootView;
import com.galdalor.ruitian.JPush.view.MyRefrashHeader;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.SerivceIfon;
import com.galdalor.ruitian.Util.Constant;
import com.galdalor.ruitian.Util.FileTools;
import com.galdalor.ruitian.Util.FileUtils;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.OosUtils;
import com.galdalor.ruitian.Util.OpenFileUtil;
import com.galdalor.ruitian.Util.PhotoHelp;
import com.galdalor.ruitian.Util.ServiceMenu;
import com.galdalor.ruitian.Util.StringUtil;
import com.galdalor.ruitian.Util.TimeUtil;
import com.galdalor.ruitian.View.CirclePageIndicator;
import com.galdalor.ruitian.View.JazzyViewPager;
import com.galdalor.ruitian.activity.ManagerInfo;
import com.galdalor.ruitian.activity.PrivateData;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.manager.ServiceManager;
import com.galdalor.ruitian.model.MessageData;
import com.galdalor.ruitian.task.TaskChooseFileActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements both listener interfaces itself, so onClick and onTouch each switch on the view id to
 * serve every button and touch target wired up in initService and initLinster.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private TextView chat_title_txt;
    private View chat_back;
    private RecyclerView reMessage_list;
    private SmartRefreshLayout smartRefreshLayout;
    private View lay_activity_chat_edit;
    private ImageView face_switch_btn;
    private ImageView face_add_btn;
    private EditText et_chat_content;
    private Button et_chat_video;
    private ImageView face_video_btn;
    private TextView img_chat_send;
    private View file_ll;
    private View face_ll;
    private View la_ohter;
    private View chat_crame;
    private View chat_info;
    private View chat_photo;
    private View chat_file;
    private View chat_mic_layout;
    private JazzyViewPager face_pager;
    private ImageView mic_imgview;

    //当前用户
    private String targetUserName;
    /**
     * -1 is the single-chat marker: init, initMessage, initService and onClick all take the
     * single-user branch when this is -1, and the group branch for any other value.
     */
    private long groupId = -1;
    /**
     * Page counter for getMessage. At 0 it clears the list and reads from the newest message; each
     * pull-to-refresh adds one and loads the page just older than what is shown.
     */
    private int index = 0;
    /**
     * Number of messages per history page, and also the threshold: a page shorter than this turns
     * pull-to-refresh off because no older history remains.
     */
    private int pageSize = 10;
    private int lastState = 0;
    private int mCurrentPage = 0;
    /**
     * Count of messages that the last getMessage prepended. onHeaderFinish uses it as the size of
     * the range inserted at position 0.
     */
    private int loadSize;

    //选择文件请求码
    private static final int CHOOSE_FILE = 20;

    //对话对象
    private Conversation conversation;

    private MessageAdapter messageAdapter;
    /**
     * Passed to MessageAdapter at construction. getMessage keeps it ordered oldest first, so the
     * newest message sits at size - 1, which is why every scroll-to-bottom call targets that
     * index.
     */
    private List<cn.jpush.im.android.api.model.Message> mMessageList;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Keys of the application's face map, copied in the map's iteration order. The grid click
     * handler indexes these keys and the map's values with the same number, so the two must come
     * from the same map.
     */
    private List<String> mFaceMapKeys;
    /**
     * These three flags track which input panel is open: faces, the file menu, or the hold-to-talk
     * button. Opening any one of them resets the other two flags and their icons in onClick.
     */
    private boolean mIsFaceShow = false;
    private boolean mIsMenuShow = false;
    private boolean mIsVideShow = false;
    private InputMethodManager mInputMethodManager;
    private MediaRecorder mRecorder;

    /**
     * Path of the recording in progress. startRecording sets it and stopRecording uploads it when
     * the recording is long enough.
     */
    private String AutoFilePath;
    /**
     * Camera output path, chosen before the camera is launched with request code 119.
     * onActivityResult only compresses and sends the photo if a file exists at this path.
     */
    private String PhotoPath;
    /**
     * Set when recording starts and stops. stopRecording sends the recording only when endTime -
     * startTime exceeds 1000.
     */
    private long startTime;
    private long endTime;

    private ChatRootView rootView;
    private FrameLayout serviceBtn01, serviceBtn02, serviceBtn03;
    private TextView serviceTxt01, serviceTxt02, serviceTxt03;
    private ImageView serviceImg_01, serviceImg_02, serviceImg_03;

    private LinearLayout serviceLayout, serviceNoBen, serviceSureBtn;

    /**
     * Submenus for the three service buttons, in the same index order as fristMenus. An empty list
     * makes its button open the first-level URL directly instead of a popup.
     */
    private List<ServiceMenu> SecondMenu_01 = new ArrayList<ServiceMenu>();
    private List<ServiceMenu> SecondMenu_02 = new ArrayList<ServiceMenu>();
    private List<ServiceMenu> SecondMenu_03 = new ArrayList<ServiceMenu>();
    /**
     * First-level service menu items. Only indexes 0 to 2 are shown, one per service button.
     */
    private List<ServiceMenu> fristMenus;

    DialogUtil dialogUtil = new DialogUtil(this);

    /**
     * Opens a single chat. No groupId extra is written, so init reads the default -1 and takes the
     * single-user path.
     */
    public static void show(Context context, String targetUserName) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("targetUserName", targetUserName);
        context.startActivity(intent);
    }

    /**
     * Opens a group chat. No targetUserName extra is written, so that field stays null and only
     * group branches may use it.
     */
    public static void show(Context context, long groupId) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    /**
     * The calls must stay in this order: init needs the bound views, initMessage needs the adapter
     * and the entered conversation that init sets up, and initService reads targetUserName and
     * groupId, which init fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_chat);
        initView();
        init();
        initMessage();
        initService();
        initLinster();
    }

    void initView() {
        chat_title_txt = (TextView) findViewById(R.id.chat_title_txt);
        chat_back = findViewById(R.id.chat_back);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefresh);
        reMessage_list = (RecyclerView) findViewById(R.id.message_list);
        chat_info = findViewById(R.id.chat_info);
        lay_activity_chat_edit = findViewById(R.id.lay_activity_chat_edit);
        face_switch_btn = (ImageView) findViewById(R.id.face_switch_btn);
        face_add_btn = (ImageView) findViewById(R.id.face_add_btn);
        et_chat_content = (EditText) findViewById(R.id.et_chat_content);
        et_chat_video = (Button) findViewById(R.id.et_chat_video);
        face_video_btn = (ImageView) findViewById(R.id.face_video_btn);
        img_chat_send = (TextView) findViewById(R.id.img_chat_send);
        mic_imgview = (ImageView) findViewById(R.id.chat_mic_img);
        file_ll = findViewById(R.id.file_ll);
        face_ll = findViewById(R.id.face_ll);
        la_ohter = findViewById(R.id.la_ohter);
        chat_crame = findViewById(R.id.chat_crame);
        chat_photo = findViewById(R.id.chat_photo);
        chat_file = findViewById(R.id.chat_file);
        chat_mic_layout = findViewById(R.id.chat_mic_layout);
        face_pager = (JazzyViewPager) findViewById(R.id.face_pager);
        serviceLayout = (LinearLayout) findViewById(R.id.lay_chat_lightapp);
        serviceSureBtn = (LinearLayout) findViewById(R.id.chat_lightapp_sure);
        serviceNoBen = (LinearLayout) findViewById(R.id.chat_lightapp_no);
        serviceBtn01 = (FrameLayout) findViewById(R.id.chat_lightapp_01);
        serviceBtn02 = (FrameLayout) findViewById(R.id.chat_lightapp_02);
        serviceBtn03 = (FrameLayout) findViewById(R.id.chat_lightapp_03);
        serviceTxt01 = (TextView) findViewById(R.id.chat_lightapp_01txt);
        serviceTxt02 = (TextView) findViewById(R.id.chat_lightapp_02txt);
        serviceTxt03 = (TextView) findViewById(R.id.chat_lightapp_03txt);
        serviceImg_01 = (ImageView) findViewById(R.id.chat_lightapp_img01);
        serviceImg_02 = (ImageView) findViewById(R.id.chat_lightapp_img02);
        serviceImg_03 = (ImageView) findViewById(R.id.chat_lightapp_img03);
    }

    void init() {
        // Both extras are read on every start. Whichever one the show method did not write comes
        // back as null or -1.
        targetUserName = getIntent().getStringExtra("targetUserName");
        groupId = getIntent().getLongExtra("groupId", -1);

        // Marks this conversation as the one currently on screen in the JMessage client. onDestroy
        // undoes this with exitConversation.
        if (groupId == -1) {
            JMessageClient.enterSingleConversation(targetUserName);
        } else {
            JMessageClient.enterGroupConversation(groupId);
        }

        smartRefreshLayout.setRefreshHeader(new MyRefrashHeader(this));
        mMessageList = new ArrayList<>();
        messageAdapter = new MessageAdapter(this, mMessageList);
        reMessage_list.setAdapter(messageAdapter);
        linearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end anchors a short history against the input bar, so newest messages
        // sit at the bottom just like a long scrolled list.
        linearLayoutManager.setStackFromEnd(true);
        reMessage_list.setLayoutManager(linearLayoutManager);
        // Load-more at the bottom is off; older history is reached only by pulling the header
        // down, which runs onRefresh.
        smartRefreshLayout.setEnableLoadmore(false);
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // After this call the SDK starts delivering the onEvent overloads below to this activity;
        // onDestroy unregisters it.
        JMessageClient.registerEventReceiver(this);

        Set<String> keySet = MyApplication.getInstance().getFaceMap().keySet();
        mFaceMapKeys = new ArrayList<>();
        mFaceMapKeys.addAll(keySet);
        initFacePage();
    }

    @Override
    protected boolean isLoginActivity() {
        return true;
    }

    /**
     * 创建对话
     */
    void initMessage() {
        // Looks up the stored conversation and creates one if none exists. The title prefers
        // getName and falls back to the user's display name or the group name when getName returns
        // an empty string.
        if (groupId == -1) {
            conversation = JMessageClient.getSingleConversation(targetUserName);
            if (conversation == null) {
                conversation = Conversation.createSingleConversation(targetUserName);
            }
            if (conversation != null) {
                UserInfo userInfo = (UserInfo) conversation.getTargetInfo();
                String name = getName(targetUserName);
                if (TextUtils.isEmpty(name)) {
                    name = userInfo.getDisplayName();
                }
                chat_title_txt.setText(name);
            }

        } else {
            conversation = JMessageClient.getGroupConversation(groupId);
            if (conversation == null) {
                conversation = Conversation.createGroupConversation(groupId);
            }
            if (conversation != null) {
                GroupInfo groupInfo = (GroupInfo) conversation.getTargetInfo();
                // Group titles are also looked up through getName, using the group name as the
                // key. Unless that name contains "_s_", the lookup goes through DepartmentManager.
                String name = getName(groupInfo.getGroupName());
                if (TextUtils.isEmpty(name)) {
                    name = groupInfo.getGroupName();
                }
                chat_title_txt.setText(name);
            }
        }
        // If the conversation cannot be obtained or created, the screen shows a toast and closes
        // instead of running with a null conversation.
        if (conversation == null) {
            showToast("获取会话失败！");
            finish();
        } else {
            messageAdapter.setmConv(conversation);
            // Resetting index to 0 makes getMessage clear the list and load the newest page before
            // the adapter is refreshed and scrolled to the last item.
            index = 0;
            getMessage();
            messageAdapter.notifyDataSetChanged();
            reMessage_list.scrollToPosition(mMessageList.size() - 1);
        }
    }

    private void initService() {
        // Only single chats whose target name contains "_s_" get a service menu. For group chats
        // targetUserName is null, but the && short-circuits before contains is called.
        if ((groupId == -1 && targetUserName.contains("_s_"))) {
            fristMenus = new ArrayList<ServiceMenu>();
            fristMenus = getFristMenu(StringUtil.getUserNameByJid(targetUserName));
            // A null result (no service ID was found) and an empty list are treated alike: both
            // leave the normal text input bar visible.
            if (fristMenus != null && fristMenus.size() != 0) {
                lay_activity_chat_edit.setVisibility(View.GONE);
                serviceLayout.setVisibility(View.VISIBLE);
                serviceSureBtn.setVisibility(View.VISIBLE);
                // Each button is filled only when the menu has enough items and a non-null name.
                // For example, with two items, button three keeps its layout text and is hidden
                // further down.
                if (fristMenus.size() > 0 && fristMenus.get(0).getName() != null) {
                    serviceTxt01.setText(fristMenus.get(0).getName());
                }
                if (fristMenus.size() > 1 && fristMenus.get(1).getName() != null) {
                    serviceTxt02.setText(fristMenus.get(1).getName());
                }
                if (fristMenus.size() > 2 && fristMenus.get(2).getName() != null) {
                    serviceTxt03.setText(fristMenus.get(2).getName());
                }
                // The three lists start as empty ArrayLists, so a button whose item is missing or
                // has no ID keeps an empty submenu; that hides its arrow image below and makes a
                // tap open the URL directly.
                if (fristMenus.size() > 0 && fristMenus.get(0).getID() != null) {
                    SecondMenu_01 = getSecondMenu(fristMenus.get(0).getID());
                }
                if (fristMenus.size() > 1 && fristMenus.get(1).getID() != null) {
                    SecondMenu_02 = getSecondMenu(fristMenus.get(1).getID());
                }
                if (fristMenus.size() > 2 && fristMenus.get(2).getID() != null) {
                    SecondMenu_03 = getSecondMenu(fristMenus.get(2).getID());
                }
                if (SecondMenu_01.size() == 0) {
                    serviceImg_01.setVisibility(View.GONE);
                }
                if (SecondMenu_02.size() == 0) {
                    serviceImg_02.setVisibility(View.GONE);
                }
                if (SecondMenu_03.size() == 0) {
                    serviceImg_03.setVisibility(View.GONE);
                }
                // A button whose label was not replaced above still shows the text "标题" and is
                // hidden, so only buttons with real menu names remain.
                if (serviceTxt01.getText().toString().equals("标题")) {
                    serviceBtn01.setVisibility(View.GONE);
                }
                if (serviceTxt02.getText().toString().equals("标题")) {
                    serviceBtn02.setVisibility(View.GONE);
                }
                if (serviceTxt03.getText().toString().equals("标题")) {
                    serviceBtn03.setVisibility(View.GONE);
                }
                serviceSureBtn.setOnClickListener(this);
                serviceNoBen.setOnClickListener(this);
                serviceBtn01.setOnClickListener(this);
                serviceBtn02.setOnClickListener(this);
                serviceBtn03.setOnClickListener(this);
            } else {
                lay_activity_chat_edit.setVisibility(View.VISIBLE);
                serviceLayout.setVisibility(View.GONE);
                serviceSureBtn.setVisibility(View.GONE);
            }
        } else {
            lay_activity_chat_edit.setVisibility(View.VISIBLE);
            serviceLayout.setVisibility(View.GONE);
            serviceSureBtn.setVisibility(View.GONE);
        }
    }

    private void showServiceMenu(boolean b) {
        // true swaps the text input bar for the service menu bar; false swaps them back. The
        // toggle button on the service bar and the cancel button call this.
        if (b == true) {
            lay_activity_chat_edit.setVisibility(View.GONE);
            serviceLayout.setVisibility(View.VISIBLE);
        } else {
            lay_activity_chat_edit.setVisibility(View.VISIBLE);
            serviceLayout.setVisibility(View.GONE);
        }

    }


    void initLinster() {
        // Every tap target sends its click to onClick. The text field, the message list and the
        // hold-to-talk button send their touches to onTouch.
        face_switch_btn.setOnClickListener(this);
        img_chat_send.setOnClickListener(this);
        face_video_btn.setOnClickListener(this);
        face_add_btn.setOnClickListener(this);
        chat_crame.setOnClickListener(this);
        chat_photo.setOnClickListener(this);
        chat_file.setOnClickListener(this);
        chat_back.setOnClickListener(this);
        chat_info.setOnClickListener(this);
        et_chat_content.setOnTouchListener(this);
        reMessage_list.setOnTouchListener(this);
        et_chat_video.setOnTouchListener(this);
        et_chat_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The send button is shown only while the field holds text; otherwise the voice button
            // takes its place. Clearing the field after a send swaps them back the same way.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    img_chat_send.setVisibility(View.GONE);
                    face_video_btn.setVisibility(View.VISIBLE);
                } else {
                    img_chat_send.setVisibility(View.VISIBLE);
                    face_video_btn.setVisibility(View.GONE);
                }
            }
        });
        smartRefreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderPulling(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderReleasing(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            // onRefresh has already prepended the older page to mMessageList. The adapter is told
            // only when the header animation ends: loadSize items inserted at the top, for example
            // notifyItemRangeInserted(0, 10) for a full page.
            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {
                messageAdapter.notifyItemRangeInserted(0, loadSize);
            }

            @Override
            public void onFooterPulling(RefreshFooter footer, float percent, int offset, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterReleasing(RefreshFooter footer, float percent, int offset, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {

            }

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

            }

            // Loads the next older page synchronously and ends the refresh right away. The
            // matching adapter notification happens later, in onHeaderFinish.
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                index = index + 1;
                getMessage();
                smartRefreshLayout.finishRefresh();
            }

            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

            }
        });
    }

    void getMessage() {
        // The offset is 0 for the first page and the current list size afterwards. For example,
        // with 10 messages shown and index 1, this asks for 10 messages starting 10 back from the
        // newest, which is exactly the page before the oldest one shown.
        List<cn.jpush.im.android.api.model.Message> messages = conversation.getMessagesFromNewest(index == 0 ? 0 : mMessageList.size(), pageSize);
        //这里做了简单的判断，小于10条则不显示下拉刷新
        if (messages != null) {
            // A short page means history has run out. For example, 7 messages returned with a page
            // size of 10 disables any further pull-down.
            if (messages.size() < pageSize) {
                smartRefreshLayout.setEnableRefresh(false);
            }
            if (index == 0) {
                mMessageList.clear();
            }
            // The SDK returns newest first. Inserting each one at index 0 reverses them, so the
            // page lands before the existing items in oldest-first order.
            for (cn.jpush.im.android.api.model.Message message : messages) {
                mMessageList.add(0, message);
            }
            loadSize = messages.size();
        } else {
            smartRefreshLayout.setEnableRefresh(false);
            loadSize = 0;
        }

    }

    /**
     * Turns the logout reason into a message for the user. A reason not listed leaves the text
     * empty, but loginoutToLogin is called in every case.
     */
    @Override
    public void onEvent(LoginStateChangeEvent event) {
        LoginStateChangeEvent.Reason reason = event.getReason();
        UserInfo myInfo = event.getMyInfo();
        String logout_txt = "";

        switch (reason) {
            case user_password_change:
                logout_txt = "密码被修改，请重新登录";
                break;
            case user_logout:
                logout_txt = "你的账号在另一台设备登录，即将退出";
                break;
            case user_deleted:
                logout_txt = "用户登录异常，即将退出";
                break;
        }

        loginoutToLogin(logout_txt);
    }

    /**
     * Handles a live message for any conversation. All list and view work runs inside
     * runOnUiThread because the handler touches the adapter and the RecyclerView.
     */
    public void onEvent(final MessageEvent event) {
        final cn.jpush.im.android.api.model.Message message = event.getMessage();

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Only messages whose target matches this screen's user name are applied; messages
                // for other conversations are ignored here.
                if (message.getTargetType() == ConversationType.single) {
                    UserInfo userInfo = (UserInfo) message.getTargetInfo();
                    if (userInfo.getUserName().equals(targetUserName)) {
                        cn.jpush.im.android.api.model.Message lastMsg = messageAdapter.getLastMessage();
                        // The last visible position is read before the list changes, so that
                        // auto-scroll happens only when the user was already at the bottom.
                        int lastPos = linearLayoutManager.findLastVisibleItemPosition();
                        // An event for the same id as the last shown message is treated as an
                        // update, so the list is redrawn instead of getting a duplicate row.
                        if (lastMsg != null && message.getId() == lastMsg.getId()) {
                            messageAdapter.notifyDataSetChanged();
                            if (lastPos == mMessageList.size() - 1) {
                                reMessage_list.scrollToPosition(mMessageList.size() - 1);
                            }
                        } else {
                            messageAdapter.addMessageData(message);
                            // Once the new message is added, the list is one longer, so the old
                            // last row is at size - 2. For example, with 20 rows and row 19
                            // visible, adding one gives 19 == 21 - 2, and the list scrolls to row
                            // 20.
                            if (lastPos == mMessageList.size() - 2) {
                                reMessage_list.scrollToPosition(mMessageList.size() - 1);
                            }
                        }
                        // Clears the unread count, since the message is already on screen.
                        conversation.resetUnreadCount();
                    }
                } else {
                    GroupInfo groupInfo = (GroupInfo) message.getTargetInfo();
                    // Same flow as the single-chat branch, matched by group ID instead of user
                    // name.
                    if (groupInfo.getGroupID() == groupId) {
                        cn.jpush.im.android.api.model.Message lastMsg = messageAdapter.getLastMessage();
                        int lastPos = linearLayoutManager.findLastVisibleItemPosition();
                        if (lastMsg != null && message.getId() == lastMsg.getId()) {
                            messageAdapter.notifyDataSetChanged();
                            if (lastPos == mMessageList.size() - 1) {
                                reMessage_list.scrollToPosition(mMessageList.size() - 1);
                            }
                        } else {
                            messageAdapter.addMessageData(message);
                            if (lastPos == mMessageList.size() - 2) {
                                reMessage_list.scrollToPosition(mMessageList.size() - 1);
                            }
                        }
                        conversation.resetUnreadCount();
                    }
                }
            }
        });
    }

    /**
     * Handles the batch of messages stored while the client was offline. Each batch is appended
     * for this conversation only, and the list then scrolls to the newest message.
     */
    public void onEvent(final OfflineMessageEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        //获取事件发生的会话对象
        Conversation conv = event.getConversation();
        // The event carries the conversation itself, so the match is made on its target user name
        // or group ID rather than on each message.
        if (conv.getType().equals(ConversationType.single)) {
            UserInfo userInfo = (UserInfo) conv.getTargetInfo();
            String targetId = userInfo.getUserName();
            String appKey = userInfo.getAppKey();
            if (targetId.equals(targetUserName)) {
                List<cn.jpush.im.android.api.model.Message> singleOfflineMsgList = event.getOfflineMessageList();
                if (singleOfflineMsgList != null && singleOfflineMsgList.size() > 0) {
                    messageAdapter.addMessageListData(singleOfflineMsgList);
                    reMessage_list.scrollToPosition(mMessageList.size() - 1);
                }
            }
        } else {
            // This local variable shadows the field, which is why the comparison below names
            // MessageActivity.this.groupId explicitly.
            long groupId = ((GroupInfo) conv.getTargetInfo()).getGroupID();
            if (MessageActivity.this.groupId == groupId) {
                List<cn.jpush.im.android.api.model.Message> offlineMessageList = event.getOfflineMessageList();
                if (offlineMessageList != null && offlineMessageList.size() > 0) {
                    messageAdapter.addMessageListData(offlineMessageList);
                    reMessage_list.scrollToPosition(mMessageList.size() - 1);
                }
            }
        }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds six face pages, one FaceAdapter per page index, in a JazzyViewPager with a circle
     * indicator. The face panel starts hidden until the face button opens it.
     */
    private void initFacePage() {
        List<View> lv = new ArrayList<View>();
        for (int i = 0; i < 6; i++) {
            lv.add(getGridView(i));
        }
        FacePageAdeapter adapter = new FacePageAdeapter(lv, face_pager);
        face_pager.setAdapter(adapter);
        face_pager.setCurrentItem(mCurrentPage);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(face_pager);
        adapter.notifyDataSetChanged();
        face_ll.setVisibility(View.GONE);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // The selected page is stored because the grid click handler computes the face index
            // from mCurrentPage, not from the page the grid was built for.
            @Override
            public void onPageSelected(int i) {
                mCurrentPage = i;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {


            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * Builds one face page: a 7-column transparent grid whose item taps either delete backwards or
     * insert a face into the text field.
     */
    private GridView getGridView(int i) {
        GridView gv = new GridView(this);
        gv.setNumColumns(7);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(Color.TRANSPARENT);
        gv.setHorizontalSpacing(10);
        gv.setVerticalSpacing(1);
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(new FaceAdapter(this, i));
        // The listener eats move events so that the grid does not scroll.
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position MyApplication.NUM on every page is the delete key. If the character
                // before the cursor is "]", the whole bracketed token is removed: for "ab[xy]"
                // with the cursor at 6, lastIndexOf finds "[" at 2 and delete(2, 6) leaves "ab".
                // With the cursor at 0, nothing is deleted.
                if (position == MyApplication.NUM) {// 删除键的位置
                    int selection = et_chat_content.getSelectionStart();
                    String text = et_chat_content.getText().toString();
                    if (selection > 0) {
                        String text2 = text.substring(selection - 1, selection);
                        if ("]".equals(text2)) {
                            int start = text.lastIndexOf("[", selection - 1);
                            int end = selection;
                            et_chat_content.getText().delete(start, end);
                        } else {
                            et_chat_content.getText().delete(selection - 1, selection);
                        }
                    }
                } else {
                    // Maps a page and position to a global face index. Each page holds NUM faces
                    // before its delete key, so with NUM = N, page 2 position 3 gives 2N + 3.
                    int count = mCurrentPage * MyApplication.NUM + position;
                    try {
                        // The values array is built from the same map as mFaceMapKeys, so index
                        // count picks the drawable that matches the key used below.
                        Bitmap bitmap = BitmapFactory.decodeResource(
                                getResources(),
                                MyApplication.getInstance().getFaceMap().values()
                                        .toArray(new Integer[]{})[count]);
                        if (bitmap != null) {
                            int rawHeigh = bitmap.getHeight();
                            int rawWidth = bitmap.getWidth();
                            // Scales the face to 60 by 60 pixels. For a 120-pixel-wide bitmap the
                            // width scale is 60 / 120 = 0.5.
                            int newHeight = 60;
                            int newWidth = 60;
                            float heightScale = ((float) newHeight) / rawHeigh;
                            float widthScale = ((float) newWidth) / rawWidth;
                            Matrix matrix = new Matrix();
                            matrix.postScale(widthScale, heightScale);
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                    rawWidth, rawHeigh, matrix, true);
                            ImageSpan imageSpan = new ImageSpan(
                                    MessageActivity.this, newBitmap);
                            String emojiStr = mFaceMapKeys.get(count);
                            SpannableString spannableString = new SpannableString(
                                    emojiStr);
                            // The image span covers the key from "[" through "]" inclusive, so the
                            // field shows the picture while its text still holds the key. The
                            // result is appended at the end of the text, not at the cursor.
                            spannableString
                                    .setSpan(imageSpan,
                                            emojiStr.indexOf('['),
                                            emojiStr.indexOf(']') + 1,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            et_chat_content.append(spannableString);
                        } else {
                            // If the drawable cannot be decoded, the plain key text is inserted at
                            // the cursor instead, and the cursor moves to just past it.
                            String ori = et_chat_content.getText().toString();
                            int index = et_chat_content.getSelectionStart();
                            StringBuilder stringBuilder = new StringBuilder(ori);
                            stringBuilder.insert(index, mFaceMapKeys.get(count));
                            et_chat_content.setText(stringBuilder.toString());
                            et_chat_content.setSelection(index
                                    + mFaceMapKeys.get(count).length());
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
        return gv;
    }

    /**
     * Returns true only for move events, which stops the grid from handling drags. Down and up
     * events pass through, so item taps still reach the click listener.
     */
    private View.OnTouchListener forbidenScroll() {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * 获取一级菜单
     */
    protected List<ServiceMenu> getFristMenu(String OFUserName) {
        // Resolves the service ID from the user name and returns null if there is none; otherwise
        // it returns ServiceManager's first-level menus for that ID.
        Integer ServiceID = null;
        List<ServiceMenu> serviceList = null;
        L.e("OFUserName = " + OFUserName);
        ServiceID = ServiceManager.getInstance(this).getServiceID(OFUserName);
        if (ServiceID == null) {
            return null;
        } else {
            serviceList = new ArrayList<ServiceMenu>();
            serviceList = ServiceManager.getInstance(this).getFristMenu(ServiceID);
        }
        return serviceList;
    }

    /**
     * 获取二级菜单
     */
    protected List<ServiceMenu> getSecondMenu(int ID) {
        // Returns whatever ServiceManager gives for the first-level item ID. initService treats
        // its size as the signal for whether a popup or a direct link is used.
        List<ServiceMenu> secondMenus = new ArrayList<ServiceMenu>();
        secondMenus = ServiceManager.getInstance(this).getSecondMenu(ID);
        return secondMenus;
    }

    /**
     * Each case handles one control. The panel cases keep the three mIs flags, the panel
     * visibility and the button icons consistent with each other.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_back:
                finish();
                break;
            case R.id.chat_info:
                // Only single chats open a profile. The screen is chosen by which marker the user
                // name contains, and it is passed the ID and the title shown. A name with none of
                // the markers, or a group chat, does nothing.
                String chat_name = chat_title_txt.getText().toString();
                if (groupId == -1) {
                    if (targetUserName.contains("_c_")) {
                        Intent intent = new Intent(this, PrivateData.class);
                        intent.putExtra("JID", targetUserName);
                        intent.putExtra("Name", chat_name);
                        startActivity(intent);
                    } else if (targetUserName.contains("_m_")) {
                        Intent intent = new Intent(this, ManagerInfo.class);
                        intent.putExtra("JID", targetUserName);
                        intent.putExtra("Name", chat_name);
                        startActivity(intent);
                    } else if (targetUserName.contains("_s_")) {
                        Intent intent = new Intent(this, SerivceIfon.class);
                        intent.putExtra("JID", targetUserName);
                        intent.putExtra("Name", chat_name);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.chat_lightapp_sure:
                // Closes every input panel, puts the text field back to its default state with all
                // flags false, and then shows the service menu bar in place of the input bar.
                closeInput();
                face_ll.setVisibility(View.GONE);
                face_switch_btn
                        .setImageResource(R.mipmap.chat_expression);
                et_chat_content.setVisibility(View.VISIBLE);

                et_chat_video.setVisibility(View.GONE);
                mIsVideShow = false;
                face_video_btn.setImageResource(R.mipmap.chat_iconvoice);
                mIsFaceShow = false;
                mInputMethodManager.showSoftInput(et_chat_content,
                        InputMethodManager.SHOW_IMPLICIT);


                face_add_btn.setImageResource(R.mipmap.chat_iconmore);
                file_ll.setVisibility(View.GONE);
                mIsMenuShow = false;

                showServiceMenu(true);
                break;
            case R.id.face_switch_btn:
                // Opening faces hides the keyboard, waits 80 ms, shows the face and bottom panels,
                // and closes the file menu and voice mode. Closing faces brings the keyboard back.
                if (!mIsFaceShow) {
                    mInputMethodManager.hideSoftInputFromWindow(
                            et_chat_content.getWindowToken(), 0);
                    try {
                        Thread.sleep(80);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    face_switch_btn
                            .setImageResource(R.mipmap.chat_iconinput);
                    face_ll.setVisibility(View.VISIBLE);
                    la_ohter.setVisibility(View.VISIBLE);
                    mIsFaceShow = true;

                    face_add_btn.setImageResource(R.mipmap.chat_iconmore);
                    file_ll.setVisibility(View.GONE);
                    mIsMenuShow = false;

                    et_chat_content.setVisibility(View.VISIBLE);

                    et_chat_video.setVisibility(View.GONE);
                    mIsVideShow = false;
                    face_video_btn.setImageResource(R.mipmap.chat_iconvoice);

                } else {
                    face_ll.setVisibility(View.GONE);
                    face_switch_btn
                            .setImageResource(R.mipmap.chat_expression);
                    mInputMethodManager.showSoftInput(et_chat_content, 0);
                    mIsFaceShow = false;
                }
                break;
            case R.id.face_add_btn:
                // Opening the file menu hides the keyboard and closes faces and voice mode. A
                // second tap hides the menu and asks for the keyboard again.
                if (!mIsMenuShow) {
                    mInputMethodManager.hideSoftInputFromWindow(
                            et_chat_content.getWindowToken(), 0);
                    file_ll.setVisibility(View.VISIBLE);
                    la_ohter.setVisibility(View.VISIBLE);
                    mIsMenuShow = true;
                    face_add_btn
                            .setImageResource(R.mipmap.chat_iconinput);

                    face_ll.setVisibility(View.GONE);
                    face_switch_btn
                            .setImageResource(R.mipmap.chat_expression);
                    et_chat_content.setVisibility(View.VISIBLE);

                    et_chat_video.setVisibility(View.GONE);
                    mIsVideShow = false;
                    face_video_btn.setImageResource(R.mipmap.chat_iconvoice);

                    mIsFaceShow = false;
                } else {
                    mInputMethodManager.showSoftInput(et_chat_content,
                            InputMethodManager.SHOW_IMPLICIT);
                    face_add_btn.setImageResource(R.mipmap.chat_iconmore);
                    file_ll.setVisibility(View.GONE);
                    mIsMenuShow = false;
                }

                break;
            case R.id.img_chat_send:
                // The send button is visible only while the field is non-empty. Clearing the field
                // afterwards swaps it back to the voice button through afterTextChanged.
                sendMessage(et_chat_content.getText().toString(), "message.msg");
                et_chat_content.setText("");
                break;
            case R.id.face_video_btn:
                // Voice mode replaces the text field with the hold-to-talk button and closes the
                // other panels. Leaving it restores the field and shows the keyboard with flag 2,
                // InputMethodManager.SHOW_FORCED.
                if (!mIsVideShow) {
                    et_chat_content.setVisibility(View.GONE);
                    et_chat_video.setVisibility(View.VISIBLE);
                    mIsVideShow = true;
                    face_video_btn
                            .setImageResource(R.mipmap.chat_iconinput);

                    face_ll.setVisibility(View.GONE);
                    face_switch_btn
                            .setImageResource(R.mipmap.chat_expression);

                    face_add_btn.setImageResource(R.mipmap.chat_iconmore);
                    file_ll.setVisibility(View.GONE);
                    mIsMenuShow = false;

                } else {
                    et_chat_content.setVisibility(View.VISIBLE);
                    et_chat_video.setVisibility(View.GONE);
                    mIsVideShow = false;
                    mInputMethodManager.showSoftInput(et_chat_content, 2);
                    face_video_btn
                            .setImageResource(R.mipmap.chat_iconvoice);
                }
                break;
            case R.id.chat_lightapp_no:
                showServiceMenu(false);
                break;
            // The three service buttons pass their submenu list and their index into fristMenus.
            case R.id.chat_lightapp_01:
                showSecondMenu(SecondMenu_01, 0, v);
                break;
            case R.id.chat_lightapp_02:
                showSecondMenu(SecondMenu_02, 1, v);
                break;
            case R.id.chat_lightapp_03:
                showSecondMenu(SecondMenu_03, 2, v);
                break;
            case R.id.chat_crame:
                // Creates the photo path before launching the camera, because the result intent is
                // not read for this request; onActivityResult checks this path for code 119.
                Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
                PhotoPath = Constant.SAVE_IMG_PATH + File.separator + getSystemTime() + ".jpg";
                i.putExtra(MediaStore.EXTRA_OUTPUT, OpenFileUtil.getFileUrl(this, new File(PhotoPath)));
                startActivityForResult(i, 119);
                break;
            case R.id.chat_photo:
                // Opens any image picker. Request code 120 routes the result through getFiel to
                // find a file path.
                Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                intent1.setType("image/*");
                startActivityForResult(intent1, 120);
                break;
            case R.id.chat_file:
                Intent mIntent = new Intent(this, TaskChooseFileActivity.class);
                startActivityForResult(mIntent, CHOOSE_FILE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            // Touching the text field closes the face and file panels and shows the keyboard, then
            // scrolls to the newest message.
            case R.id.et_chat_content:
                mInputMethodManager.showSoftInput(et_chat_content, 0);
                face_switch_btn.setImageResource(R.mipmap.chat_expression);
                face_ll.setVisibility(View.GONE);
                mIsFaceShow = false;

                face_add_btn.setImageResource(R.mipmap.chat_iconmore);
                file_ll.setVisibility(View.GONE);
                la_ohter.setVisibility(View.GONE);
                mIsMenuShow = false;
                reMessage_list
                        .scrollToPosition(mMessageList.size() - 1);
                break;
            case R.id.et_chat_video:
                try {
                    // Pressing starts recording and releasing stops it, and the button background
                    // changes while it is held. A cancel event does not match either branch, so
                    // recording continues until the next up event.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startRecording();
                        v.setBackgroundResource(R.drawable.chat_inputtextdown);
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        stopRecording();
                        v.setBackgroundResource(R.drawable.chat_inputtext);
                        return false;
                    }
                } catch (Exception e) {
                    L.e("录音失败1");
                    showCustomToast("录音失败", false);
                }
                break;
            // Touching the message list hides the keyboard and closes both panels, giving the list
            // the full height.
            case R.id.message_list:
                mInputMethodManager.hideSoftInputFromWindow(
                        et_chat_content.getWindowToken(), 0);
                face_switch_btn.setImageResource(R.mipmap.chat_expression);
                face_ll.setVisibility(View.GONE);
                mIsFaceShow = false;

                face_add_btn.setImageResource(R.mipmap.chat_iconmore);
                file_ll.setVisibility(View.GONE);
                la_ohter.setVisibility(View.GONE);
                mIsMenuShow = false;
                reMessage_list.invalidate();
                break;
            default:
                break;
        }
        return false;
    }

    //显示二级菜单或者跳转到webview
    private void showSecondMenu(List<ServiceMenu> secondMenus, int functionID, View v) {
        // functionID is the button index 0 to 2 and must be within fristMenus. The item's ID is
        // passed along with the submenu list.
        showMenu(functionID, secondMenus, fristMenus.get(functionID).getID(), v);
    }

    //显示二级菜单或者跳转到Webview
    private void showMenu(int functionID, List<ServiceMenu> secondMenus, int ID, View v) {
        // Shows a popup if there are submenus; otherwise opens the first-level URL. When the item
        // needs login, the web view gets the admin login page on the stored domain, with the
        // target URL encoded into the form's u field.
        String encodedURL = fristMenus.get(functionID).getUrl();
        String url = encodedURL;
        String form = null;
        if (secondMenus != null && secondMenus.size() != 0) {
            showPopupWindows(secondMenus, v);
        } else {
            if (fristMenus.get(functionID).getLogin()) {
                try {
                    // If encoding fails, the raw URL is used as the u value.
                    encodedURL = URLEncoder.encode(encodedURL, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String pathurl = MyApplication.getInstance().getSharedPreferences().getString("huishang_webdomain", "http://webapp.example");
                url = pathurl + "/Adminlogin.aspx?";
                // The sign-in is posted in the page request's body, form-encoded, not put in the address.
                form = "d=" + preferences.getInt("comp_id", 0) + "&n=" + Uri.encode(preferences.getString("username", "")) + "&p=" + Uri.encode(preferences.getString("password", "")) + "&u=" + encodedURL;
                Log.e("TAGS", "显示url1=" + pathurl);
            }
            showWebInfo(url, form);
        }
    }

    //显示二级菜单
    private void showPopupWindows(List<ServiceMenu> secondMenus, View v) {
        // Builds one text row per submenu item in a focusable popup that closes on outside touch.
        // Tapping a row opens that item's URL without a login form.
        View serviceView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.service_layout, null);
        LinearLayout layout = (LinearLayout) serviceView.findViewById(R.id.service_layout);
        PopupWindow mWindow = new PopupWindow(MessageActivity.this);
        for (final ServiceMenu serviceMenu : secondMenus) {
            View view = LayoutInflater.from(MessageActivity.this).inflate(R.layout.service_menu, null);
            TextView textView = (TextView) view.findViewById(R.id.service_menu_name);
            textView.setText(serviceMenu.getName());
            layout.addView(view);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWebInfo(serviceMenu.getUrl(), null);
                    mWindow.dismiss();
                }
            });
        }
        mWindow.setContentView(serviceView);
        mWindow.setFocusable(true);
        mWindow.setBackgroundDrawable(new PaintDrawable());
        mWindow.setOutsideTouchable(true);
        mWindow.update();
        // The width is one third of the screen width after taking off 100 pixels. On a
        // 1080-pixel-wide screen that is (1080 - 100) / 3 = 326 pixels.
        mWindow.setWidth((MyApplication.getInstance().getDisplayMetrics(MessageActivity.this).widthPixels - 100) / 3);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup drops down under the tapped button, 10 pixels below it.
        mWindow.showAsDropDown(v, 0, 10);
    }

    //显示网址
    private void showWebInfo(String url, String form) {
        // Opens the chat web view with the URL and an optional form body. postdata is null for
        // plain links, and set to the login form only from showMenu.
        Intent intent = new Intent(MessageActivity.this, ChatWebview.class);
        intent.putExtra("httpurl", url);
        intent.putExtra("postdata", form);
        startActivity(intent);
    }

    /**
     * Gives the adapter the id of a message just created for sending, then scrolls to the newest
     * row. It is called from mHandler's what 1 case.
     */
    private void handleSendMsg(int data) {
        messageAdapter.setSendMsgs(data);
        reMessage_list.scrollToPosition(mMessageList.size() - 1);
    }

    /**
     * Delay between microphone level updates, used with postDelayed, so it is in milliseconds.
     */
    private int SPACE = 200;
    /**
     * Divisor that turns the recorder's raw maximum amplitude into the ratio that updateMicStatus
     * converts to decibels.
     */
    private int BASE = 600;
    /**
     * True from the start of recording until stopRecording or a failed start, so onDestroy knows
     * whether the recorder still holds resources.
     */
    private boolean isRessss = false;

    /**
     * Creates a timestamped file path, configures MediaRecorder, and starts recording, then shows
     * the microphone overlay and starts the level polling. On any failure it releases the
     * recorder, hides the overlay and clears the flag.
     */
    private void startRecording() {
        try {
            L.d("开始录音");

            isRessss = true;
            AutoFilePath = Constant.SAVE_AUTO_PATH + File.separator + getSystemTime() + ".amr";
            File file = new File(AutoFilePath);
            if (!file.exists()) {
                L.d("创建文件" + file.getAbsolutePath());
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    L.e("录音失败2");
                    showCustomToast("录音失败", false);
                    chat_mic_layout.setVisibility(View.GONE);
                    return;
                }
            }
            mRecorder = new MediaRecorder();
            // 设置录音的声音来源
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置录制的声音的输出格式（必须在设置声音编码格式之前设置）
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            // 设置声音文件的存储路径
            mRecorder.setOutputFile(file.getAbsolutePath());
            // 设置声音编码格式
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // prepare has to come after all the setters and before start; otherwise MediaRecorder
            // throws IllegalStateException, which is handled below.
            mRecorder.prepare();
            // 开始录制
            mRecorder.start();
            startTime = getSystemTime();
            chat_mic_layout.setVisibility(View.VISIBLE);
            updateMicStatus();
        } catch (IllegalStateException e) {
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            e.printStackTrace();
            L.e("录音失败3");
            showCustomToast("录音失败", false);
            chat_mic_layout.setVisibility(View.GONE);
            isRessss = false;
        } catch (Exception e) {
            if (mRecorder != null) {
                mRecorder.reset();
                mRecorder.release();
            }
            mRecorder = null;
            e.printStackTrace();
            L.e("录音失败4");
            showCustomToast("录音失败", false);
            chat_mic_layout.setVisibility(View.GONE);
            isRessss = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRessss) {
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        } else {
            mRecorder = null;
        }
        FileTools.stopPlaying(null, null);
        JMessageClient.unRegisterEventReceiver(this);
        JMessageClient.exitConversation();
    }


    /**
     * Recordings longer than 1000 are stopped and uploaded as "message.video"; shorter ones are
     * released and discarded with a toast. Setting mRecorder to null also ends the level polling
     * at its next null check. Returns the measured duration.
     */
    private long stopRecording() {
        L.d("停止录音");
        isRessss = false;
        endTime = getSystemTime();
        long amrTime = endTime - startTime;
        if (amrTime > 1000) {
            mRecorder.stop();
            mRecorder.reset();
            mRecorder.release();
            chat_mic_layout.setVisibility(View.GONE);
            mRecorder = null;
            sendFileMesage(AutoFilePath, "message.video");
        } else {
            L.d("录音时间太短");
            chat_mic_layout.setVisibility(View.GONE);
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            showCustomToast("录音时间太短", false);
        }
        return amrTime;
    }

    /**
     * Five volume images, used from quietest to loudest.
     */
    private int[] micimg = {R.mipmap.voice_vol01, R.mipmap.voice_vol02, R.mipmap.voice_vol03, R.mipmap.voice_vol04,
            R.mipmap.voice_vol05};

    /**
     * Converts the current amplitude to decibels and picks an image by 4-dB bands. For example, an
     * amplitude of 6000 gives ratio 10, 20 dB, case 5, and the loudest image; 3000 gives ratio 5,
     * 13 dB, case 3. Values of 24 dB and up match no case and keep the last image.
     */
    private void updateMicStatus() throws Exception {
        if (mRecorder != null && mic_imgview != null) {
            int ratio = mRecorder.getMaxAmplitude() / BASE;
            int db = 0;// 分贝
            // A ratio of 0 or 1 leaves the level at 0 dB, so log10 is never given 0.
            if (ratio > 1) db = (int) (20 * Math.log10(ratio));
            L.d("分贝值：" + db + "     " + Math.log10(ratio));
            switch (db / 4) {
                case 0:
                    mic_imgview.setImageResource(micimg[0]);
                    break;
                case 1:
                    mic_imgview.setImageResource(micimg[0]);
                    break;
                case 2:
                    mic_imgview.setImageResource(micimg[1]);
                    break;
                case 3:
                    mic_imgview.setImageResource(micimg[2]);
                    break;
                case 4:
                    mic_imgview.setImageResource(micimg[3]);
                    break;
                case 5:
                    mic_imgview.setImageResource(micimg[4]);
                    break;
            }

            // Polling repeats every SPACE milliseconds while mRecorder is non-null; stopRecording
            // and the failure paths end it by nulling the recorder.
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

    /**
     * Runs one polling step. If it fails, the runnable shows a failure toast, hides the overlay
     * and removes itself from the handler.
     */
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        @Override
        public void run() {
            try {
                updateMicStatus();
            } catch (Exception e) {
                L.e("录音失败5");
                showCustomToast("录音失败", false);
                e.printStackTrace();
                chat_mic_layout.setVisibility(View.GONE);
                mHandler.removeCallbacks(mUpdateMicStatusTimer);
            }
        }

    };
    /**
     * Created on the UI thread as a field, so it handles messages there. The photo compression
     * threads post what 2 when compression fails. what 1 expects a File in obj and creates an
     * image message from it.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    File file = (File) msg.obj;
                    L.e("进入发送");
                    try {
                        cn.jpush.im.android.api.model.Message message = conversation.createSendImageMessage(file);
                        handleSendMsg(message.getId());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    L.e("压缩失败");
                    dismissDialog();
                    showCustomToast("发送失败", false);
                    break;
                default:
                    break;
            }
        }
    };



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            L.d("获取文件成功");
            switch (requestCode) {
                case CHOOSE_FILE://打开文件
                    String filePath = data.getData().getPath();
                    L.e("filePath = " + filePath);
                    sendFileMesage(filePath, "message.file");
                    break;
                case 119://获取摄像头图片
                    // The camera result is trusted only if the file was written at the path chosen
                    // before launch.
                    if (new File(PhotoPath).exists()) {
                        new Thread() {
                            @SuppressWarnings("resource")
                            public void run() {
                                File file = new File(PhotoPath);
                                try {
                                    // The compressed copy gets a timestamped .png name. Sending is
                                    // posted back to the UI thread because sendImgMessage shows a
                                    // progress dialog.
                                    final File file1 = PhotoHelp.compressImage(PhotoPath, Constant.SAVE_IMG_PATH + File.separator + getSystemTime() + ".png");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendImgMessage(file1, "message.photo");
                                        }
                                    });
                                } catch (Exception e) {
                                    mHandler.sendEmptyMessage(2);
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                    break;
                case 120://获取相册图片
                    if (data != null) {
                        new Thread() {
                            @SuppressWarnings("resource")
                            public void run() {
                                File file = new File(getFiel(data));
                                try {
                                    // Any compression or path error is reported through mHandler
                                    // as what 2, which shows the send-failed toast on the UI
                                    // thread.
                                    final File file1 = PhotoHelp.compressImage(getFiel(data), Constant.SAVE_IMG_PATH + File.separator + getSystemTime() + ".png");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendImgMessage(file1, "message.photo");
                                        }
                                    });
                                } catch (Exception e) {
                                    mHandler.sendEmptyMessage(2);
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取照片路径
     */
    private String getFiel(Intent data) {
        // Reads the file path from the DATA column of the MediaStore row for the returned URI. If
        // that column is null, it asks FileUtils to resolve the URI instead.
        String img_path = null;
        Uri uri = data.getData();
        String[] proj = {MediaStore.Images.Media.DATA};

        Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
        int actual_image_column_index = actualimagecursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualimagecursor.moveToFirst();
        img_path = actualimagecursor.getString(actual_image_column_index);
        if (img_path == null) {
            img_path = FileUtils.getPath(this, uri);
        }
        L.d("img_path = " + img_path);
        return img_path;
    }

    /**
     * 发送文件消息（上传）
     */
    public void sendFileMesage(final String filePath, final String messageType) {
        // A missing file is rejected before any upload. The remote name is a timestamp plus the
        // lowercased extension: "/x/Report.PDF" becomes "<time>.pdf", stored under
        // "<companyId>/Chat/". A path with no dot uses the whole path as the extension.
        final File file = new File(filePath);
        if (!file.exists()) {
            showCustomToast("文件不存在", false);
            dismissDialog();
            return;
        }
        String end = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();
        String fileName = TimeUtil.getFileTime(System.currentTimeMillis()) + "." + end;
        LogUtil.e(fileName);
        final String myPath = MyApplication.getInstance().getCompanyID() + "/Chat" + "/" + fileName;
        final String finalFileName = fileName;
        // The progress dialog is dismissed in both upload callbacks and on the missing-file path,
        // so every outcome closes it.
        showNotDialog("上传中...");
        OosUtils.upFile(myPath, file.getAbsolutePath(),
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        dismissDialog();
                        if (messageType == "message.file") {
                            // A file message carries the original name and the uploaded name
                            // separated by "#", so the receiver can show one and fetch the other.
                            sendMessage(file.getName() + "#" + finalFileName, messageType);
                        } else if (messageType == "message.video") {
                            long timeSize;
                            try {
                                timeSize = FileUtils.getAmrDuration(file);
                            } catch (Exception e) {
                                e.printStackTrace();
                                timeSize = 0;

                            }
                            // The duration is read back from the file, divided by 1000 and reduced
                            // by 5. For example, 12000 gives 7, and a failed read gives 0 - 5 =
                            // -5. It is sent as "<name>#7''".
                            timeSize = timeSize / 1000 - 5;
                            L.i("timeSize:" + timeSize);
                            L.i("timeSize:" + (endTime - startTime));

                            sendMessage(finalFileName + "#" + (timeSize) + "''", messageType);
                        } else {
                            sendMessage(finalFileName, messageType);
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        dismissDialog();
                        showCustomToast("发送失败", false);
                    }
                });
    }

    /**
     * Names containing "_s_" are looked up as services and all others through DepartmentManager.
     * initMessage falls back to the SDK's name when this returns an empty string.
     */
    public String getName(String JID) {
        L.e(JID);
        String name = "";
        if (JID.contains("_s_")) {
            name = ServiceManager.getInstance(context).getServiceName(JID);
        } else {
            name = DepartmentManager.getInstance(context).getManager(JID);
        }
        L.e(name);
        return name;
    }

    /**
     * Uploads an image under a timestamped name that keeps the last dotted part of the local name
     * and adds ".jpg". For example, "a.png" becomes "<time>.png.jpg". The else branch is taken
     * only when splitting yields nothing, as with a name made only of dots.
     */
    public void sendImgMessage(final File file, final String messageType) {
        String fileName;
        String[] fileNames = file.getName().split("\\.");
        if (fileNames.length > 0) {
            fileName = TimeUtil.getFileTime(System.currentTimeMillis()) + "." + fileNames[fileNames.length - 1] + ".jpg";
        } else {
            fileName = TimeUtil.getFileTime(System.currentTimeMillis()) + ".jpg";
        }
        LogUtil.e(fileName);
        final String myPath = MyApplication.getInstance().getCompanyID() + "/Chat" + "/" + fileName;
        final String finalFileName = fileName;
        showNotDialog("上传中...");
        OosUtils.upFile(myPath, file.getAbsolutePath(),
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // Callers in this class pass "message.photo", so they end in the last
                        // branch and send just the uploaded name.
                        dismissDialog();
                        if (messageType == "message.file") {
                            sendMessage(file.getAbsolutePath() + "#" + file.getName(), messageType);
                        } else if (messageType == "message.video") {
                            long timeSize = 0;
                            try {
                                timeSize = FileUtils.getAmrDuration(new File(file.getName()));
                            } catch (Exception e) {
                                e.printStackTrace();
                                timeSize = 0;

                            }
                            timeSize = timeSize / 1000 - 5;
                            sendMessage(finalFileName + "#" + (timeSize) + "''", messageType);
                        } else {
                            sendMessage(finalFileName, messageType);
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        dismissDialog();
                        showCustomToast("发送失败", false);
                    }
                });
    }

    /**
     * 发送消息
     */
    public void sendMessage(final String message, final String messageType) {
        // The body is posted to the UI thread, so it can be called from upload callbacks. The
        // content and category are wrapped in MessageData, serialized to JSON, and sent as a text
        // message with a read receipt requested.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageData<String> messageData = new MessageData<>();
                messageData.setMessageContent(message);
                messageData.setMessageCategory(messageType);
                cn.jpush.im.android.api.model.Message msg = conversation.createSendTextMessage(JsonUtil.toJson(messageData));
                MessageSendingOptions options = new MessageSendingOptions();
                options.setNeedReadReceipt(true);
                JMessageClient.sendMessage(msg, options);
                // The message is added and scrolled into view right after sendMessage is called,
                // without waiting for a send result.
                messageAdapter.addMessageData(msg);
                linearLayoutManager.scrollToPositionWithOffset(mMessageList.size() - 1, 0);
            }
        });
    }

}
