/*
 * Shows a monthly percentage report as a scrollable grid and lets the user filter it by month,
 * department and staff member. getMsg builds a request from the current filters, calls the web
 * service on a worker thread and posts the reply to myHandler. On the main thread myHandler takes
 * the grid's columns from the first result row and runs loadTaitou, loadShoulie, loadShoulie2 and
 * loadNeirong in that order. The grid has a header row, a frozen name column, a frozen Num column,
 * a body and a totals row, and scroll listeners keep these parts aligned. Filters live in
 * departments, managers, accord and the start_date label, and the reply's Desc value, kept in
 * type, decides whether row names drill down and how the back key steps up.
 */
package com.galdalor.ruitian.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DataUtil;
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
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.model.Departments;
import com.galdalor.ruitian.model.Managers;
import com.galdalor.ruitian.model.Order_GoodsList;
import com.galdalor.ruitian.widget.WheelViewDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the shared click listener for the month, department and staff pickers; every other view
 * gets its own anonymous listener.
 */
public class BaobiaoPushilvActivity extends BaseActivity implements View.OnClickListener {

    private DepartmentManager departmentManager;
    private TextView start_date, bumen, renyuan, heji_k, title,first;
    private ImageView start_date_i, renyuan_i, bumen_i, head_ig, top_right_button, img_remind;
    //数据集合
    private List<Order_GoodsList> dList = new ArrayList<>();
    private Order_GoodsList order_goodsList;
    /**
     * department_Id follows the department that was picked or drilled into, while manager_Id holds
     * the pending staff pick inside the picker until Submit copies it into managers.
     */
    private int department_Id, manager_Id;
    private ObservableHScrollView taitou, henghua, heji;
    private ObservableScrollView shoulie, shuhua, shoulie2;
    private LinearLayout taitou_l, shoulie_l, shoulie2_l, neirong, heji_l, bumen_l, renyuan_l, you;

