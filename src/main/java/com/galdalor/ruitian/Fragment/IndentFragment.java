/*
 * Order-entry screen that collects a customer, delivery address, distributor, arrival date and
 * note, then submits the current shopping cart as an order. Choosing a customer through
 * CustomerChooseActivity starts two background web-service calls, one for distributors and one for
 * addresses. Their results come back as Message codes to myHandler, which updates the views on the
 * thread that created the fragment. The Lin_Cashier tap checks the form in a fixed order, encodes
 * the cart lines into one string and calls submitOrder; success clears the cart and finishes the
 * host activity. The host must be a ManifestActivity, since most toasts are shown through a cast
 * to it.
 */
package com.galdalor.ruitian.Fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.Product_ShopList;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ClueCustomToast;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.SortModel;
import com.galdalor.ruitian.Util.ViewHolder;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.View.TimeFragment;
import com.galdalor.ruitian.activity.AddressActivity;
import com.galdalor.ruitian.activity.CustomerChooseActivity;
import com.galdalor.ruitian.activity.ManifestActivity;
import com.galdalor.ruitian.activity.ShopCar_GoodsListActivity;
import com.galdalor.ruitian.activity.SubOrderActivity;
import com.galdalor.ruitian.manager.AreaManager;
import com.galdalor.ruitian.manager.CartManager;
import com.galdalor.ruitian.model.CartModel;
import com.galdalor.ruitian.model.Distributor;
import com.galdalor.ruitian.model.Distributors;
import com.galdalor.ruitian.model.Order_SetOrder;
import com.galdalor.ruitian.model.Order_address;
import com.galdalor.ruitian.widget.WheelViewDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 订单
 * 
 */
public class IndentFragment extends Fragment implements TimeFragment.TimeFace,Product_ShopList.IupdateNum  {
	private View view;
	private RelativeLayout info;
	private LinearLayout dinghuo_c, kehu_c, peisongshang_c, time_c,
			qingdan_c, Lin_Cashier;
	private RadioButton rel01,rel02;
	private TextView dinghuo,kehu,name,address,price,title,product_add_price;
	
	private String addressStr,nameStr,mobile,Member_Name;
	
	/**
	 * -1 means no customer chosen yet; the order-list and address rows refuse to open until
	 * onActivityResult sets a real ID.
	 */
	private int Member_ID = -1;
	
	/**
	 * Tag passed to TimeFragment and checked in chooseTime, so only picks made with this tag reach
	 * the arrival-date label.
	 */
	private static final int DINGHUO_TIME_TYPE = 0;
	private MyAdapter myAdapter;
	
	private TextView phone, peisongshang, time, qingdan;
	private EditText beizhu;

	/**
	 * Currently highlighted distributor; -1 means none. Submission is blocked while it is -1, and
	 * MyAdapter compares each row's Member_ID against it to show the check mark.
	 */
	private int distributorId = -1;
	private String distributorName = "";
	/**
	 * Confirmed distributor choice, written only by the dialog's submit button and read back when
	 * the dialog reopens.
	 */
	private Distributor distributor;
	/**
	 * dList holds the latest server response, while dLists is the list object MyAdapter holds.
	 * Message 4 copies rows into dLists in place, so the adapter keeps seeing the same list.
	 */
	private List<Distributors> dList, dLists = new ArrayList<Distributors>();
	/**
	 * Address list from GetMemberAdressList, replaced wholesale on the worker thread before
	 * message 1 is sent.
	 */
	private List<Order_address> data = new ArrayList<Order_address>();


	private CompoundButton.OnCheckedChangeListener mClickListener;
	private ArrayList<SortModel> arrayList;

	/**
	 * Set only from SubOrderActivity's result; required before a type 4 order can be submitted and
	 * sent only with type 4 orders.
	 */
	private String SubOrderID;
	private int type = 1;// 订单类型 1:报单订货；4：提货订货
	private String results;

