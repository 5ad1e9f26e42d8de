/*
 * Robolectric tests that drive the agreement screens against the test server inherited from
 * AppTestBase. Each test signs in, opens a customer hub (Customer2) on a chosen tab, and fills a
 * create, edit or renew screen through its views and picker dialogs. It then checks both the toast
 * and what the server stores, read back with post. Results of started screens are handed back by
 * hand with StockTest.deliverOk so the calling list or tab reloads, and waitUntil polls for
 * replies that arrive on worker threads. Private helpers drive the dialogs and give views a size
 * so list rows exist.
 */
package com.galdalor.ruitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdalor.ruitian.activity.AgreementList;
import com.galdalor.ruitian.activity.Agreement_Add;
import com.galdalor.ruitian.activity.Compete_Agreement_Add;
import com.galdalor.ruitian.activity.CreateBingdonghuaAgreement;
import com.galdalor.ruitian.activity.CreateDisplayAgreement;
import com.galdalor.ruitian.activity.CreateDuixiangAgrement;
import com.galdalor.ruitian.activity.CreateOnlySellAgreement;
import com.galdalor.ruitian.activity.Customer2;
import com.galdalor.ruitian.activity.ShopActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/** Fee agreements, competitor agreements, the shelf agreement tab. */
public class AgreementTest extends AppTestBase {

