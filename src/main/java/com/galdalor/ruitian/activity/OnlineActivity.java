/*
 * Shows a paged, pull-to-refresh list of entries from the GetLastLoginList web service. onCreate
 * reads the department list and manager id from preferences, wires refresh and load listeners,
 * shows a progress dialog and asks for page 1. getMsg serializes a ZJRequest, calls the service on
 * a new thread, and posts a Message to myHandler: what 1 carries a page of results, what 2 carries
 * error text. On the main thread the handler drops replies from before the latest refresh, appends
 * results to the adapter's list, records the page and ends the list's refresh and load states.
 */
package com.galdalor.ruitian.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.OnlineAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.model.OnlineModel;
import com.galdalor.ruitian.widget.AutoListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OnlineActivity extends BaseActivity {
    private AutoListView listView;
    private OnlineAdapter onlineAdapter;
    /**
     * vlist holds only the last page received; vlist2 accumulates every page shown and is the list
     * the adapter reads.
     */
    private List<OnlineModel> vlist = new ArrayList<OnlineModel>();
    private List<OnlineModel> vlist2 = new ArrayList<OnlineModel>();
    /**
     * Sent in every request and also given to the list view.
     */
    private int pageSize = 12;
    /**
     * Last page that actually arrived; set only by the handler from msg.arg1 and reset to 1 by a
     * refresh.
     */
    private int pageIndex = 1;
    /**
     * Counts refreshes; replies from requests started before the latest refresh are ignored.
     */
    private int refreshCount = 0;
    private ImageView head_ig;
    private String department_Id;
    private int manager_Id;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online);
        head_ig = (ImageView) findViewById(R.id.head_ig);
        listView = (AutoListView) findViewById(R.id.mlist);
        head_ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        department_Id = MyApplication.preferences.getString("DepartmentList", "");
        // parseInt throws on a non-numeric Save_type; a missing key reads as "0". For example, "1"
        // uses the stored uid, while "2" sends 0.
        if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) == 1) {
            manager_Id = MyApplication.preferences.getInt("galdalor_uid", 0);
        } else {
            manager_Id = 0;
        }
        // The adapter keeps vlist2 itself, so that list is changed in place with clear and add and
        // then announced with notifyDataSetChanged.
        onlineAdapter = new OnlineAdapter(this, vlist2);
        listView.setAdapter(onlineAdapter);
        listView.setPageSize(pageSize);
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Clearing, resetting and bumping refreshCount together makes older in-flight
                // replies stale: a page 3 load tagged 0 that returns after this refresh (count 1)
                // is ignored.
                vlist2.clear();
                pageIndex = 1;
                refreshCount++;
                getMsg(pageIndex);
                onlineAdapter.notifyDataSetChanged();
            }
        });

        listView.setOnLoadListener(new AutoListView.OnLoadListener() {

            @Override
            public void onLoad() {
                // pageIndex advances only when this page arrives.
                getMsg(pageIndex + 1);
                onlineAdapter.notifyDataSetChanged();
            }
        });
        // refreshCount is still 0 here, so this first reply is tagged 0.
        ProgressBar_Loading.showProgressBar(this, true, "载入中...");
        getMsg(1);
    }

    /**
     * The parameter hides the field, so nothing here changes the stored pageIndex.
     */
    private void getMsg(final int pageIndex) {
        ZJRequest<String> zjRequest = new ZJRequest<String>();
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 1541));
        zjRequest.setManager_ID(manager_Id);
        zjRequest.setDepartmentList(department_Id);
        // Sends the raw Save_type string, with an empty default here rather than the "0" used in
        // onCreate.
        zjRequest.setManagerType(MyApplication.preferences.getString("Save_type", ""));
        zjRequest.setPageIndex(pageIndex);
        zjRequest.setPageSize(pageSize);

        final String json = JsonUtil.toJson(zjRequest);
        // Captured on the calling thread before the worker starts, so the tag reflects
        // refreshCount at request time.
        final int generation = refreshCount;
        LogUtil.e("(在线人数)jsonString:", json);
        new Thread() {
            @Override
            public void run() {
                try {
                    String jsonString = DataUtil.callWebService("GetLastLoginList", json);
                    // A null reply is reported as a timeout message.
                    if (jsonString != null) {
                        L.e("(在线人数)json:" + jsonString);
                        Type type = new TypeToken<ZJResponse<OnlineModel>>() {
                        }.getType();
                        ZJResponse<OnlineModel> zjResponse = JsonUtil.fromJson(
                                jsonString, type);
                        // Only code 0 counts as success; any other code sends the server's
                        // description as an error.
                        if (zjResponse.getCode() == 0) {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = zjResponse.getResults();
                            message.arg1 = pageIndex;
                            message.arg2 = generation;
                            myHandler.sendMessage(message);

                        } else {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = zjResponse.getDesc();
                            message.arg2 = generation;
                            myHandler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = "网络超时，请重试。。。";
                        message.arg2 = generation;
                        myHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = e.toString();
                    message.arg2 = generation;
                    myHandler.sendMessage(message);
                }
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg2 != refreshCount) {
                return;
            }
            switch (msg.what) {
                case 1:
                    vlist = (List<OnlineModel>) msg.obj;
                    // Advancing here means the next onLoad asks for the page after this one.
                    pageIndex = msg.arg1;
                    try {
                        if (vlist.size() > 0) {
                            for (int i = 0; i < vlist.size(); i++) {
                                vlist2.add(vlist.get(i));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both states end whichever action started the request, and the result size is
                    // this page's count alone.
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    listView.setResultSize(vlist.size());
                    onlineAdapter.notifyDataSetChanged();
                    ProgressBar_Loading.dismiss(OnlineActivity.this);

                    break;
                case 2:
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    // An error reports zero results for the page.
                    listView.setResultSize(0);
                    showCustomToast((String) msg.obj,false);
                    // The progress dialog is dismissed on every reply, not only the first.
                    ProgressBar_Loading.dismiss(OnlineActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

}
