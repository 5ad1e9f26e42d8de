/*
 * Shows a delete confirmation for one customer and, when confirmed, sends a SetMember request
 * whose data is a MemberDetail with just the id, the Delete action and the company id. The reply
 * decides what happens: on success the result code depends on which activity started this one for
 * a result, while on failure the screen stays open with a toast so the user can retry or cancel.
 */
package com.galdalor.ruitian.activity;

import android.content.ComponentName;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.Util.webServiceHelp;
import com.galdalor.ruitian.model.MemberDetail;


/**
 * Confirms and deletes the customer "memberid" with SetMember, Action "Delete". On success it
 * returns resultCode 6 when CustomerInfoActivity opened it (that screen then closes with 6), and
 * RESULT_OK otherwise (Customer2 then closes). Cancel returns RESULT_CANCELED.
 */
public class CustomerDelActivity extends BaseActivity {
    private int memberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_del);
        TranslucentUtils.setColor(this);
        // A missing extra becomes 0, which is then sent as the id unchanged.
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
        // Company and manager ids come from the saved preferences and are 0 when absent.
        zjRequest.setCompany_ID(preferences.getInt("comp_id", 0));
        zjRequest.setManager_ID(preferences.getInt("galdalor_uid", 0));
        final String json = JsonUtil.toJson(zjRequest);
        showNotDialog("正在删除...");
        webServiceHelp<Integer> webService = new webServiceHelp<Integer>("SetMember",
                new TypeToken<ZJResponse<Integer>>() {
                }.getType());
        webService.setOnServiceCallBack(new webServiceHelp.OnServiceCallBack<Integer>() {
            @Override
            public void onServiceCallBack(boolean haveCallBack, ZJResponse<Integer> zjResponse) {
                // The progress dialog is closed first, so every branch below runs without it.
                dismissDialog();
                if (!haveCallBack) {
                    showCustomToast("服务器连接失败", false);
                } else if (zjResponse.getCode() == 0) {
                    showCustomToast("删除成功", true);
                    // getCallingActivity is null unless this screen was started for a result; in
                    // that case RESULT_OK is set but no caller receives it.
                    ComponentName caller = getCallingActivity();
                    if (caller != null && caller.getClassName().equals(CustomerInfoActivity.class.getName())) {
                        setResult(6);
                    } else {
                        setResult(RESULT_OK);
                    }
                    finish();
                } else {
                    // On failure the activity stays open, so the confirm button can be pressed
                    // again.
                    showCustomToast(zjResponse.getDesc(), false);
                }
            }
        });
        webService.start(json);
    }
}