    /**
     * Takes one fee agreement from the hub's more popup through create, list, edit and delete,
     * reading the stored agreements from the server after each change.
     */
    @Test
    public void feeAgreementIsAddedListedEditedAndDeleted() throws Exception {
        Customer2 hub = hubAfterSignIn(0);

        hub.findViewById(R.id.more).performClick();
        // The more button opens a PopupWindow, so its fyxy entry is reached through the
        // application shadow's latest popup rather than through the activity's own views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.fyxy).performClick();
        final AgreementList list = follow(hub, AgreementList.class).get();
        final ListView rows = (ListView) list.findViewById(R.id.argreement_list);

        list.findViewById(R.id.add).performClick();
        // The started intent is kept so its result can be delivered after the commit, which is
        // what makes AgreementList reload.
        ShadowActivity.IntentForResult toAdd = StockTest.lastStarted(list);
        final Agreement_Add add = follow(list, Agreement_Add.class).get();
        assertEquals("创建费用协议", ((TextView) add.findViewById(R.id.agreement_add_title)).getText().toString());
        // No place panel shows until its type is ticked.
        for (int panel : new int[]{R.id.view_hj, R.id.view_dx, R.id.view_bdh, R.id.view_gx}) {
            // Only the panel for view_hj is then checked after its checkbox is ticked.
            assertEquals(View.GONE, add.findViewById(panel).getVisibility());
        }
        ((CheckBox) add.findViewById(R.id.checkbox_hj)).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.view_hj).getVisibility());
        // The 广宣 arrow opens the product choice, and the choice lands in the field.
        ((CheckBox) add.findViewById(R.id.checkbox_gx)).performClick();
        add.findViewById(R.id.AdPlace_set).performClick();
        // The keyword must match exactly one product, since pickProduct waits for a one-row
        // result. The field then holds the full product name with its size.
        pickProduct(add, "苹果汁");
        assertEquals("苹果汁1L", ((EditText) add.findViewById(R.id.AdPlace)).getText().toString());
        ((EditText) add.findViewById(R.id.DisplayPlace1)).setText("门口第一排");
        ((EditText) add.findViewById(R.id.EndDate)).setText("12");
        ((EditText) add.findViewById(R.id.mNote)).setText("两种果汁");
        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.MARCH, 5);
        setDate(add, R.id.BeginDate, start);
        ListView prices = (ListView) add.findViewById(R.id.price_lv);
        // Row 0 gets product 0 at 50 and row 1 gets product 1 at 30, both per bottle. Row 1 exists
        // only after add_item on row 0 is clicked.
        fillPriceRow(add, prices, 0, 0, "50");
        row(add, prices, 0).findViewById(R.id.add_item).performClick();
        fillPriceRow(add, prices, 1, 1, "30");

        // The phone has a memory card for the camera's pictures.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // External storage is reported mounted just before this, so tapping the first picture cell
        // starts the camera. The assertion message carries the last toast in case it does not.
        GridView pics = (GridView) add.findViewById(R.id.addPics);
        // Without a measure and layout the grid has no children, and getChildAt(0) would be null.
        layout(add);
        pics.performItemClick(pics.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult camera = StockTest.lastStarted(add);
        assertNotNull("the camera, toast: " + latestToastText(), camera);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The screen keeps the camera's output file in its private field path. The test reads it
        // by reflection and writes a small JPEG there, so the delivered camera result finds a real
        // picture.
        Field pathField = Agreement_Add.class.getDeclaredField("path");
        pathField.setAccessible(true);
        writePhoto(new File((String) pathField.get(add)));
        StockTest.deliverOk(add, camera);

        add.findViewById(R.id.commit).performClick();
        // A finishing screen marks the server's success reply, after which the toast is checked.
        waitUntil("the new agreement", add::isFinishing);
        assertEquals("创建协议成功", latestToastText());

        // The stored list must hold both products, a Picture value ending in .jpg, the 12 months
        // typed into EndDate and the chosen begin date.
        String stored = post("GetMemberAgreementList", "{\"Member_ID\":2001,\"Company_ID\":1541,\"PageIndex\":1,\"PageSize\":10}");
        assertTrue(stored, stored.contains("橙汁500ml") && stored.contains("苹果汁1L"));
        assertTrue(stored, stored.matches("(?s).*\"Picture\":\"[^\"]+\\.jpg\".*"));
        assertTrue(stored, stored.contains("\"Months\":12"));
        assertTrue(stored, stored.contains("\"BeginDate\":\"2026-03-05"));

        // Delivering the add screen's OK result makes the list fetch again, so the new row's note
        // appears.
        StockTest.deliverOk(list, toAdd);
        waitUntil("the listed agreement", () -> StockTest.rowsText(rows).contains("两种果汁"));

        // Edit from the long-press popup.
        longPressFirstRow(list, rows);
        // The long press opens the row popup, whose updata button starts the same Agreement_Add
        // screen in edit mode.
        list.findViewById(R.id.updata).performClick();
        ShadowActivity.IntentForResult toEdit = StockTest.lastStarted(list);
        final Agreement_Add edit = follow(list, Agreement_Add.class).get();
        final EditText months = (EditText) edit.findViewById(R.id.EndDate);
        // The edit screen loads the agreement asynchronously, so the months field reading 12 marks
        // the load as finished.
        waitUntil("the agreement's data", () -> "12".equals(months.getText().toString()));
        // The stored photo is shown from the server.
        String photo = "http://127.0.0.1:" + server.port() + "/ruitian/1541/Visit/"
                + stored.replaceAll("(?s).*\"Picture\":\"([^\"]+\\.jpg)\".*", "$1");
        // The photo URL joins the server port with the Picture file name pulled out of the stored
        // JSON by the regex. Binding cell 0 by hand makes the adapter request that URL, and the
        // wait ends once the image loader's memory cache holds a bitmap for it.
        GridView editPics = (GridView) edit.findViewById(R.id.addPics);
        editPics.getAdapter().getView(0, null, editPics);
        waitUntil("the stored photo", () -> !MemoryCacheUtils.findCachedBitmapsForImageUri(photo,
                ImageLoader.getInstance().getMemoryCache()).isEmpty());
        months.setText("6");
        ((EditText) edit.findViewById(R.id.mNote)).setText("改为半年");
        edit.findViewById(R.id.commit).performClick();
        waitUntil("the edit", edit::isFinishing);
        assertEquals("修改协议成功", latestToastText());
        // The edit must replace the months and note, and it must keep the picture already stored.
        stored = post("GetMemberAgreementList", "{\"Member_ID\":2001,\"Company_ID\":1541,\"PageIndex\":1,\"PageSize\":10}");
        assertTrue(stored, stored.contains("\"Months\":6") && stored.contains("改为半年"));
        assertTrue(stored, stored.matches("(?s).*\"Picture\":\"[^\"]+\\.jpg\".*"));
        StockTest.deliverOk(list, toEdit);
        // In the row text, the fee is the sum of the two price rows, 50 + 30 = 80, after the start
        // and end dates.
        waitUntil("the edited row", () -> StockTest.rowsText(rows).contains("改为半年"));
        // Six months from 2026-03-05, and the fee of the two products.
        assertTrue(StockTest.rowsText(rows), StockTest.rowsText(rows).contains("2026-03-05 2026-09-05 80 "));

        // Delete from the same popup.
        longPressFirstRow(list, rows);
        list.findViewById(R.id.delete).performClick();
        // The wait needs both the deletion toast and the edited note gone from the reloaded rows.
        waitUntil("the deletion", () -> "删除成功！".equals(latestToastText()) && !StockTest.rowsText(rows).contains("改为半年"));
        stored = post("GetMemberAgreementList", "{\"Member_ID\":2001,\"Company_ID\":1541,\"PageIndex\":1,\"PageSize\":10}");
        assertFalse(stored, stored.contains("改为半年"));
    }

    /**
     * Tab 7 with the OnlySell button leads to the competitor tab, whose submit button starts
     * Compete_Agreement_Add. The test checks what the server stores and then the reloaded tab
     * rows.
     */
    @Test
    public void competitorAgreementIsAddedFromTheCompetitorTab() throws Exception {
        final Customer2 hub = hubAfterSignIn(7);
        hub.findViewById(R.id.OnlySell).performClick();
        // Idling runs the tab switch before the submit button is looked up.
        shadowOf(hub.getMainLooper()).idle();
        View submit = StockTest.hubSubmit(hub);
        assertEquals("创建协议", ((TextView) submit).getText().toString());
        submit.performClick();
        ShadowActivity.IntentForResult toAdd = StockTest.lastStarted(hub);
        final Compete_Agreement_Add add = follow(hub, Compete_Agreement_Add.class).get();
        ((CheckBox) add.findViewById(R.id.checkbox_hj)).performClick();
        ((EditText) add.findViewById(R.id.DisplayPlace1)).setText("收银台旁");
        ((EditText) add.findViewById(R.id.EndDate)).setText("3");
        ((EditText) add.findViewById(R.id.mNote)).setText("竞品陈列费");
        ListView prices = (ListView) add.findViewById(R.id.price_lv);
        View row = row(add, prices, 0);
        row.findViewById(R.id.product_agreement).performClick();
        // pick(0) clicks the first radio button of the product picker, and the row's product field
        // then shows that product's name.
        pick(0);
        assertEquals("某品牌橙汁500ml", ((TextView) row.findViewById(R.id.product_agreement)).getText().toString());
        row.findViewById(R.id.product_PayScle).performClick();
        // The unit is chosen by its text, here a box.
        pickText("箱");
        ((TextView) row.findViewById(R.id.product_Price)).setText("80");
        add.findViewById(R.id.commit).performClick();
        waitUntil("the competitor agreement", add::isFinishing);
        assertEquals("创建协议成功", latestToastText());

        String stored = post("GetCompeteAgreementList", "{\"Member_ID\":2001,\"Company_ID\":1541,\"PageIndex\":1,\"PageSize\":10}");
        assertTrue(stored, stored.contains("某品牌橙汁500ml") && stored.contains("箱") && stored.contains("收银台旁"));

        StockTest.deliverOk(hub, toAdd);
        // The hub reloads only after the add screen's result is delivered, so the new note shows
        // up after that.
        waitUntil("the listed competitor agreement", () -> StockTest.allRowsText(hub).contains("竞品陈列费"));
    }

    /**
     * Creates a shelf agreement on tab 3 that already ran out, then renews it from the button the
     * tab shows for it. The renew screen must come back filled from the stored agreement.
     */
    @Test
    public void shelfAgreementIsCreatedAndRenewedFromItsTab() throws Exception {
        final Customer2 hub = hubAfterSignIn(3);
        // The tab fills in asynchronously, so the create button is awaited before it is clicked.
        waitUntil("the shelf tab", () -> shown(hub, "创建货架投放协议") != null);
        shown(hub, "创建货架投放协议").performClick();
        ShadowActivity.IntentForResult toCreate = StockTest.lastStarted(hub);
        final CreateDisplayAgreement create = follow(hub, CreateDisplayAgreement.class).get();
        // The keyword finds a single product, and the field shows its full name with size, as the
        // next check shows.
        fillExpiredPlaceForm(create, "橙汁", "2");
        assertEquals("橙汁500ml", ((TextView) create.findViewById(R.id.set_goods)).getText().toString());
        create.findViewById(R.id.commit).performClick();
        waitUntil("the shelf agreement", create::isFinishing);
        assertEquals("陈列协议提交成功！", latestToastText());
        String stored = post("GetMemberAgreementList", "{\"Member_ID\":2001,\"Company_ID\":1541,\"PageIndex\":1,\"PageSize\":10}");
        // The place fields are stored as one string: group 3, floor 2, length 1.5 and description
        // 入口 become 货架3组2层 * 1.5米,位置：入口.
        assertTrue(stored, stored.contains("货架3组2层 * 1.5米,位置：入口"));

        StockTest.deliverOk(hub, toCreate);
        // Its end date is yesterday, so after the reload the tab offers the 续签 button for it.
        waitUntil("the shelf agreement on its tab", () -> shown(hub, "续签") != null);

        shown(hub, "续签").performClick();
        ShadowActivity.IntentForResult toRenew = StockTest.lastStarted(hub);
        final CreateDisplayAgreement renew = follow(hub, CreateDisplayAgreement.class).get();
        assertEquals("橙汁500ml", ((TextView) renew.findViewById(R.id.set_goods)).getText().toString());
        // The renew screen splits the stored place string back into its four fields: 3, 2, 1.5 and
        // 入口.
        assertEquals("3", ((EditText) renew.findViewById(R.id.palce_goup)).getText().toString());
        assertEquals("2", ((EditText) renew.findViewById(R.id.palce_floor)).getText().toString());
        assertEquals("1.5", ((EditText) renew.findViewById(R.id.palce_loc)).getText().toString());
        assertEquals("入口", ((EditText) renew.findViewById(R.id.palce_locDe)).getText().toString());
        ((EditText) renew.findViewById(R.id.price)).setText("120");
        renew.findViewById(R.id.commit).performClick();
        waitUntil("the renewal", renew::isFinishing);
        stored = post("GetMemberAgreementList", "{\"Member_ID\":2001,\"Company_ID\":1541,\"PageIndex\":1,\"PageSize\":10}");
        // Only the price is changed, to 120, and the stored list must show it.
        assertTrue(stored, stored.contains("\"Price\":120"));
        StockTest.deliverOk(hub, toRenew);
        // After the renewal the tab no longer shows 续签, so the newer agreement is the one listed.
        waitUntil("the renewed agreement on its tab", () -> shown(hub, "续签") == null);
    }

    /** A product picker open when the create screen is recreated (the phone turned) closes, not left empty. */
    @Test
    public void aPickerOpenWhenTheScreenIsRecreatedCloses() throws Exception {
        final Customer2 hub = hubAfterSignIn(3);
        waitUntil("the shelf tab", () -> shown(hub, "创建货架投放协议") != null);
        shown(hub, "创建货架投放协议").performClick();
        // The controller is kept rather than just its activity, because recreate is called on it.
        org.robolectric.android.controller.ActivityController<CreateDisplayAgreement> create = follow(hub, CreateDisplayAgreement.class);
        create.get().findViewById(R.id.set_goods).performClick();
        shadowOf(hub.getMainLooper()).idle();
        // The product picker is open before the screen is rebuilt.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        create.recreate();
        shadowOf(hub.getMainLooper()).idle();
        // The rebuilt screen leaves the picker's dialog closed, not showing an empty picker.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        create.get().findViewById(R.id.set_goods).performClick();
        shadowOf(hub.getMainLooper()).idle();
        // A fresh click on the rebuilt screen opens a picker whose product list is on screen.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.p_list).isShown());
    }

    /** The list's pull-to-refresh header is row 0: a tap there opens nothing, a tap on a row shows it. */
    @Test
    public void aTapOnTheHeaderRowOpensNothingAndARowOpensItsDetails() throws Exception {
        // Seeds one 堆箱 agreement for customer 2001 on the server before the list is opened, so its
        // note appears in the rows.
        post("SetMemberAgreement", "{\"Action\":\"Insert\",\"Data\":{\"Member_ID\":2001,\"Member_Name\":\"西湖便利店\","
                + "\"Company_ID\":1541,\"Manager_ID\":1001,\"Type\":\"堆箱\",\"PilePlace\":\"门口\",\"BeginDate\":\"2026-12-01\","
                + "\"Months\":12,\"Note\":\"年度堆箱\",\"ProductList\":\"3001,1,50\"}}");
        Customer2 hub = hubAfterSignIn(0);
        hub.findViewById(R.id.more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fyxy).performClick();
        final AgreementList list = follow(hub, AgreementList.class).get();
        final ListView rows = (ListView) list.findViewById(R.id.argreement_list);
        waitUntil("the listed agreement", () -> StockTest.rowsText(rows).contains("年度堆箱"));
        layout(list);
        // Position 0 is the pull-to-refresh header, so tapping it must start no screen.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        // Position 1 is the first agreement, which opens Agreement_Add in details mode, with its
        // own title and a hidden commit button.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        final Agreement_Add details = follow(list, Agreement_Add.class).get();
        assertEquals("费用协议详情", ((TextView) details.findViewById(R.id.agreement_add_title)).getText().toString());
        final EditText months = (EditText) details.findViewById(R.id.EndDate);
        // The details load asynchronously; once the months read 12, the pile place field must hold
        // the seeded place.
        waitUntil("the agreement's data", () -> "12".equals(months.getText().toString()));
        assertEquals("门口", ((EditText) details.findViewById(R.id.PilePlace1)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.commit).getVisibility());
    }

    /**
     * Seeds a freezer agreement on asset 5001 that began 30 days ago and ended yesterday. The test
     * renews it from tab 2 and checks that the renewal is a new record carrying the same asset and
     * place, with the new price.
     */
    @Test
    public void freezerAgreementIsRenewedWithItsAsset() throws Exception {
        // A freezer agreement on the asset 冰柜BG-001 that ran out yesterday, its place written as the
        // create screen writes it.
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.DAY_OF_MONTH, -30);
        String first = post("SetMemberAgreement", "{\"Action\":\"Insert\",\"Data\":{\"Member_ID\":2001,\"Member_Name\":\"西湖便利店\","
                + "\"Company_ID\":1541,\"Manager_ID\":1001,\"Type\":\"冰冻化\",\"BeginDate\":\"" + day.format(monthAgo.getTime()) + " 00:00:01\","
                + "\"EndDate\":\"" + day.format(yesterday.getTime()) + " 23:59:59\",\"Product_Name\":\"橙汁500ml\",\"Num\":4,"
                + "\"Place\":\"冰机2组3层 * 1.2米，位置：收银台旁\",\"Price\":100,\"PayCycle\":\"月\",\"PayDesc\":\"月结\","
                + "\"Note\":\"冰柜陈列\",\"Asset_ID\":5001,\"Asset_Name\":\"冰柜BG-001\"}}");
        // The insert reply's Result is the new agreement's ID, kept to tell the renewal apart from
        // it.
        int firstId = com.google.gson.JsonParser.parseString(first).getAsJsonObject().get("Result").getAsInt();

        final Customer2 hub = hubAfterSignIn(2);
        // Both the renew button and the asset's name must be on the tab before the renewal starts.
        waitUntil("the freezer agreement on its tab", () -> shown(hub, "续签") != null);
        assertNotNull(shown(hub, "冰柜BG-001"));
        shown(hub, "续签").performClick();
        ShadowActivity.IntentForResult toRenew = StockTest.lastStarted(hub);
        final CreateBingdonghuaAgreement renew = follow(hub, CreateBingdonghuaAgreement.class).get();
        assertEquals("冰柜BG-001", ((TextView) renew.findViewById(R.id.icc)).getText().toString());
        assertEquals("橙汁500ml", ((TextView) renew.findViewById(R.id.set_goods)).getText().toString());
        // The place 冰机2组3层 * 1.2米，位置：收银台旁 is split back into group 2, floor 3, length 1.2 and the
        // description after the colon.
        assertEquals("2", ((EditText) renew.findViewById(R.id.palce_goup)).getText().toString());
        assertEquals("3", ((EditText) renew.findViewById(R.id.palce_floor)).getText().toString());
        assertEquals("1.2", ((EditText) renew.findViewById(R.id.palce_loc)).getText().toString());
        assertEquals("收银台旁", ((EditText) renew.findViewById(R.id.palce_locDe)).getText().toString());
        ((EditText) renew.findViewById(R.id.price)).setText("120");
        renew.findViewById(R.id.commit).performClick();
        waitUntil("the renewal", renew::isFinishing);

        // The lookup by the 冰冻化 keyword returns one agreement as Result, which must be the
        // renewal.
        com.google.gson.JsonObject latest = com.google.gson.JsonParser.parseString(post("GetMemberAgreement",
                "{\"Member_ID\":2001,\"Company_ID\":1541,\"Keywords\":\"冰冻化\"}")).getAsJsonObject().getAsJsonObject("Result");
        // A different ID shows the renewal was stored as a new agreement rather than by changing
        // the old one.
        assertTrue(latest.toString(), latest.get("ID").getAsInt() != firstId);
        assertEquals(latest.toString(), 5001, latest.get("Asset_ID").getAsInt());
        assertEquals(latest.toString(), "冰柜BG-001", latest.get("Asset_Name").getAsString());
        assertEquals(latest.toString(), "冰机2组3层 * 1.2米，位置：收银台旁", latest.get("Place").getAsString());
        assertEquals(latest.toString(), 120, latest.get("Price").getAsInt());
        StockTest.deliverOk(hub, toRenew);
        // Once the result is delivered the tab reloads and offers no renewal, because the listed
        // agreement has not yet ended.
        waitUntil("the renewed agreement on its tab", () -> shown(hub, "续签") == null);
    }

    /** A typed agreement keeps the quantity typed for it, and its renewal refreshes the 堆箱 tab. */
    @Test
    public void stackAgreementShowsItsQuantityAndIsRenewedFromItsTab() throws Exception {
        // Tab 1 lists stack (堆箱) agreements. The one created here ran out yesterday, and the
        // quantity 8 typed for it must survive the create, the tab display and the renewal.
        final Customer2 hub = hubAfterSignIn(1);
        waitUntil("the stack tab", () -> shown(hub, "创建堆箱投放协议") != null);
        shown(hub, "创建堆箱投放协议").performClick();
        ShadowActivity.IntentForResult toCreate = StockTest.lastStarted(hub);
        final CreateDuixiangAgrement create = follow(hub, CreateDuixiangAgrement.class).get();
        fillExpiredPlaceForm(create, "乌龙", "8");
        create.findViewById(R.id.commit).performClick();
        waitUntil("the stack agreement", create::isFinishing);
        com.google.gson.JsonObject stored = com.google.gson.JsonParser.parseString(post("GetMemberAgreement",
                "{\"Member_ID\":2001,\"Company_ID\":1541,\"Keywords\":\"堆箱\"}")).getAsJsonObject().getAsJsonObject("Result");
        // The keyword 乌龙 resolved to the full product name, and Num keeps the typed 8.
        assertEquals(stored.toString(), "乌龙茶500ml", stored.get("Product_Name").getAsString());
        assertEquals(stored.toString(), 8, stored.get("Num").getAsInt());

        StockTest.deliverOk(hub, toCreate);
        waitUntil("the stack agreement on its tab", () -> shown(hub, "续签") != null);
        // The tab shows the quantity with its unit, 8 becoming 8件.
        assertNotNull(shown(hub, "8件"));
        shown(hub, "续签").performClick();
        ShadowActivity.IntentForResult toRenew = StockTest.lastStarted(hub);
        final CreateDuixiangAgrement renew = follow(hub, CreateDuixiangAgrement.class).get();
        // The renew screen starts with the stored quantity already in num.
        assertEquals("8", ((EditText) renew.findViewById(R.id.num)).getText().toString());
        renew.findViewById(R.id.commit).performClick();
        waitUntil("the renewal", renew::isFinishing);
        StockTest.deliverOk(hub, toRenew);
        waitUntil("the renewed agreement on its tab", () -> shown(hub, "续签") == null);
        // The renewed agreement is listed with the same quantity.
        assertNotNull(shown(hub, "8件"));
    }

    /** The renewal of an expired 广宣 agreement refreshes its tab. */
    @Test
    public void adAgreementIsRenewedFromItsTab() throws Exception {
        // Seeds a 广宣 agreement whose end date is yesterday, so tab 4 offers its renewal. The renew
        // screen is committed with its fields as loaded.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        String end = new java.text.SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
        post("SetMemberAgreement", "{\"Action\":\"Insert\",\"Data\":{\"Member_ID\":2001,\"Member_Name\":\"西湖便利店\","
                + "\"Company_ID\":1541,\"Manager_ID\":1001,\"Type\":\"广宣\",\"BeginDate\":\"2026-01-01 00:00:01\","
                + "\"EndDate\":\"" + end + " 23:59:59\",\"Product_Name\":\"门头海报\",\"Price\":50,\"PayCycle\":\"月\","
                + "\"PayDesc\":\"月结\",\"Note\":\"海报\"}}");
        final Customer2 hub = hubAfterSignIn(4);
        waitUntil("the ad agreement on its tab", () -> shown(hub, "续签") != null);
        shown(hub, "续签").performClick();
        ShadowActivity.IntentForResult toRenew = StockTest.lastStarted(hub);
        final CreateOnlySellAgreement renew = follow(hub, CreateOnlySellAgreement.class).get();
        renew.findViewById(R.id.commit).performClick();
        waitUntil("the renewal", renew::isFinishing);
        StockTest.deliverOk(hub, toRenew);
        // Delivering the result reloads tab 4, which then has no expired agreement to renew.
        waitUntil("the renewed agreement on its tab", () -> shown(hub, "续签") == null);
    }

    /**
     * 不签协议，直接记录拜访 marks the customer: the tab then lists its visits, and a long press offers to
     * delete the visit pressed, on the header row none. A mark that the server refuses says why.
     */
    @Test
    public void aCustomerMarkedWithoutAnAgreementListsItsVisitsAndDeletesThePressedOne() throws Exception {
        // Seeds two visits for customer 2001 on consecutive days. The note takes the day's
        // character from the two-character string, so day 1 gets 堆箱一 and day 2 gets 堆箱二.
        for (int day = 1; day <= 2; day++) {
            post("SetVisit", "{\"Company_ID\":1541,\"Manager_ID\":1001,\"Data\":{\"Member_ID\":2001,\"Manager_ID\":1001,"
                    + "\"Manager_Name\":\"张伟\",\"Type\":\"堆箱\",\"Note\":\"堆箱" + "一二".charAt(day - 1) + "\",\"Picture\":\"\",\"Sound\":\"\","
                    + "\"AddDateTime\":\"2026-12-0" + day + " 10:00:00\"}}");
        }
        final Customer2 hub = hubAfterSignIn(1);
        // A second hub for customer 2002 is opened on tab 1. The customer is then deleted on the
        // server before the mark is clicked, so the server refuses the mark and the toast carries
        // its error.
        Intent other = new Intent(hub, Customer2.class).putExtra("Member_Id", 2002).putExtra("Member_Name", "文三路超市")
                .putExtra("Manager_ID", 1002).putExtra("Type", 1);
        final Customer2 goneHub = Robolectric.buildActivity(Customer2.class, other).setup().get();
        waitUntil("the other customer's stack tab", () -> shown(goneHub, "不签协议，直接记录拜访") != null);
        post("SetMember", "{\"Company_ID\":1541,\"Manager_ID\":1002,\"Action\":\"Delete\",\"Data\":{\"ID\":2002}}");
        shown(goneHub, "不签协议，直接记录拜访").performClick();
        waitUntil("the refusal", () -> "错误：没有该客户".equals(latestToastText()));

        waitUntil("the stack tab", () -> shown(hub, "不签协议，直接记录拜访") != null);
        shown(hub, "不签协议，直接记录拜访").performClick();
        // The list is found through the CustomerDuixiangFragment among the hub's fragments; if
        // there were several, the last one would win.
        ListView found = null;
        for (android.support.v4.app.Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.galdalor.ruitian.Fragment.CustomerDuixiangFragment) found = (ListView) f.getView().findViewById(R.id.lisView);
        }
        final ListView rows = found;
        // Visits are expected newest first, so 堆箱二 comes before 堆箱一.
        waitUntil("the visits", () -> rows.getAdapter() != null && texts(rows, R.id.visitedText2).equals(java.util.Arrays.asList("堆箱二", "堆箱一")));
        // Position 0 is the header: the listener still consumes the press, and the test opens no
        // dialog for it.
        assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0));
        // Header count plus one is the second visit row, the older 堆箱一. Its dialog's first item
        // and then the positive button delete it, leaving only 堆箱二.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, rows.getHeaderViewsCount() + 1, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the deletion", () -> texts(rows, R.id.visitedText2).equals(java.util.Collections.singletonList("堆箱二")));
    }

    /** A hub left before its typed tabs' agreement lookups and its mark answer takes their replies quietly. */
    @Test
    public void aHubLeftBeforeItsTabsLoadTakesTheirRepliesQuietly() throws Exception {
        // The first sign-in leaves the session in place, so the hub built below needs no sign-in
        // of its own.
        hubAfterSignIn(1);
        // Threads alive before the hub are recorded so only those started after can be joined.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception thrown on any thread is collected instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            synchronized (server) { // the server answers once the hub is gone
                org.robolectric.android.controller.ActivityController<Customer2> hub = Robolectric.buildActivity(Customer2.class, hubIntent(1)).setup();
                shown(hub.get(), "不签协议，直接记录拜访").performClick();
                // The hub is paused, stopped and destroyed while the lock is held, so the replies
                // to its tab loads and its mark come only after destroy.
                hub.pause().stop().destroy();
            }
            // Joining the worker threads started since the snapshot, then idling the main looper,
            // runs every callback they posted, so a late crash on either side is caught.
            joinWorkersSince(before);
            shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
        } finally {
            // The previous handler is put back even when the block throws, so later tests report
            // crashes normally.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // The collected list prints as [] only when nothing was thrown.
        assertEquals("[]", crashes.toString());
    }

    /** Picks the product found by the keyword and fills a place agreement that ran out yesterday. */
    private static void fillExpiredPlaceForm(Activity create, String product, String num) throws Exception {
        // Opens the product search, picks the keyword's single match and fills the place fields
        // with group 3, floor 2, length 1.5 and 入口. The begin date is 30 days ago and the end date
        // yesterday, so the saved agreement has already ended and its tab offers 续签.
        create.findViewById(R.id.set_goods).performClick();
        pickProduct(create, product);
        ((EditText) create.findViewById(R.id.num)).setText(num);
        ((EditText) create.findViewById(R.id.palce_goup)).setText("3");
        ((EditText) create.findViewById(R.id.palce_floor)).setText("2");
        ((EditText) create.findViewById(R.id.palce_loc)).setText("1.5");
        ((EditText) create.findViewById(R.id.palce_locDe)).setText("入口");
        ((EditText) create.findViewById(R.id.price)).setText("100");
        ((EditText) create.findViewById(R.id.PayDesc)).setText("月结");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.DAY_OF_MONTH, -30);
        setDate(create, R.id.set_start_date, monthAgo);
        setDate(create, R.id.set_end_date, yesterday);
    }

    /** In the open product search: searches the keyword, ticks the first result, confirms. */
    private static void pickProduct(Activity a, String keyword) throws Exception {
        // Idling lets the click that opened the search build its dialog, which is then the latest
        // dialog.
        shadowOf(a.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.search_text)).setText(keyword);
        // After this click the list is awaited until it holds exactly one product; a keyword that
        // matches more or none makes the wait fail.
        d.findViewById(R.id.btn_cancel_search).performClick();
        ListView products = (ListView) d.findViewById(R.id.p_list);
        waitUntil("the products", () -> products.getAdapter().getCount() == 1);
        // The single result is position 0, and p_submit confirms the choice back to the screen.
        products.performItemClick(null, 0, 0);
        d.findViewById(R.id.p_submit).performClick();
    }

    private static void setDate(Activity a, int button, Calendar day) {
        a.findViewById(button).performClick();
        // The button's click must open a DatePickerDialog as the latest dialog, or the cast fails.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as updateDate expects, so they pass straight through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted, so the chosen date is in place when this
        // returns.
        shadowOf(a.getMainLooper()).idle();
    }

    /** A shown view on the hub with the given text, in any tab's list rows or layout. */
    private static View shown(Activity a, String text) {
        // FIND_VIEWS_WITH_TEXT matches by contained text, so the loop keeps only views whose whole
        // text equals the given one and that are on screen. It returns the first of them, or null
        // when none matches.
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        return null;
    }

    private Customer2 hubAfterSignIn(int tab) throws Exception {
        // Sign-in is followed by a sync that ends with the 更新成功 toast.
        MainNewActivity main = signIn("zhangwei", "123456").get();
        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));
        // The visit round (拜访) locates the colleague before a customer's hub is opened.
        main.getSupportFragmentManager().findFragmentById(R.id.fragment_work).getView().findViewById(R.id.bf).performClick();
        follow(main, ShopActivity.class);
        waitUntil("the location", () -> ShopActivity.bdLocation != null);
        return openHub(tab);
    }

    private void longPressFirstRow(AgreementList list, ListView rows) throws Exception {
        layout(list);
        // Rows come after the header rows, so the first data row's position equals the header
        // count.
        int first = rows.getHeaderViewsCount();
        View row = rows.getChildAt(first);
        assertNotNull(row);
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, first, 0);
        // The long press shows the button_Popu panel that holds the updata and delete buttons.
        assertEquals(View.VISIBLE, list.findViewById(R.id.button_Popu).getVisibility());
    }

    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // An exact 1080×4000 measure gives lists and grids room to create their child views, which
        // getChildAt depends on.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        // Idling runs anything posted during the layout.
        shadowOf(a.getMainLooper()).idle();
    }

    /** The price list sits in a scroll view that shows one row, so rows are bound as the adapter binds them. */
    private static View row(Activity a, ListView lv, int i) {
        // The check fails with the row index when the row does not exist yet, for example row 1
        // before add_item was clicked on row 0.
        assertTrue("price row " + i, lv.getAdapter().getCount() > i);
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Picks the n-th product and the unit 瓶 in the row's pickers, then types the price. */
    private void fillPriceRow(Activity a, ListView prices, int i, int product, String price) {
        // The same bound row view is used for every click and check below, so they all act on one
        // row.
        View row = row(a, prices, i);
        row.findViewById(R.id.product_agreement).performClick();
        pick(product);
        row.findViewById(R.id.product_PayScle).performClick();
        pickText("瓶");
        ((TextView) row.findViewById(R.id.product_Price)).setText(price);
        // The unit field must read 瓶 after the unit picker closes.
        assertEquals("瓶", ((TextView) row.findViewById(R.id.product_PayScle)).getText().toString());
    }

    private static void pick(int n) {
        Dialog d = ShadowDialog.getLatestDialog();
        RadioGroup g = (RadioGroup) d.findViewById(R.id.radio_group);
        ((RadioButton) g.getChildAt(2 * n)).performClick();
        d.findViewById(R.id.ok).performClick();
    }

    private static void pickText(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        RadioGroup g = (RadioGroup) d.findViewById(R.id.radio_group);
        // Every RadioButton whose text equals the given one is clicked. If none matches, ok is
        // still clicked with no new choice made.
        for (int k = 0; k < g.getChildCount(); k++) {
            if (g.getChildAt(k) instanceof RadioButton && text.equals(((RadioButton) g.getChildAt(k)).getText().toString())) {
                ((RadioButton) g.getChildAt(k)).performClick();
            }
        }
        d.findViewById(R.id.ok).performClick();
    }

    private static void writePhoto(File file) throws Exception {
        // The parent folders are created first, then a 64×48 red bitmap is written as a JPEG at
        // quality 90 to the screen's camera path.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private Customer2 openHub(int tab) {
        // setup runs the create, start and resume steps; idling then lets the tabs post their
        // first loads.
        Customer2 hub = Robolectric.buildActivity(Customer2.class, hubIntent(tab)).setup().get();
        shadowOf(hub.getMainLooper()).idle();
        return hub;
    }

    /** The intent that opens customer 2001's hub on the given tab, as its list row does. */
    private static Intent hubIntent(int tab) {
        // The Type extra chooses the hub's tab, and Manager_ID 1002 goes with customer 2001.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Customer2.class);
        intent.putExtra("Member_Id", 2001);
        intent.putExtra("Member_Name", "西湖便利店");
        intent.putExtra("Member_Address", "杭州市西湖区文三路100号");
        intent.putExtra("Manager_ID", 1002);
        intent.putExtra("Type", tab);
        return intent;
    }
}
