/*
 * Shows one order's details and lets the user cancel, copy or mark it as delivered, each through a
 * web service call. onCreate binds the views and listeners, then initData sends the id from the
 * launching intent to GetOrder on a worker thread. Each worker thread ends by sending one Message
 * to myHandler on the main thread: code 6 fills the views from the fetched order, codes 3, 4 and 5
 * report a finished cancel, copy or delivery, and code 2 carries an error text. The cancel, copy
 * and delivery requests use OrderID, which is set only when code 6 is handled.
 */
package com.galdalor.ruitian.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.model.Order_SetOrder;

import java.lang.reflect.Type;

public class OrderDetails extends BaseActivity {

    /**
     * Tappable row that opens the item list of this order.
     */
    private LinearLayout order_list;
    private LinearLayout end;
    /**
     * Order id passed by the launching screen under the extra "id". It is sent only in the
     * GetOrder request, while the later actions use OrderID from the response. It is null if the
     * extra is absent.
     */
    private String orderid = "";
    private TextView order_state;
    private TextView order_id;
    private TextView order_getdate;
    private TextView order_name;
    private TextView order_money;
    private TextView order_infactmoney;
    private ImageView title_back1;
    private LinearLayout order_getdate_l;
    private LinearLayout beizhu_l;
    private TextView distributors;
    private TextView receivingman;
    private TextView shop_tel;
    private TextView receiving_adress;
    private TextView delete_order;
    private TextView copy_order;
    private TextView beizhu;

