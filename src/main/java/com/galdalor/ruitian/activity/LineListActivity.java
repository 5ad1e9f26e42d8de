/*
 * Shows a paged list of routes for the current department and staff filter, with pull-to-refresh,
 * load-more, delete on long press, a button to add a route, and a tap that opens a route's
 * members. Worker threads call the web service and post the result to myHandler. Its message codes
 * 1 to 4 update the shared lists and adapters on the main thread. getLine reads the filter from
 * the departments and managers IDs, and pageIndex with requestSeq keeps the paging in order and
 * drops stale replies.
 */
package com.galdalor.ruitian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.DragListViewAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.DepartmentsChoese2;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.View.MyDialog;
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.model.Departments;
import com.galdalor.ruitian.model.Managers;
import com.galdalor.ruitian.model.MemberLinelist;
import com.galdalor.ruitian.widget.AutoListView;
import com.galdalor.ruitian.widget.WheelViewDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 路线列表
 */
public class LineListActivity extends BaseActivity{
    private TextView bumen,renyuan;
    private ImageView head_ig,top_right_button;
    private AutoListView listView;
    private LineAdapter lineAdapter;
    private MyDialog mDialog;
    /**
     * llist holds only the newest page, and message 1 replaces it. llist2 gathers every loaded
     * page and backs lineAdapter, so each reload clears llist2 before asking for page 1.
     */
    private List<MemberLinelist>llist=new ArrayList<>();
    private  List<MemberLinelist>llist2=new ArrayList<>();
    private DepartmentsChoese2 departmentsChoese2;              //部门选择
    /**
     * An ID of -1 means every department in the saved DepartmentList string; any other value is
     * one department ID that getLine sends on its own.
     */
    private Departments departments = new Departments();              //当前部门
    /**
     * manager_Id is the live choice in the staff picker and is read by MAdapter to draw the check
     * mark; managers only takes it over when a choice is applied, and getLine reads managers.
     */
    private int department_Id, manager_Id;      //默认部门,默认员工
    private MAdapter mAdapter;
    private DepartmentManager departmentManager;    //部门

    private String manager_Name, department_Name;       //当前员工名,部门名
    /**
     * mLists is filled on a worker thread after a department is picked. mLists2 is the same list
     * object MAdapter holds, so it is refilled in place and never reassigned after onCreate.
     */
    private List<Managers> mLists = new ArrayList<>(); //新选部门的人员
    private List<Managers> mLists2 = new ArrayList<>(); //列表显示的人员
    private Managers managers = new Managers();
    private LinearLayout li;
    private View vi;


