/*
 * Builds a screen for creating a new route record. The user enters a name, a note and a sort order
 * and picks a department and a person, and the code sends an "Insert" MemberLine to the
 * SetMemberLine web service on a worker thread. Network results and department changes come back
 * to the main thread through myHandler: message 1 means success, 2 means failure and 3 means the
 * people list was reloaded. In the person picker, manager_Id holds the row being chosen, and it is
 * copied into managers only when the user confirms. The adapter is bound to the mLists2 list
 * object, so that list is refilled in place rather than replaced.
 */
package com.galdalor.ruitian.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.DepartmentsChoese2;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.ViewHolder;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.model.Departments;
import com.galdalor.ruitian.model.Managers;
import com.galdalor.ruitian.model.MemberLine;
import com.galdalor.ruitian.widget.WheelViewDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**线新建**/
public class LineAddActivity extends BaseActivity {

    private ImageView head_ig;   //头
    private EditText name;    //路线名称
    private EditText note;    //描述
    private EditText paixu;    //排序
    private TextView bumen;   // 部门
    private TextView renyuan;    // 人员
    private LinearLayout li;
    private View vi;
    private Button submit;   //提交

    /**
     * Only its ID is used; it is read when people are reloaded and when the route is submitted.
     */
    private Departments departments = new Departments();
    private int department_Id; // 部门ID
    private String department_Name; // 部门
    /**
     * Holds the choice being made inside the person picker. saveML reads the confirmed value from
     * managers instead.
     */
    private int manager_Id;     // 人员ID
    private String manager_Name; //人员
    /**
     * Set from a successful reply and only logged afterwards.
     */
    private String results;
    private MAdapter mAdapter;

     /*人员*/
    private List<Managers> mLists = new ArrayList<Managers>();
    /**
     * The list shown by mAdapter. The worker thread writes its fresh results to mLists, and
     * message 3 copies them here on the main thread, so the adapter's list only changes on the UI
     * thread.
     */
    private List<Managers> mLists2 = new ArrayList<Managers>();
    /**
     * Holds the confirmed person ID. saveML refuses to submit while it is 0.
     */
    private Managers managers = new Managers();

    private DepartmentManager departmentManager;
    private DepartmentsChoese2 departmentsChoese2;

