/*
 * Shows one customer's 冰冻化 tab inside Customer2, either as a panel for creating an agreement or as
 * a pageable list of visit records. When the tab is created, it asks the GetMemberAgreement
 * service on a worker thread. The reply reaches mHandler, whose message 1 runs initData, which
 * picks the mode from the member's stored flag and the fetched agreement. List pages, deletions
 * and flag updates also run on worker threads and return only as mHandler messages, which update
 * visitDetails, the list view and pageIndex. The activity's commit button follows buttonTag, which
 * is pushed on each initData and whenever the tab becomes visible.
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
import com.galdalor.ruitian.Adapter.CusBingdonghuaAdapter;
import com.galdalor.ruitian.Adapter.CustomerRecordAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ClueCustomToast;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.VisitDetails;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.activity.CreateBingdonghuaAgreement;
import com.galdalor.ruitian.activity.CreateFeiyongAgreement;
import com.galdalor.ruitian.activity.Customer2;
import com.galdalor.ruitian.manager.MemberManager;
import com.galdalor.ruitian.model.MemberAgreementModel;
import com.galdalor.ruitian.widget.AutoListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with Customer2 in initEvents as a scroll-to-top listener, so the activity can
 * call scrollToTop on this tab.
 */
public class CustomerBingDonghuaFragment extends Fragment implements Customer2.ScrollToTopListenner {
    private View createAgreementItem;
    private TextView createAgrement, create_agrement2, create_agrement3;
    private AutoListView listView;
    /**
     * True while the list is shown (flag 1 or an agreement with a nonzero ID) and false while the
     * create panel is shown; it sets the commit button's visibility.
     */
    public boolean buttonTag;
    /**
     * Backs the current adapter; initData replaces it with a new list on each run, and page
     * messages fill it in place.
     */
    private List<VisitDetails> visitDetails;
    /**
     * Last page received from the service, kept only until its rows are copied into visitDetails.
     */
    private List<VisitDetails> serVisitDetails;
    private BaseAdapter cusBingdonghuaAdapter;
    /**
     * Rows requested per page, also given to the list view in initDatas.
     */
    private int pageSize = 6;
    private int pageIndex = 1;
    private SharedPreferences preferences;
    /**
     * Stays 0 until initDatas copies the Member_Id extra; getJson filters by member only when it
     * is nonzero.
     */
    private int Member_ID = 0;
    /**
     * Null until GetMemberAgreement answers with code 0; initData treats an ID of 0 as no
     * agreement.
     */
    private MemberAgreementModel memberAgreementModel;//会员协议
    /**
     * Reads the same extra as Member_ID, but earlier, in onCreateView; it is the member sent to
     * GetMemberAgreement and to the create-agreement screens.
     */
    private int member_ID;
    private String customer_name;
    /**
     * Last value given to setUserVisibleHint; scrollToTop acts only while it is true.
     */
    private boolean isVisibility;
    /**
     * Bound to the looper of the thread that builds the fragment, so every worker thread here
     * hands its results back through it instead of touching views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent after the agreement lookup or the member flag update, to rebuild the tab
                // from current state while it is still on its screen.
                case 1:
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
                    // First page: the list is cleared and refilled in place because the adapter
                    // built in initData holds this same visitDetails object; assigning a new list
                    // to the field would leave the adapter showing the old one.
                    serVisitDetails = (List<VisitDetails>) msg.obj;
                    visitDetails.clear();
                    visitDetails.addAll(serVisitDetails);
                    cusBingdonghuaAdapter.notifyDataSetChanged();
                    listView.setResultSize(serVisitDetails.size());

                    listView.onRefreshComplete();
                    break;
                case 102:
                    serVisitDetails = (List<VisitDetails>) msg.obj;

                    // Later pages are appended after the rows already shown.
                    visitDetails.addAll(serVisitDetails);
                    cusBingdonghuaAdapter.notifyDataSetChanged();
                    listView.setResultSize(serVisitDetails.size());
                    listView.onLoadComplete();
                    break;
                case 103:
                    // After a delete, the whole list is reloaded from page 1 instead of the row
                    // being removed locally.
                    pageIndex = 1;
                    getJson(Member_ID, pageIndex, pageSize);
                    break;
                case 104:
                    // arg1 carries the page that failed; the list view works out which pageIndex
                    // to keep from that page and the current one.
                    pageIndex = listView.onPageFailed(msg.arg1, pageIndex);
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both ids come from the hosting activity's intent, so the tab shows the member that
        // Customer2 was opened for.
        View view = inflater.inflate(R.layout.fragment_duixiang, null);
        member_ID = getActivity().getIntent().getIntExtra("Member_Id", 0);
        customer_name = getActivity().getIntent().getStringExtra("Member_Name");
        // Views must exist before initDatas and initEvents run, because those set the page size
        // and the listeners on listView.
        initView(view);
        initDatas();
        initEvents();
        return view;
    }

    void initDatas() {
        // Started first; its reply arrives through mHandler, so initData runs only after this
        // method returns and sees the preferences and Member_ID set below.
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
        createAgrement.setText("创建冰冻化投放协议");
    }

    public void initData() {
        // Three cases are checked in order: a stored member flag of 1 shows the plain record list;
        // otherwise an agreement with a nonzero ID shows the list with the agreement's row;
        // otherwise the create panel is shown and no records load. Example: flag 0 and agreement
        // ID 12 take the second branch with CusBingdonghuaAdapter.
        if (MemberManager.getInstance(getActivity()).getMemberFlag(Member_ID) == 1) {
            buttonTag = true;//设置button可用
            // Only the tab on screen may set the activity's commit button; a hidden tab pushes its
            // value from setUserVisibleHint once it is shown.
            if (getUserVisibleHint()) {
                ((Customer2) getActivity()).setCommitVisibility(buttonTag);
            }
            listView.setVisibility(View.VISIBLE);
            createAgreementItem.setVisibility(View.GONE);//隐藏创建协议的item
            // A new list and adapter are built on each run, so rows from the previous mode's
            // adapter are not mixed in.
            visitDetails = new ArrayList<>();
            cusBingdonghuaAdapter = new CustomerRecordAdapter(getActivity(), visitDetails);
            listView.setAdapter(cusBingdonghuaAdapter);
            pageIndex = 1;
            getJson(Member_ID, pageIndex, pageSize);
        } else if (memberAgreementModel != null && memberAgreementModel.getID() != 0) {
            buttonTag = true;
            if (getUserVisibleHint()) {
                ((Customer2) getActivity()).setCommitVisibility(buttonTag);
            }
            listView.setVisibility(View.VISIBLE);
            createAgreementItem.setVisibility(View.GONE);//隐藏创建协议的item
            visitDetails = new ArrayList<>();
            // The agreement goes to the adapter, which therefore shows the agreement's row ahead
            // of the records and shifts the long-press offset.
            cusBingdonghuaAdapter = new CusBingdonghuaAdapter(getActivity(), visitDetails, memberAgreementModel);
            listView.setAdapter(cusBingdonghuaAdapter);

            pageIndex = 1;
            getJson(Member_ID, pageIndex, pageSize);
        } else {
            createAgreementItem.setVisibility(View.VISIBLE);//显示创建协议的item
            listView.setVisibility(View.GONE);//关闭listview
            buttonTag = false;
            if (getUserVisibleHint()) {
                ((Customer2) getActivity()).setCommitVisibility(buttonTag);
            }
        }
        // Key 2 is this tab's slot in the activity's shared map; setMember_flag also passes 2 to
        // refrash.
        Customer2.buttonShowMaps.put(2, buttonTag);
    }

    void initEvents() {
        // Opens the 冰冻化 agreement screen under request code 1003; because the activity starts it,
        // the result goes to Customer2's onActivityResult, not to this fragment.
        createAgrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateBingdonghuaAgreement.class);
                intent.putExtra("Member_Id", member_ID);
                intent.putExtra("Member_Name", customer_name);
                getActivity().startActivityForResult(intent, 1003);
            }
        });
        create_agrement2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //会员流程标记
                setMember_flag();
            }
        });
        create_agrement3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the first button, but for CreateFeiyongAgreement under request code
                // 1001.
                Intent intent = new Intent(getActivity(), CreateFeiyongAgreement.class);
                intent.putExtra("Member_Id", member_ID);
                intent.putExtra("Member_Name", customer_name);
                getActivity().startActivityForResult(intent, 1001);


            }
        });
        ((Customer2) getActivity()).addScrollToTopListenner(this);
        // Pull-to-refresh restarts at page 1, whose reply replaces the list through message 101.
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
                                          @Override
                                          public void onRefresh() {
                                              pageIndex = 1;
                                              getJson(Member_ID, pageIndex, pageSize);
                                          }
                                      }
        );
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
                                       @Override
                                       public void onLoad() {
                                           // The page is advanced before the request; a failed
                                           // load returns as message 104, and the list view then
                                           // adjusts pageIndex.
                                           pageIndex++;
                                           getJson(Member_ID, pageIndex, pageSize);
                                       }
                                   }
        );
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // List position 2 maps to visitDetails index 0, after the header (0) and the
                // agreement's row (1); the flag's plain record list has no agreement row and starts
                // at position 1. The row after the records is skipped. Only records whose manager
                // name equals the logged-in real name open the delete dialog. Every other case
                // returns true and consumes the long press.
                int first = cusBingdonghuaAdapter instanceof CustomerRecordAdapter ? 1 : 2;
                // Example with the agreement adapter and three records: positions 2 to 4 map to
                // indexes 0 to 2, and position 5, the row after them, falls through to return
                // true.
                if (visitDetails.size() > 0 && position >= first && position < visitDetails.size() + first) {
                    // The comparison uses the real name saved at login; a missing name reads as
                    // the empty string.
                    if (visitDetails.get(position - first).getManager_Name().equals(MyApplication.preferences.getString("xmpp_my_RealName", ""))) {
                        showDialog(visitDetails.get(position - first).getID());
                        return false;
                    }

                    return true;
                }
                return true;
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager may call this before the fragment is attached, hence the getActivity check;
        // the stored flag also serves scrollToTop.
        super.setUserVisibleHint(isVisibleToUser);
        isVisibility = isVisibleToUser;
        if (isVisibleToUser && getActivity() != null) {
            ((Customer2) getActivity()).setCommitVisibility(buttonTag);
        }

    }

    private void showDialog(final int ID) {
        // Works in two steps: a one-item menu, then a confirm dialog; only the positive button
        // calls deleteVisited.
        final String[] items = {"删除该条记录？"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        /**
         * item表示对话框中的选项，0表示第一个选项
         */
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
        builder.create().show();
    }

    void deleteVisited(int ID) {
        // The deleting user is identified by the same login values that getJson uses; the company
        // falls back to 1016 when none is saved.
        final int Manager_ID = preferences.getInt("galdalor_uid", 0);

        final ZJRequest zjRequest = new ZJRequest();
        zjRequest.setID(ID);
        zjRequest.setCompany_ID(preferences.getInt("comp_id", 1016));
        zjRequest.setManager_Name(preferences.getString("xmpp_my_RealName", ""));
        zjRequest.setManager_ID(Manager_ID);
        zjRequest.setAction("Delete");


        final String json = JsonUtil.toJson(zjRequest);
        // The call blocks, so it runs on its own thread; on success it only posts 103, which
        // reloads page 1.
        new Thread() {

            @Override
            public void run() {

                try {
                    String result = DataUtil.callWebService("SetVisitOperate", json);


                    // Any non-null reply counts as success without its code being parsed; a null
                    // reply only logs and leaves the list as it is.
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

    void setMember_flag() {
        // Taken now: a reply that comes after the tab has left its screen still has the hub.
        final Customer2 hub = (Customer2) getActivity();
        // The blocking call runs on a worker thread. On code 0 the flag is saved locally first, so
        // the initData that message 1 triggers takes the flag-1 branch and shows the plain record
        // list.
        new Thread() {

            @Override
            public void run() {
                ZJRequest<MemberAgreementModel> zjRequest = new ZJRequest<>();
                zjRequest.setFlag(1);
                zjRequest.setMember_ID(Member_ID);
                zjRequest.setCompany_ID(preferences.getInt("comp_id", 1541));
                zjRequest.setManager_Name(preferences.getString("xmpp_my_RealName", ""));
                zjRequest.setManager_ID(preferences.getInt("galdalor_uid", 0));
                String json = JsonUtil.toJson(zjRequest);
                String result = DataUtil.callWebService("SetMemberFlag", json);
                if (result != null) {
                    Type type = new TypeToken<ZJResponse>() {
                    }.getType();
                    ZJResponse zjResponse = JsonUtil.fromJson(result, type);
                    if (zjResponse.getCode() == 0) {
                        Log.i("resulsucces:", "" + result);


                        MemberManager.getInstance(getActivity()).updataMemberFlag(Member_ID, 1);
                        mHandler.sendEmptyMessage(1);
                        hub.refrash(2);
                    } else {
                        new ClueCustomToast();
                        // A nonzero code shows the service's description and leaves the tab's
                        // state unchanged.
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
     * Loads one page of visit records filtered by the keyword 冰冻化. Page 1 sends 101 (replace);
     * later pages send 102 (append), the page travelling in the message. A failure sends 104.
     */
    private void getJson(int member_ID, final int pageIndex, int pageSize) {

        final int uid = preferences.getInt("galdalor_uid", 0);
        int department_id = preferences.getInt("DepartmentID", 0);
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setKeywords("冰冻化");
        zjRequest.setCompany_ID(preferences.getInt("comp_id", 1016));
        // The scope comes from the saved Save_type: "1" requests the user's own records
        // (Manager_ID = uid, Department_ID 0), and any other value requests the department's.
        // Example: Save_type "0" with DepartmentID 8 sends Manager_ID 0 and Department_ID 8.
        if (preferences.getString("Save_type", "0").equals("1")) {
            zjRequest.setManager_ID(uid);
            zjRequest.setDepartment_ID(0);
        } else {
            zjRequest.setManager_ID(0);
            zjRequest.setDepartment_ID(department_id);
        }

        // The check reads the field while the value sent is the parameter; every call here passes
        // the field, so both hold the Member_Id extra, and a 0 sends no member filter.
        if (Member_ID != 0) {
            zjRequest.setMember_ID(member_ID);

        }
        // pageIndex here is the final parameter, so the worker thread and its messages carry the
        // page requested even if the field changes in the meantime.
        zjRequest.setPageIndex(pageIndex);
        zjRequest.setPageSize(pageSize);


        final String json = JsonUtil.toJson(zjRequest);
        new Thread() {

            @Override
            public void run() {

                // Any exception while calling or parsing is caught below and reported as 104 with
                // the same page.
                try {
                    String result = DataUtil.callWebService("GetVisitList", json);

                    Type type = new TypeToken<ZJResponse<VisitDetails>>() {
                    }.getType();

                    ZJResponse<VisitDetails> zjResponse = JsonUtil.fromJson(result, type);


                    if (result != null) {
                        if (pageIndex == 1) {
                            mHandler.obtainMessage(101, zjResponse.getResults()).sendToTarget();
                        } else {
                            mHandler.obtainMessage(102, zjResponse.getResults()).sendToTarget();
                        }


                    } else {
                        Log.i("数据错误", "erro");
                        mHandler.obtainMessage(104, pageIndex, 0).sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(104, pageIndex, 0).sendToTarget();
                }


            }
        }.start();
    }

    //刷新当前页
    public void refrash() {
        // Reruns the agreement lookup; its message 1 rebuilds the tab through initData.
        getMemberAgreement();
    }

    private void getMemberAgreement() {

        final ZJRequest<MemberAgreementModel> zjRequest = new ZJRequest<>();
        // The request is built on the calling thread with the intent's member; only the keyword is
        // set on the worker.
        zjRequest.setMember_ID(member_ID);
        zjRequest.setCompany_ID(MyApplication.getInstance().preferences.getInt("comp_id", 1016));

        new Thread() {

            @Override
            public void run() {
                getAgreement("冰冻化");
            }

            void getAgreement(String s) {
                zjRequest.setKeywords(s);
                String json = JsonUtil.toJson(zjRequest);
                String result = DataUtil.callWebService("GetMemberAgreement", json);
                LogUtil.e("bing", result + "");
                // A null reply sends no message, so initData does not run and the views keep their
                // current layout state.
                if (result != null) {
                    Type type = new TypeToken<ZJResponse<MemberAgreementModel>>() {
                    }.getType();
                    ZJResponse<MemberAgreementModel> zjResponse = JsonUtil.fromJson(result, type);
                    // On a nonzero code the previous agreement, or null, is kept, and message 1 is
                    // still sent.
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

    @Override
    public void scrollToTop() {
        // Only the tab on screen reacts, and only once it has rows: it scrolls to position 1, the
        // first row after the header, and reloads page 1.
        if (isVisibility) {
            if (visitDetails != null && visitDetails.size() > 0) {
                listView.smoothScrollToPosition(1);
                //刷新
                pageIndex = 1;
                getJson(Member_ID, pageIndex, pageSize);
            }
        }
    }
}
