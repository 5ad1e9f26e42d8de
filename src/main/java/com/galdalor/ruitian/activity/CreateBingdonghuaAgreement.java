/*
 * Shows a form for creating a member agreement whose type is fixed in sendVisited. The user picks
 * products, an asset (by search or QR scan), a payment unit, dates and up to six photos. On commit
 * the photos are uploaded one at a time before the agreement is posted. mHandler drives this as a
 * small state machine: message 101 either starts the next photo (105 compresses, 107 uploads,
 * onUpLoadResult sends 101 again) or calls sendVisited, which ends in 109 or 106. imageList,
 * path_serve and upimageIndex are shared by the grid's delete handler and this loop, and the
 * GetAsset and SetMemberAgreement calls run on new threads that report back only through mHandler.
 */
package com.galdalor.ruitian.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.TakePhotoGridViewAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.Base64Util;
import com.galdalor.ruitian.Util.ClueCustomToast;
import com.galdalor.ruitian.Util.Constant;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.DateUtil;
import com.galdalor.ruitian.Util.ImagPagerUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.PhotoHelp;
import com.galdalor.ruitian.Util.StringUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ViewHolder;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.ZxingScan.CaptureActivity;
import com.galdalor.ruitian.manager.ProductManager;
import com.galdalor.ruitian.model.AssetModel;
import com.galdalor.ruitian.model.CallSystemApp;
import com.galdalor.ruitian.model.MemberAgreementModel;
import com.galdalor.ruitian.model.Order_GoodsList;
import com.galdalor.ruitian.task.UpLoadFileTask;
import com.galdalor.ruitian.task.UpLoadImgSignText;
import com.galdalor.ruitian.widget.MyGridView;
import com.galdalor.ruitian.widget.WheelViewDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements UpLoadFileTask.OnUpLoadResult so that upLoadDataToNet can register the activity
 * itself as the receiver of each photo upload result.
 */
public class CreateBingdonghuaAgreement extends BaseActivity implements View.OnClickListener, UpLoadFileTask.OnUpLoadResult{

    private ImageView back, setStartDate, setEndDate;
    private TextView startDate,unit, endDate;
    private TextView kehu;//客户
    private TextView icc;//所属设备

    //图片上传
    private TakePhotoGridViewAdapter takePhotoGridViewAdapter;
    private List<String> imageList = new ArrayList<String>();
    private ImageView imageView1, imageView2, imageView3, imageView4;
    private ImageView choese_unit,choese_icc,choese_gooods;//选择单位、设备、产品
    private TextView set_goods;//选择产品
    private MyGridView addPics;//图片
    /**
     * Target file of the pending camera shot, read back in onActivityResult and kept across
     * recreation through onSaveInstanceState.
     */
    private String path;

    private TextView lv_serch;
    private LinearLayout saomiao;

    private MyAdapter myAdapter;
    /**
     * Holds the raw result of the latest product search; getGoods replaces this reference, so the
     * adapter is bound to dLists instead.
     */
    private List<Order_GoodsList> dList;//产品list
    /**
     * The list MyAdapter displays; handler message 3 refills it from dList in place, so the
     * adapter keeps the same list object.
     */
    private List<Order_GoodsList> dLists = new ArrayList<>();//产品list
    /**
     * IDs of the products ticked in the product dialog, compared with equals in the toggle, submit
     * and isGoodsChecked loops.
     */
    private List<Integer> goods = new ArrayList<>();//已选择产品
    /**
     * Last asset returned by GetAsset, written on the worker thread in getAsset and read when the
     * user taps the result row.
     */
    private AssetModel assetModel;//选择asset

