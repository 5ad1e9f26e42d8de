/*
 * Shows a server-rendered report in a WebView, filtered by a date range, a department and a
 * person. onCreate reads the department, manager, report type and optional start and end dates
 * from the launching intent, fills the filter panel and loads the report at once through initUrl.
 * In the slide-in panel the user picks dates with a DatePickerDialog, a department with
 * DepartmentsChoese2 and a person from a list dialog; confirming checks the range with isday and
 * posts a new request. When the department changes, its people load on a background thread and
 * return to the UI thread through myHandler message 3, which refills mLists2, the list MAdapter
 * shows.
 */
package com.galdalor.ruitian.activity;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DateUtil;
import com.galdalor.ruitian.Util.DepartmentsChoese2;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ViewHolder;
import com.galdalor.ruitian.Util.WebViewControl;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.View.BumenDialog;
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.model.Departments;
import com.galdalor.ruitian.model.Managers;
import com.galdalor.ruitian.widget.WheelViewDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BaobiaoActivity_2 extends BaseActivity implements View.OnClickListener {
    private TextView start_date, end_date, bumen, renyuan;
    private String department_Name, manager_Name;
    private ImageView head_ig, start_date_i, end_date_i, bumen_i, renyuan_i, top_right_button;
    private LinearLayout you, bumen_l, renyuan_l;
    private TextView quxiao, queding; //取消 确定
    /**
     * Report name from the intent, placed in the report path right after "Crm/Report/".
     */
    private String type = "";
    private DepartmentManager departmentManager;
    /**
     * departments and managers hold the department and person IDs that the confirm button and
     * onCreate pass to initUrl; a department ID of -1 means all departments in the DepartmentList
     * preference.
     */
    private Departments departments = new Departments();
    /**
     * mLists is filled by the background thread, while mLists2 is the list MAdapter holds a
     * reference to, so after the adapter exists mLists2 is changed in place rather than
     * reassigned.
     */
    private List<Managers> mLists = new ArrayList<Managers>();
    private List<Managers> mLists2 = new ArrayList<>();
    private Managers managers = new Managers();
    private int department_Id, manager_Id;
    private MAdapter mAdapter;
    private DepartmentsChoese2 departmentsChoese2;
    private int width = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED);
    private WebView webView;
    private BumenDialog bumenDialog;
    private ProgressBar percent;
    /**
     * Read once when the activity object is built, from the "huishang_webdomain" preference with a
     * built-in fallback, and used as the address that initUrl posts the sign-in form to.
     */
    private String baseUrl = MyApplication.getInstance().getSharedPreferences().getString("huishang_webdomain", "http://webapp.example") + "/Adminlogin.aspx?";
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kucun_b_2);
        TranslucentUtils.setColor(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        bumen_l = (LinearLayout) findViewById(R.id.bumen_l);
        renyuan_l = (LinearLayout) findViewById(R.id.renyuan_l);
        departmentManager = DepartmentManager.getInstance(this);
        // Defaults to 0 when the intent carries no department; this value is also the fallback
        // department that initUrl sends when the applied ID is -1.
        department_Id = getIntent().getIntExtra("department", 0);
        bumenDialog = new BumenDialog(this, department_Id);
        L.e("Department_list:" + bumenDialog.getDepartment_list());
        manager_Id = getIntent().getIntExtra("manager", 0);
        type = getIntent().getStringExtra("type");
        // A Save_type of 1 hides both the department and person rows; a stored value that is not
        // numeric makes parseInt throw.
        if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) == 1) {
            bumen_l.setVisibility(View.GONE);
            renyuan_l.setVisibility(View.GONE);
        }
        departments.setID(department_Id);
        managers.setID(manager_Id);
        start_date = (TextView) findViewById(R.id.start_date);
        end_date = (TextView) findViewById(R.id.end_date);
        bumen = (TextView) findViewById(R.id.bumen);
        // DepartmentList is a comma-separated list of integer IDs and must hold at least one
        // number, because an empty string splits to one empty entry, which parseInt rejects.
        String dp = MyApplication.preferences.getString("DepartmentList", "");
        List<Integer> list = new ArrayList<>();
        String[] dps = dp.split(",");
        for (int i = 0; i < dps.length; i++) {
            list.add(Integer.parseInt(dps[i]));
        }
        // With access to several departments, e.g. "3,7" giving a list of size 2, the screen
        // starts on all departments (-1) regardless of the intent's department.
        if (list.size() > 1) {
            departments.setID(-1);
        }
        if (departments.getID() == -1) {
            // For all departments the people are looked up from the whole comma list at once;
            // otherwise only the chosen department's people are fetched.
            mLists2 = departmentManager.getmManagerm(MyApplication.preferences.getString("DepartmentList", ""));
            department_Name = "所有部门";
            bumen.setText(department_Name);
        } else {
            mLists2 = departmentManager.getmManagers(departments.getID(), false);
            department_Name = departmentManager.getDepartment(departments.getID());
            bumen.setText(department_Name);
        }
        // mLists2 is already filled here, so the adapter starts with the initial department's
        // people.
        mAdapter = new MAdapter(mLists2);
        mAdapter.notifyDataSetChanged();
        // The picker gets every allowed department ID and the currently applied one.
        departmentsChoese2 = new DepartmentsChoese2(this, list, departments.getID());
        departmentsChoese2.setSubmitClickListener(new DepartmentsChoese2.SubmitClickListener() {
            @Override
            public void onclick(int departmentId, String departmentName) {
                department_Name = departmentName;
                department_Id = departmentId;
                bumen.setText(department_Name);
                departments.setID(departmentId);
                // The people lookup runs off the UI thread; its result goes to mLists and is only
                // copied into mLists2 by message 3 on the UI thread, where the adapter may safely
                // change.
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
        head_ig = (ImageView) findViewById(R.id.head_ig);
        head_ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        you = (LinearLayout) findViewById(R.id.you);
        // Calendar months are zero-based, so one is added before building the label.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;//0  +1
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Dates passed in the intent are shown as given, so they must follow the same
        // "yyyy年MM月dd日" layout that isday reads by character position and initUrl parses.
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
        renyuan_i = (ImageView) findViewById(R.id.renyuan_i);
        bumen_i = (ImageView) findViewById(R.id.bumen_i);
        top_right_button = (ImageView) findViewById(R.id.top_right_button);
        top_right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mRHiddenAction and mRShowAction are inherited animations; visibility is set
                // after starting them so the panel's state follows each tap.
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
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter is applied only when the end date is not before the start; otherwise
                // isday shows a message and the panel stays open.
                if (isday()) {
                    you.startAnimation(mRHiddenAction);
                    you.setVisibility(View.GONE);
                    initUrl(departments.getID(), managers.getID());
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
        // init must run before initUrl, because initUrl posts through the WebView that init
        // configures.
        init();
        initUrl(departments.getID(), managers.getID());
    }

    @Override
    public void onClick(View v) {
        // Each filter row has a text label and an icon, and both share one action.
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
        }
    }

    /**
     * Builds a new person picker each time it opens, backed by the shared MAdapter, so the check
     * marks follow manager_Id. A tap changes manager_Id at once, but only Submit copies it into
     * managers and the label; Close just dismisses, leaving manager_Id as last tapped.
     */
    private void renyuan() {
        View mView = getLayoutInflater().inflate(R.layout.peisongshang, null);
        TextView textView = (TextView) mView.findViewById(R.id.title);
        textView.setGravity(Gravity.CENTER);
        ImageView view = (ImageView) mView.findViewById(R.id.back);
        view.setVisibility(View.GONE);
        textView.setText("人员");
        ListView mListView = (ListView) mView.findViewById(R.id.p_list);
        mListView.setAdapter(mAdapter);
        Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
        Button mCloseView = (Button) mView.findViewById(R.id.p_close);
        final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the person already marked clears the choice to ID 0 and an empty name;
                // tapping anyone else selects them.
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
                managers.setID(manager_Id);
                renyuan.setText(manager_Name);
            }
        });
        ImageView view1 = (ImageView) mView.findViewById(R.id.closs);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelViewDialog.dismiss();
            }
        });
        wheelViewDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Opens on today's date rather than the date in the label, and writes the choice back in the
     * label's layout.
     */
    void getDate(final TextView textView) {
        Calendar c = Calendar.getInstance();
        Log.i("text", "" + textView.getText().toString());
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {

                // DatePicker months are zero-based, hence the +1.
                textView.setText(year + "年" + formatDate(monthOfYear + 1) + "月" + formatDate(dayOfMonth) + "日");

            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();


    }

    /**
     * Returns true when the end label's date is on or after the start label's, comparing year,
     * then month, then day; otherwise it shows "时间不合理" and returns false.
     */
    boolean isday() {
        boolean isday = false;
        // Fields are cut by fixed positions: year at 0–4, month at 5–7, day at 8–10; a label with
        // a different layout makes substring or parseInt throw.
        int nian = Integer.parseInt(end_date.getText().toString().substring(0, 4));
        int yue;
        // A leading zero in the month is skipped, e.g. "03" is read from index 6 only, giving 3.
        if (end_date.getText().toString().substring(5, 6).equals("0")) {
            yue = Integer.parseInt(end_date.getText().toString().substring(6, 7));
        } else {
            yue = Integer.parseInt(end_date.getText().toString().substring(5, 7));
        }
        int ri = Integer.parseInt(end_date.getText().toString().substring(8, 10));
        int nian1 = Integer.parseInt(start_date.getText().toString().substring(0, 4));
        int yue1;
        if (start_date.getText().toString().substring(5, 6).equals("0")) {
            yue1 = Integer.parseInt(start_date.getText().toString().substring(6, 7));
        } else {
            yue1 = Integer.parseInt(start_date.getText().toString().substring(5, 7));
        }
        int ri1 = Integer.parseInt(start_date.getText().toString().substring(8, 10));
        // Example: same year and month with end day 4 and start day 9 reaches the else branch and
        // returns false; equal days pass.
        if (nian == nian1) {
            if (yue > yue1) {

            } else if (yue == yue1) {
                if (ri > ri1) {
                    LogUtil.e("TAGS", "进入ri > day" + ri + " " + ri1);
                } else if (ri == ri1) {
                    LogUtil.e("TAGS", "进入ri = day" + ri + " " + ri1);
                } else {
                    showCustomToast("时间不合理", false);
                    return isday;
                }
            } else {
                showCustomToast("时间不合理", false);
                return isday;
            }
        } else if (nian > nian1) {

        } else {
            showCustomToast("时间不合理", false);
            return isday;
        }
        isday = true;
        return isday;
    }

    /**
     * Sets up the WebView and its progress bar once; initUrl relies on this having run.
     */
    private void init() {
        percent = (ProgressBar) findViewById(R.id.percent);
        webView = (WebView) findViewById(R.id.webview1);
        webView.getSettings().setSupportZoom(true); //设置支持放大缩小功能
        WebViewControl.setZoomViewInvisible(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript is enabled, and any object exposed to page scripts under this name is
        // removed.
        webView.removeJavascriptInterface("searchBoxJavaBredge_");
        // An empty WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
        });
        // The back key first steps back through the WebView's own history; returning false when
        // there is none lets the activity handle back as usual.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean status = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        webView.goBack(); //goBack()表示返回WebView的上一页面
                        status = true;
                    }

                }

                return status;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Activity.setProgress works on a 0–10000 scale, so the 0–100 WebView value is
                // multiplied by 100.
                setProgress(newProgress * 100);
                L.e("newProgress:" + newProgress);
                // The bar is hidden only when loading reaches 100 and shown with the current value
                // before that.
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
     * Lists people by name and marks the one whose ID equals the outer manager_Id, so calling
     * notifyDataSetChanged after changing manager_Id moves the check mark. Item IDs are positions.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused and only its text and check mark are reset.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_distributor, parent, false);
            }
            TextView mTimeView = ViewHolder.get(convertView, R.id.distributor_name);
            ImageView mCheckBox = ViewHolder.get(convertView, R.id.distributor_choose);
            mTimeView.setText(mList.get(position).getRealName());
            if (manager_Id == mList.get(position).getID()) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps every row's width the same whether marked or
                // not.
                mCheckBox.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Created during construction on the main thread, so messages are handled on the UI thread.
     * Code 1 closes the loading indicator, 2 shows the message text, closes the indicator and
     * finishes the screen, 3 applies a new people list, 5 shows a no-more-data notice.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    ProgressBar_Loading.dismiss(BaobiaoActivity_2.this);
                    break;
                case 2:
                    showCustomToast((String) msg.obj, false);
                    ProgressBar_Loading.dismiss(BaobiaoActivity_2.this);
                    finish();
                    break;
                case 3:
                    // After a department change, a Save_type above 1 resets the person filter to
                    // 0; otherwise it reverts to the signed-in user's ID from "galdalor_uid".
                    if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) > 1) {
                        manager_Id = 0;
                    } else {
                        manager_Id = MyApplication.preferences.getInt("galdalor_uid", 0);
                    }
                    managers.setID(manager_Id);
                    manager_Name = "";
                    renyuan.setText(manager_Name);
                    // Copied in place because MAdapter keeps its reference to mLists2.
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

    /**
     * Builds the sign-in form and report path from the current filters and posts it to baseUrl,
     * which loads the report in the WebView.
     */
    void initUrl(int departmentId, int managerId) {
        ZJRequest request = new ZJRequest();

        // The company ID comes from preferences, with a built-in default.
        request.setCompany_ID(MyApplication.preferences.getInt("comp_id", 1541));
        String department;
        // When the applied department is -1, the department_Id field is sent instead; e.g. opened
        // with department 5 and several allowed departments, departments is -1 but 5 is sent,
        // until the picker sets both fields to its choice.
        if (departmentId == -1) {
            department = department_Id + "";
        } else {
            department = departmentId + "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Labels are parsed with the same pattern they were written in, then reformatted as
        // yyyy-MM-dd for the query.
        Date d = DateUtil.str2Date(start_date.getText().toString(), "yyyy年MM月dd日");
        String dateNowStr = formatter.format(d);
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = DateUtil.str2Date(end_date.getText().toString(), "yyyy年MM月dd日");
        String dateNowStr1 = formatter1.format(d1);
        // The sign-in is posted in the request's body, form-encoded, not put in the address.
        url = baseUrl;
        // "u=" is the last field, so the encoded report path appended below becomes its whole
        // value.
        String form = "d=1541&n=" + Uri.encode(preferences.getString("username", "")) + "&p=" + Uri.encode(preferences.getString("password", "")) + "&u=";
        // only the report path after "u=" is URL-encoded
        String reportPath = "Crm/Report/" + type + "?departmentid=" + department + "&managerID=" + managerId + "&bdate=" + dateNowStr + "&edate=" + dateNowStr1;
        try {
            // Encoding the whole path escapes its own ? and & characters, so the report's query
            // stays inside the u value and does not split the outer form.
            reportPath = URLEncoder.encode(reportPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        form = form + reportPath;
        LogUtil.e("==========>", "报表=" + reportPath);
        // Every part of the form is percent-encoded ASCII, so getBytes yields the same bytes in
        // any default charset.
        webView.postUrl(url, form.getBytes());
    }

}
