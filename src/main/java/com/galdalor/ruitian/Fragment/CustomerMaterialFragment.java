/*
 * Shows the stock rows of one member, whose id and name come from the host activity's intent.
 * getServiceData posts a request with the company and member id to the GetMemberStockList web
 * service on a new thread, and mHandler applies the parsed rows on the main thread. pageIndex
 * never goes into the request: it decides only whether the reply replaces the shown rows (page 1)
 * or is appended to them. Pull-to-refresh, refrash and the host's scrollToTop callback reset to
 * page 1, while loading more advances the page.
 */
package com.galdalor.ruitian.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.activity.Customer2;
import com.galdalor.ruitian.model.MemberAgreementModel;
import com.galdalor.ruitian.model.StockList;
import com.galdalor.ruitian.widget.AutoListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CustomerMaterialFragment extends Fragment implements Customer2.ScrollToTopListenner {

    /**
     * ItemLists keeps the last batch delivered to mHandler, while lists is the list the adapter
     * was built on, so rows reach the screen only by changing lists in place.
     */
    private List<StockList> ItemLists = new ArrayList<StockList>();
    private List<StockList> lists = new ArrayList<StockList>();
    private CompeteXiaoliangAdapter adapter = null;
    private AutoListView listView;
    private View createAgreementItem;
    private TextView createAgrement;
    private int member_ID;
    /**
     * Handed only to AutoListView through setPageSize; the request carries no paging values.
     */
    private int pageSize = 1000;
    private int pageIndex = 1;
    private MemberAgreementModel memberAgreementModel;
    private String customer_name;
    /**
     * Mirrors setUserVisibleHint so scrollToTop reloads only the tab on screen.
     */
    private boolean isVisibility;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_displayagreement, null);
        // A missing Member_Id extra yields 0, which is then sent as the member id.
        member_ID = getActivity().getIntent().getIntExtra("Member_Id", 0);
        customer_name = getActivity().getIntent().getStringExtra("Member_Name");
        initView(view);
        // The adapter must exist before initData, which sets it on listView; it shares the lists
        // object, so later edits to lists show after a notify call.
        adapter = new CompeteXiaoliangAdapter(getActivity(), lists);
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
        createAgreementItem.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        getServiceData();
    }

    /**
     * The host activity must be Customer2, or this cast throws ClassCastException.
     */
    void initEvents() {
        ((Customer2) getActivity()).addScrollToTopListenner(this);
        ((AutoListView) listView).setPageSize(pageSize);
        ((AutoListView) listView).setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the reply replace the rows (code 0) instead of being
                // appended.
                pageIndex = 1;
                getServiceData();
            }
        });

        ((AutoListView) listView).setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Any page above 1 makes the reply go out as code 2 and be appended.
                pageIndex++;
                getServiceData();
            }
        });
    }

    private void getServiceData() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        final ZJRequest zjRequest = new ZJRequest();
        // When the preference is absent, 1016 is sent as the company id.
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 1016));
        zjRequest.setMember_ID(member_ID);
        final String json = JsonUtil.toJson(zjRequest);
        Log.e("Displayr&&json--------", json);
        // Captured before the thread starts, so a refresh or load during the call cannot change
        // how this reply is applied; with pageIndex 1 captured and a load raising it to 2, this
        // reply still replaces the rows.
        final int requestPage = pageIndex;
        new Thread() {
            public void run() {
                try {
                    String result = DataUtil.callWebService("GetMemberStockList", json);
                    Type type = new TypeToken<ZJResponse<StockList>>() {}.getType();
                    @SuppressWarnings("unchecked")
                    final ZJResponse<StockList> zjResponse = (ZJResponse) JsonUtil.fromJson(result, type);
                    L.e("GetDisplay-", result);
                    // A null result, or any exception from the call or the parse, is reported as
                    // code 3.
                    if (result != null) {// 获取请求数据成功！
                        if (requestPage == 1) {
                            // The rows are handed to the main thread, which alone updates
                            // ItemLists and lists.
                            List<StockList> results = zjResponse.getResults();
                            // The index advances only when a row is kept, because remove shifts
                            // later rows down; for quantities 0, 0, 5 index 0 is removed twice and
                            // then 5 is kept at index 0. Appended pages are not filtered.
                            for (int i = 0; i < results.size(); ) {
                                if (results.get(i).getQuantity() <= 0) {
                                    results.remove(i);
                                } else {
                                    i++;
                                }
                            }
                            mHandler.obtainMessage(0, results).sendToTarget();
                        } else {
                            mHandler.obtainMessage(2, zjResponse.getResults()).sendToTarget();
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
        }.start();
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates the
     * fragment. The worker thread posts codes and rows here: 0 replaces the shown rows, 2 appends
     * them, 3 reports failure.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 进入页面刷新数据
                {
                    ItemLists = (List<StockList>) msg.obj;
                    // An empty first page clears the old rows, and setResultSize below
                    // receives 0.
                    if (ItemLists != null) {//取得最新数据
                        // The list is cleared and refilled in place, not reassigned, because the
                        // adapter holds this same object.
                        lists.clear();
                        for (int i = 0; i < ItemLists.size(); i++) {
                            lists.add(ItemLists.get(i));
                        }
                        // Makes the adapter redraw from the changed lists.
                        adapter.notifyDataSetInvalidated();
                    }

                    // Both completion calls run so that either the refresh or the load indicator
                    // stops, whichever started the request.
                    if (null != listView && null != ItemLists) {
                        ((AutoListView) listView).setResultSize(ItemLists.size());
                        ((AutoListView) listView).onRefreshComplete();
                        ((AutoListView) listView).onLoadComplete();
                    }
                }
                break;
                case 2:// 加载更多数据
                {
                    ItemLists = (List<StockList>) msg.obj;
                    // An empty page leaves the shown rows as they are and only warns that there is
                    // no more data.
                    if (ItemLists.size() <= 0) {
                        new ClueCustomToast();
                        ClueCustomToast.showToast(getActivity(), R.drawable.toast_warn, "没有更多数据！");
                    } else if (ItemLists.size() > 0) {
                        for (int i = 0; i < ItemLists.size(); i++) {
                            lists.add(ItemLists.get(i));
                        }
                        adapter.notifyDataSetInvalidated();
                    }

                    if (null != listView && null != ItemLists) {
                        ((AutoListView) listView).setResultSize(ItemLists.size());
                        ((AutoListView) listView).onRefreshComplete();
                        ((AutoListView) listView).onLoadComplete();
                    }
                }
                break;
                case 3:// 加载出错！未获得数据
                {
                    // A failure keeps the shown rows but still ends both indicators, so the list
                    // does not stay in its loading state.
                    new ClueCustomToast();
                    ClueCustomToast.showToast(getActivity(), R.drawable.toast_warn, "未获得任何数据，请检查网络是否连接！");
                    ((AutoListView) listView).onRefreshComplete();
                    ((AutoListView) listView).onLoadComplete();
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Public entry point that does the same as pull-to-refresh.
     */
    public void refrash() {
        pageIndex = 1;
        getServiceData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisibility = isVisibleToUser;
    }

    /**
     * Returns the live list the adapter shows, so callers see later changes made by mHandler.
     */
    public List<StockList> getList() {
        return this.lists;
    }

    @Override
    public void scrollToTop() {//Customer2回调，滚动到顶部并刷新数据
        //isVisibility==true代表是当前页面
        if (isVisibility) {
            // Nothing happens when the list is empty; otherwise it scrolls to position 1 and
            // reloads page 1.
            if (lists != null && lists.size() > 0) {
                listView.smoothScrollToPosition(1);
                pageIndex = 1;
                getServiceData();
            }
        }
    }
}
