/*
 * Shows a customer's details, found in the local member table by the chat account in the "JID"
 * extra: the real name, then the contact, phone and address lines, each with its label.
 */
package com.galdalor.ruitian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.manager.MemberManager;
import com.galdalor.ruitian.model.Members;

/**
 * 客户（聊天账号含 "_c_"）的资料，从本地客户表按聊天账号 "JID" 查找；找不到时只显示 "Name"。
 */
public class PrivateData extends BaseActivity {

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
        // A missing extra gives null here, and that null is passed to the lookup as it is.
        String jid = getIntent().getStringExtra("JID");
        Members member = MemberManager.getInstance(this).getMemberByUserName(jid);
        TextView nameView = (TextView) findViewById(R.id.contact_name);
        // Without a stored member the screen stops after the name, so the three detail lines keep
        // whatever text the layout gives them.
        if (member == null) {
            nameView.setText(getIntent().getStringExtra("Name"));
            return;
        }
        // Each detail line keeps its label and shows an empty value for a null field rather than
        // the word null; a member without a phone, for example, shows 电话：.
        nameView.setText(member.getRealName());
        ((TextView) findViewById(R.id.contact_line1)).setText("联系人：" + (member.getContact() == null ? "" : member.getContact()));
        ((TextView) findViewById(R.id.contact_line2)).setText("电话：" + (member.getMobile() == null ? "" : member.getMobile()));
        ((TextView) findViewById(R.id.contact_line3)).setText("地址：" + (member.getAddress() == null ? "" : member.getAddress()));
    }
}
