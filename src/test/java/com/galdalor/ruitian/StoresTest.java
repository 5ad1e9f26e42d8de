/*
 * Checks the app's start-up sync by routing every request through a local HTTP relay, which
 * records each method name and posted body before forwarding it to the test server. CHAIN pairs
 * each list method with the OperationTime key under which the app keeps that list's latest row
 * time. One test opens the screens down to the new-customer group picker. The other reads the
 * stored times after a first sync, changes a customer on the server, runs a second sync, and
 * checks that each request sent exactly its stored time. recordRequests must run before any
 * sign-in, because it sets the ruitian.server property to the relay's address.
 */
package com.galdalor.ruitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galdalor.ruitian.activity.CustomerChooseGroup;
import com.galdalor.ruitian.activity.CustomerInfoActivity;
import com.galdalor.ruitian.activity.PrivateData;
import com.galdalor.ruitian.activity.ShopActivity;
import com.galdalor.ruitian.manager.OperationTime;
import com.galdalor.ruitian.model.OperTime;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The start-up sync fills the local stores, and a second sync asks only for changes. */
public class StoresTest extends AppTestBase {

    /** The start-up chain's list methods and the OperationTime key each one records. */
    private static final Map<String, String> CHAIN = new LinkedHashMap<>();

    static {
        // A LinkedHashMap keeps insertion order, so both assertion loops check and report the
        // methods in the order listed here.
        CHAIN.put("GetDepartmentList", "Com_Department");
        CHAIN.put("GetManagerList", "Com_Manager");
        CHAIN.put("GetGroupList", "Com_Group");
        CHAIN.put("GetGroupUserList", "Com_GroupUser");
        CHAIN.put("GetSysEumList", "Sys_Enum");
        CHAIN.put("GetProductList", "Com_Product");
        CHAIN.put("GetClassList", "Com_Class");
        CHAIN.put("GetServerList", "Sys_Server");
        CHAIN.put("GetServerMenuList", "Sys_ServerMenu");
        CHAIN.put("GetMemberGroupList", "Com_MemberGroup");
        CHAIN.put("GetMemberList", "Com_Member");
        CHAIN.put("GetProductPriceList", "Sys_ProductPrice");
        CHAIN.put("GetProductUnitList", "Sys_ProductUnit");
        CHAIN.put("GetCompeteProductList", "Com_Compete");
        CHAIN.put("GetAttendanceScheduleList", "Com_Attendance");
    }

