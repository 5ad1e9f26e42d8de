/*
 * Shows a visit-frequency report for a date range, filtered by department and by person. onCreate
 * reads the intent extras and preferences to set the starting filters, then calls getMsg. getMsg
 * posts a request to the "GetVisitAvgReport" web service on a background thread. The worker stores
 * the results in vlist and the response Desc in types, then messages myHandler, which builds one
 * row per result with loadMSG and fills the summary columns. Department rows can be tapped to
 * drill down, and onBackPressed climbs back up to a parent department. The department chooser and
 * the person dialog change the filters, which the confirm button of the side panel applies.
 */
package com.galdalor.ruitian.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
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
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.View.BumenDialog;
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.model.Departments;
import com.galdalor.ruitian.model.Managers;
import com.galdalor.ruitian.model.VisitPlanReport;
import com.galdalor.ruitian.widget.WheelViewDialog;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Handles the date, department and person views through onClick. The side panel `you` holds the
 * filter controls and is shown or hidden by the top-right button, the cancel and confirm buttons,
 * and back.
 */
public class PinglvBiaoActivity extends BaseActivity implements View.OnClickListener {
    //组件
    private LinearLayout you;//右侧布局
    private TextView start_date;//开始时间
    private TextView end_date;//结束时间
    private ImageView start_date_i;//开始时间图标
    private ImageView end_date_i;//结束时间图标
    private TextView first;//标题栏第一列
    private TextView end1;//列的头2
    private TextView end2;//列的头3
    private TextView end3;//列的头4
    private TextView end4;//列的头5
    private LinearLayout neirong;//内容图标

    /**
     * These two filter rows are hidden in onCreate when the Save_type preference equals 1.
     */
    private LinearLayout bumen_l;//处理非总务部门无权遍历布局
    private LinearLayout renyuan_l;//处理非总务人员无权遍历布局

