/*
 * Shows a report table for a chosen date range, department and person, loaded from a web service
 * and drawn as a frozen header row, frozen first column, scrollable body and totals row. onCreate
 * reads intent extras and preferences, sets up the department picker, the filter panel and scroll
 * syncing, then calls getMsg. getMsg sends the request on a background thread, and myHandler
 * handles the reply on the UI thread. Case 1 builds the column list dList from the first result
 * row, then the header, names, body and totals. Name clicks drill down a level, and back climbs to
 * the parent department.
 */
package com.galdalor.ruitian.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.DateUtil;
import com.galdalor.ruitian.Util.DepartmentsChoese2;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ViewHolder;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.View.BumenDialog;
import com.galdalor.ruitian.View.ObservableHScrollView;
import com.galdalor.ruitian.View.ObservableScrollView;
import com.galdalor.ruitian.View.ObservableScrollView.ScrollViewListener;
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.model.Departments;
import com.galdalor.ruitian.model.Managers;
import com.galdalor.ruitian.model.Order_GoodsList;
import com.galdalor.ruitian.widget.WheelViewDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the click listener for the date, department and person filter views, routed through onClick
 * by view id.
 */
public class BaobiaoActivity extends BaseActivity implements OnClickListener {
	private TextView start_date, end_date, bumen, renyuan, first, title;
	private ImageView head_ig, start_date_i, end_date_i, renyuan_i, bumen_i, top_right_button, img_remind;
	private ObservableHScrollView taitou, henghua, heji;
	private ObservableScrollView shoulie, shuhua;
	private LinearLayout taitou_l, shoulie_l, neirong, heji_l, you, bumen_l, renyuan_l;
	private TextView queding, quxiao;

