/*
 * Robolectric tests that drive ordering screen by screen: they place an order for customer 2001
 * through the catalogue, product page, cart and order screen; they open an order from the order
 * list, copy it, cancel the copy and mark it delivered; and they check that an empty cart, a
 * product without a quantity or a missing distributor is refused. Each test signs in, waits for
 * the sync toast, then clicks views and hands activity results across by hand with receiveResult.
 * The outcome is then checked on the server through the private order and orders helpers, which
 * wrap post calls to GetOrder and GetOrderList.
 */
package com.galdalor.ruitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalor.ruitian.Fragment.OrderAllFragment;
import com.galdalor.ruitian.activity.AddressActivity;
import com.galdalor.ruitian.activity.ManifestActivity;
import com.galdalor.ruitian.activity.ManifestForActivity;
import com.galdalor.ruitian.activity.OrderActivity;
import com.galdalor.ruitian.activity.OrderDetails;
import com.galdalor.ruitian.activity.OrderForActivity;
import com.galdalor.ruitian.activity.ProductActivity;
import com.galdalor.ruitian.activity.PurchaseOrderActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The catalogue, the cart, submitting an order; the order lists and an order's operations. */
public class OrderTest extends AppTestBase {

    @Test
    public void aColleaguePlacesAnOrderOfTwoProductsForACustomer() throws Exception {
        // The later steps start only after the 更新成功 toast has shown, so they do not run while the
        // sign-in sync is still going.
        signIn("lina", "123456");
        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));

        // As Customer2's order tab opens the catalogue for customer 2001.
        Intent forCustomer = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderForActivity.class);
        // These extras open the catalogue for one customer. The Manager_ID given here, 1002, is
        // the one later checked on the stored order.
        forCustomer.putExtra("Member_Id", 2001);
        forCustomer.putExtra("Member_Name", "西湖便利店");
        forCustomer.putExtra("Member_Address", "杭州市西湖区文三路100号");
        forCustomer.putExtra("Manager_ID", 1002);
        forCustomer.putExtra("flag", 1);
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked straight away.
        final OrderForActivity catalogue = Robolectric.buildActivity(OrderForActivity.class, forCustomer).setup().get();
        assertEquals("西湖便利店", ((TextView) catalogue.findViewById(R.id.order_for_title)).getText().toString());
        final RecyclerView products = (RecyclerView) catalogue.findViewById(R.id.order_for_products);
        // Product rows exist only once the RecyclerView has laid out the list, so the test polls
        // its child count.
        waitUntil("the catalogue", () -> products.getChildCount() > 0);

        // The chosen names are kept in pick order and later compared with the order's OrderItems.
        String[] picked = new String[2];
        // Two products are picked: add is clicked once for the first and twice for the second. The
        // stored quantities are then 1.0 and 2.0.
        for (int n = 0; n < 2; n++) {
            products.getChildAt(n).findViewById(R.id.choose_goods_checkbox_layout).performClick();
            ProductActivity product = follow(catalogue, ProductActivity.class).get();
            picked[n] = ((TextView) product.findViewById(R.id.product_name)).getText().toString();
            product.findViewById(R.id.choose_goods_add).performClick();
            if (n == 1) {
                product.findViewById(R.id.choose_goods_add).performClick();
            }
            // Putting the product into the cart must close the product page.
            product.findViewById(R.id.incart).performClick();
            assertTrue(product.isFinishing());
        }
        catalogue.findViewById(R.id.order_for_cart).performClick();
        // The intent is read before follow takes up the activity. It is kept so that result 5 can
        // be fed back to the catalogue at the end.
        Intent manifestIntent = shadowOf(catalogue).peekNextStartedActivityForResult().intent;
        final ManifestForActivity manifest = follow(catalogue, ManifestForActivity.class).get();
        assertEquals("西湖便利店", ((TextView) manifest.findViewById(R.id.kehu)).getText().toString());

        // The distributor.
        manifest.findViewById(R.id.peisongshang_c).performClick();
        // Idling the main looper lets the click's dialog be shown before it is fetched.
        shadowOf(manifest.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        final ListView distributors = (ListView) dialog.findViewById(R.id.p_list);
        // The distributor list fills later, so the test waits for a non-empty adapter.
        waitUntil("the distributors", () -> distributors.getAdapter().getCount() > 0);
        // A row is built with getView and no convertView. It serves both to read the name and as
        // the clicked view.
        View row = distributors.getAdapter().getView(0, null, distributors);
        String distributor = ((TextView) row.findViewById(R.id.distributor_name)).getText().toString();
        distributors.performItemClick(row, 0, 0);
        dialog.findViewById(R.id.p_submit).performClick();
        shadowOf(manifest.getMainLooper()).idle();
        assertEquals(distributor, ((TextView) manifest.findViewById(R.id.peisongshang)).getText().toString());

        // The delivery address: another receiver than the default one, kept after the page returns.
        post("SetMemberAdress", "{\"Action\":\"Insert\",\"Data\":{\"Member_ID\":2001,\"Name\":\"王店长\","
                + "\"Mobile\":\"13900000011\",\"Address\":\"杭州市西湖区文三路102号\",\"IsDefault\":false}}");
        // The address stored just before adds a second, non-default receiver for customer 2001.
        // The address list should therefore show two entries.
        manifest.findViewById(R.id.info).performClick();
        Intent addressIntent = shadowOf(manifest).peekNextStartedActivityForResult().intent;
        final AddressActivity addresses = follow(manifest, AddressActivity.class).get();
        final ListView addressList = (ListView) addresses.findViewById(R.id.address_list);
        waitUntil("the addresses", () -> addressList.getAdapter() != null && addressList.getAdapter().getCount() == 2);
        // A row title is the name, two spaces, then the mobile number. indexOf finds the row of
        // the non-default address.
        int at = texts(addressList, R.id.record_title).indexOf("王店长  13900000011");
        addressList.performItemClick(addressList.getAdapter().getView(at, null, addressList), at, 0);
        waitUntil("the address page's return", () -> addresses.isFinishing());
        // The address page returns code 3. The result is delivered to the order screen by hand
        // with receiveResult.
        assertEquals(3, shadowOf(addresses).getResultCode());
        shadowOf(manifest).receiveResult(addressIntent, 3, shadowOf(addresses).getResultIntent());
        // The short sleep and the following idle let work that follows the result finish before
        // the receiver name is read.
        Thread.sleep(500);
        shadowOf(manifest.getMainLooper()).idle();
        assertEquals("王店长", ((TextView) manifest.findViewById(R.id.name)).getText().toString());

        // Lin_Cashier submits the order. Success shows 提交成功, closes the screen and sets result
        // code 5.
        manifest.findViewById(R.id.Lin_Cashier).performClick();
        waitUntil("the submit", () -> manifest.isFinishing());
        assertEquals("提交成功", latestToastText());
        assertEquals(5, shadowOf(manifest).getResultCode());

        // Exactly one open (Status 1) order for 2001 is expected, so no other order for that
        // customer may exist in this test's data.
        JsonArray orders = orders("{\"Status\":1,\"Member_ID\":2001}");
        assertEquals(1, orders.size());
        JsonObject order = orders.get(0).getAsJsonObject();
        assertEquals(1002, order.get("Manager_ID").getAsInt());
        assertEquals("王店长", order.get("ReceiveName").getAsString());
        assertEquals(distributor, order.get("SellMember_Name").getAsString());
        JsonArray items = order.getAsJsonArray("OrderItems");
        assertEquals(2, items.size());
        // Items come back in pick order: the first product with quantity 1, the second with 2.
        assertEquals(picked[0], items.get(0).getAsJsonObject().get("Product_Name").getAsString());
        assertEquals(1.0, items.get(0).getAsJsonObject().get("Quantity").getAsDouble(), 0.001);
        assertEquals(picked[1], items.get(1).getAsJsonObject().get("Product_Name").getAsString());
        assertEquals(2.0, items.get(1).getAsJsonObject().get("Quantity").getAsDouble(), 0.001);

        // Result 5 closes the catalogue too.
        shadowOf(catalogue).receiveResult(manifestIntent, 5, null);
        assertTrue(catalogue.isFinishing());
    }

    @Test
    public void theOrderIsListedCopiedTheCopyCancelledAndASupervisorDelivers() throws Exception {
        // This order is stored straight through the server, not through the screens, so the test
        // begins from a known order id.
        String id = placeOrder();
        MainNewActivity main = signIn("lina", "123456").get();
        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));
        main.findViewById(R.id.dd).performClick();
        PurchaseOrderActivity purchase = follow(main, PurchaseOrderActivity.class).get();
        OrderAllFragment all = null;
        // The purchase screen holds several fragments. The last OrderAllFragment among them
        // supplies the list.
        for (Fragment f : purchase.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderAllFragment) {
                all = (OrderAllFragment) f;
            }
        }
        final ListView list = (ListView) all.getView().findViewById(R.id.lisView);
        // rows unwraps a header adapter, so the count and positions cover only order rows.
        waitUntil("the order list", () -> rows(list).getCount() > 0);
        assertEquals(1, rows(list).getCount());
        View row = rows(list).getView(0, null, list);
        assertEquals("西湖便利店", ((TextView) row.findViewById(R.id.member)).getText().toString());
        row.performClick();

        final OrderDetails details = follow(purchase, OrderDetails.class).get();
        final TextView state = (TextView) details.findViewById(R.id.order_state);
        // The state reads 新订单 only once the order has loaded. Until then the id and buttons are
        // not checked.
        waitUntil("the order", () -> "新订单".equals(state.getText().toString()));
        assertEquals(id, ((TextView) details.findViewById(R.id.order_id)).getText().toString());
        // For lina the deliver button stays hidden. For the supervisor below it is visible.
        assertEquals(View.GONE, details.findViewById(R.id.submit).getVisibility());

        // Its lines.
        details.findViewById(R.id.order_list).performClick();
        OrderActivity lines = follow(details, OrderActivity.class).get();
        final ListView lineList = (ListView) lines.findViewById(R.id.order_lines_list);
        // The two lines come from the two '#'-separated entries in placeOrder's Array_ID.
        waitUntil("the lines", () -> lineList.getAdapter().getCount() == 2);

        // Copy it, and cancel the copy.
        details.findViewById(R.id.copy_order).performClick();
        // The copy asks for confirmation first. confirm presses its positive button.
        confirm();
        waitUntil("the copy", () -> "复制成功".equals(latestToastText()));
        // A copy that succeeds opens a second OrderDetails for the new order.
        final OrderDetails copy = follow(details, OrderDetails.class).get();
        final TextView copyState = (TextView) copy.findViewById(R.id.order_state);
        waitUntil("the copy's details", () -> "新订单".equals(copyState.getText().toString()));
        final String copyId = ((TextView) copy.findViewById(R.id.order_id)).getText().toString();
        assertTrue(!copyId.equals(id));
        copy.findViewById(R.id.delete_order).performClick();
        confirm();
        waitUntil("the cancel", () -> copy.isFinishing());
        // Cancelling sets the copy's Status to 0. The original keeps Status 1.
        assertEquals(0, order(copyId).get("Status").getAsInt());
        assertEquals(1, order(id).get("Status").getAsInt());

        // A supervisor marks the original delivered.
        signIn("zhangwei", "123456");
        // As zhangwei, the original order is opened directly from its id extra, without going
        // through the list.
        Intent open = new Intent(details, OrderDetails.class).putExtra("id", id);
        final OrderDetails boss = Robolectric.buildActivity(OrderDetails.class, open).setup().get();
        final TextView bossState = (TextView) boss.findViewById(R.id.order_state);
        waitUntil("the order", () -> "新订单".equals(bossState.getText().toString()));
        assertEquals(View.VISIBLE, boss.findViewById(R.id.submit).getVisibility());
        boss.findViewById(R.id.submit).performClick();
        confirm();
        waitUntil("the delivery", () -> boss.isFinishing());
        // Delivering sets Status 4 and closes the screen.
        assertEquals(4, order(id).get("Status").getAsInt());
    }

    @Test
    public void theOrderScreensRefuseAnIncompleteOrder() throws Exception {
        signIn("lina", "123456");
        waitUntil("the sync", () -> "更新成功".equals(latestToastText()));
        // Unlike the first test, no Manager_ID, address or flag extras are given.
        Intent forCustomer = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderForActivity.class);
        forCustomer.putExtra("Member_Id", 2001);
        forCustomer.putExtra("Member_Name", "西湖便利店");
        final OrderForActivity catalogue = Robolectric.buildActivity(OrderForActivity.class, forCustomer).setup().get();
        final RecyclerView products = (RecyclerView) catalogue.findViewById(R.id.order_for_products);
        waitUntil("the catalogue", () -> products.getChildCount() > 0);

        // An empty cart opens no order screen.
        catalogue.findViewById(R.id.order_for_cart).performClick();
        // An empty cart shows only a toast, and no activity is started.
        assertEquals("购物车为空", latestToastText());
        assertEquals(null, shadowOf(catalogue).getNextStartedActivity());

        // A product with no quantity stays out of the cart.
        products.getChildAt(0).findViewById(R.id.choose_goods_checkbox_layout).performClick();
        ProductActivity product = follow(catalogue, ProductActivity.class).get();
        // Without any add click the product page refuses with a toast and stays open. One add
        // click is then enough.
        product.findViewById(R.id.incart).performClick();
        assertEquals("请至少添加一件商品", latestToastText());
        assertFalse(product.isFinishing());
        product.findViewById(R.id.choose_goods_add).performClick();
        product.findViewById(R.id.incart).performClick();
        assertTrue(product.isFinishing());

        // Without a distributor nothing is sent.
        catalogue.findViewById(R.id.order_for_cart).performClick();
        final ManifestForActivity manifest = follow(catalogue, ManifestForActivity.class).get();
        final TextView name = (TextView) manifest.findViewById(R.id.name);
        // The order screen has loaded once the default receiver 陈老板 is filled in.
        waitUntil("the default address", () -> "陈老板".equals(name.getText().toString()));
        // A distributor tapped, then 取消: none is kept.
        tapADistributorAndCancel(manifest);
        manifest.findViewById(R.id.Lin_Cashier).performClick();
        assertEquals("请选择配送商", latestToastText());
        // The sleep and idle give a submit the chance to run. The screen must then still be open,
        // and no order may exist for 2001.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(manifest.isFinishing());
        assertEquals(0, orders("{\"Status\":1,\"Member_ID\":2001}").size());

        // The same on the order screen that the catalogue opens without a customer.
        final OrderForActivity plain = Robolectric.buildActivity(OrderForActivity.class).setup().get();
        plain.findViewById(R.id.order_for_cart).performClick();
        ManifestActivity order = follow(plain, ManifestActivity.class).get();
        order.findViewById(R.id.kehu_c).performClick();
        Intent chooser = shadowOf(order).getNextStartedActivity();
        // Result code 2 with id and name extras stands in the customer chooser's answer, so
        // customer 2001 is set.
        shadowOf(order).receiveResult(chooser, 2, new Intent().putExtra("id", 2001).putExtra("name", "西湖便利店"));
        tapADistributorAndCancel(order);
        order.findViewById(R.id.Lin_Cashier).performClick();
        assertEquals("请选择配送商", latestToastText());
        assertFalse(order.isFinishing());
    }

    /**
     * Selects the first distributor, then closes the dialog with p_close. The distributor field
     * must stay empty, so a selection is kept only through p_submit.
     */
    private static void tapADistributorAndCancel(Activity manifest) throws Exception {
        manifest.findViewById(R.id.peisongshang_c).performClick();
        shadowOf(manifest.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        final ListView distributors = (ListView) dialog.findViewById(R.id.p_list);
        waitUntil("the distributors", () -> distributors.getAdapter().getCount() > 0);
        distributors.performItemClick(distributors.getAdapter().getView(0, null, distributors), 0, 0);
        dialog.findViewById(R.id.p_close).performClick();
        shadowOf(manifest.getMainLooper()).idle();
        assertEquals("", ((TextView) manifest.findViewById(R.id.peisongshang)).getText().toString());
    }

    /**
     * Idles once so the confirmation dialog is shown, presses its positive button, then idles
     * again so the click's work runs.
     */
    private static void confirm() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * A list with header or footer views wraps its adapter in HeaderViewListAdapter. The wrapped
     * adapter is returned so that counts and positions cover only data rows.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Lina's order for customer 2001, through the server as the order screen sends it. */
    private String placeOrder() throws Exception {
        // Stores the order as the order screen would send it. Array_ID holds two '#'-separated
        // lines. Code 0 is required, and Result carries the new order id.
        JsonObject r = JsonParser.parseString(post("SetOrder", "{\"Action\":\"Insert\",\"Data\":{\"Action\":\"Insert\","
                + "\"Type\":1,\"OrderType\":\"Buy\",\"Member_ID\":2001,\"Member_Name\":\"西湖便利店\",\"Manager_ID\":1002,"
                + "\"OperationID\":1002,\"ReceiveName\":\"陈老板\",\"SellMember_ID\":2006,\"SellMember_Name\":\"杭州瑞丰商贸\","
                + "\"Array_ID\":\"3001,1,5.5,1.0#3003,1,3.5,2.0\"}}")).getAsJsonObject();
        assertEquals(0, r.get("Code").getAsInt());
        return r.get("Result").getAsString();
    }

    /**
     * GetOrder takes the id as OrderID and returns the order under Result.
     */
    private JsonObject order(String id) throws Exception {
        return JsonParser.parseString(post("GetOrder", "{\"OrderID\":\"" + id + "\"}")).getAsJsonObject()
                .getAsJsonObject("Result");
    }

    /**
     * GetOrderList takes the raw query JSON and returns the matching orders under Results.
     */
    private JsonArray orders(String query) throws Exception {
        return JsonParser.parseString(post("GetOrderList", query)).getAsJsonObject().getAsJsonArray("Results");
    }
}