	public static IndentFragment newInstance(Intent data) {
		final Bundle args = new Bundle();

		final IndentFragment fragment = new IndentFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Nullable
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			@Nullable final ViewGroup container,
			@Nullable final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_manifest, null);
        
		 
		
		rel01=(RadioButton)view.findViewById(R.id.rel01);
		rel02=(RadioButton)view.findViewById(R.id.rel02);
		
		// Reacts only when a button becomes checked, so the button being unchecked in the same
		// group switch does not call selectMenu a second time.
		mClickListener=new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){
					selectMenu(arg0);
				}
			}


		};
		rel01.setOnCheckedChangeListener(mClickListener);
		rel02.setOnCheckedChangeListener(mClickListener);
		
		info = (RelativeLayout) view.findViewById(R.id.info);
		dinghuo_c = (LinearLayout) view.findViewById(R.id.dinghuo_c);
		kehu_c = (LinearLayout) view.findViewById(R.id.kehu_c);
		peisongshang_c = (LinearLayout) view.findViewById(R.id.peisongshang_c);
		time_c = (LinearLayout) view.findViewById(R.id.time_c);
		qingdan_c = (LinearLayout) view.findViewById(R.id.qingdan_c);
		Lin_Cashier = (LinearLayout) view.findViewById(R.id.Lin_Cashier);
		
		beizhu = (EditText) view.findViewById(R.id.beizhu);
		dinghuo = (TextView) view.findViewById(R.id.dinghuo);
		kehu = (TextView) view.findViewById(R.id.kehu);
		name = (TextView) view.findViewById(R.id.name);
		title = (TextView) view.findViewById(R.id.title);
		address = (TextView) view.findViewById(R.id.address);
		phone = (TextView) view.findViewById(R.id.phone);
		peisongshang = (TextView) view.findViewById(R.id.peisongshang);
		time = (TextView) view.findViewById(R.id.time);
		price = (TextView) view.findViewById(R.id.price);
		qingdan = (TextView) view.findViewById(R.id.qingdan);
		product_add_price =(TextView) view.findViewById(R.id.product_add_price);
		
		distributor = new Distributor();
		 
		// The adapter is built on dLists once here; later updates must change that same list and
		// then call notifyDataSetChanged.
		myAdapter = new MyAdapter(dLists);
		
		// Fills the price labels from the cart before the first onResume recomputes them from the
		// cart lines.
		CarNumber();

		
		dinghuo_c.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		      // SubOrderActivity receives Member_ID, so a customer must be chosen first.
		      if(Member_ID==-1){
					((ManifestActivity)getActivity()).showCustomToast("请选择客户", false);
				}else{
					Intent i = new Intent();
					i.putExtra("Member_ID", Member_ID);
					i.setClass(getActivity(), SubOrderActivity.class);
					// The order ID comes back through onActivityResult with resultCode 4.
					IndentFragment.this.startActivityForResult(i, 4);	
					} 
			}
		});
		
		kehu_c.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
				Intent i = new Intent();
				
				i.setClass(getActivity(), CustomerChooseActivity.class);
				// The chosen customer comes back with resultCode 2, which also starts the
				// distributor and address loads.
				IndentFragment.this.startActivityForResult(i, 2);				
			}
		});
		
		info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// AddressActivity is opened for the chosen customer; its pick returns with
				// resultCode 3.
				if(Member_ID==-1){
					((ManifestActivity)getActivity()).showCustomToast("请选择客户", false);
				}else{
				
				Intent i = new Intent();
				i.putExtra("flage", "DINGHUO");
				i.putExtra("Member_ID", Member_ID);
				i.setClass(getActivity(), AddressActivity.class);
				IndentFragment.this.startActivityForResult(i, 3);
			}
			}
		});
		
		 
		
		peisongshang_c.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showPeisongshang();
				
			}
		});
		
		time_c.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View view) {
				// The picker calls chooseTime on this fragment with DINGHUO_TIME_TYPE, which
				// writes the picked text into the time label.
				TimeFragment timeFragment = new TimeFragment();
				timeFragment.setTimeFace(IndentFragment.this,
						DINGHUO_TIME_TYPE);
				timeFragment.show(getActivity().getSupportFragmentManager(),
						"dialog");

			}
		});
		
		qingdan_c.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			Intent intent=new Intent(getActivity(),  ShopCar_GoodsListActivity.class);
			startActivity(intent);

			}
		});
		
		Lin_Cashier.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Checks run in order: the order ID for type 4, then the distributor, then the
				// arrival date, then a non-empty cart. Each failure shows a toast and stops before
				// anything is sent.
				if(type==4&&SubOrderID==null){
					((ManifestActivity)getActivity()).showCustomToast("请选择要提货的订单", true);
				}else{
			
				if(distributorId == -1){
					
					 ClueCustomToast.showToast(getActivity(),R.drawable.toast_warn,"请选择配送商");
					
				}else{

					// An empty date skips the check and is left out of the order. Otherwise the
					// year comes from characters 0-3, the month from 5-6 and the day from 8-9.
					// When character 5 is '0', only character 6 is read, so month characters "07"
					// give 7.
					if(!(time.getText().toString()).equals("")){
						int nian=Integer.parseInt((time.getText().toString()).substring(0,4));
						int yue=0;
						if((time.getText().toString()).substring(5,6).equals("0")){//20164月则取到substring(5,6)就会是0
							yue=Integer.parseInt((time.getText().toString()).substring(6,7));
						}else{
							yue=Integer.parseInt((time.getText().toString()).substring(5,7));
						}
						
						int ri=Integer.parseInt((time.getText().toString()).substring(8,10));
						
						
						Calendar c = Calendar.getInstance();
						int year = c.get(Calendar.YEAR);
						int month = c.get(Calendar.MONTH) + 1;
						int day = c.get(Calendar.DAY_OF_MONTH);
						int hour = c.get(Calendar.HOUR_OF_DAY);
						LogUtil.e("当前的时间hour:",hour+"");
						
						// A later year passes; in the same year a later month passes, and in the
						// same month the same or a later day passes. Any earlier date shows a
						// toast and returns. For example, picked day 9 against today's day 12 in
						// the same month is rejected.
						if(nian==year){
							if(yue>month){
						
							}else if(yue==month){
								if(ri > day){
									LogUtil.e("TAGS","进入ri > day"+ri+" "+day);
								}else if(ri == day){
									LogUtil.e("TAGS","进入ri = day"+ri+" "+day);
								}else{
									((ManifestActivity)getActivity()).showCustomToast("到货时间不合理", false);
									return;
								}
							}else{
								((ManifestActivity)getActivity()).showCustomToast("到货时间不合理", false);
								return;
							}
							
						}else if(nian>year){
							
						}else{
							((ManifestActivity)getActivity()).showCustomToast("到货时间不合理", false);
							return;
						}
						
						
						
					}
					 
					
					// Each cart line becomes "Product_ID,Unit_ID,Price,Quantity" followed by '#'.
					// Two lines give for example "12,3,5.0,2#14,1,8.5,1#" before the last '#' is
					// cut.
					if(data_goods.size()>0){
						String goods = "";
						for (int i = 0; i < data_goods.size(); i++) {
							goods += data_goods.get(i).getProduct_ID()
									+ "," + data_goods.get(i).getUnit_ID() + ","
									+ data_goods.get(i).getPrice() + ","
									+ data_goods.get(i).getQuantity() + "#";
							LogUtil.e("产品清单的单位ID：",data_goods.get(i).getUnit_ID()+"");
						
						}
						// Runs only when the cart has at least one line, so the string is never
						// empty here.
						goods = goods.substring(0, goods.length()-1);
						LogUtil.e("产品清单的字符串：",goods);
						
						// The progress dialog is dismissed by myHandler in case 2 or 3, whichever
						// submitOrder posts.
						ProgressBar_Loading.showProgressBar(getActivity(), true, "提交中...");
						
						submitOrder(goods);
						
					
					}else{
						((ManifestActivity)getActivity()).showCustomToast("产品清单为空", false);
					}
					
					
				}
				}
			}
		});

		
		return view;
	}
	
	/**
	 * Type 1 hides the order-list row and type 4 shows it, because only type 4 needs an order ID.
	 */
	private void selectMenu(CompoundButton compoundButton){

		switch (compoundButton.getId()) {
		case R.id.rel01:
			type=1;
			dinghuo_c.setVisibility(View.GONE);
			break;

		case R.id.rel02:
			type=4;
			dinghuo_c.setVisibility(View.VISIBLE);
			break;

		
		
		}
		
	
	}
	
	
	/**
	 * Builds an Insert order from the fragment's fields and sends it on a background thread. Every
	 * outcome posts exactly one message: 3 on success, or 2 with a text for an error code, a null
	 * response or an exception.
	 */
	private void submitOrder(String goods) {
		
		
		ZJRequest<Order_SetOrder> zjRequest = new ZJRequest<Order_SetOrder>();
		Order_SetOrder order_SetOrder = new Order_SetOrder();
		order_SetOrder.setAction("Insert");
		order_SetOrder.setType(type);
		// The order ID is sent only for type 4; type 1 sends an empty string even if an ID was
		// picked earlier.
		order_SetOrder.setSubOrderID(type==4?SubOrderID:"");
		order_SetOrder.setOrderType("Buy");
		order_SetOrder.setMember_ID(Member_ID);
		order_SetOrder.setMember_Name(Member_Name);
		order_SetOrder.setReceiveName(nameStr);//收货人姓名
		order_SetOrder.setReceiveMobile(mobile);//收货人电话
		order_SetOrder.setReceiveAddress(addressStr);//收货人地址
		order_SetOrder.setSellMember_ID(distributorId);
		order_SetOrder.setSellMember_Name(distributorName);
		if(!(time.getText().toString()).equals("")){
			order_SetOrder.setReceiveDate(time.getText().toString());//收货人具体时间
		}
		order_SetOrder.setNote(beizhu.getText().toString());//订单备注
		// The total comes from the label text that onResume or CarNumber wrote, so that label must
		// always hold a plain number with no currency sign.
		order_SetOrder.setPrice(Float.parseFloat(product_add_price.getText().toString()));
		order_SetOrder.setArray_ID(goods);
		// The operator's ID and name come from shared preferences, falling back to 0 and an empty
		// string when not stored.
		order_SetOrder.setOperationID(MyApplication.getInstance().getSharedPreferences().getInt("galdalor_uid", 0));//操作人ID
		order_SetOrder.setOperationName(MyApplication.getInstance().getSharedPreferences().getString("RealName", ""));//操作人姓名
		zjRequest.setData(order_SetOrder);
		
		final String json = JsonUtil.toJson(zjRequest);
		LogUtil.e("(创建订单)json:", json);
		// The web-service call blocks, so it runs off the UI thread; views are only touched after
		// the message reaches myHandler.
		new Thread() {
			public void run() {
				final Message message = new Message();
				try {
					String jsonString = DataUtil.callWebService(
							"SetOrder", json);
					LogUtil.e("(创建订单)jsonString:",jsonString);
					if (jsonString != null) {
						Type type = new TypeToken<ZJResponse<String>>() {
						}.getType();
						final ZJResponse<String> zjResponse = JsonUtil
								.fromJson(jsonString, type);
						if (zjResponse.getCode() == 0) {// 成功
						
							// Stored on the worker thread before message 3 is sent.
							subOrder = zjResponse.getResult();
							LogUtil.e("results:",subOrder);
							
							message.what = 3;
							myHandler.sendMessage(message);
							
						} else {
							message.what = 2;
							message.obj = zjResponse.getDesc();
							myHandler.sendMessage(message);
						}
					} else {
						message.what = 2;
						message.obj = "网络超时，请稍后重试";
						myHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 2;
					message.obj = e.toString();
					myHandler.sendMessage(message);
				}
			}
		}.start();
	}
	
	/**
	 * Cart lines reloaded in each onResume; the submit button encodes this list, not a fresh read
	 * of the cart.
	 */
	private List<CartModel> data_goods;
	private LinearLayout pop_dismiss;
	/**
	 * Recomputes the total as the sum of quantity times price over all cart lines. For example, 2
	 * x 5.0 plus 1 x 8.5 gives 18.5, shown as "￥18.5" and stored as "18.5" for submitOrder.
	 */
	@Override
	public void onResume() {
		LogUtil.e("TAGS","进入订货单的onResume方法");
		data_goods = CartManager.getInstance(getActivity()).getCartModels();
		float money_count = 0;
		for(int i=0;i<data_goods.size();i++){
			float floatValue=data_goods.get(i).getPrice();
			money_count += (data_goods.get(i).getQuantity()  * floatValue);
		}
		price.setText("￥" + money_count);
		product_add_price.setText(""+money_count);

		super.onResume();
	}
	
	/**
	 * Shows the distributor list in a WheelViewDialog. Row taps only change distributorId; the
	 * submit button copies that into distributor and the label, while the close button dismisses
	 * without copying.
	 */
	private void showPeisongshang() {


		final View mView = getActivity()
				.getLayoutInflater().inflate(
						R.layout.peisongshang, null);

		ListView mListView = (ListView) mView.findViewById(R.id.p_list);
		mListView.setAdapter(myAdapter);


		final Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);

		final WheelViewDialog wheelViewDialog = WheelViewDialog
				.newInstance(mView);
		
		
		// When a confirmed choice exists, the working selection is reset to it, so the dialog
		// opens with the confirmed distributor checked.
		if(distributor.getID() != null ){
			distributorId = distributor.getID();
			distributorName = distributor.getName();
		}
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Tapping the row that is already selected clears the choice back to -1. Rows are
				// read from dLists, the list the adapter shows, so indexes always match the
				// visible rows.
				if (distributorId == dLists.get(arg2).getMember_ID()) {
					distributorId = -1;
					distributorName = "";
				} else {
					distributorId = dLists.get(arg2).getMember_ID();
					distributorName = dLists.get(arg2).getRealName();
				}

				myAdapter.notifyDataSetChanged();

			}

		});

		// The warning toast does not keep the dialog open; the dialog is dismissed and the current
		// choice, even -1 with an empty name, is stored and shown.
		mSubmitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {


				if(distributorId == -1){

					 ClueCustomToast.showToast(getActivity(),R.drawable.toast_warn,"请选择配送商");

				}
				wheelViewDialog.dismiss();
				distributor.setID(distributorId);
				distributor.setName(distributorName);
				peisongshang.setText(distributorName);
				
			}
		});
		
		ImageView view = (ImageView) mView.findViewById(R.id.closs);
		final Button mCloseView = (Button) mView.findViewById(R.id.p_close);

		// Close leaves distributor untouched, so the confirmed choice is unchanged.
		mCloseView.setOnClickListener(new View.OnClickListener() {// 返回按钮

					@Override
					public void onClick(View arg0) {

						wheelViewDialog.dismiss();

					}
				});

		// Uses the child fragment manager, so the dialog is tied to this fragment.
		wheelViewDialog.show(getChildFragmentManager(), "");
	}
	
	/**
	 * Loads the distributors for the chosen customer and company. Success posts message 4 and an
	 * error code posts message 2; a null response or an exception posts nothing, so the list keeps
	 * its previous rows.
	 */
	private void getSellMember() {

		dList = new ArrayList<Distributors>();
		ZJRequest zjRequest = new ZJRequest();
		zjRequest.setMember_ID(Member_ID);
		// The company ID falls back to 0 when it is not stored in preferences.
		zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id",0));

		
		final String json = JsonUtil.toJson(zjRequest);
		LogUtil.e("(获取配送商列表)json:", json);
		new Thread() {
			public void run() {
				try {
					String jsonString = DataUtil.callWebService(
							"GetSellMemberList", json);
					LogUtil.e("(获取配送商列表)jsonString:",jsonString);
					if (jsonString != null) {
						Type type = new TypeToken<ZJResponse<Distributors>>() {
						}.getType();
						final ZJResponse<Distributors> zjResponse = JsonUtil
								.fromJson(jsonString, type);
						
						Message message = new Message();
						if (zjResponse.getCode() == 0) {// 成功
							dList = zjResponse.getResults();
							message.what = 4;
							myHandler.sendMessage(message);
						} else {
							message.what = 2;
							message.obj = zjResponse.getDesc();
							myHandler.sendMessage(message);
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Sets both price labels from the cart's summary model returned by getNumbercarModel.
	 */
	private void CarNumber() {
		CartModel cM = CartManager.getInstance(getActivity()).getNumbercarModel();
		price.setText(cM.getPrice() + "");
		product_add_price.setText(cM.getPrice() + "");

		
		List<CartModel> mlists=CartManager.getInstance(getActivity()).getCartModels();
		String msg = "";
		if(mlists!=null){
			for(int i=0;i<mlists.size();i++){
				msg += mlists.get(i).getProduct_Name() +"*"+ mlists.get(i).getQuantity();
				if(i != mlists.size()-1){
					msg += "\n";
				}

			}
		}
	
	}
	
	/**
	 * Only the DINGHUO_TIME_TYPE tag writes the label; picks with any other tag are ignored.
	 */
	@Override
	public void chooseTime(String t, int type, long timeStamp) {
		switch (type) {
		case DINGHUO_TIME_TYPE:
			time.setText(t);
			break;
		}
	

	}

	/**
	 * Called through Product_ShopList.IupdateNum when cart quantities change, so the price labels
	 * follow the cart.
	 */
	@Override
	public void updatecar() {
		CarNumber();

	}
	
	/**
	 * Branches on resultCode alone: 2 is a chosen customer, 3 a chosen address and 4 a chosen
	 * order ID.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(data!= null && resultCode == 2)
		{
			// A missing "id" extra gives -1, which keeps the form in the no-customer state.
			Member_ID=data.getIntExtra("id", -1);
			Member_Name= data.getStringExtra("name");
			kehu.setText(Member_Name);
			getSellMember();//获取配送商
			getAdress();//获取默认地址
		}
		
		// The picked address is shown at once, then getAdress reloads the list; when message 1
		// arrives, an entry flagged as default overwrites these fields.
		if(resultCode == 3)
		{
			// The area lookup runs only for a positive Area_ID; 0 is the fallback when the extra
			// is absent.
			if(data.getIntExtra("Area_ID", 0)>0){
				L.e("从获取客户得到的Area_ID："+data.getIntExtra("Area_ID", 0));
				AreaManager.getInstance(getActivity()).getAddress(data.getIntExtra("Area_ID", 0));
			}
			
			addressStr= data.getStringExtra("address"); 
			address.setText("收货地址："+addressStr);
			nameStr=data.getStringExtra("name");
			mobile=data.getStringExtra("phone");
			name.setText(nameStr);
			phone.setText("联系电话："+mobile);
			getAdress();//获取默认地址
		}
		
		if(data!= null && resultCode == 4)
		{
			 SubOrderID= data.getStringExtra("id");
			 dinghuo.setText(""+SubOrderID);

		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Created with the default constructor, so it runs on the looper of the thread that builds the
	 * fragment. Codes: 1 addresses loaded, 2 error text in obj, 3 order submitted, 4 distributors
	 * loaded.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			// Every entry marked default is applied in list order, so if several are marked, the
			// last one decides the shown address, name and phone.
			case 1:
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).isIsDefault()) {
						
						
						if(data.get(i).getArea_ID()>0){
						AreaManager.getInstance(getActivity()).getAddress(data.get(i).getArea_ID());
						}
						addressStr = data.get(i).getAddress();
						address.setText("收货地址："+addressStr);

						nameStr = data.get(i).getName();
						name.setText(nameStr);

						
						mobile=data.get(i).getMobile();
						phone.setText("联系电话："+mobile);
					}
				}
	
				break;
			
			// Shared by all three web calls; dismissing the progress dialog covers the submit
			// case.
			case 2:
				ProgressBar_Loading.dismiss(getActivity());
				((ManifestActivity)getActivity()).showCustomToast((String)msg.obj, false);
				LogUtil.e("TAGS",(String)msg.obj);
			break;
			
			// The cart table is cleared before finishing, and the host activity receives result
			// code 5. The deleteAll count is only logged, so a zero count does not stop the
			// finish.
			case 3:
				ProgressBar_Loading.dismiss(getActivity());
				
				 long nub=CartManager.getInstance(getActivity()).deleteAll();
				 
				 LogUtil.e("清除购物车返回的nub:",nub+"");
				   if(nub>0){
					   LogUtil.e("TAGS","数据库删除成功");
				   }else{
					   LogUtil.e("TAGS","数据库删除失败");
				   }
				
				 ((ManifestActivity)getActivity()).showCustomToast("提交成功", true);
				
				 getActivity().setResult(5);
				 getActivity(). finish();
			break;
			
			// Copies into the adapter's list instead of replacing it, then refreshes the open
			// dialog.
			case 4:
				dLists.clear();
				for (int i = 0; i < dList.size(); i++) {
					dLists.add(dList.get(i));
				}
				myAdapter.notifyDataSetChanged();
			break;
			}
		};
	};
	
	/**
	 * Loads the chosen customer's address list. Success posts message 1 and an error code posts
	 * message 2; a null response or an exception posts nothing.
	 */
	private void getAdress() {

		
		ZJRequest zjRequest = new ZJRequest();
		
		zjRequest.setMember_ID(Member_ID);
		
		final String json = JsonUtil.toJson(zjRequest);
		LogUtil.e("(选择客户后获取默认地址)json:", json);
		new Thread() {
			public void run() {
				try {
					String jsonString = DataUtil.callWebService("GetMemberAdressList", json);
					LogUtil.e("(选择客户后获取默认地址)jsonString:",jsonString);
					if (jsonString != null) {
						Type type = new TypeToken<ZJResponse<Order_address>>(){}.getType();
						ZJResponse zjResponse = JsonUtil.fromJson(
								jsonString, type);
						Message message = new Message();
						if (zjResponse.getCode() == 0) {// 成功
							data = zjResponse.getResults();
							message.what = 1;
							myHandler.sendMessage(message);
						} else {
							message.what = 2;
							message.obj = zjResponse.getDesc();
							myHandler.sendMessage(message);
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Lists distributors by RealName, with a check mark on the row whose Member_ID equals
	 * distributorId.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<Distributors> mList;

		public MyAdapter(List<Distributors> mList) {
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int p =  position;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_distributor, parent, false);
			}

			TextView mTimeView = ViewHolder.get(convertView,
					R.id.distributor_name);
			ImageView mCheckBox = ViewHolder.get(convertView,
					R.id.distributor_choose);
			mTimeView.setText(mList.get(position).getRealName());


			// INVISIBLE instead of GONE keeps the mark's space, so names stay aligned across rows
			// whether or not they are selected.
			if (distributorId == mList.get(p).getMember_ID()) {
				mCheckBox.setVisibility(View.VISIBLE);
			} else {
				mCheckBox.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}
	
	
	
	/**
	 * Result string of the last successful SetOrder call, written by the submit thread.
	 */
	private String subOrder;

}