	/**
	 * Column list built from the keys of the first result row, excluding Name and ID. Header
	 * cells, body cells and totals are all indexed by position in this list, so its order must
	 * match the children of taitou_l.
	 */
	private List<Order_GoodsList> dList = new ArrayList<Order_GoodsList>();
	private Order_GoodsList order_goodsList;
	private MAdapter mAdapter;
    /**
     * Holds the Desc of the last reply. "Department", "Manager" and "Member" decide name colour,
     * what a name click does and what back does.
     */
    private String type = "";
    private int manager_Id;
    private int department_Id;
    private String manager_Name;
    /**
     * Comma-separated department ids from BumenDialog. onBackPressed treats these as top level and
     * exits instead of climbing further.
     */
    private String ParentID2;
    private String department_Name;
	private Departments departments = new Departments();
    private List<Managers> mLists = new ArrayList<Managers>();
    /**
     * Backs MAdapter by reference, so case 3 of myHandler refills it in place rather than
     * replacing it.
     */
    private List<Managers> mLists2 = new ArrayList<Managers>();
	private Managers managers = new Managers();
    private DepartmentManager departmentManager;
    private BumenDialog bumenDialog;
	/**
	 * An UNSPECIFIED spec with size 0. Used to measure header cells at their natural width so body
	 * and totals cells can copy it.
	 */
	private int width = MeasureSpec.makeMeasureSpec(0,
			MeasureSpec.UNSPECIFIED);
	private DepartmentsChoese2 departmentsChoese2; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kucun_b);
		TranslucentUtils.setColor(this);

        bumen_l = (LinearLayout) findViewById(R.id.bumen_l);
		renyuan_l = (LinearLayout) findViewById(R.id.renyuan_l);
        departmentManager = DepartmentManager.getInstance(BaobiaoActivity.this);
		// 0 when the extra is absent; the same default applies to manager_Id below.
		department_Id = getIntent().getIntExtra("department", 0);
        bumenDialog = new BumenDialog(BaobiaoActivity.this,department_Id);
        L.e("Department_list:"+bumenDialog.getDepartment_list());
        ParentID2 = bumenDialog.getDepartment_list();
        manager_Id = getIntent().getIntExtra("manager", 0);

        // A Save_type of 1 hides both department and person filters. The preference must parse as
        // an integer.
        if(Integer.parseInt(MyApplication.preferences.getString("Save_type", "0"))==1){
            bumen_l.setVisibility(View.GONE);
            renyuan_l.setVisibility(View.GONE);
        }
		departments.setID(department_Id);
		managers.setID(manager_Id);
		start_date = (TextView) findViewById(R.id.start_date);
		end_date = (TextView) findViewById(R.id.end_date);
        bumen = (TextView) findViewById(R.id.bumen);

        // Every comma-separated entry must be an integer, or parseInt throws. For example, "3,7"
        // gives [3, 7].
        String dp = MyApplication.preferences.getString("DepartmentList","");
        List<Integer> list = new ArrayList<Integer>();
        String[] dps = dp.split(",");

        for(int i = 0;i < dps.length;i++){

            list.add(Integer.parseInt(dps[i]));

        }

        // With more than one allowed department, -1 marks all departments, and getMsg and
        // onBackPressed both check for that value.
        if(list.size()>1){
            departments.setID(-1);
        }

        // For -1, people come from the whole department list and the label shows all departments;
        // otherwise only the chosen department's people are used.
        if(departments.getID()==-1){
        	mLists2 = departmentManager.getmManagerm(MyApplication.preferences.getString("DepartmentList",""));
            department_Name="所有部门";
            bumen.setText(department_Name);
        }else{
            mLists2 = departmentManager.getmManagers(departments.getID(), false);
            department_Name = departmentManager.getDepartment(departments.getID());
            bumen.setText(department_Name);
        }
        mAdapter = new MAdapter(mLists2);
        mAdapter.notifyDataSetChanged();

        // Picker limited to the ids in list, with the current id selected.
        departmentsChoese2 = new DepartmentsChoese2(BaobiaoActivity.this,list,departments.getID());

        //部门选中回调
        departmentsChoese2.setSubmitClickListener(new DepartmentsChoese2.SubmitClickListener() {

            @Override
            public void onclick(int departmentId, String departmentName) {

                department_Name = departmentName;

                department_Id = departmentId;

                bumen.setText(departmentName );

                departments.setID(departmentId);

                // Loads the new department's people off the UI thread into mLists. Message 3 then
                // copies them into mLists2 on the UI thread and resets the person filter.
                new Thread(){

                    @Override
                    public void run() {

                        if(departments.getID()==-1){
                            mLists = departmentManager.getmManagerm(MyApplication.preferences.getString("DepartmentList",""));
                        }else{
                            mLists = departmentManager.getmManagers(departments.getID(), false);
                        }

                        myHandler.sendEmptyMessage(3);

                    }
                }.start();

            }

            @Override
            public void dismiss() {

            }
        });


		renyuan = (TextView) findViewById(R.id.renyuan);
		head_ig = (ImageView) findViewById(R.id.head_ig);
		head_ig.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();

			}
		});

		first = (TextView) findViewById(R.id.first);
		title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("title"));
		taitou = (ObservableHScrollView) findViewById(R.id.taitou);
		henghua = (ObservableHScrollView) findViewById(R.id.henghua);
		heji = (ObservableHScrollView) findViewById(R.id.heji);
		shoulie = (ObservableScrollView) findViewById(R.id.shoulie);
		shuhua = (ObservableScrollView) findViewById(R.id.shuhua);
		taitou_l = (LinearLayout) findViewById(R.id.taitou_l);
		shoulie_l = (LinearLayout) findViewById(R.id.shoulie_l);
		neirong = (LinearLayout) findViewById(R.id.neirong);
		heji_l = (LinearLayout) findViewById(R.id.heji_l);
		you = (LinearLayout) findViewById(R.id.you);

		// 获取得到当前时间
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		// 显示时间
		if (getIntent().hasExtra("start")) {
			start_date.setText(getIntent().getStringExtra("start"));
		} else {
			start_date.setText(year + "年" + formatDate(month) + "月"
					+ formatDate(day) + "日");
		}

		if (getIntent().hasExtra("end")) {
			end_date.setText(getIntent().getStringExtra("end"));
		} else {
			end_date.setText(year + "年" + formatDate(month) + "月"
					+ formatDate(day) + "日");
		}
		start_date_i = (ImageView) findViewById(R.id.start_date_i);
		end_date_i = (ImageView) findViewById(R.id.end_date_i);
		renyuan_i = (ImageView) findViewById(R.id.renyuan_i);
		bumen_i = (ImageView) findViewById(R.id.bumen_i);
		top_right_button = (ImageView) findViewById(R.id.top_right_button);
		// Toggles the filter panel with the show or hide animation.
		top_right_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (you.getVisibility() == View.VISIBLE) {
					you.startAnimation(mRHiddenAction);
					you.setVisibility(View.GONE);
				} else {
					you.startAnimation(mRShowAction);
					you.setVisibility(View.VISIBLE);

				}
			}
		});
		quxiao = (TextView) findViewById(R.id.quxiao);
		quxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				you.startAnimation(mRHiddenAction);
				you.setVisibility(View.GONE);

			}
		});
		queding = (TextView) findViewById(R.id.queding);
		// Applies the filters only when the end date is not before the start date; otherwise isday
		// has already shown a toast and the panel stays open.
		queding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isday()) {
					you.startAnimation(mRHiddenAction);
					you.setVisibility(View.GONE);
					getMsg(departments.getID(), managers.getID());
				}

			}
		});
		// The two vertical views mirror each other's y, and the three horizontal views below
		// mirror x. Because scrollTo on a view already at that position does nothing, the
		// mirroring does not bounce back and forth.
		shuhua.setOnScrollChangeListener(new ScrollViewListener() {

			@Override
			public void onScrollChanged(ObservableScrollView view, int x,
					int y, int oldx, int oldy) {
				shoulie.scrollTo(0, y);

			}
		});
		shoulie.setOnScrollChangeListener(new ScrollViewListener() {

			@Override
			public void onScrollChanged(ObservableScrollView view, int x,
					int y, int oldx, int oldy) {
				shuhua.scrollTo(0, y);

			}
		});
		taitou.setOnScrollChangeListener(new ObservableHScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(ObservableHScrollView view, int x,
					int y, int oldx, int oldy) {
				henghua.scrollTo(x, 0);
				heji.scrollTo(x, 0);
			}

		});
		henghua.setOnScrollChangeListener(new ObservableHScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(ObservableHScrollView view, int x,
					int y, int oldx, int oldy) {
				taitou.scrollTo(x, 0);
				heji.scrollTo(x, 0);
			}

		});
		heji.setOnScrollChangeListener(new ObservableHScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(ObservableHScrollView view, int x,
					int y, int oldx, int oldy) {
				henghua.scrollTo(x, 0);
				taitou.scrollTo(x, 0);
			}

		});
		start_date.setOnClickListener(this);
		end_date.setOnClickListener(this);
		renyuan.setOnClickListener(this);
		bumen.setOnClickListener(this);
		start_date_i.setOnClickListener(this);
		end_date_i.setOnClickListener(this);
		renyuan_i.setOnClickListener(this);
		bumen_i.setOnClickListener(this);
		img_remind = (ImageView) findViewById(R.id.img_remind);
		img_remind.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getMsg(departments.getID(), managers.getID());
			}
		});
		// First load uses the ids resolved above, where -1 means all departments.
		getMsg(departments.getID(), managers.getID());
	}

	/**
	 * Clears all four table areas and the columns before the reply arrives, so an error reply
	 * leaves an empty table.
	 */
	private void getMsg(final int did, final int mid) {
		neirong.removeAllViews();
		taitou_l.removeAllViews();
		heji_l.removeAllViews();
		shoulie_l.removeAllViews();
		dList.clear();
		ZJRequest zjRequest = new ZJRequest();
		zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 1541));
		// -1 sends the full department list from preferences; any other id is sent alone.
		if(did==-1){
			zjRequest.setDepartmentList(MyApplication.preferences.getString("DepartmentList",""));
		}else{
			zjRequest.setDepartmentList(did + "");
		}
		zjRequest.setManager_ID(mid);
		// Converts each date text to yyyyMMdd and joins start and end with '#', giving two
		// eight-digit strings around the '#'.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String time = formatter.format(DateUtil.str2Date(start_date.getText()
				.toString(), "yyyy年MM月dd日"));
		SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");
		String time2 = formatter2.format(DateUtil.str2Date(end_date.getText()
				.toString(), "yyyy年MM月dd日"));
		zjRequest.setFilter(time + "#" + time2);

		final String json = JsonUtil.toJson(zjRequest);
		LogUtil.e("(统计)jsonString:",json);
		ProgressBar_Loading.showProgressBar(BaobiaoActivity.this, true,"载入中...");
		// The service name comes from the intent extra "type", not from the type field. Code 0
		// posts message 1 with the Results array. Any other code, a null reply or an exception
		// posts message 2 with a text to show.
		new Thread() {
			public void run() {
				try {
					String jsonString = DataUtil.callWebService(
							getIntent().getStringExtra("type"), json);
					if (jsonString != null) {
						
						L.e("(统计)json:"+jsonString);
						
						JSONObject jsonObject = new JSONObject(jsonString);
						// Desc is stored before Code is checked, so on success it tells which
						// level of rows came back.
						if(jsonObject.has("Desc")){
							type = jsonObject.getString("Desc");
						}
						if (jsonObject.getInt("Code") == 0) {
							Message message = new Message();
							message.what = 1;
							message.obj = jsonObject.getJSONArray("Results");
							myHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 2;
							message.obj = jsonObject.getString("Desc");
							myHandler.sendMessage(message);
						}
					} else {
						Message message = new Message();
						message.what = 2;
						message.obj = "网络超时，请重试。。。";
						myHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = 2;
					message.obj = e.toString();
					myHandler.sendMessage(message);
				}

			};
		}.start();
	}

	/**
	 * Created during construction on the main thread, so every case runs on the UI thread and may
	 * touch views.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				dList.clear();
				JSONArray jsonArray = (JSONArray) msg.obj;

				try {
					// Only the first row's keys define the columns, in the order the JSONObject
					// iterator returns them. Keys that appear only in later rows are never shown.
					if (jsonArray.length() > 0) {
						// 修改内容
						img_remind.setVisibility(View.GONE);
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						@SuppressWarnings("unchecked")
						Iterator<String> iterator = jsonObject.keys();
						while (iterator.hasNext()) {
							String name = iterator.next().toString();
							if (!name.equals("Name")&&!name.equals("ID")) {
								order_goodsList = new Order_GoodsList();
								order_goodsList.setName(name);
								dList.add(order_goodsList);
							}
						}
						// The header must be built first, because loadNeirong measures header
						// children to size body and totals cells.
						loadTaitou();
						loadShoulie((JSONArray) msg.obj);
						loadNeirong((JSONArray) msg.obj);

					} else {
						img_remind.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				ProgressBar_Loading.dismiss(BaobiaoActivity.this);
				break;
			// Any failure shows the message and closes the activity.
			case 2:
				showCustomToast((String) msg.obj, false);
				ProgressBar_Loading.dismiss(BaobiaoActivity.this);
				finish();
				break;
            // A Save_type above 1 resets the person filter to 0. Otherwise it falls back to the
            // user's own id from galdalor_uid. The person label is cleared either way.
            case 3:
                if(Integer.parseInt(MyApplication.preferences.getString("Save_type", "0"))>1){
                    manager_Id = 0;
                }else{
                    manager_Id = MyApplication.preferences.getInt("galdalor_uid", 0);
                }
                managers.setID(manager_Id);
                manager_Name = "";
                renyuan.setText(manager_Name);
                mLists2.clear();
                mLists2.addAll(mLists);
                mAdapter.notifyDataSetChanged();
                break;
			case 5:
				showCustomToast("没有更多了...", false);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * One header cell per entry in dList, sized to its text plus horizontal padding; this width is
	 * later used for the whole column.
	 */
	private void loadTaitou() {
		for (int i = 0; i < dList.size(); i++) {
			LinearLayout bt = (LinearLayout) getLayoutInflater().inflate(
					R.layout.baobiao_t, null);
			bt.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			TextView tt = (TextView) bt.findViewById(R.id.baobiao);
			tt.setText(dList.get(i).getName());
			tt.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tt.setPadding(15, 0, 15, 0);
			taitou_l.addView(bt);
		}
		
		
	}

	/**
	 * Adds one totals cell whose width w is the measured width of the matching header cell,
	 * keeping totals aligned with the header.
	 */
	private void loadHeji(int num,int w) {

		LinearLayout bt = (LinearLayout) getLayoutInflater().inflate(
				R.layout.baobiao_t, null);
		bt.setLayoutParams(new LinearLayout.LayoutParams(w,
				LayoutParams.MATCH_PARENT));
		TextView hj = (TextView) bt.findViewById(R.id.baobiao);
		hj.setText(num + "");
		hj.setLayoutParams(new LinearLayout.LayoutParams(w, LayoutParams.MATCH_PARENT));
		heji_l.addView(bt);
	}

	/**
	 * One first-column cell per result row, 90 pixels high to match body cells. Names are blue
	 * when the reply is at department or manager level.
	 */
	private void loadShoulie(JSONArray results) {
		for (int i = 0; i < results.length(); i++) {
			TextView sl = (TextView) getLayoutInflater().inflate(
					R.layout.baobiao_t_c, null);
			sl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 90));

			// 判断是否部人员
			if(type.equals("Department")||type.equals("Manager")){
				sl.setTextColor(Color.parseColor("#46a9eb"));
			}else {
				sl.setTextColor(Color.parseColor("#000000"));
            }
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(results.get(i).toString());
				final int id = jsonObject.getInt("ID");
				sl.setText(jsonObject.getString("Name"));
                // A department row drills into that department with no person filter. A manager
                // row keeps the current department and filters by that person's id. Other levels
                // ignore clicks.
                sl.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                    	 // 判断是否部人员
                    	 if(type.equals("Department")){
            			    department_Id = id;
            			    departments.setID(department_Id);
                            getMsg(department_Id,0);
                    	 }else if (type.equals("Manager")) {
                    	     getMsg(department_Id, id);
                        }

                    }
                });
			} catch (JSONException e) {
				e.printStackTrace();
			}

			shoulie_l.addView(sl);
		}

	}

	/**
	 * Each body cell takes the width of header cell j. Each body row is 90 pixels high, like the
	 * first column, so rows line up.
	 */
	private void loadNeirong(JSONArray results) {

		for (int i = 0; i < results.length(); i++) {

			LinearLayout baobiao = (LinearLayout) getLayoutInflater().inflate(
					R.layout.baobiao_l, null);
			JSONObject jsonObject;
			try {

				jsonObject = new JSONObject(results.get(i).toString());
				for (int j = 0; j < dList.size(); j++) {
					taitou_l.getChildAt(j).measure(width, 0);
					LinearLayout bt = (LinearLayout) getLayoutInflater()
							.inflate(R.layout.baobiao_t, null);
					TextView hj = (TextView) bt.findViewById(R.id.baobiao);
					try {
						// A missing key or JSON null shows "0"; org.json's NULL equals null, which
						// the equals(null) test relies on. A value getInt cannot read throws, is
						// caught and leaves the layout's own text.
						hj.setText(jsonObject.has(dList.get(j).getName())&& jsonObject.get(dList.get(j).getName())!=null&&!jsonObject.get(dList.get(j).getName()).equals(null) ? (jsonObject.getInt(dList.get(j).getName()+"")+"") : "0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					hj.setLayoutParams(new LinearLayout.LayoutParams(taitou_l
							.getChildAt(j).getMeasuredWidth(), 90));
					baobiao.addView(bt);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			neirong.addView(baobiao);
		}

		//求和
		for (int j = 0; j < dList.size(); j++) {
			int num = 0;
			taitou_l.getChildAt(j).measure(width, 0);
			for (int i = 0; i < results.length(); i++) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(results.get(i).toString());
					num += jsonObject.has(dList.get(j).getName())
							&& jsonObject.get(dList.get(j).getName()) != null
							&& !jsonObject.get(dList.get(j).getName()).equals(
									null) ? jsonObject
							.getInt(dList.get(j).getName() + "") : 0;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			loadHeji(num,taitou_l.getChildAt(j).getMeasuredWidth());
		}

	}

	/**
	 * Checks in order. An open filter panel is closed first. With Save_type above 1 at Member
	 * level, the person filter is dropped and data reloaded. At all departments or a top-level
	 * department, the activity exits. Otherwise it climbs to the parent department.
	 */
	@Override
	public void onBackPressed() {
		if (you.getVisibility() == View.VISIBLE) {
			you.startAnimation(mRHiddenAction);
			you.setVisibility(View.GONE);
		}else if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0"))>1&&type.equals("Member")) {
			manager_Id=0;
			managers.setID(manager_Id);
			getMsg(departments.getID(),0);
		} else if(departments.getID()==-1||("," + ParentID2 + ",").contains("," + departments.getID() + ",")){
			super.onBackPressed();
		}else {
			department_Id = departmentManager.getParentID(departments.getID());
			departments.setID(department_Id);
			getMsg(departments.getID(), 0);

		}
	}

	/**
	 * The empty body skips super, so nothing is saved here for recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.start_date:
		case R.id.start_date_i:
			getDate(start_date);
			break;
		case R.id.end_date:
		case R.id.end_date_i:
			getDate(end_date);
			break;
		case R.id.bumen:
		case R.id.bumen_i:
            departmentsChoese2.show();
			break;
		case R.id.renyuan:
		case R.id.renyuan_i:
			renyuan();
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog opens at today's date, not the date in textView. The picked month is 0-based,
	 * hence the +1 when writing it back in the same text layout.
	 */
	void getDate(final TextView textView) {
		Calendar c = Calendar.getInstance();
		Log.i("text", textView.getText().toString() + "");
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				textView.setText(year + "年" + formatDate(monthOfYear + 1) + "月"
						+ formatDate(dayOfMonth) + "日");
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
				.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Returns true when the end date is on or after the start date, and shows a toast otherwise.
	 * Parts are read by fixed position from each text. For example, same year and month with start
	 * day 5 and end day 4 fails, while end day 5 passes.
	 */
	boolean isday() {
		int nian = Integer.parseInt(end_date.getText().toString()
				.substring(0, 4));
		int yue;
		if (end_date.getText().toString().substring(5, 6).equals("0")) {
			yue = Integer.parseInt(end_date.getText().toString()
					.substring(6, 7));
		} else {
			yue = Integer.parseInt(end_date.getText().toString()
					.substring(5, 7));
		}

		int ri = Integer.parseInt(end_date.getText().toString()
				.substring(8, 10));
		
		int year = Integer.parseInt(start_date.getText().toString().substring(
				0, 4));
		
		int month;
		if (start_date.getText().toString().substring(5, 6).equals("0")) {
			month = Integer.parseInt(start_date.getText().toString().substring(
					6, 7));
		} else {
			month = Integer.parseInt(start_date.getText().toString().substring(
					5, 7));
		}
		
		int day = Integer.parseInt(start_date.getText().toString().substring(8,
				10));
		
		// In the same year, a later end month passes at once. An equal month falls through to the
		// day check. An earlier end month fails. Across years, only a later end year passes.
		if (nian == year) {
			// 结束月份不大于开始月份时需进一步比较
			if (yue <= month) {
				if (yue == month) {
					if (ri > day) {
						LogUtil.e("TAGS", "进入ri > day" + ri + " " + day);
					} else if (ri == day) {
						LogUtil.e("TAGS", "进入ri = day" + ri + " " + day);
					} else {
						showCustomToast("时间不合理", false);
						return false;
					}
				} else {
					showCustomToast("时间不合理", false);
					return false;
				}
			}
		} else {
			if (nian > year) {
			} else {
				showCustomToast("时间不合理", false);
				return false;
			}
		}
		return true;
	}
	//人员选择对话框
	private void renyuan(){
		View mView = getLayoutInflater().inflate(R.layout.peisongshang, null);
		TextView textView = (TextView) mView.findViewById(R.id.title);
		textView.setGravity(Gravity.CENTER);
		ImageView top_button = (ImageView) mView.findViewById(R.id.back);
		top_button.setVisibility(View.GONE);
		textView.setText("人员");
		ListView mListView = (ListView) mView.findViewById(R.id.p_list);
		mListView.setAdapter(mAdapter);
		Button mSubmitView = (Button) mView
				.findViewById(R.id.p_submit);
        Button mCloseView = (Button) mView
                .findViewById(R.id.p_close);
        ImageView mCloseView2 = (ImageView) mView
                .findViewById(R.id.closs);
		final WheelViewDialog wheelViewDialog = WheelViewDialog
				.newInstance(mView);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
                if (manager_Id == mLists2.get(position)
                        .getID()) {
                    manager_Id = 0;
                    manager_Name = "";
                } else {
                    manager_Id = mLists2.get(position)
                            .getID();
                    manager_Name = mLists2.get(position)
                            .getRealName();
                }
                mAdapter.notifyDataSetChanged();
			}
		});
		mSubmitView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				wheelViewDialog.dismiss();
                managers.setID(manager_Id);
                renyuan.setText(manager_Name);

			}
		});
		// 关闭
        mCloseView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                wheelViewDialog.dismiss();

            }
        });
		wheelViewDialog.show(getSupportFragmentManager(), "");
	}
	/**
	 * Lists people with a check mark on the one whose id equals manager_Id, so
	 * notifyDataSetChanged is enough to move the mark after a tap.
	 */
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
			// Returns the position itself rather than a person id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int p = position;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_distributor, parent, false);
			}

			TextView mTimeView = ViewHolder.get(convertView,
					R.id.distributor_name);
			ImageView mCheckBox = ViewHolder.get(convertView,
					R.id.distributor_choose);

			mTimeView.setText(mList.get(position)
					.getRealName());
			if (manager_Id == mList.get(p).getID()) {
				mCheckBox.setVisibility(View.VISIBLE);
			} else {
				mCheckBox.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}
}
