/*
 * Signs in and drives screens reached from the home activity: the online list, business trips, the
 * password change and the approval, notice and summary lists. List content is read through rows,
 * which joins the texts of each data row into one string with '|' after every row, so a check can
 * look for any text across the whole list. Loads that finish after a click are awaited with
 * waitUntil, and a result returned by a finished screen is checked by reading a list or signing in
 * again.
 */
package com.galdalor.ruitian;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.galdalor.ruitian.Businesstrip.AddBusinessTrip;
import com.galdalor.ruitian.Businesstrip.BusinessTripDetailActivity;
import com.galdalor.ruitian.Businesstrip.BusinessTripList;
import com.galdalor.ruitian.Summary.MainSummaryActivity;
import com.galdalor.ruitian.activity.MainApproval;
import com.galdalor.ruitian.activity.MainInformation;
import com.galdalor.ruitian.activity.NewPasswordActivity;
import com.galdalor.ruitian.activity.OnlineActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

/** The online list, business trips, the password change, the three plain shortcuts. */
public class MiscTest extends AppTestBase {

    @Test
    public void theOnlineListShowsTheColleagues() throws Exception {
        MainNewActivity main = signIn("zhangwei", "123456").get();
        main.findViewById(R.id.online).performClick();
        OnlineActivity online = follow(main, OnlineActivity.class).get();
        final ListView list = (ListView) online.findViewById(R.id.mlist);
        // 李娜 appearing marks the list as loaded; the other three names are then checked in one
        // string.
        waitUntil("the online rows", () -> rows(list).contains("李娜"));
        String shown = rows(list);
        assertTrue(shown, shown.contains("张伟") && shown.contains("王强") && shown.contains("赵敏"));
    }

    @Test
    public void anAddedTripIsFoundInTheList() throws Exception {
        MainNewActivity main = signIn("zhangwei", "123456").get();
        main.findViewById(R.id.cc).performClick();
        // The controller is kept so that the list activity can be paused and resumed after the
        // trip is added.
        org.robolectric.android.controller.ActivityController<BusinessTripList> tripsScreen = follow(main, BusinessTripList.class);
        BusinessTripList trips = tripsScreen.get();
        final ListView list = (ListView) trips.findViewById(R.id.lisView);
        waitUntil("the seeded trip", () -> rows(list).contains("南京市"));
        trips.findViewById(R.id.plain_list_add).performClick();
        final AddBusinessTrip add = follow(trips, AddBusinessTrip.class).get();
        ((EditText) add.findViewById(R.id.trip_begin)).setText("2026-12-20");
        ((EditText) add.findViewById(R.id.trip_end)).setText("2026-12-22");
        ((EditText) add.findViewById(R.id.trip_address)).setText("苏州市");
        ((EditText) add.findViewById(R.id.trip_reason)).setText("拜访苏州经销商");
        add.findViewById(R.id.trip_submit).performClick();
        waitUntil("the trip saved", () -> add.isFinishing());
        // The pause and resume cycle is what the wait below relies on to reload the list with the
        // new trip.
        tripsScreen.pause().resume();
        waitUntil("the new trip listed", () -> rows(list).contains("苏州市"));
        // The double space has to match the way texts joins the row's views.
        assertTrue(rows(list), rows(list).contains("张伟  苏州市") && rows(list).contains("拜访苏州经销商"));
        // Position getHeaderViewsCount is the first data row after any header views.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        BusinessTripDetailActivity detail = follow(trips, BusinessTripDetailActivity.class).get();
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
        final TextView who = (TextView) detail.findViewById(R.id.Manager_Name);
        // Reads the list inside the current ViewPager page; it stays empty until the adapter and
        // the fragment's view exist.
        Callable<String> page = () -> {
            View shown = pager.getAdapter() == null ? null
                    : ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
            return shown == null ? "" : rows((ListView) shown.findViewById(R.id.trip_detail_list));
        };
        waitUntil("张伟's trips on the detail page", () -> "张伟".contentEquals(who.getText()) && page.call().contains("苏州市"));
        // The page must show the new trip's dates and reason and must not show the seeded 南京市
        // trip.
        assertTrue(page.call(), page.call().contains("拜访苏州经销商") && page.call().contains("2026-12-20 ~ 2026-12-22")
                && !page.call().contains("南京市"));
    }

    @Test
    public void aChangedPasswordSignsIn() throws Exception {
        MainNewActivity main = signIn("lina", "123456").get();
        ((RadioButton) main.findViewById(R.id.radio_button4)).performClick();
        main.findViewById(R.id.re_psd).performClick();
        final NewPasswordActivity psd = follow(main, NewPasswordActivity.class).get();
        ((EditText) psd.findViewById(R.id.psd_old)).setText("123456");
        ((EditText) psd.findViewById(R.id.psd_new)).setText("lina2026");
        psd.findViewById(R.id.psd_save).performClick();
        waitUntil("the password saved", () -> psd.isFinishing());
        MainNewActivity again = signIn("lina", "lina2026").get();
        // Signing in with the new password and finding 1002 in galdalor_uid shows that the change
        // took effect for lina.
        assertTrue(again != null && com.galdalor.ruitian.App.MyApplication.preferences.getInt("galdalor_uid", 0) == 1002);
    }

    @Test
    public void theShortcutsListRecordsFromTheServer() throws Exception {
        MainNewActivity main = signIn("zhangwei", "123456").get();
        main.findViewById(R.id.sp).performClick();
        expectRow(follow(main, MainApproval.class).get(), "陈列费用申请");
        main.findViewById(R.id.gg).performClick();
        expectRow(follow(main, MainInformation.class).get(), "春节放假通知");
        main.findViewById(R.id.rb).performClick();
        final MainSummaryActivity summary = follow(main, MainSummaryActivity.class).get();
        ((EditText) summary.findViewById(R.id.summary_content)).setText("走访三家门店");
        summary.findViewById(R.id.summary_submit).performClick();
        // The submitted summary has to show up in the summary screen's own list.
        expectRow(summary, "走访三家门店");
    }

    private static void expectRow(Activity screen, final String text) throws Exception {
        // Each of the three screens uses R.id.lisView for its list, so one lookup serves them all.
        final ListView list = (ListView) screen.findViewById(R.id.lisView);
        waitUntil(text, () -> rows(list).contains(text));
    }

    static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder b = new StringBuilder();
        // An adapter that is still null reads as an empty string, so waits keep polling instead of
        // failing.
        if (adapter == null) return "";
        for (int i = 0; i < adapter.getCount(); i++) {
            // Negative view types, such as those of header and footer views, are skipped.
            if (adapter.getItemViewType(i) < 0) continue;
            b.append(texts(adapter.getView(i, null, list))).append('|');
        }
        return b.toString();
    }

    static String texts(View v) {
        // Each TextView gives its text plus a space, and groups join their children's texts in
        // order.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
