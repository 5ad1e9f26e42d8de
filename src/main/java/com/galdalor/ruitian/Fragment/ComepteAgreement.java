/*
 * Shows a paged, pull-to-refresh list of competitor agreements for the member whose Member_Id is
 * in the host activity's intent. onCreateView binds the list, attaches the adapter, runs the first
 * fetch and then wires the list events. getMemberAgreement calls GetCompeteAgreementList on a
 * worker thread, stores the page in serCustomerAgreement and posts a code to mHandler. The handler
 * replaces the list on page 1 (101), appends on later pages (102) and rolls back on failure (103).
 * A long press records clickPosition and asks the host Customer2 for a popup. The public
 * deleteAgreement and updataAgreement act on that recorded row, and a successful delete (105)
 * reloads from page 1.
 */
package com.galdalor.ruitian.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.AgreementAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ClueCustomToast;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.activity.Compete_Agreement_Add;
import com.galdalor.ruitian.activity.Customer2;
import com.galdalor.ruitian.model.CustomerAgreement;
import com.galdalor.ruitian.widget.AutoListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 *费用协议
 */
public class ComepteAgreement extends Fragment {

    //费用协议
    private List<CustomerAgreement> customerAgreement = new ArrayList<CustomerAgreement>();// 缓存的集合(协议)

    private AutoListView argreement_list;
    private AgreementAdapter agreementAdapter;
    /**
     * Holds the latest page produced by the worker thread. The handler copies it into
     * customerAgreement, the list the adapter was built with.
     */
    private List<CustomerAgreement> serCustomerAgreement = new ArrayList<CustomerAgreement>();
    /**
     * onLoad advances pageIndex, refresh and reload reset it to 1, and a failed later page steps
     * it back by one.
     */
    private int pageIndex = 1;// 页码,从1开始
    private int pageSize = 10;// 每页大小
    /**
     * Index into customerAgreement of the row last long-pressed, which is the list position minus
     * one. It stays 0 until the first long press.
     */
    private int clickPosition=0;//点击位置


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=LayoutInflater.from(getActivity()).inflate(R.layout.compete_agreement,null);

