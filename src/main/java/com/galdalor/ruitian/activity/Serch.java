/*
 * Searches the member list on a remote web service as the user types, and shows the results in a
 * paged AutoListView2. Each non-empty text change, each pull-to-refresh and each load-more calls
 * getMemberses2. That method builds the request JSON in getJson from the intent filters, shared
 * preferences and sort choice, then calls GetMyMemberList on a new thread. Replies come back to
 * mHandler as message 101 (page data) or 103 (failure). Each reply carries a sequence number, so
 * only the newest request updates the list. pageIndex and keywords are shared by the listeners,
 * the request builder and the handler.
 */
package com.galdalor.ruitian.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.SerchAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.GeoHash;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.manager.MemberManager;
import com.galdalor.ruitian.model.Members;
import com.galdalor.ruitian.widget.AutoListView2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 */
public class Serch extends BaseActivity {
    private TextView btn_cancel_search;//取消按钮
    private ImageView serch_button;
    private EditText search_text;
    private AutoListView2 lv_serch;
    private SerchAdapter serchAdapter;
    MemberManager memberManager;
    List<Members> memberses;
    private String keywords;

    private int lineTag;
    private int departmentId;
    private int pageSize = 15;
    private int pageIndex = 1;
    /**
     * Raised by one for every request. The handler drops any reply whose arg1 differs from it, so
     * a slow answer to an older keystroke cannot overwrite the results for newer text.
     */
    private int requestSeq;
    private int groupID;
    private int sortTag;
    /**
     * Created in a field initializer while the activity is built on the main thread, so
     * handleMessage runs on the UI thread and may update the list and adapter.
     */
    Handler mHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 != requestSeq) {
                return;
            }
            switch (msg.what)
            {
                case 101://商友
                    // Page 1 replaces the shown results and later pages are appended. pageIndex is
                    // read when the reply arrives, not when the request was sent.
                    if(pageIndex==1)
                    {
                        memberses.clear();
                    }
                    List<Members> list= (List<Members>) msg.obj;
                    memberses.addAll(list);
                    // The list compares this count with pageSize 15 to decide whether another page
                    // can be loaded.
                    lv_serch.setResultSize(list.size());
                    lv_serch.onLoadComplete();
                    lv_serch.onRefreshComplete();
                    serchAdapter.notifyDataSetChanged();
                    break;

                case 103:
                    // Undoes the increment made in onLoad, so the next load-more asks for the same
                    // page again. Page 1 is never decremented.
                    if(pageIndex>1)
                    {
                        pageIndex--;
                    }
                    lv_serch.onLoadComplete();
                    lv_serch.onRefreshComplete();
                    Serch.this.showCustomToast("网络错误", false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serch);
        // Each filter defaults to 0 when the extra is missing. In getJson, lineTag -1 drops the
        // line filter, departmentId -1 falls back to the saved department list, and groupID 0
        // drops the group filter.
        lineTag = getIntent().getIntExtra("lineTag", 0); //线路
        departmentId = getIntent().getIntExtra("departmentId", 0); //部门
        groupID = getIntent().getIntExtra("groupID", 0); //群组
        sortTag = getIntent().getIntExtra("sortTag", 0); //排序标签
        initView();
        initData();
        // initView must run first: initData attaches the adapter to lv_serch and initEvents
        // installs listeners on the views, and both need the views it looks up.
        initEvents();

        setTranslucentStatusColor(Color.parseColor("#FFF0EFF5"));
    }

    void initView() {
        search_text = (EditText) findViewById(R.id.search_text);
        lv_serch = (AutoListView2) findViewById(R.id.lv_serch);
        lv_serch.setPageSize(pageSize);
        btn_cancel_search = (TextView) findViewById(R.id.btn_cancel_search);
        serch_button= (ImageView) findViewById(R.id.serch_button);
    }

    void initData() {
        LogUtil.e("initData");
        memberManager = MemberManager.getInstance(this);
        memberses = new ArrayList<Members>();
        serchAdapter = new SerchAdapter(this, memberses);
        lv_serch.setAdapter(serchAdapter);
    }

    void initEvents() {
        btn_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text sends no request, so clearing the box keeps the last results and the
                // last keywords. Each non-empty change starts again at page 1.
                if (s.length() > 0) {
                    pageIndex = 1;
                    keywords = s.toString();
                    getMemberses2(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        search_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focus is dropped and requested again, then the soft keyboard is toggled and
                // forced open, so a tap brings up the keyboard even when the field already has
                // focus.
                lv_serch.clearFocus();
                search_text.clearFocus();
                search_text.requestFocus();
                //监听器打开自动弹出输入法键盘
                InputMethodManager imm = (InputMethodManager) Serch.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                imm.showSoftInput(search_text, InputMethodManager.SHOW_FORCED);//强制显示
            }
        });
        lv_serch.setOnLoadListener(new AutoListView2.OnLoadListener() {
            @Override
            public void onLoad() {
                // Moves to the next page before the request is sent; a failure reply (103) moves
                // it back.
                pageIndex++;
                getMemberses2(keywords);
            }
        });
        lv_serch.setOnRefreshListener(new AutoListView2.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getMemberses2(keywords);
            }
        });

    }

    List<Members> getMemberses(String keywords) {
        // Local lookup through MemberManager, separate from the web-service search that the
        // listeners use.
        List<Members> list = memberManager.searchMembers(keywords);
        return list;
    }

    void getMemberses2(String keywords) {
        // Maps sortTag to the server's sort field: 0 is Sequence, 1 GeoHash, 2 VisitTime and 3
        // VisitNum. Any other value sends an empty sort.
        String sort = "";
        if (sortTag== 0)//排序
        {
            sort = " Sequence ";
        } else if (sortTag == 1)//地址信息
        {
            sort = " GeoHash ";
        } else if (sortTag == 2)//拜访时间
        {
            sort = " VisitTime ";
        } else if (sortTag == 3)//拜访次数
        {
            sort = " VisitNum  ";
        }
        final String json = getJson(keywords, true, pageIndex, pageSize, sort);
        // The number is taken on the calling thread before the worker starts, and the worker
        // copies it into every message it sends.
        final int seq = ++requestSeq;
        LogUtil.e("memberjson", json);
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String memberList = DataUtil.callWebService("GetMyMemberList", json);
                    if (memberList != null) {
                        LogUtil.e("memberList", memberList);
                        Gson gson = new Gson();
                        Type type = new TypeToken<ZJResponse<Members>>() {
                        }.getType();
                        ZJResponse<Members> zjResponse = (ZJResponse<Members>) JsonUtil.fromJson(memberList,type);
                        // Only code 0 delivers results, as message 101. A non-zero code, a null
                        // reply and any exception all end as message 103 with the same sequence
                        // number.
                        if (zjResponse.getCode() == 0) {
                            List<Members> departments = zjResponse.getResults();
                            Message msg=new Message();
                            msg.what=101;
                            msg.arg1=seq;
                            msg.obj=departments;
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.obtainMessage(103, seq, 0).sendToTarget();
                        }
                    }else{
                        mHandler.obtainMessage(103, seq, 0).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(103, seq, 0).sendToTarget();
                }
            }
        }.start();
    }

    String getJson(String keywords, boolean isDepartment, int pageIndex, int pageSize, String sort) {
        ZJRequest zjRequest=new ZJRequest();
        //保存传过来的参数:线路、部门、群组
        if (lineTag != -1) {
            // lineTag is 0 when the extra is not passed, so a line filter of 0 is sent unless the
            // caller passes -1.
            zjRequest.setLine_ID(lineTag);
        }
        if (departmentId == -1) {
            // With departmentId -1 the department list comes from the DepartmentList preference
            // string; otherwise the single id is sent as a string.
            zjRequest.setDepartmentList( preferences.getString("DepartmentList", ""));
        } else {
            zjRequest.setDepartmentList(departmentId+"");
        }
        if (groupID != 0) {
            zjRequest.setGroupList(groupID+"");
        }
        zjRequest.setCompany_ID(preferences.getInt("comp_id", 1541));

        zjRequest.setManagerType(MyApplication.preferences.getString("Save_type", "0"));
        zjRequest.setManager_ID(preferences.getInt("galdalor_uid", 0));
        // Null or empty keywords are left out of the request. This happens on a refresh or load
        // before any text has been typed.
        if (keywords != null && !keywords.isEmpty()) {
            zjRequest.setKeywords(keywords);
        }
        zjRequest.setSort(sort);
        // As in ShopActivity, the "nearby" sort (sortTag 1) sends the list's last position fix.
        BDLocation bdLocation = ShopActivity.bdLocation;
        // A GeoHash is added only when sorting by GeoHash (sortTag 1) and a location with a
        // non-empty address string exists. No other sort sends a position.
        if (bdLocation != null && bdLocation.getAddrStr() != null && !bdLocation.getAddrStr().isEmpty() && sortTag == 1) {
            zjRequest.setGeoHash(new GeoHash(bdLocation.getLatitude(), bdLocation.getLongitude()).getGeoHashBase32());
        }
        zjRequest.setPageIndex(pageIndex);
        zjRequest.setPageSize(pageSize);

        return JsonUtil.toJson(zjRequest);
    }
}
