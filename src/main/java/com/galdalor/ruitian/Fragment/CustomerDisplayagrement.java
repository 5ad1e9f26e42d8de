/*
 * Shows a customer's "货架" visit records in a paged, pull-to-refresh list, or a panel of create
 * buttons when the customer has neither the member flag nor an agreement. onCreateView reads the
 * member id and name from the host activity's intent, starts a background fetch of the member
 * agreement and wires click, refresh, load-more and long-press listeners. Worker threads call web
 * services and post results to mHandler, where message 1 rebuilds the screen through initData, 101
 * replaces the list with page one, 102 appends a later page and 103 reloads page one after a
 * delete. initData chooses list or create panel and reports the commit-button state to the hosting
 * Customer2 activity.
 */
package com.galdalor.ruitian.Fragment;

import android.content.Context;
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
import com.galdalor.ruitian.Adapter.CusDisplayagreeAdapter;
import com.galdalor.ruitian.Adapter.CustomerRecordAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ClueCustomToast;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.VisitDetails;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.activity.CreateDisplayAgreement;
import com.galdalor.ruitian.activity.CreateFeiyongAgreement;
import com.galdalor.ruitian.activity.Customer2;
import com.galdalor.ruitian.manager.MemberManager;
import com.galdalor.ruitian.model.MemberAgreementModel;
import com.galdalor.ruitian.widget.AutoListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with Customer2 in initEvents, so the host can call scrollToTop on this tab.
 */
public class CustomerDisplayagrement extends Fragment implements Customer2.ScrollToTopListenner {

    private AutoListView listView;

    /**
     * visitDetails is the list bound to the adapter and stays null until initData builds it;
     * serVisitDetails holds the page most recently received.
     */
    private List<VisitDetails> visitDetails, serVisitDetails;
    private BaseAdapter cusrDisplayagreeAdapter;
    /**
     * Sent as PageSize in every list request and also given to the list view in initDatas.
     */
    private int pageSize = 6;        //每页显示信息条数
    private int pageIndex = 1;        //设置默认为第一页

    /**
     * Filled from the same "Member_Id" extra as member_ID, with 0 when absent; getJson only adds a
     * member filter when this is non-zero.
     */
    private int Member_ID = 0;    //用于判断客户是否存在

    private SharedPreferences preferences;
    private TextView createAgrement;
    private TextView create_agrement2, create_agrement3;
    private View createAgreementItem;
    private String customer_name;
    private int member_ID;

    private MemberAgreementModel memberAgreementModel;

    /**
     * Mirrors the last setUserVisibleHint value; scrollToTop does nothing while it is false.
     */
    private boolean isVisibility;
    /**
     * True while the record list is shown, false while the create panel is shown; pushed to
     * Customer2 and to its buttonShowMaps.
     */
    public boolean buttonTag;

    /**
     * All UI changes from worker-thread replies go through this handler, so they run on the looper
     * of the thread that created the fragment.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Hides the loading dialog and warns that no data arrived.
                case 3:
                    MyApplication.getInstance().showDialog(getActivity(), false, "Loading...");
                    new ClueCustomToast();
                    ClueCustomToast.showToast(getActivity(), R.drawable.toast_warn, "未获得任何数据，请检查网络是否连接！");
                    break;
                case 1:
                    // The message can arrive after the fragment has lost its activity, and
                    // initData needs that activity.
                    if (msg.what == 1 && getActivity() != null) {
                        initData();
                    }
                    break;
                case 101:    //加载网络数据    重置List
                    // The list is cleared and refilled rather than replaced because the adapter
                    // holds this same instance; assigning a new list would leave the adapter
                    // showing the old one.
                    serVisitDetails = (List<VisitDetails>) msg.obj;
                    visitDetails.clear();
                    visitDetails.addAll(serVisitDetails);
                    cusrDisplayagreeAdapter.notifyDataSetChanged();

                    // Gives the list the size of the page just received, e.g. 6 for a full page or
                    // 2 for a short last one.
                    listView.setResultSize(serVisitDetails.size());
                    listView.onRefreshComplete();
                    break;
                case 102:    //加载更多，不重置list
                    serVisitDetails = (List<VisitDetails>) msg.obj;
                    visitDetails.addAll(serVisitDetails);//最简单的方式数据绑定
                    cusrDisplayagreeAdapter.notifyDataSetChanged();

                    listView.setResultSize(serVisitDetails.size());
                    listView.onLoadComplete();
                    break;
                // Sent after a delete: the list restarts at page one.
                case 103:
                    pageIndex = 1;
                    getJson(Member_ID, pageIndex, pageSize);
                    break;
                case 104:
                    setMember_flag();
                    break;
            }
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_displayagreement, null);
        member_ID = getActivity().getIntent().getIntExtra("Member_Id", 0);
        customer_name = getActivity().getIntent().getStringExtra("Member_Name");
        initView(view);
        // Must follow initView, since it calls the list view, and precede initEvents.
        initDatas();
        initEvents();
        return view;
    }

    /**
     * The agreement fetch starts before Member_ID is read, but its reply reaches initData only
     * through message 1 on the handler, which runs after this method returns.
     */
    void initDatas() {
        getMemberAgreement();
        listView.setPageSize(pageSize);    //设置每页数据量
        // This preference file supplies the company id, user id, department id, real name and
        // Save_type used by every request.
        preferences = this.getContext().getSharedPreferences("yqy_login_set", Context.MODE_PRIVATE);
        Member_ID = getActivity().getIntent().getIntExtra("Member_Id", 0);
    }

