/*
 * Shows a paged list of competing-product sale rows for the member whose id comes from the host
 * activity's intent. Each fetch builds a request from the stored company id, the member id and the
 * current page, then calls a web service on a background thread. The parsed rows go back to a
 * Handler, which replaces the shown rows for page 1 and appends them for later pages, or shows a
 * warning toast on failure. Pull-to-refresh, load-more, scroll-to-top and refrash all share
 * pageIndex and all fetch through getServiceData.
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

public class CompeteXiaoliangc extends CompeteBaseFragement implements Customer2.ScrollToTopListenner {

    /**
     * Sent with every request and also given to the list view as its page size in initEvents.
     */
    private int pageSize = 30;
    /**
     * 1-based page of the next request; refresh paths reset it to 1 and load-more increments it.
     */
    private int pageIndex = 1;
    /**
     * Updated by onHiddenChanged; scrollToTop reloads only while this is true.
     */
    private boolean isVisibility = true;

    private List<StockList> ItemLists = new ArrayList<>();
    /**
     * The list object handed to the adapter and returned by getList; the handler fills it in
     * place.
     */
    private List<StockList> lists = new ArrayList<>();
    private AutoListView listView;
    private CompeteXiaoliangAdapter adapter = null;

    private View createAgreementItem;
    private TextView createAgrement;

    private int member_ID;
    private String customer_name;

    private MemberAgreementModel memberAgreementModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_displayagreement, null);
        // Falls back to 0 when the intent has no member id extra.
        member_ID = getActivity().getIntent().getIntExtra("Member_Id", 0);
        customer_name = getActivity().getIntent().getStringExtra("Member_Name");
        initView(view);
        // Created after initView and before initData, because initData attaches this adapter to
        // the list view.
        adapter = new CompeteXiaoliangAdapter(getActivity(), lists);
        initEvents();
        initData();
        return view;
    }

    void initView(View v) {
        listView = (AutoListView) v.findViewById(R.id.lisView);

        createAgreementItem = v.findViewById(R.id.layout_create_agrement);
        createAgrement = (TextView) v.findViewById(R.id.create_agrement);
    }

    void initData() {
        listView.setVisibility(View.VISIBLE);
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
                // Advancing the page makes the response take the append path instead of replacing
                // the list.
                pageIndex++;
                getServiceData();
            }
        });
    }


    private void getServiceData() {
        ZJRequest<StockList> zjRequest = new ZJRequest<>();
        // Company id comes from shared preferences, with a fixed default when none is stored.
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 1541));
        zjRequest.setMember_ID(member_ID);
        zjRequest.setPageIndex(pageIndex);
        // Captured at send time so the worker picks replace or append from the page it actually
        // asked for, even if pageIndex changes before the reply.
        final int requestPage = pageIndex;
        zjRequest.setPageSize(pageSize);
        final String json = JsonUtil.toJson(zjRequest);
        Log.e("Displayr&&json--------", json);
        // The network call runs off the UI thread; results reach the list only through mHandler.
        Thread downloadImg = new Thread() {
            @Override
            public void run() {
                // Any exception from the call, the parse or the filtering lands in the catch
                // below, which sends message 3.
                try {
                    //接口方法名
                    String name = "GetCompeteSaleDetailList";
                    String res = DataUtil.callWebService(name, json);
                    Type listType = new TypeToken<ZJResponse<StockList>>() {
                    }.getType();

                    ZJResponse<StockList> resp = JsonUtil.fromJson(res, listType);

                    Log.i("竞品销量列表-", res);

                    if (res != null) {
                        if (requestPage == 1) {

                            List<StockList> rows = resp.getResults();
                            // Counted before filtering: if 30 rows arrive and 5 have zero
                            // quantity, arg1 is 30 while 25 rows are shown.
                            int received = rows.size();

                            // drop entries without a positive quantity
                            for (int i = 0; i < rows.size(); ) {
                                if (rows.get(i).getQuantity() <= 0f) {
                                    rows.remove(i);
                                } else {
                                    i++;
                                }
                            }
                            mHandler.obtainMessage(0, received, 0, rows).sendToTarget();
                        } else {
                            List<StockList> rows = resp.getResults();
                            // Later pages are appended without the quantity filter, with their own
                            // size as arg1.
                            mHandler.obtainMessage(2, rows.size(), 0, rows).sendToTarget();
                        }
                    } else {
                        Log.i("获取数据失败", "失败");
                        mHandler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(3);
                }
            }
        };
        downloadImg.start();
    }

    /**
     * Reloads the first page, the same as pull-to-refresh.
     */
    public void refrash() {
        pageIndex = 1;
        getServiceData();
    }

    @Override
    public void scrollToTop() {
        Log.i("displayScrollToTop", isVisibility + "");
        if (isVisibility) {
            // Scrolls back and reloads page 1 only when rows are already shown.
            if (lists != null && lists.size() > 0) {
                listView.smoothScrollToPosition(1);
                pageIndex = 1;
                getServiceData();
            }
        }
    }

    /**
     * Returns the same list object that was passed to the adapter, not a copy.
     */
    public List<StockList> getList() {
        return lists;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("hidden", hidden + "");
        isVisibility = !hidden;
    }


    /**
     * Message codes from getServiceData: 0 is a first page, 2 is a later page and 3 is a failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    ItemLists = (List<StockList>) msg.obj;
                    // An empty first page clears the previously shown rows.
                    if (ItemLists != null) {
                        // The rows are copied into the existing list rather than replacing it,
                        // because the adapter holds this list object.
                        lists.clear();
                        for (int i = 0; i < ItemLists.size(); i++) {
                            lists.add(ItemLists.get(i));
                        }
                        adapter.notifyDataSetInvalidated();
                    }
                    // Both completion calls are made so that whichever gesture started the fetch
                    // stops its indicator.
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    // This reports the count received before filtering, so a full page keeps
                    // further pages loadable.
                    listView.setResultSize(msg.arg1);
                    break;
                case 2:

                    ItemLists = (List<StockList>) msg.obj;
                    if (ItemLists.size() > 0 && ItemLists.size() > 0) {
                        for (int i = 0; i < ItemLists.size(); i++) {
                            lists.add(ItemLists.get(i));
                        }
                        adapter.notifyDataSetInvalidated();
                    }
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    // The result size here is the appended batch's own count, read from the list,
                    // not from arg1.
                    listView.setResultSize(ItemLists.size());
                    break;
                case 3:
                    ClueCustomToast toast = new ClueCustomToast();
                    toast.showToast(getActivity(), R.drawable.toast_warn, "未获得任何数据，请检查网络是否连接！");
                    // On failure the result size is set to 0 and both the refresh and the load
                    // indicators are finished.
                    listView.setResultSize(0);
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    break;
                default:
                    break;
            }
        }
    };
}
