/*
 * Runs an order-confirmation screen. The user picks a customer, which starts background loads of
 * that customer's distributors and default address. The user then picks a distributor, an optional
 * arrival date, an order kind and, for kind 4, a sub-order, and submits the cart as a SetOrder web
 * request. Each web call runs on its own Thread and reports back through myHandler by message code
 * (1 addresses, 2 error text, 3 submitted, 4 distributors), so the handler's view updates run on
 * the main thread. The cart is read from CartManager, re-totalled in onResume and cleared once
 * submission succeeds, and child screens return their picks through onActivityResult, keyed by
 * result code.
 */
package com.galdalor.ruitian.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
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

public class ManifestActivity extends BaseActivity implements TimeFragment.TimeFace,Product_ShopList.IupdateNum{
    private LinearLayout pop_dismiss;

    /**
     * The price view shows the total with a currency sign. product_add_price holds the bare
     * number, because submitOrder passes that text to Float.parseFloat.
     */
    private TextView name, phone, address, title, price,dinghuo,qingdan,kehu,peisongshang,time,product_add_price;
    private RadioButton rel01, rel02;
    private RelativeLayout info;
    /**
     * Cart lines re-read in every onResume. Since onResume follows onCreate, this is set before
     * any click handler can read it.
     */
    private List<CartModel> data_goods;
    private EditText beizhu;
    private LinearLayout dinghuo_c,kehu_c,peisongshang_c,time_c,qingdan_c,Lin_Cashier;
    private CompoundButton.OnCheckedChangeListener mClickListener;
    /**
     * Written by the distributor-loading thread. It is only copied into dLists on the main thread,
     * in message 4.
     */
    private List<Distributors> dList;
    /**
     * The confirmed distributor. distributorId and distributorName are the working choice while
     * the picker dialog is open, and this object is what a Close restores them from.
     */
    private Distributor distributor;

    //选中的配送商ID和配送商的姓名
    private int distributorId = -1;
    private String distributorName = "";
    private MyAdapter myAdapter;
    /**
     * The timeType that chooseTime accepts for the arrival-date field; other types are ignored.
     */
    private static final int DINGHUO_TIME_TYPE = 0;
    /**
     * Holds the result string of a successful SetOrder call. It is set on the worker thread and
     * only logged.
     */
    private String subOrder;
    /**
     * The list the adapter was built with. Message 4 clears and refills this same instance rather
     * than reassigning it, so the adapter keeps showing it.
     */
    private List<Distributors> dLists = new ArrayList<Distributors>();
    //我的头部
    private ImageView head_ig;
    private String results;

    private String Member_Name;
    private String nameStr;
    private String mobile;
    private String addressStr;
    /**
     * -1 until a customer is returned from the customer screen. The order-picker and address
     * clicks refuse to open while it is -1.
     */
    private int Member_ID = -1;
    private ArrayList<SortModel> arrayList;
    /**
     * Replaced wholesale by getAdress's thread with the server's address list, then read by
     * message 1.
     */
    private List<Order_address> data = new ArrayList<Order_address>();
    /**
     * Sub-order picked in SubOrderActivity. It is sent only when type is 4, and while it is null a
     * type-4 submission is refused.
     */
    private String SubOrderID;


