/*
 * Shows a paged list of one customer's orders and opens an order's details on tap. The customer id
 * arrives through the fragment arguments. initData sends a page request on a worker thread and
 * posts the result to myHandler, which appends each page to serviceData, the list the adapter
 * shows. requestSeq and doneSeq tie each reply to its request: stale replies are dropped, and
 * load-more waits until the latest request has answered. onResume and pull-to-refresh clear the
 * list and start again at page 1.
 */
package com.galdalor.ruitian.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.OrderAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ClueCustomToast;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.activity.OrderDetails;
import com.galdalor.ruitian.model.Order_GetOrderList;
import com.galdalor.ruitian.widget.AutoListView;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CustomerOrder extends Fragment{

    private AutoListView listView;
    /**
     * Every order loaded since the last reset, in page order. The adapter shares this list, so
     * changes to it appear after notifyDataSetChanged.
     */
    private List<Order_GetOrderList> serviceData;
    /**
     * Holds only the most recent page the server returned; its size is what the list view is given
     * as the result size.
     */
    private List<Order_GetOrderList> orderList;
    private OrderAdapter orderAdapter;
    private ImageView img;
    private int Member_id;
    /**
     * Number of orders per request; initEvents also passes it to the list view.
     */
    private int pageSize = 6;
    /**
     * One-based number of the latest page requested. It drops back by one when a later page fails,
     * so the next load-more asks for the same page again.
     */
    private int pageIndex = 1;
    /**
     * Numbers each request; only a reply carrying the current value is handled.
     */
    private int requestSeq = 0;
    /**
     * Equals requestSeq once the latest request has answered, with either success or error; onLoad
     * starts no new page until then.
     */
    private int doneSeq = 0;
    /**
     * Success picks the success icon; anything else picks the warning icon.
     */
    public void showCustomToast(String message, boolean isSuccess) {
        if (isSuccess) {
            ClueCustomToast.showToast(getActivity(), R.mipmap.toast_sucess, message);
        } else {
            ClueCustomToast.showToast(getActivity(), R.mipmap.toast_warn, message);
        }
    }
    /**
     * Stores the customer id under "mid"; onCreateView reads it back with 0 as the default.
     */
    public static CustomerOrder newInstance(int data){
        Bundle args = new Bundle();
        CustomerOrder fragment = new CustomerOrder();
        args.putInt("mid",data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_order,null);
        // getArguments() is null unless arguments were set, as newInstance does, so the fragment
        // has to be created that way.
        Member_id = getArguments().getInt("mid",0);
        initView(view);
        initEvents();
        return view;
    }
    void initView(View view) {

        serviceData = new ArrayList<Order_GetOrderList>();
        orderList = new ArrayList<Order_GetOrderList>();
        listView = (AutoListView) view.findViewById(R.id.lisView);
        img = (ImageView) view.findViewById(R.id.img_remind);

        orderAdapter = new OrderAdapter(getActivity(), serviceData);
        listView.setAdapter(orderAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (serviceData.size() > 0) {
                    // List positions are one ahead of serviceData: position i opens
                    // serviceData.get(i - 1). Positions 0 and serviceData.size() + 1 are ignored,
                    // and so is every click while the list is empty.
                    if (i != 0 && i != serviceData.size() + 1) {
                        Intent intent = new Intent();
                        intent.putExtra("id", serviceData.get(i - 1).getOrderID());
                        intent.putExtra("kehu", true);
                        intent.setClass(getActivity(), OrderDetails.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Builds the request for one page of this customer's orders and sends it off the main thread,
     * taking the current manager and company from stored preferences. The reply never comes back
     * directly; it arrives as a message to myHandler.
     */
    void initData(int pageIndex) {

        int member_ID = MyApplication.preferences.getInt("galdalor_uid", 0);
        int Company_ID = MyApplication.preferences.getInt("comp_id", 1016);
        int DepartmentID = MyApplication.preferences.getInt("DepartmentID", 0);

        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setManager_ID(member_ID);
        zjRequest.setMember_ID(Member_id);
        zjRequest.setCompany_ID(Company_ID);
        zjRequest.setPageIndex(pageIndex);
        zjRequest.setPageSize(pageSize);
        zjRequest.setKeywords("");
        zjRequest.setType(1);
        final String json = JsonUtil.toJson(zjRequest);
        // Taken on the calling thread before the worker starts, so any newer call raises
        // requestSeq and makes this reply stale. Example: a refresh during a load-more gets seq 3,
        // and the load-more reply carrying seq 2 is dropped.
        final int seq = ++requestSeq;
        LogUtil.e("(所有订单)jsonString:", json);

        new Thread() {
            @Override
            public void run() {
                try {
                    String jsonString = DataUtil.callWebService("GetOrderList", json);
                    L.e("(所有订单)json:" + jsonString);
                    // A null reply is reported as a network error instead of being parsed.
                    if (jsonString != null) {
                        Type objects = new TypeToken<ZJResponse<Order_GetOrderList>>() {
                        }.getType();
                        ZJResponse<Order_GetOrderList> zjResponse = (ZJResponse<Order_GetOrderList>) JsonUtil.fromJson(jsonString, objects);
                        if (zjResponse.getCode() == 0) {
                            // The server's list goes to the handler, which makes it orderList and
                            // appends it to serviceData, so pages add up until onResume
                            // clears them.
                            Message ms = new Message();
                            ms.what = 1;
                            ms.arg1 = seq;
                            ms.obj = zjResponse.getResults();
                            myHandler.sendMessage(ms);
                        } else {
                            Message ms = new Message();
                            ms.what = 2;
                            ms.obj = zjResponse.getDesc();
                            ms.arg1 = seq;
                            myHandler.sendMessage(ms);
                        }
                    } else {
                        Message ms = new Message();
                        ms.what = 2;
                        ms.obj = "网络错误，请稍后重试";
                        ms.arg1 = seq;
                        myHandler.sendMessage(ms);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Message ms = new Message();
                    ms.what = 2;
                    ms.obj = ex.toString();
                    ms.arg1 = seq;
                    myHandler.sendMessage(ms);
                }

            }

        }.start();
    }

    /**
     * Created without a looper argument, so it runs on the thread that constructs the fragment,
     * where the adapter and views are touched. A what of 1 carries a page and a what of 2 carries
     * an error text.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies from superseded requests are dropped before they touch the list or the
            // paging state.
            if (msg.arg1 != requestSeq) {
                return;
            }
            doneSeq = requestSeq;
            switch (msg.what) {// 1 数据加载完成  2 错误
                case 1:
                    orderList = (List<Order_GetOrderList>) msg.obj;
                    // An empty page adds nothing, and the reminder image below still reflects
                    // whether anything has been loaded at all.
                    if (orderList.size() > 0) {
                        for (int i = 0; i < orderList.size(); i++) {
                            serviceData.add(orderList.get(i));
                        }

                        orderAdapter.notifyDataSetChanged();
                    }
                    if (serviceData.size() > 0) {
                        img.setVisibility(View.GONE);

                    } else {
                        img.setVisibility(View.VISIBLE);

                    }

                    // Reports how many orders this page held, then ends both the refresh and the
                    // load-more indicators.
                    listView.setResultSize(orderList.size());
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    L.i("下载完后data.size()：" + orderList.size());

                    break;

                case 2:

                    // Undoes the page step made in onLoad so the failed page is requested again;
                    // page 1 stays at 1.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    // orderList still holds the last successful page here, so the result size
                    // given is that earlier page's size.
                    listView.setResultSize(orderList.size());
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    showCustomToast((String) msg.obj, false);
                    break;
                default:
                    break;
            }

        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // Clears the shown list before the new first page arrives; the notifyDataSetChanged below
        // empties the view at once.
        serviceData.clear();
        pageIndex = 1;
        initData(pageIndex);
        orderAdapter.notifyDataSetChanged();
    }
    void initEvents(){
        listView.setPageSize(pageSize);
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新操作
                serviceData.clear();
                pageIndex = 1;
                initData(pageIndex);
                orderAdapter.notifyDataSetChanged();


            }


        });
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {

            @Override
            public void onLoad() {
                // 加载更多操作
                if (doneSeq != requestSeq) {
                    listView.onLoadComplete();
                    return;
                }
                pageIndex++;
                initData(pageIndex);
                orderAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Returns a slice of the loaded orders by zero-based page. With pageIndex 1 and pageCount 6 it
     * covers positions 6 to 11, and with 8 orders loaded only positions 6 and 7 come back. A page
     * past the end gives an empty list.
     */
    public List<Order_GetOrderList> getServiceData(int pageIndex, int pageCount) {
        List<Order_GetOrderList> orderList = new ArrayList<>();
        for (int i = pageIndex * pageCount; i < (pageIndex + 1) * pageCount; i++) {
            if (i >= serviceData.size()) {
                break;
            }
            orderList.add(serviceData.get(i));
        }
        return orderList;
    }

    @Override
    public void onDetach() {
        // Sets Fragment's private mChildFragmentManager field to null by reflection before the
        // normal detach. If the field is absent or not accessible, the exception is printed and
        // the detach still goes ahead.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDetach();

    }

}
