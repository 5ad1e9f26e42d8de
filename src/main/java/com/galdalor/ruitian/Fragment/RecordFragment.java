/*
 * Shows a paged list of visit records from the GetVisitList web service inside a Customer2 host,
 * and lets the user delete records whose manager name matches the saved user name. getJson builds
 * the request from preferences, the type argument and the member ID taken from the host's intent,
 * then calls the service on a background thread and posts the result to mHandler. In mHandler,
 * what 1 replaces the list with page 1, what 2 appends a later page, what 3 reports a failed page,
 * and what 4, sent after a delete, reloads page 1. Pull-to-refresh, refrash and scrollToTop
 * request page 1; load-more increments pageIndex first. The host must be a Customer2, since
 * initEvents casts to it.
 */
package com.galdalor.ruitian.Fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.CustomerRecordAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.VisitDetails;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.activity.Customer2;
import com.galdalor.ruitian.widget.AutoListView2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecordFragment extends Fragment implements Customer2.ScrollToTopListenner {
    /**
     * serviceData holds the last page delivered to mHandler and is reassigned each time.
     * customerRecoeds is the adapter's list and is changed only in mHandler.
     */
    private List<VisitDetails> serviceData = new ArrayList<>();
    private List<VisitDetails> customerRecoeds = new ArrayList<>();

    private AutoListView2 listView;
    private CustomerRecordAdapter customerRecordAdapter;
    /**
     * Mirrors setUserVisibleHint and gates scrollToTop, so only the visible page reacts to it.
     */
    private boolean isVisibility;
    private int pageSize=6;
    private int pageIndex=1;
    /**
     * Read from the arguments and sent as the request keywords.
     */
    private String type;
    /**
     * Taken in initData from the host intent's "Member_Id" extra; 0 means no member filter is
     * sent.
     */
    private int Member_ID=0;
    /**
     * The no-argument Handler binds to the looper of the constructing thread. All changes to
     * customerRecoeds and listView happen here, one message at a time.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    // Sent only after a successful delete; reloading page 1 makes the what 1 reply
                    // replace the list with the server's current records.
                    pageIndex=1;
                    getJson(Member_ID,pageIndex,pageSize);
                    break;
                case 1:
                    serviceData = (List<VisitDetails>) msg.obj;
                    // Page 1 replaces the list. For example, 12 records shown and a page 1 of 6
                    // leaves 6; a null result leaves the list empty and reports a size of 0.
                    customerRecoeds.clear();
                    if (serviceData != null) {
                        customerRecoeds.addAll(serviceData);
                    }
                    if (customerRecordAdapter != null) {
                        customerRecordAdapter.notifyDataSetChanged();
                    }
                    try {
                        listView.setResultSize(serviceData!=null?serviceData.size():0);
                        listView.onRefreshComplete();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    serviceData = (List<VisitDetails>) msg.obj;
                    if (serviceData != null) {
                        // Later pages append: pages 1 and 2 of 6 records each leave 12 shown.
                        customerRecoeds.addAll(serviceData);
                    }
                    if (customerRecordAdapter != null) {
                        customerRecordAdapter.notifyDataSetChanged();
                    }
                    try {
                        listView.setResultSize(serviceData != null ? serviceData.size() : 0);
                        listView.onLoadComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        // arg1 carries the failed page number; the field becomes whatever
                        // onPageFailed returns from that page and the current index.
                        pageIndex = listView.onPageFailed(msg.arg1, pageIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The type string is stored in the arguments bundle, which the framework keeps when it
     * re-creates the fragment; onCreateView reads it back.
     */
    public static RecordFragment newInstance(String type) {
        RecordFragment fragment = new RecordFragment();
        Bundle  bundle = new  Bundle();
        bundle.putString("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, null);
        Bundle args = getArguments();
        // Without arguments type stays null, and getJson sends null as the keywords.
        if(args != null){
            type =  args.getString("type");
        }
        LogUtil.i("type1",type);
        // initView must come first, because initData configures listView and initEvents attaches
        // listeners to it.
        initView(view);
        initData();
        initEvents();
        return view;

    }
    void initView(View view){
        listView=(AutoListView2)view.findViewById(R.id.lisView);
    }
    /**
     * Clears any records, builds the adapter over customerRecoeds and requests the current
     * pageIndex, which is 1 on first creation.
     */
    void initData(){
        customerRecoeds.clear();
        listView.setPageSize(pageSize);
        Member_ID =getActivity().getIntent().getIntExtra("Member_Id",0);
        customerRecordAdapter=new CustomerRecordAdapter(getActivity(),customerRecoeds);
        listView.setAdapter(customerRecordAdapter);
        getJson(Member_ID,pageIndex,pageSize);
    }
    void initEvents(){
        ((Customer2)getActivity()).addScrollToTopListenner(this);

        // The cast registers this fragment for the host's scroll-to-top calls; a host other than
        // Customer2 throws ClassCastException here.
        listView.setOnRefreshListener(new AutoListView2.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex=1;
                getJson(Member_ID,pageIndex,pageSize);
            }
        });
        listView.setOnLoadListener(new AutoListView2.OnLoadListener() {
            @Override
            public void onLoad() {
                pageIndex++;
                getJson(Member_ID,pageIndex,pageSize);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0 and size+1 are skipped, and i-1 is used as the record index, so with
                // 3 records positions 1 to 3 map to records 0 to 2. The dialog opens only when
                // that record's manager name equals the saved "xmpp_my_RealName". The listener
                // then returns false; in every other case it returns true.
                if(customerRecoeds.size()>0){
                    if(i!=0&&i!=customerRecoeds.size()+1){
                        if(customerRecoeds.get(i-1).getManager_Name().equals(MyApplication.getInstance().getSharedPreferences().getString("xmpp_my_RealName", ""))){
                            showDialog(customerRecoeds.get(i-1).getID());
                            return false;
                        }else {
                            return true;
                        }
                    }
                }
                return true;
            }
        });
    }
    /**
     * The final pageIndex parameter hides the field. The thread therefore sees this request's page
     * number even if the field changes before the reply, and uses it to choose what 1 for page 1
     * or what 2 for any other page.
     */
    private void getJson(int member_ID, final int pageIndex, int pageSize) {
        int uid = MyApplication.getInstance().getSharedPreferences().getInt("galdalor_uid", 0);
        int department_id = MyApplication.getInstance().getSharedPreferences().getInt("DepartmentID",0);

        ZJRequest zjRequest = new ZJRequest<VisitDetails  >();

        LogUtil.i("types",type);
        zjRequest.setKeywords(type);
        zjRequest.setCompany_ID(MyApplication.getInstance().getSharedPreferences().getInt("comp_id", 1016));
        // With Save_type "1" the request is filtered by the user's own ID with department 0. Any
        // other value, including the default "0", filters by the saved department with manager 0.
        if (MyApplication.getInstance().getSharedPreferences().getString("Save_type", "0").equals("1")) {//经理
            zjRequest.setManager_ID(uid);
            zjRequest.setDepartment_ID(0);
        }else{//员工
            zjRequest.setManager_ID(0);
            zjRequest.setDepartment_ID(department_id);
        }

        // Checks the field but sends the member_ID parameter; every call in this class passes the
        // field, so the two match.
        if (Member_ID!=0){
            zjRequest.setMember_ID(member_ID);
        }

        zjRequest.setPageIndex(pageIndex);
        zjRequest.setPageSize(pageSize);
        final String json = JsonUtil.toJson(zjRequest);
        new Thread(){
            @Override
            public void run() {
                try {
                    String result= DataUtil.callWebService("GetVisitList", json);

                    Type type =  new TypeToken<ZJResponse<VisitDetails>>() {
                    }.getType();
                    final ZJResponse<VisitDetails> zjResponse = (ZJResponse<VisitDetails>) JsonUtil.fromJson(result, type);
                    // A null reply sends what 3 with this page in arg1, and any exception sends
                    // the same message.
                    if (result!=null){
                        if (pageIndex == 1) {
                            mHandler.obtainMessage(1, zjResponse.getResults()).sendToTarget();
                        } else {
                            mHandler.obtainMessage(2, zjResponse.getResults()).sendToTarget();
                        }
                    }else{
                        Log.i("数据错误","erro");
                        mHandler.obtainMessage(3, pageIndex, 0).sendToTarget();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    mHandler.obtainMessage(3, pageIndex, 0).sendToTarget();
                }
            }
        }.start();

    }
    /**
     * Public way to reload page 1; the reply replaces the list.
     */
    public void refrash(){
        pageIndex=1;
        getJson(Member_ID,pageIndex,pageSize);
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void scrollToTop() {
        // Acts only while the page is visible and has records. It scrolls to position 1, the first
        // record under the offset used by the long-click handler, and reloads page 1.
        if(isVisibility){
            if(customerRecoeds!=null&&customerRecoeds.size()>0){
                listView.smoothScrollToPosition(1);
                pageIndex=1;
                getJson(Member_ID,pageIndex,pageSize);
            }
        }
    }

    private void showDialog(final int ID){
        final String[] items = {"删除该条记录？"};
        AlertDialog.Builder  builder =    new AlertDialog.Builder(getActivity());
        // Two steps: tapping the single menu item closes the menu and opens a confirmation dialog.
        // Only its positive button calls deleteVisited with the record ID.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, final int i) {
                dialogInterface.dismiss();
                new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("确定删除该条记录吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteVisited(ID);
                        dialogInterface.dismiss();
                    }
                })
                        .create()
                        .show();
            }
        });
        builder.create().show();

    }
    /**
     * Sends the "Delete" action for the ID along with the saved company, user name and user ID. A
     * non-null reply posts what 4 to reload page 1; a null reply or an exception is only logged,
     * and the list stays as it is.
     */
    void deleteVisited(final int ID) {
        int Manager_ID = MyApplication.preferences.getInt("galdalor_uid", 0);

        ZJRequest zjRequest = new ZJRequest<VisitDetails>();
        zjRequest.setID(ID);
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 1541));
        zjRequest.setManager_Name(MyApplication.preferences.getString("xmpp_my_RealName", ""));
        zjRequest.setManager_ID(Manager_ID);
        zjRequest.setAction("Delete");
        final String jsonString = JsonUtil.toJson(zjRequest);
        LogUtil.e("SET_VISIT_OPERATE", jsonString);
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = DataUtil.callWebService("SetVisitOperate", jsonString);

                    if (result!=null){
                        Log.i("deleteResult",result);
                        mHandler.sendEmptyMessage(4);
                    }else{
                        Log.i("删除失败","erro");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Pager adapters in the support library call this as pages change; the stored flag is read
        // only by scrollToTop.
        super.setUserVisibleHint(isVisibleToUser);
        isVisibility=isVisibleToUser;
    }
}
