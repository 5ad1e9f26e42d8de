/*
 * Lets the user report stock counts of competing products for the member named in the intent,
 * using the competing product list from CompetingManager and unit names and IDs from
 * ProductManager. onCreate builds one row per competing product, prefills counts and units from a
 * previously reported list, and keeps lists (product and chosen unit) and ed (quantity field)
 * aligned by row index. Commit encodes the non-blank rows and getNetData sends them to
 * SetCompeteStockItem on a background thread, whose result reaches mHandler as what 0 (success,
 * screen closes with result -1) or 5 (failure toast). The unit dialog offers the unit list from
 * ProductManager without a product filter.
 */
package com.galdalor.ruitian.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.manager.CompetingManager;
import com.galdalor.ruitian.manager.ProductManager;
import com.galdalor.ruitian.model.CompeteProductList;
import com.galdalor.ruitian.model.StockList;
import com.galdalor.ruitian.model.Unit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 竞品库存
 */

public class KucunJActivity extends AppCompatActivity{
    private ImageView back;
    private TextView kehu;
    private LinearLayout mLin;
    private ListView mlist;
    private Button commit;
    /**
     * Competing products in display order, one row each.
     */
    private List<CompeteProductList> list=new ArrayList<>();
    /**
     * One StockList per row with product ID, name and current unit ID; index i matches row i and
     * ed.get(i).
     */
    private List<StockList> lists=new ArrayList<>();
    /**
     * Quantity field of each row, appended alongside lists so both share indexes.
     */
    private  List<EditText>  ed= new ArrayList<EditText>();
    private int Member_ID;
    /**
     * Earlier reported entries taken from the intent; matched entries are removed during row
     * building.
     */
    private List<StockList> lists2=new ArrayList<>();
    /**
     * Bound to the main thread's looper, so toasts and finish run there even though the reply
     * arrives on the worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //上报成功
                    ClueCustomToast.showToast(KucunJActivity.this, R.drawable.toast_sucess, "上报成功！");
                    // RESULT_OK, so the caller can tell the report succeeded.
                    setResult(-1);
                    finish();
                    break;
                case 5:
                    //上报失败
                    ClueCustomToast.showToast(KucunJActivity.this, R.drawable.toast_warn, "上报失败！");
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kucun);
        TranslucentUtils.setColor(this);  //透明状态栏
        // Read before the views; its size is logged right away.
        lists2= (List<StockList>) getIntent().getSerializableExtra("list");
        Log.i("list2size",""+lists2.size());
        // 0 when the extra is missing; sent as Member_ID in the request.
        Member_ID = getIntent().getIntExtra("Member_Id", 0);
        back= (ImageView) findViewById(R.id.back);
        kehu= (TextView) findViewById(R.id.kehu);
     kehu.setText(getIntent().getStringExtra("Member_Name"));
        mlist= (ListView) findViewById(R.id.mlist);
        commit= (Button) findViewById(R.id.commit);
        mLin= (LinearLayout) findViewById(R.id.mLin);

        list.clear();
        lists.clear();
        ed.clear();
        CompetingManager competingManager=CompetingManager.getInstance(this);
        list=competingManager.getCompeteProduct();
        for(int i=0;i<list.size();i++){
            // Same row layout as the own-product stock screen, added to mLin at the end of the
            // iteration.
            LinearLayout kh= (LinearLayout) getLayoutInflater().inflate(R.layout.item_kucun,null);
            TextView distributor_name= (TextView)kh. findViewById(R.id.distributor_name);
            final EditText distributor_choose= (EditText) kh.findViewById(R.id.distributor_choose);
            final TextView unit= (TextView) kh.findViewById(R.id.unit);

            unit.setText(list.get(i).getUnit_Name());
            LinearLayout linearLayout= (LinearLayout) kh.findViewById(R.id.set_unit);
            View top_line=kh.findViewById(R.id.top_line);
            // Only the first row keeps its top divider visible.
            if(i==0){
                top_line.setVisibility(View.VISIBLE);
            }else {
                top_line.setVisibility(View.GONE);
            }final int j=i;
            // j is the row index captured for the listener, used to update lists.get(j) when a
            // unit is picked.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showChoeseUnit(unit,j);
                }
            });
            StockList stockList=new StockList();
            stockList.setProduct_ID(list.get(i).getID());
            stockList.setProduct_Name(list.get(i).getName());
            // Starts from the competing product's own unit; a matching earlier entry replaces it.
            stockList.setUnit_ID(list.get(i).getUnit_ID());
            distributor_choose.setText("");
            // First entry with the same product name wins. Example: an entry "Brand X" with
            // quantity 3 and unit ID 2 fills "3", sets unit ID 2 and shows ProductManager's name
            // for unit 2 if it has one. Quantity 0 leaves the field blank, so the row is skipped
            // at commit.
            for (int k = 0; k < lists2.size(); k++) {
                if (lists2.get(k).getProduct_Name().equals(list.get(i).getName())) {
                    if(lists2.get(k).getQuantity().intValue() != 0) {
                        distributor_choose.setText("" + lists2.get(k).getQuantity().intValue());
                    }
                    stockList.setUnit_ID(lists2.get(k).getUnit_ID());
                    String unitName = ProductManager.getInstance(this).getUnitName(stockList.getUnit_ID());
                    if (unitName != null) {
                        unit.setText(unitName);
                    }
                    // Dropping the matched entry lets a second row with the same name take the
                    // next entry; break follows, so no element is skipped.
                    lists2.remove(k);
                    break;
                }
            }
            distributor_name.setText(""+list.get(i).getName());
            // With select-on-focus, new input overwrites the prefilled number.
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
                // Encodes each non-blank row as "productID,unitID,quantity" and joins them with
                // "#"; for example rows (7, unit 1, "10") and (9, unit 2, "4") give
                // "7,1,10#9,2,4". An all-blank screen still sends an empty string.
                String str="";
                for(int i=0;i<lists.size();i++){
                    StockList s=lists.get(i);
                    if(!ed.get(i).getText().toString().equals("")){
                        if(str.equals("")){
                            str=s.getProduct_ID()+","+s.getUnit_ID()+","+ed.get(i).getText() ;
                        }else {
                            str+= "#"+s.getProduct_ID()+","+s.getUnit_ID()+","+ed.get(i).getText() ;
                        }
                    }
                }
                getNetData(str);


            }
        });
    }
    /**
     * Packs the encoded rows into an Insert request for this member with manager, department and
     * company IDs from preferences (each 0 if absent), then calls the web service on a new thread.
     */
    private void getNetData(final String str) {
        ZJRequest<StockList>  zjRequest= new ZJRequest<>();
             StockList sl=new StockList();
        sl.setAction("Insert");
        sl.setID(0);
        sl.setManager_ID( MyApplication.preferences.getInt("galdalor_uid",0));
        sl.setDepartment_ID( MyApplication.preferences.getInt("DepartmentID",0));
        sl.setCompany_ID( MyApplication.preferences.getInt("comp_id",0));
        // Report date is today in local time, formatted yyyyMMdd.
        sl.setBelongDate(DateUtil.date2Str(new Date(System.currentTimeMillis()),"yyyyMMdd"));
        sl.setMember_ID(Member_ID);
        sl.setArray_ID(str);
        sl.setCycleType("Day");

        zjRequest.setData(sl);
        final String json = JsonUtil.toJson(zjRequest);
        // The blocking service call stays off the main thread; results come back only as handler
        // messages.
        new Thread() {
            @Override
            public void run() {
                Log.i("jsonjsonkuchun",json);
                String result = DataUtil.callWebService("SetCompeteStockItem", json);
                // A null reply, a non-zero Code or a parse failure all send message 5.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("Code");
                        Log.i("code------:",""+code);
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


    /**
     * Shows a dialog of ProductManager's units with the row's current label passed to
     * AutoRadioBUtill; OK writes the checked name into the label and stores the matching unit ID
     * in lists at position for the next commit.
     */
    private void showChoeseUnit(final TextView textView, final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View choose = LayoutInflater.from(this).inflate(R.layout.unit_popup,null);
        ImageView close = (ImageView) choose.findViewById(R.id.close);
        RadioGroup radio_group = (RadioGroup) choose.findViewById(R.id.radio_group);
        List<Unit> data=new ArrayList<>();
        data.addAll(ProductManager.getInstance(this).getproductUnits());
        new AutoRadioBUtill(radio_group,data,this,textView.getText().toString());
        TextView ok = (TextView) choose.findViewById(R.id.ok);
      // Single-element array holds the checked name so the anonymous listener can update it.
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
                        // If no button was checked the label stays as it was, yet the unit ID is
                        // still recomputed from it.
                        if(text[0]!= null && !text[0].equals("")){
                            textView.setText(text[0]);
                        }
                        // Unit ID comes from a name lookup on the label text, so it always follows
                        // what the row displays.
                        lists.get(position).setUnit_ID(ProductManager.getInstance(KucunJActivity.this).getProductUnitIdByName(textView.getText().toString()));
                        dialog.dismiss();
                        break;
                }
            }
        };
        ok.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);
    }
}
