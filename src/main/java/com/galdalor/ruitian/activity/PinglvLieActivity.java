/*
 * Shows a paged list of visit records filtered by a date range, a department and a staff member,
 * with a slide-in filter panel. Initial filters come from the intent or from defaults. Pages are
 * fetched from the "GetVisitList" web service on a worker thread, and a Handler appends each
 * result to the list the adapter holds. The department and staff pickers are dialogs whose inner
 * adapters read the activity's selection fields to draw checkmarks. Worker threads also load
 * department levels and manager lists, then signal the Handler to copy them into the adapters'
 * lists on the main thread.
 */
package com.galdalor.ruitian.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.PinglvAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.DateUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ViewHolder;
import com.galdalor.ruitian.Util.VisitDetails;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.model.Departments;
import com.galdalor.ruitian.model.Managers;
import com.galdalor.ruitian.widget.AutoListView;
import com.galdalor.ruitian.widget.WheelViewDialog;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements OnClickListener so the date, department and staff fields and their icons share the
 * one switch in onClick.
 */
public class PinglvLieActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout bumen_l;
    private LinearLayout renyuan_l;

    private DepartmentManager departmentManager;
    /**
     * department_Id is the department currently picked and department_Ids the starting one, which
     * is the reset value when a pick is tapped again; manager_Id is the picked staff member, with
     * 0 meaning none.
     */
    private int department_Id, department_Ids,manager_Id;
    private String department_Name, manager_Name;
    /**
     * dLists0 takes a freshly loaded department level before handler case 4 copies it into dLists.
     */
    private List<Departments> dLists0 = new ArrayList<Departments>();
    /**
     * DAdapter holds dLists by reference, so the list is refilled in place rather than reassigned
     * once the adapter exists.
     */
    private List<Departments> dLists = new ArrayList<Departments>();
    /**
     * departments and managers only carry the IDs sent in requests; they change only when a
     * picker's submit is pressed.
     */
    private Departments departments = new Departments();
    private List<Managers> mLists = new ArrayList<Managers>();
    /**
     * mLists receives managers loaded for a newly submitted department; mLists2 is MAdapter's list
     * and is refilled from mLists in handler case 3.
     */
    private List<Managers> mLists2 = new ArrayList<Managers>();
    private Managers managers = new Managers();

    private ImageView head_ig;
    private AutoListView listView;
    private PinglvAdapter pinglvAdapter;

    private LinearLayout you;
    private TextView start_date, end_date, bumen, renyuan, quxiao, queding;
    private ImageView start_date_i, end_date_i, bumen_i, renyuan_i;
    private ImageView top_right_button;
    /**
     * serviceData is the last page received, while customerRecoeds accumulates every page and
     * backs the visible list.
     */
    private List<VisitDetails> serviceData = new ArrayList<VisitDetails>();
    private List<VisitDetails> customerRecoeds = new ArrayList<VisitDetails>();

    /**
     * Each request asks for 6 records; pageIndex is 1-based and tracks the last page requested.
     */
    private int pageSize = 6;
    private int pageIndex = 1;

    private DAdapter dAdapter;
    private MAdapter mAdapter;
    /**
     * ParentIDs is the parent of the starting department and ParentID the parent of the level
     * shown in the department picker; back navigation stops once they are equal again.
     */
    private int ParentID, ParentIDs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinglv_lie);
        TranslucentUtils.setColor(this);
        bumen_l = (LinearLayout) findViewById(R.id.bumen_l);
        renyuan_l = (LinearLayout) findViewById(R.id.renyuan_l);
        departmentManager = DepartmentManager.getInstance(this);
        // Without a "department" extra the saved "DepartmentID" preference is used, and 0 if that
        // is missing too.
        department_Id = this.getIntent().getIntExtra("department", MyApplication.preferences.getInt("DepartmentID", 0));
        department_Ids = department_Id;
        manager_Id = this.getIntent().getIntExtra("manager", 0);
        departments.setID(department_Id);
        managers.setID(manager_Id);

        // The department picker opens on the children of the starting department, with browsing
        // anchored at its parent.
        ParentIDs = departmentManager.getParentID(department_Id);
        ParentID = ParentIDs;
        dLists = departmentManager.getDepartments(department_Id, false);
        dAdapter = new DAdapter(dLists);
        dAdapter.notifyDataSetChanged();

        // The staff picker starts with the managers of the starting department.
        mLists2 = departmentManager.getmManagers(departments.getID(), false);
        mAdapter = new MAdapter(mLists2);
        mAdapter.notifyDataSetChanged();

        head_ig = (ImageView) findViewById(R.id.head_ig);
        listView = (AutoListView) findViewById(R.id.mlist);
        // The adapter gets customerRecoeds itself, so records appended by the handler show up
        // after notifyDataSetChanged.
        pinglvAdapter = new PinglvAdapter(this, customerRecoeds);
        listView.setAdapter(pinglvAdapter);

        top_right_button = (ImageView) findViewById(R.id.top_right_button);


        head_ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        you = (LinearLayout) findViewById(R.id.you);
        start_date = (TextView) findViewById(R.id.start_date);
        end_date = (TextView) findViewById(R.id.end_date);
        bumen = (TextView) findViewById(R.id.bumen);
        renyuan = (TextView) findViewById(R.id.renyuan);

        // 获取日历的一个实例，里面包含了当前的年月日
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;// 在Java中 January 是 0, February 是 1...
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Intent extras override the dates; otherwise both default to today, which isday accepts
        // because equal days pass.
        if (this.getIntent().hasExtra("start")) {
            start_date.setText(this.getIntent().getStringExtra("start"));
        } else {
            start_date.setText(year + "年" + formatDate(month) + "月" + formatDate(day) + "日");
        }
        if (this.getIntent().hasExtra("end")) {
            end_date.setText(this.getIntent().getStringExtra("end"));
        } else {
            end_date.setText(year + "年" + formatDate(month) + "月" + formatDate(day) + "日");
        }
        start_date_i = (ImageView) findViewById(R.id.start_date_i);
        end_date_i = (ImageView) findViewById(R.id.end_date_i);
        renyuan_i = (ImageView) findViewById(R.id.renyuan_i);
        bumen_i = (ImageView) findViewById(R.id.bumen_i);

        top_right_button = (ImageView) findViewById(R.id.top_right_button);
        top_right_button.setVisibility(View.GONE);
        top_right_button.setOnClickListener(new View.OnClickListener() {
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

        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                you.startAnimation(mRHiddenAction);
                you.setVisibility(View.GONE);

            }
        });

        queding = (TextView) findViewById(R.id.queding);

        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the filters only when the end date is not before the start; old records
                // are cleared and paging restarts at 1 so results from the previous range are not
                // mixed in.
                if (isday() == true) {
                    you.startAnimation(mRHiddenAction);
                    you.setVisibility(View.GONE);
                    customerRecoeds.clear();
                    pageIndex = 1;
                    getMsg(1);

                }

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


        // The list view is given the same page size the requests use.
        listView.setPageSize(pageSize);
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh clears the records and requests page 1; notifying right away shows the
                // emptied list while the fetch runs.
                customerRecoeds.clear();
                pageIndex = 1;
                getMsg(pageIndex);
                pinglvAdapter.notifyDataSetChanged();
            }
        });
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more bumps the page before fetching; if the fetch fails, handler case 2
                // steps it back.
                pageIndex++;
                getMsg(pageIndex);
                pinglvAdapter.notifyDataSetChanged();
            }
        });

        // The first page is loaded on open using the intent or default filters.
        getMsg(1);
        initEvents();
    }

    public void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions are offset by one, so position 1 shows record 0; position size +
                // 1 is the row after the last record and opens nothing. An out-of-range position
                // throws inside the try and is only printed.
                int size = customerRecoeds.size();
                try {
                    if (position != size + 1) {
                        VisitDetails md = customerRecoeds.get(position - 1);
                        Intent it = new Intent(PinglvLieActivity.this, Customer2.class);
                        it.putExtra("Member_Id", md.getMember_ID());
                        it.putExtra("Member_Name", md.getMember_Name());
                        it.putExtra("Member_Address", md.getMember_Address());
                        it.putExtra("Member_Picture", "");
                        // The record's type label is mapped to an index 0 to 7 and sent as "Type";
                        // a label not listed leaves 0, the same as 拜访.
                        String s = customerRecoeds.get(position - 1).getType();
                        int i = 0;
                        switch (s) {
                            case "拜访":
                                i = 0;
                                break;
                            case "堆箱":
                                i = 1;
                                break;
                            case "冰冻化":
                                i = 2;
                                break;
                            case "货架":
                                i = 3;
                                break;
                            case "广宣":
                                i = 4;
                                break;
                            case "库存":
                                i = 5;
                                break;
                            case "订单":
                                i = 6;
                                break;
                            case "竞品":
                                i = 7;
                                break;
                        }
                        it.putExtra("Type", i);
                        startActivity(it);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getMsg(final int index) {
        final ZJRequest zjRequest = new ZJRequest();
        // Both dates, shown as yyyy年MM月dd日, are parsed back and sent as yyyyMMdd joined by '#',
        // start first.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date date = DateUtil.str2Date(start_date.getText().toString(), "yyyy年MM月dd日");
        String time = formatter.format(date);
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");
        Date date2 = DateUtil.str2Date(end_date.getText().toString(), "yyyy年MM月dd日");
        String time2 = formatter2.format(date2);
        zjRequest.setFilter(time + "#" + time2);
        // The company ID falls back to 1541 when the "comp_id" preference is absent.
        zjRequest.setCompany_ID(preferences.getInt("comp_id", 1541));
        zjRequest.setPageIndex(index);
        zjRequest.setPageSize(pageSize);
        zjRequest.setManager_ID(managers.getID());

        // The department filter is sent as the single ID string of the submitted department.
        zjRequest.setDepartmentList("" + departments.getID());
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(所有拜访)jsonString:", json);
        // The progress bar shown here is dismissed by the handler in both case 1 and case 2.
        ProgressBar_Loading.showProgressBar(this, true, "载入中...");
        new Thread() {
            @Override
            public void run() {
                try {
                    // Every outcome below ends in message 1 or 2, so the list view's refresh and
                    // load states and the progress bar are always closed.
                    String jsonString = DataUtil.callWebService("GetVisitList", json);
                    L.e("(所有拜访)json:" + jsonString);
                    if (jsonString != null) {
                        Type type = new TypeToken<ZJResponse<VisitDetails>>() {
                        }.getType(); // 解析json
                        ZJResponse zjResponse = JsonUtil.fromJson(jsonString, type);
                        // Code 0 is success; any other code sends the response description to be
                        // shown as a toast.
                        if (zjResponse.getCode() == 0) {
                            // Hands this page's list to the handler with its own message, so each
                            // reply is appended from the list it returned.
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = zjResponse.getResults();
                            myHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = zjResponse.getDesc();
                            myHandler.sendMessage(msg);

                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = "网络超时，请重试。。。";
                        myHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = e.toString();
                    myHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Returns true when the end date is on or after the start date, and otherwise shows "时间不合理"
     * and returns false. Both texts are read by fixed character positions, with 0 to 3 as the
     * year, 5 to 6 as the month and 8 to 9 as the day, so they must keep the 年/月/日 form with
     * two-digit month and day.
     */
    boolean isday() {
        boolean is_day = false;
        int nian, yue, ri, year, month, day;
        nian = Integer.parseInt(end_date.getText().toString().substring(0, 4));
        // When the month's first digit is 0, only the second digit is parsed.
        if (end_date.getText().toString().substring(5, 6).equals("0")) {
            yue = Integer.parseInt(end_date.getText().toString().substring(6, 7));
        } else {
            yue = Integer.parseInt(end_date.getText().toString().substring(5, 7));
        }
        ri = Integer.parseInt(end_date.getText().toString().substring(8, 10));

        year = Integer.parseInt(start_date.getText().toString().substring(0, 4));
        if (start_date.getText().toString().substring(5, 6).equals("0")) {
            month = Integer.parseInt(start_date.getText().toString().substring(6, 7));
        } else {
            month = Integer.parseInt(start_date.getText().toString().substring(5, 7));
        }
        day = Integer.parseInt(start_date.getText().toString().substring(8, 10));
        // Compares year, then month, then day; a later end year passes whatever the months and
        // days are.
        if (nian == year) {
            if (yue > month) {
                is_day = true;
            } else if (yue == month) {
                if (ri > day) {
                    is_day = true;
                    LogUtil.e("TAGS", "进入ri > day" + ri + " " + day);
                } else if (ri == day) {
                    is_day = true;
                    LogUtil.e("TAGS", "进入ri = day" + ri + " " + day);
                } else {
                    showCustomToast("时间不合理", false);
                    is_day = false;
                }
            } else {
                showCustomToast("时间不合理", false);
                is_day = false;
            }
        } else if (nian > year) {
            is_day = true;
        } else {
            showCustomToast("时间不合理", false);
            is_day = false;
        }

        return is_day;

    }


    /**
     * Created while the activity is constructed, so messages run on the main thread where views
     * and adapters may be touched. Codes: 1 is a page of records, 2 an error, 3 a reloaded manager
     * list, 4 a new department level and 5 a level with no children.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // With a full page of 6 records, all 6 are appended and 6 is passed as the
                    // result size; an empty page appends nothing and passes 0.
                    serviceData = (List<VisitDetails>) msg.obj;
                    if (serviceData.size() > 0) {
                        for (int i = 0; i < serviceData.size(); i++) {
                            customerRecoeds.add(serviceData.get(i));
                        }

                    }

                    pinglvAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    listView.setResultSize(serviceData.size());
                    ProgressBar_Loading.dismiss(PinglvLieActivity.this);
                    break;
                case 2:
                    // If loading page 3 fails, pageIndex goes back to 2 so the next load asks for
                    // 3 again; page 1 is never decremented.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    // On failure -1 is passed as the result size instead of a record count.
                    listView.setResultSize(-1);
                    showCustomToast((String) msg.obj, false);
                    ProgressBar_Loading.dismiss(PinglvLieActivity.this);
                    break;
                case 3:
                    // "Save_type" is stored as a string; a value above 1 resets the staff filter
                    // to 0, and anything else resets it to the current user's "galdalor_uid".
                    int power = Integer.parseInt(MyApplication.preferences.getString("Save_type", "0"));
                    if(power>1) {
                        manager_Id = 0;
                    }else {
                        manager_Id = MyApplication.preferences.getInt("galdalor_uid", 0);
                    }
                    managers.setID(manager_Id);
                    manager_Name = "";
                    renyuan.setText(manager_Name);
                    // Refilled in place because mAdapter holds mLists2; reassigning would leave
                    // the adapter on the old list.
                    mLists2.clear();
                    mLists2.addAll(mLists);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    // Same in-place refill for dLists, which DAdapter holds.
                    dLists.clear();
                    dLists.addAll(dLists0);
                    dAdapter.notifyDataSetChanged();
                    break;

                case 5:
                    showCustomToast("没有更多了...", false);
                    break;
            }
        }
    };

    /**
     * Builds the department picker on dAdapter; a tap only changes department_Id and
     * department_Name, and the request field is updated on submit. Close dismisses without
     * updating departments, but the tapped choice stays in department_Id and still drives the
     * checkmarks.
     */
    private void bumen() {
        final View mView = getLayoutInflater().inflate(
                R.layout.peisongshang, null);
        TextView textView = (TextView) mView.findViewById(R.id.title);
        textView.setText("部门");
        textView.setGravity(Gravity.CENTER);
        final ListView mListView = (ListView) mView
                .findViewById(R.id.p_list);
        mListView.setAdapter(dAdapter);
        Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
        ImageView back = (ImageView) mView.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works only while browsing above the starting level. It loads the departments
                // under ParentID, which is the level holding the current list's parent, and then
                // moves ParentID up one more level.
                if (ParentID != ParentIDs) {
                    new Thread() {
                        @Override
                        public void run() {
                            dLists0 = departmentManager.getDepartments(ParentID, false);
                            if (dLists0.size() > 0) {
                                ParentID = departmentManager.getParentID(ParentID);
                                myHandler.sendEmptyMessage(4);
                            } else {
                                myHandler.sendEmptyMessage(5);
                            }
                        }
                    }.start();
                }
            }
        });
        final WheelViewDialog wheelViewDialog = WheelViewDialog
                .newInstance(mView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping the current pick or the starting department resets the choice to the
                // starting department with an empty name.
                if (department_Id == dLists.get(position).getID() || department_Ids == dLists.get(position).getID()) {
                    department_Id = department_Ids;
                    department_Name = "";
                } else {
                    department_Id = dLists.get(position).getID();
                    department_Name = dLists.get(position).getName();
                }
                dAdapter.notifyDataSetChanged();
            }
        });

        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelViewDialog.dismiss();
                // Submit applies the department, then loads its managers on a worker thread;
                // handler case 3 resets the staff choice to match.
                departments.setID(department_Id);
                bumen.setText(department_Name);
                new Thread() {
                    @Override
                    public void run() {
                        mLists = departmentManager.getmManagers(departments.getID(), false);
                        myHandler.sendEmptyMessage(3);
                    }
                }.start();

            }
        });

        ImageView view1 = (ImageView) mView
                .findViewById(R.id.closs);
        Button mCloseView = (Button) mView.findViewById(R.id.p_close);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wheelViewDialog.dismiss();
            }
        });

        wheelViewDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Builds the staff picker over mLists2; tapping the selected person clears the choice to 0 and
     * an empty name.
     */
    private void renyuan() {
        final View mView = getLayoutInflater().inflate(
                R.layout.peisongshang, null);
        TextView textView = (TextView) mView.findViewById(R.id.title);
        textView.setText("人员");
        final ListView mListView = (ListView) mView
                .findViewById(R.id.p_list);
        mListView.setAdapter(mAdapter);
        Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
        final WheelViewDialog wheelViewDialog = WheelViewDialog
                .newInstance(mView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (manager_Id == mLists2.get(position).getID()) {
                    manager_Id = 0;
                    manager_Name = "";
                } else {
                    manager_Id = mLists2.get(position).getID();
                    manager_Name = mLists2.get(position).getRealName();
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelViewDialog.dismiss();
                // The staff choice is applied to the request field only here, and the list is not
                // reloaded until the panel's confirm button is pressed.
                managers.setID(manager_Id);
                renyuan.setText(manager_Name);
            }
        });

        ImageView view1 = (ImageView) mView
                .findViewById(R.id.closs);
        Button mCloseView = (Button) mView.findViewById(R.id.p_close);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wheelViewDialog.dismiss();
            }
        });

        wheelViewDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onBackPressed() {
        // Back first closes the open filter panel, and only leaves the activity when the panel is
        // hidden.
        if (you.getVisibility() == View.VISIBLE) {
            you.startAnimation(mRHiddenAction);
            you.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Draws each manager's real name with a check on the row whose ID equals manager_Id.
     */
    private class MAdapter extends BaseAdapter {

        private List<Managers> mList;

        public MAdapter(List<Managers> mlist) {
            this.mList = mlist;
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
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_distributor, parent, false);
            }
            TextView mTimeView = ViewHolder.get(convertView, R.id.distributor_name);
            ImageView mCheckBox = ViewHolder.get(convertView,
                    R.id.distributor_choose);
            mTimeView.setText(mList.get(position).getRealName());
            // 判断是否被选中
            if (manager_Id == mList.get(p).getID()) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }

    /**
     * Draws each department's name, a check on the row matching department_Id, and a next arrow
     * for drilling into child departments.
     */
    private class DAdapter extends BaseAdapter {

        private List<Departments> mList;

        public DAdapter(List<Departments> mlist) {
            this.mList = mlist;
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
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_distributor, parent, false);
            }
            TextView mTimeView = ViewHolder.get(convertView, R.id.distributor_name);
            ImageView mCheckBox = ViewHolder.get(convertView,
                    R.id.distributor_choose);
            mTimeView.setText(mList.get(position).getName());
            // 判断是否被选中
            if (department_Id == mList.get(p).getID()) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.INVISIBLE);
            }

            ImageView next = ViewHolder.get(convertView, R.id.distributor_next);
            // The arrow is shown only when the row's department has children, and
            // departmentManager is queried for every row drawn.
            if (departmentManager.getDepartments(dLists.get(p).getID(), false).size() > 0) {
                next.setVisibility(View.VISIBLE);
            } else {
                next.setVisibility(View.INVISIBLE);
            }
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Thread() {
                        @Override
                        public void run() {
                            // Loads the tapped department's children; ParentID becomes the tapped
                            // row's parent, so back returns to the level that holds the tapped
                            // row.
                            dLists0 = departmentManager.getDepartments(mList.get(p).getID(), false);
                            if (dLists0.size() > 0) {
                                ParentID = mList.get(p).getParentID();
                                myHandler.sendEmptyMessage(4);
                            } else {
                                myHandler.sendEmptyMessage(5);
                            }
                        }
                    }.start();

                }
            });


            return convertView;
        }

    }

    @Override
    public void onClick(View view) {
        // Each field's text and its icon share one case, so tapping either opens the same picker.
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
                bumen();
                break;
            case R.id.renyuan:
            case R.id.renyuan_i:
                renyuan();
                break;
        }
    }

    /**
     * The picker always opens on today, whatever the field shows; monthOfYear is zero-based, so 1
     * is added before the text is written in the 年/月/日 form.
     */
    void getDate(final TextView textView) {
        // 获取日历的一个实例，里面包含了当前的年月日
        Calendar c = Calendar.getInstance();
        Log.i("text", textView.getText().toString() + "");
        new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        textView.setText(year + "年" + formatDate(monthOfYear + 1) + "月" + formatDate(dayOfMonth) + "日");
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
