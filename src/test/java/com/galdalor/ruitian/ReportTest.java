/*
 * Robolectric tests for the reports, signed in as zhangwei. The visit-plan and frequency reports
 * are checked as rows of five text views under neirong, including drill-downs by department,
 * colleague and customer. The stock and share web reports are checked by the report path posted
 * with the sign-in form and by the page they show. Each test first stores visits or stock through
 * the server's post calls, then opens the report from the main screen. Filters are set through the
 * top-right panel with the pick and setDate helpers, then applied with queding.
 */
package com.galdalor.ruitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalor.ruitian.activity.BaobiaoActivity_2;
import com.galdalor.ruitian.activity.BaobiaoJiluActivity;
import com.galdalor.ruitian.activity.BaobiaoPushilvActivity2;
import com.galdalor.ruitian.activity.BaobiaoTongjiActivity;
import com.galdalor.ruitian.activity.Customer2;
import com.galdalor.ruitian.activity.PinglvBiaoActivity;
import com.galdalor.ruitian.activity.PinglvLieActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The visit-plan and visit-frequency reports and the web reports' addresses and pages. */
public class ReportTest extends AppTestBase {

    @Test
    public void thePlanReportCountsTodaysVisitsDrillsDownAndListsTheVisitedCustomers() throws Exception {
        // Four visits today: two by 1002 to customer 2001, and one each by 1004 to 2003 and 1003
        // to 2004.
        visit(1002, 2001, null);
        visit(1002, 2001, null);
        visit(1004, 2003, null);
        visit(1003, 2004, null);
        MainNewActivity main = signedIn();
        main.findViewById(R.id.bt).performClick();
        BaobiaoTongjiActivity report = follow(main, BaobiaoTongjiActivity.class).get();
        waitUntil("the department rows", () -> rows(report).size() == 2);
        // In each row the last column equals column 3 over column 2: 2/4 gives 50.0%, 1/3 gives
        // 33.33%.
        assertEquals("[销售一部 4 2 2 50.0%, 销售二部 3 1 2 33.33%]", rows(report).toString());
        // The totals are the column sums of the two department rows: 4+3=7, 2+1=3, 2+2=4.
        assertEquals("7 3 4", text(report, R.id.end1) + " " + text(report, R.id.end2) + " " + text(report, R.id.end3));

        // Clicking text3 opens the visited customers; clicking text1 drills into the next level.
        row(report, "销售一部").findViewById(R.id.text3).performClick();
        BaobiaoJiluActivity visited = follow(report, BaobiaoJiluActivity.class).get();
        ListView list = (ListView) visited.findViewById(R.id.mlist);
        waitUntil("the visited customers", () -> texts(list, R.id.jilu_name).size() == 2);
        // The two visits to 2001 are counted together as 2次.
        assertEquals("[西湖便利店 2次, 武林百货食品部 1次]", jilu(list).toString());

        row(report, "销售一部").findViewById(R.id.text1).performClick();
        waitUntil("the sub-department", () -> rows(report).toString().equals("[华东区 2 1 1 50.0%]"));
        row(report, "华东区").findViewById(R.id.text1).performClick();
        waitUntil("the colleague row", () -> rows(report).toString().equals("[赵敏 2 1 1 50.0%]"));

        // The colleague picker in the filter panel narrows it to her customers.
        report.findViewById(R.id.top_right_button).performClick();
        report.findViewById(R.id.renyuan).performClick();
        pick(report, "赵敏");
        report.findViewById(R.id.queding).performClick();
        // The colleague filter turns the rows into her customers, one visited and one not: 100.0%
        // and 0.0%.
        waitUntil("the customer rows", () -> rows(report).toString()
                .equals("[武林百货食品部 1 1 0 100.0%, 延安路水果饮品店 1 0 1 0.0%]"));
        // Going back returns the report to the colleague level, not out of the activity.
        report.onBackPressed();
        waitUntil("the colleague row again", () -> rows(report).toString().equals("[赵敏 2 1 1 50.0%]"));
    }

