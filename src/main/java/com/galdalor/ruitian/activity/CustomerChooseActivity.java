/*
 * Lets the user pick a customer from a paged, keyword-searchable list fetched from the
 * GetMyMemberList web service. The first page loads on open. Each text change starts a fresh
 * search at page 1, pull-to-refresh reloads page 1, and load-more asks for the next page. Replies
 * arrive on a background thread and are passed to mHandler, which appends them to searchBeans
 * behind searchAcapter. requestSeq tags each request so that successful replies for an outdated
 * keyword are dropped. Tapping a row returns its ID, name and phone with result code 2 and closes
 * the screen. GetContacts and SearchContact build lists from local data through MemberManager and
 * post through the same handler.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.ContactListAcapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.PinyinUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.View.SideBar;
import com.galdalor.ruitian.manager.MemberManager;
import com.galdalor.ruitian.model.ContactBean;
import com.galdalor.ruitian.model.MemberGroups;
import com.galdalor.ruitian.model.Members;
import com.galdalor.ruitian.widget.AutoListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CustomerChooseActivity extends BaseActivity{
    private ImageView head_ig;
    private EditText searchText;
    private AutoListView serachListView;
    private ListView mListView;
    private SideBar mSideBar;
    private TextView textView;
    private ImageButton backButton;//取消按钮
    /**
     * Backs adapter on mListView; the methods shown here never add to it.
     */
    private List<ContactBean> mList = new ArrayList<ContactBean>();
    /**
     * Accumulates every page of the current search; it is cleared only when a new search or
     * refresh starts, so load-more appends.
     */
    private List<ContactBean> searchBeans = new ArrayList<ContactBean>();//搜索结果集合
    private ContactListAcapter adapter;
    private ContactListAcapter searchAcapter;
    /**
     * Holds the members from the latest accepted reply, or from GetContacts; the handler turns
     * these into beans.
     */
    private List<Members> members = new ArrayList<Members>();
    private List<MemberGroups> memberGroups = new ArrayList<MemberGroups>();
    private MemberManager memberManager;
    private int ID = 0;
    private int ParentID = 0;
    private boolean isSearch = false;
    /**
     * Sent as the page size of each request and also given to the list view.
     */
    private int pageSize = 12;
    private int pageIndex = 1;
    /**
     * Raised on each keyword change. A successful reply carries the value current when its request
     * was made and is shown only if that value still matches.
     */
    private int requestSeq = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_choose);
        TranslucentUtils.setColor(this);
        initView();
    }
    private void initView() {
        head_ig = (ImageView) findViewById(R.id.head_ig);
        head_ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchText = (EditText) findViewById(R.id.et_search_keyword);
        mListView = (ListView) findViewById(R.id.listview_contact_group);
        mSideBar = (SideBar) findViewById(R.id.fast_ke_scroller);
        textView = (TextView) findViewById(R.id.fast_ke_position);
        backButton = (ImageButton) findViewById(R.id.contact_ke_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        adapter = new ContactListAcapter(CustomerChooseActivity.this, mList,1);
        serachListView = (AutoListView) findViewById(R.id.searchcontact_kehu);
        searchAcapter = new ContactListAcapter(CustomerChooseActivity.this, searchBeans,1);
        serachListView.setAdapter(searchAcapter);
        serachListView.setPageSize(pageSize);
        // Pull-to-refresh clears the results and reloads page 1 for the current text without
        // changing requestSeq, so its reply is still accepted.
        serachListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                searchBeans.clear();
                pageIndex = 1;
                getContact(searchText.getText().toString(),pageIndex);
                searchAcapter.notifyDataSetChanged();
            }
        });
        serachListView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more asks for the next page, and the handler appends it to the beans
                // already shown.
                pageIndex = pageIndex + 1;
                getContact(searchText.getText().toString(),pageIndex);
                searchAcapter.notifyDataSetChanged();
            }
        });
        mListView.setAdapter(adapter);
        mSideBar.setTextView(textView);
        mSideBar.setListView(mListView);
        memberManager = MemberManager.getInstance(this);
        mListView.setOnItemClickListener(oClickListener);
        serachListView.setOnItemClickListener(oClickListener);
        searchText.addTextChangedListener(mTextWatcher);
        // The first load runs with an empty keyword and page 1, under the initial sequence value
        // 1.
        searchText.clearFocus();
        getContact("",1);

    }
    /**
     * Requests page i of customers matching keywords, with user, department list, manager type and
     * company taken from preferences. The company defaults to 1541 when the preference is missing.
     */
    private void getContact(String keywords, int i) {
        ZJRequest<Members> request = new ZJRequest<>();
        request.setManager_ID(MyApplication.preferences.getInt("galdalor_uid", 0));
        request.setDepartmentList(MyApplication.preferences.getString("DepartmentList", ""));
        request.setManagerType(MyApplication.preferences.getString("Save_type", ""));
        request.setCompany_ID(MyApplication.preferences.getInt("comp_id", 1541));
        request.setKeywords(keywords);//关键字
        request.setPageIndex(i);//页数
        request.setPageSize(pageSize);//每页个数
        final String json = JsonUtil.toJson(request);
        // The sequence is read now, on the main thread, so a later keyword change makes this reply
        // stale. For example, typing "a" sets it to 2 and then "ab" sets 3, so a late reply tagged
        // 2 is ignored.
        final int seq = requestSeq;
        LogUtil.e("(客户)json:",json);
        new Thread(){
            @Override
            public void run() {
                Message message=new Message();
                try {
                    String jsonString=DataUtil.callWebService("GetMyMemberList",json);
                    LogUtil.e("(客户)jsonString:",jsonString);
                    // When the service returns null, an error message is posted so the list
                    // indicators are completed.
                    if(jsonString!=null){
                        Type memObj = new TypeToken<ZJResponse<Members>>() {}.getType();
                        ZJResponse<Members> zjResponse = JsonUtil.fromJson(jsonString, memObj);
                        // The results travel in the message with the request's sequence number.
                        // The handler sets members on the main thread when what is 1.
                        // Code 0 posts 1. Any other code posts 2 with the server's Desc as text.
                        if(zjResponse.getCode()==0){
                            message.obj = zjResponse.getResults();
                            message.arg1 = seq;
                            LogUtil.e("results:",""+zjResponse.getResult());
                            message.what=1;
                            mHandler.sendMessage(message);
                        }else{
                            message.what=2;//请求结果错误
                            message.obj=zjResponse.getDesc();
                            mHandler.sendMessage(message);
                        }
                    }else{
                        message.what=2;//请求结果错误
                        message.obj="请求失败";
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what=2;//请求结果错误
                    message.obj=e.toString();
                    mHandler.sendMessage(message);
                }
            }
        }.start();
    }
    /**
     * Starts a GetContacts load only once the contact list view exists.
     */
    public void getContacts(boolean isParent, int ID) {
        if (mListView != null) {
            new Thread(new GetContacts(isParent, ID)).start();
        }
    }

    /**
     * Builds group rows and then member rows from local data for one group ID. Members are queried
     * per manager when "Save_type" is "1" and per department otherwise. The rows are posted as
     * message 1 with arg1 left at 0.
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
            memberGroups = memberManager.getGroups(ID, isParent);
            if (MyApplication.preferences.getString("Save_type", "").equals("1")) {
                members = memberManager.getMembersForManager(ID, isParent, MyApplication.preferences.getInt("galdalor_uid", 0));
            } else {
                members = memberManager.getMembersForDepartment(ID, isParent, MyApplication.preferences.getInt("DepartmentID", 0));
            }
            L.e("memberGroups = " + memberGroups.size());
            L.e("members = " + members.size());
            List<ContactBean> contactBeans = new ArrayList<>();
            // Group rows all get the fixed letter "組" and the pinyin of "#", so they index apart
            // from members.
            for (MemberGroups memberGroup : memberGroups) {
                ContactBean contactBean = new ContactBean();
                contactBean.setIsgroup(true);
                contactBean.setID(memberGroup.getID());
                contactBean.setJID("");
                contactBean.setG_ID(memberGroup.getParentID());
                contactBean.setName(memberGroup.getName());
                String pinyin = PinyinUtil.getAlpha("#");
                contactBean.setPinyin(pinyin);
                contactBean.setLetter("组");
                contactBeans.add(contactBean);
            }
            for (Members member : members) {
                ContactBean contactBean = new ContactBean();
                contactBean.setIsgroup(false);
                contactBean.setID(member.getID());
                contactBean.setJID(member.getOFUserName());
                contactBean.setName(member.getContact());
                contactBean.setG_ID(0);
                // A member's index letter is the first character of the pinyin of the contact
                // name.
                String pinyin = PinyinUtil.getAlpha(member.getContact());
                contactBean.setPinyin(pinyin);
                contactBean.setLetter(""+pinyin.charAt(0));
                contactBean.setPhoneNum(member.getMobile());
                contactBean.setDepartment(member.getRealName());
                contactBean.setPhoneNum(member.getMobile());
                contactBean.setIsKehu(1);
                contactBean.setPhoto(member.getPhoto());
                contactBeans.add(contactBean);
            }
            Message msg = new Message();
            msg.what = 1;
            msg.obj = contactBeans;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Searches local members by keyword and posts the resulting list as message 2.
     */
    private class SearchContact implements Runnable {
        private String keyword;

        public SearchContact(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void run() {
            List<Members> list = memberManager.searchMembers(keyword);
            Message msg = new Message();
            msg.what = 2;
            msg.obj = list;
            mHandler.sendMessage(msg);
        }
    }
    /**
     *设置搜索监听
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        // Raising requestSeq first makes any reply for the previous text stale. The old results
        // are cleared and page 1 is requested for the new text.
        @Override
        public void afterTextChanged(Editable s) {
            requestSeq++;
            searchBeans.clear();
            pageIndex = 1;
            getContact(s.toString(),pageIndex);
            searchAcapter.notifyDataSetChanged();
        }
    };
    /**
     * mHandler用于更新UI
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Case 1 with a non-zero arg1 is a web reply: it is dropped unless arg1 equals
            // requestSeq, and otherwise it replaces members. With arg1 0 the current members field
            // is used as is. Either way, the members are then appended to searchBeans.
            switch (msg.what) {
                case 1:
                    if (msg.arg1 != 0) {
                        if (msg.arg1 != requestSeq) {
                            break;
                        }
                        members = (List<Members>) msg.obj;
                    }
                    for(Members member : members){
                        ContactBean bean = new ContactBean();
                        bean.setIsgroup(false);
                        bean.setID(member.getID());
                        // Both the ID shown and the name shown use the member's real name, and the
                        // phone comes from getTel.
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
                    // Both indicators are closed because the same reply can answer a refresh or a
                    // load-more.
                    serachListView.onRefreshComplete();
                    serachListView.onLoadComplete();
                    serachListView.setResultSize(searchBeans.size());
                    searchAcapter.notifyDataSetChanged();
                    searchText.clearFocus();
                    ProgressBar_Loading.dismiss(CustomerChooseActivity.this);
                    break;
                // Error replies carry no sequence number, so they are not filtered. They close the
                // indicators, report a result size of 0 and show the message text.
                case 2://请求结果错误
                    serachListView.onRefreshComplete();
                    serachListView.onLoadComplete();
                    serachListView.setResultSize(0);
                    searchAcapter.notifyDataSetChanged();
                    showCustomToast((String)msg.obj,false);
                    ProgressBar_Loading.dismiss(CustomerChooseActivity.this);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shared by both lists and always indexing searchBeans. The position is reduced by one, so
     * position 1 picks the first result.
     */
    private AdapterView.OnItemClickListener oClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            Intent i = new Intent();
            closeInput();
            ContactBean bean= searchBeans.get(arg2-1);
            L.e("getDepartment"+bean.getDepartment());
            i.putExtra("id",bean.getID());
            // "name" and "address" both carry getDepartment, which the handler filled with the
            // member's real name.
            i.putExtra("name", bean.getDepartment());
            i.putExtra("phone",bean.getPhoneNum());
            i.putExtra("address",bean.getDepartment());
            // Result code 2 goes back to the caller along with the selected customer's extras.
            setResult(2, i);
            finish();
        }

    };

}