        initView(view);
        initData();
        initEvents();
        return view;
    }
    /**
     * view
     *
     * @param view
     */
    void initView(View view){
        argreement_list=(AutoListView)view.findViewById(R.id.argreement_list);
    }
    /**
     * data
     */
    void initData(){
        // The handler only clears customerAgreement and adds to it, never replacing it, so the
        // list handed to the adapter here is always the one being filled.
        agreementAdapter = new AgreementAdapter(getActivity(), customerAgreement);
        argreement_list.setAdapter(agreementAdapter);
        getMemberAgreement();
    }
    void initEvents(){
        argreement_list.setOnLoadListener(new AutoListView.OnLoadListener() {

            @Override
            public void onLoad() {
                // The page number rises before the fetch. For example, moving from page 2 to 3 and
                // failing makes message 103 set it back to 2, so the next load asks for page 3
                // again.
                ++pageIndex;
                getMemberAgreement();
            }
        });
        argreement_list.setOnRefreshListener(new AutoListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageIndex = 1; // 置页数下标为1
                getMemberAgreement();
            }
        });
        argreement_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions are offset by one from customerAgreement, so data item i sits at
                // position i+1. The header row (0) and the load-more row (size+1) are ignored.
                if (position == 0 || position == customerAgreement.size() + 1) {
                } else {
                    // A tap opens the editor with updata 1 and the tapped row's ID, plus the
                    // member id and name passed through from the host intent.
                    Intent intent = new Intent(getActivity(), Compete_Agreement_Add.class);
                    intent.putExtra("updata", 1);
                    intent.putExtra("Member_Id", getActivity().getIntent().getIntExtra("Member_Id", 0));
                    intent.putExtra("Member_Name", getActivity().getIntent().getStringExtra("Member_Name"));
                    intent.putExtra("ID", customerAgreement.get(position-1).getID());
                    startActivity(intent);
                }
            }
        });
        argreement_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean flag = false;
                if (position == 0 || position == customerAgreement.size() + 1) {// 加载更多那一项
                    flag = false;
                } else {
                    view.findViewById(R.id.item_color).setBackgroundColor(Color.parseColor("#92e6ecf3"));// 改变背景色
                    // Example: a long press at list position 3 selects customerAgreement index 2,
                    // which deleteAgreement() and updataAgreement() then use.
                    clickPosition = position - 1;
                    ((Customer2)getActivity()).showAgreementPopup(view);
                    flag = true;// 消耗事件
                }
                return flag;
            }
        });
    }
    // 竞品协议列表
    private void getMemberAgreement() {
        // The request is filled on the calling thread. The worker reads pageIndex only when the
        // reply arrives, and that value decides between message 101 and 102.
        ZJRequest<CustomerAgreement> zjRequest = new ZJRequest<CustomerAgreement>();// 请求的JSON模型
        zjRequest.setMember_ID(getActivity().getIntent().getIntExtra("Member_Id", 0));// 成员ID
        zjRequest
                .setCompany_ID(MyApplication.getInstance().preferences.getInt("comp_id", 1541));
        zjRequest.setPageIndex(pageIndex);// 页码
        zjRequest.setPageSize(pageSize);// 页大小

        new Thread() {
            public void run() {
                getAgreement();
            };

            void getAgreement() {
                String json = JsonUtil.toJson(zjRequest);// 序列化为JSON
                Log.i("费用协议:", "" + json);
                String result = DataUtil.callWebService("GetCompeteAgreementList", json);
                Log.i("费用协议:", "" + result);
                if (result != null) {
                    Type type = new TypeToken<ZJResponse<CustomerAgreement>>() {
                    }.getType();
                    ZJResponse<CustomerAgreement> zjResponse = JsonUtil.fromJson(result, type);// 反序列化
                    // Only code 0 counts as success. Any other code, like a null reply, ends in
                    // message 103.
                    if (zjResponse.getCode() == 0) {
                        // The results list may be null; the handler checks for that before
                        // copying.
                        serCustomerAgreement = zjResponse.getResults();
                        if (pageIndex == 1) {
                            mHandler.sendEmptyMessage(101);
                        } else {
                            mHandler.sendEmptyMessage(102);
                        }
                    } else {
                        mHandler.sendEmptyMessage(103);
                    }
                } else {
                    mHandler.sendEmptyMessage(103);
                }
            }
        }.start();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // First page: the new results replace the list and the pull-to-refresh state ends.
                case 101:
                    customerAgreement.clear();
                    if (serCustomerAgreement != null) {
                        customerAgreement.addAll(serCustomerAgreement);
                        argreement_list.setResultSize(serCustomerAgreement.size());
                    }
                    argreement_list.onRefreshComplete();
                    agreementAdapter.notifyDataSetChanged();
                    break;
                // Later page: the results are appended and the load-more state ends.
                case 102:
                    if (serCustomerAgreement != null) {
                        customerAgreement.addAll(serCustomerAgreement);
                        argreement_list.setResultSize(serCustomerAgreement.size());
                    }
                    argreement_list.onLoadComplete();
                    agreementAdapter.notifyDataSetChanged();
                    break;
                case 103:
                    // 获取数据失败
                    if (pageIndex > 1) {
                        --pageIndex;
                        argreement_list.onLoadComplete();
                    } else {
                        argreement_list.onRefreshComplete();
                    }
                    showToast(false, "获取数据失败！");
                    break;
                // Message 104 comes from the delete thread. When the server gave a description it
                // is shown first, and the generic failure toast follows in every case. A null
                // reply sends 104 with no obj.
                case 104:
                    if(msg.obj != null){
                        showToast(false, "" + (String)msg.obj);
                    }
                    showToast(false, "删除失败！");
                    break;
                // After a successful delete the list reloads from page 1, so the deleted row
                // disappears.
                case 105:
                    showToast(true, "删除成功！");
                    pageIndex = 1; // 置页数下标为1
                    getMemberAgreement();
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * Sends ID and Company_ID to SetCompeteAgreementOperate on a worker thread. Code 0 posts 105;
     * any other code posts 104 with the server's description.
     */
    private void deleteAgreement(final int ID) {
        final ZJRequest<CustomerAgreement> zjRequest = new ZJRequest<CustomerAgreement>();// 请求的JSON模型

        zjRequest.setID(ID);
        zjRequest
                .setCompany_ID(MyApplication.getInstance().preferences.getInt("comp_id", 1541));

        new Thread(){
            public void run() {
                deleteAgreement2();
            };

            void deleteAgreement2() {
                String json = JsonUtil.toJson(zjRequest);// 序列化为JSON
                LogUtil.i("删除协议json:", "" + json);
                String result = DataUtil.callWebService("SetCompeteAgreementOperate", json);
                LogUtil.i("删除协议:", "" + result);
                if (result != null) {
                    // The raw ZJResponse type is enough here, because only the code and the
                    // description are read.
                    Type type = new TypeToken<ZJResponse>() {
                    }.getType();
                    ZJResponse zjResponse = JsonUtil.fromJson(result, type);// 反序列化
                    if (zjResponse.getCode() == 0) {
                        mHandler.sendEmptyMessage(105);
                    } else {
                        Message message = new Message();
                        message.obj = zjResponse.getDesc();
                        message.what = 104;
                        mHandler.sendMessage(message);
                    }
                } else {
                    mHandler.sendEmptyMessage(104);
                }
            }
        }.start();
    }
    /**
     * 刷新数据
     */
    public void refrash(){
        pageIndex = 1;
        getMemberAgreement();
    }

    /**
     * toast
     * @param isS
     * @param msg
     */
    private void showToast(boolean isS, String msg) {
        if (isS) {
            ClueCustomToast.showToast(getActivity(), R.drawable.toast_sucess, msg);
        } else {
            ClueCustomToast.showToast(getActivity(), R.drawable.toast_warn, msg);
        }
    }
    //删除协议
    public void deleteAgreement(){
        deleteAgreement(customerAgreement.get(clickPosition).getID());
    }
    //修改协议
    public void updataAgreement(){
        Intent intent=new Intent(getActivity(), Compete_Agreement_Add.class);

        intent.putExtra("updata", 2);
        intent.putExtra("ID", customerAgreement.get(clickPosition).getID());
        intent.putExtra("Member_Id", getActivity().getIntent().getIntExtra("Member_Id", 0));
        intent.putExtra("Member_Name", getActivity().getIntent().getStringExtra("Member_Name"));
        startActivityForResult(intent, 1001);
    }
}
