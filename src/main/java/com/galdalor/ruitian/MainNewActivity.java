/*
 * Main tab screen that, on creation, logs into the chat service, starts a once-a-minute check that
 * keeps the location service running, and starts a data sync. The sync needs a location first. If
 * one is cached, the sync starts at once. Otherwise a fresh fix, or the cached location as a
 * fallback, is uploaded, and the server's reply starts the sync. The sync runs on a worker thread
 * as a chain of web-service calls: each parses a JSON response and hands the results to a manager
 * singleton for local storage. Worker code never touches views; it posts numbered messages to
 * mHandler, which updates the dialog, toasts and fragments on the UI thread.
 */
package com.galdalor.ruitian;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.Fragment.MessageFragment;
import com.galdalor.ruitian.Fragment.WorkFragment;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LocationUtil3;
import com.galdalor.ruitian.Util.LocationUtill;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.Service;
import com.galdalor.ruitian.Util.ServiceMenu;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.manager.CompetingManager;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.manager.EnumManager;
import com.galdalor.ruitian.manager.GroupManager;
import com.galdalor.ruitian.manager.MemberManager;
import com.galdalor.ruitian.manager.OperationTime;
import com.galdalor.ruitian.manager.ProductManager;
import com.galdalor.ruitian.manager.ScheduleManager;
import com.galdalor.ruitian.manager.ServiceManager;
import com.galdalor.ruitian.manager.UnitPriceManager;
import com.galdalor.ruitian.model.ClassModel;
import com.galdalor.ruitian.model.CompeteProductList;
import com.galdalor.ruitian.model.Departments;
import com.galdalor.ruitian.model.GroupUser;
import com.galdalor.ruitian.model.IMGroup;
import com.galdalor.ruitian.model.LocationList;
import com.galdalor.ruitian.model.Managers;
import com.galdalor.ruitian.model.MemberGroups;
import com.galdalor.ruitian.model.MemberInLine;
import com.galdalor.ruitian.model.MemberLinelist;
import com.galdalor.ruitian.model.MemberLinks;
import com.galdalor.ruitian.model.Members;
import com.galdalor.ruitian.model.OperTime;
import com.galdalor.ruitian.model.Order_GoodsList;
import com.galdalor.ruitian.model.ProductPrice;
import com.galdalor.ruitian.model.ProductUnit;
import com.galdalor.ruitian.model.Schedule;
import com.galdalor.ruitian.service.LocationService;
import com.galdalor.ruitian.task.ChekUpdata;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Relies on members inherited from BaseActivity, namely showNotDialog, updataDialog,
 * dismissDialog, showCustomToast and preferences, for the progress dialog, toasts and stored
 * settings used throughout.
 */
public class MainNewActivity extends BaseActivity{
    private TextView title;
    public RadioGroup radioGroup;
    private RadioButton radio_button1,radio_button2,radio_button3,radio_button4;
    private CompoundButton.OnCheckedChangeListener listener;
    private ChekUpdata chekUpdata;
    private TextView unReadMessagecount;

    /**
     * Created only when updataInfo finds no cached location and stays null otherwise, which is why
     * onDestroy checks it before calling exit.
     */
    private LocationUtil3 locationUtill3;
    /**
     * Registered for ACTION_TIME_TICK in onCreate and unregistered in onDestroy; these two calls
     * must stay paired, because unregisterReceiver throws for a receiver that is not registered.
     */
    private TimeReceiver timeReceiver = new TimeReceiver();

    private boolean isUpdataRoute = false;

    /**
     * Indexed 0 to 3 in the same order as the four radio buttons. The handler's message 4 relies
     * on index 0 being a WorkFragment, and mainRefresh relies on index 1 being a MessageFragment.
     */
    private Fragment mFragments[];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        TranslucentUtils.setColor(this);
        L.e("HUISHANG_DEPARTMENT_IDS:"+MyApplication.preferences.getString("DepartmentList",""));
        title= (TextView) findViewById(R.id.title);
        radioGroup= (RadioGroup) findViewById(R.id.radio_group);
        radio_button1= (RadioButton) findViewById(R.id.radio_button1);
        radio_button2= (RadioButton) findViewById(R.id.radio_button2);
        radio_button3= (RadioButton) findViewById(R.id.radio_button3);
        radio_button4= (RadioButton) findViewById(R.id.radio_button4);

