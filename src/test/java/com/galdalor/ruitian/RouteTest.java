/*
 * Drives the route screens end to end under Robolectric: it signs in, opens screens with follow,
 * and checks both what the screens show and what the server stores. Each test seeds or builds
 * routes through the server's JSON calls and waits on toasts, the loading dialog or adapter
 * counts. It then reads the route back with GetMyMemberList or GetMyMemberLineList. Drag and swipe
 * gestures are replayed as MotionEvents, and pass advances the main looper's clock between them so
 * the handlers see time go by. The list helpers unwrap header adapters, so row indices count only
 * data rows.
 */
package com.galdalor.ruitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalor.ruitian.activity.LineAddActivity;
import com.galdalor.ruitian.activity.LineListActivity;
import com.galdalor.ruitian.activity.LineMemberActivity;
import com.galdalor.ruitian.activity.LineMemberChooseActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Routes, the customers on a route. */
public class RouteTest extends AppTestBase {

    /**
     * Creates a route from the list screen and adds all three customers the choose screen offers.
     * It then checks that the server holds the same set, in the order the members screen numbers
     * them.
     */
    @Test
    public void aColleagueBuildsARouteOfThreeCustomers() throws Exception {
        MainNewActivity main = signIn("wangqiang", "123456").get();
        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));
        main.findViewById(R.id.xl).performClick();
        ActivityController<LineListActivity> listController = follow(main, LineListActivity.class);
        LineListActivity lines = listController.get();
        final ListView routes = (ListView) lines.findViewById(R.id.rlist);
        // loaded() is true once the latest dialog is gone or hidden, so this waits for the first
        // page's loading dialog to close.
        waitUntil("the first page", () -> loaded());

        lines.findViewById(R.id.top_right_button).performClick();
        final LineAddActivity add = follow(lines, LineAddActivity.class).get();
        ((EditText) add.findViewById(R.id.name)).setText("宁波线");
        ((EditText) add.findViewById(R.id.note)).setText("周一");
        // After a successful create, the add screen finishes itself, and the 创建成功 toast below
        // confirms the server accepted it.
        add.findViewById(R.id.submit).performClick();
        waitUntil("the new route", () -> add.isFinishing());
        assertEquals("创建成功", latestToastText());

        // Cycles the list screen through pause and resume, then waits for the reloaded list to
        // hold the new route as its only row.
        listController.pause().resume();
        waitUntil("the route row", () -> loaded() && rows(routes).getCount() == 1);
        View row = rows(routes).getView(0, null, routes);
        assertEquals("宁波线", text(row, R.id.text1));
        // text3 holds the route's customer count: 0 for a new route, 3 and then 2 in the next
        // test.
        assertEquals("0", text(row, R.id.text3));
        row.findViewById(R.id.text1).performClick();

        final LineMemberActivity members = follow(lines, LineMemberActivity.class).get();
        assertEquals("宁波线的客户", text(members.getWindow().getDecorView(), R.id.title));
        members.findViewById(R.id.top_right_button).performClick();
        // Peeks at the choose screen's start intent without removing it, and keeps it for
        // receiveResult below, because Robolectric does not pass results between activities by
        // itself.
        Intent chooseIntent = shadowOf(members).peekNextStartedActivityForResult().intent;
        final LineMemberChooseActivity choose = follow(members, LineMemberChooseActivity.class).get();
        final ListView customers = (ListView) choose.findViewById(R.id.customer_group_list2);
        // The choose list pads with hidden rows, so shownRows counts only the visible ones; three
        // are expected for this account.
        waitUntil("wangqiang's customers", () -> shownRows(customers) == 3);
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View c = rows(customers).getView(i, null, customers);
            chosen.add(text(c, R.id.choose_groupname));
            // Each tap on the select image picks that customer, and the sure button's label then
            // reads the count, as in 确定( 3 ).
            c.findViewById(R.id.choose_select_img).performClick();
        }
        assertEquals("确定( 3 )", text(choose.getWindow().getDecorView(), R.id.choose_queding));
        choose.findViewById(R.id.choose_sure).performClick();
        waitUntil("the inserts", () -> choose.isFinishing());
        assertEquals("创建成功", latestToastText());
        // Hands the choose screen's own result code back to the members screen, as the system
        // would on return.
        shadowOf(members).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), null);

        final RecyclerView list = (RecyclerView) members.findViewById(R.id.rcv_article_origin);
        // Four adapter items for three customers: the adapter holds one item more than the route
        // has customers.
        waitUntil("the route's customers", () -> list.getAdapter().getItemCount() == 4);
        List<String> stored = routeNames(lineId("宁波线"));
        // Compared as sets, so order is ignored here; the numbered check below then ties the order
        // to the server's.
        assertEquals(new java.util.TreeSet<>(chosen), new java.util.TreeSet<>(stored));
        for (int i = 0; i < 3; i++) {
            // Shown rows are numbered from 1 with 、 before the name, in the server's order:
            // position 0 shows 1、 followed by the first stored name.
            assertEquals((i + 1) + "、" + stored.get(i), shown(list, i));
        }
    }

    /**
     * Seeds a route with three customers, drags the first below the second, swipes the third away
     * and finally deletes the route itself, checking the server after each step.
     */
    @Test
    public void reorderingRemovingAndDeletingARoute() throws Exception {
        int line = seedRoute("宁波线", 2004, 2005, 2007);
        MainNewActivity main = signIn("wangqiang", "123456").get();
        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));
        main.findViewById(R.id.xl).performClick();
        ActivityController<LineListActivity> listController = follow(main, LineListActivity.class);
        LineListActivity lines = listController.get();
        final ListView routes = (ListView) lines.findViewById(R.id.rlist);
        waitUntil("the route row", () -> rows(routes).getCount() == 1);
        // text3 shows the seeded count of three.
        assertEquals("3", text(rows(routes).getView(0, null, routes), R.id.text3));
        rows(routes).getView(0, null, routes).findViewById(R.id.text1).performClick();

        final LineMemberActivity members = follow(lines, LineMemberActivity.class).get();
        final RecyclerView list = (RecyclerView) members.findViewById(R.id.rcv_article_origin);
        // Also waits for at least three laid-out children, because the gestures below read child
        // views by index.
        waitUntil("the route's customers", () -> list.getAdapter().getItemCount() == 4 && list.getChildCount() >= 3);
        List<String> before = routeNames(line);

        // Drag the first customer below the second, before any scroll.
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        // The drag runs down the row's horizontal middle, from the first row's vertical centre to
        // 2 px above the second row's bottom. With rows at 0-100 and 100-200, from is 50 and to is
        // 198, giving moves at 50, 55, … 195, one every 20 ms.
        float x = first.getWidth() / 2f;
        float from = (first.getTop() + first.getBottom()) / 2f;
        float to = second.getBottom() - 2;
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, x, from, down);
        // Holds the press for a second of looper time before any move, as a long press would.
        pass(1000);
        for (float y = from; y <= to; y += 5) {
            touch(list, MotionEvent.ACTION_MOVE, x, y, down);
            pass(20);
        }
        touch(list, MotionEvent.ACTION_UP, x, to, down);
        pass(1000);
        // The new order is saved to the server, which the 更新成功 toast confirms.
        waitUntil("the new order saved", () -> "更新成功".equals(latestToastText()));
        List<String> after = routeNames(line);
        // Only the first two swap places; the third keeps its place.
        assertEquals(before.get(1), after.get(0));
        assertEquals(before.get(0), after.get(1));
        assertEquals(before.get(2), after.get(2));
        assertEquals("1、" + after.get(0), shown(list, 0));
        assertEquals("2、" + after.get(1), shown(list, 1));

        // Swipe the last one away and confirm.
        View last = list.getChildAt(2);
        // The swipe starts 10 px from the left at the last row's vertical centre and moves right
        // 15 px per step until 5 px short of the right edge. At 1080 px wide the moves run 10, 25,
        // … 1075, and the release lands at 1075.
        float y = (last.getTop() + last.getBottom()) / 2f;
        down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, 10, y, down);
        for (float sx = 10; sx <= list.getWidth() - 5; sx += 15) {
            pass(10);
            touch(list, MotionEvent.ACTION_MOVE, sx, y, down);
        }
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 5, y, down);
        pass(1000);
        // The swipe brings up a confirmation dialog, and its ok button sends the removal.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.my_confirm_ok).performClick();
        waitUntil("the removal", () -> "删除成功".equals(latestToastText()));
        // Three items remain: two customers plus the one extra item seen on opening.
        waitUntil("the reload", () -> list.getAdapter().getItemCount() == 3);
        pass(1000);
        // The removed third customer is gone on the server, and the other two keep their order.
        assertEquals(after.subList(0, 2), routeNames(line));
        assertEquals("2、" + after.get(1), shown(list, 1));

        // Back on the list, long-press the route and delete it.
        listController.pause().resume();
        waitUntil("the route row", () -> rows(routes).getCount() == 1
                && "2".equals(text(rows(routes).getView(0, null, routes), R.id.text3)));
        // ListView positions count header views, so the first data row sits at position
        // getHeaderViewsCount(); the long-click listener is called directly with that position.
        int position = routes.getHeaderViewsCount();
        routes.getOnItemLongClickListener().onItemLongClick(routes, rows(routes).getView(0, null, routes), position, 0);
        Dialog delete = ShadowDialog.getLatestDialog();
        assertTrue(delete.isShowing());
        delete.findViewById(R.id.my_confirm_ok).performClick();
        waitUntil("the deletion", () -> "删除成功".equals(latestToastText()) && rows(routes).getCount() == 0);
        // No route is left for the manager id that lineIds asks about.
        assertEquals("[]", lineIds().toString());
    }

    /**
     * Twelve routes fill the first page, and tapping the footer fetches a second page that comes
     * back empty. The list must still hold all twelve, both then and after a reload.
     */
    @Test
    public void anEmptyNextPageKeepsAFullFirstPage() throws Exception {
        for (int i = 1; i <= 12; i++) {
            // Seeds routes with no customers, named 线路1 to 线路12 in order.
            seedRoute("线路" + i);
        }
        MainNewActivity main = signIn("wangqiang", "123456").get();
        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));
        main.findViewById(R.id.xl).performClick();
        ActivityController<LineListActivity> listController = follow(main, LineListActivity.class);
        final ListView routes = (ListView) listController.get().findViewById(R.id.rlist);
        waitUntil("the first page", () -> loaded() && rows(routes).getCount() == 12);
        // The footer is part of the list's own view tree, so it is found through the ListView.
        TextView tip = (TextView) routes.findViewById(R.id.autolist_footer_tip);
        assertEquals("加载更多", tip.getText().toString());

        // "More" brings an empty page; coming back to the list still shows all twelve.
        ((View) tip.getParent()).performClick();
        waitUntil("the empty page", () -> "已加载全部".equals(tip.getText().toString()));
        assertEquals(12, rows(routes).getCount());
        listController.pause().resume();
        waitUntil("the reload", () -> loaded());
        // First lets real time pass for work running off the main thread, then looper time for
        // what that work posts back.
        Thread.sleep(300);
        pass(100);
        assertEquals(12, rows(routes).getCount());
        // The last row is the twelfth seeded route, so the reloaded list keeps seeding order.
        assertEquals("线路12", text(rows(routes).getView(11, null, routes), R.id.text1));
    }

    /**
     * Opens the choose screen directly on a route that already holds one customer and picks that
     * customer plus one other. It expects a failure toast for the first, while both end up on the
     * route.
     */
    @Test
    public void aCustomerAlreadyOnTheRouteIsReportedAsAFailure() throws Exception {
        int line = seedRoute("宁波线", 2004);
        signIn("wangqiang", "123456");
        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));
        // The choose screen is built straight from its intent: id carries the route id returned by
        // seedRoute, and manager_id the 1003 the route was seeded with.
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LineMemberChooseActivity.class);
        open.putExtra("id", line);
        open.putExtra("manager_id", 1003);
        final LineMemberChooseActivity choose = org.robolectric.Robolectric.buildActivity(LineMemberChooseActivity.class, open).setup().get();
        final ListView customers = (ListView) choose.findViewById(R.id.customer_group_list2);
        waitUntil("wangqiang's customers", () -> shownRows(customers) == 3);
        for (int i = 0; i < 3; i++) {
            View c = rows(customers).getView(i, null, customers);
            // Picks the two customers by name; the loop looks at all three shown rows.
            if (text(c, R.id.choose_groupname).equals("天一广场便利店") || text(c, R.id.choose_groupname).equals("新街口食品店")) {
                c.findViewById(R.id.choose_select_img).performClick();
            }
        }
        choose.findViewById(R.id.choose_sure).performClick();
        waitUntil("the inserts", () -> choose.isFinishing());
        // The toast names only the customer that failed; the other insert still goes through.
        assertEquals("客户天一广场便利店 创建失败", latestToastText());
        android.widget.ImageView icon = (android.widget.ImageView) org.robolectric.shadows.ShadowToast.getLatestToast()
                .getView().findViewById(R.id.core_toast_icon);
        // The failure toast must carry the warning icon, checked through the resource its drawable
        // was created from.
        assertEquals(R.mipmap.toast_warn, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The seeded customer stays first and the newly added one follows it.
        assertEquals(java.util.Arrays.asList("天一广场便利店", "新街口食品店"), routeNames(line));
    }

    /** Route names in the order the server keeps them. */
    private List<String> routeNames(int line) throws Exception {
        // Asks for page 1 with 15 entries, so a route longer than 15 would be cut short here;
        // names are taken in the order the Results array lists them.
        JsonArray a = results(post("GetMyMemberList", "{\"Company_ID\":1541,\"Line_ID\":" + line
                + ",\"PageIndex\":1,\"PageSize\":15}"));
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject().get("RealName").getAsString());
        }
        return out;
    }

    /**
     * Lists the route ids on the first page of 12 for manager 1003; an empty result prints as [].
     */
    private List<Integer> lineIds() throws Exception {
        List<Integer> out = new ArrayList<>();
        for (JsonElement e : results(post("GetMyMemberLineList", "{\"Company_ID\":1541,\"Manager_ID\":1003,\"PageIndex\":1,\"PageSize\":12}"))) {
            out.add(e.getAsJsonObject().get("ID").getAsInt());
        }
        return out;
    }

    /**
     * Returns the id of the first route on that page whose Name equals name, and fails the test
     * with an AssertionError if none does.
     */
    private int lineId(String name) throws Exception {
        for (JsonElement e : results(post("GetMyMemberLineList", "{\"Company_ID\":1541,\"Manager_ID\":1003,\"PageIndex\":1,\"PageSize\":12}"))) {
            if (e.getAsJsonObject().get("Name").getAsString().equals(name)) {
                return e.getAsJsonObject().get("ID").getAsInt();
            }
        }
        throw new AssertionError("no route " + name);
    }

    /**
     * Creates a route through SetMemberLine and reads its new id from the response. It then adds
     * each customer id in the given order, one SetMemberInLineOperate call apiece; with no ids the
     * route stays empty.
     */
    private int seedRoute(String name, int... customers) throws Exception {
        JsonObject r = JsonParser.parseString(post("SetMemberLine", "{\"Action\":\"Insert\",\"Data\":{\"Action\":\"Insert\",\"Name\":\""
                + name + "\",\"Manager_ID\":1003,\"Department_ID\":12,\"Company_ID\":1541,\"Sequence\":1}}")).getAsJsonObject();
        // Result arrives as a string, so it is parsed, and a non-numeric value throws
        // NumberFormatException.
        int line = Integer.parseInt(r.get("Result").getAsString());
        for (int c : customers) {
            post("SetMemberInLineOperate", "{\"Action\":\"Insert\",\"ID\":" + line + ",\"Member_ID\":" + c + "}");
        }
        return line;
    }

    /** The rows a list shows (the choose screen's adapter pads with hidden rows). */
    private static int shownRows(ListView list) {
        // Each getView call builds a fresh row with no recycled view, so its visibility reflects
        // only what the adapter chose for that position.
        int n = 0;
        for (int i = 0; i < rows(list).getCount(); i++) {
            if (rows(list).getView(i, null, list).getVisibility() == View.VISIBLE) {
                n++;
            }
        }
        return n;
    }

    /** The loading dialog is gone. */
    private static boolean loaded() {
        // Only the most recent dialog is checked, and having no dialog at all also counts as
        // loaded.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing();
    }

    /**
     * Needs the row at position to be laid out, because findViewHolderForAdapterPosition finds no
     * holder otherwise.
     */
    private static String shown(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        return ((TextView) h.itemView.findViewById(R.id.text1)).getText().toString();
    }

    private static void touch(View v, int action, float x, float y, long down) {
        // Down time stays at the gesture's start for every event, event time is now, and meta
        // state is 0. recycle returns the event to MotionEvent's pool after dispatch.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void pass(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // A ListView with headers or footers wraps its adapter in HeaderViewListAdapter, and
        // unwrapping it keeps header and footer rows out of the indices.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static JsonArray results(String json) {
        // Each server response read here keeps its rows under Results.
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("Results");
    }
}
