/*
 * Shows purchase orders with status 9 in a pull-to-refresh list, six rows per page, and opens
 * OrderDetails with the order ID on a tap. initData builds a ZJRequest from saved preferences,
 * runs GetOrderList on a worker thread and posts one message per request to myHandler. On success,
 * myHandler appends the page to serviceData, the adapter's list. Every request takes a new number
 * from requestSeq, and the handler acts only on the reply, success or failure, that carries the
 * latest number. onResume and pull-to-refresh clear the rows and reload page 1; load-more moves to
 * the next page and steps back when that load fails.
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

public class OrderDepartmentFragment extends Fragment {
	private AutoListView2 listView;//自动下拉刷新上拉加载更多控件
	private TextView comtotop;//回到顶部
	/**
	 * Sent as the request's page size and given to the list view in initEvents, so both use the
	 * same page length.
	 */
	private int pageSize=6;//每页显示多少条数据
	/**
	 * Set to 1 by onResume and refresh, raised by load-more, and lowered again by a current
	 * failure while above 1.
	 */
	private int pageIndex=1;//页码
	private int requestSeq=0;//最近一次请求的序号
	private OrderAdapter orderAdapter;
	/**
	 * This is the adapter's own list, so it is only edited in place on the main thread and
	 * followed by notifyDataSetChanged.
	 */
	private List<Order_GetOrderList> serviceData;//填充的数据
	/**
	 * Starts empty and then holds the last page accepted; failure handling also reads its size.
	 */
	private List<Order_GetOrderList> orderList;//填充的数据

	private ImageView img;//数据为空的时候显示的图片

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
	@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Inflated with no parent, so the layout root's parameters are not applied here.
		View view=inflater.inflate(R.layout.fragment_record,null);
		initView(view);
		initEvents();

		return view;
	}


	/**
	 * <p>
	 * Title: initView
	 * </p>
	 * <p>
	 * Description: 初始化组件
	 * </p>
	 *
	 * @param view
	 */
	void initView(View view) {
		serviceData=new ArrayList<Order_GetOrderList>();
		orderList=new ArrayList<Order_GetOrderList>();
		listView = (AutoListView2) view.findViewById(R.id.lisView);
		img = (ImageView) view.findViewById(R.id.img_remind);
		orderAdapter=new OrderAdapter(getActivity(),serviceData);
		comtotop=(TextView)view.findViewById(R.id.comtotop);
		comtotop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 回到顶部
				listView.smoothScrollToPosition(0);
			}
		});
		listView.setAdapter(orderAdapter);

		//点击ListView的item项进入的页面
		orderAdapter.setOnItemClickListener(new AdapterItemClickListener() {
			@Override
			public void itemClickListenner(View view, int positon) {
				// Taps do nothing while the list is empty; otherwise the position indexes
				// serviceData directly.
				if (serviceData.size() > 0) {
					Intent intent = new Intent();
					intent.putExtra("id", serviceData.get(positon).getOrderID());
					intent.setClass(getActivity(),OrderDetails.class);
					startActivity(intent);
				}
			}
		});

	}



	@Override
	public void onResume() {
		super.onResume();
		// Each resume, such as returning from OrderDetails, throws away the shown rows and reloads
		// page 1.
		serviceData.clear();

		pageIndex = 1;
		initData(pageIndex);
		orderAdapter.notifyDataSetChanged();
	}

	/**
	 * <p>Title: initData</p>
	 * <p>Description: 加载数据</p>
	 */

	void initData(int index) {
		// With nothing saved, the request carries member 0, an empty department list and an empty
		// manager type.
		int	member_ID=MyApplication.preferences.getInt("galdalor_uid",0);
		int Company_ID=MyApplication.preferences.getInt("comp_id",1016);
		String Department_ID =MyApplication.preferences.getString("DepartmentList","");

		ZJRequest request = new ZJRequest();
		request.setManager_ID(member_ID);
		request.setManagerType(MyApplication.preferences.getString("Save_type",""));
		request.setDepartmentList(Department_ID);
		request.setCompany_ID(Company_ID);
		request.setPageIndex(index);
		request.setPageSize(pageSize);
		request.setKeywords("");
		request.setStatus(9);//1.全部订单 2.待发货订单 9.待收货订单8.已完成订单 10.编辑中的订单
		request.setType(1);//查询类型 1.进货 2.退货

		final String json = JsonUtil.toJson(request);
		// Every request takes a new number, so any earlier request still running becomes stale.
		// For example, a refresh takes 5 and a load-more then takes 6, so when the reply to 5
		// arrives the handler ignores it.
		final int seq = ++requestSeq;
		LogUtil.e("(订单)jsonString:", json);
		// Each run posts exactly one message: what 1 with the page, or what 2 with a text for a
		// null reply, a non-zero code or any exception, including a failed parse.
		new Thread() {
			public void run() {
				try {
					String jsonString=DataUtil.callWebService("GetOrderList", json);

					if (jsonString!=null)
					{
						L.e("(订单)json:"+jsonString);

						Type json_type= new TypeToken<ZJResponse<Order_GetOrderList>>(){}.getType();
						ZJResponse<Order_GetOrderList>  json_bean=JsonUtil.fromJson(jsonString,json_type);
						// Only code 0 counts as success; otherwise the server's description
						// becomes the error text.
						if (json_bean.getCode()==0)
						{
							// The page is handed to myHandler, which swaps orderList and copies
							// it into serviceData on the main thread.
							myHandler.sendMessage(myHandler.obtainMessage(1, seq, 0, json_bean.getResults()));
						}
						else
						{
							//数据加载失败
							Message msg=new Message();
							msg.what=2;
							msg.obj=json_bean.getDesc();
							msg.arg1=seq;
							myHandler.sendMessage(msg);
						}


					}
					else
					{
						//超时
						Message msg=new Message();
						msg.what=2;
						msg.obj="网络超时，请重试。。。";
						msg.arg1=seq;
						myHandler.sendMessage(msg);

					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=2;
					msg.obj=e.toString();
					msg.arg1=seq;
					myHandler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * <p>Title: initEvents</p>
	 * <p>Description: 监听操作</p>
	 */
	void initEvents() {
		// Set before the listeners so the list view knows the page length initData requests.
		listView.setPageSize(pageSize);
		listView.setComtotop(comtotop);
		listView.setOnRefreshListener(new AutoListView2.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 刷新
				serviceData.clear();
				pageIndex = 1;
				initData(pageIndex);
				orderAdapter.notifyDataSetChanged();
			}
		});
		listView.setOnLoadListener(new AutoListView2.OnLoadListener() {
			@Override
			public void onLoad() {
				// 加载
				pageIndex++;
				initData(pageIndex);
				orderAdapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * <p>Title: getServiceData</p>
	 * <p>Description: 装载AutoListView需要的数据</p>
	 * @param index 页码
	 * @param pageSize 每页显示多少条数据
	 * @return
	 */
	public List<Order_GetOrderList> getServiceData(int index, int pageSize) {
		// Takes rows from index*pageSize up to but not including (index+1)*pageSize, skipping
		// positions past the end. For example, index 2 with size 6 gives rows 12 to 17 if that
		// many exist.
		List<Order_GetOrderList> list = new ArrayList<Order_GetOrderList>();
		for (int i = index * pageSize; i < (index + 1) * pageSize; i++) {
			if (i < serviceData.size()) {
				list.add(serviceData.get(i));
			}
		}
		return list;
	}


	// //通知UIhandler
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// A stale page is dropped without touching the rows, the page number or the
					// loading state.
					if (msg.arg1 != requestSeq) break;
					orderList = (List<Order_GetOrderList>) msg.obj;

					if (orderList.size() > 0)
					{
						for (int i = 0; i < orderList.size(); i++)
						{
							serviceData.add(orderList.get(i));
						}
						// Only a non-empty page triggers a redraw here, while the empty-state
						// image still follows the total row count.
						orderAdapter.notifyDataSetChanged();
					}

					if (serviceData.size()>0)
					{
						img.setVisibility(View.GONE);
					}
					else
					{
						img.setVisibility(View.VISIBLE);
					}
					// Gives the list view the size of this page alone, to compare with the page
					// size set in initEvents.
					listView.setResultSize(orderList.size());
					listView.onRefreshComplete();// 下拉刷新完成
					listView.onLoadComplete();// 上拉加载更多完成
					L.i("下载完后data.size()：" + orderList.size());

					break;

				case 2:
					// Stale failures are dropped too, so an old error cannot move the page number
					// back or end a newer load. For example, if load-more raised the page to 3 and
					// failed, the page returns to 2 and the next load-more asks for 3 again; a
					// failed page-1 load keeps 1.
					if (msg.arg1 != requestSeq) break;
					// A failed load-more leaves the page number where it was before the request.
					if (pageIndex > 1) pageIndex--;
					// With no new page, the list view gets the size of the last page accepted, or
					// 0 if none has come since the view was made.
					listView.setResultSize(orderList.size());
					listView.onRefreshComplete();// 下拉刷新完成
					listView.onLoadComplete();// 上拉加载更多完成
					// If the host is not a PurchaseOrderActivity or is gone, the exception is
					// caught and printed, so no toast is shown.
					try{
						((PurchaseOrderActivity)getActivity()).showCustomToast((String)msg.obj,false);
					}catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onDetach() {
		try {
			// Clears this instance's private child fragment manager field on the support Fragment
			// class by reflection before the normal detach. If the lookup or write throws, it is
			// printed and detach still runs.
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
