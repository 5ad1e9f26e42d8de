/*
 * Drives the customer screens under Robolectric against the server behind post and server. Each
 * test signs in, opens ShopActivity from the home screen and works its views, dialogs and popups
 * as a user would. Results are read back from the views through names, rowOf, positionOf and
 * positionOfText, and from the server by posting requests directly. Loads finish after clicks
 * return, so every check that depends on one waits through waitUntil. Row counts such as eight
 * rest on the server's seeded customers plus what each test itself adds or deletes.
 */
package com.galdalor.ruitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdalor.ruitian.activity.Customer2;
import com.galdalor.ruitian.activity.CustomerChooseGroup;
import com.galdalor.ruitian.activity.CustomerDelActivity;
import com.galdalor.ruitian.activity.CustomerInfoActivity;
import com.galdalor.ruitian.activity.ShopActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The customer list and its filters, a new customer, the hub's edit and delete. */
public class CustomerTest extends AppTestBase {

    @Test
    public void theListShowsTheColleaguesCustomersAndFiltersByGroup() throws Exception {
        MainNewActivity main = signedIn();
        final ShopActivity shop = openList(main);
        final ListView list = (ListView) shop.findViewById(R.id.shop_list);
        // The size check only shows the load has finished; the next assertion then pins the row
        // that the default order puts first.
        waitUntil("the customer list", () -> names(list).size() == 8);
        assertEquals("西湖便利店", names(list).get(0));

        // The call popup of a row: its 取消 closes it.
        rowOf(list, "西湖便利店").findViewById(R.id.shop_tel).performClick();
        // The application shadow returns the most recently shown popup, so it has to be read right
        // after the click that opened it.
        PopupWindow call = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView cancel = (TextView) call.getContentView().findViewById(R.id.pwcancel);
        assertTrue(call.isShowing());
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        assertTrue(!call.isShowing());

        shop.findViewById(R.id.lx).performClick();
        // Idling the main looper lets the group dialog show before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView groups = (ListView) dialog.findViewById(R.id.p_list);
        // performItemClick with a null view selects by position only, so positionOf has to find
        // the row whose texts include the group name.
        groups.performItemClick(null, positionOf(groups, "经销商"), 0);
        dialog.findViewById(R.id.p_submit).performClick();
        // The filter is applied asynchronously, and only the two rows of that group must remain,
        // in this order.
        waitUntil("the group filter", () -> names(list).equals(Arrays.asList("杭州瑞丰商贸", "宁波甬达批发部")));
        assertEquals("经销商", ((TextView) shop.findViewById(R.id.tx_lx)).getText().toString());

        // The filter is kept: the list opened again from home shows the same group.
        final ShopActivity again = openList(main);
        final ListView list2 = (ListView) again.findViewById(R.id.shop_list);
        waitUntil("the kept filter", () -> names(list2).equals(Arrays.asList("杭州瑞丰商贸", "宁波甬达批发部")));
    }

    @Test
    public void theSearchKeepsTheListsSortOrder() throws Exception {
        // Two visits for member 2004 are recorded before sign-in so that a visit-count sort has a
        // clear leader; the check below expects 天一广场便利店 on top.
        for (int n = 0; n < 2; n++) {
            post("SetVisit", "{\"Company_ID\":1541,\"Manager_ID\":1001,\"Data\":{\"Member_ID\":2004,\"Manager_ID\":1001,"
                    + "\"Type\":\"拜访\",\"Note\":\"巡店\",\"Picture\":\"\",\"Sound\":\"\",\"Loc\":\"\"}}");
        }
        MainNewActivity main = signedIn();
        final ShopActivity shop = openList(main);
        final ListView list = (ListView) shop.findViewById(R.id.shop_list);
        waitUntil("the customer list", () -> names(list).size() == 8);
        // R.id.px opens the sort popup; R.id.bfcs inside it picks the order by visit count.
        shop.findViewById(R.id.px).performClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.bfcs).performClick();
        // Waiting for both the count and the first name avoids reading the list halfway through
        // its reload.
        waitUntil("the visit-count order", () -> names(list).size() == 8 && names(list).get(0).equals("天一广场便利店"));
        assertEquals("拜访次数", ((TextView) shop.findViewById(R.id.tx_px)).getText().toString());

