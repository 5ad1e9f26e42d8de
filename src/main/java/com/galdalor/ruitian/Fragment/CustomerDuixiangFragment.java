/*
 * Shows one customer's "堆箱" visit records, or offers to create an agreement when there is nothing
 * to list, inside a tab of the Customer2 activity. onCreateView reads the member id and name from
 * the activity's intent, then runs initView, initDatas and initEvents in that order. initDatas
 * starts an agreement lookup on a worker thread whose reply posts message 1, and the handler then
 * calls initData to pick the view and adapter and to request page 1. Worker threads for paging,
 * delete and flag changes report back only through mHandler, so the list and adapter change on the
 * main thread.
 */
package com.galdalor.ruitian.Fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.CusDuixiangAdapter;
import com.galdalor.ruitian.Adapter.CustomerRecordAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ClueCustomToast;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.VisitDetails;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.activity.CreateDuixiangAgrement;
import com.galdalor.ruitian.activity.CreateFeiyongAgreement;
import com.galdalor.ruitian.activity.Customer2;
import com.galdalor.ruitian.manager.MemberManager;
import com.galdalor.ruitian.model.MemberAgreementModel;
import com.galdalor.ruitian.widget.AutoListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CustomerDuixiangFragment extends Fragment implements Customer2.ScrollToTopListenner{
    /**
     * Shown instead of the list when the member has neither the flag nor an agreement.
     */
    private  View createAgreementItem;//创建堆箱投放协议item
    private AutoListView listView;//展示项目协议记录
    private TextView createAgrement,create_agrement2,create_agrement3;//创建堆箱投放协议
    /**
     * Backing list handed to the adapter; each initData replaces it, and after that it is changed
     * in place so the same adapter sees every page.
     */
    private List<VisitDetails> visitDetails;
    /**
     * Rows of the last page received, kept only until they are copied into visitDetails.
     */
    private List<VisitDetails> serVisitDetails;
    private BaseAdapter cusrDisplayagreeAdapter;
    /**
     * Passed both to listView.setPageSize and to every request, so the list and the server agree
     * on page length.
     */
    private int pageSize=6;   //每页显示的条数
    /**
     * One-based page number: set to 1 on refresh, increased on load, and reset by onPageFailed
     * after a failed request.
     */
    private  int pageIndex=1; //页码
    private SharedPreferences preferences;
    /**
     * Both hold the intent's "Member_Id" extra (0 if it is absent); member_ID feeds the agreement
     * lookup and the create screens, and Member_ID feeds list requests and the member-flag calls.
     */
    private  int member_ID,Member_ID=0;
    private String customer_name;
    /**
     * Written on the lookup's worker thread and read by initData on the main thread after message
     * 1; a reply with a nonzero code leaves the earlier value in place.
     */
    private MemberAgreementModel memberAgreementModel;
    /**
     * True whenever the list is shown; it drives the activity's commit button and is stored under
     * key 1 of buttonShowMaps.
     */
    public boolean buttonTag;
    /**
     * Last value given to setUserVisibleHint; scrollToTop does nothing while it is false.
     */
    private boolean isVisibility;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_duixiang,null);
        //获取上一个页面的Memberid,和customer_name;
        member_ID=getActivity().getIntent().getIntExtra("Member_Id",0);
        customer_name=getActivity().getIntent().getStringExtra("Member_Name");
        initView(view);
        initDatas();
        initEvents();
        return view;
    }

    /**
     * Runs after initView because it needs listView. The lookup thread starts first, but its reply
     * reaches initData only through the handler, after preferences and Member_ID are set here.
     */
    void initDatas(){
        getMemberAgreement();
        listView.setPageSize(pageSize);
        preferences=this.getContext().getSharedPreferences("yqy_login_set", 0);
        Member_ID=getActivity().getIntent().getIntExtra("Member_Id",0);
    }
    void initView(View view){
        listView=(AutoListView)view.findViewById(R.id.lisView);
        createAgreementItem=view.findViewById(R.id.layout_create_agrement);
        createAgrement=(TextView)view.findViewById(R.id.create_agrement);
        create_agrement2=(TextView)view.findViewById(R.id.create_agrement2);
        create_agrement3=(TextView)view.findViewById(R.id.create_agrement3);
        createAgrement.setText("创建堆箱投放协议");
    }
    /**
     * Picks one of three states. Flag 1 for the member uses CustomerRecordAdapter; otherwise an
     * agreement with a nonzero ID uses CusDuixiangAdapter; otherwise the create item replaces the
     * list. The commit button is changed only when this tab is visible, and a hidden tab applies
     * buttonTag later through setUserVisibleHint.
     */
    public void initData(){
        if (MemberManager.getInstance(getActivity()).getMemberFlag(Member_ID)==1){
            buttonTag=true;
            if (getUserVisibleHint()) {
                ((Customer2) getActivity()).setCommitVisibility(buttonTag);
            }
            listView.setVisibility(View.VISIBLE);
            createAgreementItem.setVisibility(View.GONE);
            // A new empty list means rows from the previous state vanish before page 1 arrives.
            visitDetails=new ArrayList<>();
            cusrDisplayagreeAdapter=new CustomerRecordAdapter(getActivity(),visitDetails);
            listView.setAdapter(cusrDisplayagreeAdapter);
            pageIndex=1;
            getJson(Member_ID,pageIndex,pageSize);
        }else {
            if (memberAgreementModel!=null&& memberAgreementModel.getID() !=0){
                buttonTag=true;
                if (getUserVisibleHint()) {
                    ((Customer2) getActivity()).setCommitVisibility(buttonTag);
                }
                listView.setVisibility(View.VISIBLE);
                createAgreementItem.setVisibility(View.GONE);
                visitDetails = new ArrayList<>();
                cusrDisplayagreeAdapter = new CusDuixiangAdapter(getActivity(), visitDetails, memberAgreementModel);
                listView.setAdapter(cusrDisplayagreeAdapter);
                pageIndex = 1;
                // Same first-page request as the flag branch; only the adapter differs, and it
                // also gets the agreement model.
                getJson(Member_ID, pageIndex, pageSize);
            }else
            {
                createAgreementItem.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                buttonTag=false;
                if (getUserVisibleHint()) {
                    ((Customer2) getActivity()).setCommitVisibility(buttonTag);
                }
            }
        }
        // Key 1 holds this tab's button state in the activity's shared map.
        Customer2.buttonShowMaps.put(1,buttonTag);
    }
    /**
     * Needs the views from initView and an activity that is a Customer2, because of the cast
     * below.
     */
    void initEvents(){
        createAgrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), CreateDuixiangAgrement.class);
                intent.putExtra("Member_Id",member_ID);
                intent.putExtra("Member_Name",customer_name);
                // Started from the activity, so request code 1002 (and 1001 below) goes to the
                // activity's onActivityResult and not to this fragment's.
                getActivity().startActivityForResult(intent, 1002);
            }
        });
        create_agrement2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the member flag on the server instead of opening a create screen.
                setMember_flag();
            }
        });
        create_agrement3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), CreateFeiyongAgreement.class);
                intent.putExtra("Member_Id",member_ID);
                intent.putExtra("Member_Name",customer_name);
                getActivity().startActivityForResult(intent, 1001);
            }
        });
        ((Customer2) getActivity()).addScrollToTopListenner(this);
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
               pageIndex=1;
               getJson(Member_ID,pageIndex,pageSize);
            }
        });
        // The page number goes up before the request; if it fails, message 104 carries the failed
        // number so the list can set pageIndex back.
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                pageIndex++;
                getJson(Member_ID,pageIndex,pageSize);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){


            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns false after opening the delete dialog for the user's own record, and
                // true for other rows and for rows that map to no record.
                boolean showOt=false;
                // Position 0 is the list's header. The agreement's row (position 1) comes before
                // the records, so position p maps to visitDetails.get(p - 2); the flag's plain
                // record list has no such row and starts at position 1. The row after them is not
                // a record.
                int first=cusrDisplayagreeAdapter instanceof CustomerRecordAdapter?1:2;
                // Example with CusDuixiangAdapter and 6 records: first is 2, so positions 2 to 7
                // are records, position 3 maps to visitDetails.get(1), and position 8 falls
                // outside the range.
                if(visitDetails.size()>0&&position>=first&&position<visitDetails.size()+first){
                    String manager_name=visitDetails.get(position-first).getManager_Name();
                    // Only records whose manager name matches the logged-in user's stored real
                    // name offer deletion.
                    if(manager_name.equals(MyApplication.preferences.getString("xmpp_my_RealName",""))){
                        showOt=false;
                        int id2=visitDetails.get(position-first).getID();
                        showDialog(id2);

                    }else {
                        showOt=true;
                    }
                }
                else {
                    showOt=true;
                }

                return showOt;
            }
        });

    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisibility=isVisibleToUser;
        // The hint can arrive before the fragment has an activity, and the cast needs one.
        if (isVisibleToUser&& getActivity()!=null) {
            Log.i("isVisibleToUser2",buttonTag+"");
            ((Customer2) getActivity()).setCommitVisibility(buttonTag);
        }
    }

    /**
     * Two dialogs: a one-item menu first, then a confirmation whose positive button calls
     * deleteVisited with the record ID.
     */
    private void showDialog(final int ID) {
        String[] items={"删除该条记录？"};
        AlertDialog.Builder builder1=new AlertDialog.Builder(getActivity());
        builder1.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //删除
                dialog.dismiss();
                new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("确定删除该条记录吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteVisited(ID);
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
        builder1.create().show();
    }
    /**
     * Sends a "Delete" action for the record ID with the user's company, name and id from
     * preferences. A non-null reply posts 103, which reloads page 1; a null reply is only logged
     * and the list stays as it is.
     */
    void deleteVisited(final int ID){
        final int Manager_ID=preferences.getInt("galdalor_uid",0);
        ZJRequest zjRequest=new ZJRequest();
        zjRequest.setID(ID);
        zjRequest.setCompany_ID(preferences.getInt("comp_id",1016));
        zjRequest.setManager_Name(preferences.getString("xmpp_my_RealName",""));
        zjRequest.setManager_ID(Manager_ID);
        zjRequest.setAction("Delete");
        final String json=JsonUtil.toJson(zjRequest);
        new Thread(){
            @Override
            public void run() {
                try {
                    String result=DataUtil.callWebService("SetVisitOperate",json);
                    if(result!=null){
                        Log.i("deleteResult",result);
                        mHandler.sendEmptyMessage(103);
                    }else {
                        Log.i("删除失败","erro");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Requests one page of visits filtered by keyword "堆箱" and the company. When Save_type is "1"
     * it filters by the user's own id with department 0; otherwise it filters by department with
     * manager 0. The member filter is added only for a nonzero member id.
     */
    private void getJson( final int member_ID, final int pageIndex, final int pageSize) {
        final int uid=preferences.getInt("galdalor_uid",0);
        int department_id=preferences.getInt("DepartmentID",0);

        ZJRequest zjRequest=new ZJRequest();
        zjRequest.setKeywords("堆箱");
        zjRequest.setCompany_ID(preferences.getInt("comp_id",1016));
        if(preferences.getString("Save_type","0").equals("1")){
            zjRequest.setManager_ID(uid);
            zjRequest.setDepartment_ID(0);
        }else {
            zjRequest.setManager_ID(0);
            zjRequest.setDepartment_ID(department_id);
        }
        if(Member_ID != 0){
            zjRequest.setMember_ID(member_ID);
        }
        zjRequest.setPageIndex(pageIndex);
        zjRequest.setPageSize(pageSize);
        final  String json=JsonUtil.toJson(zjRequest);
        new Thread(){
            @Override
            public void run() {
                try {
                    // Any exception from the call, the parse or reading the results is caught
                    // below and reported as 104 with the page number.
                    String reult= DataUtil.callWebService("GetVisitList",json);
                    Type type = new TypeToken<ZJResponse<VisitDetails>>(){}.getType();
                    ZJResponse<VisitDetails> zjResponse=JsonUtil.fromJson(reult,type);
                    if(reult!=null){
                        // Page 1 replaces the list (message 101) and later pages append (message
                        // 102). The page is handed to the handler in the message itself.
                        if(pageIndex==1){
                             mHandler.obtainMessage(101,zjResponse.getResults()).sendToTarget();
                        }else {
                            mHandler.obtainMessage(102,zjResponse.getResults()).sendToTarget();
                        }
                    }else {
                        Log.i("数据错误","erro");
                        // arg1 carries the failed page number so onPageFailed can compare it with
                        // the current pageIndex.
                        mHandler.obtainMessage(104,pageIndex,0).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(104,pageIndex,0).sendToTarget();
                }
            }
        }.start();
    }
    /**
     * Created on the main thread, so every case runs there. 1 re-evaluates which view to show, 101
     * replaces rows, 102 appends rows, 103 reloads after a delete, 104 ends a failed list request,
     * and 3 shows a no-data toast.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 3:
                    // Calls the app's shared loading dialog with false before showing the warning
                    // toast.
                    MyApplication.getInstance().showDialog(getActivity(), false, "Loading...");
                    new ClueCustomToast();
                    ClueCustomToast.showToast(getActivity(), R.drawable.toast_warn, "未获得任何数据，请检查网络是否连接！");
                    break;
                case 101:
                    //获取第一页刷新数据
                    serVisitDetails=(List<VisitDetails>)msg.obj;
                    // Clear-then-add keeps the adapter's list object, so notifyDataSetChanged is
                    // enough to redraw it.
                    visitDetails.clear();
                    visitDetails.addAll(serVisitDetails);
                    cusrDisplayagreeAdapter.notifyDataSetChanged();
                    // The row count of this page, not the total, goes to the list, so with
                    // pageSize 6 a page of 6 and a page of 2 report different sizes.
                    listView.setResultSize(serVisitDetails.size());
                    listView.onRefreshComplete();
                    break;
                case 102:
                    serVisitDetails=(List<VisitDetails>)msg.obj;
                    visitDetails.addAll(serVisitDetails);
                    cusrDisplayagreeAdapter.notifyDataSetChanged();
                    listView.setResultSize(serVisitDetails.size());
                    listView.onLoadComplete();
                    break;
                case 103:
                    pageIndex=1;
                    getJson(Member_ID,pageIndex,pageSize);
                    break;
                case 104:
                    // The list works out the page number to keep from the failed page and the
                    // current one, and pageIndex takes its return value.
                    pageIndex=listView.onPageFailed(msg.arg1,pageIndex);
                    break;

                case 1:
                    // A late reply may arrive after the fragment has left its activity, and
                    // initData needs the activity for the adapters and the cast.
                    if (msg.what==1&&getActivity()!=null){
                        initData();
                    }
                    break;
            }
        }
    };
    /**
     * Runs the agreement lookup again, which ends in message 1 and a fresh initData.
     */
    public void refrash(){
        getMemberAgreement();
    }
    /**
     * Sets flag 1 for the member on the server from a worker thread. On reply code 0 it stores the
     * flag in MemberManager, posts message 1 so initData switches to the record list, and asks the
     * activity to refresh tab 1. Any other reply shows an error toast with the server's
     * description.
     */
    void setMember_flag(){
        // Taken now: a reply that comes after the tab has left its screen still has the hub.
        final Customer2 hub = (Customer2) getActivity();
        new Thread(){
            @Override
            public void run() {
                ZJRequest<MemberAgreementModel> zjRequest=new ZJRequest<>();
                zjRequest.setFlag(1);
                zjRequest.setMember_ID(Member_ID);
                zjRequest.setCompany_ID(preferences.getInt("comp_id",1541));
                zjRequest.setManager_Name(preferences.getString("xmpp_my_RealName",""));
                zjRequest.setManager_ID(preferences.getInt("galdalor_uid",0));
                String json=JsonUtil.toJson(zjRequest);
                // The request object is built and sent wholly on this worker thread, so
                // preferences must already be set, which initDatas does.
                String result=DataUtil.callWebService("SetMemberFlag",json);
                if (result!=null){
                    Type type=new TypeToken<ZJResponse>(){}.getType();
                    ZJResponse zjResponse=JsonUtil.fromJson(result,type);
                    if (zjResponse.getCode()==0){
                        Log.i("resulsucces:",result+"");
                        MemberManager.getInstance(getActivity()).updataMemberFlag(Member_ID,1);
                        mHandler.sendEmptyMessage(1);
                        hub.refrash(1);
                    }else {
                        new ClueCustomToast();
                        ClueCustomToast.showToast(getActivity(), R.drawable.toast_warn, "错误：" + zjResponse.getDesc());
                    }
                }else {
                    new ClueCustomToast();
                    ClueCustomToast.showToast(getActivity(), R.drawable.toast_warn, "创建失败");
                }
            }
        }.start();
    }
    /**
     * The member and company are set on the calling thread, and the keyword is set on the worker
     * just before the request is serialized.
     */
    private void getMemberAgreement() {
        final ZJRequest zjRequest = new ZJRequest();
        zjRequest.setMember_ID(member_ID);
        zjRequest.setCompany_ID(MyApplication.getInstance().preferences.getInt("comp_id",1016));
        new Thread(){
            @Override
            public void run() {
                getAgreement("堆箱");
            }
            void getAgreement(String name){
                zjRequest.setKeywords(name);
                String json=JsonUtil.toJson(zjRequest);
                String result = DataUtil.callWebService("GetMemberAgreement", json);
                if (result != null) {
                    Type type = new TypeToken<ZJResponse<MemberAgreementModel>>(){}.getType();
                    ZJResponse<MemberAgreementModel> zjResponse=JsonUtil.fromJson(result,type);
                    // Code 0 means success, and the reply's single result becomes the agreement
                    // used by initData.
                    if(zjResponse.getCode()==0){
                        memberAgreementModel=zjResponse.getResult();
                    }else {
                        Log.i("MemberAgreementModel",zjResponse.getDesc());
                    }
                    // Posted whatever the code is, so initData runs whenever any reply arrives; a
                    // null reply posts nothing and leaves the current view unchanged.
                    mHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Called by the activity on every registered tab; it acts only for the visible tab when it
     * already holds rows.
     */
    @Override
    public void scrollToTop() {
        //滑到顶部
        //listview滚动到顶部。
        if (isVisibility&&visitDetails!=null&&visitDetails.size()>0){
            // Scrolls to position 1 because position 0 is the header, then reloads the first page.
            listView.smoothScrollToPosition(1);
            pageIndex=1;
            getJson(Member_ID,pageIndex,pageSize);
        }
    }
}
