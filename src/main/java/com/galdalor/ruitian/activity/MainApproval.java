/*
 * Lists approval requests page by page on top of PlainListActivity: this subclass names the
 * service method, builds the request for each page index, supplies the Gson response type and
 * fills three text views per item. Gson fills Approval's private fields from JSON keys of the same
 * names.
 */
package com.galdalor.ruitian.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;

import java.lang.reflect.Type;

/**
 * 审批：本人提交或由本人审批的申请（GetApprovalList）。
 */
public class MainApproval extends PlainListActivity<MainApproval.Approval> {

    public static class Approval {
        private String Title;
        private String Type;
        private String Note;
        private String Manager_Name;
        private String Approver_Name;
        private int Status;
        private String AddDateTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.plain_list_title)).setText("审批");
    }

    @Override
    protected String getMethod() {
        return "GetApprovalList";
    }

    @Override
    protected ZJRequest getRequest(int index) {
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setCompany_ID(preferences.getInt("comp_id", 1541));
        // The manager id defaults to 0 when it is not stored; index and pageSize select the page.
        zjRequest.setManager_ID(preferences.getInt("galdalor_uid", 0));
        zjRequest.setPageIndex(index);
        zjRequest.setPageSize(pageSize);
        return zjRequest;
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZJResponse<Approval>>() {
        }.getType();
    }

    @Override
    protected void bind(Approval item, TextView title, TextView time, TextView note) {
        // For example, Type "请假" and Title "X" give "【请假】X"; a null Type leaves just the title.
        title.setText((item.Type == null ? "" : "【" + item.Type + "】") + item.Title);
        // Status 0 shows "待审批"; any other value shows "已审批".
        time.setText(item.Status == 0 ? "待审批" : "已审批");
        // A null Note or AddDateTime becomes empty text, and the time goes on a second line.
        note.setText(item.Manager_Name + " → " + item.Approver_Name + "  " + (item.Note == null ? "" : item.Note)
                + "\n" + (item.AddDateTime == null ? "" : item.AddDateTime));
    }
}
