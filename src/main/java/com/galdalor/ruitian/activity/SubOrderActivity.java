/*
 * Lists sub-orders for the member passed in the Member_ID extra, six per page, and returns the
 * chosen one to the caller. initData builds the request and calls GetSubOrderList on a new thread.
 * myHandler then receives message 1 with a page of results, 2 with the server's description of a
 * non-zero code, or 3 with the number of the page that failed. serviceData collects every loaded
 * page and backs the adapter, while pageIndex tracks the last requested page for load-more.
 * Tapping a row sets result code 4 with the order's id in the "id" extra and finishes.
 */
package com.galdalor.ruitian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.SubOrderAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.model.SubOrderGet;
import com.galdalor.ruitian.widget.AutoListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SubOrderActivity extends BaseActivity{
	private ImageView head_ig;
	private List<SubOrderGet> orderList;
	private List<SubOrderGet> serviceData;
	private SubOrderAdapter orderAdapter;
	private AutoListView listView;
	private int Member_ID = -1;
	private int pageSize = 6;
	private int pageIndex = 1;
	
	private Handler myHandler = new Handler(){

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                	// orderList holds only the latest page; it is replaced here with the list
                	// carried by message 1.
                	orderList.clear();
                	orderList = (List<SubOrderGet>) msg.obj;
                	if(orderList.size()>0){
                		for(int i=0;i<orderList.size();i++){
                			// Each page is appended to serviceData, the adapter's list, so the
                			// list shows every page loaded since the last refresh.
                			serviceData.add(orderList.get(i));
                		}
                	}
                	orderAdapter.notifyDataSetChanged();
                	// The page's size lets the list compare it with pageSize 6 to tell whether
                	// more pages may exist.
                	listView.setResultSize(orderList.size());
                	listView.onRefreshComplete();
                	listView.onLoadComplete();
                	
                	L.i("下载完后data.size()："+orderList.size());
                    break;
                case 3:
                	// arg1 holds the failed page, and pageIndex is rolled back only while it still
                	// equals that page, so a refresh or a newer load is not undone. Example: if
                	// page 3 fails, pageIndex goes back to 2 and the next load asks for page 3
                	// again. A failed page 1 is left as it is.
                	if(msg.arg1>1&&pageIndex==msg.arg1){
                		pageIndex = msg.arg1-1;
                	}
                	listView.onRefreshComplete();
                	listView.onLoadComplete();
                	break;
                case 2:
                	
                	SubOrderActivity.this.showCustomToast((String)msg.obj, false);
                	// This message carries no results, so the count from the last successful page
                	// is reused.
                	listView.setResultSize(orderList.size());
	               	listView.onRefreshComplete();
	            	listView.onLoadComplete();
                	break;
  
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_order);
		TranslucentUtils.setColor(this);
		Member_ID = getIntent().getIntExtra("Member_ID", -1);
		serviceData = new ArrayList<>();
		orderList = new ArrayList<>();
		head_ig=(ImageView)findViewById(R.id.head_ig);
		listView=(AutoListView)findViewById(R.id.lisView);
		head_ig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		orderAdapter = new SubOrderAdapter(SubOrderActivity.this, serviceData);
		listView.setAdapter(orderAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list header, the adapter holds all loaded pages
				if(position>0&&serviceData.size()>0&&position!=serviceData.size()+1){
					Intent intent = new Intent();
					intent.putExtra("id", serviceData.get(position-1).getOrderID());
					setResult(4, intent);
					finish();
				}
			}
		});
		listView.setPageSize(pageSize);

		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Loaded rows are cleared at once, so the list stays empty until page 1 arrives.
				serviceData.clear();
				pageIndex = 1;
				initData(pageIndex);
				orderAdapter.notifyDataSetChanged();
			}
		});

		listView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				pageIndex++;
				initData(pageIndex);
				orderAdapter.notifyDataSetChanged();
			}
		});

		initData(1);
	}
	
	/**
	 * The parameter shadows the field, so the request uses the value passed in; callers pass
	 * either the updated field or 1.
	 */
	void initData(int pageIndex) {
		int Company_ID=MyApplication.preferences.getInt("comp_id", 1016);
		ZJRequest zjRequest=new ZJRequest();
		zjRequest.setMember_ID(Member_ID);
		zjRequest.setCompany_ID(Company_ID);
		zjRequest.setPageIndex(pageIndex);
		zjRequest.setPageSize(pageSize);
		zjRequest.setKeywords("");
		final String json = JsonUtil.toJson(zjRequest);
		// Copied to a final local so the worker thread can report which page failed.
		final int page = pageIndex;
		
		LogUtil.e("(所有订单)jsonString:",json);
			new Thread() {
				public void run() {
					try {
						String jsonString = DataUtil.callWebService("GetSubOrderList", json);
						L.e("(所有订单)json:" + jsonString);
						if (jsonString != null) {
							Type type = new TypeToken<ZJResponse<SubOrderGet>>() {
							}.getType();

							ZJResponse<SubOrderGet> zjResponse = (ZJResponse<SubOrderGet>) JsonUtil.fromJson(jsonString, type);
							// Only code 0 delivers results, as message 1. A null reply or an
							// exception sends message 3, and any other code sends message 2 with
							// the server's description.
							if (zjResponse.getCode() == 0) {

								// The new results travel in message 1, which replaces the old
								// page.
								myHandler.obtainMessage(1, zjResponse.getResults()).sendToTarget();
							} else {
								Message message = new Message();
								message.what = 2;
								message.obj = zjResponse.getDesc();
								myHandler.sendMessage(message);
							}
						} else {
							sendLoadFailed(page);
						}
					} catch (Exception e) {
						e.printStackTrace();
						sendLoadFailed(page);
					}
				}
			}.start();
	}

	private void sendLoadFailed(int page) {
		myHandler.obtainMessage(3, page, 0).sendToTarget();
	}

}
