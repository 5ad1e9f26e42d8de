/*
 * Lists a customer's delivery addresses from GetMemberAdressList and sends new or chosen ones to
 * SetMemberAdress. Tapping a row first saves that address as the default with an Update, and only
 * once the server accepts it is the address returned to the caller with result code 3. The form
 * adds an address with Insert and then reloads the list. The list in data is the adapter's only
 * source and is replaced whole on each load.
 */
package com.galdalor.ruitian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ViewHolder;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.Util.webServiceHelp;
import com.galdalor.ruitian.model.Order_address;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择或新增客户（Member_ID）的收货地址。选中一条后把它设为默认地址，再以 resultCode 3 返回 Area_ID、address、name、phone。
 */
public class AddressActivity extends BaseActivity {
    private ImageView head_ig;
    private ListView listView;
    private EditText nameView, mobileView, addressView;
    private CheckBox defaultView;
    private Button addButton;
    /**
     * Customer whose addresses are shown; -1 when the intent carries no Member_ID.
     */
    private int Member_ID = -1;
    private List<Order_address> data = new ArrayList<>();
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        TranslucentUtils.setColor(this);
        Member_ID = getIntent().getIntExtra("Member_ID", -1);
        head_ig = (ImageView) findViewById(R.id.head_ig);
        listView = (ListView) findViewById(R.id.address_list);
        nameView = (EditText) findViewById(R.id.address_name);
        mobileView = (EditText) findViewById(R.id.address_mobile);
        addressView = (EditText) findViewById(R.id.address_text);
        defaultView = (CheckBox) findViewById(R.id.address_default);
        addButton = (Button) findViewById(R.id.address_add);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);

        head_ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes data directly, as no header rows are added to this
                // list.
                setDefault(data.get(position));
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAdress();
            }
        });
        // Loaded once on creation; later reloads come only after a successful insert.
        getAdress();
    }

    private void getAdress() {
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setMember_ID(Member_ID);
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(客户地址列表)json:", json);
        webServiceHelp<Order_address> webService = new webServiceHelp<Order_address>("GetMemberAdressList",
                new TypeToken<ZJResponse<Order_address>>() {
                }.getType());
        webService.setOnServiceCallBack(new webServiceHelp.OnServiceCallBack<Order_address>() {
            @Override
            public void onServiceCallBack(boolean haveCallBack, ZJResponse<Order_address> zjResponse) {
                // haveCallBack false means no answer came back and is shown as a timeout; a
                // non-zero code shows the server's desc text.
                if (!haveCallBack) {
                    showError("网络超时，请稍后重试");
                } else if (zjResponse.getCode() == 0) {
                    List<Order_address> results = zjResponse.getResults();
                    // Clearing before adding keeps a reload from doubling rows; a null result
                    // leaves the list empty.
                    data.clear();
                    if (results != null) {
                        data.addAll(results);
                    }
                    myAdapter.notifyDataSetChanged();
                } else {
                    showError(zjResponse.getDesc());
                }
            }
        });
        webService.start(json);
    }

    private void addAdress() {
        String name = nameView.getText().toString().trim();
        String mobile = mobileView.getText().toString().trim();
        String address = addressView.getText().toString().trim();
        // Values are trimmed first, so a field of only spaces counts as empty and nothing is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(address)) {
            showCustomToast("请填写收货人、电话和地址", false);
            return;
        }
        Order_address a = new Order_address();
        a.setMember_ID(Member_ID);
        a.setName(name);
        a.setMobile(mobile);
        a.setAddress(address);
        // The new address is marked default only when the box is ticked.
        a.setIsDefault(defaultView.isChecked());
        saveAdress(a, "Insert", "新增地址", new Runnable() {
            @Override
            public void run() {
                showCustomToast("保存成功", true);
                // The form is reset and the list reloaded only after the server accepts the
                // insert, so a failed save keeps what was typed.
                nameView.setText("");
                mobileView.setText("");
                addressView.setText("");
                defaultView.setChecked(false);
                getAdress();
            }
        });
    }

    /**
     * 把选中的地址设为客户的默认地址（订单页返回后会再取默认地址），成功后返回它。
     */
    private void setDefault(final Order_address a) {
        a.setIsDefault(true);
        saveAdress(a, "Update", "设为默认地址", new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // A null Area_ID is returned as 0, since an int extra cannot hold null.
                intent.putExtra("Area_ID", a.getArea_ID() == null ? 0 : a.getArea_ID());
                intent.putExtra("address", a.getAddress());
                intent.putExtra("name", a.getName());
                intent.putExtra("phone", a.getMobile());
                // The caller tells this result apart by code 3, not RESULT_OK.
                setResult(3, intent);
                finish();
            }
        });
    }

    /**
     * 以 action（Insert / Update）把地址交给 SetMemberAdress，成功后执行 saved，失败时提示原因。
     */
    private void saveAdress(Order_address a, String action, String what, final Runnable saved) {
        // The action is set on both the address and the request wrapper.
        a.setAction(action);
        ZJRequest<Order_address> zjRequest = new ZJRequest<Order_address>();
        zjRequest.setAction(action);
        zjRequest.setMember_ID(Member_ID);
        zjRequest.setData(a);
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(" + what + ")json:", json);
        // The progress dialog stays up until the callback; the success branch and showError both
        // close it.
        showNotDialog("提交中...");
        webServiceHelp<Object> webService = new webServiceHelp<Object>("SetMemberAdress", ZJResponse.class);
        webService.setOnServiceCallBack(new webServiceHelp.OnServiceCallBack<Object>() {
            @Override
            public void onServiceCallBack(boolean haveCallBack, ZJResponse<Object> zjResponse) {
                if (!haveCallBack) {
                    showError("网络超时，请稍后重试");
                } else if (zjResponse.getCode() == 0) {
                    // Closed before saved runs, because saved may finish the activity.
                    dismissDialog();
                    saved.run();
                } else {
                    showError(zjResponse.getDesc());
                }
            }
        });
        webService.start(json);
    }

    /**
     * Shared by both requests: closes any progress dialog, then shows a failure toast.
     */
    private void showError(String text) {
        dismissDialog();
        showCustomToast(text, false);
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the list has no view to reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_plain_record, parent, false);
            }
            // Each row shows name and mobile as the title, a 默认 mark on the default address, and
            // the address as the note.
            Order_address a = data.get(position);
            ((TextView) ViewHolder.get(convertView, R.id.record_title)).setText(a.getName() + "  " + a.getMobile());
            ((TextView) ViewHolder.get(convertView, R.id.record_time)).setText(a.isIsDefault() ? "默认" : "");
            ((TextView) ViewHolder.get(convertView, R.id.record_note)).setText(a.getAddress());
            return convertView;
        }
    }
}