    /**
     * pageSize is both the rows asked per request and the page size given to listView. pageIndex
     * is the last page asked for, and requestSeq counts getLine calls so replies can be matched to
     * the newest one.
     */
    private int pageSize=12;
    private int pageIndex=1;
    private int requestSeq=0;
    /**
     * Created as a field of the activity, so it runs on the main thread; every change to the lists
     * and views goes through it.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // Drops replies from older requests: if a page-2 load goes out as seq 5 and a
                    // department change then sends seq 6, the late seq-5 reply is ignored here.
                    if (msg.arg1 != requestSeq) break;
                    llist = (List<MemberLinelist>) msg.obj;

                    // An empty page steps pageIndex back, so the next load-more asks for the same
                    // page again: after pages 1 and 2 (24 rows), an empty page 3 sets pageIndex to
                    // 2, and the next pull asks for 3. The floor of 1 covers an empty first page.
                    if(llist.size()>0){
                        llist2.addAll(llist);
                    }else {
                        pageIndex--;
                        if(pageIndex<1)pageIndex=1;
                    }
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    // The list view is told how many rows this page held, and both its refresh and
                    // load indicators are ended first.
                    listView.setResultSize(llist.size());
                    lineAdapter.notifyDataSetChanged();
                    ProgressBar_Loading.dismiss(LineListActivity.this);
                    break;
                case 2:
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    listView.setResultSize(0);
                    // Errors from getLine and deleteLine both end up here; msg.obj is the server's
                    // description, a fixed text, or the exception text.
                    showCustomToast((String) msg.obj, false);
                    ProgressBar_Loading.dismiss(LineListActivity.this);

                    break;

                // Sent after a new department's staff were loaded. A Save_type above 1 clears the
                // staff filter to 0; otherwise it falls back to the user's own ID, as in onCreate.
                case 3:          //选择部门
                    if(Integer.parseInt(MyApplication.preferences.getString("Save_type","0"))>1) {
                        manager_Id = 0;

                    }else {
                        manager_Id = MyApplication.preferences.getInt("galdalor_uid", 0);
                    }

                    managers.setID(manager_Id);
                    manager_Name = "人员";
                    renyuan.setText(manager_Name);
                    // The staff picker list is refilled in place from mLists, and the label goes
                    // back to the generic staff text.
                    mLists2.clear();
                    mLists2.addAll(mLists);

                    mAdapter.notifyDataSetChanged();
                    llist2.clear();

                    // The route list is reloaded from page 1 under the new department with the
                    // shown filter.
                    ProgressBar_Loading.showProgressBar(LineListActivity.this,true,"载入中...");
                    pageIndex=1;
                    getLine(pageIndex);

                    break;

                // A delete succeeded: the shown rows are dropped at once and page 1 is fetched
                // again.
                case 4:
                    llist2.clear();
                    lineAdapter.notifyDataSetChanged();
                    showCustomToast("删除成功",true);
                    llist2.clear();
                    pageIndex=1;
                    getLine(pageIndex);
                    break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_list);

        // The default department comes from preferences. The staff filter follows the same
        // Save_type rule as message 3.
        departmentManager = DepartmentManager.getInstance(this);   //部门默认  人员默认
        department_Id = MyApplication.preferences.getInt("DepartmentID", 0);
        if(Integer.parseInt(MyApplication.preferences.getString("Save_type","0"))>1) {
            manager_Id = 0;

        }else {
            manager_Id = MyApplication.preferences.getInt("galdalor_uid", 0);
        }
        departments.setID(department_Id);
        managers.setID(manager_Id);

        head_ig= (ImageView) findViewById(R.id.head_ig);
        head_ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                                                    onBackPressed();

            }
        });
        top_right_button= (ImageView) findViewById(R.id.top_right_button);
        top_right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(LineListActivity.this, LineAddActivity.class);

                startActivity(i);
            }
        });
        // lineAdapter wraps llist2 itself, so adding to or clearing llist2 and then notifying is
        // enough to redraw.
        listView= (AutoListView) findViewById(R.id.rlist);

        lineAdapter=new LineAdapter(this,llist2);
        listView.setAdapter(lineAdapter);
        lineAdapter.notifyDataSetChanged();
        listView.setPageSize(pageSize);

        // Pull-to-refresh starts over at page 1 with an empty list.
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                llist2.clear();
                pageIndex=1;
                getLine(pageIndex);
                lineAdapter.notifyDataSetChanged();

            }
        });
        // Load-more asks for the next page; message 1 appends it or undoes the increment if it is
        // empty.
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                pageIndex++;
                getLine(pageIndex);
                lineAdapter.notifyDataSetChanged();


            }
        });
     // One dialog is reused for every delete. The route ID is stored on it at long press and read
     // back when the user confirms.
     mDialog=new MyDialog(this);
     mDialog.setMessage("确定删除吗");
     mDialog.setTitle("删除");
        mDialog.setOnMyDialogClickListener(new MyDialog.OnMyDialogClickListener() {
            @Override
            public void onTrueClick(MyDialog dialog) {
                        dialog.dismiss();
                L.e(""+dialog.getId());
                deleteLine(dialog.getId());

            }

            @Override
            public void onFlaseClick(MyDialog dialog) {
                      dialog.dismiss();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id1) {
                try
                {
                    // The position is shifted down by one before indexing llist2. An out-of-range
                    // index throws, and the exception is caught and printed, so no dialog opens.
                    mDialog.setId(llist2.get(position-1).getId());
                    mDialog.show();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }



                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        //部门部分
        bumen= (TextView) findViewById(R.id.bumen);
        // DepartmentList is a comma-separated string of department IDs, and each piece is parsed
        // to an int. With two or more IDs the view starts on all departments (-1), overriding the
        // saved default.
        String dp=MyApplication.preferences.getString("DepartmentList", "");
        List<Integer> list = new ArrayList<>();
        String [] dps=dp.split(",");
        for (int i=0;i<dps.length;i++){
            list.add(Integer.parseInt(dps[i]));
        }
        if (list.size() > 1){
            departments.setID(-1);
        }

        // For all departments, staff come from the whole saved list and the label reads all
        // departments. Otherwise the staff and name come from the one department.
        if (departments.getID() == -1) {
            mLists2 = departmentManager.getmManagerm(MyApplication.preferences.getString("DepartmentList", ""));
            department_Name="所有部门";
            bumen.setText(department_Name);
        } else {
            mLists2 = departmentManager.getmManagers(departments.getID(), false);

            department_Name = departmentManager.getDepartment(departments.getID());
            bumen.setText(department_Name);
        }
        // MAdapter is built after mLists2 has its final reference, so later in-place refills of
        // mLists2 show up in the picker.
        mAdapter = new MAdapter(mLists2);
        mAdapter.notifyDataSetChanged();

        // The department chooser gets the parsed ID list and the current department so it can
        // offer them.
        departmentsChoese2 = new DepartmentsChoese2(this, list, department_Id);
        departmentsChoese2.setSubmitClickListener(new DepartmentsChoese2.SubmitClickListener() {
            @Override
            public void onclick(int departmentId, String departmentName) {
                department_Name = departmentName;
                department_Id = departmentId;
                bumen.setText(departmentName);
                departments.setID(departmentId);

                // Loading the department's staff runs off the main thread. Message 3 then moves
                // mLists into mLists2 and reloads the routes, so mLists is read only after this
                // thread has set it.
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
        renyuan= (TextView) findViewById(R.id.renyuan);
        li=(LinearLayout)findViewById(R.id.li);
        vi=(View)findViewById(R.id.vi);
        // With Save_type 1 the filter row li is hidden.
        if(Integer.parseInt(MyApplication.preferences.getString("Save_type","0"))==1) {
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

    }

    /**
     * onResume runs after onCreate and again after returning, for example from LineAddActivity, so
     * the first load and the reload after adding a route both happen here.
     */
    @Override
    protected void onResume() {
        ProgressBar_Loading.showProgressBar(this,true,"载入中...");
        llist2.clear();
        pageIndex=1;
        getLine(pageIndex);
        lineAdapter.notifyDataSetChanged();
        super.onResume();
    }

