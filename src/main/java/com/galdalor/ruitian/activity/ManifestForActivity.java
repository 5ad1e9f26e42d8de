/*
 * Builds and submits an order (type 1) or a pickup order against an earlier order (type 4) for one
 * customer, using the cart held by CartManager. Three worker threads call web services: one for
 * the distributor list, one for the customer's addresses and one to submit the order. Each reports
 * back through myHandler by message code: 1 addresses loaded, 2 error toast, 3 submitted, 4
 * distributors loaded. The handler runs on the main thread, so the views are updated there, and
 * the workers write the shared fields dList, data and subOrder before posting. A successful submit
 * clears the cart, returns result code 5 and closes the screen.
 */
package com.galdalor.ruitian.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.Product_ShopList;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ClueCustomToast;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.SortModel;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ViewHolder;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.View.TimeFragment;
import com.galdalor.ruitian.manager.AreaManager;
import com.galdalor.ruitian.manager.CartManager;
import com.galdalor.ruitian.model.CartModel;
import com.galdalor.ruitian.model.Distributor;
import com.galdalor.ruitian.model.Distributors;
import com.galdalor.ruitian.model.Order_SetOrder;
import com.galdalor.ruitian.model.Order_address;
import com.galdalor.ruitian.widget.WheelViewDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 订货单/提货单
 */
public class ManifestForActivity extends BaseActivity implements TimeFragment.TimeFace, Product_ShopList.IupdateNum {
    private RadioButton rel01;
    private RadioButton rel02;
    private ImageView head_ig;
    private RelativeLayout info;
    private EditText beizhu;
    private TextView dinghuo;
    private TextView kehu;
    private TextView name;
    private TextView title;
    private TextView address;
    private TextView phone;
    private TextView peisongshang;
    private TextView time;
    private TextView price;
    private TextView qingdan;
    private TextView product_add_price;
    /**
     * Row containers. dinghuo_c picks the order to pick up and is shown only for type 4.
     * peisongshang_c, time_c and qingdan_c open the distributor dialog, the date picker and the
     * cart list.
     */
    private LinearLayout dinghuo_c, kehu_c, peisongshang_c, time_c, qingdan_c;
    private LinearLayout Lin_Cashier;

    private LinearLayout pop_dismiss;
    /**
     * Confirmed distributor, written only by the dialog's submit button. Its ID stays null until
     * the first confirm, and a confirm with nothing chosen stores -1.
     */
    private Distributor distributor;
    private List<Distributors> dList;
    private MyAdapter myAdapter;
    /**
     * Working distributor choice, shared by the dialog rows and the adapter's check marks; -1
     * means none. Submitting the order is refused while it is -1.
     */
    private int distributorId = -1;
    private String distributorName = "";
    /**
     * Tag passed to TimeFragment and handed back to chooseTime, which acts only on this value.
     */
    private static final int DINGHUO_TIME_TYPE = 0;

    /**
     * Backing list of myAdapter. The adapter keeps this same instance, so message 4 refills it in
     * place instead of replacing it, while dList holds the latest server reply.
     */
    private List<Distributors> dLists = new ArrayList<>();
    /**
     * Customer addresses from GetMemberAdressList. The worker thread replaces this list before it
     * posts message 1.
     */
    private List<Order_address> data = new ArrayList<>();

    /**
     * Starts at -1, but onCreate overwrites it from the intent, where a missing extra gives 0.
     */
    private int Member_ID = -1;
    private String Member_Name;
    private ArrayList<SortModel> arrayList;
    /**
     * Cart rows, reloaded in every onResume. This runs before the activity can receive clicks, so
     * the submit handler finds it set.
     */
    private List<CartModel> data_goods;

    private CompoundButton.OnCheckedChangeListener mClickListener;

    /**
     * Order type sent to SetOrder: 1 for an order (rel01), 4 for a pickup against an earlier order
     * (rel02).
     */
    private int type = 1;

    /**
     * Result string of a successful SetOrder, written on the worker thread.
     */
    private String subOrder;

    private String results;

