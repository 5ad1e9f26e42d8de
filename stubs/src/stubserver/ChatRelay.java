// Stand-in for the JMessage chat service: the relay that the stand-in server routes every "Chat*"
// method to. Messages, sessions and read markers are kept in memory. The client side is the
// cn.jpush.im stand-in (cn.jpush.im.android.api.model.ChatStore).
//
// Methods (request JSON -> ZJResponse-shaped answer {"Code","Desc","Results","Result"}):
//   ChatLogin {UserName, Password}                 -> Result {UserName, Token}; a new login of the
//                                                     same user ends its older session.
//   ChatSend  {UserName, Token, TargetType ("single"|"group"), Target, ContentType ("text"|"image"),
//              Text, File (base64, images), Format, NeedReceipt} -> Result = the stored message
//   ChatPoll  {UserName, Token, After}              -> Results = the user's messages (sent or
//                                                     received) with Id > After, oldest first; a
//                                                     received one carries Unread; Result
//                                                     {Receipts: {peer: last message id the peer
//                                                     has read in the single chat with the user}}
//   ChatRead  {UserName, Token, TargetType, Target} -> marks that conversation read up to its newest
//   ChatFile  {UserName, Token, Id}                 -> Result = base64 of an image message's file
// Code 0 = ok, 1 = bad request, 2 = the session was ended by a newer login (the client reports a
// user_logout).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ChatRelay {

    private static final Gson gson = new GsonBuilder().serializeNulls().create();
    private static final Object lock = new Object();

    private static long nextId = 1;
    private static final List<Record> messages = new ArrayList<>();
    /** Current session token of each user that has logged in. */
    private static final Map<String, String> tokens = new HashMap<>();
    /** Reader -> conversation key -> id of the newest message read there. */
    private static final Map<String, Map<String, Long>> readUpTo = new HashMap<>();
    /** Message id -> base64 file of an image message. */
    private static final Map<Long, String> files = new HashMap<>();

    /** Forgets every message and session, for a server started afresh. */
    static void reset() {
        synchronized (lock) {
            nextId = 1;
            messages.clear();
            tokens.clear();
            readUpTo.clear();
            files.clear();
        }
    }

    private static class Record {
        long Id;
        String From;
        String TargetType;
        String Target;
        String ContentType;
        String Text;
        String Format;
        long FileSize;
        long CreateTime;
        boolean NeedReceipt;
        /** Users the message is delivered to. */
        transient Set<String> to = new LinkedHashSet<>();
    }

    public static String handle(String method, String requestJson) {
        JsonObject req;
        try {
            JsonElement element = JsonParser.parseString(requestJson == null ? "" : requestJson);
            req = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return answer(1, "请求格式错误", null, null);
        }
        synchronized (lock) {
            switch (method) {
                case "ChatLogin":
                    return login(req);
                case "ChatSend":
                    return send(req);
                case "ChatPoll":
                    return poll(req);
                case "ChatRead":
                    return read(req);
                case "ChatFile":
                    return file(req);
                default:
                    return answer(1, "未知的方法: " + method, null, null);
            }
        }
    }

    private static String login(JsonObject req) {
        String user = str(req, "UserName");
        if (user.isEmpty()) {
            return answer(1, "用户名不能为空", null, null);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(user, token);
        JsonObject result = new JsonObject();
        result.addProperty("UserName", user);
        result.addProperty("Token", token);
        return answer(0, "", null, result);
    }

    private static String send(JsonObject req) {
        String error = checkSession(req);
        if (error != null) {
            return error;
        }
        Record r = new Record();
        r.From = str(req, "UserName");
        r.TargetType = str(req, "TargetType");
        r.Target = str(req, "Target");
        r.ContentType = str(req, "ContentType");
        if (r.Target.isEmpty() || !("single".equals(r.TargetType) || "group".equals(r.TargetType))) {
            return answer(1, "会话对象无效", null, null);
        }
        if (!("text".equals(r.ContentType) || "image".equals(r.ContentType))) {
            return answer(1, "消息类型无效", null, null);
        }
        String file = str(req, "File");
        if ("image".equals(r.ContentType) && file.isEmpty()) {
            return answer(1, "图片为空", null, null);
        }
        r.Text = str(req, "Text");
        r.Format = str(req, "Format");
        r.NeedReceipt = req.has("NeedReceipt") && req.get("NeedReceipt").getAsBoolean();
        r.CreateTime = System.currentTimeMillis();
        r.Id = nextId++;
        if ("single".equals(r.TargetType)) {
            r.to.add(r.Target);
        } else {
            // No group membership is kept: a group message reaches everyone who has signed in.
            r.to.addAll(tokens.keySet());
        }
        r.to.remove(r.From);
        if ("image".equals(r.ContentType)) {
            files.put(r.Id, file);
            r.FileSize = file.length() * 3L / 4L;
        }
        messages.add(r);
        return answer(0, "", null, gson.toJsonTree(r));
    }

    private static String poll(JsonObject req) {
        String error = checkSession(req);
        if (error != null) {
            return error;
        }
        String user = str(req, "UserName");
        long after = req.has("After") ? req.get("After").getAsLong() : 0;
        JsonArray results = new JsonArray();
        Set<String> peers = new LinkedHashSet<>();
        for (Record r : messages) {
            if (!sees(user, r)) {
                continue;
            }
            boolean mine = r.From.equals(user);
            if ("single".equals(r.TargetType)) {
                peers.add(mine ? r.Target : r.From);
            }
            if (r.Id <= after) {
                continue;
            }
            JsonObject o = gson.toJsonTree(r).getAsJsonObject();
            if (!mine) {
                o.addProperty("Unread", r.Id > marker(user, key(user, r)));
            }
            results.add(o);
        }
        JsonObject receipts = new JsonObject();
        for (String peer : peers) {
            receipts.addProperty(peer, marker(peer, "single:" + user));
        }
        JsonObject result = new JsonObject();
        result.add("Receipts", receipts);
        return answer(0, "", results, result);
    }

    private static String read(JsonObject req) {
        String error = checkSession(req);
        if (error != null) {
            return error;
        }
        String user = str(req, "UserName");
        String key = str(req, "TargetType") + ":" + str(req, "Target");
        long newest = 0;
        for (Record r : messages) {
            if (sees(user, r) && key.equals(key(user, r))) {
                newest = Math.max(newest, r.Id);
            }
        }
        Map<String, Long> markers = readUpTo.get(user);
        if (markers == null) {
            markers = new HashMap<>();
            readUpTo.put(user, markers);
        }
        markers.put(key, Math.max(newest, marker(user, key)));
        return answer(0, "", null, null);
    }

    private static String file(JsonObject req) {
        String error = checkSession(req);
        if (error != null) {
            return error;
        }
        String user = str(req, "UserName");
        long id = req.has("Id") ? req.get("Id").getAsLong() : 0;
        for (Record r : messages) {
            if (r.Id == id && sees(user, r) && files.containsKey(id)) {
                return answer(0, "", null, gson.toJsonTree(files.get(id)));
            }
        }
        return answer(1, "文件不存在", null, null);
    }

    /** Null when the request's token is the user's current one, else the error answer. */
    private static String checkSession(JsonObject req) {
        String user = str(req, "UserName");
        String token = tokens.get(user);
        if (token == null) {
            return answer(1, "未登录", null, null);
        }
        if (!token.equals(str(req, "Token"))) {
            return answer(2, "账号已在其他设备登录", null, null);
        }
        return null;
    }

    /** Whether the user sent the message or it was delivered to them. */
    private static boolean sees(String user, Record r) {
        return r.From.equals(user) || r.to.contains(user);
    }

    /** The conversation a message belongs to, seen by the given user: "single:peer" or "group:id". */
    private static String key(String user, Record r) {
        if ("group".equals(r.TargetType)) {
            return "group:" + r.Target;
        }
        return "single:" + (r.From.equals(user) ? r.Target : r.From);
    }

    private static long marker(String user, String key) {
        Map<String, Long> markers = readUpTo.get(user);
        Long value = markers == null ? null : markers.get(key);
        return value == null ? 0 : value;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String answer(int code, String desc, JsonArray results, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("Desc", desc);
        o.add("Results", results == null ? new JsonArray() : results);
        o.add("Result", result);
        return gson.toJson(o);
    }
}
