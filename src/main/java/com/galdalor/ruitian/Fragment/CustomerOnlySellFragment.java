/*
 * Shows one customer's visit records for an agreement keyword inside the Customer2 hub, or a panel
 * of create buttons when there is nothing to list. Setup fetches the member's agreement on a
 * worker thread; message 1 then makes initData choose a record list (member flag 1), an agreement
 * list (agreement with a non-zero ID) or the create panel. getJson loads pages of records on
 * worker threads and posts them to mHandler, which updates visitDetails and the adapter on the
 * main thread. buttonTag records whether a list is shown and is passed to the hub's commit control
 * and to Customer2.buttonShowMaps. Long-pressing one of the user's own records offers deletion,
 * after which page one reloads.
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
import com.galdalor.ruitian.Adapter.CustomerOnlySellAdapter;
import com.galdalor.ruitian.Adapter.CustomerRecordAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ClueCustomToast;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.VisitDetails;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.activity.CreateFeiyongAgreement;
import com.galdalor.ruitian.activity.CreateOnlySellAgreement;
import com.galdalor.ruitian.activity.Customer2;
import com.galdalor.ruitian.manager.MemberManager;
import com.galdalor.ruitian.model.MemberAgreementModel;
import com.galdalor.ruitian.widget.AutoListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CustomerOnlySellFragment extends Fragment implements Customer2.ScrollToTopListenner {
    /**
     * Records asked for per request; initDatas also hands this to the list view.
     */
    private int pageSize = 6;
    /**
     * One-based page last requested: refresh and reload reset it to 1, load-more adds 1, and a
     * failed request lets onPageFailed choose the value kept.
     */
    private int pageIndex = 1;
    private TextView createAgrement;
    /**
     * Shared by the current adapter and mHandler; initData swaps in a new list, and it stays null
     * until initData builds a list, which scrollToTop checks.
     */
    private List<VisitDetails> visitDetails;
    private AutoListView listView;
    private View createAgreementItem;
    private BaseAdapter customerOnlySellAdapter;
    private SharedPreferences preferences;
    /**
     * True while a record list is shown, false while the create panel is shown; false until
     * initData first runs.
     */
    public boolean buttonTag;
    /**
     * Same intent extra as member_ID but set in initDatas; used for record requests, the member
     * flag and deletes' reloads.
     */
    private int Member_ID = 0;
    /**
     * Mirrors the last value given to setUserVisibleHint; scrollToTop acts only while it is true.
     */
    private boolean isVisibility;
    /**
     * Written by the worker thread in getMemberAgreement and read by initData after message 1
     * arrives; a failed lookup leaves the previous value.
     */
    private MemberAgreementModel memberAgreementModel;
    private TextView create_agrement2;
    private TextView create_agrement3;
    /**
     * Set in onCreateView; used by the agreement lookup and put into the create-agreement intents.
     */
    private int member_ID;
    private String customer_name;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_displayagreement, null);
        // Read before initDatas because getMemberAgreement puts this value in its request.
        member_ID = getActivity().getIntent().getIntExtra("Member_Id", 0);
        customer_name = getActivity().getIntent().getStringExtra("Member_Name");
        // Views must exist before initDatas sets the page size and initEvents attaches listeners.
        initView(view);
        initDatas();
        initEvents();
        return view;
    }

    void initDatas() {
        // The agreement reply returns through mHandler on the main thread, so preferences and
        // Member_ID, set just below, are ready before initData uses them.
        getMemberAgreement();
        listView.setPageSize(pageSize);
        preferences = getContext().getSharedPreferences("yqy_login_set", Context.MODE_PRIVATE);
        Member_ID = getActivity().getIntent().getIntExtra("Member_Id", 0);
    }

    void initView(View view) {
        listView = (AutoListView) view.findViewById(R.id.lisView);
        createAgreementItem = view.findViewById(R.id.layout_create_agrement);
        createAgrement = (TextView) view.findViewById(R.id.create_agrement);
        create_agrement2 = (TextView) view.findViewById(R.id.create_agrement2);
        create_agrement3 = (TextView) view.findViewById(R.id.create_agrement3);
        createAgrement.setText("创建广宣投放协议");
    }

    /**
     * Chooses what the tab shows. With member flag 1 the record adapter is used whatever the
     * agreement; otherwise an agreement with ID 5 gives the agreement adapter, while a null
     * agreement or ID 0 shows the create panel, sets buttonTag false and sends no request. Both
     * list cases reset to page one.
     */
    public void initData() {
        if (MemberManager.getInstance(getActivity()).getMemberFlag(Member_ID) == 1) {
            buttonTag = true;
            // In this branch buttonTag is already known, so the hub is told before loading; the
            // other branch tells it after deciding.
            if (getUserVisibleHint()) {
                ((Customer2) getActivity()).setCommitVisibility(buttonTag);
            }
            listView.setVisibility(View.VISIBLE);
            createAgreementItem.setVisibility(View.GONE);
            // A fresh list per rebuild, so the new adapter and later 101/102 messages share the
            // same instance.
            visitDetails = new ArrayList<VisitDetails>();
            customerOnlySellAdapter = new CustomerRecordAdapter(getActivity(), visitDetails);
            listView.setAdapter(customerOnlySellAdapter);
            pageIndex = 1;
            getJson(Member_ID, pageIndex, pageSize);
        } else {
            if (memberAgreementModel != null && memberAgreementModel.getID() != 0) {
                buttonTag = true;
                listView.setVisibility(View.VISIBLE);
                createAgreementItem.setVisibility(View.GONE);
                visitDetails = new ArrayList<VisitDetails>();
                customerOnlySellAdapter = new CustomerOnlySellAdapter(getActivity(), visitDetails, memberAgreementModel);
                listView.setAdapter(customerOnlySellAdapter);
                pageIndex = 1;
                getJson(Member_ID, pageIndex, pageSize);
            } else {
                createAgreementItem.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                buttonTag = false;
            }
            if (getUserVisibleHint()) {
                ((Customer2) getActivity()).setCommitVisibility(buttonTag);
            }
        }
        // Key 4 is the same tab number passed to hub.refrash in setMember_flag.
        Customer2.buttonShowMaps.put(4, buttonTag);
    }

    void initEvents() {

        // Started through the activity with request code 1004, so the result goes to the activity,
        // not this fragment.
        createAgrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateOnlySellAgreement.class);
                intent.putExtra("Member_Id", member_ID);
                intent.putExtra("Member_Name", customer_name);
                getActivity().startActivityForResult(intent, 1004);
            }
        });
        // Sets the member flag on the server instead of opening a create screen.
        create_agrement2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMember_flag();
            }
        });
        // Same pattern as the first button, with request code 1001.
        create_agrement3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateFeiyongAgreement.class);
                intent.putExtra("Member_Id", member_ID);
                intent.putExtra("Member_Name", customer_name);
                getActivity().startActivityForResult(intent, 1001);
            }
        });
        ((Customer2) getActivity()).addScrollToTopListenner(this);
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page one; its reply (101) replaces the list.
                pageIndex = 1;
                getJson(Member_ID, pageIndex, pageSize);
            }
        });
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Advanced before the request; if it fails, message 104 carries this page to
                // onPageFailed, which returns the index to keep.
                pageIndex++;
                getJson(Member_ID, pageIndex, pageSize);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The returned value tells the list whether the long press was consumed; false is
                // returned only when the delete dialog opens.
                boolean b = true;
                // List positions run two ahead of visitDetails (the header and the agreement's
                // row). For example, with 3 records, positions 2 to 4 map to indices 0 to 2; the
                // flag's plain record list has no agreement row and starts at position 1. The row
                // after the records is never looked up.
                int first = customerOnlySellAdapter instanceof CustomerRecordAdapter ? 1 : 2;
                // An empty list always takes this branch, whatever the position.
                if (!(visitDetails.size() > 0 && position < visitDetails.size() + first) || position < first) {
                    b = true;
                } else {
                    // Only a record whose manager name equals the signed-in user's stored real
                    // name can be deleted; the stored name defaults to an empty string.
                    if (visitDetails.get(position - first).getManager_Name().equals(MyApplication.preferences.getString("xmpp_my_RealName", ""))) {
                        showDialog(visitDetails.get(position - first).getID());
                        b = false;
                    } else {
                        b = true;
                    }
                }
                return b;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisibility = isVisibleToUser;
        if (isVisibleToUser) {
            if (getActivity() != null)
                ((Customer2) getActivity()).setCommitVisibility(buttonTag);
        }
    }

    /**
     * Two steps: a one-item list, then a confirm dialog; only the positive button calls
     * deleteVisited.
     */
    private void showDialog(final int ID) {
        String[] items = {"删除该条记录？"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The first dialog is closed before the confirm dialog opens.
                dialog.dismiss();
                new AlertDialog.Builder(getActivity())
                        .setTitle("提示").setMessage("确定删除该条记录吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteVisited(ID);
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });
        builder.create().show();
    }

    /**
     * Sends a Delete action with the record ID and the user's identity. A non-null reply posts 103
     * so page one reloads on the main thread; a null reply or an exception is only logged and the
     * list is left as it is.
     */
    void deleteVisited(final int ID) {
        int Manager_ID = preferences.getInt("galdalor_uid", 0);
        ZJRequest<VisitDetails> zjRequest = new ZJRequest<>();
        zjRequest.setID(ID);
        zjRequest.setCompany_ID(preferences.getInt("comp_id", 1016));
        zjRequest.setManager_Name(preferences.getString("xmpp_my_RealName", ""));
        zjRequest.setManager_ID(Manager_ID);
        zjRequest.setAction("Delete");
        final String json = JsonUtil.toJson(zjRequest);
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = DataUtil.callWebService("SetVisitOperate", json);
                    if (result != null) {
                        Log.i("deleteResult", result);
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
     * Set by the handler on 101/102 from the list carried in the message, then copied into
     * visitDetails.
     */
    private List<VisitDetails> serVisitDetails;

    /**
     * The arguments shadow the fields; the thread reads the final pageIndex argument, so a later
     * change to the field does not affect how this reply is filed.
     */
    private void getJson(int member_ID, final int pageIndex, final int pageSize) {
        int uid = preferences.getInt("galdalor_uid", 0);
        int department_id = preferences.getInt("DepartmentID", 0);
        ZJRequest<VisitDetails> zjRequest = new ZJRequest<>();
        zjRequest.setKeywords("广宣");
        zjRequest.setCompany_ID(preferences.getInt("comp_id", 1016));
        // Save_type "1" filters by the user's ID with department 0; any other value filters by
        // department with manager 0.
        if (preferences.getString("Save_type", "0").equals("1")) {
            zjRequest.setManager_ID(uid);
            zjRequest.setDepartment_ID(0);
        } else {
            zjRequest.setManager_ID(0);
            zjRequest.setDepartment_ID(department_id);
        }
        // Every caller passes Member_ID, so the field checked and the argument sent are the same
        // value; with 0 no member filter is sent.
        if (Member_ID != 0) {
            zjRequest.setMember_ID(member_ID);
        }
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
                    ZJResponse<VisitDetails> zjResponse = (ZJResponse) JsonUtil.fromJson(result, type);
                    if (result != null) {
                        // Page one replaces the list (101); any other page, for example 3, is
                        // appended (102).
                        if (pageIndex == 1) {
                            mHandler.obtainMessage(101, zjResponse.getResults()).sendToTarget();
                        } else {
                            mHandler.obtainMessage(102, zjResponse.getResults()).sendToTarget();
                        }
                    } else {
                        Log.i("数据错误", "erro");
                        // arg1 carries the page that failed so the handler can pass it to
                        // onPageFailed.
                        mHandler.obtainMessage(104, pageIndex, 0).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(104, pageIndex, 0).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Refetches the agreement; its message 1 then rebuilds the view through initData.
     */
    public void refrash() {
        getMemberAgreement();
    }

    /**
     * Sets member flag 1 on the server. On code 0 it records the flag locally, posts message 1 and
     * asks the hub to refresh tab 4; a non-zero code shows the reply's description in a toast, and
     * a null reply shows a failure toast.
     */
    void setMember_flag() {
        // Taken now: a reply that comes after the tab has left its screen still has the hub.
        final Customer2 hub = (Customer2) getActivity();
        new Thread() {
            @Override
            public void run() {
                ZJRequest<MemberAgreementModel> zjRequest = new ZJRequest<>();
                zjRequest.setFlag(1);
                zjRequest.setMember_ID(Member_ID);
                zjRequest.setCompany_ID(preferences.getInt("comp_id", 1541));
                zjRequest.setManager_Name(preferences.getString("xmpp_my_RealName", ""));
                zjRequest.setManager_ID(preferences.getInt("galdalor_uid", 0));
                String result = DataUtil.callWebService("SetMemberFlag", JsonUtil.toJson(zjRequest));
                if (result != null) {
                    Type type = new TypeToken<ZJResponse>() {
                    }.getType();
                    ZJResponse zjResponse = (ZJResponse) JsonUtil.fromJson(result, type);
                    if (zjResponse.getCode() == 0) {
                        Log.i("resulsucces:", "" + result);
                        // Must precede message 1 so initData reads flag 1 and takes the
                        // record-list branch.
                        MemberManager.getInstance(getActivity()).updataMemberFlag(Member_ID, 1);
                        mHandler.sendEmptyMessage(1);
                        hub.refrash(4);
                    } else {
                        new ClueCustomToast();
                        ClueCustomToast.showToast(getActivity(), R.drawable.toast_warn, "错误：" + zjResponse.getDesc());
                    }
                } else {
                    new ClueCustomToast();
                    ClueCustomToast.showToast(getActivity(), R.drawable.toast_warn, "创建失败");
                }
            }
        }.start();
    }

    /**
     * Only code 0 replaces memberAgreementModel. Message 1 is sent for any non-null reply, so an
     * error code still rebuilds with the previous agreement; a null reply sends nothing and the
     * view is not rebuilt.
     */
    private void getMemberAgreement() {
        final ZJRequest<MemberAgreementModel> zjRequest = new ZJRequest<MemberAgreementModel>();
        zjRequest.setMember_ID(member_ID);
        zjRequest.setCompany_ID(MyApplication.getInstance().preferences.getInt("comp_id", 1016));
        new Thread() {
            @Override
            public void run() {
                getAgreement("广宣");
            }

            void getAgreement(String name) {
                zjRequest.setKeywords(name);
                String json = JsonUtil.toJson(zjRequest);
                Log.i("广宣:", "" + json);
                String result = DataUtil.callWebService("GetMemberAgreement", json);
                if (result != null) {
                    Type type = new TypeToken<ZJResponse<MemberAgreementModel>>() {
                    }.getType();
                    ZJResponse<MemberAgreementModel> zjResponse = (ZJResponse) JsonUtil.fromJson(result, type);
                    if (zjResponse.getCode() == 0) {
                        memberAgreementModel = zjResponse.getResult();
                    } else {
                        Log.i("MemberAgreementModel", zjResponse.getDesc());
                    }
                    mHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Worker threads hand results back through these codes so list and view changes run on the
     * main thread: 1 rebuilds the view, 101 replaces the list, 102 appends a page, 103 reloads
     * page one after a delete, 104 ends a failed list request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Skipped once the fragment is detached, since initData needs the activity.
                    if (msg.what == 1 && getActivity() != null) {
                        initData();
                    }
                    break;
                case 3:
                    MyApplication.getInstance().showDialog(getActivity(), false, "Loading...");
                    new ClueCustomToast();
                    ClueCustomToast.showToast(getActivity(), R.drawable.toast_warn, "未获得任何数据，请检查网络是否连接！");
                    break;
                case 101:
                    // msg.obj is the results list from the page reply.
                    serVisitDetails = (List<VisitDetails>) msg.obj;
                    visitDetails.clear();
                    visitDetails.addAll(serVisitDetails);
                    customerOnlySellAdapter.notifyDataSetChanged();
                    // Given this page's count only, not the total shown.
                    listView.setResultSize(serVisitDetails.size());
                    listView.onRefreshComplete();
                    break;
                case 102:
                    serVisitDetails = (List<VisitDetails>) msg.obj;
                    visitDetails.addAll(serVisitDetails);
                    customerOnlySellAdapter.notifyDataSetChanged();
                    listView.setResultSize(serVisitDetails.size());
                    listView.onLoadComplete();
                    break;
                case 103:
                    // Reloads page one after a delete; the reply replaces the whole list.
                    pageIndex = 1;
                    getJson(Member_ID, pageIndex, pageSize);
                    break;
                case 104:
                    // onPageFailed receives the failed page and the current index; its return
                    // becomes pageIndex.
                    pageIndex = listView.onPageFailed(msg.arg1, pageIndex);
                    break;
            }
        }
    };

    @Override
    public void scrollToTop() {
        if (isVisibility && visitDetails != null && visitDetails.size() > 0) {
            listView.smoothScrollToPosition(1);
            pageIndex = 1;
            getJson(Member_ID, pageIndex, pageSize);
        }
    }
}