    /**
     * ID of the order to pick up, set from SubOrderActivity's "id" extra. It stays null until
     * chosen and is sent only when type is 4.
     */
    private String SubOrderID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manifest);
        TranslucentUtils.setColor(this);
        getIntent();

        head_ig = (ImageView) findViewById(R.id.head_ig);
        head_ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rel01 = (RadioButton) findViewById(R.id.rel01);
        rel02 = (RadioButton) findViewById(R.id.rel02);

        // Fires for both the newly checked and the newly unchecked button; only the checked one
        // switches the type.
        mClickListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectMenu(buttonView);
                }
            }
        };

        rel01.setOnCheckedChangeListener(mClickListener);
        rel02.setOnCheckedChangeListener(mClickListener);
        info = (RelativeLayout) findViewById(R.id.info);
        dinghuo_c = (LinearLayout) findViewById(R.id.dinghuo_c);
        kehu_c = (LinearLayout) findViewById(R.id.kehu_c);
        peisongshang_c = (LinearLayout) findViewById(R.id.peisongshang_c);
        time_c = (LinearLayout) findViewById(R.id.time_c);
        qingdan_c = (LinearLayout) findViewById(R.id.qingdan_c);
        Lin_Cashier = (LinearLayout) findViewById(R.id.Lin_Cashier);
        beizhu = (EditText) findViewById(R.id.beizhu);

        dinghuo = (TextView) findViewById(R.id.dinghuo);
        kehu = (TextView) findViewById(R.id.kehu);
        name = (TextView) findViewById(R.id.name);
        title = (TextView) findViewById(R.id.title);
        address = (TextView) findViewById(R.id.address);
        phone = (TextView) findViewById(R.id.phone);
        peisongshang = (TextView) findViewById(R.id.peisongshang);
        time = (TextView) findViewById(R.id.time);
        price = (TextView) findViewById(R.id.price);
        qingdan = (TextView) findViewById(R.id.qingdan);

        product_add_price = (TextView) findViewById(R.id.product_add_price);
        distributor = new Distributor();
        myAdapter = new MyAdapter(dLists);

        // Shows the cart total from CartManager's summary row; onResume then overwrites both price
        // views with a sum of its own.
        CarNumber();
        dinghuo_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing the order to pick up needs a customer, because SubOrderActivity
                // receives Member_ID. Its answer arrives in onActivityResult as result code 4.
                if (Member_ID == -1) {
                    showCustomToast("请选择客户", false);
                } else {
                    Intent i = new Intent();
                    i.putExtra("Member_ID", Member_ID);
                    i.setClass(ManifestForActivity.this, SubOrderActivity.class);
                    startActivityForResult(i, 4);
                }
            }
        });

        /**
         * 地址的点击管理
         */
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The address picker receives the customer and a "DINGHUO" flag. Its answer
                    // arrives in onActivityResult as result code 3.
                    if (Member_ID == -1) {
                        showCustomToast("请选择客户", false);
                    } else {

                        Intent i = new Intent();
                        i.putExtra("flage", "DINGHUO");
                        i.putExtra("Member_ID", Member_ID);
                        i.setClass(ManifestForActivity.this, AddressActivity.class);
                        startActivityForResult(i, 3);

                    }

            }
        });

        peisongshang_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //显示配送商信息
               showPeisongshang();
            }
        });

        time_c.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View v) {
                // The picked text comes back through chooseTime. The submit checks later parse it,
                // and it is sent as ReceiveDate.
                TimeFragment timeFragment = new TimeFragment();
                timeFragment.setTimeFace(ManifestForActivity.this, DINGHUO_TIME_TYPE);
                timeFragment.show(getSupportFragmentManager(), "dialog");
            }
        });

        qingdan_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManifestForActivity.this, ShopCar_GoodsListActivity.class);
                startActivity(intent);
            }
        });

        Lin_Cashier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: a pickup needs a chosen
                // order, then a distributor, then a date not in the past, then a non-empty cart.
                if (type == 4 && SubOrderID == null) {
                    showCustomToast("请选择要提货的订单", true);
                    return;
                }

                if (distributorId == -1) {
                    ClueCustomToast.showToast(ManifestForActivity.this, R.drawable.toast_warn, "请选择配送商");
                    return;
                }

                // An empty date skips this check, and the order is then sent without ReceiveDate.
                // Otherwise the text is read as year at 0-4, month at 5-7 and day at 8-10, which
                // assumes a yyyy-MM-dd prefix. A leading zero in the month is dropped before
                // parsing.
                if (!time.getText().toString().equals("")) {
                    int nian = Integer.parseInt(time.getText().toString().substring(0, 4));
                    int yue;
                    if (time.getText().toString().substring(5, 6).equals("0")) {
                        yue = Integer.parseInt(time.getText().toString().substring(6, 7));
                    } else {
                        yue = Integer.parseInt(time.getText().toString().substring(5, 7));
                    }
                    int ri = Integer.parseInt(time.getText().toString().substring(8, 10));
                    Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH) + 1;
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    // The hour is only logged. The comparison is by whole days, so today is
                    // accepted.
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    LogUtil.e("当前的时间hour:",""+hour);
                    // Same year: an earlier month is rejected, the same month is rejected only
                    // when the day is before today, and a later month passes without a day check.
                    // With current month 5 and day 12: month 3 fails, month 5 day 10 fails, month
                    // 5 day 12 passes, month 6 day 1 passes.
                    if (nian == year) {
                        if (yue <= month) {
                            if (yue == month) {
                                if (ri > day) {
                                    LogUtil.e("TAGS", "进入ri > day" + ri + " " + day);
                                } else if (ri == day) {
                                    LogUtil.e("TAGS", "进入ri = day" + ri + " " + day);
                                } else {
                                    showCustomToast("到货时间不合理", false);
                                    return;
                                }
                            } else {
                                showCustomToast("到货时间不合理", false);
                                return;
                            }
                        }
                    } else {
                        // Different year: an earlier year is rejected, and a later one passes
                        // without month or day checks.
                        if (nian <= year) {
                            showCustomToast("到货时间不合理", false);
                            return;
                        }
                    }
                }

                // Joins each cart row as Product_ID,Unit_ID,Price,Quantity followed by '#', then
                // cuts the final '#'. Two rows give "p1,u1,price1,q1#p2,u2,price2,q2". The size
                // check guarantees there is a character to cut.
                if (data_goods.size() > 0) {
                    String goods = "";
                    for (int i = 0; i < data_goods.size(); i++) {
                        goods = goods + data_goods.get(i).getProduct_ID() + "," + data_goods.get(i).getUnit_ID() + "," + data_goods.get(i).getPrice() + "," + data_goods.get(i).getQuantity() + "#";
                        LogUtil.e("产品清单的单位ID：", "" + data_goods.get(i).getUnit_ID());
                    }
                    goods = goods.substring(0, goods.length() - 1);
                    LogUtil.e("产品清单的字符串：", goods);
                    // The progress bar stays up until myHandler handles message 2 or 3.
                    ProgressBar_Loading.showProgressBar(ManifestForActivity.this, true, "提交中...");
                    submitOrder(goods);
                } else {
                        showCustomToast("产品清单为空", false);
                }


            }
        });
        // Read after the listeners are attached; they read Member_ID only when clicked. The key is
        // "Member_Id", and a missing extra gives 0, not -1. The customer must be set before
        // getSellMember and getAdress run, because both send it.
        Member_ID = getIntent().getIntExtra("Member_Id", 0);
        Member_Name = getIntent().getStringExtra("Member_Name");
        kehu.setText(Member_Name);
        getSellMember();
        getAdress();
    }

    /**
     * 选中
     */
    private void selectMenu(CompoundButton compoundButton) {
        // Only dinghuo_c's visibility changes here. A SubOrderID picked while in type 4 stays set
        // after switching back, but submitOrder sends it only for type 4.
        switch (compoundButton.getId()) {
            case R.id.rel01:
                type = 1;
                dinghuo_c.setVisibility(View.GONE);
                break;
            case R.id.rel02:
                type = 4;
                dinghuo_c.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds a SetOrder "Insert" request of OrderType Buy from the form state and posts it on a
     * worker thread. The reply reaches myHandler as message 3 on success and as message 2 with a
     * text otherwise.
     */
    private void submitOrder(final String goods) {
        ZJRequest<Order_SetOrder> zjRequest = new ZJRequest<Order_SetOrder>();
        Order_SetOrder order_SetOrder = new Order_SetOrder();
        order_SetOrder.setAction("Insert");
        order_SetOrder.setType(type);
        order_SetOrder.setSubOrderID(type == 4 ? SubOrderID : "");
        order_SetOrder.setOrderType("Buy");
        order_SetOrder.setMember_ID(Member_ID);
        order_SetOrder.setMember_Name(Member_Name);
        // Receiver name, mobile and address come from the default address (message 1) or from the
        // address picker (result code 3). They are null if neither has arrived.
        order_SetOrder.setReceiveName(nameStr);
        order_SetOrder.setReceiveMobile(mobile);
        order_SetOrder.setReceiveAddress(addressStr);
        order_SetOrder.setSellMember_ID(distributorId);
        order_SetOrder.setSellMember_Name(distributorName);
        if (!time.getText().toString().equals("")) {
            order_SetOrder.setReceiveDate(time.getText().toString());
        }
        order_SetOrder.setNote(beizhu.getText().toString());
        // The total is parsed back from the plain number written by onResume or CarNumber, not
        // from the "￥" view.
        order_SetOrder.setPrice(Float.parseFloat(product_add_price.getText().toString()));
        order_SetOrder.setArray_ID(goods);
        // Manager and operator IDs both come from the stored "galdalor_uid", defaulting to 0; the
        // operator name comes from "RealName".
        order_SetOrder.setManager_ID(MyApplication.getInstance().getSharedPreferences().getInt("galdalor_uid", 0));
        order_SetOrder.setOperationID(MyApplication.getInstance().getSharedPreferences().getInt("galdalor_uid", 0));
        order_SetOrder.setOperationName(MyApplication.getInstance().getSharedPreferences().getString("RealName", ""));

        zjRequest.setData(order_SetOrder);
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(创建订单)json:", json);
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    String jsonString = DataUtil.callWebService("SetOrder", json);
                    LogUtil.e("(创建订单)jsonString:", jsonString);
                    if (jsonString != null) {
                        // Inside run, type is this local Type, which shadows the order type field.
                        Type type = new TypeToken<ZJResponse<String>>() {
                        }.getType();
                        ZJResponse<String> zjResponse = JsonUtil.fromJson(jsonString, type);
                        // Code 0 means success; any other code shows the server's Desc. A null
                        // reply is shown as a network timeout and an exception as its text, all
                        // through message 2.
                        if (zjResponse.getCode() == 0) {
                            subOrder = zjResponse.getResult();
                            LogUtil.e("results:", subOrder);
                            message.what = 3;
                            myHandler.sendMessage(message);
                        } else {
                            message.what = 2;
                            message.obj = zjResponse.getDesc();
                            myHandler.sendMessage(message);
                        }

                    } else {
                        message.what = 2;
                        message.obj = "网络超时，请稍后重试";
                        myHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = 2;
                    message.obj = e.toString();
                    myHandler.sendMessage(message);
                }
            }
        }.start();
    }

    @Override
    public void onResume() {
        LogUtil.e("TAGS","进入订货单的onResume方法");
        // Reloads the cart on every return, for example from ShopCar_GoodsListActivity, and sums
        // price times quantity. Rows at 2.5 x 2 and 1.0 x 3 give 8.0, shown as "￥8.0", and the
        // bare number is kept in product_add_price for submitOrder.
        data_goods = CartManager.getInstance(this).getCartModels();
        float money_count = 0;
        for (int i = 0; i < data_goods.size(); i++) {
            float floatValue = data_goods.get(i).getPrice();
            money_count += data_goods.get(i).getQuantity() * floatValue;
        }
        price.setText("￥" + money_count);
        product_add_price.setText("" + money_count);
        super.onResume();
    }

    /**
     * Created on the main thread, so every message from the worker threads is handled there and
     * may update views. Message 2 serves all three requests and dismisses the progress bar
     * whichever request sent it.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Every address flagged as default fills the receiver fields, so if the list
                    // has more than one, the last wins. With none, the fields keep their values.
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).isIsDefault()) {
                            if (data.get(i).getArea_ID() > 0) {
                                AreaManager.getInstance(ManifestForActivity.this).getAddress(data.get(i).getArea_ID());
                            }
                            addressStr = data.get(i).getAddress();
                            address.setText("收货地址：" + addressStr);
                            nameStr = data.get(i).getName();
                            name.setText(nameStr);
                            mobile = data.get(i).getMobile();
                            phone.setText("联系电话：" + mobile);
                        }
                    }
                    break;
                case 2:
                    ProgressBar_Loading.dismiss(ManifestForActivity.this);
                    showCustomToast((String) msg.obj, false);
                    LogUtil.e("TAGS",(String) msg.obj );
                    break;
                case 3:
                    ProgressBar_Loading.dismiss(ManifestForActivity.this);
                    // Clears the local cart after the server accepted the order. The deleted count
                    // only goes to the log, so the toast, result code 5 and finish follow either
                    // way.
                    long nub = CartManager.getInstance(ManifestForActivity.this).deleteAll();
                    LogUtil.e("清除购物车返回的nub:", "" + nub);
                    if (nub > 0) {
                        LogUtil.e("TAGS", "数据库删除成功");
                    } else {
                        LogUtil.e("TAGS", "数据库删除失败");
                    }
                    showCustomToast("提交成功", true);
                    setResult(5);//提交成功后的返回码
                    finish();
                    break;
                case 4:
                    // Copies into the adapter's own list in place. dList and dLists then hold the
                    // same rows in the same order, which the dialog's item clicks rely on when
                    // they index dList.
                    dLists.clear();
                    for (int i = 0; i < dList.size(); i++) {
                        dLists.add(dList.get(i));
                    }
                    myAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * 显示配送商信息
     */
    private void showPeisongshang() {
        // Opens the distributor list in a WheelViewDialog. Tapping rows changes only the working
        // distributorId and distributorName; submit copies them into distributor, and close
        // restores them from it.
        View mView = getLayoutInflater().inflate(R.layout.peisongshang, null);

        ListView mListView = (ListView) mView.findViewById(R.id.p_list);
        mListView.setAdapter(myAdapter);

        Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
        final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);


        // Starts each opening from the last confirmed choice rather than any leftover working
        // choice.
        if (distributor.getID() != null) {
            distributorId = distributor.getID();
            distributorName = distributor.getName();
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   // Tapping the selected row clears the choice, and tapping another row selects
                   // it. The adapter redraws the check marks from distributorId.
                   if (distributorId == dList.get(position).getMember_ID()) {
                    distributorId = -1;
                    distributorName = "";
                } else {
                    distributorId = dList.get(position).getMember_ID();
                    distributorName = dList.get(position).getRealName();
                }
                myAdapter.notifyDataSetChanged();
            }
        });
        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The warning does not block: the dialog still closes, and -1 with an empty name
                // is confirmed, which the submit handler later rejects.
                if (distributorId == -1) {
                    ClueCustomToast.showToast(ManifestForActivity.this, R.drawable.toast_warn, "请选择配送商");
                }
                //添加到类中
                wheelViewDialog.dismiss();
                distributor.setID(distributorId);
                distributor.setName(distributorName);
                peisongshang.setText(distributorName);
            }
        });

        ImageView view1 = (ImageView)mView.findViewById(R.id.closs);
        Button mCloseView = (Button) mView.findViewById(R.id.p_close);
        // Closing puts the working choice back to the confirmed distributor (none before the first
        // confirm).
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wheelViewDialog.dismiss();
                distributorId = distributor.getID() != null ? distributor.getID() : -1;
                distributorName = distributor.getID() != null ? distributor.getName() : "";
            }
        });
        wheelViewDialog.show(getSupportFragmentManager(), "");

    }

    /**
     * 配送商适配器
     */
    private class MyAdapter extends BaseAdapter {
        /**
         * Holds the list passed in (dLists), so refilling that list and calling
         * notifyDataSetChanged updates the rows.
         */
        private List<Distributors> mList;

        public MyAdapter(List<Distributors> mList) {
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position serves as the row ID.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int p = position;
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered; ViewHolder.get finds
                // the name and check views inside it.
                convertView = getLayoutInflater().inflate(R.layout.item_distributor, parent, false);
            }
            TextView mTimeView = ViewHolder.get(convertView, R.id.distributor_name);
            ImageView mCheckBox = ViewHolder.get(convertView, R.id.distributor_choose);
            mTimeView.setText(mList.get(position).getRealName());

            // The check image is shown for the row whose Member_ID matches the working choice.
            // INVISIBLE keeps its space, so the row layout does not shift.
            if (distributorId == mList.get(p).getMember_ID()) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Loads from GetSellMemberList the distributors available for this customer and company
     * (stored "comp_id", default 0). dList is reset first, and the worker replaces it with the
     * reply before posting message 4.
     */
    private void getSellMember() {
        dList = new ArrayList<>();
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setMember_ID(Member_ID);
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 0));
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(获取配送商列表)json:", json);
        new Thread() {
            @Override
            public void run() {
                try {
                    String jsonString = DataUtil.callWebService("GetSellMemberList", json);
                    LogUtil.e("(获取配送商列表)jsonString:", jsonString);
                    // A null reply is dropped without any message, and an exception posts message
                    // 2, so the distributor dialog keeps its current rows.
                    if (jsonString != null) {
                        Type type = new TypeToken<ZJResponse<Distributors>>() {
                        }.getType();
                        ZJResponse<Distributors> zjResponse = JsonUtil.fromJson(jsonString, type);
                        Message message = new Message();
                        if (zjResponse.getCode() == 0) {
                            dList = zjResponse.getResults();
                            message.what = 4;
                            myHandler.sendMessage(message);
                        } else {
                            message.what = 2;
                            message.obj = zjResponse.getDesc();
                            myHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = e.toString();
                    myHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Shows the total from CartManager's summary model in both price views, without the "￥"
     * prefix, and builds one name*quantity line per cart item in msg. Called at start and by
     * updatecar when Product_ShopList reports a change.
     */
    private void CarNumber() {
        CartModel count = CartManager.getInstance(this).getNumbercarModel();
          price.setText("" + count.getPrice());
          product_add_price.setText("" + count.getPrice());
          List<CartModel> mlists = CartManager.getInstance(this).getCartModels();
        String msg = "";
        if (mlists != null) {
            for (int i = 0; i < mlists.size(); i++) {
                msg += mlists.get(i).getProduct_Name() + "*" + mlists.get(i).getQuantity();
                if (i != mlists.size() - 1) {
                    msg += "\n";
                }
            }
        }
    }



    @Override
    public void chooseTime(String t, int type, long timeStamp) {
        switch (type) {
            case DINGHUO_TIME_TYPE://订货单选择配送时间
               time.setText(t);
                break;
        }
    }

    @Override
    public void updatecar() {
        this.CarNumber();
    }
    /**
     * Receiver data sent with the order, filled by myHandler message 1 or by the address picker
     * result.
     */
    private String addressStr, nameStr, mobile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the result code set by the child activity, not on requestCode: 3 comes from
        // the address picker, 4 from SubOrderActivity.
        if (resultCode == 3) {
            if (data.getIntExtra("Area_ID", 0) > 0) {
                L.e("从获取客户得到的Area_ID：" + data.getIntExtra("Area_ID", 0));
                // A positive Area_ID is handed to AreaManager, as message 1 does for the default
                // address.
                AreaManager.getInstance(this).getAddress(data.getIntExtra("Area_ID", 0));
            }
            addressStr = data.getStringExtra("address");
            address.setText("收货地址：" + addressStr);
            nameStr = data.getStringExtra("name");
            mobile = data.getStringExtra("phone");
            name.setText(nameStr);
            phone.setText("联系电话：" + mobile);
            // Reloads the address list. Its reply, as message 1, writes the default address into
            // these same fields.
            getAdress();
        }
        if (data != null) {
            if (resultCode == 4) {
                // The chosen order's id becomes SubOrderID, which allows a pickup to be submitted.
                SubOrderID = data.getStringExtra("id");
                dinghuo.setText(""+ SubOrderID);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the customer's addresses from GetMemberAdressList. On success the worker replaces
     * data and posts message 1; a non-zero code or an exception posts message 2; a null reply is
     * dropped.
     */
    private void getAdress() {
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setMember_ID(Member_ID);
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(选择客户后获取默认地址)json:", json);
        new Thread() {
            @Override
            public void run() {
                try {
                    String jsonString = DataUtil.callWebService("GetMemberAdressList", json);
                    LogUtil.e("(选择客户后获取默认地址)jsonString:", jsonString);
                    if (jsonString != null) {
                        Type type = new TypeToken<ZJResponse<Order_address>>() {
                        }.getType();
                        ZJResponse<Order_address> zjResponse = JsonUtil.fromJson(jsonString, type);
                        Message message = new Message();
                        if (zjResponse.getCode() == 0) {
                            data = zjResponse.getResults();
                            message.what = 1;
                            myHandler.sendMessage(message);
                        } else {
                            message.what = 2;
                            message.obj = zjResponse.getDesc();
                            myHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = e.toString();
                    myHandler.sendMessage(message);
                }
            }
        }.start();
    }
}