        unReadMessagecount = (TextView) findViewById(R.id.unread_msg_count);
        // The fragments are declared in the layout, so they are looked up by id rather than
        // created; this must happen before the selectMenu call below, which hides and shows them.
        mFragments = new Fragment[4];
        mFragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_work);
        mFragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_msg);
        mFragments[2] = getSupportFragmentManager().findFragmentById(R.id.fragment_people);
        mFragments[3] = getSupportFragmentManager().findFragmentById(R.id.fragment_my);


        // One listener serves all four buttons and acts only on the button that becomes checked,
        // since the radio group also fires an unchecked event for the button losing its check.
        listener =new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectMenu(buttonView);
                }

            }
        };
        radio_button1.setOnCheckedChangeListener(listener);
        radio_button2.setOnCheckedChangeListener(listener);
        radio_button3.setOnCheckedChangeListener(listener);
        radio_button4.setOnCheckedChangeListener(listener);
        // Calling selectMenu directly sets the first tab and title without waiting for a
        // checked-change event, which would not fire if button 1 is already checked in the layout.
        selectMenu(radio_button1);

        // Registration comes before login, so chat events raised during or after login reach
        // onEvent.
        JMessageClient.registerEventReceiver(this);
        loginChat();
        // The time-tick broadcast arrives once a minute, so a stopped location service is
        // restarted within about a minute while this activity is alive.
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // Starts the location-then-sync sequence; the progress dialog it opens stays up until the
        // handler receives message 1, 2 or 104.
        updataInfo();

    }

    /**
     * Scans the running services and matches them by the fully qualified class name written as a
     * string, so moving or renaming LocationService requires updating this literal. Returns false
     * when no entry matches, which makes TimeReceiver start the service.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)){
            if ("com.galdalor.ruitian.service.LocationService".equals(runningServiceInfo.service.getClassName())) {
                return  true;
            }
        }
        return false;
    }
    /**
     * Logs in with the chat credentials stored in preferences, which default to empty strings when
     * absent.
     */
    public void loginChat() {
        String name = MyApplication.preferences.getString("xmpp_login_name", "");
        String password = MyApplication.preferences.getString("xmpp_login_password", "");

        JMessageClient.login(name, password, new BasicCallback() {
            @Override
            public void gotResult(int i, String s) {
                if (i == 0) {
                    L.e("登录成功");
                } else {
                    L.e("登录失败"+s);
                }
                // Runs for every result code, so the message list is refreshed after a failed
                // login as well as a successful one.
                mainRefresh();
            }
        });
    }
    /**
     * Picks one of two paths. With no cached location, it starts a location request, and the
     * listener then uploads the result and starts the sync. With a cached location, it posts
     * updata_info at once, which skips both the fix and the upload.
     */
    public void updataInfo(){
        LocationList locationList=LocationUtill.getLocation();
        showNotDialog("正在更新数据...");
        if (locationList==null){
            locationUtill3=new LocationUtil3(MainNewActivity.this,mLocationListener);
            locationUtill3.startLocation();
        }else{
            // Sending updata_info here goes through the handler, so the sync thread is started
            // from the UI thread just as in the upload path.
            mHandler.sendEmptyMessage(103);
        }
    }

    @Override
    public void onBackPressed() {
        dismissDialog();
        // Moves the whole task to the background instead of finishing, so this activity, its
        // receivers and its chat registration stay alive.
        super.moveTaskToBack(false);
    }

    /**
     * Maps the checked button to a fragment index and a title; an id that is not one of the four
     * buttons changes nothing.
     */
    private void selectMenu(CompoundButton button) {


        switch (button.getId()){
            case R.id.radio_button1:
                setFragmentIndicator(0);
                title.setText("首页");
                break;

            case R.id.radio_button2:
                setFragmentIndicator(1);
                title.setText("消息");
                break;

            case R.id.radio_button3:
                setFragmentIndicator(2);
                title.setText("联系人");
                break;

            case R.id.radio_button4:
                setFragmentIndicator(3);
                title.setText("我的");
                break;
        }
    }
    /**
     * Hides all four fragments and shows the chosen one in a single transaction, so exactly one is
     * visible afterwards. commitAllowingStateLoss lets the switch commit even after the activity
     * state has been saved.
     */
    private void setFragmentIndicator(int which) {
        getSupportFragmentManager().beginTransaction()
                .hide(mFragments[0])
                .hide(mFragments[1])
                .hide(mFragments[2])
                .hide(mFragments[3])
                .show(mFragments[which])
                .commitAllowingStateLoss();
    }
    /**
     * Called for chat events of any type, and each one only recomputes the unread badge.
     */
    public void onEvent(Object obj) {
        updataUnreadCount();
    }
    private void mainRefresh() {
        // Only the message fragment is refreshed, and the cast requires index 1 to hold a
        // MessageFragment.
        if (mFragments[1]!=null) {
            ((MessageFragment)mFragments[1]).getMessageList();
        }
    }
    /**
     * Posts its work to the UI thread, so it can be called from the chat callback thread and from
     * onResume alike.
     */
    public void updataUnreadCount() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                L.e("更新未读数量");
                int count = JMessageClient.getAllUnReadMsgCount();
                L.e(  "" + count);
                // The badge shows the total unread count across all conversations when it is above
                // zero; at zero it is set to GONE, so it takes no space in the layout.
                if (count > 0) {
                    unReadMessagecount.setText("" + count);
                    unReadMessagecount.setVisibility(View.VISIBLE);
                } else {
                    unReadMessagecount.setVisibility(View.GONE);
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        // locationUtill3 is null when updataInfo used a cached location, so the listener is
        // detached only when a location request was actually started.
        if (locationUtill3!=null){
            locationUtill3.exit(mLocationListener);
        }

        // Undoes both registrations made in onCreate before super.onDestroy runs.
        JMessageClient.unRegisterEventReceiver(this);
        unregisterReceiver(timeReceiver);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any exception from the default configuration handling is printed and swallowed, so a
        // configuration change does not crash the screen.
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a worker thread started by message updata_info and makes the blocking web-service
     * calls; progress and results reach the UI only through mHandler.
     */
    private class UpdataInfo implements Runnable{

        @Override
        public void run() {
            // Tag 0 runs the full sync and ends with message 1 or 2. Tag 1 refreshes only managers
            // and customer groups and sends no result message, so the progress dialog is left
            // open.
            switch (updaaInfoTag) {
                case 0 :
                    try {
                        // The && chain short-circuits. The first call that returns false stops the
                        // sync, leaves the later tables unfetched and sends message 2. The order
                        // of calls is also the order of the progress texts the user sees, and
                        // message 1 is sent only when all fifteen calls return true.
                        if(getDepartment()&&getManager()&&getGroup()&&getGroupUser()&&getEnum()&&
                                getProductList()&&getClassList()&&getService()&&getServiceMenu()&&getMemberGroup()&&getMember()&&getProductPriceList()&&getProductUnitList()&&getCompeteProductList()&&getSchedule()){
                            mHandler.sendEmptyMessage(1);
                        }else{
                            mHandler.sendEmptyMessage(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(2);
                    }
                    break;
                case 1 :
                    getManager();
                    getMemberGroup();
                    break;
            }
        }

        /**
         * Each fetch method follows the same steps. It posts message 3 with its progress text,
         * calls the web service, parses the reply as a ZJResponse of its model type, and stores
         * the results through a manager when the code is 0. A null reply or a nonzero code gives
         * false.
         */
        private boolean getDepartment() {

            boolean isSuccess = false;
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "正在更新部门列表...";
            mHandler.sendMessage(msg);

            // The table key passed to getJson selects which stored operation time goes into the
            // request; it is not sent to the server itself.
            String departlist = DataUtil.callWebService("GetDepartmentList", getJson("Com_Department"));
            if (departlist != null) {
                LogUtil.e("departlist:" + departlist);
                Type jsonType = new TypeToken<ZJResponse<Departments>>() {
                }.getType();
                ZJResponse<Departments> departZJResponse = JsonUtil.fromJson(departlist, jsonType);
                if (departZJResponse.getCode() == 0) {
                    List<Departments> departments = departZJResponse.getResults();
                    // An empty or missing result list counts as success here without touching the
                    // stored departments, whereas the other fetch methods hand whatever list they
                    // receive to their manager.
                    if (departments != null && departments.size() > 0) {
                        isSuccess = DepartmentManager.getInstance(MainNewActivity.this)
                                .saveDepartments(departments);
                    } else {
                        isSuccess = true;
                    }
                }
            }
            return isSuccess;

        }
        private boolean getMemberlinelistJson() {

            boolean isSuccess = false;
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "正在线路列表...";
            mHandler.sendMessage(msg);


            String xmlStr = getJson6("Com_MemberLine");
            String memberlinelist = DataUtil.callWebService("GetMemberLineList", xmlStr);
            if (memberlinelist != null) {
                L.e("1111线路:" + memberlinelist);
                Type jsonType = new TypeToken<ZJResponse<MemberLinelist>>() {
                }.getType();
                ZJResponse<MemberLinelist> departZJResponse = JsonUtil.fromJson(memberlinelist, jsonType);

                if (departZJResponse.getCode() == 0) {
                    List<MemberLinelist> memberLinelists = departZJResponse.getResults();

                    isSuccess = MemberManager.getInstance(MainNewActivity.this).saveMemberLineList(memberLinelists);
                    if (!isSuccess) {
                        return false;
                    }
                }
            } else {
                isSuccess = false;
                return isSuccess;
            }
            return isSuccess;

        }

        /**
         * Builds the shared request from the company id in preferences (0 if unset) and the
         * operation time last stored for the given table. When none is stored, or it is null or
         * empty, it sends the Unix epoch formatted with the pattern in the device time zone, so
         * the value depends on the zone: under UTC the time part is 00:00:00.
         */
        private String getJson(String Table_Name) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(0);
            String time = formatter.format(curDate);
            ZJRequest zjRequest = new ZJRequest();
            zjRequest.setCompany_ID(preferences.getInt("comp_id", 0));

            OperTime operTime2 = new OperTime();
            OperTime operTime1 = OperationTime.getInstance(MainNewActivity.this).getOperTime(Table_Name);

            // Both the null check on operTime1 and the null check on its time must come before
            // equals, or a missing entry would throw.
            if ((operTime1 == null) || (operTime1.getOperationTime() == null) || (operTime1.getOperationTime().equals("")))
                zjRequest.setOperationTime(time);
            else
                zjRequest.setOperationTime(operTime1.getOperationTime());
            L.e("json == " + JsonUtil.toJson(zjRequest));
            return JsonUtil.toJson(zjRequest);
        }
        private String getJson6(String Table_Name) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int UID = preferences.getInt("galdalor_uid", 0);
            int departmentID = preferences.getInt("DepartmentID", 0);
            ZJRequest zjRequest = new ZJRequest();
            zjRequest.setCompany_ID(preferences.getInt("comp_id", 1541));
            if (preferences.getString("Save_type", "0").equals("1")) {
                zjRequest.setManager_ID(UID);
                zjRequest.setDepartment_ID(0);
            } else {
                zjRequest.setManager_ID(0);
                zjRequest.setDepartment_ID(departmentID);
            }
            Date curDate = new Date(0);
            String time = formatter.format(curDate);
            OperTime operTime2 = new OperTime();
            OperTime operTime1 = OperationTime.getInstance(MainNewActivity.this).getOperTime(Table_Name);

            if ((operTime1 == null) || (operTime1.getOperationTime() == null) || (operTime1.getOperationTime().equals("")))
                zjRequest.setOperationTime(time);
            else
                zjRequest.setOperationTime(operTime1.getOperationTime());
            L.e("json 线路== " + JsonUtil.toJson(zjRequest));
            return JsonUtil.toJson(zjRequest);
        }
        /**
         * Same as getJson, but it also sets type 1; getService is the only caller.
         */
        private String getJson5(String Table_Name) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(0);
            String time = formatter.format(curDate);
            ZJRequest zjRequest = new ZJRequest();
            zjRequest.setCompany_ID(preferences.getInt("comp_id", 0));
            zjRequest.setType(1);
            OperTime operTime2 = new OperTime();
            OperTime operTime1 = OperationTime.getInstance(MainNewActivity.this).getOperTime(Table_Name);

            if ((operTime1 == null) || (operTime1.getOperationTime() == null) || (operTime1.getOperationTime().equals("")))
                zjRequest.setOperationTime(time);
            else
                zjRequest.setOperationTime(operTime1.getOperationTime());
            L.e("json == " + JsonUtil.toJson(zjRequest));
            return JsonUtil.toJson(zjRequest);
        }
        /**
         * Sets the scope of the request. When Save_type is "1", the user id is sent as manager id
         * with department 0; otherwise the department id is sent with manager 0, and an unset
         * Save_type also takes this department branch. In a stored operation time, every T is
         * replaced by a space, so a value shaped yyyy-MM-ddTHH:mm:ss goes out as yyyy-MM-dd
         * HH:mm:ss; the epoch fallback already has that shape.
         */
        private String getJson2(String Table_Name) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(0);
            String time = formatter.format(curDate);

            ZJRequest zjRequest = new ZJRequest();
            if (MyApplication.preferences.getString("Save_type", "").equals("1")) {
                zjRequest.setManager_ID(MyApplication.preferences.getInt("galdalor_uid", 0));
                zjRequest.setDepartment_ID(0);
            } else {
                zjRequest.setDepartment_ID(MyApplication.preferences.getInt("DepartmentID", 0));
                zjRequest.setManager_ID(0);
            }
            zjRequest.setCompany_ID(preferences.getInt("comp_id", 0));
            OperTime operTime2 = new OperTime();
            OperTime operTime1 = OperationTime.getInstance(MainNewActivity.this).getOperTime(Table_Name);

            if ((operTime1 == null) || (operTime1.getOperationTime() == null) || (operTime1.getOperationTime().equals("")))
                zjRequest.setOperationTime(time);
            else
                zjRequest.setOperationTime(operTime1.getOperationTime().replace("T", " "));

            Log.e("客户列表json", JsonUtil.toJson(zjRequest));
            return JsonUtil.toJson(zjRequest);
        }

        /**
         * Fetches managers with the shared request. On a nonzero response code, isSuccess stays
         * false, no message 4 is sent and the chain stops.
         */
        private boolean getManager() {
            boolean isSuccess = false;
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "正在更新同事列表...";
            mHandler.sendMessage(msg);
            // The reply is parsed as a list of Managers but saved through DepartmentManager rather
            // than a member or group manager.
            String departlist = DataUtil.callWebService("GetManagerList", getJson("Com_Manager"));
            if (departlist != null) {
                Type jsonType = new TypeToken<ZJResponse<Managers>>() {
                }.getType();
                ZJResponse<Managers> departZJResponse = JsonUtil.fromJson(departlist, jsonType);
                if (departZJResponse.getCode() == 0) {
                    List<Managers> departments = departZJResponse.getResults();
                    isSuccess = DepartmentManager.getInstance(MainNewActivity.this)
                            .saveManagers(departments);
                    // Message 4 makes the handler call loadM() and loadWeather() on the work fragment.
                    // It is sent as soon as managers are saved, before the rest of the chain finishes.
                    if (isSuccess) {
                        mHandler.sendEmptyMessage(4);
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
            return isSuccess;
        }
        /**
         * Fetches customer groups, keyed to the Com_MemberGroup operation time; tag 1 also runs it
         * on its own, right after getManager.
         */
        private boolean getMemberGroup() {
            boolean isSuccess = false;
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "正在更新客户分组...";
            mHandler.sendMessage(msg);

            String departlist = DataUtil.callWebService("GetMemberGroupList", getJson("Com_MemberGroup"));
            if (departlist != null) {
                Type jsonType = new TypeToken<ZJResponse<MemberGroups>>() {
                }.getType();
                ZJResponse<MemberGroups> memberGroupsZJResponse = JsonUtil.fromJson(departlist, jsonType);
                if (memberGroupsZJResponse.getCode() == 0) {
                    List<MemberGroups> memberGroups = memberGroupsZJResponse.getResults();
                    isSuccess = MemberManager.getInstance(MainNewActivity.this).saveGroups(memberGroups);
                    if (!isSuccess) {
                        return false;
                    }
                }
            } else {
                return false;
            }
            return isSuccess;
        }
        /**
         * Uses getJson2, so the customer-list request is scoped to the user's manager id or to the
         * department, depending on Save_type.
         */
        private boolean getMember() {
            boolean isSuccess = false;
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "正在更新客户列表...";
            mHandler.sendMessage(msg);

            String departlist = DataUtil.callWebService("GetMemberList", getJson2("Com_Member"));

            LogUtil.i("1111客户列表1,",""+departlist);
            if (departlist != null) {
                Type jsonType = new TypeToken<ZJResponse<Members>>() {
                }.getType();
                ZJResponse<Members> departZJResponse = JsonUtil.fromJson(departlist, jsonType);
                if (departZJResponse.getCode()==0) {
                    List<Members> departments = departZJResponse.getResults();
                    isSuccess = MemberManager.getInstance(MainNewActivity.this)
                            .saveMemberese(departments);

                    if (!isSuccess) {
                        return false;
                    }
                }
            } else {
                return false;
            }
            return isSuccess;
        }
        private boolean getMemberLink() {
            boolean isSuccess = false;
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "正在更新客户联系人...";
            mHandler.sendMessage(msg);

            String departlist = DataUtil.callWebService("GetMemberLinkList", getJson2("Com_MemberLink"));
            if (departlist != null) {
                L.e(departlist);
                Type jsonType = new TypeToken<ZJResponse<MemberLinks>>() {
                }.getType();
                ZJResponse<MemberLinks> departZJResponse = JsonUtil.fromJson(departlist, jsonType);
                if (departZJResponse.getCode()==0) {
                    List<MemberLinks> departments = departZJResponse.getResults();
                    isSuccess = MemberManager.getInstance(MainNewActivity.this)
                            .saveMemberLinks(departments);

                    if (!isSuccess) {
                        return false;
                    }
                }
            } else {
                return false;
            }
            return isSuccess;
        }
        /**
         * The web method name GetSysEumList and the table key Sys_Enum are written separately, so
         * each must be kept in line with the server and with OperationTime respectively.
         */
        private boolean getEnum() {
            boolean isSuccess = false;
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "正在更新数据字典...";
            mHandler.sendMessage(msg);

            String departlist = DataUtil.callWebService("GetSysEumList", getJson("Sys_Enum"));
            if (departlist != null) {
                L.e(departlist);
                // The model is written with its full package name because the simple name Enum
                // would resolve to java.lang.Enum.
                Type jsonType = new TypeToken<ZJResponse<com.galdalor.ruitian.model.Enum>>() {
                }.getType();
                ZJResponse<com.galdalor.ruitian.model.Enum> departZJResponse = JsonUtil.fromJson(departlist, jsonType);
                if (departZJResponse.getCode()==0) {
                    List<com.galdalor.ruitian.model.Enum> departments = departZJResponse.getResults();
                    isSuccess = EnumManager.getInstance(MainNewActivity.this)
                            .saveEmun(departments);

                    if (!isSuccess) {
                        return false;
                    }
                }
            } else {
                return false;
            }
            return isSuccess;

        }

        /**
         * Builds its request inline rather than through a getJson helper. On top of the company id
         * and the Com_Class operation time, it adds page index 1, page size -1 and type 2.
         */
        private boolean getClassList() {
            boolean isSuccess = false;
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "正在更新产品分类...";
            mHandler.sendMessage(msg);
            ZJRequest zj = new ZJRequest();
            zj.setCompany_ID(preferences.getInt("comp_id", 0));
            zj.setPageIndex(1);
            zj.setPageSize(-1);
            zj.setType(2);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(0);
            String time = formatter.format(curDate);
            OperTime operTime2 = new OperTime();
            OperTime operTime1 = OperationTime.getInstance(MainNewActivity.this).getOperTime("Com_Class");

            if ((operTime1 == null) || (operTime1.getOperationTime() == null) || (operTime1.getOperationTime().equals("")))
                zj.setOperationTime(time);
            else
                zj.setOperationTime(operTime1.getOperationTime());

            System.out.println("产品分类传入参数：" + JsonUtil.toJson(zj));

            String departlist = DataUtil.callWebService("GetClassList", JsonUtil.toJson(zj));
            if (departlist != null) {
                Type jsonType = new TypeToken<ZJResponse<ClassModel>>() {
                }.getType();
                ZJResponse<ClassModel> departZJResponse = JsonUtil.fromJson(departlist, jsonType);

                if (departZJResponse.getCode() == 0) {
                    List<ClassModel> departments = departZJResponse.getResults();
                    // Product classes and the product list are both saved through ProductManager;
                    // in the chain, the product list is fetched before the classes.
                    isSuccess = ProductManager.getInstance(MainNewActivity.this).saveClass(departments);
                    if (!isSuccess) {
                        return false;
                    }
                }
            } else {
                return false;
            }
            return isSuccess;

        }

        /**
         * Fetches the product list with the shared request keyed to Com_Product; the reply is
         * parsed as Order_GoodsList items.
         */
        private boolean getProductList() {
            boolean isSuccess = false;
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "正在更新产品列表..";
            mHandler.sendMessage(msg);

            String departlist = DataUtil.callWebService("GetProductList", getJson("Com_Product"));

            L.e("产品列表 ： "+ departlist);
            if (departlist != null) {
                Type jsonType = new TypeToken<ZJResponse<Order_GoodsList>>() {
                }.getType();
                ZJResponse<Order_GoodsList> orderGoodsLists = JsonUtil.fromJson(departlist, jsonType);

                if (orderGoodsLists.getCode() == 0) {
                    List<Order_GoodsList> departments = orderGoodsLists.getResults();
                    isSuccess = ProductManager.getInstance(MainNewActivity.this).saveProductInfo(departments);
                    if (!isSuccess) {
                        return false;
                    }
                }
            } else {
                return false;
            }
            return isSuccess;

        }
        /**
         * Fetches attendance schedules, keyed to the Com_Attendance operation time, and stores
         * them through ScheduleManager; it is the last call in the chain, so its result decides
         * between message 1 and 2 once all earlier calls have passed.
         */
        private boolean getSchedule() {
            boolean isSuccess = false;
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "正在更新行政班列表..";
            mHandler.sendMessage(msg);

            String departlist = DataUtil.callWebService("GetAttendanceScheduleList", getJson("Com_Attendance"));
            if (departlist != null) {
                LogUtil.e("departlist:" + departlist);
                Type jsonType = new TypeToken<ZJResponse<Schedule>>() {
                }.getType();
                ZJResponse<Schedule> departZJResponse = JsonUtil.fromJson(departlist, jsonType);
                if (departZJResponse.getCode() ==0) {
                    List<Schedule> departments = departZJResponse.getResults();
                        isSuccess = ScheduleManager.getInstance(MainNewActivity.this).saveSche(departments);
                        if (!isSuccess) {
                            return false;
                        }
                }
            } else {
                return false;
            }
            return isSuccess;

        }
        /**
         * Uses getJson5, the only request in the chain that carries type 1.
         */
        private boolean getService() {
            boolean isSuccess = false;
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "正在更新应用列表";
            mHandler.sendMessage(msg);

            String departlist = DataUtil.callWebService("GetServerList", getJson5("Sys_Server"));
            if (departlist != null) {
                L.e(departlist);
                L.e("应用列表 = " + departlist);
                Type jsonType = new TypeToken<ZJResponse<Service>>() {
                }.getType();
                ZJResponse<Service> departZJResponse = JsonUtil.fromJson(departlist, jsonType);
                if (departZJResponse.getCode() ==0) {
                    List<Service> departments = departZJResponse.getResults();
                    isSuccess = ServiceManager.getInstance(MainNewActivity.this).saveService(departments);

                    if (!isSuccess) {
                        return false;
                    }
                }
            } else {
                return false;
            }
            return isSuccess;

        }

        /**
         * Fetches the menus of the services fetched just before it, using the shared request keyed
         * to Sys_ServerMenu; both are saved through ServiceManager.
         */
        private boolean getServiceMenu() {
            boolean isSuccess = false;
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "正在更新应用菜单";
            mHandler.sendMessage(msg);

            String departlist = DataUtil.callWebService("GetServerMenuList", getJson("Sys_ServerMenu"));
            if (departlist != null) {
                Log.e("应用菜单 = ", departlist);
                Type jsonType = new TypeToken<ZJResponse<ServiceMenu>>() {
                }.getType();
                ZJResponse<ServiceMenu> departZJResponse = JsonUtil.fromJson(departlist, jsonType);
                if (departZJResponse.getCode() ==  0) {
                    List<ServiceMenu> departments = departZJResponse.getResults();

                    isSuccess = ServiceManager.getInstance(MainNewActivity.this).saveServiceMenu(departments);
                    if (!isSuccess) {
                        return false;
                    }
                }
            } else {
                return false;
            }
            return isSuccess;

        }

        /**
         * Uses getJson3, which adds the current user's id as the manager id to the group-list
         * request.
         */
        private boolean getGroup() {
            boolean isSuccess = false;
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "正在更新群列表";
            mHandler.sendMessage(msg);

            String departlist = DataUtil.callWebService("GetGroupList", getJson3("Com_Group"));
            if (departlist != null) {
                L.e(departlist);
                L.e("应用菜单 = " + departlist);
                Type jsonType = new TypeToken<ZJResponse<IMGroup>>() {
                }.getType();

                ZJResponse<IMGroup> departZJResponse = JsonUtil.fromJson(departlist, jsonType);

                if (departZJResponse.getCode() ==0) {
                    List<IMGroup> departments = departZJResponse.getResults();

                    isSuccess = GroupManager.getInstance(MainNewActivity.this).saveGroup(departments);
                    if (!isSuccess) {
                        return false;
                    }
                }
            } else {
                return false;
            }
            return isSuccess;

        }

        /**
         * Fetches group members with the shared request and saves them through GroupManager right
         * after the groups themselves.
         */
        private boolean getGroupUser() {
            boolean isSuccess = false;
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "正在更新群成员列表";
            mHandler.sendMessage(msg);

            String departlist = DataUtil.callWebService("GetGroupUserList", getJson("Com_GroupUser"));
            if (departlist != null) {
                L.e(departlist);
                L.e("应用菜单 = " + departlist);
                Type jsonType = new TypeToken<ZJResponse<GroupUser>>() {
                }.getType();

                ZJResponse<GroupUser> departZJResponse = JsonUtil.fromJson(departlist, jsonType);

                if (departZJResponse.getCode() ==0) {
                    List<GroupUser> departments = departZJResponse.getResults();

                    isSuccess = GroupManager.getInstance(MainNewActivity.this).saveGroupUser(departments);
                    if (!isSuccess) {
                        return false;
                    }
                }
            } else {
                return false;
            }
            return isSuccess;
        }

        /**
         * Units and prices share UnitPriceManager and the getJson4 request shape; in the chain,
         * prices are fetched before units.
         */
        private boolean getProductUnitList() {
            boolean isSuccess=false;
            Message msg=new Message();
            msg.what=3;
            msg.obj="正在更新单位";
            mHandler.sendMessage(msg);

            String departlist= DataUtil.callWebService("GetProductUnitList",getJson4("Sys_ProductUnit"));
            if (departlist!=null){
                L.e("应用菜单 = "+departlist);
                Type jsonType =new TypeToken<ZJResponse<ProductUnit>>(){}.getType();
                ZJResponse<ProductUnit> departZJResponse=JsonUtil.fromJson(departlist, jsonType);
                if (departZJResponse.getCode()==0){
                    List<ProductUnit> departments=departZJResponse.getResults();
                    isSuccess= UnitPriceManager.getInstance(MainNewActivity.this).saveUnit(departments);

                    if (!isSuccess){
                        return false;
                    }
                }
            }else{
                return false;
            }
            return isSuccess;
        }

        /**
         * Fetches product prices keyed to Sys_ProductPrice; a null reply stops the chain before
         * units and the later tables are fetched.
         */
        private boolean getProductPriceList() {
            boolean isSuccess=false;
            Message msg=new Message();
            msg.what=3;
            msg.obj="正在更新价格";
            mHandler.sendMessage(msg);

            String departlist= DataUtil.callWebService("GetProductPriceList",getJson4("Sys_ProductPrice"));
            if (departlist!=null){
                L.e("应用菜单 = "+departlist);
                Type jsonType =new TypeToken<ZJResponse<ProductPrice>>(){}.getType();
                ZJResponse<ProductPrice> departZJResponse=JsonUtil.fromJson(departlist, jsonType);
                if (departZJResponse.getCode()==0){
                    List<ProductPrice> departments=departZJResponse.getResults();
                    isSuccess= UnitPriceManager.getInstance(MainNewActivity.this).savePrice(departments);

                    if (!isSuccess){
                        return false;
                    }
                }
            }else{
                return false;
            }
            return isSuccess;
        }

        /**
         * Same as getJson, plus the user id from the application's shared preferences as the
         * manager id, set after the operation time has been chosen.
         */
        private String getJson3(String Table_Name) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(0);
            String time = formatter.format(curDate);
            ZJRequest zjRequest = new ZJRequest();
            zjRequest.setCompany_ID(preferences.getInt("comp_id", 0));
            OperTime operTime2 = new OperTime();
            OperTime operTime1 = OperationTime.getInstance(MainNewActivity.this).getOperTime(Table_Name);

            if ((operTime1 == null) || (operTime1.getOperationTime() == null) || (operTime1.getOperationTime().equals("")))
                zjRequest.setOperationTime(time);
            else
                zjRequest.setOperationTime(operTime1.getOperationTime());
           zjRequest.setManager_ID(MyApplication.getInstance().getSharedPreferences().getInt("galdalor_uid", 0));
            L.e("json == " + JsonUtil.toJson(zjRequest));
            return JsonUtil.toJson(zjRequest);
        }

        /**
         * Same content as getJson: the company id and the table's operation time only.
         */
        private String getJson4(String Table_Name) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(0);
            String time = formatter.format(curDate);
            ZJRequest zjRequest = new ZJRequest();
            zjRequest.setCompany_ID(preferences.getInt("comp_id", 0));
            OperTime operTime2 = new OperTime();
            OperTime operTime1 = OperationTime.getInstance(MainNewActivity.this).getOperTime(Table_Name);

            if ((operTime1 == null) || (operTime1.getOperationTime() == null) || (operTime1.getOperationTime().equals("")))
                zjRequest.setOperationTime(time);
            else
                zjRequest.setOperationTime(operTime1.getOperationTime());
            L.e("json == " + JsonUtil.toJson(zjRequest));
            return JsonUtil.toJson(zjRequest);
        }
        private boolean getMemberInLine() {
            boolean isSuccess = false;
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "正在更新线路关联表";
            mHandler.sendMessage(msg);

            String xmlStr = getJson6("Com_MemberInLine");
            String departlist = DataUtil.callWebService("GetMemberInLine", xmlStr);
            if (departlist != null) {
                L.e("1111线路关联表 = " + departlist);
                Type jsonType = new TypeToken<ZJResponse<MemberInLine>>() {
                }.getType();
                ZJResponse<MemberInLine> departZJResponse = JsonUtil.fromJson(departlist, jsonType);


                if (departZJResponse.getCode() ==0) {
                    List<MemberInLine> memberInLines = departZJResponse.getResults();

                        isSuccess = MemberManager.getInstance(MainNewActivity.this).saveMemberInLine(memberInLines);
                }
            } else {
                isSuccess = false;
                return isSuccess;
            }
            return isSuccess;

        }

        /**
         * Builds its request inline with the company and department ids but no manager id, so it
         * is scoped by department whatever Save_type says; the Com_Compete operation time is used.
         */
        private boolean getCompeteProductList() {
            boolean isSuccess=false;
            Message msg=new Message();
            msg.what=3;
            msg.obj="正在更新竞品资料表";
            mHandler.sendMessage(msg);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(0);
            String time = formatter.format(curDate);
            ZJRequest zjRequest = new ZJRequest();
            zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 0));
            zjRequest.setDepartment_ID(MyApplication.preferences.getInt("DepartmentID",0));
            OperTime operTime2 = new OperTime();
            OperTime operTime1 = OperationTime.getInstance(MainNewActivity.this).getOperTime("Com_Compete");

            if ((operTime1 == null) || (operTime1.getOperationTime() == null) || (operTime1.getOperationTime().equals("")))
                zjRequest.setOperationTime(time);
            else
                zjRequest.setOperationTime(operTime1.getOperationTime());
            L.e("竞品基础资料json == " + JsonUtil.toJson(zjRequest));
            String departlist= DataUtil.callWebService("GetCompeteProductList",JsonUtil.toJson(zjRequest));
            if (departlist!=null){
                L.e("竞品资料表 = "+departlist);
                Type jsonType =new TypeToken<ZJResponse<CompeteProductList>>(){}.getType();
                ZJResponse<CompeteProductList> departZJResponse=JsonUtil.fromJson(departlist, jsonType);
                if (departZJResponse.getCode()==0){
                    List<CompeteProductList> competeProductLists=departZJResponse.getResults();
                    isSuccess= CompetingManager.getInstance(MainNewActivity.this).saveCompeteProductList(competeProductLists);

                }
            }else{
                return false;
            }
            return isSuccess;
        }

    }



    /**
     * Chooses the branch that UpdataInfo.run takes; 0 is the full sync.
     */
    private int	updaaInfoTag=0;
    /**
     * Message code that starts the UpdataInfo thread; it is posted both by updataInfo when a
     * location is cached and by sendLocationDate after a successful upload.
     */
    private final static int updata_info=103;
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread. Codes: 1 sync done, 2 sync failed, 3 progress text in obj, 4 reload the work
     * fragment, 103 start the sync, 104 location failure.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            int what = msg.what;
            switch (what) {
                // Reached when no usable location exists or the upload failed. The only button
                // opens the login screen with the Index extra set to true and finishes this
                // activity.
                case 104:
                    dismissDialog();
                    new AlertDialog.Builder(MainNewActivity.this).setTitle("获取定位权限失败").setMessage("请检查定位权限是否打开或网络是否通畅").setNeutralButton("重新登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.putExtra("Index", true);
                            intent.setClass(MainNewActivity.this, LandActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }).show();
                    break;
                case updata_info:
                    // Each 103 message starts a separate worker thread running UpdataInfo.
                    new Thread(new UpdataInfo()).start();
                    break;
                case 1:
                    dismissDialog();
                    showCustomToast("更新成功", true);
                    // After the dialog is dismissed and a success toast is shown, a broadcast
                    // tells other components that the sync has finished.
                    sendBroadcast(new Intent().setAction("huishang.ok.action"));
                    break;
                case 2:
                    dismissDialog();
                    showCustomToast("更新失败", false);
                    break;
                case 3:
                    L.e("正在更新" + (String) msg.obj);
                    // obj must be a String, and every sender of message 3 sets it to a progress
                    // text.
                    updataDialog((String) msg.obj);
                    break;

                // The casts require index 0 to hold a WorkFragment.
                case 4:
                    ((WorkFragment) mFragments[0]).loadM();
                    ((WorkFragment) mFragments[0]).loadWeather();
                    break;
            }
        }
    };



    /**
     * Called by the location library with each fix. A fix with a non-empty address is saved as the
     * cached location, turned into an upload request and sent, and then listening stops, so one
     * fix leads to one upload. Without an address, the previously cached location is uploaded
     * instead if it has an address; otherwise message 104 reports failure.
     */
    private BDLocationListener mLocationListener=new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            LogUtil.e("定位监听回调","Lat:"+bdLocation.getLongitude()+",Lng:"+bdLocation.getLatitude()+" ,地址："+bdLocation.getAddrStr()+"locType"+bdLocation.getLocType());
            // The null check must come first, so equals and isEmpty are never called on a null
            // address.
            if (bdLocation.getAddrStr()!=null&&!bdLocation.getAddrStr().equals("")&&!bdLocation.getAddrStr().isEmpty()){
                LocationUtill.saveLocation(bdLocation);
                String json =getJson(bdLocation.getAddrStr(),bdLocation.getLatitude(),bdLocation.getLongitude());
                sendLocationDate(json);

                locationUtill3.exit(mLocationListener);
            }else{
                // No address from the fix: fall back to the last saved location
                LocationList old =LocationUtill.getLocation();
                if (old!=null&&!TextUtils.isEmpty(old.getAddress())){
                    String loadAddress=old.getAddress();
                    if (loadAddress!=null&&!loadAddress.equals("")&&!loadAddress.isEmpty()){
                        LogUtil.e("获取历史定位成功");

                        String json =getJson(loadAddress,old.getLatitude(),old.getLongitude());
                        sendLocationDate(json);
                        locationUtill3.exit(mLocationListener);
                    }else{
                        mHandler.sendEmptyMessage(104);
                    }



                }else{
                    mHandler.sendEmptyMessage(104);
                }

            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };
    /**
     * Uploads on a new thread because the web-service call blocks. A non-null reply that parses
     * starts the sync through updata_info. A parse exception clears the cached location, so the
     * next attempt takes a fresh fix, and then reports 104; a null reply also reports 104.
     */
    private void sendLocationDate(final String json) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultjson= DataUtil.callWebService("SetLocation",json);
                if (resultjson!=null) {
                    L.e("调接口返回数据 :" + resultjson);
                    try{
                        Type jsonType = new TypeToken<ZJResponse<LocationList>>() {
                        }.getType();
                        ZJResponse<LocationList> departZJResponse = JsonUtil.fromJson(resultjson, jsonType);

                        Message msg=new Message();
                        msg.obj=departZJResponse;
                        msg.what=updata_info;
                        mHandler.sendMessage(msg);
                    }catch (Exception e){
                        e.printStackTrace();
                        LocationUtill.clearLocation();
                        mHandler.sendEmptyMessage(104);
                    }


                }else {
                    mHandler.sendEmptyMessage(104);
                }
            }
        }).start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Wraps one location record in the request's data field: type 0, status 1, flagged as last,
     * with getDate as the add time and the manager id from the application. The same coordinates
     * are written to both field pairs, lat/lng and latitude/longitude.
     */
    private String getJson(String address,double lat,double lng){
        ZJRequest<LocationList> zjRequest=new ZJRequest<LocationList>();
        final LocationList locationList=new LocationList();
        locationList.setType(0);
        locationList.setStatus(1);
        locationList.setLast(true);
        locationList.setAddress(address);
        locationList.setAddTime(getDate());
        locationList.setLat(lat);
        locationList.setLng(lng);
        locationList.setLatitude(lat);
        locationList.setLongitude(lng);
        locationList.setManager_ID(MyApplication.getInstance().getManagerID());
        zjRequest.setData(locationList);
         return JsonUtil.toJson(zjRequest);
    }

    /**
     * Offers an update only when the stored flag says one exists, using the stored download URL;
     * otherwise it shows the updatanew_no string as a toast.
     */
    public void upLoadApp(){
        if (MyApplication.preferences.getBoolean("huishang_have_updata",false)) {
            chekUpdata=null;
            // A fresh checker replaces any previous one, so onActivityResult always reaches the
            // one created last.
            chekUpdata=new ChekUpdata(this);
            chekUpdata.showChekUpdata(MyApplication.preferences.getString("huishang_cheknew_url",""),false);
        }else{
            showCustomToast(getResources().getString(R.string.updatanew_no),true);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Results go to the checker only when it exists, the result is OK and the request code is
    	// the one this screen checks for; all other results are ignored.
    	if (resultCode == RESULT_OK&&requestCode==10086&&chekUpdata!=null) {
			chekUpdata.onActivityResult(this);
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the badge each time the screen returns to the foreground, in addition to the
        // recounts triggered by chat events.
        updataUnreadCount();
    }

    // Restarts the location service on each clock tick if it is no longer running
    public class TimeReceiver extends  BroadcastReceiver
    {
        @Override
        public void onReceive(Context c, Intent i)
        {
            Calendar calendar = Calendar.getInstance();
            String str=calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+ calendar.get(Calendar.DAY_OF_MONTH)+" "
                    +calendar.get(Calendar.HOUR_OF_DAY)+":"
                    +calendar.get(Calendar.MINUTE)+":"
                    +calendar.get(Calendar.SECOND);
            // The action is checked before acting, and only a time tick leads to the service
            // check.
            if (Intent.ACTION_TIME_TICK.equals(i.getAction())) {
                if (!isServiceRunning()) {
                    // Starts LocationService only when the scan found no running instance.
                    startService(new Intent(MainNewActivity.this, LocationService.class));
                }
            }
        }
    }
}
