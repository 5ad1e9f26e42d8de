/*
 * Fills the contact screen for a colleague from local data only, with no network call:
 * DepartmentManager resolves the "JID" extra to a Managers record, then resolves that record's
 * department id to a department name.
 */
package com.galdalor.ruitian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.model.Managers;

/**
 * 同事（聊天账号含 "_m_"）的资料，从本地同事表按聊天账号 "JID" 查找；找不到时只显示 "Name"。
 */
public class ManagerInfo extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        TranslucentUtils.setColor(this);
        findViewById(R.id.head_ig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String jid = getIntent().getStringExtra("JID");
        String name = getIntent().getStringExtra("Name");
        DepartmentManager departmentManager = DepartmentManager.getInstance(this);
        Managers manager = departmentManager.getManagerByUserName(jid);
        TextView nameView = (TextView) findViewById(R.id.contact_name);
        // With no matching record only the "Name" extra is shown, and the two detail lines keep
        // their layout text.
        if (manager == null) {
            nameView.setText(name);
            return;
        }
        nameView.setText(manager.getRealName());
        ((TextView) findViewById(R.id.contact_line1)).setText("部门：" + departmentManager.getDepartment(manager.getDepartment_ID()));
        ((TextView) findViewById(R.id.contact_line2)).setText("手机：" + (manager.getMobile() == null ? "" : manager.getMobile()));
    }
}
