package com.galdalor.ruitian.activity;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.model.MemberDetail;

import java.lang.reflect.Type;

/**
 * Confirms and deletes the customer "memberid" with SetMember, Action "Delete". On success it
 * returns resultCode 6 when CustomerInfoActivity opened it (that screen then closes with 6), and
 * RESULT_OK otherwise (Customer2 then closes). Cancel returns RESULT_CANCELED.
 */
public class CustomerDelActivity extends BaseActivity {
    private int memberId;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            if (msg.what == 1) {
                showCustomToast("删除成功", true);
                ComponentName caller = getCallingActivity();
                if (caller != null && caller.getClassName().equals(CustomerInfoActivity.class.getName())) {
                    setResult(6);
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            } else {
                showCustomToast((String) msg.obj, false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_del);
        TranslucentUtils.setColor(this);
        memberId = getIntent().getIntExtra("memberid", 0);
        findViewById(R.id.del_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.del_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMember();
            }
        });
    }

    private void deleteMember() {
        ZJRequest<MemberDetail> zjRequest = new ZJRequest<>();
        MemberDetail detail = new MemberDetail();
        detail.setID(memberId);
        detail.setAction("Delete");
        detail.setCompany_ID(preferences.getInt("comp_id", 0));
        zjRequest.setData(detail);
        zjRequest.setCompany_ID(preferences.getInt("comp_id", 0));
        zjRequest.setManager_ID(preferences.getInt("galdalor_uid", 0));
        final String json = JsonUtil.toJson(zjRequest);
        showNotDialog("正在删除...");
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 2;
                message.obj = "服务器连接失败";
                String result = DataUtil.callWebService("SetMember", json);
                if (result != null) {
                    Type type = new TypeToken<ZJResponse<Integer>>() {
                    }.getType();
                    ZJResponse<Integer> zjResponse = JsonUtil.fromJson(result, type);
                    if (zjResponse != null && zjResponse.getCode() == 0) {
                        message.what = 1;
                    } else if (zjResponse != null) {
                        message.obj = zjResponse.getDesc();
                    }
                }
                mHandler.sendMessage(message);
            }
        }.start();
    }
}