        shop.findViewById(R.id.ss).performClick();
        // The search screen is opened from the sorted list, and its results must keep that order:
        // 天一广场便利店 with two visits ahead of 西湖便利店.
        com.galdalor.ruitian.activity.Serch search = follow(shop, com.galdalor.ruitian.activity.Serch.class).get();
        ((EditText) search.findViewById(R.id.search_text)).setText("便利店");
        final ListView found = (ListView) search.findViewById(R.id.lv_serch);
        // Setting the text alone starts the search; nothing is submitted.
        waitUntil("the search results", () -> names(found).size() == 2);
        assertEquals(Arrays.asList("天一广场便利店", "西湖便利店"), names(found));

        // Sorted by 附近位置, the search comes back nearest first too.
        shop.findViewById(R.id.px).performClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.fjwz).performClick();
        // R.id.fjwz picks the nearby order, in which 文三路超市 comes first.
        waitUntil("the nearby order", () -> names(list).size() == 8 && names(list).get(0).equals("文三路超市"));
        shop.findViewById(R.id.ss).performClick();
        // A new Serch activity is started, so it takes the order that is current at this moment.
        search = follow(shop, com.galdalor.ruitian.activity.Serch.class).get();
        ((EditText) search.findViewById(R.id.search_text)).setText("店");
        final ListView near = (ListView) search.findViewById(R.id.lv_serch);
        waitUntil("the nearby search", () -> names(near).size() == 4);
        // The same four-store set comes back ordered by distance, unlike the visit-count order
        // used by the first search.
        assertEquals(Arrays.asList("西湖便利店", "延安路水果饮品店", "天一广场便利店", "新街口食品店"), names(near));
    }

    @Test
    public void aNewCustomerIsSavedAndAppearsInTheList() throws Exception {
        MainNewActivity main = signedIn();
        // A customer with a parent dealer is looked at first; the new one does not take that parent.
        Intent looked = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CustomerInfoActivity.class).putExtra("memberid", 2001);
        final CustomerInfoActivity first = Robolectric.buildActivity(CustomerInfoActivity.class, looked).setup().get();
        waitUntil("the customer looked at", () -> ((EditText) first.findViewById(R.id.item01_01)).getText().toString().equals("西湖便利店"));
        ShopActivity shop = openList(main);
        shop.findViewById(R.id.create_customer).performClick();
        final CustomerInfoActivity info = follow(shop, CustomerInfoActivity.class).get();

        ((EditText) info.findViewById(R.id.item01_01)).setText("北山路茶饮店");

        info.findViewById(R.id.item01_02).performClick();
        // Peeking leaves the intent in place, so follow can still start the chooser, and the same
        // intent later carries the result back.
        Intent groupIntent = shadowOf(info).peekNextStartedActivity();
        CustomerChooseGroup chooser = follow(info, CustomerChooseGroup.class).get();
        ListView groupList = (ListView) chooser.findViewById(R.id.group_list);
        // The 普通客户 row is built through the adapter and its select image is tapped, because
        // selection is made on the image and not by an item click.
        View row = groupList.getAdapter().getView(positionOfText(groupList, R.id.choose_groupname, "普通客户"), null, groupList);
        row.findViewById(R.id.choose_select_img).performClick();
        chooser.findViewById(R.id.ok).performClick();
        assertTrue(chooser.isFinishing());
        // Robolectric does not route a finished activity's result back to its caller, so the
        // chooser's code and intent are handed to the form here.
        shadowOf(info).receiveResult(groupIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("普通客户", ((TextView) info.findViewById(R.id.item01_02)).getText().toString());

        info.findViewById(R.id.item01_03).performClick();
        // The level list is a support AlertDialog that may appear later, so the wait checks the
        // type of the latest dialog.
        waitUntil("the level list", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("B级", ((TextView) info.findViewById(R.id.item01_03)).getText().toString());

        info.findViewById(R.id.item01_04).performClick();
        ShadowLooper.idleMainLooper();
        Dialog types = ShadowDialog.getLatestDialog();
        ((ListView) types.findViewById(R.id.listview)).performItemClick(null, 2, 0);
        types.findViewById(R.id.enter).performClick();
        assertEquals("终端", ((TextView) info.findViewById(R.id.item01_04)).getText().toString());

        // The step-by-step area dialog, then the area's zones.
        info.findViewById(R.id.img011).performClick();
        ShadowLooper.idleMainLooper();
        Dialog areas = ShadowDialog.getLatestDialog();
        ListView levels = (ListView) areas.findViewById(R.id.listview);
        // Each level is selected and confirmed in the same dialog, which then lists the next level
        // down; idling lets the list refresh before positionOf reads it again.
        for (String level : new String[]{"浙江省", "宁波市", "海曙区"}) {
            levels.performItemClick(null, positionOf(levels, level), 0);
            areas.findViewById(R.id.enter).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("浙江省/宁波市/海曙区", ((TextView) info.findViewById(R.id.item04_04)).getText().toString());
        info.findViewById(R.id.item04_07).performClick();
        ShadowLooper.idleMainLooper();
        Dialog zones = ShadowDialog.getLatestDialog();
        final ListView zoneList = (ListView) zones.findViewById(R.id.p_list);
        // The zones load for the chosen area, and exactly one is expected for 海曙区.
        waitUntil("the area's zones", () -> zoneList.getAdapter().getCount() > 0);
        assertEquals(1, zoneList.getAdapter().getCount());
        zoneList.performItemClick(null, positionOf(zoneList, "天一广场商圈"), 0);
        zones.findViewById(R.id.p_submit).performClick();
        assertEquals("天一广场商圈", ((TextView) info.findViewById(R.id.item04_07)).getText().toString());

        // A head photo by the camera, cropped, uploaded and shown from the server.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        info.findViewById(R.id.chage_user_head).performClick();
        ShadowLooper.idleMainLooper();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals("content", ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The picture the camera would take is written to camera.jpg under external storage before
        // the result is returned.
        writePhoto(new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Returning from the camera starts a crop, and the picture is written to the path of the
        // crop's output URI.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        writePhoto(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()));
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        final ImageView head = (ImageView) info.findViewById(R.id.chage_head);
        // showsServerHead passes only for the 64px picture, so the default head or a local preview
        // keeps the wait going.
        waitUntil("the uploaded head photo", () -> showsServerHead(head));

        info.findViewById(R.id.dingwei).performClick();
        final TextView where = (TextView) info.findViewById(R.id.dingwei_address);
        // The address must get past the 定位中... placeholder and must not be blank before the form
        // is submitted.
        waitUntil("the position", () -> !where.getText().toString().trim().equals("定位中...")
                && !where.getText().toString().trim().isEmpty());
        info.findViewById(R.id.submit).performClick();
        // The form finishing marks the save as done.
        waitUntil("the save", () -> info.isFinishing());

        // The new name is sent as the keyword, and the first result is taken as the saved
        // customer.
        String stored = post("GetMyMemberList", "{\"Company_ID\":1541,\"Manager_ID\":1001,\"ManagerType\":\"2\","
                + "\"DepartmentList\":\"10\",\"Keywords\":\"北山路茶饮店\",\"PageIndex\":1,\"PageSize\":20}");
        assertTrue(stored, stored.contains("\"RealName\":\"北山路茶饮店\""));
        // Group_ID may come back as a number or as a string, so either form passes.
        assertTrue(stored, stored.contains("\"Group_ID\":\"2\"") || stored.contains("\"Group_ID\":2"));
        assertTrue(stored, stored.contains("\"Type\":1"));
        JsonObject saved = JsonParser.parseString(stored).getAsJsonObject().getAsJsonArray("Results").get(0).getAsJsonObject();
        // The expected Area_ID is the last level of the area chain and AreaList holds the whole
        // chain, 1,5,6 for 浙江省/宁波市/海曙区.
        assertEquals(6, saved.get("Area_ID").getAsInt());
        assertEquals("1,5,6", saved.get("AreaList").getAsString());
        assertEquals(3, saved.get("Zone_ID").getAsInt());
        // Zero shows that member 2001's parent, opened earlier, was not carried over.
        assertEquals(0, saved.get("Parent_ID").getAsInt());

        // The form opened again, as the hub opens it, shows the head photo.
        Intent edit = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CustomerInfoActivity.class)
                .putExtra("memberid", saved.get("ID").getAsInt());
        // A new form opened with the saved ID has to load the head photo back from the server.
        final CustomerInfoActivity reopened = Robolectric.buildActivity(CustomerInfoActivity.class, edit).setup().get();
        waitUntil("the stored head photo", () -> showsServerHead((ImageView) reopened.findViewById(R.id.chage_head)));

        final ShopActivity again = openList(main);
        final ListView list = (ListView) again.findViewById(R.id.shop_list);
        waitUntil("the new row", () -> names(list).contains("北山路茶饮店"));
        // Nine rows: the eight seeded customers plus the new one.
        assertEquals(9, names(list).size());
    }

    @Test
    public void theHubEditsAndDeletesTheCustomer() throws Exception {
        // The customer's photo, uploaded to the server as the app's upload leaves it.
        HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/ruitian/1541/Member/p2002.jpg").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertEquals(200, put.getResponseCode());
        // SetMember attaches the picture and head photo names to member 2002 before sign-in, so
        // the list and the hub see them.
        post("SetMember", "{\"Company_ID\":1541,\"Manager_ID\":1002,\"Action\":\"Update\",\"Data\":{\"ID\":2002,\"RealName\":\"文三路超市\",\"Picture\":\"p2002.jpg\",\"Photo\":\"h2002.jpg\"}}");
        MainNewActivity main = signedIn();
        ShopActivity shop = openList(main);
        final ListView list = (ListView) shop.findViewById(R.id.shop_list);
        waitUntil("the customer list", () -> names(list).contains("文三路超市"));
        rowOf(list, "文三路超市").findViewById(R.id.shop_item).performClick();
        Customer2 hub = follow(shop, Customer2.class).get();
        assertEquals("文三路超市", ((TextView) hub.findViewById(R.id.title)).getText().toString());
        // The hub's picture counts as shown once ImageLoader's memory cache holds a bitmap for its
        // URL.
        waitUntil("the hub's photo", () -> !MemoryCacheUtils.findCachedBitmapsForImageUri("http://127.0.0.1:" + server.port()
                + "/ruitian/1541/Member/p2002.jpg", ImageLoader.getInstance().getMemoryCache()).isEmpty());

        hub.findViewById(R.id.more).performClick();
        PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // R.id.bjzl in the hub's more menu opens the edit form.
        menu.getContentView().findViewById(R.id.bjzl).performClick();
        final CustomerInfoActivity edit = follow(hub, CustomerInfoActivity.class).get();
        final EditText name = (EditText) edit.findViewById(R.id.item01_01);
        waitUntil("the customer's details", () -> name.getText().toString().equals("文三路超市"));
        // path_serve is a static field of CustomerInfoActivity; the wait passes once it names the
        // customer's picture.
        waitUntil("the customer's photo", () -> CustomerInfoActivity.path_serve.contains("p2002.jpg"));
        name.setText("文三路生活超市");
        final TextView where = (TextView) edit.findViewById(R.id.dingwei_address);
        // Here only the placeholder is excluded; the address may still be empty when the form is
        // submitted.
        waitUntil("the position", () -> !where.getText().toString().trim().equals("定位中..."));
        edit.findViewById(R.id.submit).performClick();
        waitUntil("the update", () -> edit.isFinishing());
        String stored = post("GetMember", "{\"ID\":2002,\"Company_ID\":1541}");
        // The update must keep the picture name that was set before the test.
        assertTrue(stored, stored.contains("\"RealName\":\"文三路生活超市\"") && stored.contains("\"Picture\":\"p2002.jpg\""));
        assertTrue(stored, stored.contains("\"Group_ID\":2") || stored.contains("\"Group_ID\":\"2\""));
        // The edit keeps the zone and the head photo it did not change.
        assertTrue(stored, stored.contains("\"Zone_ID\":1,") && stored.contains("\"Photo\":\"h2002.jpg\""));

        hub.findViewById(R.id.more).performClick();
        // R.id.sckh in the same menu opens the delete screen.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sckh).performClick();
        // The intent is peeked so it can be passed back with the delete screen's result.
        Intent delIntent = shadowOf(hub).peekNextStartedActivity();
        final CustomerDelActivity del = follow(hub, CustomerDelActivity.class).get();
        del.findViewById(R.id.del_ok).performClick();
        waitUntil("the deletion", () -> del.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(del).getResultCode());
        // The result is handed to the hub by hand, and an OK result makes the hub finish.
        shadowOf(hub).receiveResult(delIntent, shadowOf(del).getResultCode(), shadowOf(del).getResultIntent());
        assertTrue(hub.isFinishing());
        // The server answers 没有该客户 for the removed member.
        assertTrue(post("GetMember", "{\"ID\":2002,\"Company_ID\":1541}").contains("没有该客户"));

        final ShopActivity again = openList(main);
        final ListView list2 = (ListView) again.findViewById(R.id.shop_list);
        // Seven rows: the eight seeded customers minus the deleted one.
        waitUntil("the list without it", () -> names(list2).size() == 7);
        assertTrue(!names(list2).contains("文三路超市") && !names(list2).contains("文三路生活超市"));
    }

    /** The head photo came from the server: the 64px picture written for it (the default head is 32px, the local preview fits the view). */
    private static boolean showsServerHead(ImageView head) {
        return head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 64;
    }

    /**
     * Creates the parent directories, then writes a 64x64 JPEG at quality 90, whose width is the
     * one showsServerHead looks for.
     */
    private static void writePhoto(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new java.io.FileOutputStream(file)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private MainNewActivity signedIn() throws Exception {
        MainNewActivity main = signIn("zhangwei", "123456").get();
        // The 更新成功 toast marks the end of the sync, so no screen is opened on half-loaded data.
        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));
        return main;
    }

    private ShopActivity openList(MainNewActivity main) {
        // R.id.bf on the home screen starts the customer list, which follow then builds.
        main.findViewById(R.id.bf).performClick();
        return follow(main, ShopActivity.class).get();
    }

    /** The customer names of the rows (the search list pads itself with blank rows). */
    private static List<String> names(ListView list) {
        List<String> out = texts(list, R.id.shop_name);
        // removeAll drops every blank entry, not just the first one.
        out.removeAll(Arrays.asList(""));
        return out;
    }

    private static View rowOf(ListView list, String name) {
        // Each row is built afresh through the adapter, so rows that are off screen are found too;
        // fail ends the test, and the null return only satisfies the compiler.
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            View t = row == null ? null : row.findViewById(R.id.shop_name);
            if (t instanceof TextView && ((TextView) t).getText().toString().equals(name)) {
                return row;
            }
        }
        fail("no row " + name);
        return null;
    }

    private static int positionOf(ListView list, String text) {
        // Matches the text anywhere in the row's view tree through collect, so the same helper
        // works for lists whose name views have different ids.
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> seen = new ArrayList<>();
            collect(adapter.getView(i, null, list), seen);
            if (seen.contains(text)) {
                return i;
            }
        }
        fail("no item " + text);
        return -1;
    }

    private static int positionOfText(ListView list, int id, String text) {
        // Only the view with the given id is compared, so other texts in the row cannot give a
        // false match.
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View t = adapter.getView(i, null, list).findViewById(id);
            if (t instanceof TextView && ((TextView) t).getText().toString().equals(text)) {
                return i;
            }
        }
        fail("no item " + text);
        return -1;
    }

    private static void collect(View view, List<String> out) {
        // Depth-first walk that records the text of every TextView, including subclasses such as
        // EditText and Button.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
