/*
 * Creates a new customer or shows and edits an existing one, depending on whether the launching
 * intent carries a "memberid" extra. Three radio buttons switch between three form sections. Each
 * picker (group, level, type, department, manager, area, zone, parent dealer, photos, avatar)
 * writes its choice into activity fields, and submit_bt later gathers those fields into one
 * MemberDetail and sends it as SetMember. Network calls run on plain worker threads and report
 * back through myHandler or mHandler by message code, so view updates happen on the main thread.
 * Photo state lives in the static lists path and path_serve, the parent dealer in the shared
 * preference Parent_ID, and the chosen area in ProvinceID, CityID, AreaID and IDS.
 */
package com.galdalor.ruitian.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.Map.LocationUtil;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.Common;
import com.galdalor.ruitian.Util.Constant;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.DepartmentsChoese2;
import com.galdalor.ruitian.Util.FileUtils;
import com.galdalor.ruitian.Util.GeoHash;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.OnDialogDown;
import com.galdalor.ruitian.Util.OosUtils;
import com.galdalor.ruitian.Util.PhotoHelp;
import com.galdalor.ruitian.Util.SortModel;
import com.galdalor.ruitian.Util.TimeUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.Util.webServiceHelp;
import com.galdalor.ruitian.common.AddImage;
import com.galdalor.ruitian.common.MemberUtil;
import com.galdalor.ruitian.common.ShowDialog;
import com.galdalor.ruitian.dialog.AreaChoeseDialog;
import com.galdalor.ruitian.manager.AreaManager;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.manager.MemberManager;
import com.galdalor.ruitian.manager.OperationTime;
import com.galdalor.ruitian.model.AreaModel;
import com.galdalor.ruitian.model.Departments;
import com.galdalor.ruitian.model.GroupModel;
import com.galdalor.ruitian.model.Managers;
import com.galdalor.ruitian.model.MemberDetail;
import com.galdalor.ruitian.model.MemberGroups;
import com.galdalor.ruitian.model.MemberLevel;
import com.galdalor.ruitian.model.Members;
import com.galdalor.ruitian.model.OperTime;
import com.galdalor.ruitian.model.Order_address;
import com.galdalor.ruitian.model.ZoneModel;
import com.galdalor.ruitian.task.UpLoadFileTask;
import com.galdalor.ruitian.widget.CircleBitmapDisplayer;
import com.galdalor.ruitian.widget.WheelViewDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerInfoActivity extends BaseActivity implements UpLoadFileTask.OnUpLoadResult{
	public static List<AddImage> list_img = new ArrayList<AddImage>();
	/**
	 * Local file paths of the customer photos, kept index-aligned with path_serve because every
	 * append adds to both lists together. Being static, both lists outlive a single instance, so
	 * onDestroy clears them. The back button, onBackPressed and a successful save delete the files
	 * they name.
	 */
	public static List<String> path = new ArrayList<String>();
	/**
	 * Server file names of the customer photos. submit_bt joins them with '#' into the Picture
	 * field, so ["a.jpg", "b.jpg"] is sent as "a.jpg#b.jpg".
	 */
	public static List<String> path_serve = new ArrayList<>();
	/**
	 * Set to the tapped slot (0, 1 or 2) just before a filled photo slot opens the photo screen.
	 */
	public static int currentItem = 0;
	private TextView titles;
	private RadioButton rel01,rel02,rel03;
	private LinearLayout lin01,lin02,lin03;

	private int widths, heights; // 当前获得的屏幕宽度和高度
	private Button tijiao;

	private ImageView back;

	private PopupWindow popupWindow;

	private ImageView more;

	private DialogAdapter dialogAdapter;

	/**
	 * datap, datac and dataa are the lists the province, city and area adapters were built on, so
	 * they are cleared and refilled in place. The matching ...2 lists first receive each query
	 * result.
	 */
	private List<AreaModel> datap = new ArrayList<AreaModel>();
	private List<AreaModel> datap2 = new ArrayList<AreaModel>();
	private FAdapterp fAdapterp;
	private List<AreaModel> datac = new ArrayList<AreaModel>();;
	private List<AreaModel> datac2 = new ArrayList<AreaModel>();;
	private FAdapterc fAdapterc;
	private List<AreaModel> dataa = new ArrayList<AreaModel>();;
	private List<AreaModel> dataa2 = new ArrayList<AreaModel>();;
	private AreaChoeseDialog choeseDialog;
	private AreaModel choeseAreaModel;
	private FAdaptera fAdaptera;
	/**
	 * Rows for DialogAdapter in the drill-down area dialog. It is refilled in place with the
	 * children of each confirmed area, and data2 receives the first province query.
	 */
	private List<AreaModel> data = new ArrayList<AreaModel>();
	private List<AreaModel> data2 = new ArrayList<AreaModel>();
	private ListView listView;
	private TextView title;
	private String addressp;
	private String addressc;
	private String addressa;
	/**
	 * -1 means nothing chosen. The city picker refuses to open while ProvinceID is -1 and the area
	 * picker while CityID is -1. The zone and parent dealer pickers refuse while AreaID is -1.
	 * init_title also sets AreaID to -1 when the stored customer has no area.
	 */
	private int ProvinceID=-1,CityID=-1,AreaID=-1;
	/**
	 * ID of the default address, filled in by message 6 so that an address update can target it.
	 */
	private int address_id=0;
	/**
	 * Selected row of whichever list dialog is open (type or drill-down area); -1 means none. Both
	 * dialogs reset it when they open, and the adapters draw a check only on this row.
	 */
	private int index=-1;

	private String address1;
	private String address2;
	private String address3;

	private List<Order_address> data_address=new ArrayList<>();//地址列表
	private SAdapterp sAdapterp;
	/**
	 * ID3 is the area ID sent with an address in addAdress. ID is what the province picker falls
	 * back to when the selected province is tapped again.
	 */
	private int ID=-1,ID2=-1,ID3=-1;
	/**
	 * Comma-separated chain of the selected area IDs, sent as AreaList. The cascading pickers
	 * build it step by step, for example "11", then "11,1101", then "11,1101,110105".
	 */
	private String IDS="";
	/**
	 * Start from the logged-in user's preferences in onCreate and are replaced by the stored
	 * customer's values in init_title.
	 */
	private int department_Id,department_ParentID,manager_Id;
	private String department_Name,manager_Name;
	private DepartmentsChoese2 departmentsChoese2;
	private ImageView img001,img002,img003,img007,img008,img011,img004,img005;
	private String Loc;
	private EditText item01_01,item02_01,item02_02,item02_03,item03_01,item03_02,item03_07,item04_01,item04_02,item04_03,item01_06,item04_05;
	private TextView item01_02,item01_03,item01_04,item01_07,item01_08,item03_05,item04_07,item04_08,item04_08_1,item04_08_2,item04_04,dingwei_address;
	private ImageView item03_img01,item03_img02,item03_img03;
	/**
	 * path1 is the file the camera writes to, or the resolved gallery file. The compress step
	 * reads it and writes a new JPEG to path_new, which onUpLoadResult records in path.
	 */
	private String path01,path1,path_new;
	/**
	 * ID the server returns for a newly inserted customer. Message 1 broadcasts it in place of
	 * MemberID.
	 */
	private int result;
	private LinearLayout dingwei,user_head,submit_l;
	private ImageView headImg;
	/**
	 * Directory into which upPic saves the downloaded photos of an existing customer.
	 */
	private String url_path=Constant.SAVE_IMG_PATH+File.separator;
	/**
	 * One listener shared by the three tab buttons; see init.
	 */
	private CompoundButton.OnCheckedChangeListener mClickListener;

	private Drawable drawable;
	/**
	 * Comma-joined group IDs and names from the group picker. For example, groups 4 and 9 give
	 * "4,9".
	 */
	private String Group_ID = "";
	private  String Group_Name = "";
	private String levelName ="";
	/**
	 * Hold the confirmed manager and department. submit_bt reads the IDs from these objects, not
	 * from manager_Id or department_Id, so a picker change counts only once it is copied in here.
	 */
	private Managers managers = new Managers();
	private Departments departments = new Departments();

	/**
	 * True when editing an existing customer. It is overwritten in onCreate from the intent. It
	 * decides Update or Insert, whether MemberID goes into the lookup requests, and which ID
	 * message 1 broadcasts.
	 */
	private Boolean xiangqing=true;

	private ProgressDialog pDialog;
	/**
	 * 0 means no zone. The zone picker toggles between a zone and 0.
	 */
	private int zone_Id = 0;
	private String zone_Name = "";
	/**
	 * Customer being edited, read from the intent and then replaced by detail.getID() in
	 * init_title.
	 */
	private int MemberID;

	/**
	 * zList is what myAdapter shows. zList2 receives each GetZoneList result, and message 60
	 * appends it to zList.
	 */
	private List<ZoneModel> zList = new ArrayList<ZoneModel>();
	private List<ZoneModel> zList2 = new ArrayList<ZoneModel>();
	private MyAdapter myAdapter;
	private ZoneModel zoneModel;
	/**
	 * sList backs sAdapterp and is refilled in place by message 70 from sList2, which the
	 * GetParentMemberList threads replace.
	 */
	private List<Members> sList = new ArrayList<Members>();
	private List<Members> sList2 = new ArrayList<Members>();
	/**
	 * Selected parent dealer ID; 0 means none. sj holds the matching name shown after submit.
	 */
	private int sid = 0;
	private int ParentID,ParentIDs;
	private String sj = "";
	private Switch Sw_VisitAsTravel;//巡店即拜访开关

	/**
	 * List adapter over fixed strings, used by the customer-type dialog. The row count comes from
	 * the size argument, and a check mark marks the row equal to the activity's index.
	 */
	public class DialogAdapter2 extends BaseAdapter
	{

		private LayoutInflater mInflater;
		private List<String> data = new ArrayList<String>();
		private int size;

		/**
		 * size must not exceed data.size(), or getView's data.get(position) throws for the extra
		 * rows.
		 */
		public DialogAdapter2(Context context, List<String> data,int size)
		{

			mInflater = LayoutInflater.from(context);
			this.data  = data;
			this.size = size;

		}

		@Override
		public int getCount()
		{
			return size;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position, not the string.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent)
		{
			// Reuses a recycled row through the ViewHolder stored in its tag and inflates a row
			// only when none is passed in.
			ViewHolder holder  = null;
			if (view == null)
			{
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.list_shengshi, null);

				holder.tv = (TextView)view.findViewById(R.id.tv);
				holder.img = (ImageView) view.findViewById(R.id.img);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}

			holder.tv.setText(data.get(position));
			holder.img.setImageResource(R.mipmap.gou);
			// The check follows the activity-wide index, so notifyDataSetChanged after changing
			// index moves it to the new row.
			if(index==position){
				holder.img.setVisibility(View.VISIBLE);
			}else{
				holder.img.setVisibility(View.INVISIBLE);
			}
			return view;
		}

		public class ViewHolder
		{
			public TextView tv;
			public ImageView img;
		}
	}
	/**
	 * Adapter over the activity's data list of areas for the drill-down area dialog. Clicks store
	 * the chosen row in index and the chosen AreaModel in choeseAreaModel, which the dialog's
	 * confirm button reads.
	 */
	public class DialogAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;


		public DialogAdapter(Context context)
		{

			mInflater = LayoutInflater.from(context);


		}

		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent)
		{
			ViewHolder holder  = null;
			if (view == null)
			{
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.list_shengshi, null);

				holder.tv = (TextView)view.findViewById(R.id.tv);
				holder.img = (ImageView) view.findViewById(R.id.img);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}

			// Rows show the area name. The list behind them changes as the dialog steps down a
			// level, and notifyDataSetChanged redraws them.
			holder.tv.setText(data.get(position).getName());
			holder.img.setImageResource(R.mipmap.gou);
			if(index==position){
				holder.img.setVisibility(View.VISIBLE);
			}else{
				holder.img.setVisibility(View.INVISIBLE);
			}
			final ViewHolder holder1 = holder;
			// Each row bind installs a new item listener on the shared listView, and the last one
			// installed handles clicks. Because notifyDataSetChanged redraws every row from index,
			// the check ends up on the clicked row whichever holder was captured.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					holder1.img.setVisibility(View.VISIBLE);
					index=position;
					notifyDataSetChanged();
					choeseAreaModel = data.get(position);
				}
			});
			return view;
		}

		public class ViewHolder
		{
			public TextView tv;
			public ImageView img;
		}
	}

	/**
	 * Main-thread dispatcher for results from worker threads and upload callbacks. msg.what picks
	 * the case, and failures arrive as code 2 with the text to show in obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Save succeeded: broadcast OPPORT_DATA with the customer ID and name, return
				// result 6 carrying AreaID, delete the local photo copies and close.
				case 1:
					Log.e("-------------------", "更新列表成功");
					dismissDialog();
					showCustomToast("操作成功",true);
					Intent intent = new Intent();
					intent.setAction("OPPORT_DATA");
					// An existing customer keeps MemberID. A new one uses the ID SetMember
					// returned, stored in result.
					intent.putExtra("MemberID", xiangqing ? MemberID : result);
					intent.putExtra("MemberName", item01_01.getText().toString().trim());
					sendBroadcast(intent);
					setResult(6,new Intent().putExtra("AreaID",AreaID));
					for(int i=0;i<path.size();i++){
						File f=new File(path.get(i));
						if(f!=null){
							f.delete();
						}
					}
					finish();
					break;
				case 2:
					dismissDialog();
					showCustomToast((String)msg.obj,false);
					break;
				// GetLevels has filled mList, so the level chooser can open. The choice comes back
				// through onDialogDown.
				case 3:
					new ShowDialog(CustomerInfoActivity.this, 1, mList, "选择等级",onDialogDown,"请选择等级！",null).customDialog();
					dismissDialog();
					break;
				case 5:
					Log.e("-------------------", "地址提交成功");
					dismissDialog();
					break;
				// getAdress has replaced data_address. Every entry flagged default is copied into
				// the contact fields in turn, so if several are flagged, the last one wins.
				case 6:
					for(int i=0;i<data_address.size();i++){
						if(data_address.get(i).isIsDefault()){

							item04_01.setText(data_address.get(i).getName());
							item04_02.setText(data_address.get(i).getJob());
							item04_03.setText(data_address.get(i).getMobile());
							// The area lookup is skipped when the address has no Area_ID or it is
							// 0.
							if(data_address.get(i).getArea_ID()!=null && data_address.get(i).getArea_ID()!=0) {
								AreaManager.getInstance(CustomerInfoActivity.this).getAddress(data_address.get(i).getArea_ID());
							}

							item04_05.setText(data_address.get(i).getAddress());
							ID3 = data_address.get(i).getArea_ID();
							address_id=data_address.get(i).getID();
							Log.i("---------------","要修改的地址address_id："+address_id);
							Log.i("---------------","要修改的地址ID3："+ID3);

						}
					}
					break;
				case 7:
					Log.e("-------------------", "地址删除成功");
					dismissDialog();
					break;
				// A photo upload finished and path now has the new entry. All three slots are
				// first reset to the placeholder, so a slot beyond path.size() shows empty, and
				// then up to three thumbnails are drawn in order.
				case 8:
					dismissDialog();
					showCustomToast("头像上传成功",true);
					// onDestroy nulls the photo views, so an upload that finishes after the screen
					// is gone stops here.
					if (item03_img01 == null) {
						break;
					}
					item03_img01.setImageResource(R.drawable.visit_img);
					item03_img02.setImageResource(R.drawable.visit_img);
					item03_img03.setImageResource(R.drawable.visit_img);
					if(path.size()>=1) {
						Bitmap bitmap = Common.getImageThumbnail(path.get(0), 80, 80);
						item03_img01.setImageBitmap(bitmap);
						if(path.size()>=2) {
							Bitmap bitmap2 = Common.getImageThumbnail(path.get(1), 80, 80);
							item03_img02.setImageBitmap(bitmap2);
							if(path.size()>=3) {
								Bitmap bitmap3 = Common.getImageThumbnail(path.get(2), 80, 80);
								item03_img03.setImageBitmap(bitmap3);
							}
						}
					}

					break;
				// A photo of an existing customer has been downloaded by upPic. The map carries
				// the target view, its slot number 1–3, the saved local name and the server name.
				case 9: {
					Map map = (Map) msg.obj;
					ImageView imageView = (ImageView) map.get("imageView");
					ImageView i =null;
					int index = (int) map.get("index");
					switch (index) {
						case 1:
							i=item03_img01;
							break;
						case 2:
							i =item03_img02;
							break;
						case 3:
							i = item03_img03;
							break;
					}
					if (i!=null) {
						if (imageView != null) {
							Object imageView_tag = imageView.getTag();
							Object imgagei_tag = i.getTag();
							// Both tags were set to the photo's network URL in init_title. The
							// photo is recorded only when the passed view's tag equals the slot's
							// tag. Entries are appended in the order the downloads finish.
							if (imageView_tag.equals(imgagei_tag)) {
								path.add(url_path + map.get("name"));
								path_serve.add((String) map.get("path_serve"));
								Bitmap bitmap = Common.getImageThumbnail(url_path + map.get("name"), 80, 80);
								imageView.setImageBitmap(bitmap);
								Log.e("---------------", "下载后path.toString()" + path.toString());
								Log.e("---------------", "下载后path_serve.toString()"+path_serve.toString());
							}
						}
					}

					break;
				}
				case 16:
					Log.e("-------------------", "更新列表失败");
					dismissDialog();
					break;
				// The department changed and a worker thread has loaded its managers into mLists.
				// The manager resets to the logged-in user. mLists2 is cleared and refilled in
				// place because mAdapter holds that exact list.
				case 30:
					manager_Id = MyApplication.preferences.getInt("galdalor_uid", 0);
					managers.setID(manager_Id);
					manager_Name = departmentManager.getManager(manager_Id);
					managers.setRealName(manager_Name);
					item01_08.setText(manager_Name);
					mLists2.clear();
					mLists2.addAll(mLists);
					mAdapter.notifyDataSetChanged();
					break;
				case 50:
					showCustomToast("没有更多了...", false);
					break;
				// Zones loaded by getZoneList are appended to zList, which showZoneList emptied
				// before the fetch, and the open zone dialog updates.
				case 60:
					for (int i = 0; i < zList2.size(); i++) {
						zList.add(zList2.get(i));
					}
					myAdapter.notifyDataSetChanged();
					break;
				// Parent dealers loaded. They are copied into sList, the list sAdapterp holds,
				// before the picker opens, so it never shows a stale list.
				case 70:
					sList.clear();
					sList.addAll(sList2);
					sAdapterp.notifyDataSetChanged();
					createWindow();
					break;
				case 101:
					showCustomToast("上传失败", false);
					dismissDialog();
					break;
				// Avatar upload finished. The display URL is built from the company ID and
				// loadPath, passed through OosUtils.getImageURL100, and shown round, with the
				// default head image while loading, for an empty URI and on failure.
				case 102:
					dismissDialog();
					showCustomToast("头像上传成功", true);

					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.displayer(new CircleBitmapDisplayer())
							.showImageOnLoading(R.mipmap.head_defaultm)
							.showImageForEmptyUri(R.mipmap.head_defaultm).showImageOnFail(R.mipmap.head_defaultm)
							.build();
					ImageLoader.getInstance().displayImage(OosUtils.getImageURL100("http://img.example/"+ MyApplication.getInstance().getCompanyID()+"/Photo/" + loadPath), headImg,options);

					break;

				}
		}

		;
	};
	/**
	 * The set-up order matters. xiangqing must be known first. The views must be bound by
	 * init01–init03 before isDatail, because init_title writes into them. zoneModel must exist
	 * before isDatail, because init_title sets its ID.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_customer_add);
		TranslucentUtils.setColor(this);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		widths = dm.widthPixels;
		heights = dm.heightPixels;
		// Editing when the intent carries "memberid"; creating otherwise.
		xiangqing = getIntent().hasExtra("memberid");
		// A new customer starts with Parent_ID 0 in preferences, so a parent dealer left there by
		// an earlier screen is not submitted again.
		if (!xiangqing) {
			MyApplication.getInstance().getSharedPreferences().edit().putInt("Parent_ID", 0).commit();
		}
		// Arrow icon that the edit action places on the province, city and area labels. Its bounds
		// are set once here because setCompoundDrawables needs them.
		drawable = ((this.getResources().getDrawable(R.mipmap.bottom1)));
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		submit_l = (LinearLayout)findViewById(R.id.submit_l);
		more = (ImageView) findViewById(R.id.top_right_button);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup is built again on every tap, so each showing has fresh listeners.
				initPopuptWindow();
				popupWindow.showAsDropDown(view);
			}
		});
		tijiao = (Button) findViewById(R.id.submit);
		// The checks run in order and stop at the first failure: name, group, level, type, a
		// password of at least 6 characters if one was typed, a matching confirmation, and no
		// location lookup still running. Only when all of them pass is the form sent.
		tijiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(item01_01.getText().toString().trim().equals("")) {
					showCustomToast("请输入客户名称", false);
				}else if (item01_02.getText().toString().equals("")){
					showCustomToast("请选择客户分组",false);
				}else if (item01_03.getText().toString().equals("")){
					showCustomToast("请选择客户等级",false);
				}
				else if ((item01_04.getText().toString().equals(""))) {
						showCustomToast("请选择客户类型", false);
				} else if (!item02_02.getText().toString().trim().equals("") && item02_02.getText().toString().length()<6){
					showCustomToast("密码为6到12位之间", false);
				} else if (!item02_02.getText().toString().trim().equals("") && !item02_02.getText().toString().trim().equals(item02_03.getText().toString().trim())){
					showCustomToast("确认密码不一致", false);
				}
				else if (dingwei_address.getText().toString().trim().equals("定位中...")){
					showCustomToast("正在定位，请稍后",false);
				}
				else {
					showDialog("正在提交数据...");
					submit_bt();
				}
			}
		});

		back = (ImageView) findViewById(R.id.head_ig);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Deletes the local photo copies before leaving; onBackPressed and a successful
				// save do the same.
				for(int i=0;i<path.size();i++){
					File f=new File(path.get(i));
					if(f!=null){
						f.delete();
					}
				}
				finish();
			}
		});

		choeseDialog = new AreaChoeseDialog(this);
		// Result of the area dialog opened from item04_04. It sets the label, ID3 and AreaID to
		// the chosen area, and IDS takes the path string the dialog passes.
		choeseDialog.setCallBack(new AreaChoeseDialog.CallBack() {
			@Override
			public void success(String path, AreaModel selectArea) {
				choeseAreaModel = selectArea;
				item04_04.setText(path);

				ID3 = selectArea.getID();
				AreaID = selectArea.getID();
				IDS = path;
			}

			@Override
			public void showLoading(String message) {
				showNotDialog(message);
			}

			@Override
			public void showError(String error) {
				showCustomToast(error,false);
			}

			@Override
			public void dismisLoading() {
				dismissDialog();
			}
		});

		init();
		departmentManager = DepartmentManager.getInstance(this);
		// Save_type must be a numeric string, or parseInt throws here during start-up.
		types = Integer.parseInt(preferences.getString("Save_type", "0"));
		department_Id = MyApplication.preferences.getInt("DepartmentID", 0);
		manager_Id = MyApplication.preferences.getInt("galdalor_uid", 0);
		managers.setID(manager_Id);
		department_Name = departmentManager.getDepartment(department_Id);
		departments.setID(department_Id);
		departments.setName(department_Name);
		manager_Name = departmentManager.getManager(manager_Id);
		managers.setID(manager_Id);
		managers.setRealName(manager_Name);
		// mAdapter is built on this list instance. Later changes must therefore mutate mLists2 in
		// place, as message 30 does, rather than replace it.
		mLists2 = departmentManager.getmManagers(departments.getID(), false);
		mAdapter = new MAdapter(mLists2);
		mAdapter.notifyDataSetChanged();//下拉选择列表

		//判断该用户是否有修改指派部门权限
		String dp =  MyApplication.preferences.getString("DepartmentList", "");
		// Each non-empty comma-separated entry of DepartmentList must parse as an int.
		List<Integer> list = new ArrayList<>();
		// For example, "3, 7,,12" splits into four parts, and the blank part is skipped, giving
		// [3, 7, 12].
		String[] dps =  dp.split(",");
		for (int i=0;i<dps.length;i++){
			if (!dps[i].trim().isEmpty()) list.add(Integer.parseInt(dps[i].trim()));
		}
		departmentsChoese2 = new DepartmentsChoese2(this, list,department_Id);
		departmentsChoese2.setSubmitClickListener(new DepartmentsChoese2.SubmitClickListener() {
			@Override
			public void onclick(int departmentId, String departmentName) {
				department_Name = departmentName;
				department_Id = departmentId;
				item01_07.setText(departmentName);
				departments.setID(departmentId);
				departments.setName(departmentName);

				new Thread(){
					@Override
					public void run() {
						mLists = departmentManager.getmManagers(departments.getID(), false);
						myHandler.sendEmptyMessage(30);
					}
				}.start();
			}


			@Override
			public void dismiss() {

			}
		});
		// myAdapter wraps zList, so the zone picker and message 60 must fill that same list.
		myAdapter = new MyAdapter(zList);
		myAdapter.notifyDataSetChanged();
		zoneModel = new ZoneModel();
		init01();
		init02();
		init03();
		// Must come after init01–init03, since init_title fills their views.
		isDatail();//加载详情，第一个加载
		// For a new customer this sets zone 0. For an existing one, init_title sets it again from
		// the stored zone.
		zoneModel.setID(zone_Id);
		// Default result, so leaving without saving returns 0. Only a save or a deletion sets 6.
		setResult(0);

		// Opened from the camera flow: show the photo section directly.
		boolean fromtakephoto = getIntent().getBooleanExtra("fromtakephoto",false);
		if (fromtakephoto){
			rel03.setChecked(true);
			rel01.setChecked(false);
			rel02.setChecked(false);
			lin01.setVisibility(View.GONE);
			lin02.setVisibility(View.GONE);
			lin03.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// Same clean-up as the back button: the local photo copies are removed before the screen
		// closes.
		for(int i=0;i<path.size();i++){
			File f=new File(path.get(i));
			if(f!=null){
				f.delete();
			}
		}
		super.onBackPressed();
	}


	//弹出修改，删除
	public void initPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.popupwindow_customer, null, false);
		popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		ImageView bj = (ImageView) popupWindow_view.findViewById(R.id.bj);
		ImageView sc = (ImageView) popupWindow_view.findViewById(R.id.sc);
		bj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Makes each text field editable by touch. The cursor then moves to the end of the
				// name so typing appends.
				item01_01.setFocusableInTouchMode(true);
				Editable item01_01_text = item01_01.getText();
				item01_01.setSelection(item01_01_text.length());
				item04_01.setFocusableInTouchMode(true);
				item04_02.setFocusableInTouchMode(true);
				item04_03.setFocusableInTouchMode(true);
				item01_06.setFocusableInTouchMode(true);
				item04_05.setFocusableInTouchMode(true);
				item02_01.setFocusableInTouchMode(true);
				item02_02.setFocusableInTouchMode(true);
				item02_03.setFocusableInTouchMode(true);
				item03_02.setFocusableInTouchMode(true);
				item03_01.setFocusableInTouchMode(true);
				item03_07.setFocusableInTouchMode(true);

				img003.setVisibility(View.VISIBLE);
				img007.setVisibility(View.VISIBLE);
				img008.setVisibility(View.VISIBLE);
				img001.setVisibility(View.VISIBLE);
				img002.setVisibility(View.VISIBLE);
				user_head.setClickable(true);
				item04_04.setClickable(true);
				item04_07.setClickable(true);
				item04_08.setClickable(true);
				// The arrow shows that the province, city and area labels, made clickable here,
				// now open pickers.
				item04_08.setCompoundDrawables(null,null,drawable, null);

				item04_08_1.setClickable(true);
				item04_08_1.setCompoundDrawables(null,null,drawable, null);
				item04_08_2.setClickable(true);
				item04_08_2.setCompoundDrawables(null,null,drawable, null);
				item03_05.setClickable(true);

				dingwei_address.setClickable(true);
				img005.setVisibility(View.VISIBLE);
				img004.setVisibility(View.VISIBLE);
				img011.setVisibility(View.VISIBLE);

				dingwei.setClickable(true);

				item03_img01.setClickable(true);
				item03_img02.setClickable(true);
				item03_img03.setClickable(true);
				// The submit bar appears so that the edited values can be saved.
				submit_l.setVisibility(View.VISIBLE);

				popupWindow.dismiss();
			}
		});
		sc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				Intent i=new Intent(CustomerInfoActivity.this,CustomerDelActivity.class);
				i.putExtra("memberid", MemberID);
				startActivityForResult(i,6);
			}
		});

	}

	private void init() {
		// A RadioButton fires this both when it is checked and when it is unchecked. Acting only
		// on isChecked means each switch shows one section exactly once.
		mClickListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					selectMenu(buttonView);
				}
			}
		};

		titles = (TextView) findViewById(R.id.title);

		rel01 = (RadioButton) findViewById(R.id.rel01);
		rel02 = (RadioButton) findViewById(R.id.rel02);
		rel03 = (RadioButton) findViewById(R.id.rel03);
		lin01 = (LinearLayout) findViewById(R.id.l1);
		lin02 = (LinearLayout) findViewById(R.id.l2);
		lin03 = (LinearLayout) findViewById(R.id.l3);
		rel01.setOnCheckedChangeListener(mClickListener);
		rel02.setOnCheckedChangeListener(mClickListener);
		rel03.setOnCheckedChangeListener(mClickListener);
	}


	/**
	 * Only when editing: loads the stored customer by MemberID. A result code of 0 with a non-null
	 * detail goes to init_title. Anything else sends message 2 with the load-failed text, which
	 * also closes the loading dialog.
	 */
	private void isDatail() {
		if(xiangqing){
			MemberID = getIntent().getIntExtra("memberid",0);
			L.e("MemberID" + MemberID);
			titles.setText("客户详情");
			showDialog("正在加载数据...");
			new MemberUtil().getMemberDetail(new MemberUtil.OnResultCallBack() {
				@Override
				public void onResultBack(int resultCode, MemberDetail detail) {
					if(resultCode==0){
						// Stored in a field because init_title reads it from there.
						CustomerInfoActivity.this.detail = detail;
						if (detail!=null){
							L.e("detail" + detail);
							init_title();
							return;
						}
					}
					myHandler.obtainMessage(2, "加载数据失败").sendToTarget();
				}
			},MemberID);
		}
	}

	private MemberDetail detail;

	/**
	 * Fetches the customer's address list for MemberID on a worker thread. Code 0 replaces
	 * data_address and sends message 6, another code sends message 2 with the server text, and a
	 * null reply or an exception sends nothing.
	 */
	private void getAdress(){
		ZJRequest<Order_address> zjRequest = new ZJRequest<>();
		zjRequest.setMember_ID(MemberID);
		String json = JsonUtil.toJson(zjRequest);
		L.e("(客户详情获取默认地址)json:" + json);
		new Thread() {
			@Override
			public void run() {
				try {
					String jsonString = DataUtil.callWebService("GetMemberAdressList", json);
					L.e("(客户详情获取默认地址)jsonString:" + jsonString);

					if (jsonString != null) {
						Type type = new TypeToken<ZJResponse<Order_address>>() {
						}.getType();
						ZJResponse<Order_address> zjResponse = JsonUtil.fromJson(jsonString, type);
						Message message = new Message();
						if (zjResponse.getCode() == 0) {
							data_address = zjResponse.getResults();
							message.what = 6;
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

	private int types;

	/**
	 * Copies the loaded detail into the state fields first and then into the views, so that a
	 * later submit sends back what was shown. A missing Area_ID becomes -1, which the zone and
	 * parent pickers treat as no area.
	 */
	private void init_title() {
		levelName = detail.getLevel_Name();
		levelID = detail.getLevel_ID();
		Loc = detail.getLoc();
		Lat = detail.getLat();
		Lng = detail.getLng();
		manager_Id = detail.getManager_ID();
		department_Id = detail.getDepartment_ID();
		Group_ID = detail.getGroup_ID();
		Group_Name = detail.getGroup_Name();
		zone_Id = detail.getZone_ID();
		zoneModel.setID(zone_Id);
		zone_Name = detail.getZone_Name();
		if(detail.getArea_ID() != null){
			AreaID = detail.getArea_ID();
		}else{
			AreaID = -1;
		}

		MemberID = detail.getID();
		department_Name = detail.getDepartment_Name();
		manager_Name = detail.getManager_Name();
		Type = detail.getType();
		departments.setID(department_Id);
		departments.setName(department_Name);
		managers.setID(manager_Id);
		managers.setRealName(manager_Name);
		// The manager type comes from the logged-in user's Save_type read in onCreate, not from
		// the detail.
		managers.setType(types);
		item01_01.setText(detail.getRealName());
		item04_02.setText(detail.getJob());
		item04_03.setText(detail.getTel());
		item01_06.setText(detail.getMobile());
		item04_05.setText(detail.getAddress());
		if(detail.getGroup_Name() != null && !detail.getGroup_Name().equals("")) {
			String fenzu = detail.getGroup_Name();
			item01_02.setText(fenzu);
		}
		item01_03.setText(detail.getLevel_Name());
		// Type codes 1, 2 and 3 map to three labels. createAlertDialog2 maps its rows back to
		// these codes in reverse order.
		if (detail.getType()==1){
			item01_04.setText("终端");
		}else if(detail.getType()==2){
			item01_04.setText("二批");
		}else if(detail.getType()==3){
			item01_04.setText("一批");
		}

		Log.e("------------------", "负责人：" + detail.getContact());
		Log.e("------------------", "电话：" + detail.getMobile());

		item04_01.setText(detail.getContact());
		item01_06.setText(detail.getMobile());
		item01_07.setText(detail.getDepartment_Name());
		item01_08.setText(detail.getManager_Name());
		item02_01.setText(detail.getLoginName());
		// The password fields start blank. A blank password passes validation and is sent as an
		// empty string.
		item02_02.setText("");
		item02_03.setText("");
		item03_01.setText(detail.getIDNumber());
		item03_02.setText(detail.getApiID());
		item04_04.setText(detail.getArea_Name());

		// Parent_ID reaches submit_bt through shared preferences rather than a field. Only this
		// load, the parent dealer picker, request 1 and the reset for a new customer in onCreate
		// write it, so the value stays as the last of them left it.
		MyApplication.getInstance().getSharedPreferences().edit().putInt("Parent_ID",detail.getParent_ID()).commit();

		Log.e("------------","详情的Parent_ID："+MyApplication.getInstance().getSharedPreferences().getInt("Parent_ID", 0));

		item03_05.setText(detail.getParent_Name());
		dingwei_address.setText(detail.getLoc());
		item03_07.setText(detail.getNote());

		Sw_VisitAsTravel.setChecked(detail.isVisitAsTravel());//巡店即拜访开关
		item04_07.setText(zone_Name);
		L.e("detail.getPhoto()"+detail.getPhoto());
		// loadPath keeps the stored avatar name, so a save that does not change the avatar sends
		// the same Photo value back.
		if(detail.getPhoto() !=null && !detail.getPhoto().equals("")) {
			loadPath = detail.getPhoto();
			String path = "http://img.example/" + MyApplication.getInstance().getCompanyID() + "/Photo/" + detail.getPhoto();

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.displayer(new CircleBitmapDisplayer())
					.showImageOnLoading(R.mipmap.head_defaultm)
					.showImageForEmptyUri(R.mipmap.head_defaultm).showImageOnFail(R.mipmap.head_defaultm)
					.build();
			ImageLoader.getInstance().displayImage(OosUtils.getImageURL100(path), headImg,options);
		}else {
			headImg.setImageResource(R.mipmap.head_defaultm);
		}

		// Stored photos are '#'-joined names under the company's Member folder. "a.jpg#b.jpg"
		// fills slots 1 and 2 and leaves slot 3 empty.
		String pathString = "http://img.example/"+MyApplication.getInstance().getCompanyID()+"/Member/";
		if (!detail.getPicture().equals("")) {
			String[] photo = detail.getPicture().split("#");
			if (photo.length>0){
				// The tag is set before the download starts, because message 9 compares it to
				// decide whether to record the photo.
				item03_img01.setTag(pathString+photo[0]);
				upPic(photo[0],pathString+photo[0],item03_img01,1);
				Log.e("--------------", "详情照片网络路径（1）："+pathString+photo[0]);
				if (photo.length>1){
					item03_img02.setTag(pathString+photo[1]);
					upPic(photo[1],pathString+photo[1],item03_img02,2);
					Log.e("--------------", "详情照片网络路径（2）："+pathString+photo[1]);

					if (photo.length>2){
						item03_img03.setTag(pathString+photo[2]);
						upPic(photo[2],pathString+photo[2],item03_img03,3);
						Log.e("--------------", "详情照片网络路径（3）："+pathString+photo[2]);
					}
				}
			}

		}
		// Closes the loading dialog that isDatail opened.
		dismissDialog();
	}


	/**
	 * Downloads one stored photo on a worker thread, saves it under url_path and posts message 9,
	 * which records it in path and path_serve and shows a thumbnail. If decoding or saving fails,
	 * nothing is posted.
	 */
	private void upPic(final String path_serve, final String path, final ImageView imageView, final int index) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// getSystemTime() plus the URL's hashCode, which may be negative. Two slots
				// downloaded in the same instant still get different names when their URLs differ.
				String name = getSystemTime() + path.hashCode() + ".jpg";
				Bitmap bitmap = null;
				try {
					URL url = new URL(OosUtils.getImageURL100(path));
					InputStream is = url.openStream();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					// Android rounds inSampleSize down to a power of two, so 10 acts as 8. An
					// 800×800 photo decodes to 100×100 before being saved.
					options.inSampleSize = 10;
					bitmap = BitmapFactory.decodeStream(is, null, options); //把流转化为Bitmap图片

					Log.e("----------------", "下载到的bitmap："+bitmap);
					Log.e("----------------", "下载到的name："+name);

					if (saveBitmap2file(bitmap, name)){
						Message msg = new Message();
						Map<String, Object> map = new HashMap<>();
						L.e("uppath_serve = " + path_serve);
						map.put("path_serve", path_serve);
						map.put("name", name);
						map.put("imageView", imageView);
						map.put("index", index);
						msg.obj = map;
						msg.what = 9;
						myHandler.sendMessage(msg);
					}
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The bitmap is only needed for saving. Message 9 reads the thumbnail back from
				// the saved file, so the bitmap is freed here.
				if (bitmap!=null) {
					bitmap.recycle();
					System.gc();
				}
			}
		}).start();
	}


	/**
	 * 保存bitmap到指定的路径
	 * @param bmp
	 * @param filename
	 * @return
	 */
	public boolean saveBitmap2file(Bitmap bmp, String filename) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		if (bmp == null) {
			return false;
		}
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(url_path+filename);
			return bmp.compress(format, quality, stream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shows exactly one of the three sections for the checked tab; any other ID changes nothing.
	 */
	private void selectMenu(CompoundButton compoundButton){
		switch (compoundButton.getId()) {
			case R.id.rel01:
				lin01.setVisibility(View.VISIBLE);
				lin02.setVisibility(View.GONE);
				lin03.setVisibility(View.GONE);
				break;
			case R.id.rel03:
				lin01.setVisibility(View.GONE);
				lin02.setVisibility(View.GONE);
				lin03.setVisibility(View.VISIBLE);
				break;
			case R.id.rel02:
				lin01.setVisibility(View.GONE);
				lin02.setVisibility(View.VISIBLE);
				lin03.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}


	private DepartmentManager departmentManager;
	private List<Departments> dLists0 = new ArrayList<Departments>();
	private List<Departments> dLists = new ArrayList<Departments>();
	private MAdapter mAdapter;
	/**
	 * mLists receives the worker-thread result after a department change. mLists2 is what mAdapter
	 * shows.
	 */
	private List<Managers> mLists = new ArrayList<Managers>();
	private List<Managers> mLists2 = new ArrayList<Managers>();
	private int pParentID = 0,pParentIDs = 0, aParentID = 0, aParentIDs = 0;
	/**
	 * levelID and Type are what submit_bt sends for level and customer type. Both stay 0 until
	 * chosen or loaded, but validation checks the labels, not these values.
	 */
	private int levelID;
	private int Type;
	/**
	 * Binds the first section. Each label and its icon open the same picker: type dialog,
	 * department chooser, manager list, group screen (request 3) or level list.
	 */
	private void init01() {
		item01_01 = (EditText) findViewById(R.id.item01_01);
		item04_01 = (EditText)findViewById(R.id.item04_01);
		item04_02 = (EditText) findViewById(R.id.item04_02);
		item04_03 = (EditText) findViewById(R.id.item04_03);
		item01_06 = (EditText) findViewById(R.id.item01_06);
		item04_05 = (EditText) findViewById(R.id.item04_05);
		item01_04 = (TextView) findViewById(R.id.item01_04);

		item01_07 =(TextView)findViewById(R.id.item01_07);
		// Relies on departments and managers having been filled in onCreate before this method
		// runs.
		item01_07.setText(departments.getName());
		item01_08 = (TextView)findViewById(R.id.item01_08);
		item01_08.setText(managers.getRealName());
		item01_02 = (TextView) findViewById(R.id.item01_02);
		item01_03 = (TextView) findViewById(R.id.item01_03);
		img003 = (ImageView)findViewById(R.id.img003);
		img007 =(ImageView)findViewById(R.id.img007);
		img008 = (ImageView)findViewById(R.id.img008);
		img001 = (ImageView)findViewById(R.id.img001);
		img002 = (ImageView)findViewById(R.id.img002);
		item01_04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createAlertDialog2();
			}
		});
		img003.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createAlertDialog2();
			}
		});
		item01_07.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				departmentsChoese2.show();
			}
		});
		img007.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				departmentsChoese2.show();
			}
		});

		item01_08.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				renyuan();
			}
		});
		img008.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				renyuan();
			}
		});

		item01_02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerInfoActivity.this,CustomerChooseGroup.class);
				startActivityForResult(intent, 3);
			}
		});
		img001.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerInfoActivity.this,CustomerChooseGroup.class);
				startActivityForResult(intent, 3);
			}
		});

		item01_03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Levels are fetched again on every tap. GetLevels reports through message 3 (open
				// chooser) or message 2 (error), and both close this loading dialog.
				showDialog("正在加载数据...");
				new Thread(new GetLevels()).start();
			}
		});
		img002.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog("正在加载数据...");
				new Thread(new GetLevels()).start();
			}
		});
	}


	/**
	 * Manager picker over mLists2. Taps change manager_Id and manager_Name at once, and only the
	 * submit button copies them into managers and the label, which is what submit_bt sends.
	 */
	private void renyuan() {
		View mView = getLayoutInflater().inflate(R.layout.peisongshang, null);
		TextView textView = (TextView) mView.findViewById(R.id.title);
		textView.setGravity(Gravity.CENTER);
		ImageView view = (ImageView) mView.findViewById(R.id.back);
		view.setVisibility(View.GONE);
		textView.setText("营销员");
		ListView mListView = (ListView) mView.findViewById(R.id.p_list);
		mListView.setAdapter(mAdapter);
		Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
		final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Tapping the already selected manager returns the choice to the logged-in user
				// instead of leaving it empty. For example, choosing manager 12 twice ends with
				// the own ID.
				if (manager_Id == mLists2.get(position).getID()) {
					manager_Id =  MyApplication.preferences.getInt("galdalor_uid", 0);
					manager_Name = departmentManager.getManager(manager_Id);
					types = Integer.parseInt(preferences.getString("Save_type", "0"));
				} else {

					manager_Id = mLists2.get(position).getID();
					manager_Name = mLists2.get(position).getRealName();
					types = mLists2.get(position).getType();
				}
				mAdapter.notifyDataSetChanged();

			}
		});
		mSubmitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wheelViewDialog.dismiss();
				managers.setID(manager_Id);
				managers.setRealName(manager_Name);
				managers.setType(types);
				item01_08.setText(manager_Name);
			}
		});

		ImageView view1 = (ImageView) mView.findViewById(R.id.closs);
		Button mCloseView = (Button) mView.findViewById(R.id.p_close);
		mCloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				wheelViewDialog.dismiss();
			}
		});
		wheelViewDialog.show(getSupportFragmentManager(), "");
	}

	private class MAdapter extends BaseAdapter {
		private List<Managers> mList;

		public MAdapter(List<Managers> mList) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int p = position;
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.item_distributor, parent, false);
			TextView mTimeView = com.galdalor.ruitian.Util.ViewHolder.get(convertView,
					R.id.distributor_name);
			ImageView mCheckBox = com.galdalor.ruitian.Util.ViewHolder.get(convertView,
					R.id.distributor_choose);
			mTimeView.setText(mList.get(position).getRealName());
			// The check marks the row whose ID equals the manager currently chosen in the picker.
			if (manager_Id == mList.get(p).getID()) {
				mCheckBox.setVisibility(View.VISIBLE);
			} else {
				mCheckBox.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Worker task that loads the company's customer levels into mList as maps of "name" and
	 * "level". It then sends message 3. A server error sends message 2 with its text, and no reply
	 * sends message 2 with a server-unreachable text.
	 */
	private class GetLevels implements Runnable {

		@Override
		public void run() {
			ZJRequest zjRequest = new ZJRequest();
			zjRequest.setCompany_ID(preferences.getInt("comp_id", 0));
			String json = JsonUtil.toJson(zjRequest);
			String result = DataUtil.callWebService("GetMemberLevelList", json);
			L.e("result = " + result);
			if (result != null) {
				Type type = new TypeToken<ZJResponse<MemberLevel>>() {
				}.getType();
				ZJResponse<MemberLevel> zjResponse = JsonUtil.fromJson(result, type);
				if (zjResponse.getCode() == 0) {
					mList.clear();
					List<MemberLevel> levels = zjResponse.getResults();
					for (int i = 0; i < levels.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("name", levels.get(i).getName());
						map.put("level", levels.get(i));
						mList.add(map);
					}
					myHandler.sendEmptyMessage(3);
				} else {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = zjResponse.getDesc();
					myHandler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "无法访问服务器";
				myHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Rows for the level chooser. onDialogDown reads the MemberLevel back from the "level" entry
	 * of the chosen position.
	 */
	private ArrayList<HashMap<String, Object>> mList = new ArrayList<>();
	private OnDialogDown onDialogDown = new OnDialogDown() {

		@Override
		public void onDialogDown(int position, int type) {
			// The chosen level's name and ID go into levelName and levelID, which submit_bt sends,
			// and the name into the label.
			MemberLevel level = (MemberLevel) mList.get(position).get("level");
			levelName = level.getName();
			levelID = level.getID();
			item01_03.setText(levelName);
		}
	};

	/**
	 * Binds the login fields and the avatar picker. The gallery returns as request 7, the camera
	 * as request 8, and both lead to startPhotoZoom.
	 */
	private void init02() {
		user_head = (LinearLayout)findViewById(R.id.chage_user_head);
		headImg = (ImageView) findViewById(R.id.chage_head);
		item02_01 = (EditText) findViewById(R.id.item02_01);
		item02_02 = (EditText) findViewById(R.id.item02_02);
		item02_03 = (EditText)findViewById(R.id.item02_03);

		user_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(CustomerInfoActivity.this)
						.setTitle("设置头像") //设置对话框的标题
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case 0:
										Intent intentFromGallery = new Intent();
										intentFromGallery.setType("image/*"); // 设置文件类型
										intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
										startActivityForResult(intentFromGallery, 7);
										break;
									case 1:
										Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
// 判断存储卡是否可以用，可用进行存储
										if (hasSdcard()) {
// 指定照相机拍照后存储路径
											intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(CustomerInfoActivity.this, "com.galdalor.ruitian.provider", new File(Environment.getExternalStorageDirectory(), "camera.jpg")));
											startActivityForResult(intent, 8);
										}
										break;
								}
							}
						})
						.show();
			}
		});

	}

	private String[] items = new String[]{"选择本地图片", "拍照"};
	/**
	 * Set by startPhotoZoom and read by setPicToView once the crop returns.
	 */
	private Uri cropImageUri;
	public boolean hasSdcard() {
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Binds the remaining fields and pickers. The zone and parent dealer pickers need AreaID to be
	 * set, the province, city and area pickers cascade, and the three photo slots capture or open
	 * the photo screen.
	 */
	private void init03() {
		item03_02 = (EditText) findViewById(R.id.item03_02);
		item03_01 = (EditText) findViewById(R.id.item03_01);
		item03_07 = (EditText) findViewById(R.id.item03_07);

		item04_04 = (TextView) findViewById(R.id.item04_04);
		item04_07 = (TextView) findViewById(R.id.item04_07);
		item04_08 = (TextView) findViewById(R.id.item04_08);
		item04_08_1 = (TextView) findViewById(R.id.item04_08_1);
		item04_08_2 = (TextView) findViewById(R.id.item04_08_2);
		item03_05 = (TextView) findViewById(R.id.item03_05);

		img004 = (ImageView)findViewById(R.id.img004);
		img005 = (ImageView)findViewById(R.id.img005);
		img011 = (ImageView)findViewById(R.id.img011);
		dingwei = (LinearLayout)findViewById(R.id.dingwei);
		dingwei_address = (TextView) findViewById(R.id.dingwei_address);

		Sw_VisitAsTravel = (Switch) findViewById(R.id.VisitAsTravel);//巡店即拜访开关

		item04_07.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AreaID == -1) {
					showCustomToast("请选择行政区域", false);
				} else {
					showZoneList();
				}

			}
		});

		img005.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AreaID == -1) {
					showCustomToast("请选择省市县", true);
				} else {
					showZoneList();
				}

			}
		});
		// sAdapterp holds sList for the activity's lifetime, and message 70 refills it before
		// showing the picker.
		sAdapterp = new SAdapterp(sList);
		item03_05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sList2.clear();
				L.e("departments.getID():"+ departments.getID());
				if (AreaID ==-1){
					showCustomToast("请选择行政区域",true);
				}else {
					// Lists possible parent dealers for the chosen area. MemberID is added only
					// when editing. A missing comp_id preference falls back to a fixed default.
					ZJRequest zjRequest = new ZJRequest();
					if (xiangqing){
						zjRequest.setMember_ID(MemberID);
					}
					zjRequest.setArea_ID(AreaID);
					zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 1541));
					final String json = JsonUtil.toJson(zjRequest);
					LogUtil.e("(客户)jsonString:", json);
					new Thread() {
						@Override
						public void run() {
							Message message = new Message();
							try {
								String jsonString = DataUtil.callWebService("GetParentMemberList", json);
								if (jsonString != null) {
									Type type = new TypeToken<ZJResponse<Members>>() {
									}.getType();
									ZJResponse<Members> zjResponse = JsonUtil.fromJson(jsonString, type);
									mList.clear();
									if (zjResponse.getCode() == 0) {
										// The worker replaces sList2 outright. Message 70 copies
										// it into sList on the main thread, so the adapter's list
										// is changed only there.
										sList2 = zjResponse.getResults();
										LogUtil.e("results:", "" + zjResponse.getResult());
										message.what = 70;
										myHandler.sendMessage(message);
									} else {
										message.what = 2;
										message.obj = zjResponse.getDesc();
										myHandler.sendMessage(message);
									}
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
			}
		});

		img004.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sList2.clear();
				if (AreaID ==-1){
					showCustomToast("请选择服务区域",true);
				}else {
					ZJRequest<Members> zjRequest = new ZJRequest();
					if (xiangqing) {
						zjRequest.setMember_ID(MemberID);
					}
					zjRequest.setArea_ID(AreaID);
					zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 1541));
					final String json = JsonUtil.toJson(zjRequest);
					new Thread() {
						@Override
						public void run() {
							Message message = new Message();
							try {
								String jsonString = DataUtil.callWebService("GetParentMemberList", json);
								LogUtil.e("(客户)jsonString:", jsonString);
								if (jsonString != null) {
									Type type = new TypeToken<ZJResponse<Members>>() {
									}.getType();
									ZJResponse<Members> zjResponse = JsonUtil.fromJson(jsonString, type);
									mList.clear();
									if (zjResponse.getCode() == 0) {
										sList2 = zjResponse.getResults();
										LogUtil.e("results:", "" + zjResponse.getResult());
										message.what = 70;
										myHandler.sendMessage(message);
									} else {
										message.what = 2;
										message.obj = zjResponse.getDesc();
										myHandler.sendMessage(message);
									}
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
			}
		});

		// While the note field can scroll, the parent is told not to steal the touch, so a drag
		// scrolls the text. On ACTION_UP the parent may intercept again. Returning false leaves
		// normal editing to the field.
		item03_07.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.item03_07) {
					if (canVerticalScroll(item03_07)) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
						if (event.getAction() == MotionEvent.ACTION_UP) {
							v.getParent().requestDisallowInterceptTouchEvent(false);
						}
					}
				}
				return false;
			}
		});

		dingwei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a location fix. The placeholder text blocks submitting until
				// onGetReverseGeoCodeResult replaces it with the address.
				LocationUtil.startLocation(CustomerInfoActivity.this, mLocationListener);
				dingwei_address.setText("定位中...");
			}
		});

		fAdapterp = new FAdapterp(datap);
		fAdapterc = new FAdapterc(datac);
		fAdaptera = new FAdaptera(dataa);
		item03_img01 = (ImageView)findViewById(R.id.item03_img01);
		item03_img02 = (ImageView)findViewById(R.id.item03_img02);
		item03_img03 = (ImageView)findViewById(R.id.item03_img03);
		item03_img01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A slot captures a new photo only while fewer photos exist than its number, and
				// otherwise opens the photo screen. With two photos, slot 3 captures while slot 1
				// opens the screen at item 0.
				if(path.size()<1) {
					path01 = getSystemTime() + ".jpg";
					path1 = Constant.SAVE_IMG_PATH + File.separator + path01;
					Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File tmp = new File(path1);
					if (! tmp.getParentFile().exists()) {
						tmp.getParentFile().mkdirs();//创建父文件夹
					}
					Uri uri;
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
						uri = FileProvider.getUriForFile(CustomerInfoActivity.this, "com.galdalor.ruitian.provider", tmp);
					} else {
						uri = Uri.fromFile(tmp);
					}
					intent2.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent2, 100);
				}else {
					currentItem=0;
					// Opens the photo screen as request 4. On return, onActivityResult redraws the
					// thumbnails from path.
					tiaozhuan(path1);
				}
			}
		});

		item03_img02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(path.size()<2) {
					path01 = getSystemTime() + ".jpg";
					path1 = Constant.SAVE_IMG_PATH + File.separator + path01;
					Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File tmp = new File(path1);
					if (! tmp.getParentFile().exists()) {
						tmp.getParentFile().mkdirs();//创建父文件夹
					}
					if(Build.VERSION.SDK_INT>=24){
						Uri photoUri = FileProvider.getUriForFile(CustomerInfoActivity.this, "com.galdalor.ruitian.provider", tmp);//通过FileProvider创建一个content类型的Uri
						intent2.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					}
					else {
						intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmp));
					}
					startActivityForResult(intent2, 100);
				}else {
					currentItem=1;
					tiaozhuan(path1);
				}
			}
		});

		item03_img03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(path.size()<3) {
					path01 = getSystemTime() + ".jpg";
					path1 = Constant.SAVE_IMG_PATH + File.separator + path01;
					Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File tmp = new File(path1);
					if (! tmp.getParentFile().exists()) {
						tmp.getParentFile().mkdirs();//创建父文件夹
					}
					if(Build.VERSION.SDK_INT>=24){
						Uri photoUri = FileProvider.getUriForFile(CustomerInfoActivity.this, "com.galdalor.ruitian.provider", tmp);//通过FileProvider创建一个content类型的Uri
						intent2.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					}
					else {
						intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmp));
					}
					startActivityForResult(intent2, 100);
				}else {
					currentItem=2;
					tiaozhuan(path1);
				}
			}
		});
		item04_04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choeseDialog.show();
			}
		});
		img011.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				data2.clear();
				// Loads the provinces (parent 0) and opens the drill-down dialog.
				// createAlertDialog3 assigns title, so the title text can only be set after it
				// returns.
				data2 = AreaManager.getInstance(CustomerInfoActivity.this).getAreas(0, false);
				data.clear();
				for(int i=0;i<data2.size();i++) {
					data.add(data2.get(i));
				}
				Log.e("---------------", "获取省：" + data.toString());
				createAlertDialog3();
				title.setText("选择省份 :");
			}
		});
		item04_08.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datap2.clear();
				datap2 = AreaManager.getInstance(CustomerInfoActivity.this).getAreas(0, false);
				datap.clear();
				for(int i=0;i<datap2.size();i++) {
					datap.add(datap2.get(i));
				}
				createWindow1();
			}
		});

		item04_08_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A city list needs a province first, and an area list needs a city.
				if(ProvinceID == -1){
					showCustomToast("请选择省份",false);
				}else{
					datac2.clear();
					datac2 = AreaManager.getInstance(CustomerInfoActivity.this).getAreas(ProvinceID, false);
					datac.clear();
					for(int i=0;i<datac2.size();i++) {
						datac.add(datac2.get(i));
					}
					createWindow2();
				}

			}
		});
		item04_08_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CityID == -1){
					showCustomToast("请选择城市",false);
				}else{
					dataa2.clear();
					dataa2 = AreaManager.getInstance(CustomerInfoActivity.this).getAreas(CityID, false);
					dataa.clear();
					for(int i=0;i<dataa2.size();i++) {
						dataa.add(dataa2.get(i));
					}
					createWindow3();
				}
			}
		});
	}

	/**
	 * Parent dealer picker over sList. Taps toggle sid and sj, and submit shows the name and
	 * stores sid as Parent_ID, which submit_bt reads back.
	 */
	private void createWindow() {
		View mView = getLayoutInflater().inflate(R.layout.peisongshang, null);
		TextView textView = (TextView) mView.findViewById(R.id.title);
		textView.setGravity(Gravity.CENTER);
		ImageView view = (ImageView) mView.findViewById(R.id.back);
		view.setVisibility(View.GONE);
		textView.setText("上级经销商");
		ListView mListView = (ListView) mView.findViewById(R.id.p_list);
		mListView.setAdapter(sAdapterp);
		Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
		final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Tapping the selected dealer again clears the choice to 0 and an empty name.
				if (sid == sList.get(position).getID()) {
					sid = 0;
					sj = "";
				} else {
					sid = sList.get(position).getID();
					sj = sList.get(position).getRealName();
				}
				sAdapterp.notifyDataSetChanged();

			}
		});
		mSubmitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wheelViewDialog.dismiss();
				item03_05.setText(sj);
				MyApplication.getInstance().getSharedPreferences().edit().putInt("Parent_ID",sid).commit();
			}
		});

		ImageView view1 = (ImageView) mView.findViewById(R.id.closs);
		Button mCloseView = (Button) mView.findViewById(R.id.p_close);
		mCloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				wheelViewDialog.dismiss();
			}
		});
		wheelViewDialog.show(getSupportFragmentManager(), "");
	}


	private class SAdapterp extends BaseAdapter {
		private List<Members> mList;

		public SAdapterp(List<Members> mList) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int p = position;
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.item_distributor, parent, false);
			TextView mTimeView = com.galdalor.ruitian.Util.ViewHolder.get(convertView,
					R.id.distributor_name);
			ImageView mCheckBox = com.galdalor.ruitian.Util.ViewHolder.get(convertView,
					R.id.distributor_choose);
			mTimeView.setText(mList.get(position).getRealName());
			if (sid == mList.get(p).getID()) {
				mCheckBox.setVisibility(View.VISIBLE);
			} else {
				mCheckBox.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}


	/**
	 * Province picker. Submit starts IDS from the chosen province and clears the city and area,
	 * because they belong to the old province. For example, choosing 11 gives IDS "11", CityID -1
	 * and AreaID -1.
	 */
	private void createWindow1() {
		View mView = getLayoutInflater().inflate(R.layout.peisongshang, null);
		TextView textView = (TextView) mView.findViewById(R.id.title);
		textView.setGravity(Gravity.CENTER);
		ImageView view = (ImageView) mView.findViewById(R.id.back);
		view.setVisibility(View.GONE);
		textView.setText("省份");
		ListView mListView = (ListView) mView.findViewById(R.id.p_list);
		mListView.setAdapter(fAdapterp);
		Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
		final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Tapping the selected province again falls back to ID and address1 rather than to
				// -1.
				if (ProvinceID == datap.get(position).getID()) {
					ProvinceID = ID;
					addressp = address1;
				} else {
					ProvinceID = datap.get(position).getID();
					addressp = datap.get(position).getName();

				}
				fAdapterp.notifyDataSetChanged();

			}
		});
		mSubmitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wheelViewDialog.dismiss();
				IDS = "";
				item04_08.setText(addressp);
				if(ProvinceID != -1){
					IDS =  ProvinceID+"";
				}
				CityID = -1;
				item04_08_1.setText("");
				AreaID = -1;
				item04_08_2.setText("");
			}
		});

		ImageView view1 = (ImageView) mView.findViewById(R.id.closs);
		Button mCloseView = (Button) mView.findViewById(R.id.p_close);
		mCloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				wheelViewDialog.dismiss();
			}
		});
		wheelViewDialog.show(getSupportFragmentManager(), "");
	}

	private class FAdapterp extends BaseAdapter {
		private List<AreaModel> mList;

		public FAdapterp(List<AreaModel> mList) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int p = position;
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.item_distributor, parent, false);
			TextView mTimeView = com.galdalor.ruitian.Util.ViewHolder.get(convertView,
					R.id.distributor_name);
			ImageView mCheckBox = com.galdalor.ruitian.Util.ViewHolder.get(convertView,
					R.id.distributor_choose);
			mTimeView.setText(mList.get(position).getName());
			if (ProvinceID == mList.get(p).getID()) {
				mCheckBox.setVisibility(View.VISIBLE);
			} else {
				mCheckBox.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	private void createWindow2() {
		View mView = getLayoutInflater().inflate(R.layout.peisongshang, null);
		TextView textView = (TextView) mView.findViewById(R.id.title);
		textView.setGravity(Gravity.CENTER);
		ImageView view = (ImageView) mView.findViewById(R.id.back);
		view.setVisibility(View.GONE);
		textView.setText("城市");
		ListView mListView = (ListView) mView.findViewById(R.id.p_list);
		mListView.setAdapter(fAdapterc);
		fAdapterc.notifyDataSetChanged();
		Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
		final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (CityID == datac.get(position).getID()) {
					CityID = -1;
					addressc = "";
				} else {
					CityID = datac.get(position).getID();
					addressc = datac.get(position).getName();
				}
				fAdapterc.notifyDataSetChanged();

			}
		});
		// IDS becomes "province,city", or just the province when the city was deselected. For
		// example, 11 and 1101 give "11,1101". AreaID is cleared because it depended on the old
		// city.
		mSubmitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wheelViewDialog.dismiss();
				IDS = ProvinceID + "";
				item04_08_1.setText(addressc);
				if(CityID != -1){
					IDS = IDS + "," +CityID;
				}
				AreaID = -1;
				item04_08_2.setText("");
			}
		});

		ImageView view1 = (ImageView) mView.findViewById(R.id.closs);
		Button mCloseView = (Button) mView.findViewById(R.id.p_close);
		mCloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				wheelViewDialog.dismiss();
			}
		});
		wheelViewDialog.show(getSupportFragmentManager(), "");
	}

	private class FAdapterc extends BaseAdapter {
		private List<AreaModel> mList;

		public FAdapterc(List<AreaModel> mList) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int p = position;
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.item_distributor, parent, false);
			TextView mTimeView = com.galdalor.ruitian.Util.ViewHolder.get(convertView,
					R.id.distributor_name);
			ImageView mCheckBox = com.galdalor.ruitian.Util.ViewHolder.get(convertView,
					R.id.distributor_choose);
			mTimeView.setText(mList.get(position).getName());
			if (CityID == mList.get(p).getID()) {
				mCheckBox.setVisibility(View.VISIBLE);
			} else {
				mCheckBox.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	private void createWindow3() {
		View mView = getLayoutInflater().inflate(R.layout.peisongshang, null);
		TextView textView = (TextView) mView.findViewById(R.id.title);
		textView.setGravity(Gravity.CENTER);
		ImageView view = (ImageView) mView.findViewById(R.id.back);
		view.setVisibility(View.GONE);
		textView.setText("地区");
		ListView mListView = (ListView) mView.findViewById(R.id.p_list);
		mListView.setAdapter(fAdaptera);
		fAdaptera.notifyDataSetChanged();
		Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
		final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (AreaID == dataa.get(position).getID()) {
					AreaID = -1;
					addressa = "";
				} else {
					AreaID = dataa.get(position).getID();
					addressa = dataa.get(position).getName();
				}
				fAdaptera.notifyDataSetChanged();

			}
		});
		mSubmitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wheelViewDialog.dismiss();
				// IDS becomes "province,city,area", or stops at the city when the area was
				// deselected. For example, "11,1101,110105".
				IDS = ProvinceID + "," + CityID;
				item04_08_2.setText(addressa);
				if(AreaID != -1){
					IDS = IDS + "," +AreaID;
				}
			}
		});

		ImageView view1 = (ImageView) mView.findViewById(R.id.closs);
		Button mCloseView = (Button) mView.findViewById(R.id.p_close);
		mCloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				wheelViewDialog.dismiss();
			}
		});
		wheelViewDialog.show(getSupportFragmentManager(), "");
	}

	private class FAdaptera extends BaseAdapter {
		private List<AreaModel> mList;

		public FAdaptera(List<AreaModel> mList) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int p = position;
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.item_distributor, parent, false);
			TextView mTimeView = com.galdalor.ruitian.Util.ViewHolder.get(convertView,
					R.id.distributor_name);
			ImageView mCheckBox = com.galdalor.ruitian.Util.ViewHolder.get(convertView,
					R.id.distributor_choose);
			mTimeView.setText(mList.get(position).getName());
			// Checks the row whose ID equals AreaID, and the same pattern holds in the province
			// and city adapters.
			if (AreaID == mList.get(p).getID()) {
				mCheckBox.setVisibility(View.VISIBLE);
			} else {
				mCheckBox.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}


	private void showZoneList() {
		// The chosen area's zones are fetched anew each time; message 60 appends them.
		zList.clear();
		myAdapter.notifyDataSetChanged();
		// The dialog opens at once, empty, and the rows arrive later through message 60.
		getZoneList();
		View mView = getLayoutInflater().inflate(R.layout.peisongshang, null);
		TextView textView = (TextView) mView.findViewById(R.id.title);
		textView.setGravity(Gravity.CENTER);
		ImageView view = (ImageView) mView.findViewById(R.id.back);
		view.setVisibility(View.GONE);
		textView.setText("商圈");
		ListView mListView = (ListView) mView.findViewById(R.id.p_list);
		mListView.setAdapter(myAdapter);
		Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
		final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Tapping the selected zone again clears it to 0. Submit copies the choice into
				// zoneModel, whose ID submit_bt sends.
				if (zone_Id == zList.get(position).getID()) {
					zone_Id = 0;
					zone_Name = "";
				} else {
					zone_Id = zList.get(position).getID();
					zone_Name = zList.get(position).getName();
				}
				myAdapter.notifyDataSetChanged();

			}
		});
		mSubmitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wheelViewDialog.dismiss();
				zoneModel.setID(zone_Id);
				item04_07.setText(zone_Name);
			}
		});

		ImageView view1 = (ImageView) mView.findViewById(R.id.closs);
		Button mCloseView = (Button) mView.findViewById(R.id.p_close);
		mCloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				wheelViewDialog.dismiss();
			}
		});
		wheelViewDialog.show(getSupportFragmentManager(), "");
	}


	private class MyAdapter extends BaseAdapter {
		private List<ZoneModel> mList;

		public MyAdapter(List<ZoneModel> mList) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int p = position;
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.item_distributor, parent, false);
			TextView mTimeView = com.galdalor.ruitian.Util.ViewHolder.get(convertView,
					R.id.distributor_name);
			ImageView mCheckBox = com.galdalor.ruitian.Util.ViewHolder.get(convertView,
					R.id.distributor_choose);
			mTimeView.setText(mList.get(position).getName());
			if (zone_Id == mList.get(p).getID()) {
				mCheckBox.setVisibility(View.VISIBLE);
			} else {
				mCheckBox.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Requests the zones of AreaID for the company. Code 0 hands them to message 60, another code
	 * sends message 2, and a null reply or an exception sends nothing.
	 */
	private void getZoneList(){
		ZJRequest zjRequest = new ZJRequest();
		zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 1541));
		zjRequest.setID(AreaID);
		final String json = JsonUtil.toJson(zjRequest);
		LogUtil.e("(获取商圈)json:", json);
		new Thread() {
			@Override
			public void run() {
				try {
					String jsonString = DataUtil.callWebService("GetZoneList", json);
					LogUtil.e("(获取商圈)jsonString:", jsonString);
					if (jsonString != null) {
						Type type = new TypeToken<ZJResponse<ZoneModel>>() {
						}.getType();
						ZJResponse<ZoneModel> zjResponse = JsonUtil.fromJson(jsonString, type);
						Message message = new Message();
						if (zjResponse.getCode() == 0) {
							zList2 = zjResponse.getResults();
							message.what = 60;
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
	 * Avatar chooser that uses ACTION_PICK (request 5) and a plain file URI for the camera
	 * (request 100), both leading into the compress-and-upload path.
	 */
	private void showDialogs() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_PICK);
								startActivityForResult(intent, 5);
								break;
							case 1:
								path01 = getSystemTime() + ".jpg";
								path1 = Constant.SAVE_IMG_PATH + File.separator + path01;
								Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								File tmp = new File(path1);
								if (! tmp.getParentFile().exists()) {
									tmp.getParentFile().mkdirs();//创建父文件夹
								}
								intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmp));
								startActivityForResult(intent2, 100);
								break;
						}
					}
				})
				.show();
	}

	/**
	 * 处理照相或选取图片结果
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {

			// Parent dealer from a list screen: only the first returned entry is used for
			// Parent_ID and the label.
			Bundle bundle = data.getBundleExtra("bundle");
			ArrayList<SortModel> sortModels = (ArrayList<SortModel>) bundle.getSerializable("result");//返回结果//上级经销商
			Log.e("------------","选择后Parent_ID："+ sortModels.get(0).getID());
			MyApplication.getInstance().getSharedPreferences().edit().putInt("Parent_ID",sortModels.get(0).getID()).commit();

			item03_05.setText(sortModels.get(0).getCompany_name());

		} else if (requestCode == 5 && resultCode== RESULT_OK){//本地选取图片处理
			ContentResolver resolver = getContentResolver();
			try {
				Uri originalUri = data.getData(); // 获得图片的uri
				// The returned bitmap is not kept. If the URI cannot be read, this call throws and
				// the catch reports the upload as failed.
				MediaStore.Images.Media.getBitmap(resolver, originalUri);

				String[] proj = {MediaStore.Images.Media.DATA};
				// 获取游标
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(originalUri, proj, null, null, null);
				if (cursor != null) {
					// 获得用户选择的图片的索引值
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头
					cursor.moveToFirst();
					// 根据索引值获取图片路径
					path1 = cursor.getString(column_index);
					if(path1 == null){
						String path = FileUtils.getPath(this, originalUri);
						path1 = path;
					}
				}else {
					String path = data.getData().toString().replace("file:///","");
					path1 = path;
					LogUtil.e(path1);
				}
				path_new = Constant.SAVE_IMG_PATH+ File.separator + TimeUtil.getFileTime(System.currentTimeMillis())+".jpg";
				showNotDialog("正在上传图片...");
				new Thread(){
					@Override
					public void run() {
						try {
							Log.e("------------------", "本地图片的path:"+path1);
							// Compresses to a new JPEG off the main thread. mHandler code 1 then
							// uploads it, and code 2 reports failure.
							File file = PhotoHelp.compressImage(path1, path_new);
							Message msg = new Message();
							msg.obj = file;
							msg.what = 1;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(2);
						}
					}
				}.start();
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(2);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(2);
			}
		}else if(requestCode == 100 && resultCode == RESULT_OK){//照相处理
			L.e("进入onActivityResult！");
			showNotDialog("正在上传图片...");
			// The camera wrote to path1, chosen when the slot was tapped. The compressed copy goes
			// to a new time-named file.
			path_new = Constant.SAVE_IMG_PATH +  File.separator + getSystemTime() + ".jpg";
			L.e("path1:"+path1);
			L.e("path01:"+path01);
			L.e("path_new:"+path_new);
			new Thread(){
				@Override
				public void run() {
					try {
						File file = PhotoHelp.compressImage(path1, path_new);
						Message msg = new Message();
						msg.obj = file;
						msg.what = 1;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(2);
					}
				}
			}.start();
		}else if(requestCode==2&&resultCode==RESULT_OK){//地址定位
			Loc = data.getStringExtra("Name");
			dingwei_address.setText(Loc);
			// Missing extras give 0 for both coordinates.
			Lat = data.getDoubleExtra("Latitude", 0);
			Lng = data.getDoubleExtra("Longitude", 0);
		}else if(requestCode==3&&resultCode==RESULT_OK){
			List<GroupModel> lists = new ArrayList<>();
			Bundle bundle = data.getExtras();
			lists = (List<GroupModel>) bundle.getSerializable("Group_List");
			// An empty selection keeps the previous groups. Otherwise IDs and names are joined
			// with commas and no trailing comma, so groups 4 and 9 give "4,9".
			if (lists.size() != 0) {
				Group_ID = "";
				Group_Name = "";
				for (int i = 0; i < lists.size(); i++) {
					if(i == lists.size() -1) {
						Group_ID = Group_ID + lists.get(i).getID();
						Group_Name = Group_Name + lists.get(i).getName();
					}
					else {
						Group_ID = Group_ID + lists.get(i).getID() + ",";
						Group_Name = Group_Name + lists.get(i).getName() + ",";
					}
				}
				item01_02.setText(Group_Name);
			}
		}else if(requestCode==4&&resultCode==RESULT_OK){//更新图片
			// Back from the photo screen: every slot resets to the placeholder, then the
			// thumbnails are drawn from path, as in message 8.
			item03_img01.setImageResource(R.drawable.visit_img);
			item03_img02.setImageResource(R.drawable.visit_img);
			item03_img03.setImageResource(R.drawable.visit_img);
			if(path.size()>=1) {
				Bitmap bitmap = Common.getImageThumbnail(path.get(0), 80, 80);
				item03_img01.setImageBitmap(bitmap);
				if(path.size()>=2) {
					Bitmap bitmap2 = Common.getImageThumbnail(path.get(1), 80, 80);
					item03_img02.setImageBitmap(bitmap2);
					if(path.size()>=3) {
						Bitmap bitmap3 = Common.getImageThumbnail(path.get(2), 80, 80);
						item03_img03.setImageBitmap(bitmap3);
					}
				}
			}
		}else if(resultCode == 6){
			setResult(6,new Intent().putExtra("AreaID",AreaID));
			finish();
		}else if (requestCode == 7 && resultCode == RESULT_OK) {
			startPhotoZoom(data.getData());
		}else if (requestCode == 8 && resultCode == RESULT_OK) {
			// The camera for request 8 wrote camera.jpg. It gets a content URI on API 24 and up,
			// matching how the capture was requested.
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/camera.jpg");
			Uri uri;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(this, "com.galdalor.ruitian.provider", temp);
			} else {
				uri = Uri.fromFile(temp);
			}
			startPhotoZoom(uri);
		}else if (requestCode == 9 && resultCode == RESULT_OK){
			setPicToView();
		}

	}

	/**
	 * Starts a square crop (aspect 1:1, output 150×150) that writes to a fresh time-named file.
	 * cropImageUri keeps that file for setPicToView. If createNewFile fails, the error is only
	 * logged and the crop still starts.
	 */
	public void startPhotoZoom(Uri uri) {
		String fileName = TimeUtil.getFileTime(System.currentTimeMillis())+".jpg";
		File CropPhoto = new File(Environment.getExternalStorageDirectory()+"/HSY_RunTian/img/",fileName);
		try {
			if (CropPhoto.exists()) {
				CropPhoto.delete();
			}
			CropPhoto.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		cropImageUri = Uri.fromFile(CropPhoto);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// The cropping app needs read access to a content URI from API 24 on.
		if(Build.VERSION.SDK_INT>=24) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例，outputX outputY 是剪裁图片的宽高
		intent.putExtra("scale",true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		intent.putExtra("output", cropImageUri);
		startActivityForResult(intent,9);
	}
	/**
	 * Server file name of the avatar, the stored one or a new upload. submit_bt sends it as Photo, and message 102 builds the
	 * display URL from it.
	 */
	private String loadPath = "";
	/**
	 * Shows the cropped file at once, then uploads it to "<company>/Photo/<time>.jpg" on a worker
	 * thread, and deletes the cropped file once it is sent. Message 102 or 101 reports the outcome.
	 */
	private void setPicToView() {
		// Nothing happens when the crop file path is empty.
		if (!TextUtils.isEmpty(cropImageUri.getPath())){
			showNotDialog("正在上传图片...");
			Glide.with(this).load(cropImageUri.getPath()).into(headImg);
			loadPath = com.galdalor.ruitian.Util.TimeUtil.getFileTime(System.currentTimeMillis()) + ".jpg";
			final String webPath = MyApplication.getInstance().getCompanyID() + "/Photo/" + loadPath;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Waits 1.5 s on the worker thread before uploading; the avatar is already
						// shown from the local file.
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					OosUtils.upFile(webPath, cropImageUri.getPath(),new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

						@Override
						public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
							// The cropped file is removed after success and after failure alike,
							// so each crop leaves no file behind.
							String paths = cropImageUri.getPath();
							File f=new File(paths);
							if(f!=null){
								f.delete();
							}
							myHandler.sendEmptyMessage(102);
						}

						@Override
						public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
							myHandler.sendEmptyMessage(101);
							String paths = cropImageUri.getPath();
							File f=new File(paths);
							if(f!=null){
								f.delete();
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Name of the avatar file written by setPicToView(Intent). onUpLoadResult compares against it
	 * to tell an avatar upload from a customer-photo upload.
	 */
	private String fileName = "";
	/**
	 * Saves the bitmap from the crop's "data" extra as a full-quality JPEG, then uploads it to the
	 * company's Photo folder. Success sets loadPath and sends message 102. Failure sends 101 and
	 * deletes the local file.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");

			Drawable drawable = new BitmapDrawable(photo);
			fileName = TimeUtil.getFileTime(System.currentTimeMillis())+".jpg";
			String path = Constant.SAVE_IMG_PATH+ File.separator  + fileName;
			try {
				File file = new File(path);
				FileOutputStream out = new FileOutputStream(file);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			showNotDialog("正在上传头像...");
			String fileName2 = MyApplication.getInstance().getCompanyID() + "/Photo/" + fileName;
			OosUtils.upFile(fileName2, path, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

				@Override
				public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
					L.e("上传服务器成功"+fileName);
					loadPath = fileName;
					myHandler.sendEmptyMessage(102);
				}

				@Override
				public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
					myHandler.sendEmptyMessage(101);
					String paths = Constant.SAVE_IMG_PATH+ File.separator  + fileName;
					File f=new File(paths);
					if(f!=null){
						f.delete();
					}
					L.e("失败后path:" + path.toString());

				}
			});

		}
	}


	/**
	 * Runs UpdataInfo on a worker thread. Its progress, success and failure all arrive at
	 * mHandler.
	 */
	public void updataInfo() {
		new Thread(new UpdataInfo()).start();
		showDialog("正在更新数据...");
	}

	/**
	 * 请求数据
	 * @return
	 */

	private String getJson(String Table_Name) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(0);
		String time = formatter.format(curDate);
		ZJRequest zjRequest = new ZJRequest();
		zjRequest.setCompany_ID(preferences.getInt("comp_id", 0));
		OperTime opertime = new OperTime();
		opertime = OperationTime.getInstance(CustomerInfoActivity.this).getOperTime(Table_Name);
		if (opertime != null && opertime.getOperationTime() != null && !opertime.getOperationTime().equals("")) {
			zjRequest.setOperationTime(opertime.getOperationTime());
		} else {
			zjRequest.setOperationTime(time);
		}
		L.e("json == " + JsonUtil.toJson(zjRequest));
		return JsonUtil.toJson(zjRequest);
	}

	/**
	 * Syncs the member list, saves each member locally and records the first result's
	 * OperationTime as the new sync mark for Com_Member. A missing reply or a non-zero code sends
	 * 16.
	 */
	private void updataMember() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String departlist = DataUtil.callWebService("GetMemberList", getJson2("Com_Member"));
				if (departlist != null) {
					Type type = new TypeToken<ZJResponse<Members>>() {
					}.getType();
					ZJResponse<Members> zjResponse = JsonUtil.fromJson(departlist, type);
					if (zjResponse.getCode() == 0) {
						List<Members> members = zjResponse.getResults();
						for (int i = 0; i < members.size(); i++) {
							MemberManager.getInstance(CustomerInfoActivity.this).saveMembers(members.get(i));
						}
						if(members.size() > 0) {
							OperTime operTime = new OperTime();
							operTime.setOperationTime(members.get(0).getOperationTime());
							operTime.setTable_Name("Com_Member");
							OperationTime.getInstance(CustomerInfoActivity.this).saveTime(operTime);
						}
						myHandler.sendEmptyMessage(4);
					} else {
						myHandler.sendEmptyMessage(16);
					}
				} else {
					myHandler.sendEmptyMessage(16);
				}
			}
		}).start();
	}

	/**
	 * 按业务员或部门请求数据
	 * @return
	 */
	private String getJson2(String Table_Name) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(0);
		String time = formatter.format(curDate);
		ZJRequest zjRequest = new ZJRequest();
		if (MyApplication.preferences.getString("Save_type", "").equals("1")) {
			zjRequest.setManager_ID(MyApplication.preferences.getInt("galdalor_uid", 0));
		} else {
			zjRequest.setDepartment_ID(MyApplication.preferences.getInt("DepartmentID", 0));
		}
		zjRequest.setCompany_ID(preferences.getInt("comp_id", 0));
		OperTime opertime = new OperTime();
		opertime = OperationTime.getInstance(CustomerInfoActivity.this).getOperTime(Table_Name);
		if (opertime != null && opertime.getOperationTime() != null && !opertime.getOperationTime().equals("")) {
			zjRequest.setOperationTime(opertime.getOperationTime());
		} else {
			zjRequest.setOperationTime(time);
		}
		L.e("json2 == " + JsonUtil.toJson(zjRequest));
		return JsonUtil.toJson(zjRequest);
	}

	/**
	 * Syncs the groups first and then the members. && skips the members when the groups fail.
	 * mHandler shows a progress text before each step and reports 9 on success or 16 on failure.
	 */
	private class UpdataInfo implements Runnable{
		private Message msg;
		@Override
		public void run() {
			if(getMemberGroup()&&getMemberLink()){
				mHandler.sendEmptyMessage(9);
			}else {
				mHandler.sendEmptyMessage(16);
			}
		}

		private boolean getMemberGroup() {
			msg = new Message();
			msg.what = 3;
			msg.obj = "正在更新客户分组...";
			mHandler.sendMessage(msg);
			String departlist = DataUtil.callWebService("GetMemberGroupList", getJson("Com_MemberGroup"));
			L.e("更新客户分组 =" + departlist);
			if (departlist != null) {
				Type type = new TypeToken<ZJResponse<MemberGroups>>() {
				}.getType();
				ZJResponse<MemberGroups> zjResponse = JsonUtil.fromJson(departlist, type);
				if (zjResponse.getCode() == 0) {
					List<MemberGroups> memberGroups = zjResponse.getResults();
					for (int i = 0; i < memberGroups.size(); i++) {
						MemberManager.getInstance(CustomerInfoActivity.this).saveGroups(memberGroups.get(i));
					}
					if(memberGroups.size() > 0) {
						OperTime operTime = new OperTime();
						operTime.setOperationTime(memberGroups.get(0).getOperationTime());
						operTime.setTable_Name("Com_MemberGroup");
						OperationTime.getInstance(CustomerInfoActivity.this).saveTime(operTime);
					}
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		private boolean getMemberLink() {
			msg = new Message();
			msg.what = 3;
			msg.obj = "正在更新客户列表...";
			mHandler.sendMessage(msg);
			String departlist = DataUtil.callWebService("GetMemberList", getJson2("Com_Member"));
			L.e("更新客户 =" + departlist);
			if (departlist != null) {
				Type type = new TypeToken<ZJResponse<Members>>() {
				}.getType();
				ZJResponse<Members> zjResponse = JsonUtil.fromJson(departlist, type);
				if (zjResponse.getCode() == 0) {
					List<Members> members = zjResponse.getResults();
					for (int i = 0; i < members.size(); i++) {
						MemberManager.getInstance(CustomerInfoActivity.this).saveMembers(members.get(i));
					}
					if(members.size() > 0) {
						OperTime operTime = new OperTime();
						operTime.setOperationTime(members.get(0).getOperationTime());
						operTime.setTable_Name("Com_Member");
						OperationTime.getInstance(CustomerInfoActivity.this).saveTime(operTime);
						// The same OperTime object is saved a second time under another table
						// name, so both tables share the member list's sync mark.
						operTime.setTable_Name("Com_MemberInGroup");
						OperationTime.getInstance(CustomerInfoActivity.this).saveTime(operTime);
					}
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * The static photo lists are cleared so the next customer screen starts empty. The photo views
	 * are nulled so a late message 8 returns early.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		path.clear();
		path_serve.clear();
		item03_img01=null;
		item03_img02=null;
		item03_img03=null;
	}

	/**
	 * Uploads a compressed photo to the company's Member folder. On success, the local path and
	 * the server name are appended together, which keeps path and path_serve aligned, and message
	 * 8 redraws the slots. Failure sends 101.
	 */
	private void setImageToNet(String path1, String FileName) {
		String fileName = MyApplication.getInstance().getCompanyID() + "/Member/" + FileName;
		OosUtils.upFile(fileName, path1, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

			@Override
			public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
				L.e("上传服务器成功"+FileName);
				String paths = Constant.SAVE_IMG_PATH+ File.separator  + fileName;
				File f=new File(paths);
				if(f!=null){
					f.delete();
				}
				path_serve.add(FileName);
				path.add(path1);
				L.e("上传服务器后path:" + path.toString());
				L.e("服务端图片地址path_serve："+path_serve.toString());
				myHandler.sendEmptyMessage(8);

			}

			@Override
			public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
				myHandler.sendEmptyMessage(101);
				L.e("失败后path:" + path.toString());
			}
		});
	}

	/**
	 * Second dispatcher, used for the compress-and-upload steps (1 uploads the file, 2 reports
	 * failure) and for UpdataInfo (3 progress text, 9 done and broadcast, 16 failed).
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					File file = (File) msg.obj;
					setImageToNet(file.getAbsolutePath(), file.getName());
					break;
				case 2:
					dismissDialog();
					showCustomToast("上传失败",false);
					break;
				case 3:
					updataDialog((String)msg.obj);
					break;
				case 9:
					dismissDialog();
					showCustomToast("更新成功", true);
					sendBroadcast(new Intent().setAction("huishang.ok.action"));
					break;
				case 16:
					dismissDialog();
					showCustomToast("更新失败", false);
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Opens the photo screen as request 4; onActivityResult then redraws the thumbnails.
	 */
	private void tiaozhuan(String path){
		Intent intents=new Intent(CustomerInfoActivity.this,Customer_Photo3.class);
		startActivityForResult(intents,4);
	}

	@Override
	public void onUpLoadResult(String FileName, String FilePath, boolean isSuccess) {
		if(isSuccess){
			showCustomToast("上传成功",true);
			L.e("上传服务器成功"+FileName);
			if(FileName.equals(fileName)) {
				dismissDialog();
				showCustomToast("头像上传成功", true);
				loadPath = FilePath;
				String path = "http://img.example/" + MyApplication.getInstance().getCompanyID() + "/Photo/" + loadPath;
				L.d("path" + path);
				ImageLoader.getInstance().displayImage(OosUtils.getImageURL100(path), headImg, MyApplication.getInstance().getOptions());
				String paths = Constant.SAVE_IMG_PATH + File.separator + fileName;
				File f = new File(paths);
				if (f != null) {
					f.delete();
				}
			}else {
				path_serve.add(FilePath);
				path.add(path_new);
				L.e("上传服务器后path:" + path.toString());
				L.e("服务端图片地址path_serve："+path_serve.toString());
				dismissDialog();
				myHandler.sendEmptyMessage(8);
			}
		}else {
			showCustomToast("上传失败", false);
			L.e("失败后path:" + path.toString());
			dismissDialog();
		}
	}
	/**
	 * Sends one default address for MemberID. A blank contact falls back to the customer name and
	 * a blank address to the located address text. ID3 supplies the area. Success sends 5 and a
	 * server error sends 2.
	 */
	public void addAdress(int id, final String Action){
		ZJRequest<Order_address> zjRequest = new ZJRequest<>();
		Order_address order_address = new Order_address();
		order_address.setAction(Action);
		order_address.setMember_ID(MemberID);

		Log.e("------------------", "创建地址传入的MemberID："+ MemberID);

		order_address.setName(item04_01.getText().toString().trim().equals("")?item01_01.getText().toString():item04_01.getText().toString());
		order_address.setJob(item04_02.getText().toString());
		order_address.setMobile(item04_03.getText().toString());
		order_address.setAddress(item04_05.getText().toString().trim().equals("")?dingwei_address.getText().toString():item04_05.getText().toString());
		order_address.setIsDefault(true);
		order_address.setID(id);


		order_address.setArea_ID(ID3);
		zjRequest.setData(order_address);
		final String json = JsonUtil.toJson(zjRequest);
		L.e("(客户模块添加地址)json:" + json);
		new Thread() {
			@Override
			public void run() {
				String jsonString = DataUtil.callWebService("SetMemberAdress", json);
				L.e("(客户模块添加地址)jsonString:" + jsonString);
				if (jsonString != null) {
					try {
						Type type = new TypeToken<ZJResponse<Order_address>>() {
						}.getType();
						ZJResponse<Order_address> zjResponse = JsonUtil.fromJson(jsonString, type);
						Message message = new Message();
						if (zjResponse.getCode() == 0) {
							message.what = 5;
							myHandler.sendMessage(message);
						} else {
							message.what = 2;
							message.obj = zjResponse.getDesc();
							myHandler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	/**
	 * Customer-type dialog. Rows 0, 1 and 2 set Type to 3, 2 and 1, the reverse of init_title's
	 * label mapping. Confirming without a choice shows a toast and keeps the dialog open.
	 */
	private void createAlertDialog2() {
		View view = LayoutInflater.from(this).inflate(R.layout.alertdialog_customer2, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(view, 0, 0, 0, 0);
		final List<String> data=new ArrayList<>();
		data.add("一批");
		data.add("二批");
		data.add("终端");
		TextView tv = (TextView) view.findViewById(R.id.tv_dialog);
		tv.setText("选择客户");

		ListView listView = (ListView) view.findViewById(R.id.listview);
		// Cleared so that a choice left from an earlier dialog is not preselected.
		index=-1;
		final DialogAdapter2 dialogAdapter2 = new DialogAdapter2(this,data,3);
		listView.setAdapter(dialogAdapter2);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				index = position;
				dialogAdapter2.notifyDataSetChanged();
			}
		});


		ImageView cacel = (ImageView)view.findViewById(R.id.cancle);
		cacel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		Button confirm = (Button)view.findViewById(R.id.enter);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(index>=0 && index<data.size()){
					item01_04.setText(data.get(index));
				}
				if(index==0){
					Type = 3;
					alertDialog.dismiss();
				}else if(index==1){
					Type = 2;
					alertDialog.dismiss();
				}else if(index==2){
					Type = 1;
					alertDialog.dismiss();
				}else {
					showCustomToast("请选择类型", false);
				}
			}
		});
		alertDialog.show();
	}
	/**
	 * Drill-down area dialog over data. Confirm either steps into the chosen area's children or,
	 * for an area with none, finishes the selection. index resets after each step so a new row
	 * must be picked.
	 */
	private void createAlertDialog3() {
		index=-1;
		View view = LayoutInflater.from(this).inflate(R.layout.alertdialog_address, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(view, 0, 0, 0, 0);
		// title is assigned here, which is why img011 can set its text only after this call.
		title = (TextView) view.findViewById(R.id.title);
		ImageView cacel = (ImageView)view.findViewById(R.id.cancle);
		cacel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		listView = (ListView) view.findViewById(R.id.listview);
		dialogAdapter = new DialogAdapter(this);
		listView.setAdapter(dialogAdapter);

		Button confirm = (Button)view.findViewById(R.id.enter);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index == -1){
					showCustomToast("请选择区域",false);
				}else {
					// 有下一级时进入下一级，否则选定当前区域
					List<AreaModel> datalist2 =  AreaManager.getInstance(CustomerInfoActivity.this).getAreas(choeseAreaModel.getID(), false);
					// Children exist: replace the rows in place and stay open for the next level.
					if (datalist2.size()>0){
						data.clear();
						data.addAll(datalist2);
						dialogAdapter.notifyDataSetChanged();
					}else {
						String citypath = choeseAreaModel.getPath();
						String path =  AreaManager.getInstance(CustomerInfoActivity.this).getNameByPath(citypath);
						alertDialog.dismiss();

						item04_04.setText(path);
						ID3 = choeseAreaModel.getID();
						AreaID = choeseAreaModel.getID();
						// The first and last characters of the path are dropped, so a path such as
						// ",11,1101," yields IDS "11,1101". Paths of two characters or fewer leave
						// IDS unchanged.
						if (!TextUtils.isEmpty(citypath) && citypath.length()>2){
							IDS = citypath.substring(1,citypath.length()-1);
						}
					}
					index=-1;
				}
			}
		});

		alertDialog.show();
	}


	//------------------百度定位获取地址

	private double Lat,Lng;
	/**
	 * 定位监听
	 */
	private BDLocationListener mLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			Lat = location.getLatitude();
			Lng = location.getLongitude();

			L.e("Lng: " + Lng);
			L.e("Lat: " + Lat);
			LocationUtil.stopLocation();
			LocationUtil.startReverseGeoCode(Lat, Lng, getGeoCoderResultListener);//反向地理编码
			// Posting through item04_04 runs the area lookup on the main thread.
			item04_04.post(new Runnable() {
				@Override
				public void run() {
					GeoHash geoHash = new GeoHash(Lat,Lng);
					geoHash.sethashLength(12);
					String hashs = geoHash.getGeoHashBase32();
					L.e(hashs);
					// The GeoHash must be longer than 6 characters before the lookup runs.
					if(!TextUtils.isEmpty(hashs) && hashs.length() > 6){
						getAreaList("",hashs);
					}
				}
			});

		}

		@Override
		public void onConnectHotSpotMessage(String s, int i) {

		}
	};

	OnGetGeoCoderResultListener getGeoCoderResultListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
			if (reverseGeoCodeResult != null) {
				Loc = reverseGeoCodeResult.getAddress();
				if (Loc == null || Loc.equals("null")) {
					Loc = "GPS定位";
				}
				dingwei_address.setText(Loc);
				LocationUtil.stopReverseGeoCode();
			}
		}
	};

	/**
	 * Looks up the area path for a GeoHash with flag 4. AreaID takes the first result. The names
	 * are joined in reverse order with '/' and the trailing '/' is cut, so results [A, B, C] read
	 * "C/B/A".
	 */
	void getAreaList(String Keywords,String GeoHash){
		ZJRequest<AreaModel> zjRequest = new ZJRequest<>();
		zjRequest.setKeywords(Keywords);
		zjRequest.setGeoHash(GeoHash);
		zjRequest.setFlag(4);
		final String json = JsonUtil.toJson(zjRequest);
		DataUtil.callWebService("GetAreaPathList", json);
		webServiceHelp<AreaModel> webHelp = new webServiceHelp<AreaModel>("GetAreaPathList",new TypeToken<ZJResponse<AreaModel>>(){}.getType());
		webHelp.setOnServiceCallBack(new webServiceHelp.OnServiceCallBack<AreaModel>() {
			@Override
			public void onServiceCallBack(boolean haveCallBack, ZJResponse<AreaModel> zjResponse) {
				if (zjResponse !=null){
					List<AreaModel> areaModels = zjResponse.getResults();
					if (areaModels !=null && areaModels.size()>0){
						AreaID = areaModels.get(0).getID();
						String adress = "";
						for (AreaModel areaModel:areaModels){
							adress = areaModel.getName()+"/"+adress;
						}

						adress = adress.substring(0,adress.length()-1);
						item04_04.setText(adress);
					}
				}
			}
		});
		webHelp.start(json);
	}


	/**
	 * Builds the whole MemberDetail from the fields and sends it as SetMember on a worker thread.
	 * An existing customer is sent as Update with its ID, a new one as Insert. Code 0 leads to
	 * message 1, anything else to message 2.
	 */
	private void submit_bt() {
		ZJRequest<MemberDetail> zjRequest = new ZJRequest<>();
		MemberDetail detail = new MemberDetail();
		if (xiangqing){
			detail.setID(MemberID);
			detail.setAction("Update");
		}else {
			detail.setAction("Insert");
		}
		detail.setRealName(item01_01.getText().toString());
		detail.setType(Type);
		detail.setJob(item04_02.getText().toString());
		detail.setDepartment_ID(departments.getID());
		detail.setManager_ID(managers.getID());
		detail.setManager_Name(managers.getRealName());
		detail.setGroup_ID(Group_ID);
		detail.setGroup_Name(Group_Name);
		detail.setLevel_ID(levelID);
		detail.setLevel_Name(levelName);
		detail.setContact(item04_01.getText().toString());
		detail.setMobile(item01_06.getText().toString());
		detail.setPhoto(loadPath);
		detail.setLoginName(item02_01.getText().toString());

		detail.setPassword(item02_02.getText().toString());
		detail.setApiID(item03_02.getText().toString());
		detail.setIDNumber(item03_01.getText().toString());
		String pathStr = "";
		// Joins the server photo names with '#': ["a.jpg", "b.jpg", "c.jpg"] becomes
		// "a.jpg#b.jpg#c.jpg", and no photos give "".
		for (int i = 0; i < path_serve.size(); i++) {
			if (i == 0) {
				pathStr = path_serve.get(i);
			} else {
				pathStr = pathStr + "#" + path_serve.get(i);
			}
		}
		Log.e("------------------", "path_serve:"+ path_serve.toString());
		Log.e("------------------", "pathStr:"+pathStr);

		detail.setPicture(pathStr);

		detail.setProvinceID(ProvinceID);
		detail.setCityID(CityID);
		detail.setArea_ID(AreaID);
		detail.setZone_ID(zoneModel.getID());
		detail.setLat(Lat);
		detail.setLng(Lng);
		detail.setLoc(Loc);
		detail.setAddress("" + item04_05.getText().toString());
		detail.setTel(item04_03.getText().toString());
		detail.setRange(item04_04.getText().toString());
		// The comma chain built by the area pickers, or the path string from the area dialog.
		detail.setAreaList(IDS);
		detail.setParent_Name(item03_05.getText().toString());


		// Parent_ID is read back from shared preferences. It was written by init_title, the parent
		// dealer picker, request 1 or the reset to 0 for a new customer in onCreate.
		detail.setParent_ID(MyApplication.getInstance().getSharedPreferences().getInt("Parent_ID", 0));
		Log.e("----------------", "上传的Parent_ID："+MyApplication.getInstance().getSharedPreferences().getInt("Parent_ID", 0));

		detail.setNote(item03_07.getText().toString());

		detail.setCompany_ID(preferences.getInt("comp_id", 0));

		detail.setVisitAsTravel(Sw_VisitAsTravel.isChecked());//巡店即拜访开关

		zjRequest.setData(detail);
		final String json = JsonUtil.toJson(zjRequest);
		Log.e("(客户)json:", "json="+json);
		new Thread() {
			@Override
			public void run() {
				String jsonString = DataUtil.callWebService("SetMember", json);

				Log.e("(客户)jsonString:", "jsonString="+jsonString);

				try {
					if (jsonString != null) {
						Type type = new TypeToken<ZJResponse<Integer>>() {
						}.getType();
						ZJResponse<Integer> zjResponse = JsonUtil.fromJson(jsonString, type);
						Message message = new Message();
						if (zjResponse.getCode() == 0) {
							if(!xiangqing){
								// A new customer's server ID is kept so that message 1 can
								// broadcast it.
								result = zjResponse.getResult();
								Log.e("----------------","创建成功返回ID："+result);
							}
							message.what = 1;
							myHandler.sendMessage(message);
						} else {
							message.what = 2;
							message.obj = zjResponse.getDesc();
							myHandler.sendMessage(message);
						}
					} else {
						Message message = new Message();
						message.what = 2;
						message.obj = "服务器连接失败";
						myHandler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = 2;
					message.obj = "服务器连接失败";
					myHandler.sendMessage(message);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Tells whether the field has text that can scroll. A difference of 0 gives false. With a
	 * difference of 100, scrollY 0 gives true. With content 20 pixels shorter than the view
	 * (difference -20), scrollY 0 gives false, since 0 is neither above 0 nor below -21.
	 */
	private boolean canVerticalScroll(EditText editText) {
		//滚动的距离
		int scrollY = editText.getScrollY();
		//控件内容的总高度
		int scrollRange = editText.getLayout().getHeight();
		//控件实际显示的高度
		int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
		//控件内容总高度与实际显示高度的差值
		int scrollDifference = scrollRange - scrollExtent;
		if(scrollDifference == 0) {
			return false;
		}
		return (scrollY > 0) || (scrollY < scrollDifference - 1);
	}
}