    /**
     * Order kind sent in the request: 1 for the first radio button (the default) and 4 for the
     * second, set by selectMenu.
     */
    private int  type=1;
    /**
     * Created when the activity is constructed, so the no-argument Handler runs handleMessage on
     * the main looper. That is what lets the worker threads' results touch views.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {


                case 1:
                    // Only entries flagged as default are copied into the receiver fields. With
                    // several defaults the last one wins, and with none the fields keep their
                    // earlier values.
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).isIsDefault()) {
                            addressStr = data.get(i).getAddress();
                            address.setText("收货地址："+addressStr);
                            nameStr = data.get(i).getName();
                            name.setText(nameStr);
                            mobile = data.get(i).getMobile();
                            phone.setText("联系电话："+mobile);
                        }
                    }
                    break;
                case 3:
                    ProgressBar_Loading.dismiss(ManifestActivity.this);
                    // deleteAll returns a count. A count of 0 is only logged as a failure; the
                    // success toast and finish still follow.
                    long nub= CartManager.getInstance(ManifestActivity.this).deleteAll();
                    LogUtil.e("清除购物车返回的nub:",""+nub);
                    if(nub>0){
                        LogUtil.e("TAGS","数据库删除成功");
                    }else{
                        LogUtil.e("TAGS","数据库删除失败");
                    }
                    showCustomToast("提交成功", true);
                    // Result code 5 tells the launching screen that the order went through before
                    // this screen closes.
                    setResult(5);
                    finish();

                    break;
                case 2:
                    ProgressBar_Loading.dismiss(ManifestActivity.this);
                    // Every failure path puts its text in obj: the server's desc, a timeout
                    // message or an exception's toString.
                    showCustomToast((String) msg.obj, false);
                    LogUtil.e("TAGS",(String) msg.obj);
                    break;
                case 4:
                    // Copying element by element into dLists, instead of assigning dList to it,
                    // keeps the adapter's list reference valid. notifyDataSetChanged then redraws
                    // any open picker.
                    dLists.clear();
                    for (int i = 0; i < dList.size(); i++) {
                        dLists.add(dList.get(i));
                    }
                    myAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState)   {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manifest);

        //设置经典颜色
        TranslucentUtils.setColor(this);
        // The returned intent is not used. The values this screen needs arrive later through
        // onActivityResult.
        getIntent();
        head_ig = (ImageView) findViewById(R.id.head_ig);
        head_ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rel01 = (RadioButton) findViewById(R.id.rel01);
        rel02 = (RadioButton) findViewById(R.id.rel02);
        mClickListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // Unchecking the other radio button also fires this listener. The isChecked guard
                // makes selectMenu run once, for the newly checked button only.
                if (isChecked) {
                    selectMenu(buttonView);

                }
            }
        };
        rel01.setOnCheckedChangeListener(mClickListener);
        rel02.setOnCheckedChangeListener(mClickListener);
        info = (RelativeLayout) findViewById(R.id.info);
        dinghuo_c = (LinearLayout) findViewById(R.id.dinghuo_c);
        kehu_c=(LinearLayout) findViewById(R.id.kehu_c);
        peisongshang_c=(LinearLayout) findViewById(R.id.peisongshang_c);
        time_c=(LinearLayout) findViewById(R.id.time_c);
        qingdan_c=(LinearLayout) findViewById(R.id.qingdan_c);
        Lin_Cashier=(LinearLayout)findViewById(R.id.Lin_Cashier);
        beizhu=(EditText) findViewById(R.id.beizhu);

        dinghuo=(TextView) findViewById(R.id.dinghuo);
        kehu=(TextView) findViewById(R.id.kehu);
        name = (TextView) findViewById(R.id.name);
        title = (TextView) findViewById(R.id.title);
        address = (TextView) findViewById(R.id.address);
        phone = (TextView) findViewById(R.id.phone);
        peisongshang=(TextView) findViewById(R.id.peisongshang);
        time=(TextView) findViewById(R.id.time);
        price = (TextView) findViewById(R.id.price);
        qingdan=(TextView) findViewById(R.id.qingdan);
        product_add_price = (TextView) findViewById(R.id.product_add_price);

        distributor = new Distributor();
        // The adapter shares dLists, so it starts empty until a customer is chosen and message 4
        // fills it.
        myAdapter = new MyAdapter(dLists);

        // Shows the cart's aggregate price early. onResume later overwrites both price views with
        // its own summed total.
        CarNumber();
        dinghuo_c.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(Member_ID==-1){
                    showCustomToast("请选择客户", false);
                }else {
                    Intent i=new Intent();
                    i.putExtra("Member_ID", Member_ID);
                    i.setClass(ManifestActivity.this, SubOrderActivity.class);
                    // Request code 4. The sub-order ID comes back in onActivityResult when the
                    // result code is 4.
                    startActivityForResult(i, 4);
                }


            }
        });

        kehu_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent();
                i.setClass(ManifestActivity.this,CustomerChooseActivity.class);
                // The chosen customer is handled in onActivityResult under result code 2, which
                // also starts the distributor and address loads.
                startActivityForResult(i, 2);
            }
        });
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(Member_ID==-1){
                    showCustomToast("请选择客户", false);
                }else{
                    Intent i=new Intent();
                    i.putExtra("flage", "DINGHUO");
                    i.putExtra("Member_ID", Member_ID);
                    i.setClass(ManifestActivity.this, AddressActivity.class);

                    // The "flage" extra tells AddressActivity it was opened from ordering. The
                    // picked address returns under result code 3.
                    startActivityForResult(i, 3);
                }

            }
        });
        //配送商
        peisongshang_c.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPeisongshang();

            }
        });
        //预计到货时间点击弹出日历
        time_c.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @TargetApi(11)
            @Override
            public void onClick(View v) {
                TimeFragment timeFragment = new TimeFragment();
                // Registers this activity as the callback with DINGHUO_TIME_TYPE, so chooseTime
                // writes the picked date into the time view.
                timeFragment.setTimeFace(ManifestActivity.this,
                        DINGHUO_TIME_TYPE);
                timeFragment.show(getSupportFragmentManager(), "dialog");
            }
        });
        //清单详细按钮的点击响应
        qingdan_c.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //清单详细点击
                Intent intent = new Intent(ManifestActivity.this, ShopCar_GoodsListActivity.class);
                startActivity(intent);
            }
        });

        Lin_Cashier.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: the type-4 sub-order, then the distributor, then the date
                // if one was set, then a non-empty cart. The first failing check shows a toast and
                // nothing is sent.
                if(type==4&&SubOrderID==null){
                    showCustomToast("请选择要提货的订单", true);
                }else if(distributorId==-1){
                    ClueCustomToast.showToast(ManifestActivity.this, R.drawable.toast_warn,"请选择配送商");
                }else {
                    // An empty date skips validation entirely, and submitOrder then leaves the
                    // receive date unset.
                    if(!time.getText().toString().equals("")) {

                        // Reads the text by fixed positions: year at 0-3, month at 5-6, day at
                        // 8-9. The separators at 4 and 7 are not checked.
                        int nian = Integer.parseInt(time.getText().toString().substring(0, 4));
                        int yue;
                        // A leading zero selects the single digit after it. For example, month
                        // text "07" has '0' at index 5, so substring(6, 7) gives 7.
                        if (time.getText().toString().substring(5, 6).equals("0")) {
                            //说明为10月以前的月份
                            yue = Integer.parseInt(time.getText().toString().substring(6, 7));
                        } else {
                            //否则说明为10月及以后的月份
                            yue = Integer.parseInt(time.getText().toString().substring(5, 7));
                        }
                        int ri = Integer.parseInt(time.getText().toString().substring(8, 10));
                        Calendar c = Calendar.getInstance();
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH) + 1;
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        // The hour is only logged. The check compares whole days, so any time on
                        // the current day passes.
                        int hour = c.get(Calendar.HOUR_OF_DAY);//获取时间
                        LogUtil.e("当前的时间hour:", "" + hour);
                        // Same year: an earlier month is rejected, the same month needs a day no
                        // earlier than today, and a later month passes with no inner branch. A
                        // later year always passes, and an earlier year is rejected.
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
                        } else if (nian > year) {

                        } else {
                            showCustomToast("到货时间不合理", false);
                            return;
                        }
                    }

                    if(data_goods.size()>0) {
                        String goods = "";
                        for (int i = 0; i < data_goods.size(); i++) {
                            // Each line becomes "product,unit,price,quantity#". For example, two
                            // lines give "12,3,5.0,2#14,1,8.5,1#" before the trailing separator is
                            // cut.
                            goods = goods + data_goods.get(i).getProduct_ID() + "," + data_goods.get(i).getUnit_ID() + "," + data_goods.get(i).getPrice() + "," + data_goods.get(i).getQuantity() + "#";
                            LogUtil.e("产品清单的单位ID：", "" + data_goods.get(i).getUnit_ID());
                        }
                        // Safe to trim one character here only because the size check above
                        // guarantees at least one "#"-terminated entry.
                        goods = goods.substring(0, goods.length() - 1);

                        LogUtil.e("产品清单的字符串：", goods);
                        // The spinner stays up until message 2 or 3 dismisses it.
                        ProgressBar_Loading.showProgressBar(ManifestActivity.this, true, "提交中...");
                        submitOrder(goods);
                    }else{
                        showCustomToast("产品清单为空", false);
                    }

                }
            }
        });

    }
    /**
     * Only the checked button arrives here. Any other id leaves type and the row's visibility
     * unchanged.
     */
    private void selectMenu(CompoundButton btn) {
        switch (btn.getId()) {

            case R.id.rel01:
                type=1;
                // Type 1 does not use a sub-order, so its picker row is hidden. The stored
                // SubOrderID stays, but submitOrder sends an empty string unless type is 4.
                dinghuo_c.setVisibility(View.GONE);//隐藏选择订单
                break;
            case R.id.rel02:
                type=4;
                dinghuo_c.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    //***************提交订单*************
    private void submitOrder(String goods) {

        ZJRequest<Order_SetOrder> zjRequest = new ZJRequest<Order_SetOrder>();
        Order_SetOrder order_SetOrder = new Order_SetOrder();
        order_SetOrder.setAction("Insert");
        order_SetOrder.setType(type);
        // For type 4 this sends the ID from SubOrderActivity. Otherwise it sends an empty string
        // rather than a stale pick.
        order_SetOrder.setSubOrderID(type==4?SubOrderID:"");
        order_SetOrder.setOrderType("Buy");
        order_SetOrder.setMember_ID(Member_ID);
        order_SetOrder.setMember_Name(Member_Name);
        order_SetOrder.setReceiveName(nameStr);
        order_SetOrder.setReceiveMobile(mobile);
        order_SetOrder.setReceiveAddress(addressStr);
        order_SetOrder.setSellMember_ID(distributorId);
        order_SetOrder.setSellMember_Name(distributorName);
        //需要判断一下是否选择了时间，如果啥都没有传过去
        if (!time.getText().toString().equals("")) {
            order_SetOrder.setReceiveDate(time.getText().toString());
        }
        order_SetOrder.setNote(beizhu.getText().toString());
        // This parse relies on product_add_price holding a bare number, which onResume and
        // CarNumber write without the currency sign.
        order_SetOrder.setPrice(Float.parseFloat(product_add_price.getText().toString()));
        order_SetOrder.setArray_ID(goods);
        // Manager and operator IDs both come from the stored uid preference, falling back to 0
        // when it is absent.
        order_SetOrder.setManager_ID(MyApplication.getInstance().getSharedPreferences().getInt("galdalor_uid", 0));
        order_SetOrder.setOperationID(MyApplication.getInstance().getSharedPreferences().getInt("galdalor_uid", 0));
        order_SetOrder.setOperationName(MyApplication.getInstance().getSharedPreferences().getString("RealName", ""));
        zjRequest.setData(order_SetOrder);
        // Serialised on the calling thread into a final local, so the worker thread only reads the
        // finished JSON.
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(创建订单)json:", json);

        new Thread() {
            @Override
            public void run() {
                // One Message per call. Every outcome (success, server failure, null reply,
                // exception) sends exactly one, so the spinner is always dismissed.
                Message message = new Message();
                try {
                    String jsonString = DataUtil.callWebService("SetOrder", json);
                    LogUtil.e("(创建订单)jsonString:", jsonString);
                    if (jsonString != null) {
                        ZJResponse<String> zjResponse;
                        // Inside run, this local named type shadows the activity's order-type
                        // field; the field was already copied into the request above.
                        Type type = new TypeToken<ZJResponse<String>>() {
                        }.getType();
                        zjResponse = (ZJResponse<String>) JsonUtil.fromJson(jsonString, type);
                        // Code 0 means success. Any other code forwards the server's desc as the
                        // error text.
                        if (zjResponse.getCode() == 0) {
                            //采购订单提交
                            subOrder = zjResponse.getResult();
                            LogUtil.e("results:", subOrder);
                            message.what = 3;
                            myHandler.sendMessage(message);

                        } else {
                            //服务器返回了失败
                            message.what = 2;
                            message.obj = zjResponse.getDesc();
                            myHandler.sendMessage(message);
                        }
                    } else {
                        //请求返回的数据为空，也就是网络问题，请检查网络
                        message.what = 2;
                        message.obj = "网络超时，请稍后重试";
                        myHandler.sendMessage(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    //请求的时候出现异常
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
        // Re-read on every resume, so edits made in the cart-detail screen show up in the total
        // when the user returns.
        data_goods = CartManager.getInstance(ManifestActivity.this).getCartModels();
        float money_count = 0;
        for (int i = 0; i < data_goods.size(); i++) {
            float floatValue = data_goods.get(i).getPrice();
            //当前数量×单价=当前商品的总价
            money_count += data_goods.get(i).getQuantity() * floatValue;

        }

        price.setText("￥" + money_count + "");
        product_add_price.setText(""+money_count);
        super.onResume();
    }

    /**
     * Builds a new dialog view on each call, but reuses myAdapter, so the list shows whatever
     * message 4 last loaded into dLists.
     */
    private void showPeisongshang() {
        View mView = getLayoutInflater().inflate(R.layout.peisongshang, null);
        ListView mListView = (ListView) mView.findViewById(R.id.p_list);
        mListView.setAdapter(myAdapter);
        final Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
        final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
        //如果有就显示如果没有   就不显示
        if (distributor.getID() != null) {
            distributorId = distributor.getID();
            distributorName = distributor.getName();
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected row again clears the choice (-1 and an empty name). The
                // position indexes dLists, the list the adapter shows.
                if (distributorId == dLists.get(position).getMember_ID()) {
                    distributorId = -1;
                    distributorName = "";
                } else {
                    distributorId = dLists.get(position).getMember_ID();
                    distributorName = dLists.get(position).getRealName();
                }
                // Redraws the rows so the check mark moves to the new choice or disappears.
                myAdapter.notifyDataSetChanged();
            }
        });

        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing chosen, the warning is shown, but the code below still closes the
                // dialog and stores -1 and an empty name as the confirmed value.
                if(distributorId==-1){
                    ClueCustomToast.showToast(ManifestActivity.this, R.drawable.toast_warn,"请选择配送商");
                }
                wheelViewDialog.dismiss();
                // Confirming copies the working choice into distributor. That copy is what the
                // next open and the Close button restore from.
                distributor.setID(distributorId);
                distributor.setName(distributorName);
                peisongshang.setText(distributorName);



            }
        });
        ImageView view1=(ImageView) mView.findViewById(R.id.closs);
        Button mCloseView = (Button) mView.findViewById(R.id.p_close);
        // Closing drops the taps made in the dialog: the working choice goes back to the confirmed
        // distributor, or to none where none was confirmed.
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelViewDialog.dismiss();
                // A confirmed ID of -1 from an empty confirm is non-null, so it restores -1 as
                // well.
                distributorId = distributor.getID() != null ? distributor.getID() : -1;
                distributorName = distributor.getID() != null ? distributor.getName() : "";
            }
        });
        wheelViewDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Requires Member_ID to be set. It is called from onActivityResult right after a customer is
     * chosen, with the company ID taken from preferences.
     */
    private void getSellMember() {
        //获得配送商
        dList = new ArrayList<Distributors>();
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setMember_ID(Member_ID);
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 0));
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(获取配送商列表)json:", json);
        new Thread() {

            @Override
            public void run() {
                try {
                    String jsonString = DataUtil
                            .callWebService("GetSellMemberList", json);
                    LogUtil.e("(获取配送商列表)jsonString:", jsonString);
                    // A null reply sends no message here, so the distributor list simply stays as
                    // it was.
                    if (jsonString != null) {
                        ZJResponse<Distributors> zjResponse;
                        Type type = new TypeToken<ZJResponse<Distributors>>() {
                        }.getType();
                        zjResponse = (ZJResponse<Distributors>) JsonUtil.fromJson(jsonString, type);
                        Message message = new Message();
                        if (zjResponse.getCode() == 0) {
                            // Assigned on the worker thread and read in message 4 on the main
                            // thread. The handoff happens through sendMessage.
                            dList = zjResponse.getResults();
                            message.what = 4;
                            myHandler.sendMessage(message);
                        } else {
                            //服务器返回了失败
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


    private class MyAdapter extends BaseAdapter {
        /**
         * Holds the same list instance as dLists, so refilling dLists and calling
         * notifyDataSetChanged updates this adapter.
         */
        private List<Distributors> mList;

        public MyAdapter(List<Distributors> mList) {
            super();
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
            // Row IDs are just positions. Selection is tracked by Member_ID in distributorId, not
            // by this value.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int p = position;
            if (convertView == null) {
                // Rows are inflated only when there is no recycled view, so every recycled row
                // must have its text and check mark reset below.
                convertView = getLayoutInflater().inflate(R.layout.item_distributor, parent, false);
            }
            TextView mTimeView = ViewHolder.get(convertView, R.id.distributor_name);
            ImageView mCheckBox = ViewHolder.get(convertView, R.id.distributor_choose);

            mTimeView.setText(mList.get(position).getRealName());

            //根据distributorId判断显示和隐藏
            if (distributorId == mList.get(p).getMember_ID()) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }


    //********************************************************************************
    private void CarNumber() {

        CartModel count = CartManager.getInstance(this).getNumbercarModel();//得到购物车里面的商品总数

        price.setText(""+count.getPrice());
        product_add_price.setText(""+count.getPrice());
        List<CartModel> mlists = CartManager.getInstance(this).getCartModels();//得到一个购物车内的所有产品的

        String msg="";
        if (mlists != null) {
            for (int i = 0; i < mlists.size(); i++) {
                msg=msg+mlists.get(i).getProduct_Name()+"*"+mlists.get(i).getQuantity();
                if(i!=mlists.size()-1){
                    msg=msg+"\n";
                }
            }

        }

    }

    //预计到货时间回调方法
    @Override
    public void chooseTime(String time1, int timeType, long dateTime) {
        // Only DINGHUO_TIME_TYPE writes to the time view. The dateTime argument is not used, and
        // submission re-parses the text itself.
        switch (timeType) {

            case DINGHUO_TIME_TYPE:
                time.setText(time1);
                break;
            default:
                break;
        }
    }

    //更新购物车里面的数字的
    @Override
    public void updatecar() {
        // Called by the shop-list adapter when quantities change, so the price views follow the
        // cart.
        CarNumber();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These branches are chosen by resultCode alone, not by requestCode. The child screens'
        // result codes 2, 3 and 4 match the request codes used to launch them.
        if (data != null && resultCode == 2) {
            // A missing "id" extra falls back to -1, which leaves the screen in its no-customer
            // state.
            Member_ID = data.getIntExtra("id", -1);
            //下面是为了获得客户地址
            Member_Name = data.getStringExtra("name");
            kehu.setText(Member_Name);
            // Both loads start in parallel on separate threads. Their results arrive as messages 4
            // and 1 in whatever order the server answers.
            getSellMember();//添加数据
            //得到Member_ID之后去获得地址并保存
            getAdress();
        }

        // This branch reads extras from data directly; it is reached when AddressActivity returns
        // result code 3.
        if(resultCode==3){
            if(data.getIntExtra("Area_ID",0)>0){
                L.e("从获取客户得到的Area_ID："+data.getIntExtra("Area_ID",0));
            }
            addressStr=data.getStringExtra("address");
            address.setText("收货地址："+addressStr);
            nameStr=data.getStringExtra("name");
            mobile=data.getStringExtra("phone");
            name.setText(nameStr);
            phone.setText("联系电话："+mobile);
            // When this reply arrives, message 1 writes the default address's fields into the same
            // views. Whichever address is set last is what gets submitted.
            getAdress();//再去获取一下
        }
        if(data!=null&&resultCode==4){
            // The sub-order ID arrives as a string extra. It is shown in the dinghuo view and sent
            // when type is 4.
            SubOrderID=data.getStringExtra("id");//订单的ID
            dinghuo.setText(""+SubOrderID);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //**********************通过获取客户获取地址**********************

    private void getAdress() {


        ZJRequest zjRequest = new ZJRequest<>();
        zjRequest.setMember_ID(Member_ID);
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(选择客户后获取默认地址)json:", json);

        new Thread() {

            @Override
            public void run() {
                try {
                    String jsonString = DataUtil.callWebService("GetMemberAdressList",
                            json);
                    LogUtil.e("(选择客户后获取默认地址)jsonString:", jsonString);
                    // As in getSellMember, a null reply sends no message, so the receiver fields
                    // keep their previous values.
                    if (jsonString != null) {
                        ZJResponse<Order_address> zjResponse;
                        Type type = new TypeToken<ZJResponse<Order_address>>() {
                        }.getType();
                        zjResponse = (ZJResponse<Order_address>) JsonUtil.fromJson(jsonString, type);
                        Message message = new Message();
                        if (zjResponse.getCode() == 0) {
                            // This replaces the data field itself on the worker thread. Message 1
                            // reads the new list on the main thread after sendMessage.
                            data = zjResponse.getResults();
                            message.what = 1;

                            myHandler.sendMessage(message);
                        } else {
                            //服务器返回了失败
                            message.what = 2;
                            message.obj = zjResponse.getDesc();

                            myHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    Message message = new Message();
                    // Exception text goes through message 2, which shows it in a toast and also
                    // dismisses the progress spinner if one is showing.
                    message.what = 2;
                    message.obj = e.toString();
                    myHandler.sendMessage(message);

                }
            }
        }.start();
    }


}
