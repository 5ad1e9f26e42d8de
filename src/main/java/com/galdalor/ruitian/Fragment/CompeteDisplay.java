/*
 * Shows a paged list of competitor visit records for the current member, fetched from the
 * GetCompeteVisitList web service, and lets a record's own manager delete it. Each request is
 * built on the main thread and sent on a new worker thread. The parsed page is posted back to
 * mHandler, which either replaces (what 1) or appends to (what 2) customerRecoeds, the list the
 * adapter shows. A failed request posts what 3 to stop the list's refresh or load indicator, and a
 * successful delete posts what 4 to reload page 1. The host activity must be a Customer2, which
 * calls scrollToTop.
 */
package com.galdalor.ruitian.Fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.CompeteDisplayAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.VisitDetails;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.activity.Customer2;
import com.galdalor.ruitian.widget.AutoListView2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CompeteDisplay extends CompeteBaseFragement implements Customer2.ScrollToTopListenner{
    private AutoListView2 listView;
    /**
     * Holds only the most recently received page and is replaced by each message, whereas
     * customerRecoeds accumulates pages.
     */
    private List<VisitDetails> serviceData = new ArrayList<VisitDetails>();
    /**
     * Backing list of customerRecordAdapter; it is only cleared and filled in place, never
     * reassigned, so the adapter keeps seeing the same object.
     */
    private List<VisitDetails> customerRecoeds = new ArrayList<VisitDetails>();
    private CompeteDisplayAdapter customerRecordAdapter;
    private int pageSize = 6;
    /**
     * Last page shown; load-more requests pageIndex + 1, and only a successful load (what 2) moves
     * this forward, so after a failed load the next attempt asks for the same page again.
     */
    private int pageIndex = 1;
    /**
     * Taken from the host intent's Member_Id extra; 0 means the extra was absent, and then no
     * member filter is sent.
     */
    private int Member_ID = 0;
    private SharedPreferences preferences;
    /**
     * Updated by both setUserVisibleHint and onHiddenChanged, with the latest call winning;
     * scrollToTop does nothing while it is false.
     */
    private boolean isVisibility = true;//当前fragment是否可见
    /**
     * Sent as the request keywords; read in onCreate from the arguments set by newInstance.
     */
    private String type;
    /**
     * Stores type in the fragment arguments rather than in a field, so onCreate can still read it
     * when the system recreates the fragment.
     */
    public static CompeteDisplay newInstance(String type){
        Bundle bundle = new Bundle();
        CompeteDisplay competeDisplay = new CompeteDisplay();
        bundle.putString("type", type);
        competeDisplay.setArguments(bundle);
        return competeDisplay;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type");
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, null);
        // initView must run before initData, because initData binds the adapter to listView and
        // fires the first page request.
        initView(view);
        initData();
        initEvents();
        return view;
    }

    void initView(View view) {
        listView = (AutoListView2) view.findViewById(R.id.lisView);
    }

    void initData() {
        customerRecoeds.clear();
        // Kept for deleteVisited, which reads the user id, company and name from this store rather
        // than from MyApplication's preferences.
        preferences = this.getContext().getSharedPreferences("yqy_login_set", 0);
        Member_ID = this.getActivity().getIntent().getIntExtra("Member_Id", 0);
        // The adapter wraps customerRecoeds itself, so later in-place changes plus
        // notifyDataSetChanged are enough to redraw.
        customerRecordAdapter = new CompeteDisplayAdapter(this.getActivity(), customerRecoeds);
        listView.setAdapter(customerRecordAdapter);
        // Starts over at page 1; the reply arrives as message 1 and replaces whatever
        // customerRecoeds held.
        pageIndex = 1;
        getJson(Member_ID, pageIndex, pageSize);
    }

    /**
     * Requires the host activity to be a Customer2, otherwise the cast throws ClassCastException;
     * it then wires refresh to page 1, load-more to the next page, and long-press to delete.
     */
    void initEvents() {
        ((Customer2) this.getActivity()).addScrollToTopListenner(this);
        listView.setPageSize(pageSize);
        listView.setOnRefreshListener(new AutoListView2.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getJson(Member_ID, pageIndex, pageSize);
            }
        });
        listView.setOnLoadListener(new AutoListView2.OnLoadListener() {
            @Override
            public void onLoad() {
                // Requests the next page without touching pageIndex; the handler sets pageIndex
                // from the reply's arg1 only when that page arrives.
                getJson(Member_ID, pageIndex + 1, pageSize);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean flag = true;
                if (customerRecoeds.size() > 0 ) {
                    // List positions run one ahead of record indexes: with 6 records, positions 1
                    // to 6 map to indexes 0 to 5, while position 0 and position 7 (size + 1) have
                    // no record.
                    if (position != customerRecoeds.size() + 1 && position > 0) {
                        // Only records whose Manager_Name equals the stored xmpp_my_RealName offer
                        // deletion; any other record leaves flag true.
                        if (customerRecoeds.get(position - 1).getManager_Name().equals(MyApplication.getInstance().getSharedPreferences().getString("xmpp_my_RealName", ""))) {
                            showDialog(customerRecoeds.get(position - 1).getID());
                            flag = false;
                        }
                    }
                }
                // Returns false after the dialog opens and true in every other case.
                return flag;
            }
        });
    }

    /**
     * The page number comes in as a parameter, not from the field, so a load-more request for
     * pageIndex + 1 leaves the field unchanged until its reply is handled; the Member_ID field
     * decides whether the member_ID argument is sent.
     */
    private void getJson(int member_ID, final int pageIndex, int pageSize) {
        int uid = MyApplication.getInstance().getSharedPreferences().getInt("galdalor_uid",0);
        int department_id = MyApplication.getInstance().getSharedPreferences().getInt("DepartmentID",0);
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setKeywords(type);
        zjRequest.setCompany_ID(MyApplication.getInstance().getSharedPreferences().getInt("comp_id", 1016));
        // Save_type "1" filters by the user's own id with department 0; any other value, including
        // a missing key, filters by department with manager 0.
        if (MyApplication.getInstance().getSharedPreferences().getString("Save_type", "0").equals("1")) {
            zjRequest.setManager_ID(uid);
            zjRequest.setDepartment_ID(0);
        } else {
            zjRequest.setManager_ID(0);
            zjRequest.setDepartment_ID(department_id);
        }
        if (Member_ID != 0) {
            zjRequest.setMember_ID(member_ID);
        }
        zjRequest.setPageIndex(pageIndex);
        zjRequest.setPageSize(pageSize);
        // Serialized here, before the thread starts, so the worker only reads this final string.
        final String json = JsonUtil.toJson(zjRequest);
        new Thread() {
            public void run() {
                ZJResponse<VisitDetails> zjResponse;
                try {
                    String result = DataUtil.callWebService("GetCompeteVisitList", json);
                    Type type = new TypeToken<ZJResponse<VisitDetails>>() {
                    }.getType();
                    zjResponse = JsonUtil.fromJson(result, type);
                    if (result != null) {
                        if (pageIndex == 1) {
                            // Each page travels in its own message, and mHandler stores it in
                            // serviceData on the main thread.
                            mHandler.obtainMessage(1, pageIndex, 0, zjResponse.getResults()).sendToTarget();
                        } else {
                            // Later pages go as message 2 and are appended; arg1 carries the
                            // requested page number so the handler can record it.
                            mHandler.obtainMessage(2, pageIndex, 0, zjResponse.getResults()).sendToTarget();
                        }
                    } else {
                        Log.i("数据错误", "erro");
                        // arg1 tells the handler which indicator to stop: 1 ends a refresh, any
                        // other page ends a load.
                        mHandler.obtainMessage(3, pageIndex, 0).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(3, pageIndex, 0).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so every list and adapter
     * update from messages 1 to 4 runs there rather than on the worker threads.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // Page 1 replaces the shown rows; the caller already set pageIndex to 1,
                        // so it is not touched here.
                        serviceData = (List<VisitDetails>) msg.obj;
                        customerRecoeds.clear();
                        customerRecoeds.addAll(serviceData);
                        customerRecordAdapter.notifyDataSetChanged();
                        // Passes the served row count, e.g. 6 for a full page or 2 for a short
                        // one.
                        listView.setResultSize(serviceData.size());
                        listView.onRefreshComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        serviceData = (List<VisitDetails>) msg.obj;
                        customerRecoeds.addAll(serviceData);
                        // Adopts the page number sent with the request, e.g. 3 after the reply for
                        // page 3, so the next load asks for page 4.
                        pageIndex = msg.arg1;
                        customerRecordAdapter.notifyDataSetChanged();
                        listView.setResultSize(serviceData.size());
                        listView.onLoadComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    if (msg.arg1 == 1) {
                        listView.onRefreshComplete();
                    } else {
                        listView.onLoadComplete();
                    }
                    break;
                case 4:
                    // Posted after a delete succeeds; reloading page 1 drops the deleted record
                    // along with any later pages already loaded.
                    pageIndex = 1;
                    getJson(Member_ID, pageIndex, pageSize);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Public entry for the host to reload from page 1.
     */
    public void refrash(){
        pageIndex = 1;
        getJson(Member_ID, pageIndex, pageSize);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void scrollToTop() {
        // Skipped while hidden or with nothing loaded; otherwise scrolls to position 1, the first
        // record, and reloads page 1.
        if(isVisibility){
        if (customerRecoeds != null && customerRecoeds.size() > 0) {
            listView.smoothScrollToPosition(1);
            pageIndex = 1;
            getJson(Member_ID, pageIndex, pageSize);
        }
    }}
    /**
     * Two steps: a one-item menu, then a confirmation; only the confirmation's positive button
     * calls deleteVisited, with the record ID captured from the long press.
     */
    private  void showDialog(final int ID){
        final String[] items = { "删除该条记录？" };
        AlertDialog.Builder builder = new AlertDialog.Builder
                (getActivity());
        builder.setItems(items, new DialogInterface.
                OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("确定删除该条记录吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deleteVisited(ID);
                                dialog.dismiss();
                            }

                        }).create().show();

            }

        });
        builder.create().show();

    }
    /**
     * Needs preferences, which initData sets, so it must run after onCreateView. On a non-null
     * reply it posts message 4 to reload page 1; a null reply or an exception only logs and leaves
     * the list unchanged.
     */
    void deleteVisited(int ID) {
        int Manager_ID = preferences.getInt("galdalor_uid", 0);
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setID(ID);
        zjRequest.setCompany_ID(preferences.getInt("comp_id", 1016));
        zjRequest.setManager_Name(preferences.getString("xmpp_my_RealName", ""));
        zjRequest.setManager_ID(Manager_ID);
        zjRequest.setAction("Delete");
        final String json = JsonUtil.toJson(zjRequest);
        Log.i("deletejson", "" + json);
        new Thread() {
            public void run() {
                try {
                    String result = DataUtil.callWebService("SetCompeteVisitOperate", json);
                    if (result != null) {
                        Log.i("deleteResult", result);
                        mHandler.sendEmptyMessage(4);
                    } else {
                        Log.i("删除失败", "erro");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisibility = isVisibleToUser;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("hidden",""+hidden);
        isVisibility = !hidden;
    }
}
