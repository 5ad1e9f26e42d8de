/*
 * Drives the chat screens from end to end against the local server. Each test signs one account
 * in, waits for the data sync and the chat sign-in, opens a chat from the contacts tab or the
 * message tab, and sends or receives there. A second account then signs in to check what arrived.
 * Messages from other chat accounts go straight to the server's ChatLogin and ChatSend methods,
 * and read receipts are read back through ChatPoll. The helpers at the end lay views out at a
 * fixed 1080 by 1920 size, because a RecyclerView creates its row views only during layout.
 */
package com.galdalor.ruitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galdalor.ruitian.JPush.MessageActivity;
import com.galdalor.ruitian.activity.ManagerInfo;
import com.galdalor.ruitian.activity.PrivateData;
import com.galdalor.ruitian.model.ContactBean;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;

/** Chat between two colleagues, the message tab's unread count, a service menu, the info button. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppTestBase {

    @Test
    public void aTextWithAnEmojiAndAPhotoReachTheColleagueWhoseUnreadCountClearsOnOpening() throws Exception {
        // The sender's chat account is rt_m_1001, as the read-receipt poll at the end shows. Every
        // sign-in in these tests uses the password 123456.
        MainNewActivity main = signInAndSync("zhangwei");
        // The chat is found by the contact's JID, so the synced contact list must hold a row for
        // rt_m_1002.
        ActivityController<MessageActivity> chatA = openChatFromContacts(main, "rt_m_1002");
        MessageActivity chat = chatA.get();
        assertEquals("李娜", ((TextView) chat.findViewById(R.id.chat_title_txt)).getText().toString());

        EditText input = (EditText) chat.findViewById(R.id.et_chat_content);
        input.setText("明天上午开会");
        // The emoji button opens the face panel; the first face of its first page goes into the text.
        assertEquals(View.GONE, chat.findViewById(R.id.face_ll).getVisibility());
        // The switch button turns face_ll from GONE to VISIBLE, which the assertions on either
        // side check.
        chat.findViewById(R.id.face_switch_btn).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.face_ll).getVisibility());
        // The pager holds several GridView pages as children. Only the one laid out at the pager's
        // scroll position is the page on screen.
        GridView faces = shownFacePage(chat);
        // Clicking position 0 appends the face code "[f000]" to the typed text and puts one
        // ImageSpan over it, so both the text and the span count are asserted.
        faces.performItemClick(faces.getChildAt(0), 0, 0);
        assertEquals("明天上午开会[f000]", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        // The text is sent first and the photo second, so the chat holds two messages in that
        // order. The photo is passed to sendImgMessage directly with the category "message.photo",
        // without going through the album screen.
        chat.findViewById(R.id.img_chat_send).performClick();
        chat.sendImgMessage(picture(chat), "message.photo");
        final RecyclerView sent = (RecyclerView) chat.findViewById(R.id.message_list);
        // Both parts must hold: two items in the adapter, and send_success on the conversation's
        // latest message, which is the photo sent last.
        waitUntil("both messages sent", () -> sent.getAdapter().getItemCount() == 2
                && JMessageClient.getSingleConversation("rt_m_1002").getLatestMessage().getStatus()
                == cn.jpush.im.android.api.enums.MessageStatus.send_success);
        // Row 1 is the photo, shown on the right because it is outgoing. Its drawable is filled in
        // later, so the test polls for it.
        waitUntil("the sent photo", () -> ((ImageView) rows(sent).get(1).findViewById(R.id.chat_right_msgimg)).getDrawable() != null);
        // The first chat is torn down before the second account signs in within the same process.
        chatA.pause().stop().destroy();

        MainNewActivity mainB = signInAndSync("lina");
        ((RadioButton) mainB.findViewById(R.id.radio_button2)).performClick();
        final RecyclerView conversations = (RecyclerView) mainB.findViewById(R.id.message_list);
        // The unread badge must read 2, one for the text and one for the photo.
        waitUntil("the conversation with its unread count", () -> rows(conversations).size() == 1
                && "2".equals(text(rows(conversations).get(0), R.id.conversation_unread)));
        View row = rows(conversations).get(0);
        assertEquals("张伟", text(row, R.id.conversation_name));
        // The preview shows the photo's placeholder "[图片]" because the photo was the last message.
        assertEquals("[图片]", text(row, R.id.conversation_last_msg));

        row.performClick();
        // The badge is checked on the freshly laid-out row before the chat is followed, so opening
        // the chat must clear it at once.
        assertEquals(View.GONE, rows(conversations).get(0).findViewById(R.id.conversation_unread).getVisibility());
        MessageActivity chatB = follow(mainB, MessageActivity.class).get();
        final RecyclerView received = (RecyclerView) chatB.findViewById(R.id.message_list);
        List<View> messages = rows(received);
        assertEquals(2, messages.size());
        TextView textAndEmoji = (TextView) messages.get(0).findViewById(R.id.chat_left_msg);
        assertEquals("明天上午开会[f000]", textAndEmoji.getText().toString());
        ImageSpan[] emoji = ((Spanned) textAndEmoji.getText()).getSpans(0, textAndEmoji.length(), ImageSpan.class);
        assertEquals(1, emoji.length);
        // The span starts at index 6. The typed text is six characters long, so the span covers
        // exactly "[f000]".
        assertEquals(6, ((Spanned) textAndEmoji.getText()).getSpanStart(emoji[0]));
        final ImageView photo = (ImageView) rows(received).get(1).findViewById(R.id.chat_left_msgimg);
        assertEquals(View.VISIBLE, photo.getVisibility());
        waitUntil("the photo", () -> ((ImageView) rows(received).get(1).findViewById(R.id.chat_left_msgimg)).getDrawable() != null);

        // The relay now reports the conversation read by lina up to the photo.
        waitUntil("the read receipt", () -> {
            // The test signs in as rt_m_1001 itself to read its poll. The regex keeps only the
            // Token value. If the answer has no Token, replaceAll returns the answer unchanged.
            String token = post("ChatLogin", "{\"UserName\":\"rt_m_1001\",\"Password\":\"123456\"}")
                    .replaceAll("(?s).*\"Token\":\"([^\"]+)\".*", "$1");
            // "After":0 polls from the start. The entry "rt_m_1002":2 means the receiver has read
            // up to the second message.
            return post("ChatPoll", "{\"UserName\":\"rt_m_1001\",\"Token\":\"" + token + "\",\"After\":0}")
                    .contains("\"rt_m_1002\":2");
        });
    }

    @Test
    public void aCameraPhotoAndAnAlbumPhotoAreSent() throws Exception {
        MainNewActivity main = signInAndSync("zhangwei");
        MessageActivity chat = openChatFromContacts(main, "rt_m_1002").get();
        // The camera button starts an intent, and that intent is later answered with
        // receiveResult.
        chat.findViewById(R.id.chat_crame).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivity();
        // The activity keeps the camera's target path in its private PhotoPath field. The test
        // writes the JPEG there because the result below carries no data.
        Field photoPath = MessageActivity.class.getDeclaredField("PhotoPath");
        photoPath.setAccessible(true);
        File shot = new File((String) photoPath.get(chat));
        // The folder under the test's external storage may not exist yet, so it is created before
        // the copy.
        shot.getParentFile().mkdirs();
        Files.copy(picture(chat).toPath(), shot.toPath());
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        chat.findViewById(R.id.chat_photo).performClick();
        Intent album = shadowOf(chat).getNextStartedActivity();
        // The album answers with a content URI. The activity reads the file path from the cursor's
        // DATA column, and the shadow resolver returns that cursor for exactly this URI.
        Uri uri = Uri.parse("content://album/photo/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{picture(chat).getPath()}});
        shadowOf(chat.getContentResolver()).setCursor(uri, cursor);
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(uri));

        final RecyclerView sent = (RecyclerView) chat.findViewById(R.id.message_list);
        // Both photos must be in the adapter, and the latest one must be acknowledged with
        // send_success.
        waitUntil("both photos sent", () -> sent.getAdapter().getItemCount() == 2
                && JMessageClient.getSingleConversation("rt_m_1002").getLatestMessage().getStatus()
                == cn.jpush.im.android.api.enums.MessageStatus.send_success);
    }

    @Test
    public void aVoiceMessagePlaysAndAFileOpensOnTheReceivingSide() throws Exception {
        MainNewActivity main = signInAndSync("zhangwei");
        ActivityController<MessageActivity> chatA = openChatFromContacts(main, "rt_m_1002");
        File voice = new File(chatA.get().getCacheDir(), "clip.amr");
        // The clip begins with the AMR header text. Its bytes are compared after the download on
        // the receiving side.
        Files.write(voice.toPath(), "#!AMR\nvoice-clip".getBytes(StandardCharsets.US_ASCII));
        File doc = new File(chatA.get().getCacheDir(), "price.txt");
        Files.write(doc.toPath(), "price list".getBytes(StandardCharsets.US_ASCII));
        // The voice clip and the document both go through sendFileMesage, told apart only by the
        // categories "message.video" and "message.file".
        chatA.get().sendFileMesage(voice.getPath(), "message.video");
        chatA.get().sendFileMesage(doc.getPath(), "message.file");
        final RecyclerView sent = (RecyclerView) chatA.get().findViewById(R.id.message_list);
        waitUntil("both sent", () -> sent.getAdapter().getItemCount() == 2);
        chatA.pause().stop().destroy();

        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer's shadow is collected as it is created, so the wait below can find one
        // that started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every source gets a duration of 2000 ms and no preparation delay, so preparing succeeds
        // at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        MainNewActivity mainB = signInAndSync("lina");
        ((RadioButton) mainB.findViewById(R.id.radio_button2)).performClick();
        final RecyclerView conversations = (RecyclerView) mainB.findViewById(R.id.message_list);
        waitUntil("the conversation", () -> rows(conversations).size() == 1);
        rows(conversations).get(0).performClick();
        final MessageActivity chatB = follow(mainB, MessageActivity.class).get();
        // Rows are told apart by whether the left voice view is visible. The voice row's record
        // view is clicked, and any other row's file view is clicked.
        for (View row : rows((RecyclerView) chatB.findViewById(R.id.message_list))) {
            boolean isVoice = row.findViewById(R.id.chat_left_record).getVisibility() == View.VISIBLE;
            row.findViewById(isVoice ? R.id.chat_left_record : R.id.chat_left_file).performClick();
        }
        // Playback starts only after the clip has been fetched, so the test polls for a shadow in
        // the STARTED state.
        waitUntil("the voice playing", () -> players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED));
        // Exactly one .amr file must land in the cache's "chat" folder, with the sent bytes
        // unchanged.
        File[] clips = new File(chatB.getCacheDir(), "chat").listFiles((dir, name) -> name.endsWith(".amr"));
        assertEquals(1, clips.length);
        assertEquals("#!AMR\nvoice-clip", new String(Files.readAllBytes(clips[0].toPath()), StandardCharsets.US_ASCII));
        // peekNextStartedActivity leaves the intent in the queue, so the next line can read the
        // same intent's action.
        waitUntil("the file opened", () -> shadowOf(chatB).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(chatB).peekNextStartedActivity().getAction());
    }

    @Test
    public void aReplyArrivingInTheOpenChatShowsAtOnceAndCountsAsRead() throws Exception {
        MainNewActivity main = signInAndSync("zhangwei");
        ActivityController<MessageActivity> chatA = openChatFromContacts(main, "rt_m_1002");
        // The user leaves the app for a moment and comes back to the chat; lina answers from her phone.
        chatA.pause().stop().restart().start().resume();
        String token = post("ChatLogin", "{\"UserName\":\"rt_m_1002\",\"Password\":\"123456\"}")
                .replaceAll("(?s).*\"Token\":\"([^\"]+)\".*", "$1");
        // Text is itself JSON holding MessageCategory and MessageContent. It is escaped twice,
        // once for the Java string and once for the outer JSON.
        post("ChatSend", "{\"UserName\":\"rt_m_1002\",\"Token\":\"" + token + "\",\"TargetType\":\"single\","
                + "\"Target\":\"rt_m_1001\",\"ContentType\":\"text\","
                + "\"Text\":\"{\\\"MessageCategory\\\":\\\"message.msg\\\",\\\"MessageContent\\\":\\\"好的，收到\\\"}\"}");
        final RecyclerView list = (RecyclerView) chatA.get().findViewById(R.id.message_list);
        // The reply must show in the open chat without reopening it.
        waitUntil("the reply", () -> rows(list).size() == 1);
        assertEquals("好的，收到", text(rows(list).get(0), R.id.chat_left_msg));
        // The open chat counts the reply as read, so no unread messages remain anywhere.
        assertEquals(0, JMessageClient.getAllUnReadMsgCount());
        // "rt_m_1001":1 in rt_m_1002's poll means the first message was read.
        waitUntil("the read marker", () -> post("ChatPoll", "{\"UserName\":\"rt_m_1002\",\"Token\":\"" + token
                + "\",\"After\":0}").contains("\"rt_m_1001\":1"));
    }

    @Test
    public void aServiceAccountsMenuOpensItsSignedInPage() throws Exception {
        // The service account writes before the user signs in, so the conversation is there after
        // the chat sign-in. Its text is plain, not the JSON wrapper the colleague's reply uses.
        String token = post("ChatLogin", "{\"UserName\":\"rt_s_report\",\"Password\":\"123456\"}")
                .replaceAll("(?s).*\"Token\":\"([^\"]+)\".*", "$1");
        post("ChatSend", "{\"UserName\":\"rt_s_report\",\"Token\":\"" + token + "\",\"TargetType\":\"single\","
                + "\"Target\":\"rt_m_1001\",\"ContentType\":\"text\",\"Text\":\"本月报表已生成\"}");
        MainNewActivity main = signInAndSync("zhangwei");
        ((RadioButton) main.findViewById(R.id.radio_button2)).performClick();
        final RecyclerView conversations = (RecyclerView) main.findViewById(R.id.message_list);
        waitUntil("the service account's conversation", () -> rows(conversations).size() == 1);
        assertEquals("报表中心", text(rows(conversations).get(0), R.id.conversation_name));
        rows(conversations).get(0).performClick();

        MessageActivity chat = follow(main, MessageActivity.class).get();
        // A service chat hides the edit bar and shows a menu instead. Here only entries 01 and 02
        // are labelled, and entry 03 stays hidden.
        assertEquals(View.GONE, chat.findViewById(R.id.lay_activity_chat_edit).getVisibility());
        assertEquals("日报表", text(chat.getWindow().getDecorView(), R.id.chat_lightapp_01txt));
        assertEquals("月报表", text(chat.getWindow().getDecorView(), R.id.chat_lightapp_02txt));
        assertEquals(View.GONE, chat.findViewById(R.id.chat_lightapp_03).getVisibility());

        chat.findViewById(R.id.chat_lightapp_01).performClick();
        // Menu entry 01 opens ChatWebview, which signs the user in by posting a form.
        ChatWebview page = follow(chat, ChatWebview.class).get();
        WebView web = (WebView) page.findViewById(R.id.chat_webview);
        assertEquals("http://127.0.0.1:" + server.port() + "/Adminlogin.aspx?", shadowOf(web).getLastLoadedUrl());
        // The form begins with d=1541, the same number SetMember uses as Company_ID in the next
        // test, then the user's name and password.
        assertTrue(postedForm(web), postedForm(web).startsWith("d=1541&n=zhangwei&p=123456&u="));
        // page() replays the posted form and follows redirects, so this checks the final page's
        // table header.
        assertTrue(page(web), page(web).contains("<th>数量</th><th>金额</th>"));
    }

    @Test
    public void theInfoButtonShowsTheColleagueTheServiceAccountAndTheCustomer() throws Exception {
        // The customer 2001 got a chat account on the server; it and a service account write to zhangwei.
        post("SetMember", "{\"Company_ID\":1541,\"Manager_ID\":1002,\"Action\":\"Update\",\"Data\":{\"ID\":2001,"
                + "\"RealName\":\"西湖便利店\",\"OFUserName\":\"rt_c_2001\"}}");
        // sendTo takes the receiver first and the sender second.
        sendTo("rt_m_1001", "rt_s_report", "本月报表已生成");
        sendTo("rt_m_1001", "rt_c_2001", "明天能送货吗");
        MainNewActivity main = signInAndSync("zhangwei");
        // rt_m_1003 is a colleague, so the info button opens ManagerInfo with that colleague's
        // name and phone.
        MessageActivity chat = openChatFromContacts(main, "rt_m_1003").get();
        chat.findViewById(R.id.chat_info).performClick();
        ManagerInfo info = follow(chat, ManagerInfo.class).get();
        assertEquals("王强", ((TextView) info.findViewById(R.id.contact_name)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.contact_line2)).getText().toString().contains("13800000003"));

        ((RadioButton) main.findViewById(R.id.radio_button2)).performClick();
        final RecyclerView conversations = (RecyclerView) main.findViewById(R.id.message_list);
        // The order of the two conversations is not assumed. Each row is recognised by its name.
        waitUntil("both conversations", () -> rows(conversations).size() == 2);
        for (View row : rows(conversations)) {
            boolean service = "报表中心".equals(text(row, R.id.conversation_name));
            row.performClick();
            // Each row click starts one MessageActivity, which is followed before the next row is
            // clicked.
            MessageActivity withThem = follow(main, MessageActivity.class).get();
            withThem.findViewById(R.id.chat_info).performClick();
            if (service) {
                SerivceIfon card = follow(withThem, SerivceIfon.class).get();
                assertEquals("报表中心", text(card.getWindow().getDecorView(), R.id.contact_name));
                assertEquals("服务号：rt_s_report", text(card.getWindow().getDecorView(), R.id.contact_line1));
            } else {
                // The customer's row shows the RealName set through SetMember, not its chat
                // account name.
                assertEquals("西湖便利店", text(row, R.id.conversation_name));
                PrivateData card = follow(withThem, PrivateData.class).get();
                assertEquals("西湖便利店", text(card.getWindow().getDecorView(), R.id.contact_name));
                assertEquals("联系人：陈老板", text(card.getWindow().getDecorView(), R.id.contact_line1));
                assertEquals("电话：13900000001", text(card.getWindow().getDecorView(), R.id.contact_line2));
            }
        }
    }

    /** A message from another chat account, sent through the relay as its own phone would. */
    private void sendTo(String to, String from, String text) throws Exception {
        // These are the same ChatLogin and ChatSend steps the tests above write out inline.
        String token = post("ChatLogin", "{\"UserName\":\"" + from + "\",\"Password\":\"123456\"}")
                .replaceAll("(?s).*\"Token\":\"([^\"]+)\".*", "$1");
        post("ChatSend", "{\"UserName\":\"" + from + "\",\"Token\":\"" + token + "\",\"TargetType\":\"single\","
                + "\"Target\":\"" + to + "\",\"ContentType\":\"text\",\"Text\":\"" + text + "\"}");
    }

    /** The page of the face panel on screen, laid out as on a phone. */
    private static GridView shownFacePage(MessageActivity chat) {
        View root = chat.getWindow().getDecorView();
        // The whole window is measured and laid out so the pager places its pages and sets their
        // bounds.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ViewGroup pager = (ViewGroup) chat.findViewById(R.id.face_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page counts as shown when its left edge equals the pager's scroll offset and it
            // has a height.
            if (page instanceof GridView && page.getLeft() == pager.getScrollX() && page.getHeight() > 0) {
                return (GridView) page;
            }
        }
        throw new AssertionError("no face page on screen");
    }

    private MainNewActivity signInAndSync(String name) throws Exception {
        // Toasts are reset so that a success toast from an earlier sign-in in the same test cannot
        // satisfy the sync wait.
        ShadowToast.reset();
        final MainNewActivity main = signIn(name, "123456").get();
        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));
        // The conversation list stays null until the chat sign-in has finished.
        waitUntil("the chat sign-in", () -> JMessageClient.getConversationList() != null);
        return main;
    }

    private static ActivityController<MessageActivity> openChatFromContacts(MainNewActivity main, String jid) {
        ((RadioButton) main.findViewById(R.id.radio_button3)).performClick();
        // The looper is idled so the contacts tab fills its list before the adapter is searched.
        shadowOf(main.getMainLooper()).idle();
        ListView people = (ListView) main.findViewById(R.id.people_list);
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if (jid.equals(((ContactBean) people.getAdapter().getItem(i)).getJID())) {
                // The click passes no view, with the row's position as both position and id.
                people.performItemClick(null, i, i);
                return follow(main, MessageActivity.class);
            }
        }
        throw new AssertionError("no contact " + jid);
    }

    /** A small JPEG in the app's cache, as the album would hand it over. */
    private static File picture(MessageActivity chat) throws Exception {
        // The fixed name means each call overwrites the same file with an identical 64 by 48
        // solid-colour JPEG.
        File file = new File(chat.getCacheDir(), "album.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The list's rows, laid out as on a phone screen. */
    private static List<View> rows(RecyclerView list) {
        // Without a layout pass the RecyclerView has no row children. Only rows that fit in 1920
        // pixels become children, so the lists here must stay short.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    /**
     * If the id is missing, findViewById returns null and the test fails with a
     * NullPointerException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
