// Stand-in for the JMessage chat SDK (cn.jpush.im): messages go through the stand-in server's chat relay.
// This is the client's engine behind JMessageClient: it talks to the relay (stubserver.ChatRelay,
// methods ChatLogin / ChatSend / ChatPoll / ChatRead / ChatFile, POSTed to the app's server
// address), keeps the signed-in user's conversations, polls for new messages and delivers events.
// Network calls run on background threads; every change to the conversations and every event
// delivery runs on the main thread.
package cn.jpush.im.android.api.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;

import com.galdalor.ruitian.Util.WebHelp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.MessageReceiptStatusChangeEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.api.BasicCallback;

/**
 * Every login and sign-out bumps the session counter, and each login, poll and send thread
 * remembers the value it started with, so work from an older session is dropped before it touches
 * the conversations or sends events. The poll thread sets the applying flag before handing an
 * answer to the main thread and skips further polls until that answer has been applied, so each
 * request's After value is the newest relay id already applied and records at or below it are
 * skipped. Login and polling use their own threads; sends, read marks and picture downloads share
 * one background worker, so they reach the relay in the order they were queued.
 */
public final class ChatStore {
    private static final String TAG = "JMessage";

    /** Response codes given to callbacks besides the relay's own. */
    private static final int ERROR_NOT_LOGGED_IN = 871300;
    private static final int ERROR_NETWORK = 871310;
    static final int ERROR_NO_AVATAR = 871320;

    private static final long POLL_INTERVAL_MS = 500;
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8090/";
    private static final String ACTION_NOTIFICATION_CLICK = "cn.jpush.im.android.NOTIFICATION_CLICK";
    private static final String EXTRA_MESSAGE_ID = "messageId";
    private static final String CHANNEL_ID = "jmessage";