    void initView(View view) {
        listView = (AutoListView) view.findViewById(R.id.lisView);
        createAgreementItem = view.findViewById(R.id.layout_create_agrement);
        createAgrement = (TextView) view.findViewById(R.id.create_agrement);
        create_agrement2 = (TextView) view.findViewById(R.id.create_agrement2);
        create_agrement3 = (TextView) view.findViewById(R.id.create_agrement3);
        createAgrement.setText("创建货架投放协议");
    }

    /**
     * Three outcomes: member flag 1 gives a plain record list with CustomerRecordAdapter; an
     * agreement with a non-zero ID gives a list with CusDisplayagreeAdapter showing that
     * agreement; otherwise the create panel is shown. Both list outcomes build a fresh list and
     * adapter and request page one.
     */
    public void initData() {
        if (MemberManager.getInstance(getActivity()).getMemberFlag(Member_ID) == 1) {
            buttonTag = true;
            // Only the visible tab updates the host's button; a hidden tab pushes its state later
            // from setUserVisibleHint.
            if (getUserVisibleHint())
                ((Customer2) getActivity()).setCommitVisibility(buttonTag);
            listView.setVisibility(View.VISIBLE);
            createAgreementItem.setVisibility(View.GONE);
            visitDetails = new ArrayList<VisitDetails>();
            cusrDisplayagreeAdapter = new CustomerRecordAdapter(getActivity(), visitDetails);
            listView.setAdapter(cusrDisplayagreeAdapter);
            pageIndex = 1;
            getJson(Member_ID, pageIndex, pageSize);
        } else {
            if (memberAgreementModel != null && memberAgreementModel.getID() != 0) {
                buttonTag = true;
                if (getUserVisibleHint())
                    ((Customer2) getActivity()).setCommitVisibility(buttonTag);
                listView.setVisibility(View.VISIBLE);
                createAgreementItem.setVisibility(View.GONE);
                visitDetails = new ArrayList<VisitDetails>();
                cusrDisplayagreeAdapter = new CusDisplayagreeAdapter(getActivity(), visitDetails, memberAgreementModel);
                listView.setAdapter(cusrDisplayagreeAdapter);
                // The rebuilt list starts again from page 1.
                pageIndex = 1;
                getJson(Member_ID, pageIndex, pageSize);
            } else {
                // No flag and no agreement: the create buttons replace the list and the commit
                // button is hidden.
                createAgreementItem.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                buttonTag = false;
                if (getUserVisibleHint())
                    ((Customer2) getActivity()).setCommitVisibility(buttonTag);
            }
        }

        // Stores this tab's button state under key 3, its tab, so Customer can read it without this
        // fragment.
        Customer2.buttonShowMaps.put(3, buttonTag);
    }

