/*
 * Checks how the app starts. It covers the signed-in account's stored ids, the sync toast and its
 * stores, and the ad picture in the image cache. It also checks that the four tabs show one
 * fragment each, that a chat message raises the unread badge, the weather, a refused sign-in and
 * logout. Sign-in goes through signIn, while the chat case also posts straight to the server.
 */
package com.galdalor.ruitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Sign-in, the start-up sync, the four tabs, the unread badge, logout. */
public class StartTest extends AppTestBase {

    @Test
    public void signInSyncsTheStoresAndShowsTheTabs() throws Exception {
        final MainNewActivity main = signIn("zhangwei", "123456").get();
        SharedPreferences prefs = MyApplication.preferences;
        assertEquals(1001, prefs.getInt("galdalor_uid", 0));
        assertEquals(1541, prefs.getInt("comp_id", 0));
        assertEquals("rt_m_1001", prefs.getString("xmpp_login_name", ""));

        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));
        assertFalse(DepartmentManager.getInstance(main).getDepartments(10, false).isEmpty());
        // Builds the ad's picture URL from the test server's port; the test waits until the image
        // loader holds a bitmap for that URL in its memory cache.
        String ad = "http://127.0.0.1:" + server.port() + "/ruitian/AD/ad/ad1.jpg";
        waitUntil("the ad's picture", () -> !MemoryCacheUtils.findCachedBitmapsForImageUri(ad, ImageLoader.getInstance().getMemoryCache()).isEmpty());

        int[] buttons = {R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4};
        int[] fragments = {R.id.fragment_work, R.id.fragment_msg, R.id.fragment_people, R.id.fragment_my};
        // Clicks the tabs from last to first. After each click, exactly fragment i of the four
        // must be showing, with the rest hidden.
        for (int i = buttons.length - 1; i >= 0; i--) {
            ((RadioButton) main.findViewById(buttons[i])).performClick();
            shadowOf(main.getMainLooper()).idle();
            for (int j = 0; j < fragments.length; j++) {
                assertEquals("tab " + i + " fragment " + j, i == j,
                        !main.getSupportFragmentManager().findFragmentById(fragments[j]).isHidden());
            }
        }

        // (?s) lets . cross line breaks, so the whole response is replaced by the Token value it
        // captures; if there is no Token, the response is left unchanged.
        String token = post("ChatLogin", "{\"UserName\":\"rt_m_1002\",\"Password\":\"123456\"}")
                .replaceAll("(?s).*\"Token\":\"([^\"]+)\".*", "$1");
        // Sends one text message from rt_m_1002 to rt_m_1001, the chat name stored for the
        // signed-in account above.
        post("ChatSend", "{\"UserName\":\"rt_m_1002\",\"Token\":\"" + token + "\",\"TargetType\":\"single\","
                + "\"Target\":\"rt_m_1001\",\"ContentType\":\"text\",\"Text\":\"你好\"}");
        final TextView badge = (TextView) main.findViewById(R.id.unread_msg_count);
        waitUntil("the unread badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        // The count is drawn on the 消息 tab: laid out as on a phone, it lies inside that tab, clear
        // of the tab's edges (not on the border with 联系人).
        View root = main.getWindow().getDecorView();
        // Lays the window out at 1080 by 1920 pixels, as on a phone, so the badge and tab get real
        // positions.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View msgTab = main.findViewById(R.id.radio_button2);
        int[] at = new int[2];
        int[] tab = new int[2];
        badge.getLocationInWindow(at);
        msgTab.getLocationInWindow(tab);
        // The badge must have a nonzero width, lie strictly inside the tab horizontally and
        // overlap it vertically.
        assertTrue("the badge on the 消息 tab", badge.getWidth() > 0
                && at[0] > tab[0] && at[0] + badge.getWidth() < tab[0] + msgTab.getWidth()
                && at[1] < tab[1] + msgTab.getHeight() && at[1] + badge.getHeight() > tab[1]);
    }

    @Test
    public void theHomeTabShowsTheWeatherOfTheDevicesCity() throws Exception {
        MainNewActivity main = signIn("zhangwei", "123456").get();
        TextView weather = (TextView) main.findViewById(R.id.weather);
        waitUntil("the weather", () -> "多云".contentEquals(weather.getText()));
        assertEquals("18℃", ((TextView) main.findViewById(R.id.wd)).getText().toString());
    }

    @Test
    public void aWrongPasswordStaysOnTheForm() throws Exception {
        final LandActivity land = Robolectric.buildActivity(LandActivity.class).setup().get();
        ((EditText) land.findViewById(R.id.land_username)).setText("zhangwei");
        ((EditText) land.findViewById(R.id.land_password)).setText("654321");
        ((Button) land.findViewById(R.id.land_login)).performClick();
        // Any toast counts as the refusal; the form must stay open with nothing else started.
        waitUntil("the refusal", () -> latestToastText() != null);
        assertFalse(land.isFinishing());
        assertEquals(null, shadowOf(land).getNextStartedActivity());
    }

    @Test
    public void logoutReturnsToTheSignInForm() throws Exception {
        MainNewActivity main = signIn("lina", "123456").get();
        waitUntil("the sync", () -> latestToastText() != null && latestToastText().startsWith("更新"));
        ((RadioButton) main.findViewById(R.id.radio_button4)).performClick();
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.zhuxiao).getParent();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Every item in the me tab's menu must have a click listener.
            assertTrue("me tab item " + i + " does nothing", menu.getChildAt(i).hasOnClickListeners());
        }
        main.findViewById(R.id.zhuxiao).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        // The default is true, so this check fails unless logout wrote false.
        assertFalse(MyApplication.preferences.getBoolean("isAutoLogin", true));
        LandActivity land = follow(main, LandActivity.class).get();
        assertFalse(land.isFinishing());
        // The password field comes back empty.
        assertEquals("", ((EditText) land.findViewById(R.id.land_password)).getText().toString());
    }
}
