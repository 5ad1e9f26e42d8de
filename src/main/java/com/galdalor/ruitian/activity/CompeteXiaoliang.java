/*
 * Lets the user enter sold quantities of competing products for one customer and report them to
 * the server. Each product from CompetingManager gets an inflated row holding a product name, a
 * quantity field and a unit picker. Earlier entries passed in through the "list" extra fill in the
 * quantity and unit. The lists "lists" and "ed" are filled in step with "list", so index i names
 * the same row in all three. The unit dialog writes its choice back into the row's StockList.
 * Commit joins the filled rows into one string, posts it on a background thread, and the handler
 * reports the outcome on the main thread.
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
import com.galdalor.ruitian.Util.L;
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
 * 竞品详情填写
 */
public class CompeteXiaoliang extends AppCompatActivity {
    private ImageView back;
    private TextView kehu;
    private ListView mlist;
    private Button commit;
    private LinearLayout mLin;
    /**
     * Taken from the "Member_Id" extra, defaulting to 0, and sent as the report's Member_ID.
     */
    private  int Member_ID;//客户id
    /**
     * Replaced in onCreate by the product list from CompetingManager; its order sets the row
     * order.
     */
    private List<CompeteProductList> list=new ArrayList<>();
    /**
     * One StockList per row, in row order, carrying product ID and current unit ID; commit reads
     * it and the unit dialog updates it.
     */
    private List<StockList> lists=new ArrayList<>();
    /**
     * Earlier entries from the "list" extra; matched entries are removed while rows are built.
     */
    private List<StockList> lists2=new ArrayList<>();
    /**
     * Quantity fields in row order; ed.get(i) belongs with lists.get(i).
     */
    private List<EditText> ed = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compete_xiaoliang);
        TranslucentUtils.setColor(this);
        lists2= (List<StockList>) getIntent().getSerializableExtra("list");
        Member_ID=getIntent().getIntExtra("Member_Id",0);
        back= (ImageView) findViewById(R.id.back);
        kehu= (TextView) findViewById(R.id.kehu);
        kehu.setText(getIntent().getStringExtra("Member_Name"));
        mlist= (ListView) findViewById(R.id.mlist);
        commit= (Button) findViewById(R.id.commit);
        mLin= (LinearLayout) findViewById(R.id.mLin);
        list.clear();
        lists.clear();
        ed.clear();
        CompetingManager productManager = CompetingManager.getInstance(CompeteXiaoliang.this);
        list=productManager.getCompeteProduct();
            // Each product gets one row, one StockList and one EditText, added in the same order
            // so that their indexes stay aligned.
            for (int i = 0; i <list.size() ; i++) {
                final LinearLayout kh = (LinearLayout) getLayoutInflater().inflate(R.layout.item_kucun, null);
                TextView distributor_name= (TextView) kh.findViewById(R.id.distributor_name);
                EditText distributor_choose= (EditText) kh.findViewById(R.id.distributor_choose);
                final TextView unit= (TextView) kh.findViewById(R.id.unit);
                unit.setText(list.get(i).getUnit_Name());
                LinearLayout linearLayout=(LinearLayout)kh.findViewById(R.id.set_unit);
                View top_line=kh.findViewById(R.id.top_line);
                // Only the first row shows its top divider.
                if(i==0){
                    top_line.setVisibility(View.VISIBLE);
                }else{
                    top_line.setVisibility(View.GONE);
                }
                // The loop index is copied to a final local so the click listener can pass the row
                // position to the dialog.
                final int j=i;
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showChoeseUnit(unit, j);//弹出单位选择对话框
                    }
                });
                // The unit starts as the product's default and is overridden below when an earlier
                // entry matches.
                StockList stockList=new StockList();
                stockList.setProduct_ID(list.get(i).getID());
                stockList.setProduct_Name(list.get(i).getName());
                stockList.setUnit_ID(list.get(i).getUnit_ID());
                distributor_choose.setText("");
                // Matches by product name and uses only the first hit; removing that hit means it
                // cannot fill a second row with the same name.
                for (int k=0;k<lists2.size();k++){
                    if(lists2.get(k).getProduct_Name().equals(list.get(i).getName())){
                        // A stored quantity of 0 leaves the field empty, so that row is left out
                        // on commit unless the user types a value.
                        if(lists2.get(k).getQuantity().intValue()!=0){
                            distributor_choose.setText(lists2.get(k).getQuantity().intValue()+"");
                        }
                        stockList.setUnit_ID(lists2.get(k).getUnit_ID());
                        // The label changes only when the stored unit ID resolves to a name, so
                        // otherwise the product's default unit name stays on screen.
                        String unitName = ProductManager.getInstance(this).getUnitName(stockList.getUnit_ID());
                        if (unitName != null) {
                            unit.setText(unitName);
                        }
                        lists2.remove(k);
                        break;
                    }
                }
                distributor_name.setText(list.get(i).getName()+"");
                // The existing value is selected so that typing replaces it rather than adding to
                // it.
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
                // Rows with an empty field are skipped and the rest are joined as
                // "product,unit,quantity" with "#" between them. For example, products 11 (unit 2,
                // "5"), 12 (empty) and 13 (unit 4, "3") give "11,2,5#13,4,3". If every field is
                // empty, the empty string is still sent.
                String data="";
                for (int i=0;i<lists.size();i++){
                    StockList stockList=lists.get(i);
                    if(!ed.get(i).getText().toString().equals("")){
                        if(data.equals("")){
                            data=stockList.getProduct_ID()+","+stockList.getUnit_ID()+","+ed.get(i).getText();
                        }else{
                            data=data+"#"+stockList.getProduct_ID()+","+stockList.getUnit_ID()+","+ed.get(i).getText();
                        }
                    }
                }
                L.e("数据："+data);
                getNetData(data);
            }
        });
    }
    /**
     * 上报
     * @param array_ID 产品
     */
    private void getNetData(String array_ID) {
        // Wraps a single Insert record stamped with today's date as yyyyMMdd, the user, department
        // and company from preferences, and the customer ID.
        ZJRequest<StockList> request=new ZJRequest<>();
        StockList stockList=new StockList();
        stockList.setAction("Insert");//添加
        stockList.setID(0);//无
        stockList.setManager_ID(MyApplication.preferences.getInt("galdalor_uid",0));//员工ID
        stockList.setDepartment_ID(MyApplication.preferences.getInt("DepartmentID",0));//部门ID
        stockList.setCompany_ID(MyApplication.preferences.getInt("comp_id",0));//公司ID
        stockList.setBelongDate(DateUtil.date2Str(new Date(System.currentTimeMillis()),"yyyyMMdd"));//时间
        stockList.setMember_ID(Member_ID);//客户ID
        stockList.setArray_ID(array_ID);//产品 例1,1,1#2,2,2
        stockList.setCycleType("Day");//日上报
        request.setData(stockList);//设置请求内容
        final String json= JsonUtil.toJson(request);//生成JSON
        // The web service call is blocking, so it runs off the main thread, and the outcome comes
        // back through mHandler.
        Thread thread=new Thread(){
            @Override
            public void run() {
                Log.i("XIAOLIANG_JSON",json);
                String result=DataUtil.callWebService("SetCompeteSaleItem",json);
                // A null reply, a non-zero Code, or a reply that does not parse as JSON all post
                // message 5. Only Code 0 posts 0.
                if(result!=null){
                    Log.i("xiaoliang_result",""+result);
                    try {
                        JSONObject object=new JSONObject(result);
                        int code=object.getInt("Code");
                        Log.i("code------:",""+code);
                        if(code==0){
                            mHandler.sendEmptyMessage(0);
                        }else{
                            mHandler.sendEmptyMessage(5);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(5);
                    }
                }else{
                    mHandler.sendEmptyMessage(5);
                }
            }
        };
        thread.start();
    }

    /**
     * Created on the main thread, so it runs toasts and finish() there. What 0 shows success,
     * returns -1 (RESULT_OK) and closes; what 5 only shows a failure toast and keeps the screen
     * open.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    ClueCustomToast.showToast(CompeteXiaoliang.this,R.drawable.toast_sucess,"上报成功！");
                    setResult(-1);
                    finish();
                    break;
                case 5:
                    ClueCustomToast.showToast(CompeteXiaoliang.this,R.drawable.toast_warn,"上报失败！");
                    break;
            }
        }
    };
    /**
     * 弹出单位选择对话框
     * @param textView 单位值
     * @param position 位置
     */
    private void showChoeseUnit(final TextView textView, final int position) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View view= LayoutInflater.from(this).inflate(R.layout.unit_popup,null);
        ImageView close= (ImageView) view.findViewById(R.id.close);
        RadioGroup radioGroup= (RadioGroup) view.findViewById(R.id.radio_group);
        List<Unit> items=new ArrayList<>();
        items.addAll(ProductManager.getInstance(this).getproductUnits());//获取产品的单位
        new AutoRadioBUtill(radioGroup,items,this,textView.getText().toString());
        TextView ok= (TextView) view.findViewById(R.id.ok);
        // The checked button's text is kept in a one-element array because the anonymous listener
        // can only capture effectively final locals.
        final String[] text = new String[1];
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton tempButton = (RadioButton) radioGroup.findViewById(i);
                text[0] = tempButton.getText().toString();
            }
        });
        final AlertDialog dialog=builder.setView(view).create();
        dialog.show();
        View.OnClickListener onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.close:
                        dialog.dismiss();
                        break;
                    case R.id.ok:
                        // With nothing chosen, the label stays as it was, but the unit ID is still
                        // looked up again from the label text.
                        if(text[0] !=null){
                            if(!text[0].equals("")){
                                textView.setText(text[0]);
                            }
                        }
                        lists.get(position).setUnit_ID(ProductManager.getInstance(CompeteXiaoliang.this).getProductUnitIdByName(textView.getText().toString()));
                        dialog.dismiss();
                        break;
                }
            }
        };
        ok.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);
    }
}