    @Test
    public void theFrequencyReportAveragesOverEveryDayOfTheRangeAndOpensTheVisits() throws Exception {
        visit(1002, 2001, "2021-03-01 09:00:00");
        visit(1002, 2001, "2021-03-02 09:00:00");
        visit(1004, 2003, "2021-03-02 10:00:00");
        visit(1003, 2004, "2021-03-01 11:00:00");
        MainNewActivity main = signedIn();
        main.findViewById(R.id.pl).performClick();
        PinglvBiaoActivity report = follow(main, PinglvBiaoActivity.class).get();
        waitUntil("today's rows", () -> rows(report).size() == 2);
        report.findViewById(R.id.top_right_button).performClick();
        // Months are given 1-based here; setDate converts them for the picker.
        setDate(report, R.id.start_date, 2021, 3, 1);
        setDate(report, R.id.end_date, 2021, 3, 2);
        report.findViewById(R.id.queding).performClick();
        // Two days: 3 visits give 1.5 a day, 1 visit 0.5.
        waitUntil("the range's rows", () -> rows(report).toString().equals("[销售一部 4 3 1.5 0, 销售二部 3 1 0.5 0]"));
        assertEquals("7 4 1.0", text(report, R.id.end1) + " " + text(report, R.id.end2) + " " + text(report, R.id.end3));

        row(report, "销售一部").findViewById(R.id.text1).performClick();
        waitUntil("the sub-department", () -> rows(report).toString().equals("[华东区 2 1 0.5 0]"));
        // text3 on the sub-department row opens its visit list.
        row(report, "华东区").findViewById(R.id.text3).performClick();
        PinglvLieActivity visits = follow(report, PinglvLieActivity.class).get();
        ListView list = (ListView) visits.findViewById(R.id.mlist);
        waitUntil("the visit rows", () -> texts(list, R.id.kehu_name).equals(List.of("武林百货食品部")));
        // The click at position 1 opens the Customer2 screen of the listed customer.
        list.performItemClick(null, 1, 0);
        Customer2 hub = follow(visits, Customer2.class).get();
        assertEquals("武林百货食品部", text(hub, R.id.title));
    }

    @Test
    public void theStockReportAddressCarriesTheChosenDepartmentColleagueAndDates() throws Exception {
        MainNewActivity main = signedIn();
        main.findViewById(R.id.kc).performClick();
        BaobiaoActivity_2 report = follow(main, BaobiaoActivity_2.class).get();
        report.findViewById(R.id.top_right_button).performClick();

        report.findViewById(R.id.bumen).performClick();
        Dialog departments = ShadowDialog.getLatestDialog();
        ListView tree = (ListView) departments.findViewById(R.id.p_list);
        // The tree first shows a single root. distributor_next expands it into the departments.
        waitUntil("the department tree", () -> tree.getAdapter().getCount() == 1);
        tree.getAdapter().getView(0, null, tree).findViewById(R.id.distributor_next).performClick();
        waitUntil("the departments", () -> texts(tree, R.id.distributor_name).contains("销售二部"));
        tree.performItemClick(null, texts(tree, R.id.distributor_name).indexOf("销售二部"), 0);
        departments.findViewById(R.id.p_submit).performClick();
        waitUntil("the department", () -> "销售二部".equals(text(report, R.id.bumen)));

        report.findViewById(R.id.renyuan).performClick();
        pick(report, "王强");
        setDate(report, R.id.start_date, 2021, 3, 1);
        setDate(report, R.id.end_date, 2021, 3, 31);
        report.findViewById(R.id.queding).performClick();
        WebView web = (WebView) report.findViewById(R.id.webview1);
        // Picking 销售二部 and 王强 puts departmentid=12 and managerID=1003 into the path, with the
        // dates as yyyy-MM-dd.
        assertEquals("Crm/Report/StockSumReport.aspx?departmentid=12&managerID=1003&bdate=2021-03-01&edate=2021-03-31", reportPath(web));
        assertFalse(page(web), page(web).contains("绿茶500ml"));
        // A stock row for 2004 dated 20210310 falls inside the range, and the page read afterwards
        // shows it.
        post("SetMemberStockItem", "{\"Data\":{\"Member_ID\":2004,\"Manager_ID\":1003,\"BelongDate\":\"20210310\",\"Array_ID\":\"3003,2,4\"}}");
        assertTrue(page(web), page(web).contains("<tr><td>天一广场便利店</td><td>绿茶500ml</td><td>箱</td><td>4</td></tr>"));
    }

