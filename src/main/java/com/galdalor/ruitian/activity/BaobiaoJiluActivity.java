/*
 * Shows a paged list of customer visit records, filtered by a date range and a department, and
 * refetches it whenever those filters, the page or the department level change. getMsg builds a
 * request from the current labels, calls the "GetVisitMemberList" web service on a background
 * thread and posts the outcome to myHandler, which appends successful pages to vlist2 (the list
 * behind jiluAdapter) or shows the error text. A slide-in panel (you) holds the two date labels
 * and a department label. The department picker dialog walks the department tree through
 * DepartmentManager, loading child lists off the UI thread and swapping them into dLists via
 * handler message 4. The back key first closes the panel, then climbs department levels, and only
 * then leaves the screen.
 */
package com.galdalor.ruitian.activity;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.JiluAdapter;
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
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.model.Departments;
import com.galdalor.ruitian.model.VisitMemberModel;
import com.galdalor.ruitian.widget.AutoListView;
import com.galdalor.ruitian.widget.WheelViewDialog;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BaobiaoJiluActivity extends BaseActivity implements OnClickListener {
    // 客户的list集合
    private List<VisitMemberModel> vlist = new ArrayList<VisitMemberModel>();
    /**
     * Accumulates every page received since the last reset and is the list jiluAdapter draws;
     * refresh, filter confirm and back navigation clear it before refetching page 1.
     */
    private List<VisitMemberModel> vlist2 = new ArrayList<VisitMemberModel>();
    /**
     * Child departments fetched on a background thread; message 4 copies them into dLists on the
     * UI thread.
     */
    private List<Departments> dLists0 = new ArrayList<Departments>();
    /**
     * The list DAdapter holds by reference after onCreate, so later updates must clear and refill
     * this same instance rather than assign a new list.
     */
    private List<Departments> dLists = new ArrayList<Departments>();
    private TextView bumenTextView;
    /**
     * Only its ID is used: the department currently listed, compared with ParentID2 in
     * onBackPressed to decide whether there is a level left to climb.
     */
    private Departments departments = new Departments();
    // 访问记录列表的分页
    private int pageSize = 20;
    private AutoListView listView;
    /**
     * One-based page number sent with each request; set back to 1 on every reset and incremented
     * by load-more.
     */
    private int pageIndex = 1;
    private TextView first, bumen, renyuan;
    private TextView end1, end2, end3;
    private LinearLayout neirong;
    private ImageView head_ig, top_right_button;
    private LinearLayout renyuan_l, bumen_l;

    private JiluAdapter jiluAdapter;
    private LinearLayout you;

    private TextView start_date, end_date;
    private ImageView start_date_i, end_date_i, bumen_i, renyuan_i;
    private TextView queding, quxiao;
    private DAdapter dAdapter;
    private DepartmentManager departmentManager;
    /**
     * department_Id is the department sent in requests and check-marked in the picker; ParentID2
     * and department_Ids keep the starting department taken from the intent.
     */
    private int department_Id, ParentID2, department_Ids;
    /**
     * ParentID is the department whose children the picker's back icon loads next; ParentIDs is
     * the starting department's parent, where that climbing stops.
     */
    private int ParentID, ParentIDs;
    /**
     * Taken from the "manager" extra, defaulting to 0, and sent as the request's Manager_ID.
     */
    private int manager_Id;
    /**
     * Name picked in the department dialog, written to the bumen label when the dialog is
     * submitted.
     */
    private String department_Name;

    // 接受信息
    private Handler myHandler = new Handler() {
        // Runs on the UI thread. Codes used: 1 carries a page of results, 2 an error string, 4
        // means dLists0 is ready to display and 5 means a department had no children.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    vlist = (List<VisitMemberModel>) msg.obj;
                    try {
                        // vlist now holds only the page just received, carried in the message and
                        // assigned on the UI thread; its rows are appended to vlist2, the list backing jiluAdapter,
                        // so earlier pages stay on screen until a refresh clears vlist2.
                        if (vlist.size() > 0) {
                            for (int i = 0; i < vlist.size(); i++) {
                                vlist2.add(vlist.get(i));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both completion calls run on success and on failure, so the list leaves its
                    // refreshing or loading state either way.
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    // Reports the row count of this page alone, not the running total in vlist2,
                    // alongside the page size set in onCreate.
                    listView.setResultSize(vlist.size());

                    jiluAdapter.notifyDataSetChanged();
                    ProgressBar_Loading.dismiss(BaobiaoJiluActivity.this);
                    break;
                case 2:
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    listView.setResultSize(0);
                    // For code 2, msg.obj is always a String: the server's description, a timeout
                    // text or an exception's toString.
                    showCustomToast((String) msg.obj, false);
                    ProgressBar_Loading.dismiss(BaobiaoJiluActivity.this);
                    break;
                case 4:
                    // Refilled in place because DAdapter holds this exact list object; assigning a
                    // new list would leave the dialog showing the old rows.
                    dLists.clear();
                    dLists.addAll(dLists0);
                    dAdapter.notifyDataSetChanged();
                    break;
                case 5:
                    // Sent when the picker tried to open a department that has no children, so the
                    // displayed list is left as it was.
                    showCustomToast("没有更多了...", false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pinglv_biao);
        TranslucentUtils.setColor(BaobiaoJiluActivity.this);
        bumen_l = (LinearLayout) findViewById(R.id.bumen_l);
        renyuan_l = (LinearLayout) findViewById(R.id.renyuan_l);
        departmentManager = DepartmentManager
                .getInstance(BaobiaoJiluActivity.this);
        // Without a "department" extra this falls back to the DepartmentID stored in preferences,
        // and the bumen label below shows that department.
        department_Id = this.getIntent().getIntExtra("department",
                MyApplication.preferences.getInt("DepartmentID", 0));
        manager_Id = this.getIntent().getIntExtra("manager", 0);
        // ParentID2 fixes how far up onBackPressed may climb; department_Ids is the department a
        // repeated tap in the picker falls back to.
        ParentID2 = department_Id;
        department_Ids = department_Id;
        bumen_l.setVisibility(View.GONE);
        renyuan_l.setVisibility(View.GONE);
        departments.setID(department_Id);
        // ParentIDs stays fixed as the stop point, while ParentID moves as the picker navigates up
        // and down.
        ParentIDs = departmentManager.getParentID(department_Id);
        ParentID = ParentIDs;
        // This instance becomes DAdapter's backing list; message 4 later mutates it in place.
        dLists = departmentManager.getDepartments(department_Id, false);
        dAdapter = new DAdapter(dLists);
        dAdapter.notifyDataSetChanged();
        head_ig = (ImageView) findViewById(R.id.head_ig);
        first = (TextView) findViewById(R.id.first);
        first.setText("名称");
        end1 = (TextView) findViewById(R.id.end1);
        end2 = (TextView) findViewById(R.id.end2);
        end3 = (TextView) findViewById(R.id.end3);
        neirong = (LinearLayout) findViewById(R.id.neirong);
        head_ig.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        quxiao = (TextView) findViewById(R.id.quxiao);
        quxiao.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only hides the panel; any dates already picked stay in the labels, so the
                // next refresh or load-more still uses them.
                you.startAnimation(mRHiddenAction);
                you.setVisibility(View.GONE);
            }
        });
        queding = (TextView) findViewById(R.id.queding);
        queding.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloads only when the end date is not before the start date; isday shows the
                // toast otherwise.
                if (isday()) {
                    you.startAnimation(mRHiddenAction);
                    you.setVisibility(View.GONE);
                    vlist2.clear();
                    pageIndex = 1;
                    jiluAdapter.notifyDataSetChanged();
                    getMsg(pageIndex);
                }
            }
        });
        you = (LinearLayout) findViewById(R.id.you);
        start_date = (TextView) findViewById(R.id.start_date);
        end_date = (TextView) findViewById(R.id.end_date);
        start_date_i = (ImageView) findViewById(R.id.start_date_i);
        end_date_i = (ImageView) findViewById(R.id.end_date_i);
        bumen = (TextView) findViewById(R.id.bumen);
        bumen.setText(departmentManager.getDepartment(department_Id));
        renyuan = (TextView) findViewById(R.id.renyuan);
        renyuan_i = (ImageView) findViewById(R.id.renyuan_i);
        bumen_i = (ImageView) findViewById(R.id.bumen_i);
        listView = (AutoListView) findViewById(R.id.mlist);
        // Bound to vlist2, the accumulating list, not vlist, which the handler overwrites with
        // each new page.
        jiluAdapter = new JiluAdapter(BaobiaoJiluActivity.this, vlist2);
        listView.setAdapter(jiluAdapter);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added before formatting.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Extras "start" and "end" must follow the "yyyy年MM月dd日" pattern, because getMsg parses
        // the labels with it and isday reads fixed character offsets.
        if (this.getIntent().hasExtra("start")) {
            start_date.setText(this.getIntent().getStringExtra("start"));
        } else {
            start_date.setText(year + "年" + formatDate(month) + "月"
                    + formatDate(day) + "日");
        }
        if (this.getIntent().hasExtra("end")) {
            end_date.setText(this.getIntent().getStringExtra("end"));
        } else {
            end_date.setText(year + "年" + formatDate(month) + "月"
                    + formatDate(day) + "日");
        }

        start_date_i = (ImageView) findViewById(R.id.start_date_i);
        end_date_i = (ImageView) findViewById(R.id.end_date_i);
        top_right_button = (ImageView) findViewById(R.id.top_right_button);
        // Toggles the filter panel, animating it in or out to match its current visibility.
        top_right_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (you.getVisibility() == View.VISIBLE) {
                    you.startAnimation(mRHiddenAction);
                    you.setVisibility(View.GONE);
                } else {
                    you.startAnimation(mRShowAction);
                    you.setVisibility(View.VISIBLE);
                }
            }
        });
        start_date.setOnClickListener(this);
        end_date.setOnClickListener(this);
        start_date_i.setOnClickListener(this);
        end_date_i.setOnClickListener(this);
        bumen.setOnClickListener(this);
        bumen_i.setOnClickListener(this);
        listView.setPageSize(pageSize);
        // Pull-to-refresh discards all accumulated rows and starts again from page 1 with the
        // current filters.
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            public void onRefresh() {
                vlist2.clear();
                pageIndex = 1;
                getMsg(pageIndex);
                jiluAdapter.notifyDataSetChanged();
            }
        });
        // Load-more asks for the next page; handler case 1 appends it to the rows already shown.
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            public void onLoad() {
                pageIndex++;

                getMsg(pageIndex);
                jiluAdapter.notifyDataSetChanged();
            }
        });
        getMsg(1);
    }

    /** 获取客户拜访记录 */
    private void getMsg(int pageNum) {
        // Clears the rows that loadMSG adds to the neirong container.
        neirong.removeAllViews();
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id",
                1541));
        zjRequest.setManager_ID(manager_Id);
        // The department filter is sent as a single id in string form.
        zjRequest.setDepartmentList(department_Id + "");
        // Both labels are converted from "yyyy年MM月dd日" to yyyyMMdd and joined as "start#end" for
        // the request's Filter.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String time = formatter.format(DateUtil.str2Date(start_date.getText()
                .toString(), "yyyy年MM月dd日"));
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");
        String time2 = formatter2.format(DateUtil.str2Date(end_date.getText()
                .toString(), "yyyy年MM月dd日"));
        zjRequest.setFilter(time + "#" + time2);
        zjRequest.setFlag(this.getIntent().getIntExtra("Flag", 0));
        zjRequest.setPageIndex(pageNum);
        zjRequest.setPageSize(pageSize);
        // Everything, including the label texts, is read and serialized here on the UI thread, so
        // the background thread only works with the finished JSON string.
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(客户拜访记录)jsonString:", json);
        // Every path of the thread below posts message 1 or 2, and both handler cases dismiss this
        // progress bar.
        ProgressBar_Loading.showProgressBar(BaobiaoJiluActivity.this, true,
                "载入中...");
        // The web-service call runs off the UI thread; results reach the views only through
        // myHandler.
        new Thread() {
            public void run() {
                try {
                    String jsonString = DataUtil.callWebService(
                            "GetVisitMemberList", json);
                    if (jsonString != null) {
                        L.e("(客户拜访记录)json:" + jsonString);
                        Type type = new TypeToken<ZJResponse<VisitMemberModel>>() {
                        }.getType();
                        ZJResponse<VisitMemberModel> zjResponse = JsonUtil
                                .fromJson(jsonString, type);
                        // Code 0 means success; any other code turns the server's description into
                        // an error toast.
                        if (zjResponse.getCode() == 0) {
                            // The page travels in message 1; the handler assigns it to vlist on
                            // the UI thread.
                            Message message = new Message();
                            message.what = 1;
                            message.obj = zjResponse.getResults();
                            myHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = zjResponse.getDesc();
                            myHandler.sendMessage(message);
                        }
                    } else {
                        // A null reply from the web service is shown as a network timeout.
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
            }
        }.start();
    }

    /**
     * Inflates one report row into neirong with department, person, visit count and visit day. The
     * visit day is the text before the first "T" of VisitTime; a null value or one without "T"
     * shows "尚未拜访".
     */
    private void loadMSG(VisitMemberModel visitPlanReport) {
        LinearLayout baobiao = (LinearLayout) getLayoutInflater().inflate(
                R.layout.baobiao_b, null);
        TextView text1 = (TextView) baobiao.findViewById(R.id.text1);
        TextView text2 = (TextView) baobiao.findViewById(R.id.text2);
        TextView text3 = (TextView) baobiao.findViewById(R.id.text3);
        TextView text4 = (TextView) baobiao.findViewById(R.id.text4);
        text1.setText(visitPlanReport.getDepartment_Name());
        text2.setText(visitPlanReport.getRealName());
        text3.setText(visitPlanReport.getVisitNum() + "");
        if (visitPlanReport.getVisitTime() != null
                && visitPlanReport.getVisitTime().contains("T")) {
            text4.setText(visitPlanReport.getVisitTime().split("T")[0]);
        } else {
            text4.setText("尚未拜访");
        }

        neirong.addView(baobiao);
    }

    @Override
    public void onBackPressed() {
        if (you.getVisibility() == View.VISIBLE) {
            you.startAnimation(mRHiddenAction);
            you.setVisibility(View.GONE);
        } else if (departments.getID() != ParentID2) {
            department_Id = departmentManager.getParentID(departments.getID());
            departments.setID(department_Id);
            vlist2.clear();
            pageIndex = 1;
            jiluAdapter.notifyDataSetChanged();
            getMsg(pageIndex);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
        }
    }

    /**
     * The dialog always opens on today's date, not the label's current value. monthOfYear is
     * zero-based, hence the +1. Picking a date only rewrites the label; nothing reloads until the
     * panel is confirmed.
     */
    void getDate(final TextView textView) {
        Calendar c = Calendar.getInstance();
        Log.i("text", "" + textView.getText().toString());
        new DatePickerDialog(BaobiaoJiluActivity.this,
                new OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year,
                                          int monthOfYear, int dayOfMonth) {
                        textView.setText(year + "年" + formatDate(monthOfYear + 1)
                                + "月" + formatDate(dayOfMonth) + "日");
                    }
                }, c.get(Calendar.YEAR), // 传入年份
                c.get(Calendar.MONTH), // 传入月份
                c.get(Calendar.DAY_OF_MONTH)) // 传入天数
                .show();
    }

    /** 结束日期不早于开始日期时返回true，否则提示并返回false */
    boolean isday() {
        boolean valid = false;
        // The labels must hold "yyyy年MM月dd日": characters 0-3 are the year, 5-6 the month and 8-9
        // the day. Any other text makes substring or parseInt throw.
        int nian = Integer.parseInt(end_date.getText().toString()
                .substring(0, 4));
        int yue;
        // A month text such as "03" takes the single-digit branch and parses as 3.
        if (end_date.getText().toString().substring(5, 6).equals("0")) {
            yue = Integer.parseInt(end_date.getText().toString()
                    .substring(6, 7));
        } else {
            yue = Integer.parseInt(end_date.getText().toString()
                    .substring(5, 7));
        }
        int ri = Integer.parseInt(end_date.getText().toString()
                .substring(8, 10));

        int year = Integer.parseInt(start_date.getText().toString()
                .substring(0, 4));
        int month;
        if (start_date.getText().toString().substring(5, 6).equals("0")) {
            month = Integer.parseInt(start_date.getText().toString()
                    .substring(6, 7));

        } else {
            month = Integer.parseInt(start_date.getText().toString()
                    .substring(5, 7));
        }
        int day = Integer.parseInt(start_date.getText().toString()
                .substring(8, 10));
        // Compares year, then month, then day. Equal dates fall through to the final return true.
        // A start later than the end shows "时间不合理" and returns false, e.g. same year and month
        // with end day 05 and start day 09.
        if (nian == year) {
            if (yue > month) {
                return true;
            } else if (yue == month) {
                if (ri > day) {
                    LogUtil.e("TAGS", "进入ri > day" + ri + " " + day);
                    return true;
                } else if (ri == day) {
                    LogUtil.e("TAGS", "进入ri = day" + ri + " " + day);

                } else {
                    showCustomToast("时间不合理", false);
                    return valid;
                }
            } else {
                showCustomToast("时间不合理", false);
                return valid;
            }
        } else if (nian > year) {
            return true;
        } else {
            showCustomToast("时间不合理", false);
            return valid;
        }
        return true;
    }

    /**
     * Builds the department dialog around the shared dAdapter, so the listed level and check mark
     * carry over between openings. Tapping a row selects it, and the back icon climbs one level.
     * Submit stores the choice in departments and the bumen label; the list reloads only on panel
     * confirm, refresh or load-more.
     */
    private void bumen() {
        View mView = this.getLayoutInflater().inflate(R.layout.peisongshang,
                null);
        bumenTextView = (TextView) mView.findViewById(R.id.title);
        bumenTextView.setGravity(Gravity.CENTER);
        ListView mListView = (ListView) mView.findViewById(R.id.p_list);
        mListView.setAdapter(dAdapter);
        Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
        Button mCloseView = (Button) mView.findViewById(R.id.p_close);
        ImageView back = (ImageView) mView.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Climbing stops once ParentID equals ParentIDs, the parent of the starting
                // department. Example: start D with parent P; after opening child C, ParentID is
                // D. Back loads D's children and sets ParentID to P, and a further back does
                // nothing.
                if (ParentID != ParentIDs) {
                    new Thread() {
                        public void run() {
                            dLists0 = departmentManager.getDepartments(
                                    ParentID, false);
                            if (dLists0.size() > 0) {
                                ParentID = departmentManager
                                        .getParentID(ParentID);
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

        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                // Tapping a row that is neither the current selection nor the starting department
                // selects it. Tapping either of those resets the selection to the starting
                // department, named from the "department" extra with default 0.
                if (department_Id != dLists.get(position).getID()
                        && department_Ids != dLists.get(position).getID()) {
                    department_Id = dLists.get(position).getID();
                    department_Name = dLists.get(position).getName();
                } else {
                    department_Id = department_Ids;
                    department_Name = departmentManager
                            .getDepartment(getIntent().getIntExtra(
                                    "department", 0));
                }
                // Redraws the rows so the check mark follows department_Id, which getView compares
                // against each row.
                dAdapter.notifyDataSetChanged();
            }
        });
        mSubmitView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                wheelViewDialog.dismiss();
                // Commits the picked department, but the list is not refetched here.
                departments.setID(department_Id);
                bumen.setText(department_Name);
            }
        });
        ImageView closs = (ImageView) mView.findViewById(R.id.closs);

        mCloseView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                wheelViewDialog.dismiss();
            }
        });

        wheelViewDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Adapter over dLists, the same object that message 4 refills. Each row shows its name, a
     * check mark when it matches department_Id, and a next arrow when DepartmentManager reports
     * children for it.
     */
    private class DAdapter extends BaseAdapter {
        private List<Departments> mList;

        public DAdapter(List<Departments> list) {
            super();
            this.mList = list;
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
            // Row ids are positions, since the list is replaced wholesale when the level changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int pos = position;
            if (convertView == null) {
                convertView = BaobiaoJiluActivity.this.getLayoutInflater()
                        .inflate(R.layout.item_distributor, parent, false);
            }

            TextView mTimeView = ViewHolder.get(convertView,
                    R.id.distributor_name);
            ImageView mCheckBox = ViewHolder.get(convertView,
                    R.id.distributor_choose);
            mTimeView.setText(mList.get(position).getName());
            if (department_Id == mList.get(pos).getID()) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.INVISIBLE);
            }
            ImageView next = ViewHolder.get(convertView,
                    R.id.distributor_next);
            // Queries DepartmentManager for every row drawn, on the UI thread, to decide whether
            // the arrow appears.
            if (departmentManager.getDepartments(
                    dLists.get(pos).getID(), false).size() > 0) {
                next.setVisibility(View.VISIBLE);
            } else {
                next.setVisibility(View.INVISIBLE);
            }
            next.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opening a level loads the tapped department's children on a background
                    // thread. ParentID is set to the tapped row's parent, the level being left, so
                    // the dialog's back icon can return to it.
                    new Thread() {
                        public void run() {
                            dLists0 = departmentManager.getDepartments(
                                    mList.get(pos).getID(), false);
                            if (dLists0.size() > 0) {
                                ParentID = mList.get(pos).getParentID();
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
}
