/*
 * Shows purchase orders of every status in a pull-to-refresh list, six rows per page, and opens
 * OrderDetails with the order ID when a row is tapped. initData builds a ZJRequest from saved
 * preferences, calls GetOrderList on a worker thread and posts the outcome to myHandler. On
 * success, myHandler appends the page to serviceData, the list the OrderAdapter draws. onResume
 * and pull-to-refresh clear serviceData and reload page 1, while load-more asks for the next page.
 * requestGen ties each successful reply to the latest page-1 round, so a page from an older round
 * is dropped.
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

public class OrderAllFragment extends Fragment{

	private AutoListView2 listView;//自动下拉刷新上拉加载更多控件
	private TextView comtotop;//回到顶部
	/**
	 * Sent as the request's page size and also given to the list view in initEvents, so both sides
	 * use the same page length.
	 */
	private int pageSize=6;//每页显示多少条数据
	/**
	 * Reset to 1 by onResume and refresh, and raised by one on each load-more.
	 */
	private int pageIndex=1;//页码
	private OrderAdapter orderAdapter;
	/**
	 * This is the same list object the adapter was built with, so rows change by editing it in
	 * place and then notifying the adapter, and only on the main thread.
	 */
	private List<Order_GetOrderList> serviceData;//填充的数据
	/**
	 * Holds the last page the handler accepted; it is replaced on each success, not copied.
	 */
	private List<Order_GetOrderList> orderList;//填充的数据
	private ImageView img;//数据为空的时候显示的图片
	private int requestGen;//第1页请求的批次，仅在主线程读写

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
		comtotop=(TextView)view.findViewById(R.id.comtotop);
		comtotop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 回到顶部
				listView.smoothScrollToPosition(0);
			}
		});
		orderAdapter = new OrderAdapter(getActivity(),serviceData);
		listView.setAdapter(orderAdapter);
		orderAdapter.notifyDataSetChanged();

		//点击ListView的item项进入的页面
		orderAdapter.setOnItemClickListener(new AdapterItemClickListener() {
			@Override
			public void itemClickListenner(View view, int positon) {
				// Taps are ignored while no rows are loaded; otherwise the position indexes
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
		// Every resume, including coming back from OrderDetails, drops the loaded rows and starts
		// again from page 1.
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

		// With nothing saved, the request goes out with member 0, an empty department list and an
		// empty manager type.
		int	member_ID = MyApplication.preferences.getInt("galdalor_uid",0);
		int Company_ID = MyApplication.preferences.getInt("comp_id",1016);
		String Department_ID =MyApplication.preferences.getString("DepartmentList","");

		ZJRequest request = new ZJRequest();
		request.setManager_ID(member_ID);
		request.setManagerType(MyApplication.preferences.getString("Save_type",""));
		request.setDepartmentList(Department_ID);
		request.setCompany_ID(Company_ID);
		request.setPageIndex(index);
		request.setPageSize(pageSize);
		request.setKeywords("");
		request.setStatus(1);//查询类型 1.全部订单 2.待发货订单 9.待收货订单8.已完成订单 10.编辑中的订单
		request.setType(1);//查询类型 1.进货 2.退货
		// Only a page-1 load starts a new round, and a load-more reuses the current number. For
		// example, page 2 leaves with 3 and a refresh then raises the number to 4, so the page-2
		// reply carrying 3 is dropped.
		if (index == 1) requestGen++;
		final int gen = requestGen;

		// The request is turned into JSON on the calling thread; the worker only captures this
		// string and gen.
		final String json = JsonUtil.toJson(request);
		LogUtil.e("(订单)jsonString:", json);
		// Each run posts one message: what 1 with the page on success, or what 2 with a text for a
		// null reply, a non-zero code or any thrown exception, including a failed parse.
		new Thread() {
			public void run() {
				try {
					String jsonString=DataUtil.callWebService("GetOrderList", json);

					if (jsonString!=null)
					{
						L.e("(订单)json:"+jsonString);
						Type json_type= new TypeToken<ZJResponse<Order_GetOrderList>>(){}.getType();
						ZJResponse<Order_GetOrderList>  json_bean=JsonUtil.fromJson(jsonString,json_type);
						// Code 0 is the only success value checked; any other code sends the
						// server's description as the error text.
						if (json_bean.getCode()==0)
						{
							// The worker only hands the new page on here. Copying into serviceData
							// is left to myHandler, so the adapter's list is touched on the main
							// thread alone.
							Message msg=new Message();
							msg.what=1;
							msg.arg1=gen;
							msg.obj=json_bean.getResults();
							myHandler.sendMessage(msg);
						}
						else
						{
							//数据加载失败
							Message msg=new Message();
							msg.what=2;
							msg.obj=json_bean.getDesc();
							myHandler.sendMessage(msg);
						}

					}
					else
					{
						//超时
						Message msg=new Message();
						msg.what=2;
						msg.obj="网络超时，请重试。。。";
						myHandler.sendMessage(msg);

					}
				} catch (Exception e) {
					e.printStackTrace();


					Message msg=new Message();
					msg.what=2;
					msg.obj=e.toString();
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
		// Set before the listeners so the list view knows the page size that initData requests.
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
		// positions past the end. For example, index 1 with size 6 gives rows 6 to 11, or fewer or
		// none if serviceData is shorter.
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
					// A page from an older round is thrown away without touching the rows or the
					// loading state.
					if (msg.arg1 != requestGen) break;
					orderList = (List<Order_GetOrderList>) msg.obj;
					if (orderList.size()>0)
					{
						for (int i=0;i<orderList.size();i++)
						{
							serviceData.add(orderList.get(i));
						}
						//填充数据
					}
					// Notified even for an empty page so a cleared list redraws; the empty-state
					// image then follows the total row count.
					orderAdapter.notifyDataSetChanged();
					if (serviceData.size()>0)
					{
						img.setVisibility(View.GONE);
					}
					else
					{
						img.setVisibility(View.VISIBLE);
					}
					// Gives the list view the size of this page only, which it can compare with
					// the page size set in initEvents.
					listView.setResultSize(orderList.size());
					listView.onRefreshComplete();// 下拉刷新完成
					listView.onLoadComplete();// 上拉加载更多完成
					L.i("下载完后data.size()：" + orderList.size());
					break;
				case 2:
					// Failures carry no round number, so each one is handled whichever request it
					// came from. Both loading states end, and the list view is told the result
					// size was 0.
					L.e("下载完后data.size()：" + orderList.size());
					listView.onRefreshComplete();// 下拉刷新完成
					listView.onLoadComplete();// 上拉加载更多完成
					listView.setResultSize(0);
					// If the host is not a PurchaseOrderActivity or is gone, the cast or call
					// throws and the exception is caught, so no toast is shown.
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
			// Looks up the private child fragment manager field on the support Fragment class and
			// sets it to null for this instance before the normal detach. If the field is missing
			// or cannot be written, the exception is printed and detach goes on.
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