    @Test
    public void theShareReportAddressCarriesThisYearAndMonth() throws Exception {
        MainNewActivity main = signedIn();
        main.findViewById(R.id.kpsl).performClick();
        BaobiaoPushilvActivity2 report = follow(main, BaobiaoPushilvActivity2.class).get();
        Calendar now = Calendar.getInstance();
        WebView web = (WebView) report.findViewById(R.id.webview1);
        // Without any filter the path carries departmentid 10, managerID 0 and the current year.
        // The month is made 1-based by adding 1 to Calendar.MONTH.
        assertEquals("Crm/Report/MemberShareSumReport.aspx?departmentid=10&managerID=0&year=" + now.get(Calendar.YEAR)
                        + "&month=" + (now.get(Calendar.MONTH) + 1), reportPath(web));
        assertTrue(page(web), page(web).contains("客户 8，拜访客户 0"));
        visit(1002, 2001, null);
        post("SetMemberStockItem", "{\"Data\":{\"Member_ID\":2001,\"Manager_ID\":1002,\"Array_ID\":\"3001,1,12\"}}");
        // One of the eight customers now holds the product, so its share is 1/8 = 12.5%.
        assertTrue(page(web), page(web).contains("客户 8，拜访客户 1") && page(web).contains("<tr><td>橙汁500ml</td><td>1</td><td>12.5%</td></tr>"));
    }

    private MainNewActivity signedIn() throws Exception {
        // Every report test runs as zhangwei and waits for the sync toast before opening a report.
        MainNewActivity main = signIn("zhangwei", "123456").get();
        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));
        return main;
    }

    /** A visit by the given colleague, stored through the server's SetVisit; time null = now. */
    private void visit(int manager, int customer, String time) throws Exception {
        // AddDateTime is sent only when a time is given. A null time omits the field.
        post("SetVisit", "{\"Company_ID\":1541,\"Manager_ID\":" + manager + ",\"Data\":{\"Member_ID\":" + customer
                + ",\"Manager_ID\":" + manager + ",\"Type\":\"拜访\",\"Note\":\"巡店\",\"Picture\":\"\",\"Sound\":\"\",\"Loc\":\"\""
                + (time == null ? "" : ",\"AddDateTime\":\"" + time + "\"") + "}}");
    }

    /** The report's rows as "name col2 col3 col4 col5". */
    private static List<String> rows(Activity report) {
        // Each row's five columns are joined with single spaces and no leading space. For example,
        // 销售一部, 4, 2, 2 and 50.0% give "销售一部 4 2 2 50.0%".
        List<String> out = new ArrayList<>();
        ViewGroup rows = (ViewGroup) report.findViewById(R.id.neirong);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            StringBuilder s = new StringBuilder();
            for (int id : new int[]{R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5}) {
                s.append(id == R.id.text1 ? "" : " ").append(((TextView) r.findViewById(id)).getText());
            }
            out.add(s.toString());
        }
        return out;
    }

    private static View row(Activity report, String name) {
        ViewGroup rows = (ViewGroup) report.findViewById(R.id.neirong);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            if (name.equals(((TextView) r.findViewById(R.id.text1)).getText().toString())) return r;
        }
        // fail throws, so the null return is never reached.
        fail("no row " + name);
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> jilu(ListView list) {
        // Names and counts are paired by index, which expects both lists to hold the same number
        // of entries.
        List<String> names = texts(list, R.id.jilu_name);
        List<String> nums = texts(list, R.id.jilu_num);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) out.add(names.get(i) + " " + nums.get(i));
        return out;
    }

    /** Picks a colleague in the panel's person picker and submits. */
    private static void pick(Activity a, String name) throws Exception {
        // Idling first lets the picker dialog be shown. A name missing from it fails the
        // assertion, since indexOf then gives -1.
        shadowOf(a.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView people = (ListView) picker.findViewById(R.id.p_list);
        int at = texts(people, R.id.distributor_name).indexOf(name);
        assertTrue(name + " in " + texts(people, R.id.distributor_name), at >= 0);
        people.performItemClick(null, at, 0);
        picker.findViewById(R.id.p_submit).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertEquals(name, text(a, R.id.renyuan));
    }

    private static void setDate(Activity a, int view, int year, int month, int day) {
        a.findViewById(view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, so March is passed as 2.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
    }

    /** The report path that the posted sign-in carries after "u=", decoded; the address carries no sign-in. */
    private static String reportPath(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        // The web view loads only the sign-in page. The report path travels in the posted form.
        assertTrue(url, url != null && url.endsWith("/Adminlogin.aspx?"));
        String form = postedForm(web);
        assertTrue(form, form != null && form.startsWith("d=1541&n=zhangwei&p=123456&u="));
        // The "&u=" marker is three characters long. The value after it is URL-decoded, so for
        // example Crm%2FReport becomes Crm/Report.
        return URLDecoder.decode(form.substring(form.indexOf("&u=") + 3), "UTF-8");
    }
}