    private void deleteLine(int id)
    {
        // The delete request carries the company and the acting user's ID and real name from
        // preferences, plus the route ID from the dialog.
        ZJRequest zjRequest = new ZJRequest<>();
        zjRequest.setAction("Delete");
        zjRequest.setCompany_ID(MyApplication.getInstance().getSharedPreferences().getInt("comp_id", 1541));
        zjRequest.setManager_ID(MyApplication.getInstance().getSharedPreferences().getInt("galdalor_uid", 0));
        zjRequest.setManager_Name(MyApplication.getInstance().getSharedPreferences().getString("xmpp_my_RealName", ""));
        zjRequest.setID(id);


        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(删除路线)json:", json);

        // The web call runs on a worker thread. Code 0 posts message 4, a nonzero code posts the
        // server's description as message 2, and a null reply or any exception also posts message
        // 2.
        new Thread() {
            public void run() {
                try {
                    String jsonString = DataUtil.callWebService("SetMemberLineOperate", json);
                    LogUtil.e("(删除路线)jsonString:", jsonString);
                    // A null response posts an error through message 2.
                    if (jsonString != null) {

                        Type type = new TypeToken<ZJResponse<String>>() {
                        }.getType();
                        ZJResponse<String> zjResponse = JsonUtil.fromJson(jsonString, type);
                        Message message = new Message();
                        if (zjResponse.getCode() == 0) {
                            LogUtil.e("results:", zjResponse.getResult() + "");
                            message.what = 4;
                            myHandler.sendMessage(message);

                        } else {
                            message.what = 2;
                            message.obj = zjResponse.getDesc();
                            myHandler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = "删除失败";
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
     * Builds the request for page i and fetches it on a worker thread. The server's results travel
     * in message 1 and replace llist when it is handled.
     */
    private void getLine(int i) {
        // llist is cleared first because message 1 will replace it with the reply.
        llist.clear();
        // The new sequence number is captured in a final local so the worker thread can stamp its
        // reply with it.
        final int seq=++requestSeq;
        ZJRequest zjRequest = new ZJRequest<>();
        zjRequest.setCompany_ID(MyApplication.getInstance().getSharedPreferences().getInt("comp_id", 1541));
        zjRequest.setManager_ID(managers.getID());
        // With all departments selected, the whole saved comma list is sent; otherwise only the
        // one department ID, turned into a string.
        if(departments.getID()==-1) {
            zjRequest.setDepartmentList(MyApplication.preferences.getString("DepartmentList", ""));
        }else {
            zjRequest.setDepartmentList(departments.getID()+"");
        }

        zjRequest.setPageIndex(i);
        zjRequest.setPageSize(pageSize);


        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(获取路线)json:", json);

        new Thread() {
            public void run() {
                // arg1 is set before any branch, so success and error messages both carry this
                // request's sequence number.
                Message message=new Message();
                message.arg1=seq;
                try {
                    String jsonString = DataUtil.callWebService("GetMyMemberLineList", json);
                    LogUtil.e("(获取路线)jsonString:", jsonString);
                    if (jsonString != null) {

                        Type type = new TypeToken<ZJResponse<MemberLinelist>>() {
                        }.getType();
                        ZJResponse<MemberLinelist> zjResponse = JsonUtil.fromJson(jsonString, type);
                        if (zjResponse.getCode() == 0) {
                            // getResults supplies the page's MemberLinelist rows, which message 1
                            // casts back to a list.
                            message.obj= zjResponse.getResults();
                            LogUtil.e("results:", zjResponse.getResult() + "");

                            message.what=1;
                            myHandler.sendMessage(message);

                        }else {
                            message.what=2;
                            message.obj=zjResponse.getDesc();
                            myHandler.sendMessage(message);
                        }
                    } else {
                        message.what=2;
                        message.obj="获取数据失败";
                        myHandler.sendMessage(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    message.what=2;
                    message.obj=e.toString();
                    myHandler.sendMessage(message);

                }

            }

        }.start();
    }



    //人员
    private void renyuan() {
        // Builds the staff picker in a WheelViewDialog from the peisongshang layout, listing
        // mLists2 through mAdapter.
        View mView = getLayoutInflater()
                .inflate(R.layout.peisongshang, null);
        TextView textView = (TextView) mView.findViewById(R.id.title);
        textView.setGravity(Gravity.CENTER);
        ImageView mBackView = (ImageView) mView.findViewById(R.id.back);
        mBackView.setVisibility(View.GONE);
        textView.setText("人员");
        ListView mListView = (ListView) mView.findViewById(R.id.p_list);
        mListView.setAdapter(mAdapter);
        Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
        final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the person already chosen clears the choice back to 0 and the generic
                // label; tapping another person chooses them. Nothing is requested until submit.
                if (manager_Id == mLists2.get(position).getID()) {
                    manager_Id = 0;
                    manager_Name = "人员";
                } else {
                    manager_Id = mLists2.get(position).getID();
                    manager_Name = mLists2.get(position).getRealName();
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        // Submit applies manager_Id to managers, updates the label and reloads page 1. Close only
        // dismisses the dialog.
        mSubmitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wheelViewDialog.dismiss();
                managers.setID(manager_Id);
                renyuan.setText(manager_Name);
                llist2  .clear();
                ProgressBar_Loading.showProgressBar(LineListActivity.this,true,"载入中...");
                pageIndex=1;
                getLine(pageIndex);
            }
        });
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
     * Rows for llist2 through DragListViewAdapter, which hands the data back as mDragDatas.
     */
    public class LineAdapter extends DragListViewAdapter<MemberLinelist> {


        public LineAdapter(Context mContext, List<MemberLinelist> mDatas) {
            super(mContext, mDatas);
        }

        @Override
        public View getItemView(final int position,View convertView,ViewGroup parent)
        {

            // The ViewHolder is stored as the row's tag on first inflation, so recycled rows skip
            // the findViewById lookups.
            ViewHolder viewHolder= null;
            if(convertView == null)
            {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.item_lines, parent,false);
                viewHolder=new ViewHolder();
                viewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
                viewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
                viewHolder.text3 = (TextView) convertView.findViewById(R.id.text3);
                viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(viewHolder);
            }else
            {
                viewHolder=(ViewHolder) convertView.getTag();
            }
            // The values are copied into finals so the click listener keeps the values of this
            // position even after the row view is recycled for another.
            final int id=mDragDatas.get(position).getId();
            final int manager_id=mDragDatas.get(position).getManager_ID();

            viewHolder.text1.setText(mDragDatas.get(position).getName());
            viewHolder.text2.setText(mDragDatas.get(position).getNote());

            // The number is added to an empty string so setText gets text, not an int that setText
            // would read as a resource ID.
            viewHolder.text3.setText(mDragDatas.get(position).getNum()+"");
            // INVISIBLE hides the image but still keeps its space in the row layout.
            viewHolder.img.setVisibility(View.INVISIBLE);
            final String name=mDragDatas.get(position).getName();
            // Only the name field opens the route's members, passing the route ID, name and
            // owner's manager ID.
            viewHolder.text1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(LineListActivity.this,LineMemberActivity.class);
                    i.putExtra("id",id);
                    i.putExtra("name",name);
                    i.putExtra("manager_id",manager_id);

                    startActivity(i);
                }
            });

            return convertView;
        }

        class ViewHolder
        {
            TextView text1,text2,text3;
            ImageView img;
        }

    }
    /**
     * Staff rows for the picker; it keeps the list reference it was given, so changes made in
     * place to that list show after notifyDataSetChanged.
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
            if (convertView == null) {
                convertView = getLayoutInflater()
                        .inflate(R.layout.item_distributor, parent, false);
            }

            TextView nameView = (TextView) com.galdalor.ruitian.Util.ViewHolder
                    .get(convertView, R.id.distributor_name);
            ImageView chooseView = (ImageView) com.galdalor.ruitian.Util.ViewHolder
                    .get(convertView, R.id.distributor_choose);

            nameView.setText(mList.get(position).getRealName());

            // The check mark follows the outer manager_Id at bind time, so a tap in the picker
            // only needs notifyDataSetChanged to move it.
            if (manager_Id == mList.get(position).getID()) {
                chooseView.setVisibility(View.VISIBLE);
            } else {
                chooseView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

}
