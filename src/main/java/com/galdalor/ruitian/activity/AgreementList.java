/*
 * Shows one member's agreements in a paged, pull-to-refresh list and lets the user open, add, edit
 * or delete them. The member id and name arrive as intent extras and are passed on to
 * Agreement_Add, and adds and edits started for result with code 1001 reload the first page when
 * they return OK. Network calls run on plain threads and report back through mHandler, which
 * updates customerAgreement and the adapter on the main thread. A long press highlights a row and
 * shows the button_popu bar, whose delete and updata buttons carry the row index as their tag. Any
 * touch outside the bar's vertical span hides it again.
 */
package com.galdalor.ruitian.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.AgreementAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ClueCustomToast;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.model.CustomerAgreement;
import com.galdalor.ruitian.widget.AutoListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AgreementList extends BaseActivity {

    private View back;
    private TextView kehu;
    private ImageView add;
    private AutoListView argreement_list;
    /**
     * Backing list shared with the adapter; it is changed in place with clear and addAll, so the
     * adapter always holds the same reference.
     */
    private List<CustomerAgreement> customerAgreement = new ArrayList<>();
    private AgreementAdapter agreementAdapter;
    /**
     * Last page of results received; replaced by each reply.
     */
    private List<CustomerAgreement> serCustomerAgreement = new ArrayList<CustomerAgreement>();
    /**
     * One-based page number sent with the next request; reset to 1 on refresh, on an OK return
     * from the editor and after a delete.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private View delete;
    private View updata;
    private View button_popu;
    /**
     * Row highlighted by the last long press, kept so its highlight can be cleared when the bar
     * closes; null when no row is highlighted.
     */
    private View itemView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_list);
        TranslucentUtils.setColor(this);
        // initView must run before initData and initEvents, which use the views it looks up.
        initView();
        initData();
        initEvents();
    }

    void initView() {
        add = (ImageView) findViewById(R.id.add);
        kehu = (TextView) findViewById(R.id.kehu);
        argreement_list = (AutoListView) findViewById(R.id.argreement_list);
        back = findViewById(R.id.back);
        delete = findViewById(R.id.delete);
        updata = findViewById(R.id.updata);
        button_popu = findViewById(R.id.button_Popu);
    }

    void initData() {
        kehu.setText(getIntent().getStringExtra("Member_Name"));
        // The adapter is bound before the first load, so replies only need notifyDataSetChanged.
        agreementAdapter = new AgreementAdapter(this, customerAgreement);
        argreement_list.setAdapter(agreementAdapter);
        getMemberAgreement();
    }

    void initEvents() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AgreementList.this, Agreement_Add.class);
                intent.putExtra("Member_Id",getIntent().getIntExtra("Member_Id",0));
                intent.putExtra("Member_Name",getIntent().getStringExtra("Member_Name"));
                startActivityForResult(intent,1001);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the row's list index, set by the long-press handler, so the bar
                // must have been opened by a long press before this click.
                deleteAgreement(customerAgreement.get((Integer) v.getTag()).getID());

                button_popu.setVisibility(View.GONE);
                if (itemView!=null)
                {

                    // Clears the long-press highlight on the row.
                    itemView.findViewById(R.id.item_color).setBackgroundColor(0x0000);
                    itemView = null;
                }
            }
        });
        updata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AgreementList.this,Agreement_Add.class);
                // The update button opens the editor with updata 2 and the row's ID, started for
                // result so a RESULT_OK return reloads page 1.
                intent.putExtra("updata",2);
                intent.putExtra("ID",customerAgreement.get((Integer) v.getTag()).getID());
                intent.putExtra("Member_Id",getIntent().getIntExtra("Member_Id",0));
                intent.putExtra("Member_Name",getIntent().getStringExtra("Member_Name"));
                button_popu.setVisibility(View.GONE);
                if (itemView!=null)
                {

                    itemView.findViewById(R.id.item_color).setBackgroundColor(0x0000);
                    itemView = null;
                }

                startActivityForResult(intent,1001);
            }
        });
        argreement_list.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more asks for the next page, and its reply is appended (message 102).
                pageIndex++;
                getMemberAgreement();
            }
        });
        argreement_list.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1, and its reply replaces the list (message 101).
                pageIndex = 1;
                getMemberAgreement();
            }

        });
        argreement_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are one ahead of customerAgreement indexes, hence position-1.
                // The header row (0) and the row after the last agreement are ignored.
                if (position >= 1 && position <= customerAgreement.size())
                {
                    Intent intent = new Intent(AgreementList.this,Agreement_Add.class);
                    // Tapping a row opens the editor with updata 1 but not for result, so coming
                    // back from it does not reload the list.
                    intent.putExtra("updata",1);
                    intent.putExtra("Member_Id",getIntent().getIntExtra("Member_Id",0));
                    intent.putExtra("Member_Name",getIntent().getStringExtra("Member_Name"));
                    intent.putExtra("ID",customerAgreement.get(position-1).getID());
                    startActivity(intent);
                }
            }
        });
        argreement_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false for the header row and the row after the last agreement leaves
                // their long press unhandled.
                if (position >= 1 && position <= customerAgreement.size())
                {
                    // Highlights the pressed row and keeps it in itemView, so the bar's buttons
                    // and dispatchTouchEvent can clear the highlight later.
                    view.findViewById(R.id.item_color).setBackgroundColor(Color.parseColor("#92e6ecf3"));
                    button_popu.setVisibility(View.VISIBLE);
                    delete.setTag(position-1);
                    updata.setTag(position-1);
                    itemView = view;
                    return true;
                }
                return false;
            }


        });


    }

    /**
     * Builds the request from the member id, the stored company id (default 1016) and the current
     * paging, then makes the web-service call on a new thread.
     */
    private void getMemberAgreement() {
        final ZJRequest<CustomerAgreement> zjRequest = new ZJRequest<>();
        zjRequest.setMember_ID(getIntent().getIntExtra("Member_Id",0));
        zjRequest.setCompany_ID(MyApplication.getInstance().preferences.getInt("comp_id", 1016));
        zjRequest.setPageIndex(pageIndex);
        zjRequest.setPageSize(pageSize);
        // The page is captured now because pageIndex may change before the thread finishes.
        final int page = pageIndex;
        new Thread() {
            @Override
            public void run() {
                getAgreement();
            }

            void getAgreement() {
                String json = JsonUtil.toJson(zjRequest);
                Log.i("费用协议:", "" + json);
                String result = DataUtil.callWebService("GetMemberAgreementList", json);
                Log.i("费用协议:", "" + result);
                // A null result is reported as failure 103, the same as a non-zero code.
                if (result != null) {
                    Type type = new TypeToken<ZJResponse<CustomerAgreement>>() {
                    }.getType();
                    ZJResponse<CustomerAgreement> zjResponse = (ZJResponse<CustomerAgreement>) JsonUtil.fromJson(result, type);
                    if (zjResponse.getCode() == 0) {
                        // Each reply carries its own page number and results in its message,
                        // so replies are never mixed with another request's page.
                        List<CustomerAgreement> results = zjResponse.getResults();
                        // Page 1 replies replace the list, while later pages are appended.
                        if (page == 1) {
                            mHandler.obtainMessage(101, page, 0, results).sendToTarget();
                        } else {
                            mHandler.obtainMessage(102, page, 0, results).sendToTarget();
                        }
                    } else {
                        mHandler.obtainMessage(103, page, 0).sendToTarget();
                    }
                } else {
                    mHandler.obtainMessage(103, page, 0).sendToTarget();
                }

            }
        }.start();

    }
    /**
     * Sends the delete for one agreement ID off the main thread. Success (105) shows a toast and
     * reloads page 1. Failure (104) carries the server description when the call returned one.
     */
    private void deleteAgreement(int ID) {
        final ZJRequest<CustomerAgreement> zjRequest = new ZJRequest<>();
        zjRequest.setID(ID);
        zjRequest.setCompany_ID(preferences.getInt("comp_id",1541));

        new Thread() {
            @Override
            public void run() {
                deleteAgreement2();
            }

            void deleteAgreement2() {
                String json = JsonUtil.toJson(zjRequest);
                LogUtil.i("删除协议json:", "" + json);
                String result = DataUtil.callWebService("SetMemberAgreementOperate", json);
                LogUtil.i("删除协议:", "" + result);
                if (result != null) {
                    // The raw ZJResponse type is enough here, since only the code and description
                    // are read.
                    Type type = new TypeToken<ZJResponse>() {
                    }.getType();
                    ZJResponse zjResponse = (ZJResponse) JsonUtil.fromJson(result, type);
                    if (zjResponse.getCode() == 0) {

                        mHandler.sendEmptyMessage(105);
                    } else {
                        Message message = new Message();
                        message.obj = zjResponse.getDesc();
                        message.what = 104;
                        mHandler.sendMessage(message);

                    }
                } else {
                    mHandler.sendEmptyMessage(104);
                }

            }
        }.start();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only returns from screens started with 1001 that set RESULT_OK reload the list.
        if(requestCode==1001&&resultCode==RESULT_OK){
            pageIndex = 1;

            getMemberAgreement();
        }
    }

    /**
     * Created without a Looper argument while the activity is being built, so it is bound to the
     * main thread and handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    serCustomerAgreement = (List<CustomerAgreement>) msg.obj;
                    customerAgreement.clear();
                    // A null result list leaves customerAgreement empty but still ends the
                    // refresh. For example, ten shown rows become zero.
                    if (serCustomerAgreement != null) {
                        customerAgreement.addAll(serCustomerAgreement);
                        argreement_list.setResultSize(serCustomerAgreement.size());
                    }
                    argreement_list.onRefreshComplete();
                    agreementAdapter.notifyDataSetChanged();
                    break;
                case 102:
                    serCustomerAgreement = (List<CustomerAgreement>) msg.obj;
                    // A null later page adds nothing but still ends the load.
                    if (serCustomerAgreement != null) {
                        customerAgreement.addAll(serCustomerAgreement);
                        argreement_list.setResultSize(serCustomerAgreement.size());
                    }
                    argreement_list.onLoadComplete();
                    agreementAdapter.notifyDataSetChanged();
                    break;
                case 103:
                    // A failed later page is requested again on the next load.
                    pageIndex = argreement_list.onPageFailed(msg.arg1, pageIndex);
                    showToast(false,"获取数据失败！");
                    break;
                case 104:
                    // A server description is shown first, then the generic failure toast, so two
                    // toasts appear.
                    if (msg.obj!=null) {
                        showToast(false, "" + (String) msg.obj);
                    }
                    showToast(false,"删除失败！");
                    break;
                case 105:
                    showToast(true,"删除成功！");
                    // After a delete the list is reloaded from page 1, so the removed row
                    // disappears and row indexes are rebuilt.
                    pageIndex = 1;
                    getMemberAgreement();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * isS picks the success icon when true and the warning icon otherwise.
     */
    private void showToast(boolean isS ,String msg)
    {
        if (isS)
        {
            ClueCustomToast.showToast(this, R.drawable.toast_sucess,msg);
        }else
        {
            ClueCustomToast.showToast(this, R.drawable.toast_warn,msg);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
         if (ev.getAction()==MotionEvent.ACTION_DOWN)
         {
             int[] location = new int[2]; // 一个整型数组，用来存储按钮的坐标
             button_popu.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
             int btn_rc_Y = location[1];
             int btn_rc_X = location[0];
             // Only Y is compared: the bar closes when the press is at or below its bottom edge or
             // at or above its top edge. For example, with top 1000 and height 120, y 1050 keeps
             // it open, while y 1000, 1120 or 900 hides it.
             if (button_popu.getVisibility()!=View.GONE &&(!(ev.getY() < (btn_rc_Y + button_popu.getHeight())) || !(ev.getY() > (btn_rc_Y)))){

                 button_popu.setVisibility(View.GONE);
                 if (itemView!=null)
                 {

                     itemView.findViewById(R.id.item_color).setBackgroundColor(0x0000);
                     itemView = null;
                 }
             }
         }
        // The event is always passed on, so a touch that closes the bar still reaches the view
        // under it, and presses inside the bar reach its buttons.
        return super.dispatchTouchEvent(ev);
    }
}
