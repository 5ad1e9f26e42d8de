/*
 * Sends one GetOrder request for the "order_id" extra, keeps the returned order, copies its item
 * list into items and shows its Price as the total. MyAdapter renders one plain record row per
 * item from items, so the list refreshes only after notifyDataSetChanged. A loading dialog stays
 * up until the callback arrives.
 */
package com.galdalor.ruitian.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ViewHolder;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.Util.webServiceHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单的商品清单（GetOrder 的 OrderItems），订单号在 "order_id"。
 */
public class OrderActivity extends BaseActivity {
    private ImageView head_ig;
    private ListView listView;
    private TextView totalView;
    private String orderId;
    /**
     * The last successful GetOrder result; its Price is shown as the order total.
     */
    private OrderLines order;
    /**
     * Backing list of MyAdapter; it is cleared and refilled on each successful response.
     */
    private List<OrderItem> items = new ArrayList<>();
    private MyAdapter myAdapter;

    /**
     * GetOrder 的结果中本页用到的部分
     */
    public static class OrderLines {
        /**
         * Filled by Gson from the JSON keys of the same names.
         */
        private float Price;
        private List<OrderItem> OrderItems;
    }

    public static class OrderItem {
        private String Product_Name;
        private String Unit_Name;
        private float Price;
        private float Quantity;
        /**
         * Amount is shown as the line total; Price and Quantity appear in the row's note.
         */
        private float Amount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_lines);
        TranslucentUtils.setColor(this);
        orderId = getIntent().getStringExtra("order_id");
        head_ig = (ImageView) findViewById(R.id.head_ig);
        listView = (ListView) findViewById(R.id.order_lines_list);
        totalView = (TextView) findViewById(R.id.order_lines_total);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        head_ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    private void initData() {
        ZJRequest<String> zjRequest = new ZJRequest<String>();
        zjRequest.setOrderID(orderId);
        final String json = JsonUtil.toJson(zjRequest);
        // Logs the request JSON before sending it.
        LogUtil.e("(订单清单)json:", json);
        showNotDialog("载入中...");
        webServiceHelp<OrderLines> webService = new webServiceHelp<OrderLines>("GetOrder",
                new TypeToken<ZJResponse<OrderLines>>() {
                }.getType());
        webService.setOnServiceCallBack(new webServiceHelp.OnServiceCallBack<OrderLines>() {
            @Override
            public void onServiceCallBack(boolean haveCallBack, ZJResponse<OrderLines> zjResponse) {
                // The dialog closes first, whatever the outcome.
                dismissDialog();
                if (!haveCallBack) {
                    showCustomToast("网络超时，请重试。。。", false);
                } else if (zjResponse.getCode() == 0 && zjResponse.getResult() != null) {
                    order = zjResponse.getResult();
                    items.clear();
                    // A null item list leaves the list empty, while the total is still shown.
                    if (order.OrderItems != null) {
                        items.addAll(order.OrderItems);
                    }
                    myAdapter.notifyDataSetChanged();
                    // For example, a Price of 12.5 shows "合计：￥12.5".
                    totalView.setText("合计：￥" + order.Price);
                } else {
                    showCustomToast(zjResponse.getDesc(), false);
                }
            }
        });
        webService.start(json);
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_plain_record, parent, false);
            }
            OrderItem item = items.get(position);
            ((TextView) ViewHolder.get(convertView, R.id.record_title)).setText(item.Product_Name);
            ((TextView) ViewHolder.get(convertView, R.id.record_time)).setText("￥" + item.Amount);
            ((TextView) ViewHolder.get(convertView, R.id.record_note)).setText(
                    "￥" + item.Price + " × " + item.Quantity + (item.Unit_Name == null ? "" : item.Unit_Name));
            return convertView;
        }
    }
}