    /**
     * When the tab becomes visible it pushes its stored buttonTag; the activity check covers calls
     * made before the fragment is attached.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisibility = isVisibleToUser;
        if (isVisibleToUser) {
            Log.i("display", "" + buttonTag);
            if (getActivity() != null)
                ((Customer2) getActivity()).setCommitVisibility(buttonTag);
        }

    }
    /**
     * Both create buttons open their activity through the host with request code 1001 and pass the
     * member id and name.
     */
    void initEvents() {
        createAgrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateDisplayAgreement.class);
                intent.putExtra("Member_Id", member_ID);
                intent.putExtra("Member_Name", customer_name);
                getActivity().startActivityForResult(intent, 1001);
            }
        });
        // Marks the member flag directly; on success the screen turns into the plain record list.
        create_agrement2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMember_flag();
            }
        });
        create_agrement3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateFeiyongAgreement.class);
                intent.putExtra("Member_Id", member_ID);
                intent.putExtra("Member_Name", customer_name);
                getActivity().startActivityForResult(intent, 1001);
            }
        });
        ((Customer2) getActivity()).addScrollToTopListenner(this);
        //下拉刷新显示的数据
        listView.setOnRefreshListener(
                new AutoListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        //数据处理耗时操作
                        pageIndex = 1;
                        // Page one again, so the reply arrives as message 101 and replaces the
                        // list.
                        getJson(Member_ID, pageIndex, pageSize);
                    }
                });

        //底部加载更多显示的数据
        listView.setOnLoadListener(
                new AutoListView.OnLoadListener() {
                    @Override
                    public void onLoad() {
                        //数据处理耗时操作
                        pageIndex = pageIndex + 1;
                        // The page number is raised before the request, so the reply arrives as
                        // message 102 and is appended; e.g. after page 1 the next load asks for
                        // page 2.
                        getJson(Member_ID, pageIndex, pageSize);
                    }
                });


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returned true unless the delete dialog was opened for the pressed row.
                boolean tag = true;
                // The list has two extra rows ahead of the records (the header and the
                // agreement's row), so the item at position p is visitDetails[p - 2] (position 2 is
                // the first record); the flag's plain record list has no agreement row and starts
                // at position 1. The row after the records is excluded.
                int first = cusrDisplayagreeAdapter instanceof CustomerRecordAdapter ? 1 : 2;
                if (visitDetails.size() > 0&&position >= first && position < visitDetails.size() + first ) {//去掉--默认添加的其撑开的view
                    String name = (String) visitDetails.get(position - first).getManager_Name();
                    // Only a record whose Manager_Name equals the logged-in user's real name can
                    // be deleted.
                    if (name.equals(MyApplication.preferences.getString("xmpp_my_RealName",""))) {
                        tag = false;
                       showDialog(visitDetails.get(position-first).getID());
                    }
                }
                return tag;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any returning activity that sets 1001 reloads page
        // one.
        if (resultCode == 1001){
            pageIndex = 1;
            getJson(member_ID, pageIndex, pageSize);
        }
    }

    /**
     * Two steps: a one-item menu, then a confirmation whose positive button calls deleteVisited
     * with the record ID.
     */
    private void showDialog(final int ID){
        String[] item = {"删除该条记录？"};
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setItems(item, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示")
                        .setMessage("确定删除该条记录吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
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
        dialog.create().show();
    }
    /**
     * Sends SetMemberFlag with Flag 1 for this member on a worker thread; a reply with code 0 sets
     * the local flag, rebuilds the screen and asks the hub to refresh tab 3, while an error code
     * or no reply shows a toast.
     */
    void setMember_flag(){

        // Taken now: a reply that comes after the tab has left its screen still has the hub.
        final Customer2 hub = (Customer2) getActivity();
        new Thread(){
            @Override
            public void run() {
                ZJRequest<MemberAgreementModel> zjRequest = new ZJRequest<>();
                zjRequest.setFlag(1);
                zjRequest.setMember_ID(Member_ID);
                zjRequest.setCompany_ID(preferences.getInt("comp_id", 1541));
                zjRequest.setManager_Name(preferences.getString("xmpp_my_RealName", ""));
                zjRequest.setManager_ID(preferences.getInt("galdalor_uid", 0));
                String result = DataUtil.callWebService("SetMemberFlag", JsonUtil.toJson(zjRequest));
                if(result != null){
                    Type type = new TypeToken<ZJResponse>() {
                    }.getType();
                    ZJResponse zjResponse = JsonUtil.fromJson(result, type);
                    if(zjResponse.getCode()==0){
                        Log.i("resulsucces:", "" + result);
                        // The local flag must be written before message 1 is sent, because
                        // initData reads it to choose the plain record list.
                        MemberManager.getInstance(getActivity()).updataMemberFlag(Member_ID, 1);
                        mHandler.sendEmptyMessage(1);
                        hub.refrash(3);
                    }else {
                        new ClueCustomToast();
                        ClueCustomToast.showToast(getActivity(), R.drawable.toast_warn, "错误："+zjResponse.getDesc());
                    }
                }else {
                    new ClueCustomToast();
                    ClueCustomToast.showToast(getActivity(), R.drawable.toast_warn, "创建失败");
                }
            }
        }.start();
    }
    //删除拜访记录
    void deleteVisited(int ID) {
        int Manager_ID = preferences.getInt("galdalor_uid", 0);
        ZJRequest zjRequest = new ZJRequest<VisitDetails>();

        zjRequest.setID(ID);
        zjRequest.setCompany_ID(preferences.getInt("comp_id", 1016));
        zjRequest.setManager_Name(preferences.getString("xmpp_my_RealName", ""));
        zjRequest.setManager_ID(Manager_ID);
        zjRequest.setAction("Delete");
        final String json = JsonUtil.toJson(zjRequest);
        Log.i("competedeletejson", "" + json);

        new Thread() {
            @Override
            public void run() {
                try {
                    String result = DataUtil.callWebService("SetVisitOperate", json);
                    if (result != null) {
                        Log.i("deleteResult", result);

                        // Any non-null reply counts as done and reloads page one through message
                        // 103.
                        mHandler.sendEmptyMessage(103);
                    } else {
                        Log.i("删除失败", "erro");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }


    /**
     * The pageIndex and pageSize parameters shadow the fields, so the worker thread sees the page
     * requested at call time even if the fields change before it replies.
     */
    private void getJson(int member_ID, final int pageIndex, final int pageSize) {

        final int uid = preferences.getInt("galdalor_uid", 0);
        final int department_id = preferences.getInt("DepartmentID", 0);

        ZJRequest zjRequest = new ZJRequest<VisitDetails>();

        // Restricts the list to records matching the "货架" keyword.
        zjRequest.setKeywords("货架");
        zjRequest.setCompany_ID(preferences.getInt("comp_id", 1016));
        //如果是查看自己的，就填自己的uid
        if (preferences.getString("Save_type", "0").equals("1")) {
            zjRequest.setManager_ID(uid);
            zjRequest.setDepartment_ID(0);
        } else  //查看本部门的，就填本部门id
        {
            zjRequest.setManager_ID(0);
            zjRequest.setDepartment_ID(department_id);
        }

        if (Member_ID != 0)
            zjRequest.setMember_ID(member_ID);

        zjRequest.setPageIndex(pageIndex);
        zjRequest.setPageSize(pageSize);


        final String json = JsonUtil.toJson(zjRequest);
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = DataUtil.callWebService("GetVisitList", json);
                    Type type = new TypeToken<ZJResponse<VisitDetails>>() {
                    }.getType();
                    ZJResponse<VisitDetails> response = JsonUtil.fromJson(result, type);

                    // An error code or empty reply only logs, and no handler message is sent.
                    if (result != null && response.getCode() == 0) {

                        // Page one replaces the list (101); any later page is appended (102).
                        if (pageIndex == 1) {
                            // The page is handed to the main thread in the message;
                            // handler cases 101 and 102 read it there.
                            mHandler.obtainMessage(101, response.getResults()).sendToTarget();
                        } else {
                            mHandler.obtainMessage(102, response.getResults()).sendToTarget();
                        }

                    } else {
                        Log.i("数据错误", "erro");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Fetches the agreement again; its reply rebuilds the screen through message 1.
     */
    public void refrash(){
        getMemberAgreement();
    }

    /**
     * The request is built on the calling thread with member_ID and the company id, and the
     * keyword is added on the worker thread before sending GetMemberAgreement.
     */
    private void getMemberAgreement() {
        final ZJRequest zjRequest = new ZJRequest<>();
        zjRequest.setMember_ID(member_ID);
        zjRequest.setCompany_ID(MyApplication.getInstance().preferences.getInt("comp_id", 1016));
        new Thread() {
            @Override
            public void run() {
                getAgreement("货架");
            }

            void getAgreement(String name) {
                zjRequest.setKeywords(name);
                final String json = JsonUtil.toJson(zjRequest);
                Log.i("货架:", "" + json);
                String result = DataUtil.callWebService("GetMemberAgreement", json);
                if (result != null) {
                    Type type = new TypeToken<ZJResponse<MemberAgreementModel>>() {
                    }.getType();
                    ZJResponse<MemberAgreementModel> response = JsonUtil.fromJson(result, type);
                    if (response.getCode() == 0) {
                        // Written on the worker thread and read by initData on the handler thread
                        // after message 1.
                        memberAgreementModel = response.getResult();
                    } else
                        Log.i("MemberAgreementModel", response.getDesc());

                    // Sent for any non-null reply, so an error code still rebuilds the screen with
                    // the previously stored model, which may be null; a null reply sends nothing
                    // and leaves the screen unchanged.
                    mHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Acts only on the visible tab when the list already has records: it scrolls to position 1 and
     * reloads page one.
     */
    @Override
    public void scrollToTop() {
        if (isVisibility && visitDetails != null && visitDetails.size() > 0) {
            listView.smoothScrollToPosition(1);
            pageIndex = 1;
            getJson(Member_ID, pageIndex, pageSize);
        }
    }
}
