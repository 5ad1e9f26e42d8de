/*
 * Shows a paged list of orders from the GetOrderList web service and opens a detail screen for a
 * tapped order. Each load builds a request from saved preferences and calls the service on a
 * background thread. The outcome is posted to myHandler, which appends the page to serviceData,
 * shows or hides the empty-state image, and ends the list's refresh and load-more state. onResume
 * and pull-to-refresh clear serviceData and request page 1. Load-more increments pageIndex and
 * requests the next page.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.AdapterItemClickListener;
import com.galdalor.ruitian.Adapter.OrderAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.activity.OrderDetails;
import com.galdalor.ruitian.activity.PurchaseOrderActivity;
import com.galdalor.ruitian.model.Order_GetOrderList;
import com.galdalor.ruitian.widget.AutoListView2;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OrderMyFragment extends Fragment{
    /**
     * serviceData is passed to the adapter and is only changed in place: it grows by one page per
     * successful reply and is emptied only by onResume and refresh. orderList holds the last page
     * received, and the error branch also reads its size.
     */
    private List<Order_GetOrderList> serviceData;
    private List<Order_GetOrderList> orderList;
    private OrderAdapter orderAdapter;
    private ImageView img;
    private AutoListView2 listView;
    private TextView comtotop;
    /**
     * Sent both to the service and to listView in initEvents, so both sides use the same page
     * length.
     */
    private int pageSize = 6;
    /**
     * 1-based number of the latest requested page. It is reset to 1 on resume or refresh and
     * incremented before each load-more.
     */
    private int pageIndex = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View  view = inflater.inflate(R.layout.fragment_record, null);
        initView(view);
        initEvents();
        return view;
    }
    void initView(View view){
        serviceData = new ArrayList<Order_GetOrderList>();
        orderList = new ArrayList<Order_GetOrderList>();
        img = (ImageView) view.findViewById(R.id.img_remind);
        listView = (AutoListView2) view.findViewById(R.id.lisView);
        comtotop = (TextView) view.findViewById(R.id.comtotop);
        comtotop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.smoothScrollToPosition(0);
            }
        });
        orderAdapter = new OrderAdapter(getActivity(), serviceData);
        listView.setAdapter(orderAdapter);
        orderAdapter.setOnItemClickListener(new AdapterItemClickListener() {
            @Override
            public void itemClickListenner(View view, int position) {
                // Opens OrderDetails with the clicked order's ID under the key "id"; nothing opens
                // while serviceData is empty.
                if(serviceData.size()>0){
                    Intent intent=new Intent();
                    intent.putExtra("id",serviceData.get(position).getOrderID());
                    intent.setClass(getActivity(),OrderDetails.class);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Builds the request from saved preferences and calls the service on a new thread. The result
     * goes to myHandler: what 1 carries this page in obj, and what 2 carries error text
     * in obj. The parameter hides the pageIndex field.
     */
    void initData(int pageIndex){
        // Missing preferences fall back to 0 for the user, 1016 for the company and an empty
        // department list.
        int member_ID = MyApplication.preferences.getInt("galdalor_uid", 0);
        int Company_ID = MyApplication.preferences.getInt("comp_id",1016);
        String Department_ID = MyApplication.preferences.getString("DepartmentList", "");

        ZJRequest zjRequest = new ZJRequest<Order_GetOrderList  >();
        zjRequest.setManager_ID(member_ID);
        zjRequest.setManagerType(MyApplication.preferences.getString("Save_type", ""));
        zjRequest.setDepartmentList(Department_ID);
        zjRequest.setCompany_ID(Company_ID);
        zjRequest.setPageIndex(pageIndex);
        zjRequest.setPageSize(pageSize);
        zjRequest.setKeywords("");
        zjRequest.setStatus(4);
        zjRequest.setType(1);

        // The request is serialized on the calling thread, so the worker thread only sends this
        // string.
        final String jsonString = JsonUtil.toJson(zjRequest);
        LogUtil.e("(订单)jsonString:", jsonString);
        new Thread() {
            @Override
            public void run() {
                // Each path through run sends exactly one message. A service code of 0 gives what
                // 1. Any other code gives what 2 with the service description, a null reply gives
                // what 2 with a fixed timeout text, and any exception, including from parsing,
                // gives what 2 with the exception text.
                try {
                    final String json = DataUtil.callWebService("GetOrderList", jsonString);
                    if (json != null) {
                        L.e("(订单)json:" + json);


                        Type type = new TypeToken<ZJResponse<Order_GetOrderList>>() {
                        }.getType();
                        ZJResponse<Order_GetOrderList> zjResponse = (ZJResponse<Order_GetOrderList>) JsonUtil.fromJson(json, type);

                        if (zjResponse.getCode() == 0) {
                            // The new page travels in the message, and the handler makes it
                            // orderList on its own thread.
                            Message message=new Message();
                            message.what=1;
                            message.obj=zjResponse.getResults();
                            myHandler.sendMessage(message);
                        }else {
                            Message message=new Message();
                            message.what=2;
                            message.obj=zjResponse.getDesc();
                            myHandler.sendMessage(message);
                        }
                    } else {
                        Message message=new Message();
                        message.what=2;
                        message.obj="网络超时，请重试。。。";
                        myHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message=new Message();
                    message.what=2;
                    message.obj=e.toString();
                    myHandler.sendMessage(message);
                }
            }
        }.start();
    }

    @Override
    public void onResume() {
        // Runs on every return to the fragment, so the list is rebuilt from page 1 each time.
        // notifyDataSetChanged shows the cleared list at once, before the reply arrives.
        super.onResume();
        serviceData.clear();
        pageIndex = 1;
        initData(pageIndex);
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the view updates in handleMessage run on that thread.
     */
    private Handler myHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
           switch (msg.what){
                case 1:
                   orderList = (List<Order_GetOrderList>) msg.obj;
                   // Example: with 6 orders shown and a second page of 6 arriving, serviceData
                   // becomes 12. An empty page adds nothing, but the image visibility is still
                   // re-evaluated below.
                   if(orderList.size()>0){
                       for (int i = 0; i <orderList.size(); i++) {
                           serviceData.add(orderList.get(i));
                       }
                       orderAdapter.notifyDataSetChanged();
                   }
                   if(serviceData.size()>0){
                       img.setVisibility(View.GONE);
                   }else {
                       img.setVisibility(View.VISIBLE);
                   }
                   // Passes the count of this page only, for example 4 when the last page holds 4
                   // orders, not the running total in serviceData.
                   listView.setResultSize(orderList.size());
                   listView.onRefreshComplete();
                   listView.onLoadComplete();
                   L.i("下载完后data.size()："+orderList.size());
                   break;
                case 2:
                    // A failed load-more steps the page index back so that page is requested again.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    // On error orderList still holds the previous page, so that page's size is
                    // reported again.
                    listView.setResultSize(orderList.size());
                    listView.onRefreshComplete();
                    listView.onLoadComplete();

                    // The toast needs the host to be PurchaseOrderActivity; under any other host
                    // the cast throws and the exception is only printed.
                    try {
                        ((PurchaseOrderActivity)getActivity()).showCustomToast((String) msg.obj, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    void initEvents(){
        listView.setPageSize(pageSize);
        listView.setComtotop(comtotop);
        listView.setOnRefreshListener(new AutoListView2.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same sequence as onResume: clear, reset to page 1, request, and redraw the empty
                // list.
                serviceData.clear();
                pageIndex=1;
                initData(pageIndex);
                orderAdapter.notifyDataSetChanged();
            }
        });
        listView.setOnLoadListener(new AutoListView2.OnLoadListener() {
            @Override
            public void onLoad() {
                // The index moves forward before the request; a what 2 reply moves it back.
                pageIndex++;
                initData(pageIndex);
                orderAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Returns the slice of serviceData for a 0-based page, unlike the 1-based pageIndex. Page 1
     * with listSize 6 covers indices 6 to 11, so with 8 orders loaded it returns orders 6 and 7. A
     * page past the end returns an empty list.
     */
    public List<Order_GetOrderList> getServiceData(int page, int listSize){
        List<Order_GetOrderList> list=new ArrayList<Order_GetOrderList>();
        for(int i=page*listSize;i<(page+1)*listSize;i++){
            if(i<serviceData.size()){
                list.add(serviceData.get(i));
            }
        }
        return list;
    }
    @Override
    public void onDetach() {
        try {
            // Sets Fragment's private mChildFragmentManager field to null by reflection before the
            // superclass detach. If the field is missing or access is refused, the exception is
            // printed and detach continues.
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