    /**
     * Order id as returned by the server. It is set in the code-6 branch of myHandler and passed
     * to cancel, copy, delivery and the item list screen, and it is null until the details have
     * loaded.
     */
    private String OrderID;
    /**
     * Starts as an empty instance. The worker thread in initData replaces it just before sending
     * message 6, and the handler then reads it.
     */
    private Order_SetOrder order_SetOrder = new Order_SetOrder();
    private Button submit;
    /**
     * Status code of the loaded order. It stays 0 until the details arrive, so a tap on the cancel
     * view does nothing before then, because only 1, 2 and 3 open the dialog.
     */
    private int id_state;
    private String Date;
    private String Note;
    private String ReceiveName;
    private String Address;
    private String Mobile;
    private String Price;
    /**
     * Id of the newly created copy. The copy worker thread writes it before sending message 4, and
     * the handler reads it to open that copy.
     */
    private String copy_orderID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        TranslucentUtils.setColor(this);
        // The whole screen is keyed on this extra, which initData reads at the end of onCreate.
        orderid = getIntent().getStringExtra("id");
        submit = (Button) findViewById(R.id.submit);
        // The delivery button shows only when the stored Save_type parses to more than 1. A
        // missing value defaults to "0" and hides it; for example "2" shows it and "1" hides it.
        // The code-6 handler hides it again for statuses 0 and 4 to 7.
        if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) > 1) {
            submit.setVisibility(View.VISIBLE);
        } else {
            submit.setVisibility(View.GONE);
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetails.this);
                builder.setMessage("确认发货吗？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The delivery request is sent only after the user confirms in this
                        // dialog.
                        fahuo();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        title_back1 = (ImageView) findViewById(R.id.bt_back);
        title_back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        order_state = (TextView) findViewById(R.id.order_state);
        order_id = (TextView) findViewById(R.id.order_id);
        order_getdate = (TextView) findViewById(R.id.order_getdate);
        order_name = (TextView) findViewById(R.id.order_name);
        order_money = (TextView) findViewById(R.id.order_money);
        order_infactmoney = (TextView) findViewById(R.id.order_infactmoney);
        end = (LinearLayout) findViewById(R.id.end);
        order_list = (LinearLayout) findViewById(R.id.order_list);
        order_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OrderDetails.this, OrderActivity.class);
                // Passes OrderID, so this is null if the row is tapped before the details have
                // finished loading.
                i.putExtra("order_id", OrderID);
                startActivity(i);
            }
        });
        order_getdate_l = (LinearLayout) findViewById(R.id.order_getdate_l);
        beizhu_l = (LinearLayout) findViewById(R.id.beizhu_l);
        distributors = (TextView) findViewById(R.id.distributors);
        receivingman = (TextView) findViewById(R.id.receivingman);
        shop_tel = (TextView) findViewById(R.id.shop_tel);
        receiving_adress = (TextView) findViewById(R.id.receiving_adress);
        beizhu = (TextView) findViewById(R.id.beizhu);
        delete_order = (TextView) findViewById(R.id.delete_order);
        delete_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling is offered only for states 1, 2 and 3, and for any other state the
                // tap is ignored. The handler also hides this view for states 0 and 4 to 7.
                if (id_state == 1 || id_state == 2 || id_state == 3) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetails.this);
                    builder.setMessage("确认作废吗？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            delOrder(OrderID);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });
        copy_order = (TextView) findViewById(R.id.copy_order);
        copy_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetails.this);
                builder.setMessage("确认复制吗？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Copies the order shown; the result arrives as message 4 or 2.
                        CopyOrderList(OrderID);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        // Runs last, so every view and listener is bound before the handler can fill or change
        // them.
        initData();
    }

    /**
     * Asks the server to mark OrderID as delivered, sending a fixed note and the current user's
     * stored id and name. The outcome arrives in myHandler as message 5 on success or 2 on
     * failure.
     */
    private void fahuo() {
        // The progress bar stays until the handler dismisses it on message 5 or 2.
        ProgressBar_Loading.showProgressBar(this, true, "提交中");
        ZJRequest<String> zjRequest = new ZJRequest<String>();
        zjRequest.setOrderID(OrderID);
        zjRequest.setAction("Delivery");
        zjRequest.setNote("主管确认");
        // The manager ID falls back to 0 when galdalor_uid is absent, and the operator name
        // falls back to "".
        zjRequest.setManager_ID(MyApplication.getInstance().getSharedPreferences().getInt("galdalor_uid", 0));
        zjRequest.setOperationName(MyApplication.getInstance().getSharedPreferences().getString("xmpp_my_RealName", ""));
        // The company id here comes straight from the stored comp_id value and defaults to 0,
        // whereas the cancel and copy requests take it from the application object.
        zjRequest.setCompany_ID(MyApplication.getInstance().getSharedPreferences().getInt("comp_id", 0));
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(发货订单)json:", json);
        // The web service call runs off the main thread, and its result reaches the views only
        // through myHandler.
        new Thread() {
            public void run() {
                // A fresh Message for each run; each branch below sends it once, so the handler
                // always gets either a success code or code 2.
                Message message = new Message();
                try {
                    String jsonString = DataUtil.callWebService("SetOrderOperate", json);
                    LogUtil.e("(发货订单)jsonString:", jsonString);
                    // A null reply is treated as a timeout and reported as code 2 with a fixed
                    // retry message.
                    if (jsonString != null) {
                        Type type = new TypeToken<ZJResponse<String>>() {
                        }.getType();
                        ZJResponse<String> zjResponse = JsonUtil.fromJson(jsonString, type);
                        // Response code 0 means success; any other code forwards the server's
                        // description as the error text.
                        if (zjResponse.getCode() == 0) {
                            message.what = 5;
                            myHandler.sendMessage(message);
                        } else {
                            message.what = 2;
                            message.obj = zjResponse.getDesc();
                            myHandler.sendMessage(message);
                        }
                    } else {
                        message.what = 2;
                        message.obj = "网络超时，请重试。。。";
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

    //订单详情
    private void initData() {
        // The loading bar stays up until the handler reports success or failure.
        ProgressBar_Loading.showProgressBar(this, true, "载入中");
        // Only the order id is set on this request; no action, note or operator fields are set for
        // a plain lookup.
        ZJRequest<String> zjRequest = new ZJRequest<String>();
        zjRequest.setOrderID(orderid);
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(订单详情)json:", json);
        new Thread() {
            public void run() {
                Message message = new Message();
                try {
                    // GetOrder returns the full order, which is parsed into Order_SetOrder below.
                    String jsonString = DataUtil.callWebService("GetOrder", json);
                    LogUtil.e("(订单详情)jsonString:", jsonString);
                    if (jsonString != null) {
                        Type type = new TypeToken<ZJResponse<Order_SetOrder>>() {
                        }.getType();
                        ZJResponse<Order_SetOrder> zjResponse = JsonUtil.fromJson(jsonString, type);
                        if (zjResponse.getCode() == 0) {
                            // The parsed order is stored before message 6 is sent, so the handler
                            // sees it when it runs.
                            order_SetOrder = zjResponse.getResult();
                            message.what = 6;
                            myHandler.sendMessage(message);
                        } else {
                            message.what = 2;
                            message.obj = zjResponse.getDesc();
                            myHandler.sendMessage(message);
                        }
                    } else {
                        message.what = 2;
                        message.obj = "网络超时，请重试。。。";
                        myHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = 2;
                    message.obj = e.toString();
                    myHandler.sendMessage(message);
                }
            }

            ;
        }.start();
    }

    //作废订单
    private void delOrder(String order_id) {
        // Cancels the given order. On success the handler gets code 3 and closes the screen;
        // otherwise it gets code 2 with the error.
        ProgressBar_Loading.showProgressBar(this, true, "提交中");
        ZJRequest<String> zjRequest = new ZJRequest<String>();
        zjRequest.setOrderID(order_id);
        // Cancel goes to the same SetOrderOperate service as delivery and copy; the Action value
        // selects which operation runs.
        zjRequest.setAction("Cancel");
        zjRequest.setNote("Note");
        zjRequest.setManager_ID(MyApplication.getInstance().getSharedPreferences().getInt("galdalor_uid", 0));
        zjRequest.setOperationName(MyApplication.getInstance().getSharedPreferences().getString("xmpp_my_RealName", ""));
        zjRequest.setCompany_ID(MyApplication.getInstance().getCompanyID());
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(订单作废)json:", json);
        new Thread() {
            public void run() {
                Message message = new Message();
                try {
                    String jsonString = DataUtil.callWebService("SetOrderOperate", json);
                    LogUtil.e("(订单作废)jsonString:", jsonString);
                    if (jsonString != null) {
                        // Read with the raw ZJResponse type, because only the code and the
                        // description are used.
                        Type type = new TypeToken<ZJResponse>() {
                        }.getType();
                        ZJResponse zjResponse = JsonUtil.fromJson(jsonString, type);
                        if (zjResponse.getCode() == 0) {
                            // Code 3 makes the handler announce the change and close this screen.
                            message.what = 3;
                            myHandler.sendMessage(message);
                        } else {
                            message.what = 2;
                            message.obj = zjResponse.getDesc();
                            myHandler.sendMessage(message);
                        }
                    } else {
                        message.what = 2;
                        message.obj = "网络超时，请重试。。。";
                        myHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = 2;
                    message.obj = e.toString();
                    myHandler.sendMessage(message);
                }
            }

            ;
        }.start();
    }

    //复制订单
    private void CopyOrderList(String order_id) {
        // Copies the given order on the server. On success the server's result is the id of the
        // new order, which message 4 uses to open it.
        ProgressBar_Loading.showProgressBar(this, true, "提交中");
        ZJRequest<String> zjRequest = new ZJRequest<String>();
        zjRequest.setOrderID(order_id);
        // The Action value Copy selects the copy operation on SetOrderOperate.
        zjRequest.setAction("Copy");
        zjRequest.setNote("Note");
        zjRequest.setManager_ID(MyApplication.getInstance().getSharedPreferences().getInt("galdalor_uid", 0));
        zjRequest.setOperationName(MyApplication.getInstance().getSharedPreferences().getString("xmpp_my_RealName", ""));
        zjRequest.setCompany_ID(MyApplication.getInstance().getCompanyID());
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(复制订单)json:", json);
        new Thread() {
            public void run() {
                Message message = new Message();
                try {
                    String jsonString = DataUtil.callWebService("SetOrderOperate", json);
                    LogUtil.e("(复制订单)jsonString:", jsonString);
                    if (jsonString != null) {
                        Type type = new TypeToken<ZJResponse<String>>() {
                        }.getType();
                        ZJResponse<String> zjResponse = JsonUtil.fromJson(jsonString, type);
                        if (zjResponse.getCode() == 0) {
                            message.what = 4;
                            // Stored before the message is sent, so the handler can open the copy
                            // by this id.
                            copy_orderID = zjResponse.getResult();
                            LogUtil.e("copy_orderID:", copy_orderID);
                            myHandler.sendMessage(message);
                        } else {
                            message.what = 2;
                            message.obj = zjResponse.getDesc();
                            myHandler.sendMessage(message);
                        }
                    } else {
                        message.what = 2;
                        message.obj = "网络超时，请重试。。。";
                        myHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = 2;
                    message.obj = e.toString();
                    myHandler.sendMessage(message);
                }
            }

            ;
        }.start();
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity,
     * which is the main thread. All view updates for the worker results happen here.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 2 error, 3 cancelled, 4 copied, 5 delivered, 6 details loaded. Each branch
            // dismisses the progress bar first.
            switch (msg.what) {
                case 1:
                    ProgressBar_Loading.dismiss(OrderDetails.this);
                    showCustomToast("操作成功", true);
                    finish();
                    break;
                // Dismisses the loading bar and shows msg.obj as a failure toast. It does not close
                // the screen.
                case 2:
                    ProgressBar_Loading.dismiss(OrderDetails.this);
                    showCustomToast((String) msg.obj, false);
                    break;
                case 3:
                    ProgressBar_Loading.dismiss(OrderDetails.this);
                    // Announces the change with the DINGZUOFEI broadcast action before closing;
                    // cases 4 and 5 send the same action.
                    sendBroadcast(new Intent().setAction("DINGZUOFEI"));
                    showCustomToast("操作成功", true);
                    finish();
                    break;
                // After a copy, a new instance of this screen opens on the copied order, and this
                // one is not finished, unlike cases 3 and 5.
                case 4:
                    ProgressBar_Loading.dismiss(OrderDetails.this);
                    showCustomToast("复制成功", true);
                    Intent i = new Intent(OrderDetails.this, OrderDetails.class);
                    i.putExtra("id", copy_orderID);
                    startActivity(i);
                    sendBroadcast(new Intent("DINGZUOFEI"));
                    break;
                case 5:
                    ProgressBar_Loading.dismiss(OrderDetails.this);
                    sendBroadcast(new Intent().setAction("DINGZUOFEI"));
                    showCustomToast("确认成功", true);
                    finish();
                    break;
                // Fills the screen from order_SetOrder. OrderID and id_state are set here, and the
                // cancel, copy, delivery and item list actions depend on them.
                case 6:
                    ProgressBar_Loading.dismiss(OrderDetails.this);
                    //订单号
                    OrderID = order_SetOrder.getOrderID();
                    order_id.setText(OrderID);
                    // The id is also saved under orderID in the shared preferences; commit writes
                    // it synchronously on the main thread.
                    MyApplication.preferences.edit().putString("orderID", OrderID).commit();
                    //订单状态
                    id_state = order_SetOrder.getStatus();
                    // Each status sets the label text and colour. Statuses 0 and 4 to 7 hide both
                    // action views, while 1 to 3 show the cancel view and leave the delivery
                    // button as onCreate set it. Any other code changes neither.
                    switch (id_state) {
                        // Status 0 and status 7 show the same label, colour and hidden actions.
                        case 0:
                            order_state.setText("已作废");
                            submit.setVisibility(View.GONE);
                            delete_order.setVisibility(View.GONE);
                            order_state.setTextColor(context.getResources().getColor(R.color.over));
                            break;
                        case 1:
                            order_state.setText("新订单");
                            delete_order.setVisibility(View.VISIBLE);
                            order_state.setTextColor(context.getResources().getColor(R.color.early));
                            break;
                        case 2:
                            order_state.setText("已付款");
                            delete_order.setVisibility(View.VISIBLE);
                            order_state.setTextColor(context.getResources().getColor(R.color.early));
                            break;
                        case 3:
                            order_state.setText("已分配");
                            delete_order.setVisibility(View.VISIBLE);
                            order_state.setTextColor(context.getResources().getColor(R.color.early));
                            break;
                        // From status 4 onward neither delivery nor cancel is possible, so both
                        // views are hidden.
                        case 4:
                            order_state.setText("已发货");
                            submit.setVisibility(View.GONE);
                            delete_order.setVisibility(View.GONE);
                            order_state.setTextColor(context.getResources().getColor(R.color.early));
                            break;
                        case 5:
                            order_state.setText("已收货");
                            submit.setVisibility(View.GONE);
                            delete_order.setVisibility(View.GONE);
                            order_state.setTextColor(context.getResources().getColor(R.color.late));
                            break;
                        case 6:
                            order_state.setText("已完成");
                            submit.setVisibility(View.GONE);
                            delete_order.setVisibility(View.GONE);
                            order_state.setTextColor(context.getResources().getColor(R.color.over));
                            break;
                        case 7:
                            order_state.setText("已作废");
                            submit.setVisibility(View.GONE);
                            delete_order.setVisibility(View.GONE);
                            order_state.setTextColor(context.getResources().getColor(R.color.over));
                            break;
                        default:
                            break;
                    }
                    // The received fields are cached in the activity's fields as well as shown.
                    Date = order_SetOrder.getReceiveDate();
                    Note = order_SetOrder.getNote();
                    ReceiveName = order_SetOrder.getReceiveName();
                    Address = order_SetOrder.getReceiveAddress();
                    Mobile = order_SetOrder.getReceiveMobile();
                    // The price is turned into text by string concatenation and shown in both the
                    // amount field and the actual-amount field.
                    Price = order_SetOrder.getPrice() + "";
                    distributors.setText(order_SetOrder.getSellMember_Name());
                    receivingman.setText(ReceiveName);
                    shop_tel.setText(Mobile);
                    receiving_adress.setText(Address);
                    order_money.setText(Price);
                    order_infactmoney.setText(Price);
                    // An empty or blank receive date hides its whole row.
                    if (Date == null || Date.trim().equals("")) {
                        order_getdate_l.setVisibility(View.GONE);
                    } else {
                        // Only the first ten characters of the receive date are shown, so any text
                        // after them is dropped.
                        order_getdate.setText(Date.substring(0, 10));
                    }
                    // A missing or blank note likewise hides the note row instead of showing an
                    // empty value.
                    if (Note == null || Note.trim().equals("")) {
                        beizhu_l.setVisibility(View.GONE);
                    } else {
                        beizhu.setText(Note);
                    }
                    break;
            }
        }

        ;
    };
}