    private String department_Name;
    /**
     * Holds the department filter that reloads pass to getMsg; -1 means every department in the
     * DepartmentList preference, which getMsg then sends as one list.
     */
    private Departments departments = new Departments();
    private BumenDialog bumenDialog;
    private RadioButton name,group;
    /**
     * Comma-separated department IDs taken from BumenDialog; onBackPressed stops climbing to
     * parent departments once the current one is in this list.
     */
    private String ParentID2;
    private CompoundButton.OnCheckedChangeListener mClickListener;
    /**
     * Filled on a worker thread after a department pick and copied into mLists2 by message 3, so
     * the adapter's list is only changed on the main thread.
     */
    private List<Managers> mLists = new ArrayList<>();
    /**
     * The exact list object wrapped by mAdapter; it is refilled in place with clear and addAll,
     * never replaced, once the adapter exists.
     */
    private List<Managers> mLists2 = new ArrayList<>();
    /**
     * Holds the staff filter ID sent by reloads; reloads that clear the staff filter pass 0.
     */
    private Managers managers = new Managers();
    private MAdapter mAdapter;
    private String manager_Name;
    private AlertDialog dialog;
    private TextView quxiao, queding;
    private DepartmentsChoese2 departmentsChoese2;
    private int month, year;
    /**
     * Desc value of the latest reply: Department or Manager make row names clickable, and Line
     * enables one back step that clears the staff filter.
     */
    private String type = "";
    /**
     * Sent as the request flag: 0 while the name tab is checked, 1 for the group tab.
     */
    private int accord = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushilv);
        TranslucentUtils.setColor(this);
        bumen_l = (LinearLayout) findViewById(R.id.bumen_l);
        renyuan_l = (LinearLayout) findViewById(R.id.renyuan_l);
        departmentManager = DepartmentManager.getInstance(this);
        // Defaults to 0 when the starting intent carries no department extra.
        department_Id = getIntent().getIntExtra("department", 0);
        bumenDialog = new BumenDialog(this, department_Id);
        ParentID2 = bumenDialog.getDepartment_list();
        manager_Id = getIntent().getIntExtra("manager", 0);
        // A Save_type preference of 1 hides both the department and the staff filter rows.
        if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) == 1) {
            bumen_l.setVisibility(View.GONE);
            renyuan_l.setVisibility(View.GONE);
        }

        departments.setID(department_Id);
        managers.setID(manager_Id);

        start_date = (TextView) findViewById(R.id.start_date);

        bumen = (TextView) findViewById(R.id.bumen);
        // DepartmentList is read as comma-separated integers; each piece goes through parseInt, so
        // an empty or non-numeric piece throws NumberFormatException and ends onCreate.
        String dp = MyApplication.preferences.getString("DepartmentList", "");
        List<Integer> list = new ArrayList<>();
        String[] dps = dp.split(",");
        for (int i = 0; i < dps.length; i++) {
            list.add(Integer.parseInt(dps[i]));
        }

        // With more than one allowed department the screen opens on all of them (-1), whatever
        // department the intent named; department_Id itself keeps the intent value.
        if (list.size() > 1) {
            departments.setID(-1);
        }

        // The staff list shown in the picker matches the opening scope: all managers across
        // DepartmentList, or those of the single department.
        if (departments.getID() == -1) {
            mLists2 = departmentManager.getmManagerm(MyApplication.preferences.getString("DepartmentList", ""));
            department_Name = "所有部门";
            bumen.setText(department_Name);
        } else {
            mLists2 = departmentManager.getmManagers(departments.getID(), false);
            department_Name = departmentManager.getDepartment(departments.getID());
            bumen.setText(department_Name);
        }
        // The adapter keeps a reference to mLists2 as it stands now, which is why later updates
        // refill that same list.
        mAdapter = new MAdapter(mLists2);
        mAdapter.notifyDataSetChanged();

        departmentsChoese2 = new DepartmentsChoese2(this, list, department_Id);

        // A department pick only updates the label and filter, then reloads the staff list off the
        // main thread; the report is reloaded later through queding or img_remind.
        departmentsChoese2.setSubmitClickListener(new DepartmentsChoese2.SubmitClickListener() {
            @Override
            public void onclick(int departmentId, String departmentName) {
                department_Name = departmentName;
                department_Id = departmentId;
                bumen.setText(departmentName);

                departments.setID(departmentId);

                new Thread() {
                    @Override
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

        heji_k = (TextView) findViewById(R.id.heji_k);
        head_ig = (ImageView) findViewById(R.id.head_ig);
        head_ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        first=(TextView) findViewById(R.id.first);

        title = (TextView) findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        taitou = (ObservableHScrollView) findViewById(R.id.taitou);
        henghua = (ObservableHScrollView) findViewById(R.id.henghua);
        heji = (ObservableHScrollView) findViewById(R.id.heji);
        shoulie = (ObservableScrollView) findViewById(R.id.shoulie);
        shoulie2 = (ObservableScrollView) findViewById(R.id.shoulie2);
        shuhua = (ObservableScrollView) findViewById(R.id.shuhua);
        taitou_l = (LinearLayout) findViewById(R.id.taitou_l);
        shoulie_l = (LinearLayout) findViewById(R.id.shoulie_l);
        shoulie2_l = (LinearLayout) findViewById(R.id.shoulie2_l);
        neirong = (LinearLayout) findViewById(R.id.neirong);
        heji_l = (LinearLayout) findViewById(R.id.heji_l);
        you = (LinearLayout) findViewById(R.id.you);

        // Reacts only when a button becomes checked, so switching tabs reloads once, not again for
        // the button that unchecks.
        mClickListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1)
                    selectMenu(arg0);
            }
        };

        name = (RadioButton) findViewById(R.id.name);
        group = (RadioButton) findViewById(R.id.group);

        name.setOnCheckedChangeListener(mClickListener);
        group.setOnCheckedChangeListener(mClickListener);

        Calendar c = Calendar.getInstance();
        // Calendar months run from 0, so adding 1 gives the calendar number, for example March
        // gives 2 and becomes 3.
        month = c.get(Calendar.MONTH);
        month = month + 1;

        year = c.get(Calendar.YEAR);
        // A start extra must look like a number followed by 月, because the line below strips 月 and
        // parses the rest, for example 7月 gives month 7.
        if (getIntent().hasExtra("start"))
            start_date.setText(getIntent().getStringExtra("start"));
        else
            start_date.setText(month + "月");
        month = Integer.parseInt(start_date.getText().toString().replace("月", ""));

        start_date_i = (ImageView) findViewById(R.id.start_date_i);
        renyuan_i = (ImageView) findViewById(R.id.renyuan_i);
        bumen_i = (ImageView) findViewById(R.id.bumen_i);
        top_right_button = (ImageView) findViewById(R.id.top_right_button);
        // Toggles the side filter panel you, animating it in or out before the visibility change.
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
        quxiao = (TextView) findViewById(R.id.quxiao);
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                you.startAnimation(mRHiddenAction);
                you.setVisibility(View.GONE);
            }
        });

        queding = (TextView) findViewById(R.id.queding);
        // Confirm hides the panel and reloads with whatever department, staff and month filters
        // are set now.
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                you.startAnimation(mRHiddenAction);
                you.setVisibility(View.GONE);
                getMsg(departments.getID(), managers.getID());

            }
        });

        // Each of the three vertical scrollers copies its y offset to the other two, so the body,
        // the name column and the Num column always show the same rows.
        shuhua.setOnScrollChangeListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                shoulie.scrollTo(0, y);
                shoulie2.scrollTo(0, y);
            }
        });
        shoulie.setOnScrollChangeListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                shuhua.scrollTo(0, y);
                shoulie2.scrollTo(0, y);
            }
        });

        shoulie2.setOnScrollChangeListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                shuhua.scrollTo(0, y);
                shoulie.scrollTo(0, y);
            }
        });

        // Each of the three horizontal scrollers copies its x offset to the other two, so header
        // cells, body cells and totals cells stay above one another.
        taitou.setOnScrollChangeListener(new ObservableHScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableHScrollView scrollView, int x, int y, int oldx, int oldy) {
                henghua.scrollTo(x, 0);
                heji.scrollTo(x, 0);
            }
        });

        henghua.setOnScrollChangeListener(new ObservableHScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableHScrollView scrollView, int x, int y, int oldx, int oldy) {
                taitou.scrollTo(x, 0);
                heji.scrollTo(x, 0);
            }
        });
        heji.setOnScrollChangeListener(new ObservableHScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableHScrollView scrollView, int x, int y, int oldx, int oldy) {
                henghua.scrollTo(x, 0);
                taitou.scrollTo(x, 0);
            }
        });

        start_date.setOnClickListener(this);
        renyuan.setOnClickListener(this);
        bumen.setOnClickListener(this);
        start_date_i.setOnClickListener(this);
        renyuan_i.setOnClickListener(this);
        bumen_i.setOnClickListener(this);
        // img_remind becomes visible when a reply has no rows; tapping it retries with the current
        // filters.
        img_remind = (ImageView) findViewById(R.id.img_remind);
        img_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMsg(departments.getID(), managers.getID());
            }
        });

        // Loads the first report, then yue builds the month dialog; onClick shows that dialog, so
        // yue has to finish before the month field can be tapped.
        getMsg(departments.getID(), managers.getID());

        yue();
    }

    /**
     * Maps the newly checked tab to accord and reloads; any other button is ignored.
     */
    private void selectMenu(CompoundButton arg0) {
        switch (arg0.getId()) {
            case R.id.name:
                accord = 0;
                getMsg(departments.getID(), managers.getID());
                break;
            case R.id.group:
                accord = 1;
                getMsg(departments.getID(), managers.getID());
                break;

            default:
                break;
        }
    }

    private void getMsg(int did, int mid) {
        // Every grid container and the column list are emptied before the request, so cells from
        // the previous reply never mix with the new ones.
        neirong.removeAllViews();
        taitou_l.removeAllViews();
        heji_l.removeAllViews();
        shoulie_l.removeAllViews();
        shoulie2_l.removeAllViews();
        dList.clear();

        ZJRequest zjRequest = new ZJRequest();

        // The company ID comes from preferences, with a fixed fallback when it is not stored.
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 1541));

        // -1 sends the whole DepartmentList string; any other ID is sent alone as a string.
        if (did == -1) {
            zjRequest.setDepartmentList(MyApplication.preferences.getString("DepartmentList", ""));
        } else {
            zjRequest.setDepartmentList(did + "");
        }

        zjRequest.setManager_ID(mid);
        // The year comes from the clock at call time, so only months of the current year can be
        // requested.
        zjRequest.setYear(Calendar.getInstance().get(Calendar.YEAR));
        // The month is parsed back from the label, not taken from the month field, for example
        // "11月" gives 11.
        zjRequest.setMonth(Integer.parseInt(start_date.getText().toString().replace("月", "")));
        zjRequest.setFlag(accord);

        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(统计)jsonString:", json);

        // The progress dialog shown here is dismissed by myHandler in both the success and the
        // error message.
        ProgressBar_Loading.showProgressBar(this, true, "载入中...");

        new Thread() {
            @Override
            public void run() {
                try {
                    //调用webservice
                    org.json.JSONObject jsonObject;
                    // The service method name comes from the intent's type extra, which is
                    // unrelated to the type field set from the reply.
                    String jsonString = DataUtil.callWebService(getIntent().getStringExtra("type"), json);
                    if (jsonString != null) {
                        L.e("(统计)json:" + jsonString);

                        jsonObject = new org.json.JSONObject(jsonString);
                        // Desc is stored before Code is checked, so even a failed reply changes
                        // type and with it drill-down and back behaviour.
                        if (jsonObject.has("Desc")) {
                            type = jsonObject.getString("Desc");
                        }
                        // Code 0 hands the Results array to message 1; any other code sends Desc
                        // as the error text through message 2.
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
                        // A null reply is reported as a network timeout through message 2.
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
     * Adds one header cell per column in dList, each as wide as its own text plus 15 px padding
     * per side; loadNeirong later measures these cells to size body and totals cells, so this must
     * run first.
     */
    private void loadTaitou() {
        for (int i = 0; i < dList.size(); i++) {
            LinearLayout bt = (LinearLayout) getLayoutInflater().inflate(R.layout.baobiao_t, null);
            LinearLayout.LayoutParams mparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            bt.setLayoutParams(mparam);
            TextView tt = (TextView) bt.findViewById(R.id.baobiao);
            tt.setText(dList.get(i).getName());
            LinearLayout.LayoutParams ttt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            tt.setLayoutParams(ttt);
            tt.setPadding(15, 0, 15, 0);
            taitou_l.addView(bt);
        }
    }

    /**
     * Appends one totals cell whose width is the one measured from the matching header cell, which
     * keeps totals aligned with the header.
     */
    private void loadHeji(String num, int measuredWidth) {
        LinearLayout bt = (LinearLayout) getLayoutInflater().inflate(R.layout.baobiao_t, null);
        LinearLayout.LayoutParams mparam = new LinearLayout.LayoutParams(measuredWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        bt.setLayoutParams(mparam);
        TextView hj = (TextView) bt.findViewById(R.id.baobiao);
        hj.setText(num + "");
        LinearLayout.LayoutParams ttt = new LinearLayout.LayoutParams(measuredWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        hj.setLayoutParams(ttt);
        heji_l.addView(bt);
    }

    /**
     * Builds the frozen name column with one cell per result row; the 90 px height matches the Num
     * and body cells so all parts share row heights.
     */
    private void loadShoulie(JSONArray results) {
        for (int i = 0; i < results.length(); i++) {
            TextView sl = (TextView) getLayoutInflater().inflate(R.layout.baobiao_t_c, null);

            LinearLayout.LayoutParams mparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    90);
            sl.setLayoutParams(mparam);
            // Names are blue only when the reply type allows drilling down, signalling which rows
            // react to a tap.
            if (type.equals("Department") || type.equals("Manager")) {
                sl.setTextColor(Color.parseColor("#46a9eb"));
            } else {
                sl.setTextColor(Color.parseColor("#000000"));
            }
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(results.get(i).toString());
                // The row ID is captured as a final local so each cell's listener keeps its own
                // row.
                final int id = jsonObject.getInt("ID");
                sl.setText(jsonObject.getString("Name"));

                sl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // type is read at tap time: a department row drills into that department
                        // with no staff filter, a manager row filters by that manager in the
                        // current department.
                        if (type.equals("Department")) {
                            department_Id = id;
                            departments.setID(department_Id);
                            getMsg(department_Id, 0);
                        } else if (type.equals("Manager")) {
                            getMsg(departments.getID(), id);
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
     * Builds the Num column and sums all Num values into zongji; the reset matters because
     * loadNeirong divides by zongji and it must not carry the previous reply's total.
     */
    private void loadShoulie2(JSONArray results) {
        zongji = 0;
        for (int i = 0; i < results.length(); i++) {
            TextView sl = (TextView) getLayoutInflater().inflate(R.layout.baobiao_t_c, null);
            LinearLayout.LayoutParams mparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    90);
            sl.setLayoutParams(mparam);
            sl.setTextColor(Color.BLACK);
            org.json.JSONObject jsonObject;
            try {
                jsonObject = new org.json.JSONObject(results.get(i).toString());
                // Num is read as an int into a float so it adds into the float total; it is shown
                // cast back to int.
                float num = jsonObject.getInt("Num");
                sl.setText((int) num + "");
                zongji += num;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            shoulie2_l.addView(sl);
        }
        // The grand total shown in heji_k is the sum of the Num column, for example 3 rows of 5, 2
        // and 1 show 8.
        heji_k.setText((int) zongji + "");

    }

    /**
     * Grand Num total of the current reply, written by loadShoulie2 and used by loadNeirong for
     * the totals row.
     */
    private float zongji = 0;

    /**
     * Fills the body: each row's cells are that column's value as a percentage of the row's Num,
     * and the totals row gives each column's sum as a percentage of zongji.
     */
    private void loadNeirong(JSONArray results) {
        int i, j;
        for (i = 0; i < results.length(); i++) {
            LinearLayout baobiao = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.baobiao_l, null);
            org.json.JSONObject jsonObject;
            try {
                jsonObject = new org.json.JSONObject(results.get(i).toString());
                // zong is this row's Num and the denominator of each of its cells.
                float zong = (Integer.parseInt(jsonObject.get("Num").toString()));
                for (j = 0; j < dList.size(); j++) {
                    // Measuring the header cell with an unspecified spec gives its natural width;
                    // the 0 height spec also reads as unspecified with size 0.
                    taitou_l.getChildAt(j).measure(width, 0);
                    LinearLayout bt = (LinearLayout) getLayoutInflater().inflate(R.layout.baobiao_t, null);
                    TextView hj = (TextView) bt.findViewById(R.id.baobiao);
                    try {
                        // A cell shows 0% when the key is missing, holds JSON null
                        // (JSONObject.NULL equals null), or the row's Num is 0, which also avoids
                        // dividing by zero.
                        if (jsonObject.has(dList.get(j).getName()) && jsonObject.get(dList.get(j).getName()) != null && !jsonObject.get(dList.get(j).getName()).equals(null) && zong != 0) {
                            // For value 1 and Num 3: 1/3*100 is 33.333, times 100 rounds to 3333,
                            // divided by 100 gives 33.33%.
                            float lv = ((float) jsonObject.getInt(dList.get(j).getName() + "") / zong) * 100;
                            float b = (float) Math.round(lv * 100) / 100;
                            hj.setText(b + "%");
                        } else {
                            hj.setText("0%");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Width comes from the measured header cell and height matches the 90 px used
                    // in the frozen columns.
                    LinearLayout.LayoutParams ttt = new LinearLayout.LayoutParams(taitou_l.getChildAt(j).getMeasuredWidth(), 90);
                    hj.setLayoutParams(ttt);

                    baobiao.addView(bt);

                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The row is added even when its JSON failed to parse, leaving it with fewer cells
            // than the header.
            neirong.addView(baobiao);
        }

        // Totals row: for each column the values of all rows are summed, skipping missing and JSON
        // null entries.
        for (j = 0; j < dList.size(); j++) {
            float num = 0;
            taitou_l.getChildAt(j).measure(width, 0);
            for (i = 0; i < results.length(); i++) {
                org.json.JSONObject jsonObject2;
                try {
                    jsonObject2 = new org.json.JSONObject(results.get(i).toString());
                    if (jsonObject2.has(dList.get(j).getName()) && jsonObject2.get(dList.get(j).getName()) != null && !jsonObject2.get(dList.get(j).getName()).equals(null)) {
                        num += (float) jsonObject2.getInt(dList.get(j).getName() + "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            float b = 0;
            // With a zero grand total the column total stays 0%; otherwise it is rounded to two
            // decimals, for example 3 of 8 gives 37.5%.
            if (zongji != 0) {
                float lv = (num / zongji) * 100;
                b = (float) Math.round(lv * 100) / 100;
            }

            loadHeji(b + "%", taitou_l.getChildAt(j).getMeasuredWidth());

        }

    }

    /**
     * Measure spec with unspecified mode and size 0, shared by every header measurement in
     * loadNeirong.
     */
    private int width = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED);

    /**
     * The back key unwinds one step at a time: close the side panel, else clear the staff filter
     * in a Line reply, else climb to the parent department, and only then leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (you.getVisibility() == View.VISIBLE) {
            you.startAnimation(mRHiddenAction);
            you.setVisibility(View.GONE);
        } else if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) > 1 && type.equals("Line")) {
            manager_Id = 0;
            managers.setID(0);
            getMsg(departments.getID(), 0);
        } else if (departments.getID() != -1 && !("," + ParentID2 + ",").contains("," + departments.getID() + ",")) {
            // The parent department becomes the filter and the report reloads without a staff
            // filter.
            department_Id = departmentManager.getParentID(departments.getID());
            departments.setID(department_Id);
            getMsg(departments.getID(), 0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_date:
            case R.id.start_date_i:
                // dialog is the month picker built once by yue at the end of onCreate.
                dialog.show();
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

    //月份
    private void yue() {
        // Builds the month picker once; picking a month only changes month and the label, and the
        // report reloads later through queding or img_remind.
        dialog = new AlertDialog.Builder(BaobiaoPushilvActivity.this).create();
        View mView = getLayoutInflater().inflate(R.layout.month, null);
        TextView textView = (TextView) mView.findViewById(R.id.title);
        textView.setText(year + "年");

        //1月
        RadioButton January = (RadioButton) mView.findViewById(R.id.January);
        //2月
        RadioButton February = (RadioButton) mView.findViewById(R.id.February);
        //3月
        RadioButton March = (RadioButton) mView.findViewById(R.id.March);
        //4月
        RadioButton April = (RadioButton) mView.findViewById(R.id.April);
        //5月
        RadioButton May = (RadioButton) mView.findViewById(R.id.May);
        //6月
        RadioButton June = (RadioButton) mView.findViewById(R.id.June);
        //7月
        RadioButton July = (RadioButton) mView.findViewById(R.id.July);
        //8月
        RadioButton August = (RadioButton) mView.findViewById(R.id.August);
        //9月
        RadioButton September = (RadioButton) mView.findViewById(R.id.September);
        //10月
        RadioButton October = (RadioButton) mView.findViewById(R.id.October);
        //11月
        RadioButton November = (RadioButton) mView.findViewById(R.id.November);
        //12月
        RadioButton December = (RadioButton) mView.findViewById(R.id.December);

        // The twelve months are split across three radio groups of four, so checking one month
        // clears the other two groups by hand to keep a single month checked.
        RadioGroup yi = (RadioGroup) mView.findViewById(R.id.yi);
        RadioGroup er = (RadioGroup) mView.findViewById(R.id.er);
        RadioGroup san = (RadioGroup) mView.findViewById(R.id.san);

        Button button = (Button) mView.findViewById(R.id.p_submit);

        dialog.setView(mView);

        // Each case sets month, clears the groups that do not hold that month, closes the dialog
        // and writes the label that getMsg parses.
        CompoundButton.OnCheckedChangeListener myClickListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1)
                    switch (arg0.getId()) {
                        // January to April sit in group yi, so these cases clear er and san.
                        case R.id.January:
                            month = 1;
                            er.clearCheck();
                            san.clearCheck();
                            dialog.dismiss();
                            start_date.setText(month + "月");
                            break;
                        case R.id.February:
                            month = 2;
                            er.clearCheck();
                            san.clearCheck();
                            dialog.dismiss();
                            start_date.setText(month + "月");
                            break;
                        case R.id.March:
                            month = 3;
                            er.clearCheck();
                            san.clearCheck();
                            dialog.dismiss();
                            start_date.setText(month + "月");
                            break;
                        case R.id.April:
                            month = 4;
                            er.clearCheck();
                            san.clearCheck();
                            dialog.dismiss();
                            start_date.setText(month + "月");
                            break;
                        // May to August sit in group er, so these cases clear yi and san.
                        case R.id.May:
                            month = 5;
                            yi.clearCheck();
                            san.clearCheck();
                            dialog.dismiss();
                            start_date.setText(month + "月");
                            break;
                        case R.id.June:
                            month = 6;
                            yi.clearCheck();
                            san.clearCheck();
                            dialog.dismiss();
                            start_date.setText(month + "月");
                            break;
                        case R.id.July:
                            month = 7;
                            yi.clearCheck();
                            san.clearCheck();
                            dialog.dismiss();
                            start_date.setText(month + "月");
                            break;
                        case R.id.August:
                            month = 8;
                            yi.clearCheck();
                            san.clearCheck();
                            dialog.dismiss();
                            start_date.setText(month + "月");
                            break;
                        // September to December sit in group san, so these cases clear yi and er.
                        case R.id.September:
                            month = 9;
                            yi.clearCheck();
                            er.clearCheck();
                            dialog.dismiss();
                            start_date.setText(month + "月");
                            break;
                        case R.id.October:
                            month = 10;
                            yi.clearCheck();
                            er.clearCheck();
                            dialog.dismiss();
                            start_date.setText(month + "月");
                            break;
                        case R.id.November:
                            month = 11;
                            yi.clearCheck();
                            er.clearCheck();
                            dialog.dismiss();
                            start_date.setText(month + "月");
                            break;
                        case R.id.December:
                            month = 12;
                            yi.clearCheck();
                            er.clearCheck();
                            dialog.dismiss();
                            start_date.setText(month + "月");
                            break;
                    }
            }
        };

        January.setOnCheckedChangeListener(myClickListener);
        February.setOnCheckedChangeListener(myClickListener);
        March.setOnCheckedChangeListener(myClickListener);
        April.setOnCheckedChangeListener(myClickListener);
        May.setOnCheckedChangeListener(myClickListener);
        June.setOnCheckedChangeListener(myClickListener);
        July.setOnCheckedChangeListener(myClickListener);
        August.setOnCheckedChangeListener(myClickListener);
        September.setOnCheckedChangeListener(myClickListener);
        October.setOnCheckedChangeListener(myClickListener);
        November.setOnCheckedChangeListener(myClickListener);
        December.setOnCheckedChangeListener(myClickListener);

        // Pre-checks the label's month; setChecked fires the listener above, which rewrites the
        // label with the same month and dismisses the not yet shown dialog.
        switch (month) {
            case 1:
                January.setChecked(true);
                break;
            case 2:
                February.setChecked(true);
                break;
            case 3:
                March.setChecked(true);
                break;
            case 4:
                April.setChecked(true);
                break;
            case 5:
                May.setChecked(true);
                break;
            case 6:
                June.setChecked(true);
                break;
            case 7:
                July.setChecked(true);
                break;
            case 8:
                August.setChecked(true);
                break;
            case 9:
                September.setChecked(true);
                break;
            case 10:
                October.setChecked(true);
                break;
            case 11:
                November.setChecked(true);
                break;
            case 12:
                December.setChecked(true);
                break;
        }

        // The close icon dismisses without changing the month.
        ImageView clos= (ImageView) mView.findViewById(R.id.closs);
        clos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Opens the staff picker; its view is inflated anew each time, but the list shares mAdapter
     * and so shows the current mLists2.
     */
    private void renyuan() {
        View mView = getLayoutInflater().inflate(R.layout.peisongshang, null);
        TextView textView = (TextView) mView.findViewById(R.id.title);
        textView.setGravity(Gravity.CENTER);
        ImageView imageView = (ImageView) mView.findViewById(R.id.back);
        imageView.setVisibility(View.GONE);
        textView.setText("人员");
        ListView mListView = (ListView) mView.findViewById(R.id.p_list);
        mListView.setAdapter(mAdapter);
        Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
        Button mCloseView = (Button) mView.findViewById(R.id.p_close);
        final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already selected person clears the pick (ID 0, empty name); tapping
                // anyone else selects them, and the adapter is refreshed to move the checkmark.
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
                // Submit commits the pick to managers, which reloads read, and shows the name in
                // the staff label.
                wheelViewDialog.dismiss();

                managers.setID(manager_Id);
                renyuan.setText(manager_Name);
            }
        });
        ImageView view1 = (ImageView) mView.findViewById(R.id.closs);
        // Close only dismisses; the staff filter in managers keeps its previous value.
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelViewDialog.dismiss();
            }
        });
        wheelViewDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Lists staff names and shows the checkmark only beside the one whose ID equals manager_Id.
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
            // The position doubles as the item ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int p = position;
            // A recycled row is reused as it is; only its name and checkmark are rewritten below.
            if (convertView == null) {
                convertView = getLayoutInflater()
                        .inflate(R.layout.item_distributor, parent, false);
            }

            TextView mTimeView = ViewHolder.get(convertView, R.id.distributor_name);
            ImageView mCheckBox = ViewHolder.get(convertView, R.id.distributor_choose);

            mTimeView.setText(mList.get(position).getRealName());
            // INVISIBLE rather than GONE keeps the checkmark's space, so names stay aligned
            // whether or not a row is checked.
            if (manager_Id == mList.get(p).getID()) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }
    /**
     * Runs on the main thread: 1 builds the grid from a Results array, 2 shows an error text, and
     * 3 swaps in a reloaded staff list and resets the staff filter.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    try {
                        // An empty Results array shows the retry icon and leaves the grid empty,
                        // as getMsg already cleared it.
                        if (jsonArray.length() > 0) {
                            img_remind.setVisibility(View.GONE);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // Columns are every key of the first row except Name, ID and Num, in
                            // its key order; later rows are read with these same keys.
                            Iterator it = jsonObject.keys();
                            while (it.hasNext()) {
                                String name = it.next().toString();
                                if (!name.equals("Name") && !name.equals("ID") && !name.equals("Num")) {
                                    order_goodsList = new Order_GoodsList();
                                    order_goodsList.setName(name);
                                    dList.add(order_goodsList);
                                }
                            }

                            // Order matters: header cells must exist before loadNeirong measures
                            // them, and loadShoulie2 must set zongji before loadNeirong divides by
                            // it.
                            loadTaitou();
                            loadShoulie((JSONArray) msg.obj);
                            loadShoulie2((JSONArray) msg.obj);
                            loadNeirong((JSONArray) msg.obj);
                        } else {
                            img_remind.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ProgressBar_Loading.dismiss(BaobiaoPushilvActivity.this);
                    break;
                case 2:
                    showCustomToast((String) msg.obj, false);
                    ProgressBar_Loading.dismiss(BaobiaoPushilvActivity.this);
                    break;
                case 3:
                    // With Save_type above 1 the staff filter resets to none (0); otherwise it
                    // falls back to the stored user ID.
                    if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) > 1) {
                        manager_Id = 0;
                    } else {
                        manager_Id = MyApplication.preferences.getInt("galdalor_uid", 0);
                    }

                    managers.setID(manager_Id);
                    manager_Name = "";
                    renyuan.setText(manager_Name);

                    // Refills the adapter's list in place, because the adapter holds this exact
                    // list object.
                    mLists2.clear();
                    mLists2.addAll(mLists);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 5:
                    showCustomToast("没有更多了...", false);
                    break;
            }
        }
    };
}