    private static volatile Context appContext;
    private static final List<Object> receivers = new CopyOnWriteArrayList<>();
    /** Bumped by every login and sign-out; a poll loop or answer of an older session is dropped. */
    private static final AtomicInteger session = new AtomicInteger();
    private static final AtomicInteger nextMessageId = new AtomicInteger(1);
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "jmessage-worker");
            t.setDaemon(true);
            return t;
        }
    });

    // Session state: changed on the main thread only (the poll thread reads the volatile ones).
    private static volatile UserInfo me;
    private static volatile String token;
    private static volatile long lastServerId;
    private static volatile boolean applying;
    private static final List<Conversation> conversations = new ArrayList<>();
    private static final Map<String, UserInfo> users = new HashMap<>();
    /** Peer -> newest relay message id that peer has read in the single chat with me. */
    private static final Map<String, Long> receipts = new HashMap<>();
    private static String enteredKey;

    private static final BroadcastReceiver notificationClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message message = findMessage(intent.getIntExtra(EXTRA_MESSAGE_ID, 0));
            if (message != null) {
                postEvent(new NotificationClickEvent(message));
            }
        }
    };

    private ChatStore() {
    }

    // ---- context and receivers ----

    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (ChatStore.class) {
            if (app == appContext) {
                return;
            }
            appContext = app;
        }
        // Another Application is another run of the app: the earlier one's receivers and login end.
        receivers.clear();
        logout();
        IntentFilter filter = new IntentFilter(ACTION_NOTIFICATION_CLICK);
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(notificationClickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(notificationClickReceiver, filter);
        }
    }

    public static void register(Object receiver) {
        if (appContext == null) {
            // Without JMessageClient.init, the first receiver that knows the app supplies it.
            if (receiver instanceof Context) {
                init((Context) receiver);
            } else if (receiver instanceof Fragment && ((Fragment) receiver).getContext() != null) {
                init(((Fragment) receiver).getContext());
            }
        }
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static void unregister(Object receiver) {
        receivers.remove(receiver);
    }

    public static String appKey() {
        return appContext == null ? "" : appContext.getPackageName();
    }

    public static void postMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Delivers the event later on the main thread to every matching onEvent / onEventMainThread. */
    private static void postEvent(final Object event) {
        postMain(new Runnable() {
            @Override
            public void run() {
                for (Object receiver : receivers) {
                    deliver(receiver, event);
                }
            }
        });
    }

    private static void deliver(Object receiver, Object event) {
        for (Method method : receiver.getClass().getMethods()) {
            String name = method.getName();
            Class<?>[] params = method.getParameterTypes();
            if ((name.equals("onEvent") || name.equals("onEventMainThread")) && params.length == 1
                    && params[0].isInstance(event)) {
                if (!receivers.contains(receiver)) {
                    return; // unregistered by the handler just run
                }
                try {
                    method.setAccessible(true);
                    method.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "event receiver " + receiver.getClass().getName() + " failed", e.getCause());
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "event receiver " + receiver.getClass().getName() + " not callable", e);
                }
            }
        }
    }

    // ---- login and polling ----

    public static void login(final String userName, final String password, final BasicCallback callback) {
        final int mySession = session.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject request = new JsonObject();
                request.addProperty("UserName", userName);
                request.addProperty("Password", password);
                JsonObject answer = call("ChatLogin", request);
                if (answer == null || code(answer) != 0) {
                    final int code = answer == null ? ERROR_NETWORK : code(answer);
                    final String desc = answer == null ? "network error" : desc(answer);
                    postMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.gotResult(code, desc);
                            }
                        }
                    });
                    return;
                }
                final String newToken = answer.getAsJsonObject("Result").get("Token").getAsString();
                JsonObject pollRequest = new JsonObject();
                pollRequest.addProperty("UserName", userName);
                pollRequest.addProperty("Token", newToken);
                pollRequest.addProperty("After", 0);
                final JsonObject history = call("ChatPoll", pollRequest);
                postMain(new Runnable() {
                    @Override
                    public void run() {
                        if (session.get() != mySession) {
                            return; // a newer login came first
                        }
                        conversations.clear();
                        users.clear();
                        receipts.clear();
                        lastServerId = 0;
                        applying = false;
                        token = newToken;
                        me = user(userName);
                        List<Object> events = history != null && code(history) == 0
                                ? apply(history, true) : new ArrayList<Object>();
                        if (callback != null) {
                            callback.gotResult(0, "Success");
                        }
                        for (Object event : events) {
                            postEvent(event);
                        }
                        startPolling(mySession, userName, newToken);
                    }
                });
            }
        }, "jmessage-login").start();
    }

    private static void startPolling(final int mySession, final String userName, final String myToken) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (session.get() == mySession) {
                    if (!applying) {
                        JsonObject request = new JsonObject();
                        request.addProperty("UserName", userName);
                        request.addProperty("Token", myToken);
                        request.addProperty("After", lastServerId);
                        final JsonObject answer = call("ChatPoll", request);
                        if (answer != null && session.get() == mySession) {
                            applying = true;
                            postMain(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (session.get() != mySession) {
                                            return;
                                        }
                                        if (code(answer) == 2) {
                                            signedOut(LoginStateChangeEvent.Reason.user_logout);
                                        } else if (code(answer) == 0) {
                                            for (Object event : apply(answer, false)) {
                                                postEvent(event);
                                            }
                                        }
                                    } finally {
                                        applying = false;
                                    }
                                }
                            });
                        }
                    }
                    try {
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "jmessage-poll");
        thread.setDaemon(true);
        thread.start();
    }

    public static void logout() {
        session.incrementAndGet();
        me = null;
        token = null;
        conversations.clear();
        enteredKey = null;
    }

    private static void signedOut(LoginStateChangeEvent.Reason reason) {
        UserInfo myInfo = me;
        logout();
        postEvent(new LoginStateChangeEvent(reason, myInfo));
    }

    /**
     * Adds the relay's messages to the conversations and returns the events to deliver. The first
     * sync after login gives one OfflineMessageEvent per conversation with unread messages and a
     * ConversationRefreshEvent for the others; later polls give a MessageEvent per received message.
     */
    private static List<Object> apply(JsonObject answer, boolean initial) {
        List<Object> events = new ArrayList<>();
        Map<Conversation, List<Message>> offline = new LinkedHashMap<>();
        JsonArray results = answer.has("Results") && answer.get("Results").isJsonArray()
                ? answer.getAsJsonArray("Results") : new JsonArray();
        for (JsonElement element : results) {
            JsonObject record = element.getAsJsonObject();
            long id = record.get("Id").getAsLong();
            if (id <= lastServerId) {
                continue;
            }
            lastServerId = id;
            String from = str(record, "From");
            boolean mine = from.equals(me.getUserName());
            if (mine && !initial) {
                continue; // sent from this client: already in its conversation
            }
            ConversationType type = "group".equals(str(record, "TargetType")) ? ConversationType.group : ConversationType.single;
            Conversation conversation = conversation(type, type == ConversationType.group || mine ? str(record, "Target") : from, true);
            MessageContent content;
            if ("image".equals(str(record, "ContentType"))) {
                content = new ImageContent(str(record, "Format"), record.has("FileSize") ? record.get("FileSize").getAsLong() : 0);
            } else {
                content = new TextContent(str(record, "Text"));
            }
            Message message = new Message(nextMessageId.getAndIncrement(), conversation, user(from), content,
                    mine ? MessageDirect.send : MessageDirect.receive,
                    mine ? MessageStatus.send_success : MessageStatus.receive_success,
                    record.get("CreateTime").getAsLong());
            message.serverId = id;
            conversation.messages.add(message);
            if (initial) {
                if (!offline.containsKey(conversation)) {
                    offline.put(conversation, new ArrayList<Message>());
                }
                if (!mine && record.has("Unread") && record.get("Unread").getAsBoolean()) {
                    conversation.unReadMsgCnt++;
                    offline.get(conversation).add(message);
                }
            } else if (!mine) {
                if (key(conversation).equals(enteredKey)) {
                    markRead(conversation);
                } else {
                    conversation.unReadMsgCnt++;
                    showNotification(conversation, message);
                }
                events.add(new MessageEvent(message));
            }
        }
        for (Map.Entry<Conversation, List<Message>> entry : offline.entrySet()) {
            if (entry.getValue().isEmpty()) {
                events.add(new ConversationRefreshEvent(entry.getKey(), ConversationRefreshEvent.Reason.MSG_ROAMING_COMPLETE));
            } else {
                events.add(new OfflineMessageEvent(entry.getKey(), entry.getValue()));
            }
        }
        JsonElement result = answer.get("Result");
        if (result != null && result.isJsonObject() && result.getAsJsonObject().has("Receipts")) {
            for (Map.Entry<String, JsonElement> entry : result.getAsJsonObject().getAsJsonObject("Receipts").entrySet()) {
                long readUpTo = entry.getValue().getAsLong();
                Long old = receipts.put(entry.getKey(), readUpTo);
                Conversation conversation = conversation(ConversationType.single, entry.getKey(), false);
                if (!initial && conversation != null && readUpTo > (old == null ? 0 : old)) {
                    events.add(new MessageReceiptStatusChangeEvent(conversation));
                }
            }
        }
        return events;
    }

    // ---- conversations ----

    public static List<Conversation> conversationList() {
        if (me == null) {
            return null;
        }
        List<Conversation> list = new ArrayList<>(conversations);
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getLastMsgDate(), a.getLastMsgDate());
            }
        });
        return list;
    }

    /** The signed-in user's conversation with the target; made when create is true. */
    public static Conversation conversation(ConversationType type, String targetId, boolean create) {
        if (me == null || targetId == null) {
            return null;
        }
        for (Conversation conversation : conversations) {
            if (conversation.getType() == type && conversation.getTargetId().equals(targetId)) {
                return conversation;
            }
        }
        if (!create) {
            return null;
        }
        Object targetInfo;
        if (type == ConversationType.single) {
            targetInfo = user(targetId);
        } else {
            try {
                targetInfo = new GroupInfo(Long.parseLong(targetId));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        Conversation conversation = new Conversation(type, targetId, targetInfo);
        conversations.add(conversation);
        return conversation;
    }

    public static void enter(ConversationType type, String targetId) {
        enteredKey = type.name() + ":" + targetId;
        Conversation conversation = conversation(type, targetId, false);
        if (conversation != null && conversation.unReadMsgCnt > 0) {
            conversation.resetUnreadCount();
        }
        NotificationManager manager = notificationManager();
        if (manager != null) {
            manager.cancel(enteredKey, 0);
        }
    }

    public static void exit() {
        enteredKey = null;
    }

    public static int unreadTotal() {
        int total = 0;
        if (me != null) {
            for (Conversation conversation : conversations) {
                total += conversation.unReadMsgCnt;
            }
        }
        return total;
    }

    /** Tells the relay the conversation is read up to its newest message. */
    static void markRead(Conversation conversation) {
        if (me == null) {
            return;
        }
        final JsonObject request = base();
        request.addProperty("TargetType", conversation.getType().name());
        request.addProperty("Target", conversation.getTargetId());
        worker.execute(new Runnable() {
            @Override
            public void run() {
                call("ChatRead", request);
            }
        });
    }

    // ---- messages ----

    static Message newOutgoing(Conversation conversation, MessageContent content) {
        UserInfo from = me != null ? me : user("");
        Message message = new Message(nextMessageId.getAndIncrement(), conversation, from, content,
                MessageDirect.send, MessageStatus.created, System.currentTimeMillis());
        conversation.messages.add(message);
        return message;
    }

    /** Sends through the relay; status and the message's callback are updated on the main thread. */
    public static void send(final Message message, boolean needReceipt) {
        if (me == null || token == null) {
            message.status = MessageStatus.send_fail;
            finishSend(message, ERROR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        message.status = MessageStatus.send_going;
        final int mySession = session.get();
        final JsonObject request = base();
        request.addProperty("TargetType", message.getTargetType().name());
        request.addProperty("Target", message.getTargetType() == ConversationType.single
                ? ((UserInfo) message.getTargetInfo()).getUserName()
                : String.valueOf(((GroupInfo) message.getTargetInfo()).getGroupID()));
        request.addProperty("ContentType", message.getContentType().name());
        request.addProperty("NeedReceipt", needReceipt);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JsonObject answer;
                if (message.getContentType() == ContentType.image) {
                    ImageContent image = (ImageContent) message.getContent();
                    byte[] bytes = readFile(image.getLocalPath());
                    request.addProperty("File", bytes == null ? "" : Base64.encodeToString(bytes, Base64.NO_WRAP));
                    request.addProperty("Format", image.getFormat());
                } else {
                    request.addProperty("Text", ((TextContent) message.getContent()).getText());
                }
                answer = call("ChatSend", request);
                final int code = answer == null ? ERROR_NETWORK : code(answer);
                final String desc = answer == null ? "network error" : desc(answer);
                final JsonObject record = answer != null && code == 0 ? answer.getAsJsonObject("Result") : null;
                postMain(new Runnable() {
                    @Override
                    public void run() {
                        if (record != null) {
                            message.serverId = record.get("Id").getAsLong();
                            message.createTime = record.get("CreateTime").getAsLong();
                            message.status = MessageStatus.send_success;
                        } else {
                            message.status = MessageStatus.send_fail;
                            if (code == 2 && session.get() == mySession) {
                                signedOut(LoginStateChangeEvent.Reason.user_logout);
                            }
                        }
                        if (message.onSendCompleteCallback != null) {
                            message.onSendCompleteCallback.gotResult(code, code == 0 ? "Success" : desc);
                        }
                    }
                });
            }
        });
    }

    private static void finishSend(final Message message, final int code, final String desc) {
        postMain(new Runnable() {
            @Override
            public void run() {
                if (message.onSendCompleteCallback != null) {
                    message.onSendCompleteCallback.gotResult(code, desc);
                }
            }
        });
    }

    /** Fetches a received picture from the relay into the cache folder. */
    public static void downloadImage(final Message message, final ImageContent content, final DownloadCompletionCallback callback) {
        if (content.getLocalPath() != null && new File(content.getLocalPath()).isFile()) {
            postMain(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(0, "Success", new File(content.getLocalPath()));
                }
            });
            return;
        }
        final JsonObject request = base();
        request.addProperty("Id", message.serverId);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JsonObject answer = me == null ? null : call("ChatFile", request);
                File file = null;
                int code = answer == null ? (me == null ? ERROR_NOT_LOGGED_IN : ERROR_NETWORK) : code(answer);
                String desc = answer == null ? "download failed" : desc(answer);
                if (code == 0) {
                    Context context = appContext;
                    File dir = new File(context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir")), "jmessage");
                    String format = content.getFormat() == null || content.getFormat().isEmpty() ? "jpg" : content.getFormat();
                    file = new File(dir, message.serverId + "." + format);
                    try {
                        dir.mkdirs();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            out.write(Base64.decode(answer.get("Result").getAsString(), Base64.DEFAULT));
                        } finally {
                            out.close();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "saving picture failed", e);
                        code = ERROR_NETWORK;
                        desc = "download failed";
                        file = null;
                    }
                }
                final int finalCode = code;
                final String finalDesc = code == 0 ? "Success" : desc;
                final File finalFile = file;
                postMain(new Runnable() {
                    @Override
                    public void run() {
                        if (finalFile != null) {
                            content.setLocalPath(finalFile.getAbsolutePath());
                        }
                        callback.onComplete(finalCode, finalDesc, finalFile);
                    }
                });
            }
        });
    }

    private static Message findMessage(int id) {
        for (Conversation conversation : conversations) {
            Message message = conversation.getMessage(id);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    // ---- notifications ----

    private static NotificationManager notificationManager() {
        Context context = appContext;
        return context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** One notification per conversation; tapping it delivers a NotificationClickEvent. */
    private static void showNotification(Conversation conversation, Message message) {
        Context context = appContext;
        NotificationManager manager = notificationManager();
        if (context == null || manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(ACTION_NOTIFICATION_CLICK).setPackage(context.getPackageName())
                .putExtra(EXTRA_MESSAGE_ID, message.getId());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, message.getId(), intent, flags);
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.sym_action_chat;
        String text = message.getContent() instanceof TextContent ? ((TextContent) message.getContent()).getText() : "[图片]";
        builder.setSmallIcon(icon)
                .setContentTitle(conversation.getTitle())
                .setContentText(text)
                .setWhen(message.getCreateTime())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(key(conversation), 0, builder.build());
    }

    // ---- helpers ----

    private static String key(Conversation conversation) {
        return conversation.getType().name() + ":" + conversation.getTargetId();
    }

    private static UserInfo user(String userName) {
        UserInfo info = users.get(userName);
        if (info == null) {
            info = new UserInfo(userName);
            users.put(userName, info);
        }
        return info;
    }

    private static JsonObject base() {
        JsonObject request = new JsonObject();
        UserInfo myInfo = me;
        request.addProperty("UserName", myInfo == null ? "" : myInfo.getUserName());
        request.addProperty("Token", token);
        return request;
    }

    private static String serverUrl() {
        Context context = appContext;
        String url = context != null ? WebHelp.serverUrl(context) : System.getProperty("ruitian.server", DEFAULT_SERVER);
        return url.endsWith("/") ? url : url + "/";
    }

    /** POSTs the JSON to the relay method; the parsed answer, or null when the call failed. */
    private static JsonObject call(String method, JsonObject request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl() + method).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String body = new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception e) {
            Log.w(TAG, method + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readFile(String path) {
        if (path == null) {
            return null;
        }
        try {
            return readAll(new FileInputStream(path));
        } catch (Exception e) {
            Log.e(TAG, "reading " + path + " failed", e);
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static int code(JsonObject answer) {
        JsonElement code = answer.get("Code");
        return code == null || code.isJsonNull() ? -1 : code.getAsInt();
    }

    private static String desc(JsonObject answer) {
        return str(answer, "Desc");
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
