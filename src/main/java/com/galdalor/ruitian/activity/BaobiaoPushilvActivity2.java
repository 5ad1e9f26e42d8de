/*
 * Shows a server-rendered report for one chosen year and month in a WebView, with filters for
 * year, month, department and staff member. onCreate reads the department ID, manager ID and
 * report type from the Intent, builds the staff list and the year and month dialogs, then loads
 * the report once; the filter panel's confirm button loads it again. The choices live in shared
 * fields (year, month, department_Id, manager_Id, departments, managers), and initUrl turns them
 * into a form POST. Picking a department reloads the staff on a worker thread, which hands the
 * result back to the UI thread through myHandler message 3.
 */
package com.galdalor.ruitian.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DepartmentsChoese2;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ViewHolder;
import com.galdalor.ruitian.Util.WebViewControl;
import com.galdalor.ruitian.View.BumenDialog;
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.model.Departments;
import com.galdalor.ruitian.model.Managers;
import com.galdalor.ruitian.widget.WheelViewDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Handles clicks on the four filter labels and their icons itself; every other listener is an
 * anonymous class made in onCreate, the dialog builders or init.
 */
public class BaobiaoPushilvActivity2 extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    /**
     * Report name from the Intent's type extra, placed in the report path as Crm/Report/<type>; an
     * absent extra leaves it null, and string concatenation then writes the text null into the
     * path.
     */
    private String type = "";
    /**
     * Holds the department ID that the confirm button passes to initUrl; -1 stands for all
     * departments in the DepartmentList preference.
     */
    private Departments departments = new Departments();
    /**
     * Working IDs: department_Id is the Intent's department or the chooser's last pick, and
     * manager_Id is the staff row currently marked in the list, which can differ from managers
     * until the staff dialog is submitted.
     */
    private int department_Id, manager_Id;
    private String department_Name, manager_Name;
    private DepartmentsChoese2 departmentsChoese2;
    /**
     * mLists receives staff loaded on the worker thread; mLists2 is the list object the adapter
     * was built on, so message 3 copies into it in place.
     */
    private List<Managers> mLists = new ArrayList<>();
    private List<Managers> mLists2 = new ArrayList<>();
    /**
     * Holds the manager ID that initUrl sends; it changes only on staff-dialog submit or after a
     * department change.
     */
    private Managers managers = new Managers();
    private TextView start_date, end_date, bumen, renyuan, quxiao, queding;
    private ImageView start_date_i, end_date_i, bumen_i, renyuan_i, head_ig, top_right_button;
    private DepartmentManager departmentManager;
    private BumenDialog bumenDialog;
    private MAdapter mAdapter;
    private LinearLayout you;
    /**
     * Both dialogs are built once in onCreate by yue and year and reused for every later show.
     */
    private AlertDialog dialogMonth, dialogYear;
    private int width = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED);
    /**
     * Report period; month runs 1 to 12, taken from Calendar.MONTH plus one because Calendar
     * counts months from 0.
     */
    private int year, month;
    private ProgressBar percent;
    /**
     * Sign-in address: the web domain from shared preferences, or a fixed default, followed by the
     * login page and a trailing question mark; it is read once when the activity object is built.
     */
    private String baseUrl = MyApplication.getInstance().getSharedPreferences().getString("huishang_webdomain", "http://webapp.example") + "/Adminlogin.aspx?";
    private String url = "";
    private LinearLayout bumen_l, renyuan_l;
    /**
     * Built with the no-argument constructor during activity construction on the main thread, so
     * its messages run on that thread and may touch views.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only hides the loading indicator.
                case 1:
                    ProgressBar_Loading.dismiss(BaobiaoPushilvActivity2.this);
                    break;
                // Shows the text carried in obj, hides the loading indicator and closes the
                // screen.
                case 2:
                    showCustomToast((String) msg.obj, false);
                    ProgressBar_Loading.dismiss(BaobiaoPushilvActivity2.this);
                    finish();
                    break;
                case 3:
                    // Resets the staff filter after a department change: a Save_type above 1
                    // clears it to 0, otherwise it falls back to the signed-in user's
                    // galdalor_uid; the label is emptied either way.
                    if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) > 1) {
                        manager_Id = 0;
                    } else {
                        manager_Id = MyApplication.preferences.getInt("galdalor_uid", 0);
                    }

                    managers.setID(manager_Id);
                    manager_Name = "";
                    renyuan.setText(manager_Name);
                    // Copying in place matters because MAdapter keeps its own reference to the
                    // original list; assigning mLists2 = mLists would leave the adapter drawing
                    // the old staff while the click handler read the new list.
                    mLists2.clear();
                    mLists2.addAll(mLists);
                    mAdapter.notifyDataSetChanged();
                    break;
                // Shows a no-more-items toast without changing any state.
                case 5:
                    showCustomToast("没有更多了...", false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kucun_b_2);
        TranslucentUtils.setColor(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        TextView text_startdate = (TextView) findViewById(R.id.text_startdate);
        TextView text_endtate = (TextView) findViewById(R.id.text_endtate);

        // The two header captions are relabeled because this screen uses the date slots for a year
        // and a month.
        text_startdate.setText("选择年份");
        text_endtate.setText("选择月份");
        bumen_l = (LinearLayout) findViewById(R.id.bumen_l);
        renyuan_l = (LinearLayout) findViewById(R.id.renyuan_l);
        departmentManager = DepartmentManager.getInstance(this);
        department_Id = getIntent().getIntExtra("department", 0);
        bumenDialog = new BumenDialog(this, department_Id);

        L.e("Department_list:" + bumenDialog.getDepartment_list());
        manager_Id = getIntent().getIntExtra("manager", 0);
        type = getIntent().getStringExtra("type");

        // Save_type 1 hides both the department and the staff selectors; the IDs from the Intent
        // are still sent.
        if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) == 1) {
            bumen_l.setVisibility(View.GONE);
            renyuan_l.setVisibility(View.GONE);
        }
        departments.setID(department_Id);
        managers.setID(manager_Id);
        start_date = (TextView) findViewById(R.id.start_date);
        end_date = (TextView) findViewById(R.id.end_date);

        bumen = (TextView) findViewById(R.id.bumen);
        // DepartmentList holds comma-separated department IDs; text such as 3,7 yields two
        // entries, so the department becomes -1 and the label reads all departments.
        String dp = MyApplication.preferences.getString("DepartmentList", "");
        List<Integer> list = new ArrayList<Integer>();
        String[] dps = dp.split(",");
        for (int i = 0; i < dps.length; i++) {
            list.add(Integer.parseInt(dps[i]));
        }
        if (list.size() > 1) {
            departments.setID(-1);
        }
        // With -1, staff are gathered across every listed department through getmManagerm;
        // otherwise staff and the label name come from the single department.
        if (departments.getID() == -1) {
            mLists2 = departmentManager.getmManagerm(MyApplication.preferences.getString("DepartmentList", ""));
            department_Name = "所有部门";
            bumen.setText(department_Name);
        } else {
            mLists2 = departmentManager.getmManagers(departments.getID(), false);
            department_Name = departmentManager.getDepartment(departments.getID());
            bumen.setText(department_Name);
        }
        // The adapter is bound to whatever list mLists2 now holds, and later updates must mutate
        // that same object.
        mAdapter = new MAdapter(mLists2);
        mAdapter.notifyDataSetChanged();
        // The chooser receives the allowed department IDs and the current selection, which may be
        // -1.
        departmentsChoese2 = new DepartmentsChoese2(BaobiaoPushilvActivity2.this, list, departments.getID());

        departmentsChoese2.setSubmitClickListener(new DepartmentsChoese2.SubmitClickListener() {
            @Override
            public void onclick(int departmentId, String departmentName) {
                department_Name = departmentName;
                department_Id = departmentId;
                bumen.setText(departmentName);
                departments.setID(departmentId);
                // The staff lookup runs off the UI thread, leaves its result in mLists and posts
                // message 3 so the UI update happens on the main thread.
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
        head_ig = (ImageView) findViewById(R.id.head_ig);
        head_ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        you = (LinearLayout) findViewById(R.id.you);
        // year and month must be set before yue and year run, because both dialogs pre-check the
        // button that matches these fields.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        start_date.setText(year + "年");
        end_date.setText(month + "月");
        start_date_i = (ImageView) findViewById(R.id.start_date_i);
        end_date_i = (ImageView) findViewById(R.id.end_date_i);
        renyuan_i = (ImageView) findViewById(R.id.renyuan_i);
        bumen_i = (ImageView) findViewById(R.id.bumen_i);
        top_right_button = (ImageView) findViewById(R.id.top_right_button);
        // Toggles the filter panel, playing the hide or show animation before changing visibility.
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
        // Confirm hides the panel and reloads the report with the committed department and manager
        // IDs; year and month are read straight from their fields.
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                you.startAnimation(mRHiddenAction);
                you.setVisibility(View.GONE);
                initUrl(departments.getID(), managers.getID());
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
        yue();
        year();
        // init must run before initUrl, since initUrl posts through the webView that init assigns.
        init();
        initUrl(departments.getID(), managers.getID());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_date:
            case R.id.start_date_i:
                dialogYear.show();
                break;
            case R.id.end_date:
            case R.id.end_date_i:
                dialogMonth.show();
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
     * Builds the month dialog: picking a month stores it, closes the dialog and updates the month
     * label, but the report reloads only when the filter panel is confirmed.
     */
    private void yue() {
        dialogMonth = new AlertDialog.Builder(this).create();
        View mView = getLayoutInflater().inflate(R.layout.month, null);
        TextView textView = (TextView) mView.findViewById(R.id.title);
        textView.setText("选择月");
        RadioButton January = (RadioButton) mView.findViewById(R.id.January);
        RadioButton February = (RadioButton) mView.findViewById(R.id.February);
        RadioButton March = (RadioButton) mView.findViewById(R.id.March);
        RadioButton April = (RadioButton) mView.findViewById(R.id.April);
        RadioButton May = (RadioButton) mView.findViewById(R.id.May);
        RadioButton June = (RadioButton) mView.findViewById(R.id.June);
        RadioButton July = (RadioButton) mView.findViewById(R.id.July);
        RadioButton August = (RadioButton) mView.findViewById(R.id.August);
        RadioButton September = (RadioButton) mView.findViewById(R.id.September);
        RadioButton October = (RadioButton) mView.findViewById(R.id.October);
        RadioButton November = (RadioButton) mView.findViewById(R.id.November);
        RadioButton December = (RadioButton) mView.findViewById(R.id.December);

        // RadioGroup keeps only one button checked among its own children, so with months split
        // across three groups each case clears the other two groups by hand; from the cases, yi
        // holds months 1 to 4, er 5 to 8 and san 9 to 12.
        final RadioGroup yi = (RadioGroup) mView.findViewById(R.id.yi);
        final RadioGroup er = (RadioGroup) mView.findViewById(R.id.er);
        final RadioGroup san = (RadioGroup) mView.findViewById(R.id.san);
        Button button = (Button) mView.findViewById(R.id.p_submit);
        dialogMonth.setView(mView);
        CompoundButton.OnCheckedChangeListener myClickListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // clearCheck fires this listener with isChecked false for the cleared button, so
                // those calls are ignored and only the newly checked month acts.
                if (isChecked) {
                    switch (buttonView.getId()) {
                        case R.id.January:
                            month = 1;
                            er.clearCheck();
                            san.clearCheck();
                            dialogMonth.dismiss();
                            end_date.setText(month + "月");
                            break;
                        case R.id.February:
                            month = 2;
                            er.clearCheck();
                            san.clearCheck();
                            dialogMonth.dismiss();
                            end_date.setText(month + "月");
                            break;
                        case R.id.March:
                            month = 3;
                            er.clearCheck();
                            san.clearCheck();
                            dialogMonth.dismiss();
                            end_date.setText(month + "月");
                            break;
                        case R.id.April:
                            month = 4;
                            er.clearCheck();
                            san.clearCheck();
                            dialogMonth.dismiss();
                            end_date.setText(month + "月");
                            break;
                        case R.id.May:
                            month = 5;
                            yi.clearCheck();
                            san.clearCheck();
                            dialogMonth.dismiss();
                            end_date.setText(month + "月");
                            break;
                        case R.id.June:
                            month = 6;
                            yi.clearCheck();
                            san.clearCheck();
                            dialogMonth.dismiss();
                            end_date.setText(month + "月");
                            break;
                        case R.id.July:
                            month = 7;
                            yi.clearCheck();
                            san.clearCheck();
                            dialogMonth.dismiss();
                            end_date.setText(month + "月");
                            break;
                        case R.id.August:
                            month = 8;
                            yi.clearCheck();
                            san.clearCheck();
                            dialogMonth.dismiss();
                            end_date.setText(month + "月");
                            break;
                        case R.id.September:
                            month = 9;
                            yi.clearCheck();
                            er.clearCheck();
                            dialogMonth.dismiss();
                            end_date.setText(month + "月");
                            break;
                        case R.id.October:
                            month = 10;
                            yi.clearCheck();
                            er.clearCheck();
                            dialogMonth.dismiss();
                            end_date.setText(month + "月");
                            break;
                        case R.id.November:
                            month = 11;
                            yi.clearCheck();
                            er.clearCheck();
                            dialogMonth.dismiss();
                            end_date.setText(month + "月");
                            break;
                        case R.id.December:
                            month = 12;
                            yi.clearCheck();
                            er.clearCheck();
                            dialogMonth.dismiss();
                            end_date.setText(month + "月");
                            break;
                    }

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

        // Listeners are attached before this pre-check, so it runs the listener once: for month 5
        // it sets month to 5, clears yi and san, dismisses the dialog before its first show and
        // rewrites the label with the same text.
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
        // The close icon only dismisses the dialog; the current month stays unchanged.
        ImageView closs = (ImageView) mView.findViewById(R.id.closs);
        closs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMonth.dismiss();
            }
        });
    }

    /**
     * Builds the year dialog offering the nine years from thisYear - 8 up to thisYear, where
     * thisYear is read when the dialog is created.
     */
    private void year() {
        Calendar c = Calendar.getInstance();
        final int thisYear = c.get(Calendar.YEAR);
        dialogYear = new AlertDialog.Builder(this).create();

        View mView = getLayoutInflater().inflate(R.layout.year, null);
        // The year layout reuses month-named IDs; with current year Y, January shows Y - 8, May
        // shows Y - 5 and November shows Y.
        RadioButton January = (RadioButton) mView.findViewById(R.id.January);
        RadioButton February = (RadioButton) mView.findViewById(R.id.February);
        RadioButton March = (RadioButton) mView.findViewById(R.id.March);
        RadioButton May = (RadioButton) mView.findViewById(R.id.May);
        RadioButton June = (RadioButton) mView.findViewById(R.id.June);
        RadioButton July = (RadioButton) mView.findViewById(R.id.July);
        RadioButton September = (RadioButton) mView.findViewById(R.id.September);
        RadioButton October = (RadioButton) mView.findViewById(R.id.October);
        RadioButton November = (RadioButton) mView.findViewById(R.id.November);

        January.setText((thisYear - 8) + "年");
        February.setText((thisYear - 7) + "年");
        March.setText((thisYear - 6) + "年");
        May.setText((thisYear - 5) + "年");
        June.setText((thisYear - 4) + "年");
        July.setText((thisYear - 3) + "年");
        September.setText((thisYear - 2) + "年");
        October.setText((thisYear - 1) + "年");
        November.setText(thisYear + "年");

        // Three buttons per group: yi holds the three oldest years, er the middle three and san
        // the three newest, so each case clears the other two groups.
        final RadioGroup yi = (RadioGroup) mView.findViewById(R.id.yi);
        final RadioGroup er = (RadioGroup) mView.findViewById(R.id.er);
        final RadioGroup san = (RadioGroup) mView.findViewById(R.id.san);
        Button button = (Button) mView.findViewById(R.id.p_submit);
        dialogYear.setView(mView);

        CompoundButton.OnCheckedChangeListener myClickListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switch (buttonView.getId()) {
                        case R.id.January:
                            year = (thisYear - 8);
                            er.clearCheck();
                            san.clearCheck();
                            dialogYear.dismiss();
                            start_date.setText(year + "年");
                            break;
                        case R.id.February:
                            year = (thisYear - 7);
                            er.clearCheck();
                            san.clearCheck();
                            dialogYear.dismiss();
                            start_date.setText(year + "年");
                            break;
                        case R.id.March:
                            year = (thisYear - 6);
                            er.clearCheck();
                            san.clearCheck();
                            dialogYear.dismiss();
                            start_date.setText(year + "年");
                            break;
                        case R.id.May:
                            year = (thisYear - 5);
                            yi.clearCheck();
                            san.clearCheck();
                            dialogYear.dismiss();
                            start_date.setText(year + "年");
                            break;
                        case R.id.June:
                            year = (thisYear - 4);
                            yi.clearCheck();
                            san.clearCheck();
                            dialogYear.dismiss();
                            start_date.setText(year + "年");
                            break;
                        case R.id.July:
                            year = (thisYear - 3);
                            yi.clearCheck();
                            san.clearCheck();
                            dialogYear.dismiss();
                            start_date.setText(year + "年");
                            break;
                        case R.id.September:
                            year = (thisYear - 2);
                            yi.clearCheck();
                            er.clearCheck();
                            dialogYear.dismiss();
                            start_date.setText(year + "年");
                            break;
                        case R.id.October:
                            year = (thisYear - 1);
                            yi.clearCheck();
                            er.clearCheck();
                            dialogYear.dismiss();
                            start_date.setText(year + "年");
                            break;
                        case R.id.November:
                            year = thisYear;
                            yi.clearCheck();
                            er.clearCheck();
                            dialogYear.dismiss();
                            start_date.setText(year + "年");
                            break;
                    }
                }
            }
        };
        January.setOnCheckedChangeListener(myClickListener);
        February.setOnCheckedChangeListener(myClickListener);
        March.setOnCheckedChangeListener(myClickListener);
        May.setOnCheckedChangeListener(myClickListener);
        June.setOnCheckedChangeListener(myClickListener);
        July.setOnCheckedChangeListener(myClickListener);
        September.setOnCheckedChangeListener(myClickListener);
        October.setOnCheckedChangeListener(myClickListener);
        November.setOnCheckedChangeListener(myClickListener);

        // Pre-checks the button for the year field, which also runs the listener; a year outside
        // thisYear - 8 to thisYear leaves nothing checked.
        if (year == (thisYear - 8)) {
            January.setChecked(true);
        } else if (year == (thisYear - 7)) {
            February.setChecked(true);
        } else if (year == (thisYear - 6)) {
            March.setChecked(true);
        } else if (year == (thisYear - 5)) {
            May.setChecked(true);
        } else if (year == (thisYear - 4)) {
            June.setChecked(true);
        } else if (year == (thisYear - 3)) {
            July.setChecked(true);
        } else if (year == (thisYear - 2)) {
            September.setChecked(true);
        } else if (year == (thisYear - 1)) {
            October.setChecked(true);
        } else if (year == (thisYear)) {
            November.setChecked(true);
        }

        ImageView closs = (ImageView) mView.findViewById(R.id.closs);
        closs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogYear.dismiss();
            }
        });
    }

    /**
     * Builds and shows a fresh staff picker on each call, reusing the shared mAdapter, so the
     * check mark follows manager_Id.
     */
    private void renyuan() {
        View mView = (View) getLayoutInflater().inflate(R.layout.peisongshang, null);
        TextView textView = (TextView) mView.findViewById(R.id.title);
        textView.setGravity(Gravity.CENTER);
        ImageView view = (ImageView) mView.findViewById(R.id.back);
        view.setVisibility(View.GONE);
        textView.setText("人员");
        ListView mListView = (ListView) mView.findViewById(R.id.p_list);
        // The list draws from mLists2 through mAdapter, which is the same list the click handler
        // indexes by position.
        mListView.setAdapter(mAdapter);
        Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
        Button mCloseView = (Button) mView.findViewById(R.id.p_close);
        final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping the marked row clears the choice to ID 0 and an empty name; tapping
                // another row takes its ID and real name, and the adapter refresh moves the mark.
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
        // Only submit copies manager_Id into managers, which confirm sends to initUrl; closing the
        // picker leaves managers as it was.
        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelViewDialog.dismiss();
                managers.setID(manager_Id);
                renyuan.setText(manager_Name);
            }
        });
        ImageView imageView = (ImageView) mView.findViewById(R.id.closs);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelViewDialog.dismiss();
            }
        });
        // Shown through the support fragment manager with an empty tag.
        wheelViewDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Opens a date picker starting on today and writes the picked date into textView as year年,
     * month月 and day日, each month and day passed through formatDate; the text it had before is
     * only logged.
     */
    void getDate(final TextView textView) {
        Calendar c = Calendar.getInstance();
        LogUtil.e("text", "" + textView.getText().toString());
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        textView.setText(year + "年" + formatDate(monthOfYear + 1) + "月" + formatDate(dayOfMonth) + "日");
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();

    }

    /**
     * Returns true when the end date is not earlier than the start date and false with a toast
     * otherwise, for example an end day of 9 against a start day of 10 in the same year and month.
     */
    boolean isday() {
        boolean flag = false;
        // Both labels are read by character position: year from 0 to 4, month from 5 to 7 with a
        // leading 0 dropped, and day from 8 to 10.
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

        // The same year falls through to the month and day checks; an end month below the start
        // month fails, and an equal month fails only when the end day is smaller.
        if (nian == year) {
            if (yue <= month) {
                if (yue == month) {
                    if (ri > day) {
                        LogUtil.e("TAGS", "进入ri > day" + ri + " " + day);
                    } else if (ri == day) {
                        LogUtil.e("TAGS", "进入ri = day" + ri + " " + day);
                    } else {
                        showCustomToast("时间不合理", false);
                        return flag;
                    }
                } else {
                    showCustomToast("时间不合理", false);
                    return flag;
                }
            }
        } else if (nian <= year) {
            showCustomToast("时间不合理", false);
            return flag;
        }

        return true;
    }

    /**
     * Sets up the report WebView with zoom, JavaScript, a back key that walks page history, and a
     * progress bar that follows page loading.
     */
    private void init() {
        percent = (ProgressBar) findViewById(R.id.percent);
        webView = (WebView) findViewById(R.id.webview1);
        webView.getSettings().setSupportZoom(true);
        WebViewControl.setZoomViewInvisible(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Removes any JavaScript interface registered under that name, so pages cannot reach it.
        webView.removeJavascriptInterface("searchBoxJavaBredge_");
        // Setting any WebViewClient makes links open inside this WebView rather than being handed
        // to a browser app.
        webView.setWebViewClient(new WebViewClient() {

        });
        // Back moves through WebView history while there is any; at the first page it returns
        // false, so the key reaches the activity.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean backHandled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            backHandled = true;
                        }
                    }
                }
                return backHandled;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // 进度条变化时调用
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Activity.setProgress uses a 0 to 10000 scale, so a page progress of 45 is sent
                // as 4500; the in-layout bar takes 45 directly and is hidden at 100.
                BaobiaoPushilvActivity2.this.setProgress(newProgress * 100);
                L.e("newProgress:" + newProgress);
                if (newProgress == 100) {
                    percent.setVisibility(View.GONE);

                } else {
                    percent.setVisibility(View.VISIBLE);
                    percent.setProgress(newProgress);
                }
            }
        });
    }

    /**
     * Signs in and opens the report in one request by POSTing a form to baseUrl, with u set to the
     * URL-encoded report path.
     */
    void initUrl(int did, int mid) {
        String departmentID = "";
        // For -1 the department_Id field is sent instead; after the chooser picked -1 it also
        // holds -1, but on the first load with several departments it still holds the Intent's
        // value.
        if (did == -1) {
            departmentID = "" + department_Id;
        } else {
            departmentID = "" + did;
        }
        // The sign-in is posted in the request's body, form-encoded, not put in the address.
        url = baseUrl;
        // Username and password from preferences go through Uri.encode, so characters such as & or
        // = cannot split the form fields.
        String form = "d=1541&n=" + Uri.encode(preferences.getString("username", "")) + "&p=" + Uri.encode(preferences.getString("password", "")) + "&u=";

        // Report path with its own query, for example
        // Crm/Report/<type>?departmentid=3&managerID=0&year=<year>&month=5.
        String base64Url = "Crm/Report/" + type + "?departmentid=" + departmentID + "&managerID=" + mid + "&year=" + year + "&month=" + month;
        try {
            // URLEncoder turns / into %2F, ? into %3F, & into %26 and = into %3D, so the whole
            // report path stays inside the single u field; UTF-8 is always supported, so the catch
            // is not reached in practice.
            base64Url = URLEncoder.encode(base64Url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        form = form + base64Url;
        LogUtil.e("==========>", "报表=" + base64Url);
        // postUrl sends form as the POST body; String.getBytes uses the platform charset, which is
        // UTF-8 on Android.
        webView.postUrl(url, form.getBytes());
    }

    /**
     * Base64-encodes the text's bytes with the URL-safe alphabet, which uses - and _ in place of +
     * and /, and with no line breaks.
     */
    String baseUrl(String url) {
        String base64Url = Base64.encodeToString(url.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);//对原数据进行base64编码
        return base64Url;
    }

    /**
     * Lists staff members by real name and marks the one whose ID matches manager_Id.
     */
    private class MAdapter extends BaseAdapter {
        private List<Managers> mList;

        public MAdapter(List<Managers> list) {
            // Keeps the caller's list object itself, which is why mLists2 must be changed in
            // place.
            mList = list;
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
            // Row position serves as the item ID.
            return position;
        }

        @Override
        public View getView(final int p, View convertView, ViewGroup parent) {
            int position = p;
            // Inflates a row only when none is given to reuse; recycled rows are rewritten in full
            // below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_distributor, parent, false);
            }
            TextView mTimeView = ViewHolder.get(convertView, R.id.distributor_name);
            ImageView mCheckBox = ViewHolder.get(convertView, R.id.distributor_choose);
            mTimeView.setText(mList.get(position).getRealName());
            // A non-matching row uses INVISIBLE rather than GONE, so the mark's space is kept and
            // names stay aligned.
            if (manager_Id == mList.get(p).getID()) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

}
