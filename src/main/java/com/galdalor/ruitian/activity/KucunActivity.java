/*
 * Shows one stock-count row per product from ProductManager for the member named in the intent,
 * prefills counts and units from a previously reported list, and sends the non-blank counts to the
 * SetMemberStockItem web service. onCreate builds the rows and keeps two lists in step by row
 * index: lists holds each row's product and chosen unit, and ed holds each row's quantity field.
 * The commit handler and the unit dialog both read these lists by that index. The request runs on
 * a background thread, which reports to mHandler with what 0 on success or 5 on any failure;
 * success closes the screen with result -1.
 */
package com.galdalor.ruitian.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.AutoRadioBUtill;
import com.galdalor.ruitian.Util.ClueCustomToast;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.DateUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.manager.ProductManager;
import com.galdalor.ruitian.model.Order_GoodsList;
import com.galdalor.ruitian.model.StockList;
import com.galdalor.ruitian.model.Unit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 库存
 */

public class KucunActivity extends AppCompatActivity{
    private ImageView back;
    private TextView kehu;
    private LinearLayout mLin;
    private ListView mlist;
    private Button commit;
    /**
     * Products from ProductManager in display order, one row each.
     */
    private List<Order_GoodsList> list=new ArrayList<>();
    /**
     * One StockList per row holding product ID, name and the unit ID currently chosen; index i
     * matches row i and ed.get(i).
     */
    private List<StockList> lists=new ArrayList<>();  //待上报
    /**
     * Previously reported entries from the intent; each entry that matches a row is removed from
     * this list while the rows are built.
     */
    private List<StockList> lists2=new ArrayList<>();
    /**
     * Quantity field of each row, appended in the same loop as lists so the indexes line up.
     */
    private  List<EditText>  ed= new ArrayList<EditText>();
    private int Member_ID;
    /**
     * Created on the main thread, so messages from the network thread are handled there and may
     * touch views; what 0 means Code 0 from the server, 5 means a null reply, a non-zero Code or
     * unparsable JSON.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //上报成功
                    ClueCustomToast.showToast(KucunActivity.this, R.drawable.toast_sucess, "上报成功！");
                    // -1 is RESULT_OK, telling the caller the report was accepted.
                    setResult(-1);
                    finish();
                    break;
                case 5:
                    //上报失败
                    ClueCustomToast.showToast(KucunActivity.this, R.drawable.toast_warn, "上报失败！");
                    break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kucun);
        TranslucentUtils.setColor(this);  //透明状态栏
        // Defaults to 0 when the extra is absent; the value is sent as Member_ID.
        Member_ID = getIntent().getIntExtra("Member_Id", 0);
        back= (ImageView) findViewById(R.id.back);
        kehu= (TextView) findViewById(R.id.kehu);
        kehu.setText(getIntent().getStringExtra("Member_Name"));
        mlist= (ListView) findViewById(R.id.mlist);
        commit= (Button) findViewById(R.id.commit);
        mLin= (LinearLayout) findViewById(R.id.mLin);
        lists2= (List<StockList>) getIntent().getSerializableExtra("list");

            list.clear();
            lists.clear();
            ed.clear();
            ProductManager productManager = ProductManager.getInstance(this);
            list = productManager.getGoodsLists();
            for (int i = 0; i < list.size(); i++) {
                // Inflated without a parent and attached to mLin at the end of the iteration.
                LinearLayout kh = (LinearLayout) getLayoutInflater().inflate(R.layout.item_kucun, null);
                TextView distributor_name = (TextView) kh.findViewById(R.id.distributor_name);
                final EditText distributor_choose = (EditText) kh.findViewById(R.id.distributor_choose);

                final TextView unit = (TextView) kh.findViewById(R.id.unit);

                unit.setText(list.get(i).getUnit_Name());
                View top_line = kh.findViewById(R.id.top_line);
                // Only the first row shows the divider above it.
                if (i == 0) {
                    top_line.setVisibility(View.VISIBLE);
                } else {
                    top_line.setVisibility(View.GONE);
                }
                LinearLayout linearLayout = (LinearLayout) kh.findViewById(R.id.set_unit);
                // Copy of the loop index captured by the listener; it is the row index used to
                // reach lists in showChoeseUnit.
                final int j = i;

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showChoeseUnit(unit, j);
                    }
                });

                // The row starts with the product's own unit and may be overridden by a matching
                // earlier entry below.
                StockList stockList = new StockList();
                stockList.setProduct_ID(list.get(i).getID());
                stockList.setProduct_Name(list.get(i).getName());
                stockList.setUnit_ID(list.get(i).getUnit_ID());
                distributor_choose.setText("");
                // Matches by product name and takes only the first hit. Example: if lists2 holds
                // an entry named "Milk" with quantity 6 and unit ID 4, the Milk row shows "6", its
                // unit ID becomes 4 and its label becomes ProductManager's name for unit 4 when
                // one is found. A quantity of 0 leaves the field blank, so that row is left out at
                // commit.
                for (int k = 0; k < lists2.size(); k++) {
                    if (lists2.get(k).getProduct_Name().equals(list.get(i).getName())) {
                        if(lists2.get(k).getQuantity().intValue() != 0) {
                            distributor_choose.setText("" + lists2.get(k).getQuantity().intValue());
                        }
                        stockList.setUnit_ID(lists2.get(k).getUnit_ID());
                        String unitName = productManager.getUnitName(stockList.getUnit_ID());
                        if (unitName != null) {
                            unit.setText(unitName);
                        }
                        // Removing the used entry means a later row with the same name picks up
                        // the next entry; the break right after keeps the loop index from moving
                        // past a shifted element.
                        lists2.remove(k);
                        break;
                    }
                }
                distributor_name.setText("" + list.get(i).getName());
                // Together with select-on-focus, typing replaces a prefilled count instead of
                // appending to it.
                distributor_choose.selectAll();
                distributor_choose.setSelectAllOnFocus(true);
                ed.add(distributor_choose);

                mLin.addView(kh);
                lists.add(stockList);
            }




        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds "productID,unitID,quantity" for each non-blank row, joined by "#".
                // Example: rows (12, unit 3, "5"), (15, unit 4, blank), (20, unit 3, "2") give
                // "12,3,5#20,3,2". When every field is blank the empty string is still sent. The
                // quantity is the raw field text.
                String str = "";
                for (int i = 0; i < lists.size(); i++) {
                    StockList s = lists.get(i);
                    if (!ed.get(i).getText().toString().equals("")) {
                        if (str.equals("")) {
                            str = s.getProduct_ID() + "," + s.getUnit_ID() + "," + ed.get(i).getText();
                        } else {
                            str += "#" + s.getProduct_ID() + "," + s.getUnit_ID() + "," + ed.get(i).getText();
                        }
                    }
                }
                getNetData(str);

            }
        });

    }

    /**
     * Wraps the encoded rows in an Insert request for this member, filled with manager, department
     * and company IDs from preferences (0 when missing), and posts it to the web service on a new
     * thread.
     */
    private void getNetData(String str) {
        ZJRequest<StockList> zjRequest = new ZJRequest<>();
        StockList sl = new StockList();
        sl.setAction("Insert");
        sl.setID(0);
        sl.setManager_ID(MyApplication.preferences.getInt("galdalor_uid", 0));
        sl.setDepartment_ID(MyApplication.preferences.getInt("DepartmentID", 0));
        sl.setCompany_ID(MyApplication.preferences.getInt("comp_id", 0));
        // Today's local date as eight digits, year then month then day.
        sl.setBelongDate(DateUtil.date2Str(new Date(System.currentTimeMillis()), "yyyyMMdd"));
        sl.setMember_ID(Member_ID);
        sl.setArray_ID(str);
        sl.setCycleType("Day");
        zjRequest.setData(sl);
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e(json+"")  ;
        // The service call blocks, so it runs off the main thread and reports only through
        // mHandler.
        new Thread() {
            @Override
            public void run() {
                String result = DataUtil.callWebService("SetMemberStockItem", json);
                // Every outcome other than a parsed Code of 0 ends in message 5.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("Code");
                        LogUtil.e(result+"");
                        if (code == 0) {
                            mHandler.sendEmptyMessage(0);
                        } else {
                            mHandler.sendEmptyMessage(5);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(5);
                    }
                } else {
                    mHandler.sendEmptyMessage(5);
                }
            }
        }.start();


    }

    //产品单位
    private void showChoeseUnit(final TextView textView, final int position) {
        // Opens a dialog of the units returned for this row's product ID, with the row's current
        // label passed to AutoRadioBUtill; OK copies the checked unit name into the label and
        // stores its unit ID in lists at position, which the commit handler then sends.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View choose = LayoutInflater.from(this).inflate(R.layout.unit_popup,null);
        ImageView close = (ImageView) choose.findViewById(R.id.close);
        RadioGroup radio_group = (RadioGroup) choose.findViewById(R.id.radio_group);
        List<Unit> data=new ArrayList<>();
        data.addAll(ProductManager.getInstance(this).getproductUnitskc(lists.get(position).getProduct_ID()));
        new AutoRadioBUtill(radio_group,data,this,textView.getText().toString());
        TextView ok = (TextView) choose.findViewById(R.id.ok);
      // One-element array so the listener can record the checked name while the captured local
      // stays final.
      final   String[] text = new String[1];
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
              RadioButton  tempButton =(RadioButton) group.findViewById(checkedId);
                text[0]=tempButton.getText().toString();
            }
        });
        final AlertDialog dialog = builder.setView(choose).create();
        dialog.show();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.close:
                        dialog.dismiss();
                        break;
                    case R.id.ok:
                        // With nothing checked the label keeps its text, and the unit ID below is
                        // still looked up again from that text.
                        if(text[0]!= null && !text[0].equals("")){
                            textView.setText(text[0]);
                        }
                        // The unit ID is resolved from the displayed name, so it follows whatever
                        // the label shows.
                        lists.get(position).setUnit_ID(ProductManager.getInstance(KucunActivity.this).getProductUnitIdByName(textView.getText().toString()));
                        dialog.dismiss();
                        break;
                }
            }
        };
        ok.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);
    }

}
