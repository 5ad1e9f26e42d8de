/*
 * Drives a signed-in user's customer hub through visit records: visits are seeded through the
 * server's SetVisit or recorded on the photo, stack, competitor and voice screens, then commented
 * on or deleted. Each test checks both the on-screen lists and the rows the server keeps. Helpers
 * share one route: openHub signs in, waits for the sync toast and opens the customer from the shop
 * list; recordFragment and listOf find the visit tab's list; rowWith builds adapter rows to find
 * one by its text. The camera and microphone are played by writing files where a screen expects
 * them and delivering RESULT_OK, so each test first reaches the capturing screen and then feeds
 * it.
 */
package com.galdalor.ruitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdalor.ruitian.Fragment.CompeteDisplay;
import com.galdalor.ruitian.Fragment.CustomerCompeteGoods;
import com.galdalor.ruitian.Fragment.RecordFragment;
import com.galdalor.ruitian.activity.CompeteSetVisit;
import com.galdalor.ruitian.activity.Customer2;
import com.galdalor.ruitian.activity.CustomerTakePhoto;
import com.galdalor.ruitian.activity.ShopActivity;
import com.galdalor.ruitian.activity.VisitComment;
import com.galdalor.ruitian.Util.SoundMeter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A visit with photos on the customer hub, its comments, the competitor tab. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisitTest extends AppTestBase {

    @Test
    public void aVisitWithTwoPhotosAndANoteTopsTheRecordTab() throws Exception {
        // An older visit is seeded first, so the new one must be placed above it.
        seedVisit("上次补货三箱", "2020-02-01 09:00:00");
        Customer2 hub = openHub("西湖便利店");
        final ListView records = listOf(recordFragment(hub));
        waitUntil("the earlier visit", () -> texts(records, R.id.visitedText2).contains("上次补货三箱"));

        hub.findViewById(R.id.takephotos).performClick();
        // peek reads the started intent without removing it. The same intent is handed back below
        // as the photo screen's result.
        Intent takeIntent = shadowOf(hub).peekNextStartedActivity();
        assertEquals("拜访", takeIntent.getStringExtra("Type"));
        CustomerTakePhoto take = recordTwoPhotoVisit(hub, "新品上架两排");
        assertEquals(Activity.RESULT_OK, shadowOf(take).getResultCode());
        // Delivers the finished screen's result to the hub, as returning from that screen would.
        shadowOf(hub).receiveResult(takeIntent, Activity.RESULT_OK, null);

        // Row 0 is the top of the list, so the newest visit must come first.
        waitUntil("the new visit on top", () -> !texts(records, R.id.visitedText2).isEmpty()
                && texts(records, R.id.visitedText2).get(0).equals("新品上架两排"));
        View top = rowWith(records, R.id.visitedText2, "新品上架两排");
        // Each photo is one cell in the row's grid.
        assertEquals(2, ((GridView) top.findViewById(R.id.visitedPhotos)).getAdapter().getCount());

        String stored = post("GetVisitList", "{\"Company_ID\":1541,\"Manager_ID\":1001,\"Member_ID\":2001,"
                + "\"Keywords\":\"拜访\",\"PageIndex\":1,\"PageSize\":10}");
        // The first pattern takes the Picture value that follows the note. If it does not match,
        // replaceAll returns the reply unchanged, and the second pattern handles Picture written
        // before Note. For example, "Note":"新品上架两排",...,"Picture":"a.jpg#b.jpg" yields
        // "a.jpg#b.jpg".
        String picture = stored.replaceAll("(?s)^.*?\"Note\":\"新品上架两排\".*?\"Picture\":\"([^\"]*)\".*$", "$1");
        if (picture.equals(stored)) {
            picture = stored.replaceAll("(?s)^.*?\"Picture\":\"([^\"]*)\"[^}]*\"Note\":\"新品上架两排\".*$", "$1");
        }
        // Picture names are joined with '#', so two photos give two parts. The whole reply serves
        // as the failure message.
        assertEquals(stored, 2, picture.split("#").length);
    }

    /** A visit's photos on the 堆箱 tab come from the server: the thumbnails and, on a tap, the full picture. */
    @Test
    public void aStackVisitsPhotosShowOnItsTabAndOpenInFull() throws Exception {
        // The tab lists visits under the customer's 堆箱 agreement.
        post("SetMemberAgreement", "{\"Action\":\"Insert\",\"Data\":{\"Member_ID\":2001,\"Member_Name\":\"西湖便利店\","
                + "\"Company_ID\":1541,\"Manager_ID\":1001,\"Type\":\"堆箱\",\"BeginDate\":\"2026-01-01 00:00:01\","
                + "\"EndDate\":\"2099-12-31 23:59:59\",\"Product_Name\":\"乌龙茶500ml\",\"Num\":8,\"Place\":\"门口\"}}");
        // The hub is opened after the agreement exists, so the stack tab has that agreement to
        // list visits under.
        final Customer2 hub = openHub("西湖便利店");
        ((android.support.v4.view.ViewPager) hub.findViewById(R.id.pager)).setCurrentItem(1);
        // Idling lets the pager switch to page 1 and attach its fragment before that tab's submit
        // button is used.
        ShadowLooper.idleMainLooper();
        // StockTest.hubSubmit finds the submit button of the current tab.
        StockTest.hubSubmit(hub).performClick();
        Intent takeIntent = shadowOf(hub).peekNextStartedActivity();
        // The stack tab opens the visit screen with Type set to the tab's own type.
        assertEquals("堆箱", takeIntent.getStringExtra("Type"));
        recordTwoPhotoVisit(hub, "堆箱整齐");
        shadowOf(hub).receiveResult(takeIntent, Activity.RESULT_OK, null);

        ListView stack = null;
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.galdalor.ruitian.Fragment.CustomerDuixiangFragment) stack = listOf(f);
        }
        final ListView rows = stack;
        // The adapter can still be null until the tab has loaded its rows.
        waitUntil("the visit on the stack tab", () -> rows.getAdapter() != null
                && texts(rows, R.id.visitedText2).contains("堆箱整齐"));
        final GridView photos = (GridView) rowWith(rows, R.id.visitedText2, "堆箱整齐").findViewById(R.id.visitedPhotos);
        assertEquals(2, photos.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            final String url = (String) photos.getAdapter().getItem(i);
            // Each thumbnail URL must point into the server's visit picture folder for company
            // 1541.
            assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/ruitian/1541/Visit/"));
            // getView with a null convertView makes the adapter load that cell. The wait then
            // polls Universal Image Loader's memory cache until a bitmap is stored under that URL.
            photos.getAdapter().getView(i, null, photos);
            waitUntil("thumbnail " + i, () -> !MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                    ImageLoader.getInstance().getMemoryCache()).isEmpty());
        }

        // Tapping the second photo (position 1) opens a dialog with a pager of full pictures.
        photos.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        final ViewGroup pager = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.imag_pager_util_pager);
        // The placeholder's constant state identifies the default image. The picture counts as
        // loaded only when every page holds a BitmapDrawable that is not the placeholder; an empty
        // pager returns false.
        final Drawable.ConstantState placeholder = hub.getResources().getDrawable(R.drawable.defaultimage02).getConstantState();
        waitUntil("the full picture", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                Drawable d = ((ImageView) pager.getChildAt(i)).getDrawable();
                if (!(d instanceof BitmapDrawable) || d.getConstantState() == placeholder) return false;
            }
            return pager.getChildCount() > 0;
        });
    }

    @Test
    public void aCommentOnAVisitShowsUnderIt() throws Exception {
        // The seeded visit's id is kept to query its comments later.
        int visit = seedVisit("店内陈列良好", "2020-02-01 09:00:00");
        Customer2 hub = openHub("西湖便利店");
        final ListView records = listOf(recordFragment(hub));
        waitUntil("the visit", () -> texts(records, R.id.visitedText2).contains("店内陈列良好"));
        // On the hub, comment_details opens VisitComment; on that page, the same button opens the
        // comment popup.
        rowWith(records, R.id.visitedText2, "店内陈列良好").findViewById(R.id.comment_details).performClick();
        final VisitComment page = follow(hub, VisitComment.class).get();
        final ListView thread = (ListView) page.findViewById(R.id.list_Comment);
        waitUntil("the visit on the comment page", () -> texts(thread, R.id.visitedText2).contains("店内陈列良好"));

        rowWith(thread, R.id.visitedText2, "店内陈列良好").findViewById(R.id.comment_details).performClick();
        // The popup is taken from the application shadow, which tracks the latest shown
        // PopupWindow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.comment_text2)).setText("陈列很整齐，继续保持");
        popup.getContentView().findViewById(R.id.send2).performClick();
        waitUntil("the comment", () -> texts(thread, R.id.commentText).contains("陈列很整齐，继续保持"));

        String stored = post("GetVisitCommentList", "{\"ID\":" + visit + ",\"PageIndex\":1,\"PageSize\":10}");
        // The server must keep the comment under the signed-in user's manager id, 1001.
        assertTrue(stored, stored.contains("陈列很整齐，继续保持") && stored.contains("\"Manager_ID\":1001"));
        // The comment shows its own send time, not the visit's.
        String sent = com.google.gson.JsonParser.parseString(stored).getAsJsonObject().getAsJsonArray("Results").get(0)
                .getAsJsonObject().get("AddDateTime").getAsString().substring(0, 16).replace("T", " ");
        // sent is the first comment's AddDateTime cut to 16 characters with T replaced,
        // "yyyy-MM-ddTHH:mm:ss" becoming "yyyy-MM-dd HH:mm"; some send time on the row must
        // contain it.
        assertTrue(texts(thread, R.id.commentSendTime).toString(), texts(thread, R.id.commentSendTime).contains(sent));

        // The comment is still there when the visit is opened again.
        rowWith(records, R.id.visitedText2, "店内陈列良好").findViewById(R.id.comment_details).performClick();
        // A fresh VisitComment screen must load the comment again instead of reusing the first
        // page's list.
        final VisitComment reopened = follow(hub, VisitComment.class).get();
        final ListView thread2 = (ListView) reopened.findViewById(R.id.list_Comment);
        waitUntil("the kept comment", () -> texts(thread2, R.id.commentText).contains("陈列很整齐，继续保持"));
    }

    @Test
    public void aTextCommentAfterAPhotoCommentHasNoPicture() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int visit = seedVisit("店内陈列良好", "2020-02-01 09:00:00");
        Customer2 hub = openHub("西湖便利店");
        final ListView records = listOf(recordFragment(hub));
        waitUntil("the visit", () -> texts(records, R.id.visitedText2).contains("店内陈列良好"));
        rowWith(records, R.id.visitedText2, "店内陈列良好").findViewById(R.id.comment_details).performClick();
        final VisitComment page = follow(hub, VisitComment.class).get();
        final ListView thread = (ListView) page.findViewById(R.id.list_Comment);
        waitUntil("the visit on the comment page", () -> texts(thread, R.id.visitedText2).contains("店内陈列良好"));
        // A photo comment is sent first, then a text-only one, so a picture left over from the
        // first would show up on the second.
        for (String note : new String[]{"带图评论", "纯文字评论"}) {
            rowWith(thread, R.id.visitedText2, "店内陈列良好").findViewById(R.id.comment_details).performClick();
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            if (note.equals("带图评论")) {
                popup.findViewById(R.id.takephotos).performClick();
                Intent camera = shadowOf(page).getNextStartedActivity();
                // path is private, so it is read by reflection to learn where the screen expects
                // the camera to write. A 64×48 JPEG is written there before the result is
                // delivered.
                Field path = VisitComment.class.getDeclaredField("path");
                path.setAccessible(true);
                Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                try (OutputStream out = new FileOutputStream((String) path.get(page))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
            }
            ((EditText) popup.findViewById(R.id.comment_text2)).setText(note);
            popup.findViewById(R.id.send2).performClick();
            waitUntil("the comment", () -> texts(thread, R.id.commentText).contains(note));
        }
        String stored = post("GetVisitCommentList", "{\"ID\":" + visit + ",\"PageIndex\":1,\"PageSize\":10}");
        // The photo note must be followed directly by a non-empty Picture, and the text note by an
        // empty one.
        assertTrue(stored, stored.matches("(?s).*\"Note\":\"带图评论\",\"Picture\":\"[^\"]+\".*")
                && stored.contains("\"Note\":\"纯文字评论\",\"Picture\":\"\""));
    }

    @Test
    public void aCompetitorVisitShowsInTheCompetitorTab() throws Exception {
        Customer2 hub = openHub("西湖便利店");
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) hub.findViewById(R.id.tab);
        // Tab 7 is the one that holds CustomerCompeteGoods. Idling attaches that fragment so the
        // search below can find it.
        tabs.getTabAt(7).select();
        ShadowLooper.idleMainLooper();
        CustomerCompeteGoods compete = null;
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomerCompeteGoods) {
                compete = (CustomerCompeteGoods) f;
            }
        }
        // The competitor fragment's currently shown inner page is cast to the shelf display, whose
        // list must receive the new row.
        CompeteDisplay shelf = (CompeteDisplay) compete.getFragmentIsShowing();
        final ListView shelfList = listOf(shelf);

        compete.getView().findViewById(R.id.submit).performClick();
        // The intent stays queued so it can be delivered back as the result after saving.
        Intent takeIntent = shadowOf(hub).peekNextStartedActivity();
        CompeteSetVisit take = follow(hub, CompeteSetVisit.class).get();
        // The title confirms the shelf variant of the competitor visit screen.
        assertEquals("竞品货架记录", ((TextView) take.findViewById(R.id.title)).getText().toString());
        // CompeteSetVisit is passed where a CustomerTakePhoto is expected, so the same camera
        // feeding applies.
        takePhoto(take);
        ((EditText) take.findViewById(R.id.note_text)).setText("竞品占三层货架");
        take.findViewById(R.id.commit).performClick();
        waitUntil("the saved competitor visit", () -> take.isFinishing());
        shadowOf(hub).receiveResult(takeIntent, Activity.RESULT_OK, null);

        waitUntil("the competitor row", () -> texts(shelfList, R.id.visitedText2).contains("竞品占三层货架"));
        String stored = post("GetCompeteVisitList", "{\"Company_ID\":1541,\"Manager_ID\":1001,\"Member_ID\":2001,"
                + "\"Keywords\":\"货架\",\"PageIndex\":1,\"PageSize\":10}");
        assertTrue(stored, stored.contains("竞品占三层货架"));
        // Competitor visits are stored apart, so the plain visit list must not contain the note.
        String visits = post("GetVisitList", "{\"Company_ID\":1541,\"Member_ID\":2001,\"PageIndex\":1,\"PageSize\":10}");
        assertTrue(visits, !visits.contains("竞品占三层货架"));
    }

    @Test
    public void theDepartmentsSeededVisitShowsOnTheRecordTab() throws Exception {
        // This visit comes from the server's seed data; the test adds nothing first.
        final ListView records = listOf(recordFragment(openHub("西湖便利店")));
        waitUntil("lina's seeded visit", () -> texts(records, R.id.visitedText2).contains("店内陈列良好"));
    }

    @Test
    public void aColleagueDeletesHisOwnVisitFromTheRecordTab() throws Exception {
        // The older visit must be the top row once the newer one is deleted.
        seedVisit("上次补货三箱", "2020-01-20 09:00:00");
        int visit = seedVisit("临时记录，稍后删除", "2020-02-01 09:00:00");
        Customer2 hub = openHub("西湖便利店");
        final ListView records = listOf(recordFragment(hub));
        waitUntil("the visit", () -> texts(records, R.id.visitedText2).contains("临时记录，稍后删除"));

        // Long presses go to the list's attached children, because performLongClick must reach the
        // list's own child view.
        longPressRow(records, "临时记录，稍后删除");
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Menu item 0 is the delete action, and it opens a second dialog to confirm.
        menu.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog must be a new dialog, not the menu, and must be showing.
        assertTrue(confirm != menu && confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil("the row gone", () -> !texts(records, R.id.visitedText2).contains("临时记录，稍后删除"));
        assertEquals("上次补货三箱", texts(records, R.id.visitedText2).get(0));
        String stored = post("GetVisitList", "{\"Company_ID\":1541,\"Member_ID\":2001,\"PageIndex\":1,\"PageSize\":20}");
        // The trailing comma keeps the id check exact: "ID":12, does not match inside "ID":123,.
        assertTrue(stored, stored.contains("上次补货三箱") && !stored.contains("临时记录，稍后删除") && !stored.contains("\"ID\":" + visit + ","));
    }

    @Test
    public void anotherColleaguesVisitOffersNoDelete() throws Exception {
        // The visit is posted under manager 1002, not the signed-in user's 1001.
        post("SetVisit", "{\"Company_ID\":1541,\"Manager_ID\":1002,\"Data\":{\"Member_ID\":2001,\"Manager_ID\":1002,"
                + "\"Manager_Name\":\"李娜\",\"Type\":\"拜访\",\"Note\":\"李娜的拜访\",\"Picture\":\"\",\"Sound\":\"\","
                + "\"Loc\":\"杭州市西湖区文三路100号\",\"AddDateTime\":\"2020-02-01 09:00:00\"}}");
        Customer2 hub = openHub("西湖便利店");
        final ListView records = listOf(recordFragment(hub));
        waitUntil("lina's visit", () -> texts(records, R.id.visitedText2).contains("李娜的拜访"));
        // If the latest dialog is unchanged after the long press, the press opened no menu.
        android.app.Dialog before = ShadowDialog.getLatestDialog();

        longPressRow(records, "李娜的拜访");
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() == before);
        String stored = post("GetVisitList", "{\"Company_ID\":1541,\"Member_ID\":2001,\"PageIndex\":1,\"PageSize\":20}");
        assertTrue(stored, stored.contains("李娜的拜访"));
    }

    @Test
    public void aVoiceVisitIsSavedAndPlaysBackInTheRecordList() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer's shadow is collected so playback can be checked after the tap.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        seedVisit("上次补货三箱", "2020-01-20 09:00:00");
        Customer2 hub = openHub("西湖便利店");
        final ListView records = listOf(recordFragment(hub));
        waitUntil("the records", () -> texts(records, R.id.visitedText2).contains("上次补货三箱"));

        // The sound button makes the hold-to-talk view visible.
        hub.findViewById(R.id.button_sound).performClick();
        TextView hold = (TextView) hub.findViewById(R.id.message_sound);
        assertEquals(View.VISIBLE, hold.getVisibility());
        // Idling runs layout so that the view's window position and size are real.
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        hold.getLocationInWindow(at);
        float x = at[0] + hold.getWidth() / 2f;
        float y = at[1] + hold.getHeight() / 2f + 1;
        long down = SystemClock.uptimeMillis();
        // ACTION_DOWN starts recording. The later ACTION_UP reuses the same down time so both
        // belong to one gesture.
        hub.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));

        // The microphone: Robolectric's recorder writes nothing, so the clip goes into the file it records to.
        Field meterField = Customer2.class.getDeclaredField("mSensor");
        meterField.setAccessible(true);
        Field recorderField = SoundMeter.class.getDeclaredField("mRecorder");
        recorderField.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) recorderField.get(meterField.get(hub));
        assertTrue("not recording", recorder != null);
        // These bytes are later compared byte for byte with the clip the row downloads.
        byte[] clip = "#!AMR\nvoice-visit-clip-0123456789".getBytes(StandardCharsets.US_ASCII);
        try (OutputStream out = new FileOutputStream(shadowOf(recorder).getOutputPath())) {
            out.write(clip);
        }
        // Both real time and the main looper's clock advance 2100 ms. The row must then show a
        // whole number of seconds above zero followed by a quote mark, such as 2".
        Thread.sleep(2100);
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        long up = SystemClock.uptimeMillis();
        hub.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));

        waitUntil("the voice row", () -> voiceRow(records) != null);
        View row = voiceRow(records);
        String seconds = ((TextView) row.findViewById(R.id.visitedVoiceTime)).getText().toString();
        assertTrue(seconds, seconds.matches("[1-9][0-9]*\""));
        String stored = post("GetVisitList", "{\"Company_ID\":1541,\"Member_ID\":2001,\"PageIndex\":1,\"PageSize\":20}");
        // Sound is stored as "<name>.amr#<seconds>" and the regex keeps the name. An unchanged
        // reply means there was no match.
        String sound = stored.replaceAll("(?s)^.*\"Sound\":\"([^\"#]+\\.amr)#([0-9]+)\".*$", "$1");
        assertTrue(stored, !sound.equals(stored));

        // Played back: the row fetched the clip into the sound folder, and a tap plays it.
        final File local = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/" + sound);
        waitUntil("the downloaded clip", () -> local.exists());
        assertTrue(java.util.Arrays.equals(clip, java.nio.file.Files.readAllBytes(local.toPath())));
        // Registering 2000 ms of media info for the local file lets ShadowMediaPlayer prepare and
        // start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        row.findViewById(R.id.visitedVoice).performClick();
        // The toast must not be the one shown while the clip is still downloading.
        assertTrue(latestToastText(), !"正在下载哦".equals(latestToastText()));
        boolean playing = false;
        for (ShadowMediaPlayer p : players) {
            // Playback is proven by any player in STARTED state whose data source is the local
            // file.
            playing |= p.getState() == ShadowMediaPlayer.State.STARTED
                    && DataSource.toDataSource(local.getPath()).equals(p.getDataSource());
        }
        assertTrue("the clip is not playing", playing);
    }

    /**
     * Builds each row fresh and returns the first whose voice view is visible. Null means none
     * yet, which the wait treats as not ready.
     */
    private static View voiceRow(ListView list) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            View voice = row == null ? null : row.findViewById(R.id.visitedVoice);
            if (voice != null && voice.getVisibility() == View.VISIBLE) {
                return row;
            }
        }
        return null;
    }

    /** Long-presses the list's on-screen row that shows the note, as a finger held on it would. */
    private static void longPressRow(ListView list, String note) {
        // Only attached children are searched, so the call fails if the row is scrolled off
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            View t = child.findViewById(R.id.visitedText2);
            if (t instanceof TextView && ((TextView) t).getText().toString().equals(note)) {
                child.performLongClick();
                return;
            }
        }
        fail("no row on screen " + note);
    }

    private Customer2 openHub(String customer) throws Exception {
        // Every hub test starts from a full sign-in and the first sync's toast, then opens the
        // customer from the shop list once it shows there.
        MainNewActivity main = signIn("zhangwei", "123456").get();
        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));
        main.findViewById(R.id.bf).performClick();
        ShopActivity shop = follow(main, ShopActivity.class).get();
        final ListView list = (ListView) shop.findViewById(R.id.shop_list);
        waitUntil("the customer list", () -> texts(list, R.id.shop_name).contains(customer));
        rowWith(list, R.id.shop_name, customer).findViewById(R.id.shop_item).performClick();
        return follow(shop, Customer2.class).get();
    }

    /** A visit zhangwei recorded earlier, stored through the server's SetVisit. */
    private int seedVisit(String note, String time) throws Exception {
        String r = post("SetVisit", "{\"Company_ID\":1541,\"Manager_ID\":1001,\"Data\":{\"Member_ID\":2001,"
                + "\"Manager_ID\":1001,\"Manager_Name\":\"张伟\",\"Type\":\"拜访\",\"Note\":\"" + note + "\",\"Picture\":\"\","
                + "\"Sound\":\"\",\"Loc\":\"杭州市西湖区文三路100号\",\"AddDateTime\":\"" + time + "\"}}");
        // Returns the new visit's id from "Result":N in the reply. A reply without it leaves the
        // whole text, and parseInt throws NumberFormatException.
        return Integer.parseInt(r.replaceAll("(?s).*\"Result\":(\\d+).*", "$1"));
    }

    private static RecordFragment recordFragment(Customer2 hub) {
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            // Only the RecordFragment whose "type" argument is the visit type is taken; record
            // tabs of any other type are skipped.
            if (f instanceof RecordFragment && "拜访".equals(f.getArguments().getString("type"))) {
                return (RecordFragment) f;
            }
        }
        fail("no record tab");
        // Not reached after fail, but the method must still return a value.
        return null;
    }

    private static ListView listOf(Fragment f) {
        // All the fragments used here give their list the id lisView.
        return (ListView) f.getView().findViewById(R.id.lisView);
    }

    /** On the visit screen the hub opened: two photos and the note, sent; returns the finished screen. */
    private static CustomerTakePhoto recordTwoPhotoVisit(Customer2 hub, String note) throws Exception {
        // follow opens the screen the hub just started. Two photos are fed, then the note is set
        // and the visit is sent.
        final CustomerTakePhoto take = follow(hub, CustomerTakePhoto.class).get();
        takePhoto(take);
        takePhoto(take);
        ((EditText) take.findViewById(R.id.note_text)).setText(note);
        take.findViewById(R.id.commit).performClick();
        // isFinishing turns true once the save has completed and the screen has closed itself.
        waitUntil("the saved visit", () -> take.isFinishing());
        return take;
    }

    /** Taps the add cell, lets the "camera" write a picture to the given path, returns OK. */
    private static void takePhoto(CustomerTakePhoto take) throws Exception {
        GridView grid = (GridView) take.findViewById(R.id.addPics);
        // The add cell is the last item, so position count - 1 is tapped. take.path is read only
        // after the tap that opens the camera.
        int before = grid.getAdapter().getCount();
        grid.performItemClick(null, before - 1, 0);
        Intent camera = shadowOf(take).getNextStartedActivity();
        File file = new File(take.path);
        // The photo's folder is created in case it does not exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(take).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // Each photo adds exactly one cell to the grid.
        assertEquals(before + 1, grid.getAdapter().getCount());
    }

    /**
     * getView with a null convertView inflates every row fresh, including rows scrolled off
     * screen. The call fails, naming the text, when no row matches.
     */
    private static View rowWith(ListView list, int id, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            View t = row == null ? null : row.findViewById(id);
            if (t instanceof TextView && ((TextView) t).getText().toString().equals(text)) {
                return row;
            }
        }
        fail("no row " + text);
        return null;
    }
}