    //创建冰冻化协议控件
    private EditText num;
    private EditText palce_goup,palce_floor,palce_loc,palce_locDe;
    private EditText price;
    private EditText PayDesc;
    private EditText mNote;
    /**
     * Member_Id and Member_Name come from the launching intent; Member_Id is 0 when the extra is
     * missing.
     */
    private int Member_Id;
    private String Member_Name;
    /**
     * Stays 0 until an asset is chosen in showAsset or supplied by the edit-mode intent, and is
     * sent as is in sendVisited.
     */
    private int Asset_ID = 0;
    private String Asset_Name = "";
    private Button commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // path is restored before anything else so a photo taken while the activity was recreated
        // can still be found in onActivityResult.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        setContentView(R.layout.activity_create_bingdonghuaagrement);
        TranslucentUtils.setColor(this);
        // The member fields are read before initView because initView writes Member_Name into the
        // customer label.
        Member_Id=getIntent().getIntExtra("Member_Id",0);
        Member_Name=getIntent().getStringExtra("Member_Name");
        initView();
        // initData must run before initEvent: initEvent registers the delete callback on
        // takePhotoGridViewAdapter, which initData creates.
        initData();
        initEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending photo path so it survives a recreation of the activity while the
        // camera app is in front.
        outState.putString("path", path);
    }

    /**
     * Binds the widgets and creates the empty asset model and product lists; myAdapter is given
     * dLists so later in-place refills show up without rebinding.
     */
    void initView() {
        back = (ImageView)findViewById(R.id.back);
        setStartDate = (ImageView)findViewById(R.id.set_start_date);
        setEndDate = (ImageView)findViewById(R.id.set_end_date);
        startDate = (TextView) findViewById(R.id.start_date);
        endDate = (TextView) findViewById(R.id.end_date);
        kehu = (TextView)findViewById(R.id.kehu);
        kehu.setText(Member_Name);
        icc = (TextView) findViewById(R.id.icc);
        choese_icc = (ImageView)findViewById(R.id.choese_icc);

        imageView1 = (ImageView)findViewById(R.id.image1);
        imageView2 = (ImageView)findViewById(R.id.image2);
        imageView3 = (ImageView)findViewById(R.id.image3);
        imageView4 = (ImageView)findViewById(R.id.image4);

        choese_gooods = (ImageView)findViewById(R.id.choese_gooods);

        set_goods = (TextView)findViewById(R.id.set_goods);
        addPics = (MyGridView)findViewById(R.id.addPics);

        unit = (TextView) findViewById(R.id.unit);
        choese_unit = (ImageView)findViewById(R.id.set_unit);
        //提交协议按钮
        commit = (Button)findViewById(R.id.commit);

        //创建协议属性
        num = (EditText)findViewById(R.id.num);
        palce_goup = (EditText)findViewById(R.id.palce_goup);
        palce_floor = (EditText)findViewById(R.id.palce_floor);
        palce_loc = (EditText)findViewById(R.id.palce_loc);
        price = (EditText)findViewById(R.id.price);
        PayDesc = (EditText)findViewById(R.id.PayDesc);
        mNote = (EditText)findViewById(R.id.mNote);
        palce_locDe = (EditText)findViewById(R.id.palce_locDe);

        assetModel = new AssetModel();
        dList = new ArrayList<Order_GoodsList>();
        myAdapter = new MyAdapter(dLists);

    }

    /**
     * Wires every clickable view to onClick and sets up the photo grid's delete, tap and
     * long-press behaviour.
     */
    void initEvent() {
        back.setOnClickListener(this);
        setStartDate.setOnClickListener(this);
        setEndDate.setOnClickListener(this);
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        imageView4.setOnClickListener(this);
        choese_gooods.setOnClickListener(this);
        choese_unit.setOnClickListener(this);
        choese_icc.setOnClickListener(this);
        icc.setOnClickListener(this);
        set_goods.setOnClickListener(this);
        commit.setOnClickListener(this);
        unit.setOnClickListener(this);
        // Keeps imageList and path_serve aligned. Example: three photos with two uploaded
        // (upimageIndex 2); deleting position 0 drops its server path and lowers the index to 1,
        // which now points at the former third photo. Deleting position 2 leaves path_serve and
        // the index alone.
        takePhotoGridViewAdapter.setDeleteOnclick(new TakePhotoGridViewAdapter.DeleteOnclick() {
            @Override
            public void deleteOnclick(int position) {
                imageList.remove(position);
                if (position < upimageIndex) {
                    path_serve.remove(position);
                    upimageIndex--;
                }
                takePhotoGridViewAdapter.cancelDeletebutton();
                takePhotoGridViewAdapter.notifyDataSetChanged();
            }
        });


        addPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid accepts at most six photos; below that limit a tap on the position
                // equal to the list size is treated as the add cell.
                if (imageList.size() < 6) {
                    if (position == imageList.size()) {//点击图片位置为+
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            try {
                                File sdir = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/img/");
                                if (!sdir.exists())
                                    sdir.mkdirs();
                                // A timestamped file name keeps every shot in the shared folder
                                // unique, and the path field carries it to onActivityResult.
                                path = sdir.getPath() + "/" + System.currentTimeMillis() + ".jpg";

                                CallSystemApp.callCamera(CreateBingdonghuaAgreement.this, path);

                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(CreateBingdonghuaAgreement.this,"没有找到储存目录", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(CreateBingdonghuaAgreement.this, "没有储存卡", Toast.LENGTH_LONG).show();
                        }
                    } else {//查看大图
                       ImagPagerUtil imagPagerUtil=new ImagPagerUtil(CreateBingdonghuaAgreement.this, imageList, position);
                        imagPagerUtil.show();
                    }
                } else {
                    // Once six photos are present, every tap opens the full-size pager at the
                    // tapped photo.
                    ImagPagerUtil imagPagerUtil=new ImagPagerUtil(CreateBingdonghuaAgreement.this, imageList, position);
                    imagPagerUtil.show();
                }
            }
        });

        addPics.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                takePhotoGridViewAdapter.showDeletebutton();
                // Returning true consumes the long press, so the same touch does not also trigger
                // the item click handler.
                return true;
            }
        });

    }

    /**
     * Creates the photo adapter, fills the default date range of today to one month later, and
     * pre-fills the form in edit mode.
     */
    void initData() {

        takePhotoGridViewAdapter = new TakePhotoGridViewAdapter(this, imageList);
        addPics.setAdapter(takePhotoGridViewAdapter);
        //获取当前时间
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added before display.
        int month = c.get(Calendar.MONTH)+1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        String data = DateUtil.date2Str(new Date(System.currentTimeMillis()), "yyyy年MM月dd日");
        startDate.setText(year+"年"+formatDate(month)+"月"+formatDate(day)+"日");
        Date date = new Date(System.currentTimeMillis()+1000*60*60*24*31);
        // Calendar clamps the day when the next month is shorter, e.g. a start on day 31 gives an
        // end on day 30 of a 30-day month.
        c.add(Calendar.MONTH, 1);
        endDate.setText(c.get(Calendar.YEAR) + "年" + formatDate(c.get(Calendar.MONTH) + 1) + "月" + formatDate(c.get(Calendar.DAY_OF_MONTH)) + "日");

        //修改操作
        Intent i=getIntent();
        // The xq extra switches to edit mode, which copies the stored values back into the fields;
        // the dates keep their defaults.
        if(i.hasExtra("xq")){
            Asset_ID=i.getIntExtra("Asset_ID",0);
            set_goods.setText(i.getStringExtra("product"));
            num.setText(i.getStringExtra("num"));


            // Undoes the place format built in sendVisited. For "冰机2组3层 * 1.5米，位置：门口", splitting
            // on 组 gives "冰机2", and splitting that on 冰机 gives "2" as the group. Without a group
            // value the split has one part, so the field is cleared.
            if (i.getStringExtra("place").split("组")[0].split("冰机").length<=1){

                palce_goup.setText("");
            }else
                palce_goup.setText(i.getStringExtra("place").split("组")[0].split("冰机")[1]);

            // Same example: the part before 层 is "冰机2组3", and its piece after 组 gives floor "3".
            palce_floor.setText(i.getStringExtra("place").split("层")[0].split("组")[1]);
            // Same example: the part before 米 is "冰机2组3层 * 1.5", and its third space-separated
            // piece gives "1.5".
            palce_loc.setText(i.getStringExtra("place").split("米")[0].split(" ")[2]);

            // The regex accepts either an ASCII or a full-width comma before the location label,
            // so "门口" is extracted in both forms.
            if (i.getStringExtra("place").split("米[,，]位置：").length<=1){
                palce_locDe.setText("");
            }else
                palce_locDe.setText(i.getStringExtra("place").split("米[,，]位置：")[1]);

            price.setText(i.getStringExtra("price"));
            unit.setText(i.getStringExtra("paycycle"));
            PayDesc.setText(i.getStringExtra("paydesc"));
            mNote.setText(i.getStringExtra("note"));
            icc.setText(i.getStringExtra("Asset_Name"));
        }
    }

    /**
     * Opens a picker at today's date, not at the date already shown, and writes the choice without
     * zero padding, e.g. month 3 day 5 as 3月5日.
     */
    void getDate(TextView textView) {
        Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                textView.setText(year+"年"+(monthOfYear+1)+"月"+dayOfMonth+"日");
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Central click dispatcher; paired IDs (a label and its icon) open the same dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.commit:
                // Commit requires goods, asset, count, the three place parts, the location detail,
                // the payment description and a price that StringUtil.isPrice accepts; note and
                // unit are not checked here.
                if (set_goods.getText().toString().isEmpty() ||icc.getText().toString().isEmpty() || num.getText().toString().isEmpty() || palce_goup.getText().toString().isEmpty()
                        || palce_floor.getText().toString().isEmpty() || palce_loc.getText().toString().isEmpty()
                        || price.getText().toString().isEmpty() || !StringUtil.isPrice(price.getText().toString()) || PayDesc.getText().toString().isEmpty()||palce_locDe.getText().toString().isEmpty() ){

                    showToast(false, "请补全资料");

                }else {
                    // Starts the upload-then-submit loop in mHandler instead of submitting
                    // directly, so pending photos go first.
                    mHandler.sendEmptyMessage(101);
                }
                break;
            case R.id.set_goods:
            case R.id.choese_gooods:
                showChoeseMaterialDialog();
                break;
            case R.id.set_start_date:
                getDate(startDate);
                break;
            case R.id.set_end_date:
                getDate(endDate);
                break;
            case R.id.icc:
            case R.id.choese_icc:
                showAsset();
                break;
            case R.id.unit:
            case R.id.set_unit:
                showChoeseUnit();
                break;


        }
    }

    /**
     * Lets the user choose the payment cycle unit from three radio options and writes the choice
     * back into unit.
     */
    private void showChoeseUnit() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.disaplay_choese_unti,null);
        ImageView close = (ImageView) mView.findViewById(R.id.close);
        RadioGroup radioGroup = (RadioGroup) mView.findViewById(R.id.radio_group);
        RadioButton radioButton1 = (RadioButton) mView.findViewById(R.id.radio_button1);
        RadioButton radioButton2 = (RadioButton) mView.findViewById(R.id.radio_button2);
        RadioButton radioButton3 = (RadioButton) mView.findViewById(R.id.radio_button3);
        TextView ok = (TextView) mView.findViewById(R.id.ok);

        // Pre-selects the radio button that matches the unit text now shown; any other text leaves
        // all three unchecked.
        if(unit.getText().equals("月")){
            radioButton1.setChecked(true);
        }else if(unit.getText().equals("年")){
            radioButton2.setChecked(true);
        }else if(unit.getText().equals("季")){
            radioButton3.setChecked(true);
        }
        AlertDialog dialog= builder.setView(mView).create();
        dialog.show();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.close:
                        dialog.dismiss();
                        break;
                    case R.id.ok:
                        // If no button is checked, OK only closes the dialog and unit keeps its
                        // old text.
                        if(radioGroup.getCheckedRadioButtonId()==R.id.radio_button1){
                            unit.setText("月");
                        }else if(radioGroup.getCheckedRadioButtonId()==R.id.radio_button2){
                            unit.setText("年");
                        }else if(radioGroup.getCheckedRadioButtonId()==R.id.radio_button3){
                            unit.setText("季");
                        }
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };

        ok.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);
    }

    /**
     * Product picker in a WheelViewDialog; it reuses myAdapter and dLists, so earlier search
     * results and ticks are still there when it reopens.
     */
    private void showChoeseMaterialDialog() {


        View mView = getLayoutInflater().inflate(R.layout.search_product,null);
        EditText search_text = (EditText) mView.findViewById(R.id.search_text);
        TextView btn_cancel_search= (TextView) mView.findViewById(R.id.btn_cancel_search);
        ListView mListView = (ListView) mView.findViewById(R.id.p_list);
        mListView.setAdapter(myAdapter);
        Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
        final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row toggles its ID: a match is removed and the method returns early,
                // otherwise the ID is added.
                for(int i = 0;i<goods.size();i++){
                    if(goods.get(i).equals(dLists.get(position).getID())){
                        goods.remove(i);
                        myAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                goods.add(dLists.get(position).getID());
                myAdapter.notifyDataSetChanged();
            }
        });
        ImageView closs = (ImageView) mView.findViewById(R.id.close);
        closs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wheelViewDialog.dismiss();
            }
        });
        btn_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The search button runs getGoods with the typed text, even when that text is
                // empty.
                getGoods(search_text.getText().toString());

            }
        });
        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the names of ticked items in dLists order, joined with commas. Example:
                // ticks {7, 3} over rows [3:A, 7:B] give "A,B" once the trailing comma is cut.
                String good="";
                for(int j = 0;j<dLists.size();j++){
                    for(int i=0;i<goods.size();i++){
                        if(goods.get(i).equals(dLists.get(j).getID())){
                            good=good+dLists.get(j).getName()+",";
                        }
                    }
                }
                if (good.length()>0){
                    good=good.substring(0,good.length()-1);
                }
                set_goods.setText(good);
                wheelViewDialog.dismiss();
            }
        });

        wheelViewDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Clears the ticks and the previous results, replaces dList with ProductManager's matches in
     * the calling thread, then lets message 3 copy them into the adapter's list.
     */
    private void getGoods(String s) {
        goods.clear();
        dList.clear();
        ProductManager productManager = ProductManager.getInstance(this);
        dList = productManager.searchGoodsLists(s);
        mHandler.sendEmptyMessage(3);
    }

    /**
     * Asset picker. lv_serch and saomiao are kept in fields so handler message 4 can show the
     * found asset name in lv_serch.
     */
    private void showAsset(){
        View mView = getLayoutInflater().inflate(R.layout.activity_search_asset, null);
        EditText search_text = (EditText) mView.findViewById(R.id.search_text);
        lv_serch = (TextView) mView.findViewById(R.id.lv_serch);
        saomiao = (LinearLayout) mView.findViewById(R.id.saomiao);
        TextView btn_cancel_search = (TextView) mView.findViewById(R.id.btn_cancel_search);
        final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);

        lv_serch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                wheelViewDialog.dismiss();
                // Tapping the result row commits the last fetched asset into Asset_ID, Asset_Name
                // and the icc label.
                Asset_ID = assetModel.getID();
                Asset_Name = assetModel.getName();
                icc.setText(Asset_Name);
            }
        });
        saomiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateBingdonghuaAgreement.this, CaptureActivity.class);
                // Request code 101 routes the scanned text back to getAsset through
                // onActivityResult.
                startActivityForResult(intent, 101);
            }
        });

        ImageView closs = (ImageView) mView.findViewById(R.id.close);
        closs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wheelViewDialog.dismiss();
            }
        });

        btn_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty keyword does not trigger a request.
                if (search_text.getText()!=null && search_text.getText().toString().length()>0){
                    getAsset(search_text.getText().toString());
                }

            }
        });

        wheelViewDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Looks up an asset by keyword or scanned text for the stored company. The reply is parsed on
     * a worker thread, and only mHandler messages reach the UI.
     */
    private void getAsset(String s) {
        ZJRequest<String> zjRequest = new ZJRequest<String>();
        zjRequest.setKeywords(s);
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 0));
        final String json = JsonUtil.toJson(zjRequest);
        com.galdalor.ruitian.Util.LogUtil.e("(获取设备详情)json:", json);
        new Thread() {
            public void run() {
                try {
                    //连接服务返回json数据
                    String jsonString = DataUtil.callWebService("GetAsset", json);
                    com.galdalor.ruitian.Util.LogUtil.e("(获取设备详情)jsonString:", jsonString);
                    if (jsonString != null) {
                        Type type = new TypeToken<ZJResponse<AssetModel>>() {
                        }.getType();
                        ZJResponse<AssetModel> zjResponse = JsonUtil.fromJson(jsonString, type);
                        Message message = new Message();
                        // Code 0 is success: the model is stored before message 4 is sent, so the
                        // handler reads the new value. Any other code sends the server's
                        // description with message 2.
                        if (zjResponse.getCode() == 0) {
                            //赋值
                            assetModel = zjResponse.getResult();

                            message.what = 4;
                            mHandler.sendMessage(message);

                        } else {
                            message.what = 2;
                            message.obj = zjResponse.getDesc();
                            mHandler.sendMessage(message);
                        }
                    } else {
                        // A null reply and any exception both end in message 2 with the same
                        // failure text.
                        mHandler.obtainMessage(2, "获取设备信息失败").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(2, "获取设备信息失败").sendToTarget();
                }
            }
        }.start();

    }

    //选择获取图片方式对话框
    private void showDialog() {
        // Index 0 takes a photo into a new timestamped file, as the grid's add cell does; any
        // other choice picks from the gallery with request 120.
        String[] items = { "相机", "相册" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择获取图片方式");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        try {
                            File sdir = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/img/");
                            if (!sdir.exists())
                                sdir.mkdirs();
                            path = sdir.getPath() + "/" + System.currentTimeMillis() + ".jpg";

                            CallSystemApp.callCamera(CreateBingdonghuaAgreement.this, path);

                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(CreateBingdonghuaAgreement.this,"没有找到储存目录", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(CreateBingdonghuaAgreement.this, "没有储存卡", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, 120);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 处理拍照、相册选图和扫描二维码的返回结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        L.i("resultCode=="+resultCode+"requestCode=="+requestCode);
        // Only successful results are handled; super.onActivityResult runs in every case.
        if (resultCode==RESULT_OK)
        {
            switch (requestCode){
                case 100:
                    // Request 100 expects the photo already written to path; a missing file or one
                    // of 10 bytes or fewer is skipped, but the grid is refreshed anyway.
                    File f = new File(path);
                    if (f.exists() && f.length() >10) {
                        imageList.add("file://" + path);
                    }
                    takePhotoGridViewAdapter.notifyDataSetChanged();
                    break;
                case 120:
                    if (data != null) {
                        // Gallery results are kept as the URI string, not as a file path.
                        imageList.add(data.getData()+"");
                        takePhotoGridViewAdapter.notifyDataSetChanged();
                    }
                    break;
                case 101:
                    // Scanner results carry the decoded text in the "text" extra, which is used as
                    // the asset search keyword.
                    getAsset(data.getStringExtra("text"));
                    break;
            }
        }
        super.onActivityResult(requestCode,resultCode,data);

    }

    /**
     * Returns the DATA column of the first row the content resolver finds for the URI, or null
     * when the query has no rows.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    private void upLoadDataToNet(String path, boolean isImage) {

        // The company ID as text is sent as the upload flag, together with the module name "Visit"
        // and a timestamped file name.
        int CompanyID = MyApplication.getInstance().getCompanyID();
        String flag = CompanyID + "";
        String ModulePage = "Visit";
        String picData = "";
        try {
            // An encoding exception is only logged, and the upload still goes ahead with picData
            // as initialised.
            picData = Base64Util.encodeBase64File(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UpLoadImgSignText upLoadImgSignText = new UpLoadImgSignText(picData, ModulePage, System.currentTimeMillis() + ".jpg", flag, "");
        // The result comes back through onUpLoadResult on this activity, which moves the upload
        // loop on.
        upLoadImgSignText.setUpLoadResult(this);
        new Thread(upLoadImgSignText).start();

    }

    /*Handler*/
    public Handler mHandler = new Handler() {
        // Runs on the main thread and handles every state of the asset search, product search,
        // photo upload and submission flows.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Failure with a message: hides the loading indicator, shows a custom toast and
                // logs the text.
                case 2:
                    ProgressBar_Loading.dismiss(CreateBingdonghuaAgreement.this);
                    showCustomToast((String) msg.obj, false);
                    com.galdalor.ruitian.Util.LogUtil.e("TAGS", (String) msg.obj);
                    break;
                // dLists is cleared even when the search returned null, so the list then shows
                // nothing.
                case 3:
                    dLists.clear();
                    if (dList != null) {
                        dLists.addAll(dList);
                        myAdapter.notifyDataSetChanged();
                    }
                    break;
                case 4:
                    if (lv_serch != null) {
                        lv_serch.setText(assetModel.getName());
                    }
                    break;
                // Loop test: photos remain while upimageIndex is below the list size. Example:
                // with two photos this runs three times, uploading index 0, then 1, then calling
                // sendVisited once the index reaches 2.
                case 101:
                    if (imageList.size() > 0 && upimageIndex < imageList.size()) {
                        mHandler.sendEmptyMessage(105);
                    } else {
                        pDialog = ProgressDialog.show(CreateBingdonghuaAgreement.this, "请等待", "正在提交数据...", true);
                        sendVisited();
                    }
                    break;
                case 102:
                    /*提交数据*/
                        pDialog = ProgressDialog.show(CreateBingdonghuaAgreement.this, "请等待", "正在提交数据...", true);
                        sendVisited();
                    break;
                case 105:
                    // Reuses the progress dialog across photos and only updates its counter, shown
                    // one-based, e.g. "2" while index 1 is in progress.
                    if (pDialog == null || !pDialog.isShowing()) {
                        pDialog = ProgressDialog.show(CreateBingdonghuaAgreement.this, "请等待", "正在上传图片" + (upimageIndex + 1) + "...", true);
                        pDialog.setCancelable(false);
                        pDialog.show();
                    } else if (pDialog.isShowing()) {
                        pDialog.setMessage("正在上传图片" + (upimageIndex + 1) + "...");
                    }
                    //开始压缩上传
                    new Thread() {
                        @Override
                        public void run() {
                            // Each compressed copy gets a timestamped name under
                            // Constant.SAVE_IMG_PATH, so the original file is left untouched.
                            String compressPath = Constant.SAVE_IMG_PATH + File.separator + System.currentTimeMillis() + ".jpg";
                            try {

                                L.e("PicturePath:" + imageList.get(upimageIndex).replace("file://", ""));
                                File file = PhotoHelp.compressImage(imageList.get(upimageIndex).replace("file://", ""), compressPath);
                                Message msg = new Message();
                                msg.obj = file;
                                msg.what = 107;
                                mHandler.sendMessage(msg);
                            } catch (Exception e) {
                                mHandler.sendEmptyMessage(106);
                                L.e("图片解压失败！");
                                pDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    break;
                // Common end of a failed compression, upload or submission: closes the dialog and
                // warns the user.
                case 106:
                    /*上传或提交失败*/
                    pDialog.dismiss();
                    showToast(false, "失败！");
                    break;
                case 107:
                    //执行上传
                    File file = (File) msg.obj;
                    // Hands the compressed file to upLoadDataToNet; the loop continues only when
                    // onUpLoadResult fires.
                    upLoadDataToNet(file.getAbsolutePath(), true);
                    break;
                case 109:
                    showToast(true, "冰冻化协议提交成功！");
                    pDialog.dismiss();
                    // RESULT_OK tells the launching screen that an agreement was created before
                    // this screen closes.
                    CreateBingdonghuaAgreement.this.setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    };

    /**
     * Number of imageList entries already uploaded, which is also the index of the next one to
     * upload; it starts at 0 and is lowered by the delete handler.
     */
    int upimageIndex;

    @Override
    public void onUpLoadResult(String FileName, String FilePath, boolean isSuccess) {
        // On success the server path is stored and the index advanced, and message 101 then
        // decides between the next photo and submission. After the last photo the upload dialog is
        // closed, because the submit branch opens a new one.
        if (isSuccess) {
            path_serve.add(FilePath);
            if (upimageIndex == imageList.size() - 1) {
                showToast(true, "图片上传成功！");
                pDialog.dismiss();
            }
            upimageIndex++;
            mHandler.sendEmptyMessage(101);
        } else {
            L.i("------------->:上传失败");
            mHandler.sendEmptyMessage(106);
        }
    }

    /**
     * Server paths returned for uploaded photos, in upload order; sendVisited joins them into the
     * picture field.
     */
    public List<String> path_serve = new ArrayList<>();
    /**
     * One progress dialog reference shared by the upload and submit states, dismissed by messages
     * 106 and 109.
     */
    ProgressDialog pDialog;

    /**
     * Builds the insert request from the form and posts it on a worker thread, which ends with
     * message 109 on code 0 and 106 otherwise.
     */
    void sendVisited() {
        MemberAgreementModel memberAgreementModel = new MemberAgreementModel();
        //操作类型
        memberAgreementModel.setAction("Insert");
        memberAgreementModel.setType("冰冻化");

        memberAgreementModel.setMember_ID(Member_Id);
        memberAgreementModel.setMember_Name(Member_Name);

        // Digits and colons in a SimpleDateFormat pattern are copied literally, so the start
        // becomes the first second of its day and, below, the end the last second of its day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd 00:00:01");

        String time = formatter.format(DateUtil.str2Date(startDate.getText().toString(), "yyyy年MM月dd日"));
        memberAgreementModel.setBeginDate(time);
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        String time2 = formatter2.format(DateUtil.str2Date(endDate.getText().toString(), "yyyy年MM月dd日"));
        memberAgreementModel.setEndDate(time2);
        memberAgreementModel.setProduct_Name(set_goods.getText().toString());
        // num is parsed as an int here; the commit check only makes sure it is not empty.
        memberAgreementModel.setNum(Integer.parseInt(num.getText().toString()));
        // Produces the format that initData parses in edit mode, e.g. group 2, floor 3 and 1.5
        // give "冰机2组3层 * 1.5米，位置：" followed by the location text.
        memberAgreementModel.setPlace("冰机"+palce_goup.getText()+"组"+palce_floor.getText()+"层 * "+palce_loc.getText()+"米，位置："+palce_locDe.getText());
        memberAgreementModel.setPrice(Double.parseDouble(price.getText().toString()));
        memberAgreementModel.setPayCycle(unit.getText().toString());
        memberAgreementModel.setPayDesc(PayDesc.getText().toString());
        memberAgreementModel.setNote(mNote.getText().toString());
        memberAgreementModel.setAsset_ID(Asset_ID);
        memberAgreementModel.setAsset_Name(icc.getText().toString());

        memberAgreementModel.setCompany_ID(MyApplication.getInstance().preferences.getInt("comp_id", 1541));
        //当前用户信息
        memberAgreementModel.setManager_ID(MyApplication.getInstance().preferences.getInt("galdalor_uid", 0));
        memberAgreementModel.setManager_Name(MyApplication.getInstance().preferences.getString("xmpp_my_RealName", ""));
        // Joins server paths with '#', e.g. [a, b, c] becomes "a#b#c". setPicture is called on
        // each pass, so the last call holds the full string; with no photos the picture field is
        // not set.
        if (path_serve != null && path_serve.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < path_serve.size(); i++) {
                if (i == path_serve.size() - 1) {
                    sb.append(path_serve.get(i));
                } else {
                    sb.append(path_serve.get(i) + "#");
                }
                memberAgreementModel.setPicture(sb.toString());
            }
        }

        new Thread() {
            @Override
            public void run() {
                ZJRequest<MemberAgreementModel> zjRequest = new ZJRequest<MemberAgreementModel>();
                zjRequest.setData(memberAgreementModel);
                Log.i("jsonjson",JsonUtil.toJson(zjRequest) );
                String result = DataUtil.callWebService("SetMemberAgreement", JsonUtil.toJson(zjRequest));
                // A null reply counts as failure, and so does any non-zero code in the parsed
                // response.
                if (result != null) {
                    Type type = new TypeToken<ZJResponse>() {
                    }.getType();
                    ZJResponse zjResponse = JsonUtil.fromJson(result, type);
                    if (zjResponse.getCode() == 0) {
                        Log.i("resulsucces:",result+"");
                        mHandler.sendEmptyMessage(109);
                    } else {
                        mHandler.sendEmptyMessage(106);
                    }

                } else {
                    mHandler.sendEmptyMessage(106);
                }
            }
        }.start();
    }

    /**
     * 显示自定义toast
     */
    private void showToast(boolean isS, String msg) {
        // isS chooses the success icon; false shows the warning icon.
        if (isS) {
            ClueCustomToast.showToast(CreateBingdonghuaAgreement.this, R.drawable.toast_sucess, msg);
        } else {
            ClueCustomToast.showToast(CreateBingdonghuaAgreement.this, R.drawable.toast_warn, msg);
        }
    }

    /**
     * List adapter for the product picker; it keeps the list reference it was given, so changes to
     * dLists show after notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {
        private List<Order_GoodsList> mList;

        public MyAdapter(List<Order_GoodsList> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycles the row view when one is passed in, shows the product name, and shows the
            // check icon only for ticked IDs; INVISIBLE keeps the row width stable.
            final int p = i;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_distributor, viewGroup, false);
            }
            TextView mTimeView = ViewHolder.get(view, R.id.distributor_name);
            ImageView mCheckBox = ViewHolder.get(view, R.id.distributor_choose);
            mTimeView.setText(mList.get(p).getName());




            if(isGoodsChecked(mList.get(p).getID())){
                mCheckBox.setVisibility(View.VISIBLE);
            }else {
                mCheckBox.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }

    /**
     * Linear search of the ticked IDs; equals compares Integer values, which == would not do
     * reliably for boxed values outside the small cached range.
     */
    private boolean isGoodsChecked(Integer id) {
        for(int i=0;i<goods.size();i++){
            if(goods.get(i).equals(id)){
                return true;
            }
        }
        return false;
    }


}
