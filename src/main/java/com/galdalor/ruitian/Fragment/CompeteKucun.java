/*
 * Shows the current member's competitor stock rows from the GetCompeteStockList web service in a
 * refreshable list. getServiceData serializes a request for the current pageIndex, calls the
 * service on a worker thread and posts the rows to mHandler. Page 1 (what 0) replaces the contents
 * of lists after dropping rows whose quantity is 0 or less, later pages (what 2) are appended, and
 * failures (what 3) show a warning toast. Each handled message ends both the refresh and the load
 * indicator, and lists, the adapter's backing list, is also handed out by getList.
 */
package com.galdalor.ruitian.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.CompeteXiaoliangAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ClueCustomToast;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.activity.Customer2;
import com.galdalor.ruitian.model.MemberAgreementModel;
import com.galdalor.ruitian.model.StockList;
import com.galdalor.ruitian.widget.AutoListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CompeteKucun extends CompeteBaseFragement implements Customer2.ScrollToTopListenner{
    private AutoListView listView;
    /**
     * Holds the last received page and is replaced by each message.
     */
    private List<StockList> ItemLists = new ArrayList<StockList>();
    /**
     * Backing list of the adapter and the object getList returns; it is only cleared and filled in
     * place.
     */
    private List<StockList> lists = new ArrayList<StockList>();
    private CompeteXiaoliangAdapter adapter = null;
    private int pageSize = 1000;
    /**
     * Advanced by onLoad before the request is sent, and reset to 1 by refresh, refrash and
     * scrollToTop.
     */
    private int pageIndex = 1;
    private int member_ID;
    private String customer_name;
    private View createAgreementItem;
    private TextView createAgrement;
    private MemberAgreementModel memberAgreementModel;
    /**
     * Only onHiddenChanged updates it in this class.
     */
    private boolean isVisibility = true;//当前fragment是否可见
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_displayagreement,null);
        // Read from the host activity's intent on each view creation; Member_Id defaults to 0 when
        // missing.
        member_ID = this.getActivity().getIntent().getIntExtra("Member_Id", 0);
        customer_name = this.getActivity().getIntent().getStringExtra("Member_Name");
        initView(view);
        // The adapter must exist before initData binds it to listView.
        adapter = new CompeteXiaoliangAdapter(this.getActivity(), lists);
        initEvents();
        initData();
        return view;
    }

    void initView(View view) {
        listView = (AutoListView) view.findViewById(R.id.lisView);
        createAgreementItem = view.findViewById(R.id.layout_create_agrement);
        createAgrement = (TextView) view.findViewById(R.id.create_agrement);
    }

    void initData() {
        listView.setVisibility(View.VISIBLE);
        // Hides the create-agreement row so that only the stock list shows.
        createAgreementItem.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        getServiceData();
    }

    void initEvents() {
        listView.setPageSize(pageSize);
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getServiceData();
            }
        });
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Moves to the next page before fetching, so getServiceData reads the new value.
                pageIndex += 1;
                getServiceData();
            }
        });
    }






    private void getServiceData() {
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id",1016));
        zjRequest.setMember_ID(member_ID);
        zjRequest.setPageIndex(pageIndex);
        zjRequest.setPageSize(pageSize);
        final String json = JsonUtil.toJson(zjRequest);
        // Captured on this thread so the worker branches on the page this request was built for,
        // even if pageIndex changes before the reply arrives.
        final int requestPage = pageIndex;
        Log.e("Displayr&&json--------", json);
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = DataUtil.callWebService("GetCompeteStockList", json);
                    Type type = new TypeToken<ZJResponse<StockList>>() {
                    }.getType();
                    ZJResponse<StockList> zjResponse = JsonUtil.fromJson(result, type);
                    Log.i("GetDisplay-", result);
                    if (result != null) {
                        if (requestPage == 1) {
                            List<StockList> rows = zjResponse.getResults();
                            // Row count before filtering, which is what setResultSize receives;
                            // e.g. 5 rows with 2 at quantity 0 display 3 but report 5.
                            int received = rows.size();
                            for(int i = 0;i < rows.size();i++){
                                // Removes rows with quantity 0 or less; i-- makes the loop
                                // re-check the same index after the removal shifts the next row
                                // into it.
                                if(rows.get(i).getQuantity() <= 0){
                                    rows.remove(i);
                                    i--;
                                }
                            }
                            mHandler.obtainMessage(0, received, 0, rows).sendToTarget();
                        } else {
                            List<StockList> rows = zjResponse.getResults();
                            // Later pages are appended without the quantity filter.
                            mHandler.obtainMessage(2, rows.size(), 0, rows).sendToTarget();
                        }
                    } else {
                        Log.i("获取数据失败", "失败");
                        // No page number goes with a failure, so the handler stops both
                        // indicators.
                        mHandler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(3);
                }
            }
        }.start();
    }

    /**
     * Runs on the looper of the thread that constructs the fragment, where the adapter and list
     * updates happen.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    ItemLists = (List<StockList>) msg.obj;
                    // An empty page 1 clears the previous rows.
                    if (ItemLists != null) {
                        lists.clear();
                        for (int i = 0; i < ItemLists.size(); i++) {
                            lists.add(ItemLists.get(i));
                        }
                        adapter.notifyDataSetInvalidated();
                    }
                    // Reports the pre-filter count sent as arg1, not the number of rows now in
                    // lists.
                    listView.setResultSize(msg.arg1);
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    break;
                case 2:
                    ItemLists = (List<StockList>) msg.obj;
                    if (ItemLists.size() > 0) {
                        if (ItemLists.size() > 0) {
                            for (int i = 0; i < ItemLists.size(); i++) {
                                lists.add(ItemLists.get(i));
                            }
                            adapter.notifyDataSetInvalidated();
                        }
                    }
                    // Uses the appended page's size; an empty page still ends the load.
                    listView.setResultSize(ItemLists.size());
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    break;
                case 3:
                    // Shown for a null reply or any exception, on any page.
                    new ClueCustomToast().showToast(getActivity(), R.drawable.toast_warn, "未获得任何数据，请检查网络是否连接！");
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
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
        getServiceData();
    }

    @Override
    public void scrollToTop() {
        Log.i("displayScrollToTop",""+isVisibility);
        // Skipped while hidden or when nothing is loaded; otherwise scrolls to position 1 and
        // reloads page 1.
        if(isVisibility){
        if (lists != null && lists.size() > 0) {
            listView.smoothScrollToPosition(1);
            pageIndex = 1;
            getServiceData();
        }
    }}
    /**
     * Returns the live list the adapter shows, not a copy, so callers see later refreshes and any
     * change made through it alters what the adapter displays.
     */
    public List<StockList> getList(){
        return lists;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("hidden",""+hidden);
        isVisibility = !hidden;
    }
}