    /** Method name and posted body of every request the app sent, in order. */
    private final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());
    /**
     * Relay bound to loopback. Its handler runs on pool threads, which is why requests is a
     * synchronized list.
     */
    private HttpServer recorder;
    private ExecutorService pool;

    /** Puts a recording relay between the app and the stand-in server. */
    @Before
    public void recordRequests() throws Exception {
        // server.port() is the port of the server that actually answers; each relayed path is
        // appended to this base.
        final String target = "http://127.0.0.1:" + server.port();
        pool = Executors.newCachedThreadPool();
        // Port 0 lets the system choose a free port, which is read back through getAddress() when
        // the property is set below.
        recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.setExecutor(pool);
        // For each request: read the whole body and record the path without its leading slashes as
        // the method name ("/GetMemberList" becomes "GetMemberList"), with the body decoded as
        // UTF-8. Then replay the request to the target with the same HTTP method.
        recorder.createContext("/", ex -> {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().toString();
            requests.add(new String[]{path.replaceFirst("^/+", ""), new String(body, StandardCharsets.UTF_8)});
            HttpURLConnection c = (HttpURLConnection) new URL(target + path).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            // A request without a body is forwarded without opening an output stream.
            if (body.length > 0) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            // getResponseCode sends the request. For codes of 400 and above the body is in
            // getErrorStream, which can be null, so a missing body becomes an empty reply.
            int code = c.getResponseCode();
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            byte[] reply = in == null ? new byte[0] : readAll(in);
            // For HttpServer, a length of -1 means no response body, while 0 would mean a chunked
            // body of unknown length.
            ex.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        recorder.start();
        // The trailing slash means the app's method name follows the port directly, which is the
        // path the handler records.
        System.setProperty("ruitian.server", "http://127.0.0.1:" + recorder.getAddress().getPort() + "/");
    }

    /**
     * Stop delay 0 closes the relay at once, and shutdownNow interrupts handlers that are still
     * forwarding, so no relay outlives its test.
     */
    @After
    public void stopRecorder() {
        recorder.stop(0);
        pool.shutdownNow();
    }

    @Test
    public void theNewCustomersGroupPickerShowsTheSyncedGroups() throws Exception {
        // Waiting for the sync's success toast ensures the group store is filled before the picker
        // reads it.
        MainNewActivity main = signIn("zhangwei", "123456").get();
        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));
        // Route to the picker: the main screen's bf button, then the shop's create-customer
        // button, then the group field on the customer form.
        main.findViewById(R.id.bf).performClick();
        ShopActivity shop = follow(main, ShopActivity.class).get();
        shop.findViewById(R.id.create_customer).performClick();
        CustomerInfoActivity info = follow(shop, CustomerInfoActivity.class).get();
        info.findViewById(R.id.item01_02).performClick();
        CustomerChooseGroup chooser = follow(info, CustomerChooseGroup.class).get();
        ListView groups = (ListView) chooser.findViewById(R.id.group_list);
        List<String> names = texts(groups, R.id.choose_groupname);
        names.removeAll(Arrays.asList("")); // the list pads itself with blank rows
        // The synced groups must appear in exactly this order once the blank rows are removed.
        assertEquals(Arrays.asList("重点客户", "普通客户", "经销商"), names);
    }

    @Test
    public void aSecondSyncAsksOnlyForChangesAfterTheStoredTimes() throws Exception {
        MainNewActivity main = signIn("zhangwei", "123456").get();
        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));

        // Each list of the chain recorded the latest time of its rows under its key; the first
        // request asked for everything.
        OperationTime times = OperationTime.getInstance(main);
        // Keeps each method's stored time so the second sync's requests can be compared with it.
        Map<String, String> stored = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : CHAIN.entrySet()) {
            OperTime t = times.getOperTime(e.getValue());
            assertNotNull("no time stored under " + e.getValue(), t);
            stored.put(e.getKey(), t.getOperationTime());
            // String comparison works on the date prefix, so any time on the first day of 1970
            // passes. A body with no OperationTime also passes, because sentTime returns "" for
            // it.
            assertTrue(e.getKey() + " first asked from " + sentTime(e.getKey(), 0),
                    sentTime(e.getKey(), 0).compareTo("1970-01-02") < 0); // the epoch in the device's zone
        }
        // Pins the member key to this value so that the later member change has a newer time to
        // move it to.
        assertEquals("2020-01-01 00:00:00", stored.get("GetMemberList"));

        // A customer changes on the server; the customer card of its chat reads the local store.
        post("SetMember", "{\"Company_ID\":1541,\"Manager_ID\":1002,\"Action\":\"Update\",\"Data\":{\"ID\":2001,"
                + "\"RealName\":\"西湖便利店(总店)\",\"Mobile\":\"13900000099\",\"OFUserName\":\"rt_c_2001\"}}");
        // Asks the server directly for members changed after the stored time and keeps customer
        // 2001's new time. After the second sync, Com_Member must hold this value.
        String changed = memberTime(post("GetMemberList",
                "{\"Company_ID\":1541,\"Department_ID\":10,\"OperationTime\":\"2020-01-01 00:00:01\"}"));
        // Before the second sync the card still reads the old local store and shows the chat user
        // name, not the changed name.
        assertEquals("rt_c_2001", cardName());

        // Clears the toasts so that the wait below sees only the second sync's toast, not the
        // first one's.
        ShadowToast.reset();
        ((RadioButton) main.findViewById(R.id.radio_button4)).performClick();
        // The sync button is on the screen that the fourth radio button switches to.
        main.findViewById(R.id.tongbu).performClick();
        waitUntil("the second sync", () -> "更新成功".equals(latestToastText()));

        // Each method's second request must send exactly the time stored after the first sync.
        // Replacing 'T' with a space makes the ISO form "yyyy-MM-ddTHH:mm:ss" equal to "yyyy-MM-dd
        // HH:mm:ss".
        for (String method : CHAIN.keySet()) {
            assertEquals(method + " second request", stored.get(method).replace('T', ' '),
                    sentTime(method, 1).replace('T', ' '));
        }
        // The changed name shows only if the delta reached the local store.
        assertEquals("西湖便利店(总店)", cardName());
        assertEquals(changed, OperationTime.getInstance(main).getOperTime("Com_Member").getOperationTime());
    }

    /** The customer card that the chat screen opens for rt_c_2001: its name line. */
    private static String cardName() {
        // Opens PrivateData with both JID and Name set to the customer's chat user name, as the
        // chat screen does, then reads its name line.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateData.class);
        intent.putExtra("JID", "rt_c_2001");
        intent.putExtra("Name", "rt_c_2001");
        PrivateData card = Robolectric.buildActivity(PrivateData.class, intent).setup().get();
        return ((TextView) card.findViewById(R.id.contact_name)).getText().toString();
    }

    /** The OperationTime the app sent in its n-th request of the method. */
    private String sentTime(String method, int n) {
        // Collects the bodies for one method in request order. Iterating a synchronized list needs
        // its lock held by hand while relay threads append.
        List<String> sent = new ArrayList<>();
        synchronized (requests) {
            for (String[] r : requests) {
                if (r[0].equals(method)) {
                    sent.add(r[1]);
                }
            }
        }
        // Fails with the actual count when too few requests were sent; for example, n = 1 needs at
        // least two.
        assertTrue(method + " sent " + sent.size() + " times", sent.size() > n);
        JsonObject q = JsonParser.parseString(sent.get(n)).getAsJsonObject();
        // A body without OperationTime yields "", which passes the first-sync check.
        return q.has("OperationTime") ? q.get("OperationTime").getAsString() : "";
    }

    /** The OperationTime of customer 2001 in a GetMemberList reply. */
    private static String memberTime(String reply) {
        // Scans the reply's Results array for ID 2001 and fails with the whole reply if it is not
        // there.
        for (com.google.gson.JsonElement e : JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("Results")) {
            if (e.getAsJsonObject().get("ID").getAsInt() == 2001) {
                return e.getAsJsonObject().get("OperationTime").getAsString();
            }
        }
        throw new AssertionError("2001 not in " + reply);
    }

    /**
     * Copies the stream in 8 KB chunks and closes it once read stops returning a positive count,
     * which at end of stream is -1.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
