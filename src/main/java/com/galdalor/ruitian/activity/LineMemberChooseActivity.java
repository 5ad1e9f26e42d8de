/*
 * Lets the user pick customers from a server-side, paged and searchable list and attach each of
 * them to the line whose ID arrives in the intent extra "id". getContact runs the query on a
 * worker thread and posts the reply to mHandler, which turns each page into ContactBean rows for
 * the search list. The adapters report checked rows through onItemCheked, which refills the
 * horizontal strip of selected items. Submitting starts one worker thread per selected customer,
 * and the handler counts the replies and finishes the activity once all have arrived. The nested
 * runnables read from or refresh local data through MemberManager and also report to mHandler by
 * message code.
 */
package com.galdalor.ruitian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.ChooseMemberAdapter;
import com.galdalor.ruitian.Adapter.HMemberListViewAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.PinyinUtil;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.View.HorizontalListView;
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.manager.MemberManager;
import com.galdalor.ruitian.manager.OperationTime;
import com.galdalor.ruitian.model.ContactBean;
import com.galdalor.ruitian.model.MemberGroups;
import com.galdalor.ruitian.model.MemberInLine;
import com.galdalor.ruitian.model.MemberLinelist;
import com.galdalor.ruitian.model.Members;
import com.galdalor.ruitian.model.OperTime;
import com.galdalor.ruitian.widget.AutoListView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements ChooseMemberAdapter.OnItemCheked so both adapters can hand their current set of
 * checked rows back to this activity.
 */
public class LineMemberChooseActivity extends BaseActivity implements ChooseMemberAdapter.OnItemCheked {
    private ChooseMemberAdapter adapter;
    private ChooseMemberAdapter searchAcapter;
    private AutoListView mListView;
    private AutoListView serachListView;
    private List<ContactBean> mList = new ArrayList<ContactBean>();//通讯录组列表
    /**
     * Rows shown by serachListView: every result page is appended here, and each new query clears
     * it first.
     */
    private List<ContactBean> searchBeans = new ArrayList<ContactBean>();
    private List<Members> members = new ArrayList<>();
    private List<MemberGroups> memberGroups = new ArrayList<MemberGroups>();
    private MemberManager memberManager;