    /**
     * Runs on the main thread. For message 2, obj carries the text to show; messages 1 and 2 both
     * close the progress bar that the submit button opened.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showCustomToast("创建成功", true);
                    ProgressBar_Loading.dismiss(LineAddActivity.this);
                    LineAddActivity.this.finish();
                    break;
                case 2:
                    showCustomToast((String) msg.obj, false);
                    ProgressBar_Loading.dismiss(LineAddActivity.this);
                    break;
                case 3://人员
                    // Same rule as in onCreate: a Save_type above 1 starts with no person (0), and
                    // otherwise the logged-in user is the default. For example, Save_type "2"
                    // gives 0, so the user must pick someone before submitting. The choice is
                    // reset because the department has changed.
                    if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) > 1) {
                        manager_Id = 0;
                    } else {
                        manager_Id = MyApplication.preferences.getInt("galdalor_uid", 0);
                    }
                    managers.setID(manager_Id);
                    manager_Name = "人员";
                    renyuan.setText(manager_Name);

                    // Clearing and refilling keeps the same list object the adapter holds.
                    // Assigning a new list would leave the adapter showing stale rows.
                    mLists2.clear();
                    mLists2.addAll(mLists);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_add);

        departmentManager = DepartmentManager.getInstance(this);
        department_Id = MyApplication.preferences.getInt("DepartmentID", 0);
        if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) > 1) {
            manager_Id = 0;
        } else {
            manager_Id = MyApplication.preferences.getInt("galdalor_uid", 0);
        }
        departments.setID(department_Id);
        managers.setID(manager_Id);

        // mLists2 is replaced before the adapter is created, so the adapter wraps this loaded
        // list.
        mLists2 = departmentManager.getmManagers(departments.getID(), false);
        mAdapter = new MAdapter(mLists2);
        mAdapter.notifyDataSetChanged();

        head_ig = (ImageView) findViewById(R.id.head_ig);
        head_ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        name = (EditText) findViewById(R.id.name);
        note = (EditText) findViewById(R.id.note);

        // Lets the note box scroll inside a scrolling parent. While the note can scroll, the
        // parent is asked not to steal the touch, and on ACTION_UP it is released again.
        note.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.note) {
                    if (canVerticalScroll(note)) {                  //先判断是否可以滚动
                        v.getParent().requestDisallowInterceptTouchEvent(true);    //禁止父控件触摸事件
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);    //允许父控件触摸事件
                        }
                    }
                }
                // Returning false lets the EditText still handle the event itself, for example for
                // cursor placement and scrolling.
                return false;
            }
        });

        paixu = (EditText) findViewById(R.id.paixu);
        bumen = (TextView) findViewById(R.id.bumen);

        department_Name = departmentManager.getDepartment(MyApplication.preferences.getInt("DepartmentID", 0));
        bumen.setText(department_Name);

        // A comma-separated list of department IDs, each parsed to an int. The order matters,
        // because the first entry is the fallback when the picker returns -1.
        String dp = MyApplication.preferences.getString("DepartmentList", ""); // 获取当前登录用户所有部门
        final List<Integer> list = new ArrayList<Integer>();
        String[] dps = dp.split(",");
        for (int i = 0; i < dps.length; i++) {
            list.add(Integer.parseInt(dps[i]));
        }
        departmentsChoese2 = new DepartmentsChoese2(this, list, department_Id);
        departmentsChoese2.setSubmitClickListener(new DepartmentsChoese2.SubmitClickListener() {
            @Override
            public void onclick(int departmentId, String departmentName) {
                // -1 from the picker means no specific choice, so the first department of the
                // user's list is used and its name is looked up.
                if (departmentId == -1) {
                    department_Id = list.get(0);
                    department_Name = departmentManager.getDepartment(department_Id);
                } else {
                    department_Id = departmentId;
                    department_Name = departmentName;
                }

                bumen.setText(department_Name);
                departments.setID(department_Id);
                /*已选择部门后，重新获取部门下人员*/
                new Thread() {
                    public void run() {
                        //获取人员
                        mLists = departmentManager.getmManagers(departments.getID(), false);
                        myHandler.sendEmptyMessage(3);
                    }
                }.start();
            }

            @Override
            public void dismiss() {

            }
        });

        renyuan = (TextView) findViewById(R.id.renyuan);
        li = (LinearLayout) findViewById(R.id.li);
        vi = findViewById(R.id.vi);
        // Save_type 1 hides the li container.
        if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) == 1) {
            li.setVisibility(View.GONE);
        }
        bumen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                departmentsChoese2.show();
            }
        });
        renyuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renyuan();
            }
        });
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar is shown before saveML runs. Every early exit inside saveML
                // dismisses it, and the handler dismisses it after the network call.
                ProgressBar_Loading.showProgressBar(LineAddActivity.this, true, "提交中...");
                saveML();
            }
        });
    }

    /* 保存 */
    private void saveML() {
        ZJRequest<MemberLine> zjRequest = new ZJRequest<>();
        MemberLine memberLine = new MemberLine();
        memberLine.setAction("Insert");
        memberLine.setID(0);
        memberLine.setName(name.getText().toString());
        memberLine.setNote(note.getText().toString());
        // An ID of 0 means no person is confirmed, so nothing is sent.
        if (managers.getID() == 0) {
            ProgressBar_Loading.dismiss(this);
            showCustomToast("请选择执行人员", false);
        } else {
            memberLine.setManager_ID(managers.getID());
            memberLine.setManager_Name(departmentManager.getManager(managers.getID()));
            memberLine.setDepartment_ID(departments.getID());
            memberLine.setDepartment_Name(departmentManager.getDepartmentName(departments.getID()));
            // Falls back to the default company ID when comp_id is not stored.
            memberLine.setCompany_ID(MyApplication.getInstance().getSharedPreferences().getInt("comp_id", 1541));
            // The default order is 99 when the field is blank. "5" gives 5, while "abc" shows an
            // error and stops before any request is built.
            int Sequence = 99;
            if (paixu.getText() != null && paixu.getText().length() > 0) {
                try {
                    Sequence = Integer.parseInt(paixu.getText().toString());
                } catch (NumberFormatException e) {
                    ProgressBar_Loading.dismiss(this);
                    showCustomToast("请输入正确的排序", false);
                    return;
                }
            }
            memberLine.setSequence(Sequence);
            // The logged-in user is recorded as the operator, whatever person was chosen.
            memberLine.setOperationID(MyApplication.preferences.getInt("galdalor_uid", 0));
            memberLine.setOperationName(departmentManager.getManager(MyApplication.preferences.getInt("galdalor_uid", 0)));
            zjRequest.setData(memberLine);
            final String json = JsonUtil.toJson(zjRequest);

            LogUtil.e("(创建路线)jsonString:", json);

            // The web call runs off the main thread. Each outcome is sent to myHandler as a fresh
            // Message, so the UI updates happen on the main thread.
            new Thread() {
                public void run() {
                    Message message = new Message();
                    String jsonString;
                    try {
                        jsonString = DataUtil.callWebService("SetMemberLine", json);
                        LogUtil.e("(创建路线)jsonString:", jsonString);
                        // A null reply is reported as a network error.
                        if (jsonString != null) {
                            Type type = new TypeToken<ZJResponse<String>>() {
                            }.getType();
                            ZJResponse<String> zjResponse = JsonUtil.fromJson(jsonString, type);
                            // Code 0 means the server accepted the route. Any other code shows the
                            // server's description.
                            if (zjResponse.getCode() == 0) {
                                results = zjResponse.getResult();
                                LogUtil.e("results:", results);
                                message.what = 1;
                                myHandler.sendMessage(message);
                            } else {
                                message.what = 2;
                                message.obj = zjResponse.getDesc();
                                myHandler.sendMessage(message);
                            }
                        } else {
                            message.what = 2;
                            message.obj = "网络异常，请稍后再试……";
                            myHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        // Any exception, including an unparseable reply, is reported with the same
                        // network-error text.
                        e.printStackTrace();
                        message.what = 2;
                        message.obj = "网络异常，请稍后再试……";
                        myHandler.sendMessage(message);
                    }
                }
            }.start();
        }
    }

    // 判断能否滚动
    private boolean canVerticalScroll(EditText editText) {
        // 滚动的距离
        int scrollY = editText.getScrollY();
        // 控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        // 控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        // 控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // A difference of 0 means the text exactly fits the visible area, so there is nothing to
        // scroll.
        if (scrollDifference == 0) {
            return false;
        }
        // For content 300 high shown in 200, the difference is 100. At scrollY 0 this returns true
        // because 0 < 99, and at 99 it returns true because 99 > 0. When the content is shorter
        // than the box, the difference is negative, so scrollY 0 gives false.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    /**
     * Opens the person picker. The picker starts from the confirmed ID, so the current person is
     * shown checked.
     */
    private void renyuan(){
        manager_Id = managers.getID();
        // The current label is kept so that a confirm without tapping any row leaves the text
        // unchanged.
        manager_Name = renyuan.getText().toString();
        View mView = getLayoutInflater().inflate(R.layout.peisongshang, null);
        TextView textView=(TextView)mView.findViewById(R.id.title);
        textView.setGravity(Gravity.CENTER);
        ImageView icon=(ImageView) mView.findViewById(R.id.back);
        icon.setVisibility(View.GONE);
        textView.setText("人员");

        final ListView mListView = (ListView) mView.findViewById(R.id.p_list);
        mListView.setAdapter(mAdapter);

        Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
        final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already checked clears the choice back to 0 and the
                // placeholder label. Any other row becomes the choice.
                if (manager_Id == mLists2.get(position).getID()) {
                    manager_Id = 0;
                    manager_Name = "人员";
                } else {
                    manager_Id = mLists2.get(position).getID();
                    manager_Name = mLists2.get(position).getRealName();
                }
                // Redraws the rows so the check mark follows manager_Id.
                mAdapter.notifyDataSetChanged();
            }
        });
        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelViewDialog.dismiss();

                // Only confirming commits the choice to managers and to the label.
                managers.setID(manager_Id);
                renyuan.setText(manager_Name);
            }
        });
        Button mCloseView = (Button) mView.findViewById(R.id.p_close);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing discards the choice. The next opening resets manager_Id from managers.
                wheelViewDialog.dismiss();
            }
        });
        wheelViewDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Lists people by real name and shows a check mark on the row whose ID equals manager_Id. It
     * reads the list it was given, so changes to that same object show after notifyDataSetChanged.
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
            // The row position serves as the ID because no stable ID is used.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and a new row is inflated only when there is none to
            // reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_distributor, parent, false);
            }
            TextView mTimeView = ViewHolder.get(convertView, R.id.distributor_name);
            ImageView mCheckBox = ViewHolder.get(convertView, R.id.distributor_choose);

            mTimeView.setText(mList.get(position).getRealName());
            // INVISIBLE hides the mark but keeps its space, so the names stay aligned.
            if (manager_Id == mList.get(position).getID())
                mCheckBox.setVisibility(View.VISIBLE);
            else
                mCheckBox.setVisibility(View.INVISIBLE);
            return convertView;
        }

    }
}