    private TextView bumen;//下拉条选中的部门
    private ImageView bumen_i;//下拉图标
    /**
     * Only its ID is used. -1 means every department in the DepartmentList preference. getMsg, the
     * row click handlers and onBackPressed all read and change it.
     */
    private Departments departments;//部门
    private DepartmentsChoese2 departmentsChoese2;//部门选择弹框
    private String department_Name;//下拉条选中的部门名称
    private int department_Id;//下拉条选中的部门id
    /**
     * Read as a comma-separated list of department ids where onBackPressed stops climbing and
     * leaves the screen.
     */
    private String ParentID2;//返回到顶的部门
    private BumenDialog bumenDialog;//处理非总务的部门，一级部门从本部门开始判断
    /**
     * Created on the main thread, so every view update from worker threads goes through it. what 1
     * means the report is loaded, 2 shows the text in obj as a toast, 3 means the person list was
     * reloaded, and 5 shows a "no more" toast.
     */
    private Handler myHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1://读取完成
                    try {
                        // Running totals for the header row: visits, people, and the sum of each
                        // row's average time.
                        float end2_text = 0;
                        int end1_text = 0;
                        float end4_text = 0;
                        if (vlist.size() > 0) {//有数据
                            for (int i = 0; i < vlist.size(); i++) {
                                end2_text += vlist.get(i).getVisitNum();//总拜访次数计算
                                end1_text += vlist.get(i).getNum();//总人数
                                end4_text += vlist.get(i).getAvgTime();//所有人的平均时长，这里之后平均
                                // Each result item becomes one row appended to neirong, so the
                                // rows keep the server's order.
                                loadMSG(vlist.get(i));//在该节点之后加一个节点
                            }
                            end1.setText(end1_text + "");
                            end2.setText((int) (end2_text) + "");
                            // Visits per day per row. For example, 30 visits over day = 5 across 2
                            // rows gives 30 / 5 / 2 = 3.0.
                            float end3_t = end2_text / day / vlist.size();
                            // Rounds to two decimals: 1.2345 becomes round(123.45) = 123, and 123
                            // / 100 gives 1.23.
                            end3_t = (float) (Math.round(end3_t * 100)) / 100;
                            end3.setText(end3_t + "");
                            // A plain mean of the rows' average times, not weighted by each row's
                            // visit count.
                            end4_text = end4_text / vlist.size();
                            end4_text = (float) (Math.round(end4_text * 100)) / 100;
                            end4.setText(end4_text + "");
                        }
                        //刷新完成
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Runs after the catch as well, so the loading spinner closes even if building
                    // the rows throws.
                    ProgressBar_Loading.dismiss(PinglvBiaoActivity.this);
                    break;
                case 2:
                    showCustomToast((String) msg.obj, false);
                    ProgressBar_Loading.dismiss(PinglvBiaoActivity.this);
                    break;
                case 3://人员列表信息获取完成msg
                    // A Save_type above 1 starts with no person chosen (id 0). Otherwise the
                    // logged-in user's galdalor_uid becomes the chosen person. Either way the name
                    // label is cleared.
                    if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) > 1) {
                        manager_Id = 0;
                    } else {

                        manager_Id = MyApplication.preferences.getInt("galdalor_uid", 0);//经理id
                    }
                    managers.setID(manager_Id);
                    manager_Name = "";
                    renyuan.setText(manager_Name);
                    // mLists2 is the same list object the adapter was built with, so it is
                    // refilled in place rather than reassigned. That way the person dialog shows
                    // the new department's people.
                    mLists2.clear();
                    mLists2.addAll(mLists);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 5:
                    showCustomToast("没有更多了...", false);
                    break;
            }
        }

        ;
    };
    /**
     * Replaced by getMsg's worker thread with the response results, then read on the main thread
     * in handler case 1.
     */
    private List<VisitPlanReport> vlist = new ArrayList<VisitPlanReport>();//拜访频次汇总列表
    private ImageView head_ig;//返回
    private TextView queding;//确定
    private TextView quxiao;//取消
    private DepartmentManager departmentManager;//部门管理类，用来获取部门名称
    private TextView renyuan;//人员
    private ImageView renyuan_i;//人员
    private Managers managers;//人员
    private String manager_Name;//人员名称
    private int manager_Id;//人员ID
    private List<Managers> mLists = new ArrayList<>();//人员列表
    private List<Managers> mLists2 = new ArrayList<>();//人员列表
    private MAdapter mAdapter;
    /**
     * Holds the Desc of the last response. loadMSG compares it with "Department" and "Manager" to
     * pick row colours and click behaviour.
     */
    private String types = "";//Department部门  Manager人员
    /**
     * Inclusive day count of the chosen range, set in getMsg. It divides visit counts to give
     * per-day averages.
     */
    private float day = 1;//拜访时间计算
    private ImageView top_right_button;//更多

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baifang_jilu);
        TranslucentUtils.setColor(this);
        bumen_l = (LinearLayout) findViewById(R.id.bumen_l);
        renyuan_l = (LinearLayout) findViewById(R.id.renyuan_l);
        departmentManager = DepartmentManager.getInstance(this);
        // Extras default to 0 when this screen is opened without a department or manager.
        department_Id = getIntent().getIntExtra("department", 0);//部门id
        bumenDialog = new BumenDialog(this, department_Id);
        ParentID2 = bumenDialog.getDepartment_list();
        manager_Id = getIntent().getIntExtra("manager", 0);//经理id
        departments = new Departments();
        // For Save_type 1 the department and person filters are not offered, so the first query
        // uses the ids from the intent.
        if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) == 1) {
            bumen_l.setVisibility(View.GONE);
            renyuan_l.setVisibility(View.GONE);
        }
        departments.setID(department_Id);
        managers = new Managers();
        managers.setID(manager_Id);
        head_ig = (ImageView) findViewById(R.id.head_ig);
        first = (TextView) findViewById(R.id.first);
        first.setText("名称");
        end1 = (TextView) findViewById(R.id.end1);
        end2 = (TextView) findViewById(R.id.end2);
        end3 = (TextView) findViewById(R.id.end3);
        end4 = (TextView) findViewById(R.id.end4);
        neirong = (LinearLayout) findViewById(R.id.neirong);
        head_ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        quxiao = (TextView) findViewById(R.id.quxiao);
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                you.startAnimation(mRHiddenAction);
                you.setVisibility(View.GONE);
            }
        });
        queding = (TextView) findViewById(R.id.queding);
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isday()) {
                    you.startAnimation(mRHiddenAction);
                    you.setVisibility(View.GONE);
                    //请求
                    getMsg(departments.getID(), managers.getID());
                }
            }
        });
        you = (LinearLayout) findViewById(R.id.you);
        start_date = (TextView) findViewById(R.id.start_date);
        end_date = (TextView) findViewById(R.id.end_date);
        start_date_i = (ImageView) findViewById(R.id.start_date_i);
        end_date_i = (ImageView) findViewById(R.id.end_date_i);

        //部门选择
        bumen = (TextView) findViewById(R.id.bumen);
        // The DepartmentList preference is split on commas into ids. With more than one id, the
        // start view becomes all departments (-1), overriding the intent's department.
        String dp = MyApplication.preferences.getString("DepartmentList", "");
        List<Integer> list = new ArrayList<Integer>();
        String[] dps = dp.split(",");
        for (int i = 0; i < dps.length; i++) {
            list.add(Integer.parseInt(dps[i]));
        }
        if (list.size() > 1) {
            departments.setID(-1);
        }
        // The department decides whose people fill the person list. "All departments" uses the
        // whole DepartmentList string, and a single department uses only its managers.
        if (departments.getID() == -1) {
            mLists2 = departmentManager.getmManagerm(MyApplication.preferences.getString("DepartmentList", ""));
            department_Name = "所有部门";
            bumen.setText(department_Name);
        } else {
            mLists2 = departmentManager.getmManagers(departments.getID(), false);
            department_Name = departmentManager.getDepartment(departments.getID());
            bumen.setText(department_Name);
        }
        // The adapter keeps a reference to mLists2, which handler case 3 later refills.
        mAdapter = new MAdapter(mLists2);
        mAdapter.notifyDataSetChanged();
        // The chooser receives the permitted department ids and the starting department. Picking
        // one updates the label and the filter but does not rerun the report.
        departmentsChoese2 = new DepartmentsChoese2(this, list, department_Id);
        departmentsChoese2.setSubmitClickListener(new DepartmentsChoese2.SubmitClickListener() {
            @Override
            public void onclick(int departmentId, String departmentName) {
                department_Name = departmentName;
                department_Id = departmentId;
                bumen.setText(departmentName);
                departments.setID(departmentId);
                // The person list is fetched off the main thread into mLists. Message 3 then
                // copies it into mLists2 and resets the chosen person.
                new Thread() {
                    @Override
                    public void run() {
                        if (departments.getID() == -1) {//部门是所有部门
                            mLists = departmentManager.getmManagerm(MyApplication.preferences.getString("DepartmentList",
                                    ""));//获取该部门下人员列表，当前经理和子级经理
                        } else {
                            mLists = departmentManager.getmManagers(departments.getID(), false);//获取该部门下人员列表，仅当前经理
                        }
                        myHandler.sendEmptyMessage(3);
                    }
                }.start();
            }

            @Override
            public void dismiss() {

            }
        });
        //人员选择

        renyuan = (TextView) findViewById(R.id.renyuan);
        renyuan_i = (ImageView) findViewById(R.id.renyuan_i);
        bumen_i = (ImageView) findViewById(R.id.bumen_i);

        /**
         * 获取系统当前日期
         */
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        // This local day shadows the day field and is used only for the default date texts.
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Date extras are shown as given. Otherwise both dates default to today in the
        // "yyyy年MM月dd日" form that loadDay, getMsg and isday parse.
        if (getIntent().hasExtra("start")) {
            start_date.setText(getIntent().getStringExtra("start"));
        } else {
            start_date.setText("" + year + "年" + formatDate(month) + "月" + formatDate(day) + "日");
        }
        if (getIntent().hasExtra("end")) {
            end_date.setText(getIntent().getStringExtra("end"));
        } else {
            end_date.setText("" + year + "年" + formatDate(month) + "月" + formatDate(day) + "日");
        }


        start_date_i = (ImageView) findViewById(R.id.start_date_i);
        end_date_i = (ImageView) findViewById(R.id.end_date_i);
        top_right_button = (ImageView) findViewById(R.id.top_right_button);
        top_right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        renyuan.setOnClickListener(this);
        renyuan_i.setOnClickListener(this);
        // The first load runs with the starting filters, without the isday check used by the
        // confirm button.
        getMsg(departments.getID(), managers.getID());
    }

    //计算时间差
    public long loadDay() {
        // Stays 1 when parsing fails, so callers never receive an unset value.
        long diff = 1;
        DateFormat df = null;
        try {
            String s1 = start_date.getText().toString();
            String s2 = end_date.getText().toString();
            df = new SimpleDateFormat("yyyy年MM月dd日");
            Date d1 = df.parse(s1);
            Date d2 = df.parse(s2);

            // Days from start to end, both counted, e.g. the 1st to the 5th gives 5. If either text
            // fails to parse, the initial 1 is returned.
            diff = (d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24) + 1;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diff;
    }

    /**
     * 顶级部门和人员筛选
     *
     * @param did
     * @param mid
     */

    //用于请求数据
    private void getMsg(int did, int mid) {
        // day is never zero because it divides visit counts.
        day = (loadDay() == 0) ? 1 : loadDay();
        // Rows from the previous query are removed before the new request.
        neirong.removeAllViews();
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 1541));
        // For -1 the whole DepartmentList string is sent. Otherwise only the one department id is
        // sent.
        if (did == -1) {
            zjRequest.setDepartmentList(MyApplication.preferences.getString("DepartmentList", ""));
        } else {
            zjRequest.setDepartmentList("" + did);
        }
        zjRequest.setManager_ID(mid);
        //开始日期#结束日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String time = formatter.format(DateUtil.str2Date(start_date.getText().toString(), "yyyy年MM月dd日"));
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");
        String time2 = formatter2.format(DateUtil.str2Date(end_date.getText().toString(), "yyyy年MM月dd日"));
        // The date range is sent as "yyyyMMdd#yyyyMMdd", start first.
        zjRequest.setFilter(time + "#" + time2);


        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(拜访频次)jsonString:", json);
        //动画
        ProgressBar_Loading.showProgressBar(this, true, "载入中...");
        // The network call and JSON parsing run here. Results reach the views only through
        // myHandler messages 1 and 2.
        new Thread() {
            @Override
            public void run() {

                try {
                    String jsonString = DataUtil.callWebService("GetVisitAvgReport", json);
                    // A null reply is treated as a timeout and reported through message 2.
                    if (jsonString != null) {
                        L.e("(拜访频次)json:"+jsonString);
                        Type type = new TypeToken<ZJResponse<VisitPlanReport>>() {
                        }.getType();
                        ZJResponse<VisitPlanReport> zjResponse = JsonUtil.fromJson(jsonString,
                                type);
                        // Desc is stored before the code check. On success it names the row type,
                        // and on failure the same text becomes the toast.
                        types = zjResponse.getDesc().toString();
                        if (zjResponse.getCode() == 0) {
                            vlist.clear();
                            // The list is replaced by the response's own list, which handler case
                            // 1 then iterates.
                            vlist = zjResponse.getResults();
                            //读取完毕
                            myHandler.sendEmptyMessage(1);
                        } else {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = zjResponse.getDesc();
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
            }
        }.start();
    }

    //加载信息节点
    private void loadMSG(final VisitPlanReport visitPlanReport) {
        // One row per result item. The columns are name, customer count, visit count, visits per
        // day and average time.
        LinearLayout baobiao = (LinearLayout) getLayoutInflater().inflate(R.layout.baobiao_p, null);
        TextView text1 = (TextView) baobiao.findViewById(R.id.text1);
        TextView text2 = (TextView) baobiao.findViewById(R.id.text2);
        TextView text3 = (TextView) baobiao.findViewById(R.id.text3);
        TextView text4 = (TextView) baobiao.findViewById(R.id.text4);
        TextView text5 = (TextView) baobiao.findViewById(R.id.text5);
        text1.setText(visitPlanReport.getName());
        // Blue marks the columns that react to taps. On department rows both the name and the
        // visit count react, and on manager rows only the visit count reacts.
        if (types.equals("Department")) {
            text1.setTextColor(Color.parseColor("#46a9eb"));
            text3.setTextColor(Color.parseColor("#46a9eb"));
        } else if (types.equals("Manager")) {
            text1.setTextColor(Color.parseColor("#000000"));
            text3.setTextColor(Color.parseColor("#46a9eb"));
        } else {
            text1.setTextColor(Color.parseColor("#000000"));
            text3.setTextColor(Color.parseColor("#000000"));
        }
        // Tapping a department name drills into that department with no person filter. The
        // previous department is not saved, so onBackPressed climbs back through getParentID.
        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (types.equals("Department")) {
                    department_Id = visitPlanReport.getID();
                    departments.setID(department_Id);
                    getMsg(department_Id, 0);
                }
            }
        });
        // Opens PinglvLieActivity with the same date texts and the row's id as a department or
        // manager extra. For any other type the tap does nothing.
        text3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PinglvBiaoActivity.this, PinglvLieActivity.class);
                i.putExtra("start", "" + start_date.getText().toString());
                i.putExtra("end", "" + end_date.getText().toString());
                if (types.equals("Department")) {
                    i.putExtra("department", visitPlanReport.getID());
                } else if (types.equals("Manager")) {
                    i.putExtra("manager", visitPlanReport.getID());
                } else {
                    return;
                }
                startActivity(i);
            }
        });
        //列表数据
        text2.setText(visitPlanReport.getNum() + "");//客户总数
        text3.setText(visitPlanReport.getVisitNum() + "");//拜访总数
        // Per-day average for this row. For example, 12 visits over day = 5 gives 2.4.
        float visitAvg = visitPlanReport.getVisitNum() / day;
        visitAvg = (float) (Math.round(visitAvg * 100)) / 100;
        text4.setText(visitAvg + "");//平均拜访频次
        // The average time is shown exactly as received, unlike the rounded header value.
        text5.setText(visitPlanReport.getAvgTime() + "");
        neirong.addView(baobiao);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the filter panel. Then, while the current department is not in
        // ParentID2, it reloads the parent department with no person filter. Only after that does
        // it leave the screen.
        if (you.getVisibility() == View.VISIBLE) {
            you.startAnimation(mRHiddenAction);
            you.setVisibility(View.GONE);
        } else if (departments.getID() != -1) {
            // Commas are wrapped around both sides so that id 3 does not match inside 13. For
            // example, with ParentID2 "3,7" and current id 13, ",3,7," lacks ",13,", so the parent
            // of 13 is loaded.
            if (!("," + ParentID2 + ",").contains("," + departments.getID() + ",")) {
                LogUtil.e("departments.getID()" + departments.getID());
                department_Id = departmentManager.getParentID(departments.getID());
                departments.setID(department_Id);
                getMsg(departments.getID(), 0);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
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
        }
    }

    /**
     * The picker always opens at today's date, not at the date already shown. The chosen date is
     * written back into the given TextView in the "yyyy年MM月dd日" form.
     */
    void getDate(final TextView textView) {
        /**
         * 获取系统当前日期
         */
        Calendar c = Calendar.getInstance();
        Log.i("text", textView.getText().toString());

        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months count from 0, hence the +1 before formatting.
                textView.setText(year + "年" + formatDate(monthOfYear + 1) + "月" + formatDate(dayOfMonth) + "日");
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)).show();


    }

    /**
     * Checks that the end date is not before the start date by reading fixed positions of
     * "yyyy年MM月dd日": year at 0-4, month at 5-7, day at 8-10. A month with a leading zero is read
     * from its second digit only. It returns false and shows a toast for an invalid range. A
     * same-day range is valid.
     */
    boolean isday() {
        int nian = Integer.parseInt(end_date.getText().toString().substring(0, 4));
        int yue;
        if (end_date.getText().toString().substring(5, 6).equals("0")) {
            yue = Integer.parseInt(end_date.getText().toString().substring(6, 7));
        } else {
            yue = Integer.parseInt(end_date.getText().toString().substring(5, 7));
        }
        int ri = Integer.parseInt(end_date.getText().toString().substring(8, 10));
        int year = Integer.parseInt(start_date.getText().toString().substring(0, 4));
        int month;
        if (start_date.getText().toString().substring(5, 6).equals("0")) {
            month = Integer.parseInt(start_date.getText().toString().substring(6, 7));
        } else {
            month = Integer.parseInt(start_date.getText().toString().substring(5, 7));
        }
        int day = Integer.parseInt(start_date.getText().toString().substring(8, 10));

        if (nian == year) {//年份一样

            if (yue > month) {//但是月份在后

            } else if (yue == month) {//月份也一样
                if (ri > day) {//但是天数在后
                    LogUtil.e("TAGS", "进入ri > day" + ri + " " + day);
                } else if (ri == day) {//天数也一样
                    LogUtil.e("TAGS", "进入ri = day" + ri + " " + day);

                } else {//天数在前，不合理
                    showCustomToast("时间不合理", false);
                    return false;
                }
            } else {
                //月份在前，不合理
                showCustomToast("时间不合理", false);
                return false;
            }
        } else if (nian > year) {//结束年大于开始年，合理
        } else {//结束年小于开始年，不合理
            showCustomToast("时间不合理", false);
            return false;
        }


        return true;
    }

    //人员选择
    private void renyuan() {
        // Builds the person dialog on the shared adapter. Taps only change manager_Id and
        // manager_Name. Submit copies them into managers and the label, and the report reruns only
        // when the panel's confirm button is pressed.
        View mView = getLayoutInflater().inflate(R.layout.peisongshang, null);
        TextView textView = (TextView) mView.findViewById(R.id.title);
        textView.setGravity(Gravity.CENTER);
        ImageView view = (ImageView) mView.findViewById(R.id.back);
        view.setVisibility(View.GONE);
        textView.setText("人员");
        final ListView mListView = (ListView) mView.findViewById(R.id.p_list);
        mListView.setAdapter(mAdapter);
        final Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
        final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping the already chosen person clears the choice (id 0, empty name). Any
                // other tap selects that person.
                if (manager_Id == mLists2.get(position).getID()) {
                    manager_Id = 0;
                    manager_Name = "";
                } else {
                    manager_Id = mLists2.get(position).getID();
                    manager_Name = mLists2.get(position).getRealName();
                }
                // Redraws the list so the check mark follows manager_Id.
                mAdapter.notifyDataSetChanged();
            }
        });
        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelViewDialog.dismiss();
                managers.setID(manager_Id);
                renyuan.setText(manager_Name);
            }
        });
        final ImageView view1 = (ImageView) mView.findViewById(R.id.closs);
        final Button mCloseView = (Button) mView.findViewById(R.id.p_close);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelViewDialog.dismiss();
            }
        });
        wheelViewDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Lists people by real name, with a check mark on the row whose ID equals manager_Id.
     * getItemId returns the position, not the person's id.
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int p = position;
            // Rows are inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_distributor, parent, false);
            }

            TextView mTimeView = ViewHolder.get(convertView, R.id.distributor_name);
            ImageView mCheckBox = ViewHolder.get(convertView, R.id.distributor_choose);

            mTimeView.setText(mList.get(position).getRealName());
            // INVISIBLE rather than GONE keeps the check mark's space, so names stay aligned
            // whether or not they are chosen.
            if (manager_Id == mList.get(p).getID()) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }
}