    private HMemberListViewAdapter hListViewAdapter;//横向listview适配器
    private ImageView head_ig;
    private HorizontalListView horizon_listview;
    /**
     * Members currently checked, shown in the horizontal strip; submit sends one request per
     * entry.
     */
    private List<ContactBean> hListviewList = new ArrayList<ContactBean>();
    private LinearLayout submit;
    private EditText search;
    /**
     * Set to the ID of the last group header clicked in oClickListener.
     */
    private int ParentID = 0; // parent
    private int manager_id;
    int count = 0;
    /**
     * Mirrors the paixian checkbox; when true, getContact adds filter "1" to the request and
     * GetContacts passes it on to MemberManager.
     */
    private boolean isPaixian = false;
    private CheckBox paixian;
    private List<ContactBean> contactBeen = new ArrayList<>();
    private TextView size;
    /**
     * Number of submit requests that have answered, whether they succeeded or failed; it is
     * compared against hListviewList.size() to detect the last reply.
     */
    private int submitDoneCount = 0;
    private ImageButton backButton;
    private int pageSize = 15;
    /**
     * Page to request next; it is reset to 1 for any new query and incremented by the load-more
     * listener.
     */
    private int pageIndex = 1;
    /**
     * Incremented once per page-1 query and stamped on each reply as arg1, so the handler can drop
     * replies that belong to an older query.
     */
    private int searchSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_member_choose);
        // Uses the caller's "manager_id" extra when present, otherwise the stored "galdalor_uid",
        // and 0 if neither exists.
        manager_id = getIntent().getIntExtra("manager_id", MyApplication.preferences.getInt("galdalor_uid",0));
        mListView = (AutoListView) findViewById(R.id.customer_group_list);
        serachListView = (AutoListView) findViewById(R.id.customer_group_list2);
        search = (EditText) findViewById(R.id.search);
        horizon_listview = (HorizontalListView) findViewById(R.id.choose_horizon_listview);
        submit = (LinearLayout) findViewById(R.id.choose_sure);
        size = (TextView) findViewById(R.id.choose_queding);
        hListViewAdapter = new HMemberListViewAdapter(this, hListviewList);
        horizon_listview.setAdapter(hListViewAdapter);
        adapter = new ChooseMemberAdapter(this, mList, LineMemberChooseActivity.this);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        searchAcapter = new ChooseMemberAdapter(this, searchBeans, LineMemberChooseActivity.this);
        serachListView.setAdapter(searchAcapter);
        searchAcapter.notifyDataSetChanged();
        // Keeps the list's page size equal to the pageSize sent in each request (15), so the list
        // and the server agree on the size of a full page.
        serachListView.setPageSize(pageSize);
        serachListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1; because i is 1, getContact also bumps
                // searchSeq, so any reply still pending from the earlier query is ignored.
                searchBeans.clear();
                pageIndex = 1;
                getContact(search.getText().toString(), pageIndex);
                // The reply arrives later on mHandler, so this refresh only shows the cleared list
                // until then.
                searchAcapter.notifyDataSetChanged();
            }
        });
        serachListView.setOnLoadListener(new AutoListView.OnLoadListener() {

            @Override
            public void onLoad() {
                // Load-more requests the next page without bumping searchSeq, so its reply is
                // accepted unless a newer page-1 query has started in the meantime.
                pageIndex++;
                getContact(search.getText().toString(), pageIndex);
                searchAcapter.notifyDataSetChanged();
            }
        });
        memberManager = MemberManager.getInstance(LineMemberChooseActivity.this);
        backButton = (ImageButton) findViewById(R.id.contact_ke_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        head_ig = (ImageView) findViewById(R.id.head_ig);
        head_ig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        paixian = (CheckBox) findViewById(R.id.paixian);
        paixian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // isPaixian has to be set before getContact runs, because the request reads it
                // when the filter is built.
                isPaixian = b;
                showNotDialog("正在载入...");
                searchBeans.clear();
                pageIndex = 1;
                getContact(search.getText().toString(), pageIndex);
                searchAcapter.notifyDataSetChanged();
            }
        });
        search.addTextChangedListener(mTextWatcher);
        search.clearFocus();

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // An empty selection only shows a toast; nothing is sent.
                if(hListviewList.size()==0){
                    showCustomToast("请选择客户",false);
                }else{
                    ProgressBar_Loading.showProgressBar(LineMemberChooseActivity.this, true, "提交中...");
                    // The counter is reset before any thread starts, because handler cases 3 and 5
                    // compare it with the selection size to find the last reply.
                    submitDoneCount = 0;
                    // Each selected customer gets its own request thread, so the replies can
                    // arrive in any order.
                    for (int i = 0; i < hListviewList.size(); i++) {
                        submit_bt(hListviewList.get(i));
                    }
                }
            }
        });
        // Initial load: an empty keyword on page 1, which also sets searchSeq to 1.
        showNotDialog("正在载入...");
        getContact("", 1);
    }

    /**
     * Runs the member query on a background thread and reports back through mHandler. Code 0
     * stores the page in members and posts 1. Any other code posts 2 with the server description,
     * and an exception posts 2 with its text. A null reply posts 2 as well.
     */
    private void getContact(final String keywords, int i) {
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setManager_ID(manager_id);
        zjRequest.setDepartmentList(MyApplication.preferences.getString("DepartmentList",""));
        zjRequest.setManagerType("1");
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 1541));
        zjRequest.setKeywords(keywords);
        // When the box is unchecked no filter is set, so the request keeps ZJRequest's default for
        // that field.
        if (isPaixian) {
            zjRequest.setFilter("1");
        }
        zjRequest.setPageIndex(i);
        zjRequest.setPageSize(pageSize);
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(客户)json:", json);
        // For example, the first load gets seq 1; typing "a" sends page 1 with seq 2, so a late
        // reply stamped 1 fails the arg1 check in the handler and is dropped, while a later page 2
        // for "a" still carries 2.
        if (i == 1) {
            searchSeq++;
        }
        final int seq = searchSeq;
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.arg1 = seq;
                String jsonString = null;
                try {
                    jsonString = DataUtil.callWebService("GetMyMemberList", json);
                    LogUtil.e("(客户)jsonString:", jsonString);
                    if (jsonString != null) {
                        Type type=new TypeToken<ZJResponse<Members>>(){}.getType();
                        ZJResponse<Members> zjResponse = (ZJResponse<Members>) JsonUtil.fromJson(jsonString,type);
                        // The members field is replaced on this worker thread; the handler reads
                        // the page from message.obj instead.
                        members = new ArrayList<>();
                        if (zjResponse.getCode() == 0) {
                            // The page is handed to message 1 in message.obj, so the main thread
                            // reads its own list rather than the members field.
                            members = zjResponse.getResults();
                            message.obj = zjResponse.getResults();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        } else {
                            message.what = 2;
                            message.obj = zjResponse.getDesc();
                            mHandler.sendMessage(message);
                        }
                    } else {
                        message.what = 2;
                        message.obj = "服务器连接失败";
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = 2;
                    message.obj = e.toString();
                    mHandler.sendMessage(message);
                }
            }
        }.start();

    }

    /**
     * The field is initialized while the activity is being constructed on the main thread, so
     * handleMessage runs there and can touch views and adapters directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Drops a page that belongs to a superseded query, so its rows are never
                    // appended after a newer query has cleared searchBeans.
                    if (msg.arg1 != searchSeq) {
                        break;
                    }
                    // Pages are appended, not replaced: pages 1 and 2 of one query build a single
                    // list, and only the refresh paths clear it.
                    List<Members> page = (List<Members>) msg.obj;
                    for (Members member : page) {
                        ContactBean bean = new ContactBean();
                        bean.setIsgroup(false);
                        bean.setID(member.getID());
                        bean.setJID(member.getRealName());
                        bean.setName(member.getRealName());
                        bean.setG_ID(0);
                        bean.setLetter("");
                        bean.setPhoneNum(member.getTel());
                        bean.setDepartment(member.getRealName());
                        bean.setIsKehu(1);
                        bean.setPhoto(member.getPhoto());
                        searchBeans.add(bean);
                    }
                    // Both completion calls are made because the reply may answer either a
                    // pull-to-refresh or a load-more.
                    serachListView.onRefreshComplete();
                    serachListView.onLoadComplete();
                    // Tells the list how many rows this page held, alongside the page size set in
                    // onCreate.
                    serachListView.setResultSize(page.size());
                    searchAcapter.notifyDataSetChanged();
                    search.clearFocus();
                    // Both the progress bar and the dialog are dismissed, since the load may have
                    // been started under either one.
                    ProgressBar_Loading.dismiss(LineMemberChooseActivity.this);
                    dismissDialog();
                    break;
                case 2:
                    // Stale failures are also dropped, so an error from an old query cannot
                    // interrupt a newer one.
                    if (msg.arg1 != searchSeq) {
                        break;
                    }
                    serachListView.onRefreshComplete();
                    serachListView.onLoadComplete();
                    // A failure is reported to the list as a zero-row page.
                    serachListView.setResultSize(0);
                    searchAcapter.notifyDataSetChanged();
                    showCustomToast((String) msg.obj, false);
                    ProgressBar_Loading.dismiss(LineMemberChooseActivity.this);
                    dismissDialog();
                    break;
                case 3:
                    // For example, with 3 selected customers, replies 3, 5, 3 raise the counter to
                    // 1, 2 and then 3, and the third reply posts message 8.
                    submitDoneCount++;
                    if (submitDoneCount == hListviewList.size()) {
                        mHandler.sendEmptyMessage(8);
                    }
                    break;
                case 4:
                    // Progress text posted by UpdataInfo before each of its blocking calls; it
                    // updates the open dialog.
                    L.e("正在更新" + (String) msg.obj);
                    updataDialog((String) msg.obj);
                    break;
                case 5:
                    // A failed submit still counts toward completion, so the screen closes even
                    // when some inserts fail; the name was already recorded through addMiss.
                    submitDoneCount++;
                    showCustomToast((String) msg.obj, false);
                    if (submitDoneCount == hListviewList.size()) {
                        mHandler.sendEmptyMessage(8);
                    }
                    break;
                case 6:
                    dismissDialog();
                    showCustomToast("更新成功", true);
                    // Broadcasts this action so that receivers registered for it can reload after
                    // the local tables are refreshed.
                    sendBroadcast(new Intent().setAction("huishang.ok.action")); //更新信息
                    // Result code 3 reports success to the caller; case 7 uses 4 for failure.
                    LineMemberChooseActivity.this.setResult(3);
                    finish();
                    break;
                case 7:
                    dismissDialog();
                    showCustomToast("更新失败", false);
                    LineMemberChooseActivity.this.setResult(4);
                    finish();
                    break;
                case 8:
                    // miss holds the space-separated names of failed customers, for example "A B
                    // ", which produces "客户A B 创建失败"; an empty string means every insert
                    // succeeded.
                    if (miss.length() > 0) {
                        showCustomToast("客户" + miss + "创建失败", false);
                    } else {
                        showCustomToast("创建成功", true);
                    }
                    ProgressBar_Loading.dismiss(LineMemberChooseActivity.this);
                    // Result 3 is returned even after partial failures; the toast is the only
                    // place they appear.
                    LineMemberChooseActivity.this.setResult(3);
                    LineMemberChooseActivity.this.finish();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Refreshes two local tables in order, first the member-line list and then the member-in-line
     * links; it posts 6 only if both steps succeed, and it skips the second step when the first
     * fails.
     */
    private class UpdataInfo implements Runnable {
        @Override
        public void run() {
            if (getMemberlinelistJson()) {
                if (getMemberInLine()) {
                    mHandler.sendEmptyMessage(6);
                } else {
                    mHandler.sendEmptyMessage(7);
                }

            } else {
                mHandler.sendEmptyMessage(7);
            }

        }

        /**
         * Returns true only when the reply is non-null, its code is 0 and saveMemberLineList
         * reports success; every other outcome gives false.
         */
        private boolean getMemberlinelistJson() {
            boolean flag = false;
            Message msg = new Message();
            // The progress text is posted before the blocking web call, so the dialog shows which
            // step is running.
            msg.what = 4;
            msg.obj = "正在线路列表...";
            mHandler.sendMessage(msg);
            String memberlinelist = DataUtil.callWebService("GetMemberLineList", getJson6("Com_MemberLine"));
            if (memberlinelist != null) {
                L.e("1111线路:" + memberlinelist);
                Type type = new TypeToken<ZJResponse<MemberLinelist>>() {
                }.getType();
                ZJResponse<MemberLinelist> zjResponse = (ZJResponse<MemberLinelist>) JsonUtil.fromJson(memberlinelist, type);
                if (zjResponse.getCode() == 0) {
                    List<MemberLinelist> memberLinelists = zjResponse.getResults();
                    flag = MemberManager.getInstance(LineMemberChooseActivity.this).saveMemberLineList(memberLinelists);
                }
            }
            return flag;
        }

        /**
         * Builds the request for either table; Table_Name is used only to look up that table's
         * stored operation time.
         */
        private String getJson6(String Table_Name) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int uid = LineMemberChooseActivity.this.preferences.getInt("galdalor_uid", 0);
            int department_id = LineMemberChooseActivity.this.preferences.getInt("DepartmentID", 0);
            ZJRequest zjRequest = new ZJRequest();
            zjRequest.setCompany_ID(LineMemberChooseActivity.this.preferences.getInt("comp_id", 1541));
            // Save_type "1" scopes the request to the current user, with department 0; any other
            // value, including a missing one (default "0"), scopes it to the stored DepartmentID,
            // with manager 0.
            if (LineMemberChooseActivity.this.preferences.getString("Save_type", "0").equals("1")) {
                zjRequest.setManager_ID(uid);
                zjRequest.setDepartment_ID(0);
            } else {
                zjRequest.setManager_ID(0);
                zjRequest.setDepartment_ID(department_id);
            }
            // Date(0) is the Unix epoch, formatted in the device's time zone; it is the fallback
            // when no operation time is stored for the table.
            Date curDate = new Date(0);
            String time = formatter.format(curDate);
            OperTime operTime = new OperTime();
            operTime = OperationTime.getInstance(LineMemberChooseActivity.this).getOperTime(Table_Name);
            // A stored time is used only when it is non-null and non-empty; an empty string falls
            // back to the epoch value.
            if (operTime != null && operTime.getOperationTime() != null && !operTime.getOperationTime().equals("")) {
                zjRequest.setOperationTime(operTime.getOperationTime());
            } else {
                zjRequest.setOperationTime(time);
            }
            L.e("json 线路== " + JsonUtil.toJson(zjRequest));
            return JsonUtil.toJson(zjRequest);

        }

        /**
         * Same pattern as getMemberlinelistJson, against GetMemberInLine; the result is what
         * saveMemberInLine returns, or false on a null reply or a non-zero code.
         */
        private boolean getMemberInLine() {
            Message msg = new Message();
            msg.what = 4;
            msg.obj = "正在更新线路关联表";
            mHandler.sendMessage(msg);
            String departlist = DataUtil.callWebService("GetMemberInLine", getJson6("Com_MemberInLine"));
            boolean flag = false;
            if (departlist != null) {
                L.e("1111线路关联表 = " + departlist);
                Type type = new TypeToken<ZJResponse<MemberInLine>>() {
                }.getType();
                ZJResponse<MemberInLine> zjResponse = (ZJResponse<MemberInLine>) JsonUtil.fromJson(departlist, type);
                if (zjResponse.getCode() == 0) {
                    List<MemberInLine> memberInLines = zjResponse.getResults();
                    Boolean isSuccess = MemberManager.getInstance(LineMemberChooseActivity.this).saveMemberInLine(memberInLines);
                    flag = isSuccess;
                }
            }
            return flag;
        }
    }

    /**
     * Written by the submit worker threads through addMiss and read on the main thread in handler
     * case 8.
     */
    String miss = "";

    /**
     * Synchronized so that submit threads appending at the same moment do not overwrite each
     * other's names in miss.
     */
    private synchronized void addMiss(String name) {
        miss = miss + name + " ";
    }

    private void submit_bt(final ContactBean contactBean) {
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setAction("Insert");
        zjRequest.setMember_ID(contactBean.getID());
        // The target line ID comes from the intent extra "id", or 0 when the extra is absent.
        zjRequest.setID(getIntent().getIntExtra("id",0));

        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(客户)json:", "json=" + json);
        new Thread() {
            @Override
            public void run() {
                String jsonString = DataUtil.callWebService("SetMemberInLineOperate", json);
                LogUtil.e("(客户)jsonString:", "jsonString=" + jsonString);
                try {
                    if (jsonString != null) {
                        Type type = new TypeToken<ZJResponse<Integer>>() {
                        }.getType();
                        ZJResponse<Integer> zjResponse = (ZJResponse<Integer>) JsonUtil.fromJson(jsonString, type);
                        Message message = new Message();
                        if (zjResponse.getCode() == 0) {
                            message.what = 3;
                            // A success carries no payload; the handler only counts it.
                            mHandler.sendMessage(message);
                        } else {
                            // The name is recorded before the message is posted, so by the time
                            // the last reply triggers message 8 every failed name is already in
                            // miss.
                            addMiss(contactBean.getName());
                            message.what = 5;
                            message.obj = zjResponse.getDesc();
                            mHandler.sendMessage(message);
                        }
                    } else {
                        // A null reply counts as a failure and uses the same connection-failed
                        // text as the exception path.
                        addMiss(contactBean.getName());
                        Message message = new Message();
                        message.what = 5;
                        message.obj = "服务器连接失败";
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    addMiss(contactBean.getName());
                    Message message = new Message();
                    message.what = 5;
                    message.obj = "服务器连接失败";
                    mHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit starts a new page-1 query; older queries still in flight are filtered out
            // by searchSeq in the handler.
            showNotDialog("正在载入...");
            searchBeans.clear();
            pageIndex = 1;
            getContact(s.toString(),pageIndex);
            searchAcapter.notifyDataSetChanged();
        }
    };

    /**
     * Reused result list: SearchContact clears and refills this same instance and posts it as
     * message 2.
     */
    List<Members> list = new ArrayList<>();

    /**
     * Searches local member-line data through MemberManager for a keyword, using the current
     * isPaixian flag, off the main thread.
     */
    private class SearchContact implements Runnable {
        private String keyword;

        public SearchContact(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void run() {
            // Clearing and refilling keeps the same list object, so earlier results are replaced
            // rather than appended.
            list.clear();
            list.addAll(memberManager.searchMemberLines(keyword, isPaixian));
            Message msg = new Message();
            msg.what = 2;
            msg.obj = list;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Click handler for either list; it works out which backing list the row came from by the
     * view's ID.
     */
    private AdapterView.OnItemClickListener oClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            closeInput();
            ContactBean bean = new ContactBean();
            // For a view ID other than these two, bean stays the freshly created ContactBean.
            switch (arg0.getId()) {
                case R.id.customer_group_list:
                    bean = mList.get(arg2);
                    break;
                case R.id.customer_group_list2:
                    bean = searchBeans.get(arg2);
                    break;
            }
            // Only a group header triggers anything: it drills into that group by loading its
            // children. Member rows are selected through the adapter's checked callback instead.
            if (bean.isIsgroup()) {
                // 点击组头
                ParentID = bean.getID();
                getContacts(false, bean.getID());
            }

        }
    };

    @Override
    public void onItemCheked(List<ContactBean> models) {
        hListviewList.clear();
        for (ContactBean groupModel : models) {
            hListviewList.add(groupModel);
        }

        hListViewAdapter.notifyDataSetChanged();
        // For example, three checked rows show "确定( 3 )".
        size.setText("确定( " + hListviewList.size() + " )");
    }

    public void getContacts(boolean isParent, int ID) {
        // Skips loading when the list view is null, so the thread and the dialog only start once
        // the view has been found.
        if (mListView != null) {
            showNotDialog("正在载入...");
            new Thread(new GetContacts(isParent, ID)).start();
        }
    }

    /**
     * Loads the groups and members under ID from MemberManager on a worker thread and turns them
     * into ContactBean rows in contactBeen, with groups first and members after.
     */
    private class GetContacts implements Runnable {
        private boolean isParent;
        private int ID;

        public GetContacts(boolean isParent, int ID) {
            this.isParent = isParent;
            this.ID = ID;
        }

        @Override
        public void run() {

            memberGroups.clear();
            members.clear();
            // The fields are replaced with new lists from the manager; the clear() calls above act
            // on the previous instances.
            memberGroups = memberManager.getGroups(ID, isParent);
            // Save_type "1" loads members by the current user ID; anything else, including a
            // missing value (default "" here), loads them by the stored DepartmentID.
            if (MyApplication.preferences.getString("Save_type", "").equals("1")) {
                members = memberManager.getMembersForLine(ID, isParent , MyApplication.preferences.getInt("galdalor_uid", 0), isPaixian);
            } else {
                members = memberManager.getMembersForDLine(ID, isParent , MyApplication.preferences.getInt("DepartmentID", 0), isPaixian);
            }
            L.e("memberGroups = " + memberGroups.size());
            L.e("members = " + members.size());
            contactBeen.clear();
            List<ContactBean> contactBeans = new ArrayList<ContactBean>();
            // 添加组
            for (MemberGroups memberGroup : memberGroups) {
                ContactBean bean = new ContactBean();
                bean.setIsgroup(true);
                bean.setID(memberGroup.getID());
                bean.setJID("");
                bean.setG_ID(memberGroup.getParentID());
                bean.setName(memberGroup.getName());
                // Every group gets the pinyin of "#" and the letter "组", so all groups share one
                // index bucket.
                String str = PinyinUtil.getAlpha("#");
                bean.setPinyin(str);
                bean.setLetter("组");
                contactBeen.add(bean);
            }
            // 添加员工
            for (Members member : members) {
                ContactBean bean = new ContactBean();
                bean.setIsgroup(false);
                bean.setID(member.getID());

                // A member that is already in the selection is marked as selected, so its checkbox
                // stays checked after reloading; the check scans the whole selection for each
                // member.
                for (int i = 0; i < hListviewList.size(); i++) {
                    if (hListviewList.get(i).getID() == member.getID()) {
                        bean.setSelect(true);
                    }
                }

                bean.setJID(member.getOFUserName());
                bean.setName(member.getRealName());
                bean.setG_ID(0);
                String str = PinyinUtil.getAlpha(member.getContact());
                bean.setPinyin(str);
                // The index letter is the first character of the pinyin of the member's contact
                // field.
                bean.setLetter("" + str.charAt(0));
                bean.setPhoneNum(member.getMobile());
                bean.setDepartment(member.getContact());
                // The phone number is set twice from the same getter, so it ends up as getMobile()
                // either way.
                bean.setPhoneNum(member.getMobile());
                bean.setIsKehu(1);// 1 客户
                bean.setPhoto(member.getPhoto());
                contactBeen.add(bean);
            }


            Message msg = new Message();
            msg.what = 1;
            msg.obj = contactBeans;
            mHandler.sendMessage(msg);
        }
    }
}
