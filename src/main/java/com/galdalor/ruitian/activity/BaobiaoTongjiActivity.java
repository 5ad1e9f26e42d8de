/*
 * Shows a visit-plan report for a date range and a department or person filter, with one row per
 * result and a totals line. onCreate sets the filters from intent extras and preferences and calls
 * getMsg. getMsg sends the "GetVisitPlanReport" web-service call on a worker thread and passes
 * every outcome to myHandler. On the main thread, myHandler sums the rows and calls loadMSG for
 * each one. The response's Desc string, kept in types, sets each row's colours and what its clicks
 * do: department rows reload the report for that department, and the count cells open
 * BaobiaoJiluActivity. onBackPressed climbs back up the department tree.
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
import com.galdalor.ruitian.model.VisitAvgModel;
import com.galdalor.ruitian.widget.WheelViewDialog;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BaobiaoTongjiActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the rows of the latest successful response. The worker thread in getMsg replaces it,
     * and handler case 1 reads it after the message arrives.
     */
    private List<VisitAvgModel> vlist = new ArrayList<VisitAvgModel>();
    private TextView start_date;//开始日期
    private TextView end_date;//结束日期
    private TextView bumen;//部门
    private TextView renyuan;//人员
    private DepartmentsChoese2 departmentsChoese2;
    /**
     * Starts from the intent extra "department", or 0 when that extra is absent. The department
     * picker and department-row clicks change it.
     */
    private int department_Id;
    private String department_Name;
    /**
     * The person currently picked in the people list, where 0 means nobody. MAdapter compares each
     * row against it to show the check mark.
     */
    private int manager_Id;
    private String manager_Name;
    private TextView first;
    private TextView end1;
    private TextView end4;
    private TextView end2;
    private TextView end3;
    private LinearLayout neirong;
    private ImageView head_ig;
    private LinearLayout you;
    private ImageView start_date_i;
    private ImageView end_date_i;
    private TextView queding;
    private TextView quxiao;
    private ImageView bumen_i;
    private ImageView renyuan_i;
    /**
     * Its ID is the department filter sent by getMsg. The value -1 stands for every ID in the
     * "DepartmentList" preference.
     */
    private Departments departments = new Departments();
    private DepartmentManager departmentManager;
    /**
     * Filled on a worker thread after a department change. Handler case 3 then copies it into
     * mLists2 on the main thread.
     */
    private List<Managers> mLists = new ArrayList<Managers>();
    /**
     * The same list object MAdapter holds, so after the adapter exists it is only changed in place
     * with clear/addAll.
     */
    private List<Managers> mLists2 = new ArrayList<Managers>();
    /**
     * Its ID is the person filter passed to getMsg on the initial load and on confirm.
     */
    private Managers managers = new Managers();
    private MAdapter mAdapter;
    private ImageView top_right_button;
    private BumenDialog bumenDialog;
    /**
     * Read in onBackPressed as a comma-separated list of department IDs at which climbing to a
     * parent department stops.
     */
    private String ParentID2;
    private LinearLayout bumen_l;
    private LinearLayout renyuan_l;
    /**
     * Desc of the last response. loadMSG and onBackPressed compare it with "Department", "Manager"
     * and "Member". It starts empty, so before any response it matches none of these.
     */
    private String types = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baifang_pinglv);
        TranslucentUtils.setColor(this);

        bumen_l = (LinearLayout) findViewById(R.id.bumen_l);
        renyuan_l = (LinearLayout) findViewById(R.id.renyuan_l);


        departmentManager = DepartmentManager.getInstance(this);
        department_Id = getIntent().getIntExtra("department", 0);
        // The dialog is built for the starting department here only so that its department list
        // can be read on the next line.
        bumenDialog = new BumenDialog(this, department_Id);
        ParentID2 = bumenDialog.getDepartment_list();


        manager_Id = getIntent().getIntExtra("manager", 0);


        // A "Save_type" value of 1 hides both the department and person filter rows. The string is
        // parsed as an integer, and the default is "0".
        if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) == 1) {
            bumen_l.setVisibility(View.GONE);
            renyuan_l.setVisibility(View.GONE);
        }


        departments.setID(department_Id);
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
                // Cancel only hides the filter panel. The chosen dates and IDs stay in place and
                // no reload happens.
                you.startAnimation(mRHiddenAction);
                you.setVisibility(View.GONE);
            }
        });
        queding = (TextView) findViewById(R.id.queding);
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel closes and the report reloads only when isday accepts the date range,
                // so an end date before the start date keeps the panel open.
                if (isday()) {
                    you.startAnimation(mRHiddenAction);
                    you.setVisibility(View.GONE);
                    getMsg(departments.getID(), managers.getID());
                }
            }
        });
        // The listeners above read this field only when clicked, so assigning it after creating
        // them is fine.
        you = (LinearLayout) findViewById(R.id.you);

        start_date = (TextView) findViewById(R.id.start_date);
        end_date = (TextView) findViewById(R.id.end_date);
        start_date_i = (ImageView) findViewById(R.id.start_date_i);
        end_date_i = (ImageView) findViewById(R.id.end_date_i);
        bumen = (TextView) findViewById(R.id.bumen);

        String dp = MyApplication.preferences.getString("DepartmentList", "");

        List<Integer> list = new ArrayList<>();

        // The preference is split on commas and each part is parsed as an integer. For example,
        // "3,7" gives the list [3, 7].
        String[] dps = dp.split(",");

        for (int i = 0; i < dps.length; i++) {
            list.add(Integer.parseInt(dps[i]));
        }

        // With more than one allowed department, the filter becomes -1, meaning all of them, even
        // if the intent named one department.
        if (list.size() > 1) {
            departments.setID(-1);
        }

        // Loads the initial people list and label to match the filter, either for all listed
        // departments or for the single department.
        if (departments.getID() == -1) {
            mLists2 = departmentManager.getmManagerm(MyApplication.preferences.getString("DepartmentList", ""));
            department_Name = "所有部门";
            bumen.setText(department_Name);
        } else {
            mLists2 = departmentManager.getmManagers(departments.getID(), false);
            department_Name = departmentManager.getDepartment(departments.getID());
            bumen.setText(department_Name);
        }


        // The adapter keeps this exact list object, which is why case 3 later refills it instead
        // of replacing it.
        mAdapter = new MAdapter(mLists2);
        mAdapter.notifyDataSetChanged();

        //部门选择

        departmentsChoese2 = new DepartmentsChoese2(this, list, department_Id);
        // Picking a department updates the label and filter at once. The people lookup runs off
        // the main thread, and case 3 applies it.
        departmentsChoese2.setSubmitClickListener(new DepartmentsChoese2.SubmitClickListener() {
            @Override
            public void onclick(int departmentId, String departmentName) {
                department_Name = departmentName;
                department_Id = departmentId;
                bumen.setText(departmentName);
                departments.setID(departmentId);
                new Thread() {
                    public void run() {
                        if (departments.getID() == -1) {
                            mLists = departmentManager.getmManagerm(MyApplication.preferences.getString("DepartmentList", ""));
                        } else {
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
        renyuan_i = (ImageView) findViewById(R.id.renyuan_i);
        bumen_i = (ImageView) findViewById(R.id.bumen_i);

        //获得本地日期
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so 1 is added before formatting.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);


        // Dates passed in through the extras must use the same yyyy年MM月dd日 text form, because
        // getMsg and isday parse the displayed text.
        if (getIntent().hasExtra("start")) {
            start_date.setText(getIntent().getStringExtra("start"));
        } else {
            start_date.setText(year + "年" + formatDate(month) + "月" + formatDate(day) + "日");
        }
        if (getIntent().hasExtra("end")) {
            end_date.setText(getIntent().getStringExtra("end"));
        } else {
            end_date.setText(year + "年" + formatDate(month) + "月" + formatDate(day) + "日");
        }


        start_date_i = (ImageView) findViewById(R.id.start_date_i);
        end_date_i = (ImageView) findViewById(R.id.end_date_i);
        top_right_button = (ImageView) findViewById(R.id.top_right_button);

        top_right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top-right button toggles the filter panel and plays the matching show or
                // hide animation.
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

        // The first load uses the intent's department, or -1 when several departments are allowed,
        // together with the intent's manager.
        getMsg(departments.getID(), managers.getID());
    }


    //获取拜访统计数据

    private void getMsg(int did, int mid) {
        // Old rows are removed before the request, so rows from an earlier filter never mix with
        // new ones.
        neirong.removeAllViews();

        final ZJRequest zjRequest = new ZJRequest<>();
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 1541));
        // -1 sends the whole comma list from the preference, and any other value sends that single
        // ID as a string.
        if (did == -1) {
            zjRequest.setDepartmentList(MyApplication.preferences.getString("DepartmentList", ""));
        } else {
            zjRequest.setDepartmentList("" + did);
        }
        zjRequest.setManager_ID(mid);
        // Both displayed dates are turned into yyyyMMdd and joined as "start#end" for the request
        // filter.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String time = formatter.format(DateUtil.str2Date(start_date.getText().toString(), "yyyy年MM月dd日"));
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");
        String time2 = formatter2.format(DateUtil.str2Date(end_date.getText().toString(), "yyyy年MM月dd日"));
        zjRequest.setFilter(time + "#" + time2);
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(拜访频率)jsonString:", json);
        // The progress bar shown here is dismissed by handler case 1 or case 2, whichever the
        // worker thread sends.
        ProgressBar_Loading.showProgressBar(this, true, "载入中...");
        // The network call runs on its own thread. UI changes are passed back through myHandler,
        // since views may only be touched on the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    String jsonString = DataUtil
                            .callWebService("GetVisitPlanReport", json);
                    // A null reply is reported as a timeout through the same error message (what =
                    // 2) that a failure code uses.
                    if (jsonString != null) {
                        L.e("(拜访统计)json:" + jsonString);

                        Type type = new TypeToken<ZJResponse<VisitAvgModel>>() {
                        }.getType();
                        final ZJResponse<VisitAvgModel> zjResponse = (ZJResponse<VisitAvgModel>) JsonUtil.fromJson(jsonString, type);
                        // types takes Desc before the code check. On success it names the report
                        // level, and on failure the same text is shown in the toast.
                        types = zjResponse.getDesc().toString();//标识符
                        // Code 0 means success, and any other code sends Desc as the error text.
                        if (zjResponse.getCode() == 0) {
                            vlist.clear();
                            vlist = zjResponse.getResults();
                            myHandler.sendEmptyMessage(1);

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
     * Created on the main thread, so its messages run there. what 1 renders vlist, 2 shows msg.obj
     * as a toast, 3 applies a new people list and 5 shows a fixed toast.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case 1:
                    try {
                        // Totals add up as floats and are cut to int only for display.
                        float Num = 0;
                        float VisitNum = 0;
                        // With an empty result no rows are added, and the total fields are set
                        // to zero.
                        if (vlist.size() > 0) {

                            for (int i = 0; i < vlist.size(); i++) {
                                Num = Num + vlist.get(i).getNum();
                                VisitNum = VisitNum + vlist.get(i).getVisitNum();
                                loadMSG(vlist.get(i));
                            }

                            end1.setText("" + (int) Num);
                            end2.setText("" + (int) VisitNum);
                            end3.setText("" + (int) (Num - VisitNum));

                            // The Num == 0 check stops 0/0 from showing NaN. Example: Num 3 and
                            // VisitNum 2 give 66.666…, then round(6666.6…) = 6667, and 6667/100 =
                            // 66.67, shown as "66.67%".
                            float b = 0;
                            if (Num == 0) {
                                b = 0;
                            } else {
                                b = VisitNum / Num * 100;
                            }

                            b = (float) (Math.round(b * 100)) / 100;
                            end4.setText(b + "%");

                        } else {
                            end1.setText("0");
                            end2.setText("0");
                            end3.setText("0");
                            end4.setText("0.0%");
                        }


                    } catch (final Exception e) {
                        e.printStackTrace();

                    }

                    ProgressBar_Loading.dismiss(BaobiaoTongjiActivity.this);
                    break;

                case 2:
                    showCustomToast((String) msg.obj, false);
                    ProgressBar_Loading.dismiss(BaobiaoTongjiActivity.this);
                    break;
                case 3:

                    // After a department change, a "Save_type" above 1 clears the person filter to
                    // 0. Otherwise the filter falls back to the "galdalor_uid" preference.
                    if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) > 1) {
                        manager_Id = 0;
                    } else {
                        manager_Id = MyApplication.preferences.getInt("galdalor_uid", 0);
                    }

                    managers.setID(manager_Id);
                    manager_Name = "";
                    renyuan.setText(manager_Name);
                    // Refilling mLists2 in place lets the adapter, which holds this same object,
                    // show the new people after notifyDataSetChanged.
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
     * Inflates one report row, colours it by level, attaches its click handlers and appends it to
     * neirong. Handler case 1 calls it once per result.
     */
    private void loadMSG(final VisitAvgModel visitPlanReport) {
        LinearLayout baobiao = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.baobiao_p, null);
        TextView text1 = (TextView) baobiao.findViewById(R.id.text1);
        TextView text2 = (TextView) baobiao.findViewById(R.id.text2);
        TextView text3 = (TextView) baobiao.findViewById(R.id.text3);
        TextView text4 = (TextView) baobiao.findViewById(R.id.text4);
        TextView text5 = (TextView) baobiao.findViewById(R.id.text5);
        text1.setText(visitPlanReport.getName());

        // Blue marks the cells whose clicks do something at this level: the name for departments,
        // and the visited and remaining counts for departments and managers.
        if (types.equals("Department")) {//部门
            text1.setTextColor(Color.parseColor("#46a9eb"));
            text3.setTextColor(Color.parseColor("#46a9eb"));
            text4.setTextColor(Color.parseColor("#46a9eb"));
        } else if (types.equals("Manager")) {//人员
            text1.setTextColor(Color.parseColor("#000000"));
            text3.setTextColor(Color.parseColor("#46a9eb"));
            text4.setTextColor(Color.parseColor("#46a9eb"));

        } else {//最底层
            text1.setTextColor(Color.parseColor("#000000"));
            text3.setTextColor(Color.parseColor("#000000"));
            text4.setTextColor(Color.parseColor("#000000"));
        }


        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only department rows drill down. The report reloads for that department with no
                // person filter, and onBackPressed can later climb back to the parent.
                if (types.equals("Department")) {
                    department_Id = visitPlanReport.getID();
                    departments.setID(department_Id);
                    getMsg(department_Id, 0);
                }
            }
        });


        // The visited-count cell opens BaobiaoJiluActivity with Flag 1, and the remaining-count
        // cell below uses Flag 0. Rows at any other level return before starting anything.
        text3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BaobiaoTongjiActivity.this,
                        BaobiaoJiluActivity.class);
                if (types.equals("Department")) {
                    i.putExtra("department", visitPlanReport.getID());
                } else if (types.equals("Manager")) {
                    i.putExtra("manager", visitPlanReport.getID());
                } else {
                    return;
                }

                // The dates go as displayed text under "start" and "end", the same keys onCreate
                // reads from its own intent.
                i.putExtra("start", start_date.getText().toString());
                i.putExtra("end", end_date.getText().toString());
                i.putExtra("Flag", 1);
                startActivity(i);
            }
        });

        text4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BaobiaoTongjiActivity.this,
                        BaobiaoJiluActivity.class);
                if (types.equals("Department")) {
                    i.putExtra("department", visitPlanReport.getID());
                } else if (types.equals("Manager")) {
                    i.putExtra("manager", visitPlanReport.getID());
                } else {
                    return;
                }

                i.putExtra("start", start_date.getText().toString());
                i.putExtra("end", end_date.getText().toString());
                i.putExtra("Flag", 0);
                startActivity(i);
            }
        });


        text2.setText("" + visitPlanReport.getNum());
        text3.setText("" + visitPlanReport.getVisitNum());
        // The remaining count is plan minus visited, cut to an integer. For example, 5 planned and
        // 3 visited show "2".
        float PlanNum = visitPlanReport.getNum();
        float VisitNum = visitPlanReport.getVisitNum();
        text4.setText("" + (int) (PlanNum - VisitNum));

        L.e(visitPlanReport.getNum() + "/" + visitPlanReport.getVisitNum());

        // Uses the same zero check and two-decimal rounding as the totals line.
        float b = 0;
        if (PlanNum == 0) {
            b = 0;
        } else {
            b = VisitNum / PlanNum * 100;
        }
        b = (float) (Math.round(b * 100)) / 100;
        text5.setText(b + "%");
        neirong.addView(baobiao);
    }


    /**
     * Steps tried in order. First, an open filter panel closes. Next, for "Save_type" above 1 at
     * the "Member" level, the person filter is cleared and the same department reloads. Next, the
     * filter moves to the parent department unless it is -1 or listed in ParentID2. Only after all
     * these does the activity close.
     */
    @Override
    public void onBackPressed() {
        if (you.getVisibility() == View.VISIBLE) {
            you.startAnimation(mRHiddenAction);
            you.setVisibility(View.GONE);
        } else if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) > 1 && types.equals("Member")) {
            manager_Id = 0;
            managers.setID(manager_Id);

            getMsg(departments.getID(), 0);
        } else if (departments.getID() != -1 && !("," + ParentID2 + ",").contains("," + departments.getID() + ",")) {

            department_Id = departmentManager.getParentID(departments.getID());
            departments.setID(department_Id);

            getMsg(departments.getID(), 0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the date, department and person views registered in onCreate. The start and end date
     * fields and their icons open the date picker.
     */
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
     * The picker always opens on today's date, whatever the field shows. The chosen month is
     * zero-based, so 1 is added before writing it back in the yyyy年MM月dd日 form.
     */
    void getDate(final TextView textView) {
        /**
         * 使用Calendar类来获取time类
         */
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
     * Reads both dates at fixed positions: year at 0–4, month at 5–7 and day at 8–10, which
     * assumes two-digit month and day. It returns true when the end date is on or after the start
     * date, and otherwise shows a toast and returns false.
     */
    boolean isday() {
        int nian = Integer.parseInt(end_date.getText().toString().substring(0, 4));
        int yue = 0;
        // A leading '0' in the month is skipped by parsing only the second digit, so "05" becomes
        // 5.
        if (end_date.getText().toString().substring(5, 6).equals("0")) {
            yue = Integer.parseInt(end_date.getText().toString().substring(6, 7));
        } else {
            yue = Integer.parseInt(end_date.getText().toString().substring(5, 7));
        }
        int ri = Integer.parseInt(end_date.getText().toString().substring(8, 10));
        int year = Integer.parseInt(start_date.getText().toString().substring(0, 4));
        int month = 0;
        if (start_date.getText().toString().substring(5, 6).equals("0")) {
            month = Integer.parseInt(start_date.getText().toString().substring(6, 7));
        } else {
            month = Integer.parseInt(start_date.getText().toString().substring(5, 7));
        }
        int day = Integer.parseInt(start_date.getText().toString().substring(8, 10));
        if (nian == year) {
            if (yue > month) {
                return true;
            } else {
                if (yue == month) {
                    if (ri > day) {
                        LogUtil.e("TAGS", "进入ri > day" + ri + " " + day);
                        return true;
                    }
                    if (ri == day) {
                        LogUtil.e("TAGS", "进入ri = day" + ri + " " + day);
                        return true;
                    }
                    showCustomToast("时间不合理", false);
                    return false;
                } else {
                    showCustomToast("时间不合理", false);
                    return false;
                }
            }
        } else if (nian > year) {
            return true;
        } else {
            showCustomToast("时间不合理", false);
            return false;
        }
    }

    /**
     * Builds the people chooser on the shared mAdapter. Tapping the person already selected clears
     * the choice (ID 0, empty name), and tapping anyone else selects them.
     */
    private void renyuan() {
        View mView = getLayoutInflater().inflate(R.layout.peisongshang, null);
        TextView textView = (TextView) mView.findViewById(R.id.title);
        textView.setGravity(Gravity.CENTER);
        ((ImageView) mView.findViewById(R.id.back)).setVisibility(View.GONE);
        textView.setText("人员");
        ListView mListView = (ListView) mView.findViewById(R.id.p_list);
        mListView.setAdapter(mAdapter);
        Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
        final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {

                if (manager_Id == mLists2.get(position).getID()) {
                    manager_Id = 0;
                    manager_Name = "";
                } else {
                    manager_Id = mLists2.get(position).getID();
                    manager_Name = mLists2.get(position).getRealName();
                }
                // The tap changes manager_Id right away. The list redraws so that only the
                // matching row shows its check mark.
                mAdapter.notifyDataSetChanged();
            }

        });

        // Only submit copies the choice into the person filter and its label. Close dismisses
        // without doing that, but manager_Id keeps the tapped value.
        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelViewDialog.dismiss();
                managers.setID(manager_Id);
                renyuan.setText(manager_Name);
            }
        });
        ImageView view1 = (ImageView) mView.findViewById(R.id.closs);
        Button mCloseView = (Button) mView.findViewById(R.id.p_close);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelViewDialog.dismiss();
            }
        });
        wheelViewDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Lists the people by real name for the chooser. It works on the same list object as mLists2.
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
            // Rows have no stable IDs, so the position is used.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and only a missing one is inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_distributor, parent, false);
            }

            TextView mTimeView = ViewHolder.get(convertView, R.id.distributor_name);
            ImageView mCheckBox = ViewHolder.get(convertView, R.id.distributor_choose);
            mTimeView.setText(mList.get(position).getRealName());
            // INVISIBLE rather than GONE keeps the check mark's space, so the names stay lined up.
            if (manager_Id == mList.get(position).getID()) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }
}
