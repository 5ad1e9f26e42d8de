// Stand-in for the app's back end (the web service DataUtil calls, and the Aliyun OSS bucket):
// a small HTTP server answering every method the app posts, from a store seeded from
// stubs/data/seed.json, plus OSS PutObject/GetObject on /ruitian/<key> and the company's web pages
// (Adminlogin.aspx with its posted sign-in, Crm/Report/*.aspx, weather_mini), and OssToken, the
// app's short-lived OSS keys. Chat* methods go to ChatRelay.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    private static final String SEED_TIME = "2020-01-01 00:00:00";
    private static final String BUCKET = "/ruitian/";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private int orderSeq = 0;

    private StubServer(int port) throws IOException {
        loadSeed();
        ChatRelay.reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts a server with a fresh store on the port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8090);
        StubServer server = start(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port() + "/");
    }

    // ---------------------------------------------------------------- store

    private void loadSeed() throws IOException {
        File file = null;
        String[] candidates = {System.getProperty("stub.seed"), "stubs/data/seed.json", "data/seed.json", "../stubs/data/seed.json"};
        for (String c : candidates) {
            if (c != null && new File(c).isFile()) {
                file = new File(c);
                break;
            }
        }
        if (file == null) throw new IOException("seed.json not found (set -Dstub.seed=path)");
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement r : e.getValue().getAsJsonArray()) {
                JsonObject row = r.getAsJsonObject();
                if (!row.has("OperationTime")) row.addProperty("OperationTime", SEED_TIME);
                rows.add(row);
            }
            tables.put(e.getKey(), rows);
        }
        for (JsonObject m : t("Com_Member")) fillMember(m);
        // The ads' pictures, as the company uploaded them (key "AD/" + Picture): one plain colour each.
        for (JsonObject ad : t("Com_Ad")) {
            BufferedImage picture = new BufferedImage(640, 240, BufferedImage.TYPE_INT_RGB);
            Graphics g = picture.getGraphics();
            g.setColor(Color.getHSBColor(objects.size() * 0.3f, 0.5f, 0.9f));
            g.fillRect(0, 0, 640, 240);
            ByteArrayOutputStream jpg = new ByteArrayOutputStream();
            ImageIO.write(picture, "jpg", jpg);
            objects.put("AD/" + s(ad, "Picture"), jpg.toByteArray());
        }
    }

    private List<JsonObject> t(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    private JsonObject byId(String table, int id) {
        for (JsonObject r : t(table)) if (i(r, "ID") == id) return r;
        return null;
    }

    private int nextId(String table) {
        int max = 0;
        for (JsonObject r : t(table)) max = Math.max(max, i(r, "ID"));
        return max + 1;
    }

    private JsonObject insert(String table, JsonObject row) {
        row.addProperty("ID", nextId(table));
        row.addProperty("OperationTime", now());
        t(table).add(row);
        return row;
    }

    /** Copies the posted keys onto the stored row (Action and ID excluded). */
    private static void merge(JsonObject row, JsonObject data) {
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (e.getKey().equals("ID") || e.getKey().equals("Action") || e.getValue().isJsonNull()) continue;
            row.add(e.getKey(), e.getValue().deepCopy());
        }
        row.addProperty("OperationTime", now());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The OSS SDK sends "//ruitian/<key>", which java.net.URI reads as a host: take the raw text.
            String path = ex.getRequestURI().getRawSchemeSpecificPart().replaceFirst("\\?.*", "").replaceFirst("^/+", "/");
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith(BUCKET)) {
                // The key is taken exactly as it appears in the raw path, so a percent-encoded
                // object name stays encoded here, unlike OSS, which decodes the name from the URL.
                // The query string was already cut off, so subresources such as ?acl or ?uploads
                // are ignored rather than acted on as OSS does.
                oss(ex, path.substring(BUCKET.length()), body);
                return;
            }
            String method = path.replaceAll("^/+|/+$", "");
            if (method.equals("OssToken")) {
                ossToken(ex);
                return;
            }
            if (method.equals("weather_mini") || method.endsWith(".aspx")) {
                // A posted form (the app's sign-in) is read with the address's query.
                String query = ex.getRequestURI().getRawQuery();
                String form = new String(body, StandardCharsets.UTF_8);
                web(ex, method, form.isEmpty() ? query : query == null || query.isEmpty() ? form : query + "&" + form);
                return;
            }
            String reply;
            if (method.startsWith("Chat")) {
                reply = ChatRelay.handle(method, new String(body, StandardCharsets.UTF_8));
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JsonObject req = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                JsonObject resp;
                synchronized (this) {
                    try {
                        resp = call(method, req);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        resp = fail("服务器错误：" + e);
                    }
                }
                reply = GSON.toJson(resp);
            }
            send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** OSS path-style object store: PUT stores, GET/HEAD read, DELETE removes. Signatures are not checked. */
    private void oss(HttpExchange ex, String key, byte[] body) throws IOException {
        // Only the HTTP method chooses the operation. A POST, such as a multipart or append
        // upload, and a request on the bucket itself with an empty key are both answered as a
        // plain object read. OSS instead runs those operations or lists the bucket.
        String m = ex.getRequestMethod();
        ex.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
        if (m.equals("PUT")) {
            synchronized (objects) {
                // The body is stored as sent, and every request header is ignored. Content-Type,
                // x-oss-meta-* metadata and any Content-MD5 check are therefore dropped, unlike
                // OSS, which keeps the metadata for later reads and rejects a body whose
                // Content-MD5 does not match.
                objects.put(key, body);
            }
            ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            send(ex, 200, null, new byte[0]);
            return;
        }
        byte[] data;
        synchronized (objects) {
            data = objects.get(key);
        }
        if (m.equals("DELETE")) {
            synchronized (objects) {
                objects.remove(key);
            }
            send(ex, 204, null, null);
        } else if (data == null) {
            // The RequestId in this error body is fixed at 0 and does not match the
            // x-oss-request-id header set above, unlike OSS, where both carry the same request id.
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message><RequestId>0</RequestId>"
                    + "<HostId>127.0.0.1</HostId><Key>" + key + "</Key></Error>";
            send(ex, 404, "application/xml", m.equals("HEAD") ? null : xml.getBytes(StandardCharsets.UTF_8));
        } else {
            ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
            // Last-Modified is one fixed value for every object, unlike OSS, which reports when
            // the object was last written.
            ex.getResponseHeaders().set("Last-Modified", "Wed, 01 Jan 2020 00:00:00 GMT");
            if (m.equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                send(ex, 200, "application/octet-stream", null);
            } else {
                // The whole object is always returned with status 200 and a fixed octet-stream
                // type. A Range header is ignored here, whereas OSS answers a range with 206 and
                // only the requested bytes, and the Content-Type given at upload is not echoed
                // back as OSS does.
                send(ex, 200, "application/octet-stream", data);
            }
        }
    }

    /** A null body sends headers only (no content). */
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            return "0";
        }
    }

    // ---------------------------------------------------------------- dispatch

    private JsonObject call(String m, JsonObject q) {
        switch (m) {
            // sign-in and colleagues
            case "Login": return login(q);
            case "SetPassword": return setPassword(q);
            case "GetManagerList": return list(sync(q, managers(company(q, t("Com_Manager")))));
            case "GetDepartmentList": return list(sync(q, departments(q)));
            case "GetLastLoginList": return list(page(lastLogin(q), q));
            case "SetLocation": return setLocation(q);
            case "GetTodayNum": return todayNum(q);
            // plain sync / reference lists
            case "GetMemberGroupList": return list(sync(q, company(q, t("Com_MemberGroup"))));
            case "GetMemberLevelList": return list(company(q, t("Com_MemberLevel")));
            case "GetSysEumList": return list(sync(q, t("Sys_Enum")));
            case "GetClassList": return list(page(sync(q, classes(q)), q));
            case "GetProductList": return list(sync(q, products(company(q, t("Com_Product")))));
            case "GetProduct": return one(product(i(q, "ID")), "没有该产品");
            case "GetProductUnitList": return list(sync(q, units(company(q, t("Sys_ProductUnit")))));
            case "GetProductPriceList": return list(sync(q, units(company(q, t("Sys_ProductPrice")))));
            case "GetCompeteProductList": return list(sync(q, units(company(q, t("Com_Compete")))));
            case "GetAttendanceScheduleList": return list(sync(q, company(q, t("Com_Attendance"))));
            case "GetServerList": return list(sync(q, company(q, t("Sys_Server"))));
            case "GetServerMenuList": return list(links(sync(q, company(q, t("Sys_ServerMenu"))), "Url"));
            case "GetGroupList": return list(sync(q, groups(q)));
            case "GetGroupUserList": return list(sync(q, groupUsers(q)));
            case "GetAdList": return list(links(ads(q), "SourceUrl"));
            case "GetAreaList": return list(areas(q));
            case "GetAreaPathList": return list(areaPath(q));
            case "GetZoneList": return list(zones(q));
            case "GetAsset": return asset(q);
            // customers
            case "GetMemberList": return list(sync(q, members(q, false)));
            case "GetMyMemberList": return list(page(members(q, true), q));
            case "GetMember": return one(member(i(q, "ID") > 0 ? i(q, "ID") : i(q, "Member_ID")), "没有该客户");
            case "SetMember": return setMember(q);
            case "SetMemberFlag": return setMemberFlag(q);
            case "GetParentMemberList": return list(parentMembers(q));
            case "GetSellMemberList": return list(sellMembers(q));
            case "GetMemberLinkList": return list(sync(q, memberLinks(q)));
            case "GetMemberAdressList": return list(eq(t("Com_MemberAdress"), "Member_ID", i(q, "Member_ID")));
            case "SetMemberAdress": return setAddress(q);
            // routes
            case "GetMemberLineList": return list(sync(q, lines(q, false)));
            case "GetMyMemberLineList": return list(page(lines(q, true), q));
            case "GetMemberInLine": return list(sync(q, memberInLine(q)));
            case "SetMemberLine": return setLine(q);
            case "SetMemberLineOperate": return lineOperate(q);
            case "SetMemberInLineOperate": return memberInLineOperate(q);
            // visits and comments
            case "GetVisitList": return list(page(visits("Com_Visit", q), q));
            case "GetCompeteVisitList": return list(page(visits("Com_CompeteVisit", q), q));
            case "GetVisit": return one(visit("Com_Visit", i(q, "ID")), "没有该拜访记录");
            case "SetVisit": return setVisit("Com_Visit", q);
            case "SetCompeteVisit": return setVisit("Com_CompeteVisit", q);
            case "SetVisitOperate": return deleteOwn("Com_Visit", q);
            case "SetCompeteVisitOperate": return deleteOwn("Com_CompeteVisit", q);
            case "GetVisitCommentList": return list(page(comments("Com_VisitComment", q), q));
            case "GetCompeteVisitCommentList": return list(page(comments("Com_CompeteVisitComment", q), q));
            case "SetVisitComment": return setComment("Com_VisitComment", "Com_Visit", q);
            case "SetCompeteVisitComment": return setComment("Com_CompeteVisitComment", "Com_CompeteVisit", q);
            // agreements
            case "GetMemberAgreementList": return list(page(agreements("Com_MemberAgreement", q), q));
            case "GetCompeteAgreementList": return list(page(agreements("Com_CompeteAgreement", q), q));
            case "GetMemberAgreement": return getAgreement("Com_MemberAgreement", q);
            case "GetCompeteAgreement": return getAgreement("Com_CompeteAgreement", q);
            case "SetMemberAgreement": return setAgreement("Com_MemberAgreement", q);
            case "SetCompeteAgreement": return setAgreement("Com_CompeteAgreement", q);
            case "SetMemberAgreementOperate": return agreementOperate("Com_MemberAgreement", q);
            case "SetCompeteAgreementOperate": return agreementOperate("Com_CompeteAgreement", q);
            // stock and sales
            case "SetMemberStockItem": return setStock("Com_MemberStock", "Com_Product", q);
            case "SetCompeteStockItem": return setStock("Com_CompeteStock", "Com_Compete", q);
            case "SetCompeteSaleItem": return setStock("Com_CompeteSale", "Com_Compete", q);
            case "GetMemberStockList": return list(page(latestStock("Com_MemberStock", q), q));
            case "GetCompeteStockList": return list(page(latestStock("Com_CompeteStock", q), q));
            case "GetCompeteSaleDetailList": return list(page(stockRows("Com_CompeteSale", q), q));
            // orders
            case "SetOrder": return setOrder(q);
            case "GetOrderList": return list(page(orders(q), q));
            case "GetOrder": return one(order(s(q, "OrderID")), "没有该订单");
            case "SetOrderOperate": return orderOperate(q);
            case "GetSubOrderList": return list(page(subOrders(q), q));
            // reports
            case "GetVisitPlanReport": return report(q, false);
            case "GetVisitAvgReport": return report(q, true);
            case "GetVisitMemberList": return list(page(visitMembers(q), q));
            // files, trips, home shortcuts
            case "UpLoadFile": return upload(q);
            case "GetTravelManagerList": return list(page(simple("Com_Travel", q, "AddDateTime"), q));
            case "SetTravel": return setSimple("Com_Travel", q);
            case "GetSummaryList": return list(page(simple("Com_Summary", q, "AddDateTime"), q));
            case "SetSummary": return setSimple("Com_Summary", q);
            case "GetApprovalList": return list(page(approvals(q), q));
            case "GetInformationList": return list(page(simple("Com_Information", q, "AddDateTime"), q));
            default: return fail("未知方法：" + m);
        }
    }

    // ---------------------------------------------------------------- responses

    private static JsonObject ok(String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", 0);
        o.addProperty("Desc", desc);
        return o;
    }

    private static JsonObject fail(String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", 1);
        o.addProperty("Desc", desc);
        o.add("Result", JsonNull.INSTANCE);
        o.add("Results", new JsonArray());
        return o;
    }

    private static JsonObject result(JsonElement value) {
        JsonObject o = ok("成功");
        o.add("Result", value == null ? JsonNull.INSTANCE : value);
        return o;
    }

    private static JsonObject one(JsonObject row, String missing) {
        return row == null ? fail(missing) : result(row.deepCopy());
    }

    private static JsonObject list(List<JsonObject> rows) {
        JsonObject o = ok("成功");
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(r.deepCopy());
        o.add("Results", a);
        o.add("Result", JsonNull.INSTANCE);
        return o;
    }

    // ---------------------------------------------------------------- helpers

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** "yyyy-MM-dd HH:mm:ss" -> "yyyyMMdd" (a BelongDate). */
    static String day(String dateTime) {
        return dateTime.replaceAll("[^0-9]", "").substring(0, 8);
    }

    static boolean has(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && !(e.isJsonPrimitive() && e.getAsString().trim().isEmpty());
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) {
        try {
            return (int) Double.parseDouble(s(o, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A number that Gson reads into int fields when it is whole. */
    static JsonPrimitive num(double v) {
        return v == Math.rint(v) && Math.abs(v) < Integer.MAX_VALUE ? new JsonPrimitive((int) v) : new JsonPrimitive(v);
    }

    static JsonObject data(JsonObject q) {
        JsonElement e = q.get("Data");
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** Action from the request, else from the posted object. */
    static String action(JsonObject q) {
        return has(q, "Action") ? s(q, "Action") : s(data(q), "Action");
    }

    static Set<Integer> csv(String text) {
        Set<Integer> ids = new HashSet<>();
        for (String p : text.split("[,#\\s]+")) {
            try {
                if (!p.isEmpty()) ids.add(Integer.parseInt(p));
            } catch (NumberFormatException ignored) {
            }
        }
        return ids;
    }

    static List<JsonObject> eq(List<JsonObject> rows, String key, int value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) if (i(r, key) == value) out.add(r);
        return out;
    }

    static List<JsonObject> company(JsonObject q, List<JsonObject> rows) {
        int c = i(q, "Company_ID");
        if (c <= 0) return new ArrayList<>(rows);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) if (!r.has("Company_ID") || i(r, "Company_ID") == c) out.add(r);
        return out;
    }

    /** OperationTime in the request keeps only rows changed at or after it, newest first. */
    static List<JsonObject> sync(JsonObject q, List<JsonObject> rows) {
        String since = s(q, "OperationTime").replace('T', ' ');
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) if (since.isEmpty() || s(r, "OperationTime").compareTo(since) >= 0) out.add(r);
        sortDesc(out, "OperationTime");
        return out;
    }

    /** PageIndex is 1-based; PageSize 0 or -1 means everything. */
    static List<JsonObject> page(List<JsonObject> rows, JsonObject q) {
        int size = i(q, "PageSize");
        if (size <= 0) return rows;
        int from = (Math.max(1, i(q, "PageIndex")) - 1) * size;
        if (from >= rows.size()) return new ArrayList<>();
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    static void sortDesc(List<JsonObject> rows, final String key) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int c = s(b, key).compareTo(s(a, key));
                return c != 0 ? c : i(b, "ID") - i(a, "ID");
            }
        });
    }

    static void sortAsc(List<JsonObject> rows, final String key) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int c = Double.compare(d(a, key), d(b, key));
                return c != 0 ? c : i(a, "ID") - i(b, "ID");
            }
        });
    }

    /** "yyyyMMdd#yyyyMMdd" in Filter, compared with the row's BelongDate. */
    static boolean inDates(JsonObject q, JsonObject row) {
        String f = s(q, "Filter");
        if (!f.contains("#")) return true;
        String[] p = f.split("#");
        String day = s(row, "BelongDate");
        return day.compareTo(p[0]) >= 0 && (p.length < 2 || day.compareTo(p[1]) <= 0);
    }

    /** The department and all departments under it. */
    private Set<Integer> subtree(int dept) {
        Set<Integer> out = new HashSet<>();
        out.add(dept);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (JsonObject d : t("Com_Department")) {
                if (out.contains(i(d, "ParentID")) && out.add(i(d, "ID"))) grew = true;
            }
        }
        return out;
    }

    private Set<Integer> subtrees(Set<Integer> depts) {
        Set<Integer> out = new HashSet<>();
        for (int id : depts) out.addAll(subtree(id));
        return out;
    }

    /**
     * Who a list covers. ManagerType "1" = only Manager_ID's rows, another ManagerType = the
     * DepartmentList departments (with their sub-departments). Without ManagerType: Manager_ID
     * if set, else DepartmentList, else Department_ID's subtree, else the whole company.
     */
    private List<JsonObject> scope(JsonObject q, List<JsonObject> rows) {
        String mt = s(q, "ManagerType");
        int mid = i(q, "Manager_ID");
        Set<Integer> depts = null;
        if (has(q, "DepartmentList") && !csv(s(q, "DepartmentList")).isEmpty()) depts = subtrees(csv(s(q, "DepartmentList")));
        else if (i(q, "Department_ID") > 0) depts = subtree(i(q, "Department_ID"));
        boolean byManager = mt.isEmpty() ? mid > 0 : mt.equals("1") && mid > 0;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : company(q, rows)) {
            if (byManager ? i(r, "Manager_ID") == mid : depts == null || depts.contains(i(r, "Department_ID"))) out.add(r);
        }
        return out;
    }

    private String managerName(int id) {
        JsonObject m = byId("Com_Manager", id);
        return m == null ? "" : s(m, "RealName");
    }

    private String departmentName(int id) {
        return name("Com_Department", id);
    }

    private String name(String table, int id) {
        JsonObject r = byId(table, id);
        return r == null ? "" : s(r, "Name");
    }

    /** Department_ID and Company_ID of the row's colleague (Manager_ID), when there is one. */
    private void placeUnderManager(JsonObject r) {
        JsonObject mgr = byId("Com_Manager", i(r, "Manager_ID"));
        if (mgr != null) {
            r.addProperty("Department_ID", i(mgr, "Department_ID"));
            r.addProperty("Company_ID", i(mgr, "Company_ID"));
        }
    }

    /** Fills Manager_Name/Department_Name from the IDs. */
    private JsonObject people(JsonObject r) {
        if (r.has("Manager_ID")) r.addProperty("Manager_Name", managerName(i(r, "Manager_ID")));
        if (r.has("Department_ID") && byId("Com_Department", i(r, "Department_ID")) != null)
            r.addProperty("Department_Name", departmentName(i(r, "Department_ID")));
        return r;
    }

    private List<JsonObject> copies(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) out.add(people(r.deepCopy()));
        return out;
    }

    // ---------------------------------------------------------------- sign-in, colleagues

    private JsonObject login(JsonObject q) {
        for (JsonObject m : t("Com_Manager")) {
            if (s(m, "UserName").equalsIgnoreCase(s(q, "UserName")) && s(m, "Password").equals(s(q, "Password"))) {
                m.addProperty("LastLoginTime", now());
                JsonObject r = managerRow(m);
                JsonObject c = byId("Com_Company", i(m, "Company_ID"));
                r.addProperty("Company_Name", c == null ? "" : s(c, "Name"));
                // The company's web pages are served here too.
                r.addProperty("WebDomain", "http://127.0.0.1:" + port());
                r.addProperty("HaveUpdata", c == null ? "0" : s(c, "HaveUpdata"));
                r.addProperty("ChekNewUrl", c == null ? "" : s(c, "ChekNewUrl"));
                r.addProperty("OFPassword", s(m, "OFPassword"));
                return result(r);
            }
        }
        return fail(has(q, "UserName") ? "用户名或密码错误" : "请输入用户名");
    }

    private JsonObject managerRow(JsonObject m) {
        JsonObject r = people(m.deepCopy());
        r.remove("Password");
        r.remove("OFPassword");
        r.addProperty("Name", s(m, "RealName"));
        r.addProperty("ParentID", i(m, "Department_ID"));
        r.addProperty("Type", i(m, "Save_type"));
        return r;
    }

    private List<JsonObject> managers(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : rows) out.add(managerRow(m));
        return out;
    }

    private JsonObject setPassword(JsonObject q) {
        JsonObject m = byId("Com_Manager", i(q, "Manager_ID"));
        if (m == null) {
            for (JsonObject r : t("Com_Manager")) if (s(r, "UserName").equalsIgnoreCase(s(q, "UserName"))) m = r;
        }
        if (m == null) return fail("没有该用户");
        if (!s(m, "Password").equals(s(q, "Password"))) return fail("原密码错误");
        JsonElement d = q.get("Data");
        String next = has(q, "NewPassword") ? s(q, "NewPassword")
                : d != null && d.isJsonPrimitive() ? d.getAsString() : s(data(q), "NewPassword");
        if (next.isEmpty()) return fail("新密码不能为空");
        m.addProperty("Password", next);
        m.addProperty("OperationTime", now());
        return result(new JsonPrimitive("修改成功"));
    }

    private List<JsonObject> departments(JsonObject q) {
        List<JsonObject> out = copies(company(q, t("Com_Department")));
        for (JsonObject d : out) {
            d.addProperty("ChildsLength", eq(t("Com_Department"), "ParentID", i(d, "ID")).size());
            d.addProperty("RealName", s(d, "Name"));
        }
        return out;
    }

    private JsonObject setLocation(JsonObject q) {
        JsonObject loc = data(q).deepCopy();
        if (!has(loc, "AddTime")) loc.addProperty("AddTime", now());
        if (!has(loc, "Manager_ID")) loc.addProperty("Manager_ID", i(q, "Manager_ID"));
        JsonObject m = byId("Com_Manager", i(loc, "Manager_ID"));
        if (m != null) loc.addProperty("Department_ID", i(m, "Department_ID"));
        loc.addProperty("Company_ID", m == null ? i(q, "Company_ID") : i(m, "Company_ID"));
        return result(insert("Com_Location", loc).deepCopy());
    }

    private JsonObject lastLocation(int managerId) {
        JsonObject last = null;
        for (JsonObject l : eq(t("Com_Location"), "Manager_ID", managerId)) {
            if (last == null || s(l, "AddTime").compareTo(s(last, "AddTime")) >= 0) last = l;
        }
        return last;
    }

    private boolean onlineToday(JsonObject m) {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JsonObject l = lastLocation(i(m, "ID"));
        return s(m, "LastLoginTime").startsWith(day) || (l != null && s(l, "AddTime").startsWith(day));
    }

    private List<JsonObject> lastLogin(JsonObject q) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject m : t("Com_Manager")) {
            JsonObject r = m.deepCopy();
            r.addProperty("Manager_ID", i(m, "ID"));
            all.add(r);
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : scope(q, all)) {
            JsonObject r = managerRow(m);
            JsonObject l = lastLocation(i(m, "ID"));
            r.addProperty("LoginTime", l == null ? s(m, "LastLoginTime") : s(l, "AddTime"));
            r.addProperty("Address", l == null ? "" : s(l, "Address"));
            r.addProperty("Lat", l == null ? 0 : d(l, "Lat"));
            r.addProperty("Lng", l == null ? 0 : d(l, "Lng"));
            r.addProperty("Status", onlineToday(m) ? 1 : 0);
            out.add(r);
        }
        sortDesc(out, "LoginTime");
        return out;
    }

    private JsonObject todayNum(JsonObject q) {
        List<JsonObject> colleagues = company(q, t("Com_Manager"));
        int online = 0;
        for (JsonObject m : colleagues) if (onlineToday(m)) online++;
        int mid = i(q, "Manager_ID");
        int members = mid > 0 ? eq(t("Com_Member"), "Manager_ID", mid).size() : company(q, t("Com_Member")).size();
        int visits = 0;
        for (JsonObject v : t("Com_Visit")) if (s(v, "BelongDate").equals(today()) && (mid <= 0 || i(v, "Manager_ID") == mid)) visits++;
        JsonObject r = new JsonObject();
        r.addProperty("ManagerNum", colleagues.size());
        r.addProperty("OnlineNum", online);
        r.addProperty("MemberNum", members);
        r.addProperty("VisitNum", visits);
        return result(r);
    }

    // ---------------------------------------------------------------- reference data

    private List<JsonObject> classes(JsonObject q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : company(q, t("Com_Class"))) {
            if (i(q, "Type") > 0 && c.has("Type") && i(c, "Type") != i(q, "Type")) continue;
            JsonObject r = c.deepCopy();
            r.addProperty("ChildsLength", eq(t("Com_Class"), "ParentID", i(c, "ID")).size());
            out.add(r);
        }
        return out;
    }

    /** Adds Unit_Name and the product/class names to rows carrying their IDs. */
    private List<JsonObject> units(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            JsonObject c = r.deepCopy();
            if (c.has("Unit_ID")) c.addProperty("Unit_Name", name("Sys_Unit", i(c, "Unit_ID")));
            if (c.has("Product_ID")) c.addProperty("Product_Name", name("Com_Product", i(c, "Product_ID")));
            if (c.has("Class_ID")) c.addProperty("Class_Name", name("Com_Class", i(c, "Class_ID")));
            out.add(c);
        }
        return out;
    }

    private List<JsonObject> products(List<JsonObject> rows) {
        List<JsonObject> out = units(rows);
        for (JsonObject p : out) {
            if (!p.has("Price")) p.add("Price", p.get("SalePrice"));
            p.addProperty("GoodsID", i(p, "ID"));
        }
        return out;
    }

    private JsonObject product(int id) {
        List<JsonObject> rows = new ArrayList<>();
        JsonObject p = byId("Com_Product", id);
        if (p == null) return null;
        rows.add(p);
        return products(rows).get(0);
    }

    private List<JsonObject> groups(JsonObject q) {
        int mid = i(q, "Manager_ID");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : company(q, t("Com_Group"))) {
            boolean member = mid <= 0;
            for (JsonObject u : eq(t("Com_GroupUser"), "Group_ID", i(g, "ID"))) if (i(u, "Manager_ID") == mid) member = true;
            if (member) out.add(g);
        }
        return out;
    }

    private List<JsonObject> groupUsers(JsonObject q) {
        List<JsonObject> out = copies(company(q, t("Com_GroupUser")));
        for (JsonObject u : out) u.addProperty("RealName", managerName(i(u, "Manager_ID")));
        return out;
    }

    private List<JsonObject> ads(JsonObject q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : company(q, t("Com_Ad"))) if (!has(q, "Keywords") || s(a, "Position").equals(s(q, "Keywords"))) out.add(a);
        sortAsc(out, "Sequence");
        return out;
    }

    private JsonObject area(JsonObject a) {
        JsonObject r = a.deepCopy();
        r.addProperty("ChildsLength", eq(t("Sys_Area"), "ParentID", i(a, "ID")).size());
        r.addProperty("RealName", s(a, "Name"));
        // Path: the ids from the province down, as ",1,5,6,".
        String path = ",";
        for (JsonObject p = a; p != null; p = byId("Sys_Area", i(p, "ParentID"))) path = "," + i(p, "ID") + path;
        r.addProperty("Path", path);
        return r;
    }

    /** The area's name after those of the areas above it: "浙江省/宁波市/海曙区". */
    private String areaNames(JsonObject a) {
        String names = s(a, "Name");
        for (JsonObject p = byId("Sys_Area", i(a, "ParentID")); p != null; p = byId("Sys_Area", i(p, "ParentID")))
            names = s(p, "Name") + "/" + names;
        return names;
    }

    private List<JsonObject> areas(JsonObject q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : eq(t("Sys_Area"), "ParentID", i(q, "ParentID"))) out.add(area(a));
        return out;
    }

    /** The area found by ID, Keywords (name) or GeoHash (nearest district), then its parents: leaf first. */
    private List<JsonObject> areaPath(JsonObject q) {
        JsonObject found = i(q, "ID") > 0 ? byId("Sys_Area", i(q, "ID")) : null;
        if (found == null && has(q, "Keywords")) {
            for (JsonObject a : t("Sys_Area")) if (s(a, "Name").contains(s(q, "Keywords"))) found = a;
        }
        if (found == null && has(q, "GeoHash")) {
            double[] p = geoDecode(s(q, "GeoHash"));
            double best = Double.MAX_VALUE;
            for (JsonObject a : t("Sys_Area")) {
                if (!a.has("Lat")) continue;
                double dist = distance(p[0], p[1], d(a, "Lat"), d(a, "Lng"));
                if (dist < best) {
                    best = dist;
                    found = a;
                }
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a = found; a != null; a = byId("Sys_Area", i(a, "ParentID"))) out.add(area(a));
        return out;
    }

    private List<JsonObject> zones(JsonObject q) {
        int area = i(q, "ID") > 0 ? i(q, "ID") : i(q, "Area_ID");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject z : company(q, t("Com_Zone"))) {
            if (area > 0 && !areaUnder(i(z, "Area_ID"), area)) continue;
            JsonObject r = z.deepCopy();
            r.addProperty("RealName", s(z, "Name"));
            out.add(r);
        }
        return out;
    }

    private boolean areaUnder(int area, int ancestor) {
        for (JsonObject a = byId("Sys_Area", area); a != null; a = byId("Sys_Area", i(a, "ParentID")))
            if (i(a, "ID") == ancestor) return true;
        return false;
    }

    private JsonObject asset(JsonObject q) {
        String k = s(q, "Keywords").trim();
        for (JsonObject a : company(q, t("Com_Asset"))) {
            if (s(a, "No").equalsIgnoreCase(k) || s(a, "Name").equals(k) || String.valueOf(i(a, "ID")).equals(k)) return result(a.deepCopy());
        }
        for (JsonObject a : company(q, t("Com_Asset"))) if (!k.isEmpty() && s(a, "Name").contains(k)) return result(a.deepCopy());
        return fail("没有找到该设备");
    }

    // ---------------------------------------------------------------- customers

    /** Names, GeoHash and the computed counts for one customer. */
    private JsonObject fillMember(JsonObject m) {
        people(m);
        if (!has(m, "Name")) m.addProperty("Name", s(m, "RealName"));
        m.addProperty("Level_Name", name("Com_MemberLevel", i(m, "Level_ID")));
        m.addProperty("Group_Name", name("Com_MemberGroup", i(m, "Group_ID")));
        m.addProperty("Zone_Name", name("Com_Zone", i(m, "Zone_ID")));
        JsonObject area = byId("Sys_Area", i(m, "Area_ID"));
        m.addProperty("Area_Name", area == null ? "" : s(area, "Name"));
        if (!has(m, "Range") && area != null) m.addProperty("Range", areaNames(area));
        JsonObject parent = byId("Com_Member", i(m, "Parent_ID"));
        if (parent != null) m.addProperty("Parent_Name", s(parent, "RealName"));
        if (d(m, "Lat") != 0 || d(m, "Lng") != 0) m.addProperty("GeoHash", geoHash(d(m, "Lat"), d(m, "Lng"), 12));
        for (String k : new String[]{"Address", "Tel", "Mobile", "Contact", "Picture", "Photo", "Note", "Loc", "OFUserName"})
            if (!m.has(k)) m.addProperty(k, "");
        return m;
    }

    private JsonObject withCounts(JsonObject m) {
        JsonObject r = m.deepCopy();
        int id = i(m, "ID");
        List<JsonObject> visits = eq(t("Com_Visit"), "Member_ID", id);
        String last = "";
        for (JsonObject v : visits) if (s(v, "AddDateTime").compareTo(last) > 0) last = s(v, "AddDateTime");
        r.addProperty("VisitNum", visits.size());
        r.addProperty("VisitTime", last);
        int orders = 0;
        for (JsonObject o : eq(t("Com_Order"), "Member_ID", id)) if (i(o, "Status") != 0) orders++;
        r.addProperty("OrderNum", orders);
        r.addProperty("AgreementNum", eq(t("Com_MemberAgreement"), "Member_ID", id).size());
        return r;
    }

    private JsonObject member(int id) {
        JsonObject m = byId("Com_Member", id);
        return m == null ? null : withCounts(m);
    }

    private Set<Integer> membersInAnyLine() {
        Set<Integer> ids = new HashSet<>();
        for (JsonObject l : t("Com_MemberInLine")) if (l.get("Status").getAsBoolean()) ids.add(i(l, "Member_ID"));
        return ids;
    }

    /**
     * Customers in scope. Lists (paged = true) also honour Line_ID (the route's customers in its
     * order), Keywords, GroupList, Filter "1" (not in any route) and Sort.
     */
    private List<JsonObject> members(JsonObject q, boolean paged) {
        List<JsonObject> rows;
        Map<Integer, Integer> lineSeq = new HashMap<>();
        if (paged && i(q, "Line_ID") > 0) {
            for (JsonObject l : eq(t("Com_MemberInLine"), "Line_ID", i(q, "Line_ID")))
                if (l.get("Status").getAsBoolean()) lineSeq.put(i(l, "Member_ID"), i(l, "Sequence"));
            rows = new ArrayList<>();
            for (JsonObject m : company(q, t("Com_Member"))) if (lineSeq.containsKey(i(m, "ID"))) rows.add(m);
        } else {
            rows = scope(q, t("Com_Member"));
        }
        Set<Integer> groups = csv(s(q, "GroupList"));
        Set<Integer> lined = paged && s(q, "Filter").equals("1") ? membersInAnyLine() : null;
        String kw = s(q, "Keywords").trim();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : rows) {
            if (paged && !groups.isEmpty() && !groups.contains(i(m, "Group_ID"))) continue;
            if (lined != null && lined.contains(i(m, "ID"))) continue;
            if (paged && !kw.isEmpty() && !(s(m, "RealName").contains(kw) || s(m, "Address").contains(kw)
                    || s(m, "Contact").contains(kw) || s(m, "Mobile").contains(kw) || s(m, "Tel").contains(kw))) continue;
            JsonObject r = withCounts(m);
            if (lineSeq.containsKey(i(m, "ID"))) r.addProperty("Sequence", lineSeq.get(i(m, "ID")));
            out.add(r);
        }
        if (paged) sortMembers(out, s(q, "Sort").trim(), s(q, "GeoHash"));
        return out;
    }

    private void sortMembers(List<JsonObject> rows, String sort, String geo) {
        if (sort.equals("GeoHash") && !geo.isEmpty()) {
            final double[] p = geoDecode(geo);
            for (JsonObject r : rows) r.addProperty("Distance", distance(p[0], p[1], d(r, "Lat"), d(r, "Lng")));
            sortAsc(rows, "Distance");
        } else if (sort.equals("VisitTime")) {
            Collections.sort(rows, new Comparator<JsonObject>() {
                public int compare(JsonObject a, JsonObject b) {
                    int c = s(a, "VisitTime").compareTo(s(b, "VisitTime"));
                    return c != 0 ? c : i(a, "ID") - i(b, "ID");
                }
            });
        } else if (sort.equals("VisitNum")) {
            Collections.sort(rows, new Comparator<JsonObject>() {
                public int compare(JsonObject a, JsonObject b) {
                    int c = i(b, "VisitNum") - i(a, "VisitNum");
                    return c != 0 ? c : i(a, "ID") - i(b, "ID");
                }
            });
        } else {
            sortAsc(rows, "Sequence");
        }
    }

    private JsonObject setMember(JsonObject q) {
        JsonObject d = data(q);
        String act = action(q);
        int id = i(d, "ID") > 0 ? i(d, "ID") : i(q, "ID");
        if (act.equals("Delete")) {
            JsonObject m = byId("Com_Member", id);
            if (m == null) return fail("没有该客户");
            t("Com_Member").remove(m);
            for (JsonObject l : eq(t("Com_MemberInLine"), "Member_ID", id)) {
                l.addProperty("Status", false);
                l.addProperty("OperationTime", now());
            }
            return result(new JsonPrimitive(id));
        }
        if (!has(d, "RealName")) return fail("客户名称不能为空");
        JsonObject m;
        if (act.equals("Update")) {
            m = byId("Com_Member", id);
            if (m == null) return fail("没有该客户");
        } else {
            m = new JsonObject();
            m.addProperty("Flag", 0);
            m.addProperty("Sequence", 99);
            m.addProperty("AddDateTime", now());
            if (!has(d, "Company_ID")) m.addProperty("Company_ID", i(q, "Company_ID"));
            insert("Com_Member", m);
        }
        d.remove("Password");
        merge(m, d);
        fillMember(m);
        return result(new JsonPrimitive(i(m, "ID")));
    }

    private JsonObject setMemberFlag(JsonObject q) {
        JsonObject m = byId("Com_Member", i(q, "Member_ID"));
        if (m == null) return fail("没有该客户");
        m.addProperty("Flag", i(q, "Flag"));
        m.addProperty("OperationTime", now());
        return result(new JsonPrimitive(i(q, "Flag")));
    }

    /** Wholesalers (Type 2 and 3) in the area, the customer itself left out. */
    private List<JsonObject> parentMembers(JsonObject q) {
        List<JsonObject> out = new ArrayList<>();
        int area = i(q, "Area_ID");
        for (JsonObject m : company(q, t("Com_Member"))) {
            if (i(m, "ID") == i(q, "Member_ID") || i(m, "Type") < 2) continue;
            JsonObject a = byId("Sys_Area", area);
            if (area > 0 && a != null && !areaUnder(i(m, "Area_ID"), i(a, "ParentID") > 0 ? i(a, "ParentID") : area)) continue;
            out.add(withCounts(m));
        }
        return out;
    }

    /** Distributors for a customer: its parent chain first, then the other first-tier wholesalers. */
    private List<JsonObject> sellMembers(JsonObject q) {
        List<JsonObject> out = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        JsonObject m = byId("Com_Member", i(q, "Member_ID"));
        for (JsonObject p = m == null ? null : byId("Com_Member", i(m, "Parent_ID")); p != null && seen.add(i(p, "ID"));
             p = byId("Com_Member", i(p, "Parent_ID"))) out.add(distributor(p));
        for (JsonObject p : company(q, t("Com_Member"))) if (i(p, "Type") == 3 && seen.add(i(p, "ID"))) out.add(distributor(p));
        return out;
    }

    private static JsonObject distributor(JsonObject m) {
        JsonObject r = new JsonObject();
        r.addProperty("ID", i(m, "ID"));
        r.addProperty("Member_ID", i(m, "ID"));
        r.addProperty("RealName", s(m, "RealName"));
        r.addProperty("Name", s(m, "RealName"));
        return r;
    }

    private List<JsonObject> memberLinks(JsonObject q) {
        Set<Integer> ids = new HashSet<>();
        for (JsonObject m : scope(q, t("Com_Member"))) ids.add(i(m, "ID"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : t("Com_MemberLink")) if (ids.contains(i(l, "Member_ID"))) out.add(l);
        return out;
    }

    private JsonObject setAddress(JsonObject q) {
        JsonObject d = data(q);
        String act = action(q);
        JsonObject a = byId("Com_MemberAdress", i(d, "ID"));
        if (act.equals("Delete")) {
            if (a != null) t("Com_MemberAdress").remove(a);
            return result(new JsonPrimitive(i(d, "ID")));
        }
        if (a == null || act.equals("Insert")) a = insert("Com_MemberAdress", new JsonObject());
        merge(a, d);
        if (!a.has("IsDefault")) a.addProperty("IsDefault", false);
        if (!a.has("Area_ID")) a.addProperty("Area_ID", 0);
        if (a.get("IsDefault").getAsBoolean()) {
            for (JsonObject o : eq(t("Com_MemberAdress"), "Member_ID", i(a, "Member_ID")))
                if (o != a) o.addProperty("IsDefault", false);
        }
        return result(a.deepCopy());
    }

    // ---------------------------------------------------------------- routes

    private List<JsonObject> lines(JsonObject q, boolean paged) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : scope(q, t("Com_MemberLine"))) {
            if (paged && !l.get("Status").getAsBoolean()) continue;
            JsonObject r = people(l.deepCopy());
            int n = 0;
            for (JsonObject x : eq(t("Com_MemberInLine"), "Line_ID", i(l, "ID"))) if (x.get("Status").getAsBoolean()) n++;
            r.addProperty("Num", n);
            out.add(r);
        }
        if (paged) sortAsc(out, "Sequence");
        return out;
    }

    private List<JsonObject> memberInLine(JsonObject q) {
        Set<Integer> lineIds = new HashSet<>();
        for (JsonObject l : scope(q, t("Com_MemberLine"))) lineIds.add(i(l, "ID"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : t("Com_MemberInLine")) {
            if (!lineIds.contains(i(x, "Line_ID"))) continue;
            JsonObject r = x.deepCopy();
            JsonObject m = member(i(x, "Member_ID"));
            r.addProperty("VisitTime", m == null ? "" : s(m, "VisitTime"));
            out.add(r);
        }
        return out;
    }

    private JsonObject setLine(JsonObject q) {
        JsonObject d = data(q);
        String act = action(q);
        JsonObject l = byId("Com_MemberLine", i(d, "ID") > 0 ? i(d, "ID") : i(q, "ID"));
        if (act.equals("Delete")) return lineOperate(q);
        if (!has(d, "Name")) return fail("路线名称不能为空");
        if (l == null || act.equals("Insert")) {
            l = new JsonObject();
            l.addProperty("Status", true);
            insert("Com_MemberLine", l);
        }
        d.remove("OperationID");
        d.remove("OperationName");
        merge(l, d);
        return result(new JsonPrimitive(String.valueOf(i(l, "ID"))));
    }

    /** Deletes a route (kept with Status false so syncs see it) and takes its customers out. */
    private JsonObject lineOperate(JsonObject q) {
        int id = i(q, "ID") > 0 ? i(q, "ID") : i(data(q), "ID");
        JsonObject l = byId("Com_MemberLine", id);
        if (l == null || !l.get("Status").getAsBoolean()) return fail("没有该路线");
        l.addProperty("Status", false);
        l.addProperty("OperationTime", now());
        for (JsonObject x : eq(t("Com_MemberInLine"), "Line_ID", id)) {
            x.addProperty("Status", false);
            x.addProperty("OperationTime", now());
        }
        return result(new JsonPrimitive(String.valueOf(id)));
    }

    /** Insert adds the customer to route ID (at Stage, 1-based, when given: a reorder); Delete takes it out. */
    private JsonObject memberInLineOperate(JsonObject q) {
        int line = i(q, "ID");
        int mid = i(q, "Member_ID");
        JsonObject l = byId("Com_MemberLine", line);
        if (l == null || !l.get("Status").getAsBoolean()) return fail("没有该路线");
        if (byId("Com_Member", mid) == null) return fail("没有该客户");
        List<JsonObject> active = new ArrayList<>();
        JsonObject row = null;
        for (JsonObject x : eq(t("Com_MemberInLine"), "Line_ID", line)) {
            if (i(x, "Member_ID") == mid) row = x;
            else if (x.get("Status").getAsBoolean()) active.add(x);
        }
        sortAsc(active, "Sequence");
        if (action(q).equals("Delete")) {
            if (row == null || !row.get("Status").getAsBoolean()) return fail("该客户不在路线中");
            row.addProperty("Status", false);
            row.addProperty("OperationTime", now());
        } else {
            if (row == null) {
                row = new JsonObject();
                row.addProperty("Line_ID", line);
                row.addProperty("Member_ID", mid);
                insert("Com_MemberInLine", row);
            } else if (row.get("Status").getAsBoolean() && i(q, "Stage") <= 0) {
                return fail("该客户已在路线中");
            }
            row.addProperty("Status", true);
            int at = i(q, "Stage") > 0 ? Math.min(i(q, "Stage") - 1, active.size()) : active.size();
            active.add(at, row);
        }
        for (int k = 0; k < active.size(); k++) {
            if (i(active.get(k), "Sequence") != k + 1 || active.get(k) == row) {
                active.get(k).addProperty("Sequence", k + 1);
                active.get(k).addProperty("OperationTime", now());
            }
        }
        return result(new JsonPrimitive(i(row, "ID")));
    }

    // ---------------------------------------------------------------- visits

    private JsonObject visitRow(String table, JsonObject v) {
        JsonObject r = people(v.deepCopy());
        JsonObject mgr = byId("Com_Manager", i(v, "Manager_ID"));
        r.addProperty("Manager_Photo", mgr == null ? "" : s(mgr, "Photo"));
        JsonObject m = byId("Com_Member", i(v, "Member_ID"));
        if (m != null) {
            if (!has(r, "Member_Name")) r.addProperty("Member_Name", s(m, "RealName"));
            if (!has(r, "Member_Address")) r.addProperty("Member_Address", s(m, "Address"));
        }
        String ct = table.equals("Com_Visit") ? "Com_VisitComment" : "Com_CompeteVisitComment";
        r.addProperty("Comment", eq(t(ct), "Visit_ID", i(v, "ID")).size());
        for (String k : new String[]{"Note", "Picture", "Sound", "Loc"}) if (!r.has(k)) r.addProperty(k, "");
        return r;
    }

    private JsonObject visit(String table, int id) {
        JsonObject v = byId(table, id);
        return v == null ? null : visitRow(table, v);
    }

    /** Visits in scope, Keywords = the visit Type, Member_ID, Filter dates; newest first. */
    private List<JsonObject> visits(String table, JsonObject q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : scope(q, t(table))) {
            if (has(q, "Keywords") && !s(v, "Type").equals(s(q, "Keywords"))) continue;
            if (i(q, "Member_ID") > 0 && i(v, "Member_ID") != i(q, "Member_ID")) continue;
            if (!inDates(q, v)) continue;
            out.add(visitRow(table, v));
        }
        sortDesc(out, "AddDateTime");
        return out;
    }

    private JsonObject setVisit(String table, JsonObject q) {
        JsonObject d = data(q);
        if (i(d, "Member_ID") <= 0) return fail("请选择客户");
        JsonObject v = new JsonObject();
        insert(table, v);
        merge(v, d);
        if (!has(v, "Manager_ID")) v.addProperty("Manager_ID", i(q, "Manager_ID"));
        placeUnderManager(v);
        if (!has(v, "AddDateTime")) v.addProperty("AddDateTime", now());
        if (!has(v, "BelongDate")) v.addProperty("BelongDate", day(s(v, "AddDateTime")));
        if (!has(v, "Type")) v.addProperty("Type", "拜访");
        JsonObject m = byId("Com_Member", i(v, "Member_ID"));
        if (m != null) m.addProperty("OperationTime", now());
        return result(new JsonPrimitive(i(v, "ID")));
    }

    /** Action Delete on visit ID; only the visit's own author (Manager_ID) may delete it. */
    private JsonObject deleteOwn(String table, JsonObject q) {
        JsonObject v = byId(table, i(q, "ID"));
        if (v == null) return fail("没有该记录");
        if (i(q, "Manager_ID") > 0 && i(v, "Manager_ID") != i(q, "Manager_ID")) return fail("只能删除自己的记录");
        t(table).remove(v);
        return result(new JsonPrimitive(i(q, "ID")));
    }

    private List<JsonObject> comments(String table, JsonObject q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : eq(t(table), "Visit_ID", i(q, "ID"))) out.add(people(c.deepCopy()));
        sortAsc(out, "ID");
        return out;
    }

    /** Data.ID is the visit commented on. */
    private JsonObject setComment(String table, String visits, JsonObject q) {
        JsonObject d = data(q);
        if (byId(visits, i(d, "ID")) == null) return fail("没有该拜访记录");
        JsonObject c = new JsonObject();
        insert(table, c);
        merge(c, d);
        c.addProperty("Visit_ID", i(d, "ID"));
        JsonObject mgr = byId("Com_Manager", i(c, "Manager_ID"));
        c.addProperty("RealName", mgr == null ? s(c, "Manager_Name") : s(mgr, "RealName"));
        c.addProperty("Photo", mgr == null ? "" : s(mgr, "Photo"));
        if (!has(c, "Picture")) c.addProperty("Picture", "");
        if (!has(c, "Loc")) c.addProperty("Loc", "");
        c.addProperty("AddDateTime", now());
        return result(new JsonPrimitive(i(c, "ID")));
    }

    // ---------------------------------------------------------------- agreements

    private List<JsonObject> agreements(String table, JsonObject q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : company(q, t(table))) {
            if (i(q, "Member_ID") > 0 && i(a, "Member_ID") != i(q, "Member_ID")) continue;
            if (has(q, "Keywords") && !s(a, "Type").contains(s(q, "Keywords"))) continue;
            JsonObject r = people(a.deepCopy());
            // A fee agreement's Num is its products' fee; one with no product rows keeps its own Num.
            JsonArray products = s(a, "ProductList").trim().startsWith("[")
                    ? JsonParser.parseString(s(a, "ProductList")).getAsJsonArray() : new JsonArray();
            double fee = 0;
            for (JsonElement p : products) fee += d(p.getAsJsonObject(), "Qty");
            if (products.size() > 0) r.addProperty("Num", (int) Math.round(fee));
            out.add(r);
        }
        sortDesc(out, "ID");
        return out;
    }

    /** By ID, else the member's latest agreement whose Type holds Keywords. */
    private JsonObject getAgreement(String table, JsonObject q) {
        if (i(q, "ID") > 0) {
            JsonObject a = byId(table, i(q, "ID"));
            return one(a == null ? null : people(a.deepCopy()), "没有该协议");
        }
        List<JsonObject> rows = agreements(table, q);
        return rows.isEmpty() ? fail("没有协议") : result(rows.get(0));
    }

    private JsonObject setAgreement(String table, JsonObject q) {
        JsonObject d = data(q);
        String act = action(q);
        int id = i(q, "ID") > 0 ? i(q, "ID") : i(d, "ID");
        if (act.equals("Delete")) return agreementOperate(table, q);
        if (i(d, "Member_ID") <= 0) return fail("请选择客户");
        JsonObject a = act.equals("Update") ? byId(table, id) : null;
        if (act.equals("Update") && a == null) return fail("没有该协议");
        if (a == null) {
            a = new JsonObject();
            a.addProperty("AddDateTime", now());
            insert(table, a);
        }
        merge(a, d);
        if (has(a, "ProductList") && !s(a, "ProductList").trim().startsWith("["))
            a.addProperty("ProductList", productList(s(a, "ProductList"), table.equals("Com_CompeteAgreement")));
        if (!has(d, "EndDate") && has(a, "BeginDate") && i(a, "Months") > 0) a.addProperty("EndDate", addMonths(s(a, "BeginDate"), i(a, "Months")));
        return result(new JsonPrimitive(i(a, "ID")));
    }

    /** "productId,unitId,price#..." becomes the JSON list the forms read back. */
    private String productList(String text, boolean compete) {
        JsonArray out = new JsonArray();
        for (String part : text.split("#")) {
            String[] f = part.split(",");
            if (f.length < 3) continue;
            JsonObject p = new JsonObject();
            int pid = (int) Double.parseDouble(f[0].trim());
            p.addProperty("Product_ID", pid);
            String pn = name(compete ? "Com_Compete" : "Com_Product", pid);
            p.addProperty("Product_Name", pn.isEmpty() ? name(compete ? "Com_Product" : "Com_Compete", pid) : pn);
            int uid = f[1].trim().matches("-?[0-9]+") ? Integer.parseInt(f[1].trim()) : 0;
            p.addProperty("Unit_ID", uid);
            p.addProperty("Unit_Name", name("Sys_Unit", uid));
            try {
                p.add("Qty", num(Double.parseDouble(f[2].trim())));
            } catch (NumberFormatException e) {
                p.addProperty("Qty", 0);
            }
            out.add(p);
        }
        return out.toString();
    }

    private static String addMonths(String begin, int months) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(begin.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTime(f.parse(begin));
            c.add(java.util.Calendar.MONTH, months);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    private JsonObject agreementOperate(String table, JsonObject q) {
        int id = i(q, "ID") > 0 ? i(q, "ID") : i(data(q), "ID");
        JsonObject a = byId(table, id);
        if (a == null) return fail("没有该协议");
        t(table).remove(a);
        return result(new JsonPrimitive(id));
    }

    // ---------------------------------------------------------------- stock and sales

    /** Data.Array_ID "productId,unitId,quantity#..." becomes one row per product for that day. */
    private JsonObject setStock(String table, String products, JsonObject q) {
        JsonObject d = data(q);
        if (i(d, "Member_ID") <= 0) return fail("请选择客户");
        String day = has(d, "BelongDate") ? s(d, "BelongDate") : today();
        int n = 0;
        for (String part : s(d, "Array_ID").split("#")) {
            String[] f = part.split(",");
            if (f.length < 3) continue;
            int pid = (int) Double.parseDouble(f[0].trim());
            JsonObject row = null;
            for (JsonObject r : eq(t(table), "Member_ID", i(d, "Member_ID")))
                if (i(r, "Product_ID") == pid && s(r, "BelongDate").equals(day)) row = r;
            if (row == null) row = insert(table, new JsonObject());
            for (String k : new String[]{"Member_ID", "Manager_ID", "Department_ID", "Company_ID", "CycleType"}) if (d.has(k)) row.add(k, d.get(k));
            row.addProperty("BelongDate", day);
            row.addProperty("Product_ID", pid);
            row.addProperty("Product_Name", name(products, pid));
            int uid = (int) Double.parseDouble(f[1].trim());
            row.addProperty("Unit_ID", uid);
            row.addProperty("Unit_Name", name("Sys_Unit", uid));
            row.add("Quantity", num(Double.parseDouble(f[2].trim())));
            row.addProperty("AddDateTime", now());
            row.addProperty("OperationTime", now());
            n++;
        }
        if (n == 0) return fail("请填写数量");
        return result(new JsonPrimitive(n));
    }

    private List<JsonObject> stockRows(String table, JsonObject q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : eq(t(table), "Member_ID", i(q, "Member_ID"))) out.add(people(r.deepCopy()));
        sortDesc(out, "AddDateTime");
        return out;
    }

    /** The latest report per product. */
    private List<JsonObject> latestStock(String table, JsonObject q) {
        Map<Integer, JsonObject> last = new LinkedHashMap<>();
        List<JsonObject> rows = stockRows(table, q);
        for (JsonObject r : rows) if (!last.containsKey(i(r, "Product_ID"))) last.put(i(r, "Product_ID"), r);
        return new ArrayList<>(last.values());
    }

    // ---------------------------------------------------------------- orders

    private JsonObject setOrder(JsonObject q) {
        JsonObject d = data(q);
        if (i(d, "Member_ID") <= 0) return fail("请选择客户");
        if (!has(d, "Array_ID")) return fail("请选择产品");
        JsonObject o = new JsonObject();
        merge(o, d);
        JsonArray items = new JsonArray();
        double total = 0;
        for (String part : s(d, "Array_ID").split("#")) {
            String[] f = part.split(",");
            if (f.length < 4) continue;
            JsonObject it = new JsonObject();
            int pid = (int) Double.parseDouble(f[0].trim());
            int uid = (int) Double.parseDouble(f[1].trim());
            double price = Double.parseDouble(f[2].trim());
            double qty = Double.parseDouble(f[3].trim());
            it.addProperty("Product_ID", pid);
            it.addProperty("Product_Name", name("Com_Product", pid));
            it.addProperty("Unit_ID", uid);
            it.addProperty("Unit_Name", name("Sys_Unit", uid));
            it.add("Price", num(price));
            it.add("Quantity", num(qty));
            it.add("Amount", num(price * qty));
            items.add(it);
            total += price * qty;
        }
        if (items.size() == 0) return fail("请选择产品");
        o.add("OrderItems", items);
        if (!has(o, "Price")) o.add("Price", num(total));
        o.add("PriceModify", o.get("Price"));
        String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", ++orderSeq % 1000);
        o.addProperty("OrderID", id);
        o.addProperty("ID", t("Com_Order").size() + 1);
        o.addProperty("Status", 1);
        o.addProperty("AddDateTime", now());
        if (!has(o, "Manager_ID")) o.addProperty("Manager_ID", i(d, "OperationID"));
        placeUnderManager(o);
        JsonObject m = byId("Com_Member", i(o, "Member_ID"));
        if (!has(o, "Member_Name") && m != null) o.addProperty("Member_Name", s(m, "RealName"));
        o.addProperty("Title", s(o, "Member_Name"));
        o.addProperty("MemberName", s(o, "Member_Name"));
        t("Com_Order").add(o);
        return result(new JsonPrimitive(id));
    }

    private JsonObject orderRow(String id) {
        for (JsonObject o : t("Com_Order")) if (s(o, "OrderID").equals(id)) return o;
        return null;
    }

    private JsonObject order(String id) {
        JsonObject o = orderRow(id);
        return o == null ? null : people(o.deepCopy());
    }

    /** Status 1 = all, 2 = to ship (1-3), 4 and 9 = shipped, 8 = done (5-6), 10 = drafts; Type 1 = Buy, 2 = Return. */
    private List<JsonObject> orders(JsonObject q) {
        List<JsonObject> rows = i(q, "Member_ID") > 0 ? eq(company(q, t("Com_Order")), "Member_ID", i(q, "Member_ID")) : scope(q, t("Com_Order"));
        int st = i(q, "Status");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows) {
            int s = i(o, "Status");
            if (st == 2 && (s < 1 || s > 3)) continue;
            if ((st == 4 || st == 9) && s != 4) continue;
            if (st == 8 && s != 5 && s != 6) continue;
            if (st == 10) continue;
            if (i(q, "Type") == 1 && !s(o, "OrderType").equals("Buy")) continue;
            if (i(q, "Type") == 2 && !s(o, "OrderType").equals("Return")) continue;
            String kw = s(q, "Keywords");
            if (!kw.isEmpty() && !(s(o, "OrderID").contains(kw) || s(o, "Member_Name").contains(kw))) continue;
            out.add(people(o.deepCopy()));
        }
        sortDesc(out, "AddDateTime");
        return out;
    }

    private JsonObject orderOperate(JsonObject q) {
        JsonObject o = orderRow(s(q, "OrderID"));
        if (o == null) return fail("没有该订单");
        String act = s(q, "Action");
        if (act.equals("Copy")) {
            JsonObject c = o.deepCopy();
            c.remove("OrderID");
            c.addProperty("Action", "Insert");
            if (i(q, "Manager_ID") > 0) c.addProperty("Manager_ID", i(q, "Manager_ID"));
            JsonObject req = new JsonObject();
            req.add("Data", c);
            return setOrder(req);
        }
        if (act.equals("Delivery")) {
            if (i(o, "Status") == 0 || i(o, "Status") >= 4) return fail("该订单不能发货");
            o.addProperty("Status", 4);
        } else if (act.equals("Cancel")) {
            if (i(o, "Status") == 0 || i(o, "Status") >= 4) return fail("该订单不能作废");
            o.addProperty("Status", 0);
        } else {
            return fail("未知操作：" + act);
        }
        o.addProperty("OperationName", s(q, "OperationName"));
        o.addProperty("OperationNote", s(q, "Note"));
        o.addProperty("OperationTime", now());
        return result(new JsonPrimitive(s(o, "OrderID")));
    }

    /** The customer's live orders, each with its total quantity (Qty). */
    private List<JsonObject> subOrders(JsonObject q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : eq(t("Com_Order"), "Member_ID", i(q, "Member_ID"))) {
            if (i(o, "Status") == 0) continue;
            JsonObject r = new JsonObject();
            r.addProperty("OrderID", s(o, "OrderID"));
            r.addProperty("Title", s(o, "Title"));
            r.addProperty("AddDateTime", s(o, "AddDateTime"));
            double qty = 0;
            for (JsonElement it : o.getAsJsonArray("OrderItems")) qty += d(it.getAsJsonObject(), "Quantity");
            r.add("Qty", num(qty));
            out.add(r);
        }
        sortDesc(out, "AddDateTime");
        return out;
    }

    // ---------------------------------------------------------------- reports

    /**
     * Plan report (Num = customers, VisitNum = customers visited in the Filter dates) or
     * frequency report (avg = true: Num = customers, VisitNum = visits, AvgTime 0). Rows and the
     * Desc level: Manager_ID set -> that colleague's customers ("Member"); one department with
     * sub-departments or several top departments -> departments ("Department"); else the
     * department's colleagues ("Manager").
     */
    private JsonObject report(JsonObject q, boolean avg) {
        List<JsonObject> rows = new ArrayList<>();
        String level;
        if (i(q, "Manager_ID") > 0) {
            level = "Member";
            for (JsonObject m : eq(t("Com_Member"), "Manager_ID", i(q, "Manager_ID"))) {
                List<JsonObject> one = new ArrayList<>();
                one.add(m);
                rows.add(reportRow(i(m, "ID"), s(m, "RealName"), one, q, avg));
            }
        } else {
            Set<Integer> given = csv(s(q, "DepartmentList"));
            if (given.isEmpty() && i(q, "Department_ID") > 0) given.add(i(q, "Department_ID"));
            if (given.isEmpty()) for (JsonObject d : company(q, t("Com_Department"))) given.add(i(d, "ID"));
            List<Integer> roots = new ArrayList<>();
            for (int id : given) {
                JsonObject d = byId("Com_Department", id);
                if (d != null && !given.contains(i(d, "ParentID"))) roots.add(id);
            }
            Collections.sort(roots);
            List<Integer> shown = roots;
            if (roots.size() == 1) {
                shown = new ArrayList<>();
                for (JsonObject c : eq(t("Com_Department"), "ParentID", roots.get(0))) shown.add(i(c, "ID"));
            }
            if (!shown.isEmpty()) {
                level = "Department";
                for (int id : shown) rows.add(reportRow(id, departmentName(id), scopeMembers(subtree(id), 0), q, avg));
            } else {
                level = "Manager";
                int dept = roots.isEmpty() ? 0 : roots.get(0);
                for (JsonObject m : eq(t("Com_Manager"), "Department_ID", dept))
                    rows.add(reportRow(i(m, "ID"), s(m, "RealName"), scopeMembers(null, i(m, "ID")), q, avg));
            }
        }
        JsonObject o = list(rows);
        o.addProperty("Desc", level);
        return o;
    }

    private List<JsonObject> scopeMembers(Set<Integer> depts, int manager) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : t("Com_Member")) {
            if (manager > 0 ? i(m, "Manager_ID") == manager : depts.contains(i(m, "Department_ID"))) out.add(m);
        }
        return out;
    }

    private JsonObject reportRow(int id, String name, List<JsonObject> members, JsonObject q, boolean avg) {
        Set<Integer> ids = new HashSet<>();
        for (JsonObject m : members) ids.add(i(m, "ID"));
        Set<Integer> visited = new HashSet<>();
        int visits = 0;
        for (JsonObject v : t("Com_Visit")) {
            if (ids.contains(i(v, "Member_ID")) && inDates(q, v)) {
                visits++;
                visited.add(i(v, "Member_ID"));
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("ID", id);
        r.addProperty("Name", name);
        r.addProperty("Num", ids.size());
        r.addProperty("PlanNum", ids.size());
        r.addProperty("VisitNum", avg ? visits : visited.size());
        r.addProperty("AvgTime", 0);
        return r;
    }

    /** Customers of Manager_ID (or of the DepartmentList departments): Flag 1 = visited in the dates, 0 = not. */
    private List<JsonObject> visitMembers(JsonObject q) {
        List<JsonObject> members = i(q, "Manager_ID") > 0 ? scopeMembers(null, i(q, "Manager_ID"))
                : scopeMembers(subtrees(csv(s(q, "DepartmentList"))), 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : members) {
            int n = 0;
            String last = "";
            for (JsonObject v : eq(t("Com_Visit"), "Member_ID", i(m, "ID"))) {
                if (!inDates(q, v)) continue;
                n++;
                if (s(v, "AddDateTime").compareTo(last) > 0) last = s(v, "AddDateTime");
            }
            if ((i(q, "Flag") == 1) != (n > 0)) continue;
            JsonObject r = new JsonObject();
            r.addProperty("Member_ID", i(m, "ID"));
            r.addProperty("RealName", s(m, "RealName"));
            r.addProperty("Department_Name", departmentName(i(m, "Department_ID")));
            r.addProperty("Manager_Name", managerName(i(m, "Manager_ID")));
            r.addProperty("VisitNum", n);
            r.addProperty("VisitTime", last);
            out.add(r);
        }
        return out;
    }

    /** Short-lived OSS keys for the app, valid for an hour (the OSS SDK's auth-server answer). */
    private void ossToken(HttpExchange ex) throws IOException {
        // The keys are random strings that nothing on this server checks. Expiration is only
        // reported: the bucket paths accept any signature, so these keys keep working after it
        // passes, unlike STS keys, which OSS rejects once they expire.
        JsonObject t = new JsonObject();
        t.addProperty("StatusCode", 200);
        t.addProperty("AccessKeyId", "STS." + java.util.UUID.randomUUID().toString().replace("-", ""));
        t.addProperty("AccessKeySecret", java.util.UUID.randomUUID().toString().replace("-", ""));
        t.addProperty("SecurityToken", java.util.UUID.randomUUID().toString());
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        t.addProperty("Expiration", iso.format(new Date(System.currentTimeMillis() + 3600 * 1000L)));
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(t).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- web pages

    /**
     * The company's web pages (GET, or a POST form): Adminlogin.aspx checks n and p and forwards to u;
     * Crm/Report/*.aspx are report tables; weather_mini answers citykey's forecast from Sys_Weather.
     */
    private void web(HttpExchange ex, String page, String query) throws IOException {
        JsonObject q = new JsonObject();
        for (String kv : query == null ? new String[0] : query.split("&"))
            q.addProperty(URLDecoder.decode(kv.replaceFirst("=.*", ""), "UTF-8"), URLDecoder.decode(kv.replaceFirst("^[^=]*=?", ""), "UTF-8"));
        String html = "用户名或密码错误";
        synchronized (this) {
            if (page.equals("weather_mini")) {
                JsonObject w = fail("invalid-citykey");
                for (JsonObject r : t("Sys_Weather")) if (s(r, "citykey").equals(s(q, "citykey"))) w = r;
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(w).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (page.equals("Adminlogin.aspx")) {
                for (JsonObject m : t("Com_Manager")) {
                    if (s(m, "UserName").equalsIgnoreCase(s(q, "n")) && s(m, "Password").equals(s(q, "p"))) {
                        ex.getResponseHeaders().set("Location", s(q, "u"));
                        send(ex, 302, null, null);
                        return;
                    }
                }
            } else {
                html = reportTable(page.replaceFirst(".*/", ""), q);
            }
        }
        send(ex, 200, "text/html; charset=utf-8", ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A report page for the customers of managerID (else of departmentid and its sub-departments)
     * in bdate..edate (or the year's month), headed by the customers and those visited. Stock pages:
     * the last count per customer and product; sale and order pages: the summed quantities (orders
     * with their amounts); share pages: per product the customers with a stock count and their share.
     */
    private String reportTable(String page, JsonObject q) {
        Set<Integer> ids = new HashSet<>();
        for (JsonObject m : scopeMembers(subtree(i(q, "departmentid")), i(q, "managerID"))) ids.add(i(m, "ID"));
        boolean share = page.contains("Share"), stock = page.contains("Stock"), order = page.startsWith("Order");
        String from = share ? String.format("%d%02d01", i(q, "year"), i(q, "month")) : s(q, "bdate").replace("-", "");
        JsonObject dates = new JsonObject();
        dates.addProperty("Filter", from + "#" + (share ? from.substring(0, 6) + "31" : s(q, "edate").replace("-", "")));
        List<JsonObject> rows = order ? new ArrayList<JsonObject>()
                : t(page.startsWith("Compete") ? (stock || share ? "Com_CompeteStock" : "Com_CompeteSale") : "Com_MemberStock");
        if (order) {
            for (JsonObject o : t("Com_Order")) {
                if (i(o, "Status") == 0) continue;
                for (JsonElement e : o.getAsJsonArray("OrderItems")) {
                    JsonObject r = e.getAsJsonObject().deepCopy();
                    r.addProperty("Member_ID", i(o, "Member_ID"));
                    r.addProperty("BelongDate", day(s(o, "AddDateTime")));
                    rows.add(r);
                }
            }
        }
        Set<Integer> visited = new HashSet<>();
        for (JsonObject v : t("Com_Visit")) if (ids.contains(i(v, "Member_ID")) && inDates(dates, v)) visited.add(i(v, "Member_ID"));
        Map<String, Set<Integer>> carriers = new LinkedHashMap<>();
        Map<String, double[]> sums = new LinkedHashMap<>();
        for (JsonObject r : rows) {
            if (!ids.contains(i(r, "Member_ID")) || !inDates(dates, r)) continue;
            if (share) {
                carriers.computeIfAbsent(s(r, "Product_Name"), k -> new HashSet<>()).add(i(r, "Member_ID"));
                continue;
            }
            double[] v = sums.computeIfAbsent("<td>" + name("Com_Member", i(r, "Member_ID")) + "</td><td>" + s(r, "Product_Name")
                    + "</td><td>" + s(r, "Unit_Name"), k -> new double[2]);
            v[0] = stock ? d(r, "Quantity") : v[0] + d(r, "Quantity");
            v[1] += d(r, "Amount");
        }
        StringBuilder h = new StringBuilder("<table border=\"1\"><caption>客户 " + ids.size() + "，拜访客户 " + visited.size()
                + "</caption><tr><th>" + (share ? "产品</th><th>铺货客户</th><th>铺市率" : "客户</th><th>产品</th><th>单位</th><th>数量"
                + (order ? "</th><th>金额" : "")) + "</th></tr>");
        for (Map.Entry<String, Set<Integer>> e : carriers.entrySet())
            h.append("<tr><td>").append(e.getKey()).append("</td><td>").append(e.getValue().size())
                    .append(String.format("</td><td>%.1f%%</td></tr>", 100.0 * e.getValue().size() / ids.size()));
        for (Map.Entry<String, double[]> e : sums.entrySet())
            h.append("<tr>").append(e.getKey()).append("</td><td>").append(num(e.getValue()[0]))
                    .append(order ? "</td><td>" + num(e.getValue()[1]) : "").append("</td></tr>");
        return h.append("</table>").toString();
    }

    /** Copies of the rows, a link (key) that is a path on this server given its address, as WebDomain at sign-in. */
    private List<JsonObject> links(List<JsonObject> rows, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            JsonObject c = r.deepCopy();
            if (!s(c, key).contains(":")) c.addProperty(key, "http://127.0.0.1:" + port() + "/" + s(c, key));
            out.add(c);
        }
        return out;
    }

    // ---------------------------------------------------------------- files, trips, home shortcuts

    /**
     * Base64 upload: FileData (or Data as a string), FileName, ModulePage, Company_ID. The file
     * is stored as the OSS object "Company_ID/ModulePage/FileName"; Result is FileName.
     */
    private JsonObject upload(JsonObject q) {
        JsonElement de = q.get("Data");
        String b64 = has(q, "FileData") ? s(q, "FileData") : de != null && de.isJsonPrimitive() ? de.getAsString() : "";
        String file = has(q, "FileName") ? s(q, "FileName") : System.currentTimeMillis() + ".jpg";
        if (b64.isEmpty()) return fail("没有文件内容");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            return fail("文件内容不是Base64");
        }
        String key = i(q, "Company_ID") + "/" + (has(q, "ModulePage") ? s(q, "ModulePage") : "File") + "/" + file;
        synchronized (objects) {
            objects.put(key, bytes);
        }
        return result(new JsonPrimitive(file));
    }

    /** Rows in scope (Manager_ID / Department_ID / DepartmentList), Filter dates, Keywords in Title/Note; newest first. */
    private List<JsonObject> simple(String table, JsonObject q, String order) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : scope(q, t(table))) {
            if (!has(r, "BelongDate") && has(r, "AddDateTime")) r.addProperty("BelongDate", day(s(r, "AddDateTime")));
            if (!inDates(q, r)) continue;
            String kw = s(q, "Keywords");
            if (!kw.isEmpty() && !(s(r, "Title").contains(kw) || s(r, "Note").contains(kw) || s(r, "Reason").contains(kw))) continue;
            out.add(people(r.deepCopy()));
        }
        sortDesc(out, order);
        return out;
    }

    /** Insert / Update / Delete of a trip or a daily report posted in Data; Result is its ID. */
    private JsonObject setSimple(String table, JsonObject q) {
        JsonObject d = data(q);
        String act = action(q);
        int id = i(d, "ID") > 0 ? i(d, "ID") : i(q, "ID");
        JsonObject r = byId(table, id);
        if (act.equals("Delete")) {
            if (r == null) return fail("没有该记录");
            t(table).remove(r);
            return result(new JsonPrimitive(id));
        }
        if (act.equals("Update") && r == null) return fail("没有该记录");
        if (r == null) {
            r = new JsonObject();
            r.addProperty("AddDateTime", now());
            r.addProperty("Status", 1);
            insert(table, r);
        }
        merge(r, d);
        if (!has(r, "Manager_ID")) r.addProperty("Manager_ID", i(q, "Manager_ID"));
        JsonObject mgr = byId("Com_Manager", i(r, "Manager_ID"));
        if (mgr != null) {
            if (!has(r, "Department_ID")) r.addProperty("Department_ID", i(mgr, "Department_ID"));
            r.addProperty("Company_ID", i(mgr, "Company_ID"));
        }
        if (!has(r, "BelongDate")) r.addProperty("BelongDate", today());
        return result(new JsonPrimitive(i(r, "ID")));
    }

    /** Approvals the colleague asked for or must decide (Manager_ID); Status 0 pending, 1 approved, 2 rejected. */
    private List<JsonObject> approvals(JsonObject q) {
        int mid = i(q, "Manager_ID");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : company(q, t("Com_Approval"))) {
            if (mid > 0 && i(a, "Manager_ID") != mid && i(a, "Approver_ID") != mid) continue;
            JsonObject r = people(a.deepCopy());
            r.addProperty("Approver_Name", managerName(i(a, "Approver_ID")));
            out.add(r);
        }
        sortDesc(out, "AddDateTime");
        return out;
    }

    // ---------------------------------------------------------------- geohash

    private static final String B32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    static String geoHash(double lat, double lng, int len) {
        double[] la = {-90, 90}, lo = {-180, 180};
        StringBuilder sb = new StringBuilder();
        boolean even = true;
        int bit = 0, ch = 0;
        while (sb.length() < len) {
            double[] r = even ? lo : la;
            double v = even ? lng : lat;
            double mid = (r[0] + r[1]) / 2;
            if (v > mid) {
                ch |= 1 << (4 - bit);
                r[0] = mid;
            } else {
                r[1] = mid;
            }
            even = !even;
            if (bit < 4) {
                bit++;
            } else {
                sb.append(B32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return sb.toString();
    }

    static double[] geoDecode(String hash) {
        double[] la = {-90, 90}, lo = {-180, 180};
        boolean even = true;
        for (char c : hash.toLowerCase().toCharArray()) {
            int cd = B32.indexOf(c);
            if (cd < 0) break;
            for (int b = 4; b >= 0; b--) {
                double[] r = even ? lo : la;
                double mid = (r[0] + r[1]) / 2;
                if (((cd >> b) & 1) == 1) r[0] = mid;
                else r[1] = mid;
                even = !even;
            }
        }
        return new double[]{(la[0] + la[1]) / 2, (lo[0] + lo[1]) / 2};
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(Math.min(1, a)));
    }
}
