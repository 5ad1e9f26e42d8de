/*
 * Shows a service account's name and id. The account is looked up in the local table by the "JID"
 * extra. Its stored name is shown, and when that name is empty the "Name" extra is shown instead.
 * Tapping the header image closes the screen.
 */
package com.galdalor.ruitian;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galdalor.ruitian.Util.Service;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.manager.ServiceManager;

/**
 * 服务号（聊天账号含 "_s_"）的资料，从本地服务号表按聊天账号 "JID" 查找。
 */
public class SerivceIfon extends BaseActivity {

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
        // The same id is shown below after the prefix, and is left blank when the extra is absent.
        String jid = getIntent().getStringExtra("JID");
        Service service = ServiceManager.getInstance(this).getService(jid);
        String name = TextUtils.isEmpty(service.getName()) ? getIntent().getStringExtra("Name") : service.getName();
        ((TextView) findViewById(R.id.contact_name)).setText(name);
        ((TextView) findViewById(R.id.contact_line1)).setText("服务号：" + (jid == null ? "" : jid));
    }
}
