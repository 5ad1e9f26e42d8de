package com.galdalor.ruitian.Summary;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.Util.webServiceHelp;
import com.galdalor.ruitian.activity.PlainListActivity;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日报：上面写今天的日报并提交（SetSummary），下面是本人的日报列表（GetSummaryList）。
 */
public class MainSummaryActivity extends PlainListActivity<MainSummaryActivity.Summary> {
    private EditText content;

    public static class Summary {
        private String Action;
        private int Manager_ID;
        private int Department_ID;
        private String Title;
        private String Note;
        private String Manager_Name;
        private String AddDateTime;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_summary;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = (EditText) findViewById(R.id.summary_content);
        findViewById(R.id.summary_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        String text = content.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showCustomToast("请填写日报内容", false);
            return;
        }
        int managerId = preferences.getInt("galdalor_uid", 0);
        Summary summary = new Summary();
        summary.Action = "Insert";
        summary.Manager_ID = managerId;
        summary.Department_ID = preferences.getInt("DepartmentID", 0);
        summary.Title = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + " 日报";
        summary.Note = text;
        ZJRequest<Summary> zjRequest = new ZJRequest<Summary>();
        zjRequest.setAction("Insert");
        zjRequest.setCompany_ID(preferences.getInt("comp_id", 1541));
        zjRequest.setManager_ID(managerId);
        zjRequest.setData(summary);
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(提交日报)json:", json);
        showNotDialog("提交中...");
        webServiceHelp<Object> webService = new webServiceHelp<Object>("SetSummary", ZJResponse.class);
        webService.setOnServiceCallBack(new webServiceHelp.OnServiceCallBack<Object>() {
            @Override
            public void onServiceCallBack(boolean haveCallBack, ZJResponse<Object> zjResponse) {
                dismissDialog();
                if (!haveCallBack) {
                    showCustomToast("网络超时，请稍后重试", false);
                } else if (zjResponse.getCode() == 0) {
                    showCustomToast("提交成功", true);
                    content.setText("");
                    reload();
                } else {
                    showCustomToast(zjResponse.getDesc(), false);
                }
            }
        });
        webService.start(json);
    }

    @Override
    protected String getMethod() {
        return "GetSummaryList";
    }

    @Override
    protected ZJRequest getRequest(int index) {
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setCompany_ID(preferences.getInt("comp_id", 1541));
        zjRequest.setManager_ID(preferences.getInt("galdalor_uid", 0));
        zjRequest.setPageIndex(index);
        zjRequest.setPageSize(pageSize);
        return zjRequest;
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZJResponse<Summary>>() {
        }.getType();
    }

    @Override
    protected void bind(Summary item, TextView title, TextView time, TextView note) {
        title.setText(item.Title);
        time.setText(item.AddDateTime);
        note.setText(item.Note);
    }
}
