/*
 * Runs the stock and competitor reports from a customer's hub screen, Customer2, opened on a given
 * tab. Each flow presses the hub's own submit button, follows to the report screen, fills in
 * quantities and commits. It then checks the server with a Get call before handing RESULT_OK back
 * to the hub with deliverOk and reading the hub's lists as text. The intent captured by
 * lastStarted must be kept, because deliverOk needs it to return the result. The text helpers walk
 * the view tree and rebuild every adapter row, so they also see lists nested in fragments.
 */
package com.galdalor.ruitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalor.ruitian.activity.Customer2;
import com.galdalor.ruitian.activity.CompeteXiaoliang;
import com.galdalor.ruitian.activity.KucunActivity;
import com.galdalor.ruitian.activity.KucunJActivity;
import com.galdalor.ruitian.model.StockList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Own stock, competitor stock and competitor sales from a customer's hub. */
public class StockTest extends AppTestBase {

    /**
     * On tab 5 the hub's submit button opens KucunActivity. The two quantities reported there must
     * reach the server and then show on the hub's stock list.
     */
    @Test
    public void ownStockReportShowsOnTheStockTab() throws Exception {
        signIn("zhangwei", "123456");
        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));
        final Customer2 hub = openHub(5);
        hubSubmit(hub).performClick();
        // Captured before following, so deliverOk can hand this same start back later.
        org.robolectric.shadows.ShadowActivity.IntentForResult toKucun = lastStarted(hub);
        final KucunActivity kucun = follow(hub, KucunActivity.class).get();
        LinearLayout rows = (LinearLayout) kucun.findViewById(R.id.mLin);
        // At least two product rows are needed for the two quantities set below.
        assertTrue(rows.getChildCount() >= 2);
        assertEquals("橙汁500ml", ((TextView) rows.getChildAt(0).findViewById(R.id.distributor_name)).getText().toString());
        assertEquals("瓶", ((TextView) rows.getChildAt(0).findViewById(R.id.unit)).getText().toString());
        ((EditText) rows.getChildAt(0).findViewById(R.id.distributor_choose)).setText("12");
        ((EditText) rows.getChildAt(1).findViewById(R.id.distributor_choose)).setText("7");
        kucun.findViewById(R.id.commit).performClick();
        waitUntil("the report", kucun::isFinishing);
        assertEquals("上报成功！", latestToastText());
        // The report screen finishes with RESULT_OK, which deliverOk later passes to the hub.
        assertEquals(Activity.RESULT_OK, shadowOf(kucun).getResultCode());

        String stored = post("GetMemberStockList", "{\"Member_ID\":2001,\"Company_ID\":1541,\"PageIndex\":1,\"PageSize\":10}");
        // The stored list must hold both reported products by Product_ID; the response text serves
        // as the failure message.
        assertTrue(stored, stored.contains("\"Product_ID\":3001") && stored.contains("\"Product_ID\":3002"));

        deliverOk(hub, toKucun);
        final ListView list = (ListView) hub.findViewById(R.id.lisView);
        // Waits for the second product's name, then checks the first name and both quantities. The
        // quantity check is a plain text match, so any row text containing 12 or 7 passes.
        waitUntil("the stock rows", () -> rowsText(list).contains("苹果汁1L"));
        String shown = rowsText(list);
        assertTrue(shown, shown.contains("橙汁500ml") && shown.contains("12") && shown.contains("7"));
    }

    /** A stock reported in 箱 is offered in 箱 when reported again; reported as 0, it leaves the tab. */
    @Test
    public void aStockReportedAgainKeepsItsUnitAndAnEmptiedStockLeavesTheTab() throws Exception {
        signIn("zhangwei", "123456");
        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));
        final Customer2 hub = openHub(5);
        hubSubmit(hub).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult first = lastStarted(hub);
        final KucunActivity kucun = follow(hub, KucunActivity.class).get();
        View row = ((LinearLayout) kucun.findViewById(R.id.mLin)).getChildAt(0);
        // set_unit opens a unit dialog; the choice is made by matching the text 箱 among the radio
        // group's children, then confirmed with ok.
        row.findViewById(R.id.set_unit).performClick();
        android.app.Dialog units = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ViewGroup choices = (ViewGroup) units.findViewById(R.id.radio_group);
        for (int i = 0; i < choices.getChildCount(); i++) {
            View choice = choices.getChildAt(i);
            if (choice instanceof TextView && ((TextView) choice).getText().toString().equals("箱")) choice.performClick();
        }
        units.findViewById(R.id.ok).performClick();
        ((EditText) row.findViewById(R.id.distributor_choose)).setText("3");
        kucun.findViewById(R.id.commit).performClick();
        waitUntil("the report", kucun::isFinishing);
        deliverOk(hub, first);
        final ListView list = (ListView) hub.findViewById(R.id.lisView);
        waitUntil("the stock row", () -> rowsText(list).contains("橙汁500ml"));

        hubSubmit(hub).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult again = lastStarted(hub);
        // The system hands the screen a copy of the tab's rows.
        again.intent.putExtra("list", new java.util.ArrayList<>((java.util.List<StockList>) again.intent.getSerializableExtra("list")));
        // The reopened screen must fill its row from the tab's list: quantity 3 in unit 箱.
        final KucunActivity kucun2 = follow(hub, KucunActivity.class).get();
        row = ((LinearLayout) kucun2.findViewById(R.id.mLin)).getChildAt(0);
        assertEquals("3", ((EditText) row.findViewById(R.id.distributor_choose)).getText().toString());
        assertEquals("箱", ((TextView) row.findViewById(R.id.unit)).getText().toString());
        ((EditText) row.findViewById(R.id.distributor_choose)).setText("0");
        // Reporting 0 for the same product is still stored, and the server keeps product 3001 with
        // Unit_ID 2.
        kucun2.findViewById(R.id.commit).performClick();
        waitUntil("the second report", kucun2::isFinishing);
        String stored = post("GetMemberStockList", "{\"Member_ID\":2001,\"Company_ID\":1541,\"PageIndex\":1,\"PageSize\":10}");
        assertTrue(stored, stored.contains("\"Product_ID\":3001") && stored.contains("\"Unit_ID\":2"));

        deliverOk(hub, again);
        // Once the hub receives the result, the emptied product drops off its list.
        waitUntil("the emptied tab", () -> !rowsText(list).contains("橙汁500ml"));
    }

    /**
     * On tab 7, picking the material page turns the hub's submit button into 库存上报, which opens
     * KucunJActivity for competitor stock.
     */
    @Test
    public void competitorStockReportShowsOnTheCompetitorStockTab() throws Exception {
        signIn("zhangwei", "123456");
        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));
        final Customer2 hub = openHub(7);
        hub.findViewById(R.id.material).performClick();
        // Runs the work posted by the page switch, so the button label has changed before it is
        // read.
        shadowOf(hub.getMainLooper()).idle();
        assertEquals("库存上报", ((TextView) hubSubmit(hub)).getText().toString());
        hubSubmit(hub).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult toKucunJ = lastStarted(hub);
        final KucunJActivity kucun = follow(hub, KucunJActivity.class).get();
        LinearLayout rows = (LinearLayout) kucun.findViewById(R.id.mLin);
        assertEquals("某品牌橙汁500ml", ((TextView) rows.getChildAt(0).findViewById(R.id.distributor_name)).getText().toString());
        ((EditText) rows.getChildAt(0).findViewById(R.id.distributor_choose)).setText("20");
        ((EditText) rows.getChildAt(2).findViewById(R.id.distributor_choose)).setText("4");
        kucun.findViewById(R.id.commit).performClick();
        waitUntil("the report", kucun::isFinishing);
        assertEquals("上报成功！", latestToastText());

        String stored = post("GetCompeteStockList", "{\"Member_ID\":2001,\"Company_ID\":1541,\"PageIndex\":1,\"PageSize\":10}");
        // Rows 0 and 2 were filled, so products 4001 and 4003 must both be stored; row 1 was never
        // set.
        assertTrue(stored, stored.contains("\"Product_ID\":4001") && stored.contains("\"Product_ID\":4003"));

        deliverOk(hub, toKucunJ);
        // The competitor lists sit in nested fragments, so the whole window is searched instead of
        // a single ListView.
        waitUntil("the competitor stock rows", () -> allRowsText(hub).contains("某品牌薯片75g"));
        assertTrue(allRowsText(hub), allRowsText(hub).contains("某品牌橙汁500ml"));
    }

    /**
     * On tab 7, the sales page labels the submit button 销量上报 and opens CompeteXiaoliang. The
     * quantity 36 set on row 1 must be stored and then shown on the hub.
     */
    @Test
    public void competitorSalesReportShowsOnTheCompetitorSalesTab() throws Exception {
        signIn("zhangwei", "123456");
        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));
        final Customer2 hub = openHub(7);
        hub.findViewById(R.id.xiaoLiang).performClick();
        shadowOf(hub.getMainLooper()).idle();
        assertEquals("销量上报", ((TextView) hubSubmit(hub)).getText().toString());
        hubSubmit(hub).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult toSales = lastStarted(hub);
        final CompeteXiaoliang sales = follow(hub, CompeteXiaoliang.class).get();
        LinearLayout rows = (LinearLayout) sales.findViewById(R.id.mLin);
        assertEquals("某品牌绿茶500ml", ((TextView) rows.getChildAt(1).findViewById(R.id.distributor_name)).getText().toString());
        ((EditText) rows.getChildAt(1).findViewById(R.id.distributor_choose)).setText("36");
        sales.findViewById(R.id.commit).performClick();
        waitUntil("the report", sales::isFinishing);
        assertEquals("上报成功！", latestToastText());

        String stored = post("GetCompeteSaleDetailList", "{\"Member_ID\":2001,\"Company_ID\":1541,\"PageIndex\":1,\"PageSize\":10}");
        assertTrue(stored, stored.contains("\"Product_ID\":4002"));

        deliverOk(hub, toSales);
        waitUntil("the competitor sales rows", () -> allRowsText(hub).contains("某品牌绿茶500ml"));
        assertTrue(allRowsText(hub), allRowsText(hub).contains("36"));
    }

    /** A report with no quantity is refused by the server: each report screen warns, stays open. */
    @Test
    public void refusedReportsWarnWithTheWarningIcon() throws Exception {
        signIn("zhangwei", "123456");
        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));
        // Each screen gets the same extras and an empty list of StockList, so commit sends no
        // quantities.
        Class<?>[] screens = {KucunActivity.class, KucunJActivity.class, CompeteXiaoliang.class};
        for (Class<?> screen : screens) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
            intent.putExtra("Member_Id", 2001);
            intent.putExtra("Member_Name", "西湖便利店");
            intent.putExtra("list", new java.util.ArrayList<StockList>());
            @SuppressWarnings("unchecked")
            final Activity a = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
            // Clears earlier toasts, so the wait below can end only on this screen's own toast.
            ShadowToast.reset();
            a.findViewById(R.id.commit).performClick();
            waitUntil("the refusal", () -> latestToastText() != null);
            assertEquals(screen.getSimpleName(), "上报失败！", latestToastText());
            ImageView icon = (ImageView) ShadowToast.getLatestToast().getView().findViewById(R.id.core_toast_icon);
            // The toast's icon must be created from the warning drawable; the screen's simple name
            // labels each assertion.
            assertEquals(screen.getSimpleName(), R.drawable.toast_warn, shadowOf(icon.getDrawable()).getCreatedFromResId());
            // A refused report leaves the screen open.
            assertFalse(a.isFinishing());
        }
    }

    /** The screen the app started last (for a result). */
    static org.robolectric.shadows.ShadowActivity.IntentForResult lastStarted(Activity a) {
        // Peeks without removing, so the recorded start is still there for later calls.
        return shadowOf(a).peekNextStartedActivityForResult();
    }

    /** Hands RESULT_OK back to the activity for the screen it started, as the system does. */
    static void deliverOk(Activity a, org.robolectric.shadows.ShadowActivity.IntentForResult started) {
        // Robolectric does not route a finished activity's result back to its caller, so the
        // original intent and RESULT_OK are fed in here.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    /** The rows of every list on the hub (the competitor tab's pages are nested fragments). */
    static String allRowsText(Activity a) {
        // Joins the rowsText of every ListView found under the decor view, in depth-first child
        // order.
        StringBuilder out = new StringBuilder();
        collectLists(a.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collectLists(View v, StringBuilder out) {
        // A ListView is read through its adapter and never descended into, so its on-screen
        // children are not counted twice.
        if (v instanceof ListView) out.append(rowsText((ListView) v));
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectLists(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Builds the hub with fixed customer extras and Type set to tab, then idles the main looper so
     * tasks posted during setup run before the hub is used.
     */
    protected Customer2 openHub(int tab) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Customer2.class);
        intent.putExtra("Member_Id", 2001);
        intent.putExtra("Member_Name", "西湖便利店");
        intent.putExtra("Member_Address", "杭州市西湖区文三路100号");
        intent.putExtra("Manager_ID", 1002);
        intent.putExtra("Type", tab);
        Customer2 hub = Robolectric.buildActivity(Customer2.class, intent).setup().get();
        shadowOf(hub.getMainLooper()).idle();
        return hub;
    }

    /** The hub's own submit button, outside its pager (the competitor tab has one too). */
    static View hubSubmit(Customer2 hub) {
        // The pager also holds a submit button, so its whole subtree is skipped, which leaves the
        // hub's own button.
        View pager = hub.findViewById(R.id.pager);
        return findOutside((ViewGroup) hub.getWindow().getDecorView(), pager, R.id.submit);
    }

    private static View findOutside(ViewGroup group, View skip, int id) {
        // Searches depth-first in child order and returns the first view with the id found outside
        // skip, or null if there is none.
        for (int i = 0; i < group.getChildCount(); i++) {
            View c = group.getChildAt(i);
            if (c == skip) continue;
            if (c.getId() == id) return c;
            if (c instanceof ViewGroup) {
                View f = findOutside((ViewGroup) c, skip, id);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The text of every row the list's adapter shows, one row a line. */
    static String rowsText(ListView list) {
        StringBuilder out = new StringBuilder();
        // A list with no adapter yet reads as having no rows.
        if (list.getAdapter() == null) return "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row afresh with no recycled view. A null row still adds its newline, so
            // line n always matches adapter position n.
            View row = list.getAdapter().getView(i, null, list);
            if (row != null) collect(row, out);
            out.append('\n');
        }
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // Skips anything not visible, together with all it contains. EditText and Button are
        // TextViews, so their text is taken too, each piece followed by a space.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.append(((TextView) v).getText()).append(' ');
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
