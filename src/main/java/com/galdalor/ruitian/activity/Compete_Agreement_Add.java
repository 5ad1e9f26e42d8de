/*
 * Lets the user create, view or edit a fee agreement for a customer, with the mode taken from the
 * "updata" intent extra: 0 creates, 1 shows the record read-only and 2 edits it. The form combines
 * five type checkboxes with their detail sections, a list of product price rows (ProductAgreement
 * items in productAgreements, edited through Agreement_price_Adapter) and a photo grid backed by
 * imageList. On commit, onClick checks the input and fills customerAgreement, then posts 101 to
 * mHandler; that uploads the local photos, and message 102 runs sendVisited, which posts the
 * record to "SetCompeteAgreement" on a worker thread. In modes 1 and 2, getAgreement loads the
 * record into customerAgreement2 and message 112 copies it into the form through setAgreementData.
 * Worker threads reach the views only by sending messages to mHandler.
 */
package com.galdalor.ruitian.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.TakePhotoGridViewAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.AutoRadioBUtill;
import com.galdalor.ruitian.Util.Base64Util;
import com.galdalor.ruitian.Util.ClueCustomToast;
import com.galdalor.ruitian.Util.Constant;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.DateUtil;
import com.galdalor.ruitian.Util.ImagPagerUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.OosUtils;
import com.galdalor.ruitian.Util.PhotoHelp;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.UpLoadImageUtil;
import com.galdalor.ruitian.Util.ViewHolder;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.ZxingScan.CaptureActivity;
import com.galdalor.ruitian.manager.CompetingManager;
import com.galdalor.ruitian.manager.ProductManager;
import com.galdalor.ruitian.model.AssetModel;
import com.galdalor.ruitian.model.CallSystemApp;
import com.galdalor.ruitian.model.CompeteProductList;
import com.galdalor.ruitian.model.CustomerAgreement;
import com.galdalor.ruitian.model.Order_GoodsList;
import com.galdalor.ruitian.model.ProductList;
import com.galdalor.ruitian.model.Unit;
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
 * Implements UpLoadFileTask.OnUpLoadResult so that the upload tasks started in upLoadDataToNet can
 * report back through onUpLoadResult.
 */
public class Compete_Agreement_Add extends BaseActivity implements View.OnClickListener, UpLoadFileTask.OnUpLoadResult {
    private View back;
    private TextView title;

    /**
     * customerAgreement is the outgoing record that is filled on commit. customerAgreement2 holds
     * the record returned by getAgreement; it fills the form and supplies the ID used for an
     * update.
     */
    private CustomerAgreement customerAgreement = new CustomerAgreement();
    private CustomerAgreement customerAgreement2 = new CustomerAgreement();

    /**
     * Each checkbox selects one agreement type. The first four show or hide a detail section
     * through onCheckedChangeListener, and checkbox_zm adds only its type label.
     */
    private CheckBox checkbox_hj, checkbox_dx, checkbox_bdh, checkbox_gx, checkbox_zm;
    private TextView  BeginDate;
    /**
     * EndDate holds the agreement length in months, and commit reads it with Integer.parseInt.
     */
    private EditText EndDate, mNote, DisplayPlace1, AdPlace, PilePlace1, IcePlace;
    private TextView IcePlace1;
    private MyGridView addPics;
    private Button commit;

    private ListView price_lv;
    private Agreement_price_Adapter agreement_price_Adapter;
    /**
     * Holds one entry per price row. The adapter's text watchers and showProductR write the
     * entries, and commit reads them back.
     */
    private List<ProductAgreement> productAgreements = new ArrayList<ProductAgreement>();

    private ProgressDialog pDialog;
    private MyAdapter myAdapter;
    /**
     * goods is the working selection of the product picker dialog, and goods_gx keeps the
     * selection last submitted for AdPlace.
     */
    private List<Integer> goods = new ArrayList<>();
    private List<Integer> goods_hj = new ArrayList<>();
    private List<Integer> goods_dx = new ArrayList<>();
    private List<Integer> goods_bdh = new ArrayList<>();
    private List<Integer> goods_gx = new ArrayList<>();

    /**
     * dList receives each search result, and message 3 copies it into dLists. dLists must be
     * changed in place, never reassigned, because MyAdapter holds a reference to that exact list.
     */
    private List<Order_GoodsList> dList;
    private List<Order_GoodsList> dLists = new ArrayList<>();

    /**
     * Written by getAsset's worker thread before it posts message 4. Read by message 4 and by the
     * tap on lv_serch.
     */
    private AssetModel assetModel = new AssetModel();
    TextView lv_serch;

    private List<String> imageList = new ArrayList<>();
    private List<String> imageList2 = new ArrayList<>();
    private List<String> updataImageList = new ArrayList<>();
    /**
     * Position in imageList of the photo being handled by the single-photo path (messages 105 and
     * 107 and onUpLoadResult).
     */
    private int upimageIndex = 0;
    TextView kehu;
    private int isUpdata = 0; //0新增，1查看，2修改
    private View view_hj, view_dx, view_bdh, view_gx;

    private TakePhotoGridViewAdapter takePhotoGridViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        setContentView(R.layout.activity_agreement__add);
        TranslucentUtils.setColor(Compete_Agreement_Add.this);
        // initView must run before initData, which writes into the views. initData must run before
        // initEvent, which uses the takePhotoGridViewAdapter created there.
        isUpdata = getIntent().getIntExtra("updata", 0);
        initView();
        initData();
        initEvent();
    }

    /**
     * Wires the photo grid for every mode, and wires the editing controls only when the form is
     * not view-only.
     */
    void initEvent() {
        addPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While fewer than 6 photos exist, the cell at index imageList.size() is the add
                // cell and opens the camera. For example, with 2 photos, positions 0 and 1 open
                // the viewer and position 2 calls takePhoto. With 6 photos there is no add cell,
                // so every tap opens the viewer.
                if (imageList.size() < 6) {
                    if (position == imageList.size()) {
                        takePhoto();
                    } else {
                        ImagPagerUtil imagPagerUtil = new ImagPagerUtil(Compete_Agreement_Add.this, imageList,
                                position);
                        imagPagerUtil.show();
                    }
                } else {
                    ImagPagerUtil imagPagerUtil = new ImagPagerUtil(Compete_Agreement_Add.this, imageList,
                            position);
                    imagPagerUtil.show();
                }
            }
        });
        back.setOnClickListener(this);
        // In view mode (1) no edit listeners are attached, so only back and photo viewing respond.
        if (isUpdata != 1) {
            checkbox_hj.setOnCheckedChangeListener(onCheckedChangeListener);
            checkbox_dx.setOnCheckedChangeListener(onCheckedChangeListener);
            checkbox_bdh.setOnCheckedChangeListener(onCheckedChangeListener);
            checkbox_gx.setOnCheckedChangeListener(onCheckedChangeListener);
            checkbox_zm.setOnCheckedChangeListener(onCheckedChangeListener);

            BeginDate.setOnClickListener(this);
            commit.setOnClickListener(this);
            IcePlace1.setOnClickListener(this);
            AdPlace.setOnClickListener(this);
            findViewById(R.id.AdPlace_set).setOnClickListener(this);
            takePhotoGridViewAdapter.setDeleteOnclick(new TakePhotoGridViewAdapter.DeleteOnclick() {
                @Override
                public void deleteOnclick(int position) {
                    // Removes the photo from the list shared with the adapter, then hides the
                    // delete badges before redrawing.
                    imageList.remove(position);
                    takePhotoGridViewAdapter.cancelDeletebutton();
                    takePhotoGridViewAdapter.notifyDataSetChanged();
                }
            });
            addPics.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    takePhotoGridViewAdapter.showDeletebutton();
                    return true;
                }
            });
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.BeginDate:
                getDate(BeginDate);
                break;
            case R.id.IcePlacel1:
                showAsset();
                break;
            case R.id.AdPlace_set:
            case R.id.AdPlace:
                showChoeseMaterialDialog(AdPlace, goods_gx);
                break;
            case R.id.commit:
                //提交数据
                //如果没有选中协议
                if (!(checkbox_hj.isChecked() || checkbox_dx.isChecked() || checkbox_bdh.isChecked() || checkbox_gx.isChecked() || checkbox_zm.isChecked())) {
                    showCustomToast("\u81f3\u5c11\u9009\u4e2d\u67d0\u4e00\u534f\u8bae",false);
                    break;
                }
                // An empty month count stops the commit before any field is written.
                if (EndDate.getText().toString() == null || EndDate.getText().toString().equals("")) {
                    showCustomToast("\u8bf7\u586b\u5199\u6709\u6548\u671f",false);
                    break;
                }
                customerAgreement.setBeginDate(BeginDate.getText().toString());
                customerAgreement.setMonths(Integer.parseInt(EndDate.getText().toString()));

                //产品价格
                int i = 0;
                StringBuffer productList = new StringBuffer();
                while (i < productAgreements.size()) {
                    ProductAgreement productAgreement = productAgreements.get(i);
                    if (productAgreement.Aproduct == null && productAgreement.Aprice == null) {
                        if (productAgreements.size() == 1) {
                            showCustomToast("\u8bf7\u586b\u5199\u4ea7\u54c1\u8d39\u7528\u4fe1\u606f\uff01",false);
                            return;
                        } else {
                            productAgreements.remove(i);
                            continue;
                        }
                    } else if (productAgreement.Aproduct == null || productAgreement.Aprice == null) {
                        showCustomToast("\u8bf7\u8865\u5168\u4ea7\u54c1\u8d39\u7528\u4fe1\u606f\uff01",false);
                        return;
                    }

                    // Each row becomes "productId,unitId,price#". The unit id is looked up from
                    // the unit name in ApayScle, so a row with rows A and B gives
                    // "A_id,A_unit,A_price#B_id,B_unit,B_price#" before the final '#' is cut.
                    productList.append(productAgreement.price_goodsId[0] + "," + ProductManager.getInstance(this).getProductUnitIdByName(productAgreement.ApayScle) + "," + productAgreement.Aprice + "#");
                    i++;
                }
                customerAgreement.setProductList(productList.substring(0, productList.length() - 1));//有#需要去掉

                // Type is rebuilt on every commit as comma-terminated labels in a fixed order: hj,
                // dx, bdh, gx, zm.
                Type = "";
                if (checkbox_hj.isChecked()) {
                    if (DisplayPlace1.getText().toString().isEmpty()) {
                        showCustomToast("\u8bf7\u586b\u5199\u8d27\u67b6\u4f4d\u7f6e\uff01",false);
                        return;
                    }
                    Type = Type + "\u8d27\u67b6,";
                    customerAgreement.setDisplayPlace(DisplayPlace1.getText().toString());

                }
                if (checkbox_dx.isChecked()) {
                    if (PilePlace1.getText().toString().isEmpty()) {
                        showCustomToast("\u8bf7\u8865\u5168\u5806\u7bb1\u9648\u5217\u8d44\u6599\uff01",false);
                        return;
                    }
                    Type = Type + "\u5806\u7bb1,";
                    customerAgreement.setPilePlace(PilePlace1.getText().toString());
                }
                if (checkbox_bdh.isChecked()) {
                    Type = Type + "\u51b0\u51bb\u5316,";
                    // The two ice-place texts are stored joined by "##". setAgreementData splits
                    // them again on the same separator.
                    customerAgreement.setIcePlacel(IcePlace.getText() + "##" + IcePlace1.getText());

                }
                if (checkbox_gx.isChecked()) {
                    Type = Type + "\u5e7f\u5ba3,";
                    customerAgreement.setAdPlace(AdPlace.getText().toString() + "");
                }
                if (checkbox_zm.isChecked()) {
                    Type = Type + "\u4e13\u5356,";
                }
                //已上传的照片只保留文件名，本地照片留待上传
                i = 0;
                while (i < imageList.size()) {
                    if (!imageList.get(i).contains("file://")) {
                        updataImageList.add(imageList.get(i).split("/Visit/")[1]);
                        imageList.remove(i);
                        continue;
                    }
                    i++;
                }
                // Starts the upload step. The record itself is sent later, by message 102.
                mHandler.sendEmptyMessage(101);
                break;
        }
    }

    /**
     * Sets the default begin date and the adapters, and picks the load-or-default behaviour by
     * mode.
     */
    void initData() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        DateUtil.date2Str(new Date(System.currentTimeMillis()), "yyyy\u5e74MM\u6708dd\u65e5");
        // The begin date defaults to today, written as year-month-day with formatDate applied to
        // month and day.
        BeginDate.setText(year + "-" + formatDate(month)
                + "-" + formatDate(day));
        dList = new ArrayList<Order_GoodsList>();
        myAdapter = new MyAdapter(dLists);
        takePhotoGridViewAdapter = new TakePhotoGridViewAdapter(Compete_Agreement_Add.this, imageList);
        // View mode hides the grid's add cell, so no photos can be added.
        if (isUpdata == 1) {
            takePhotoGridViewAdapter.hasAdd(false);
        }
        addPics.setAdapter(takePhotoGridViewAdapter);
        // Both view and edit mode fetch the stored record. They differ only in whether the text
        // fields and checkboxes accept input.
        if (isUpdata == 1) {
            setCanEdit(false);
            getAgreement();
        } else if (isUpdata == 2) {
            setCanEdit(true);
            getAgreement();
        }
        // Only a new agreement starts with one blank row that has a default unit name and unit id.
        // In modes 1 and 2, setAgreementData adds the rows once the record arrives.
        ProductAgreement productAgreement = new ProductAgreement();
        productAgreement.ApayScle = "\u4ef6";
        if (isUpdata ==0){
            productAgreement.price_goodsUnitId = new int[]{62};
            productAgreements.add(productAgreement);
        }
        //数据初始化在这里
        agreement_price_Adapter = new Agreement_price_Adapter();
        price_lv.setAdapter(agreement_price_Adapter);
    }

    /**
     * Finds the views and sets the title and commit button by mode: the button is hidden in view
     * mode and relabelled in edit mode.
     */
    void initView() {
        title = (TextView) findViewById(R.id.agreement_add_title);
        if (isUpdata == 0) {
            title.setText("\u521b\u5efa\u8d39\u7528\u534f\u8bae");
        } else if (isUpdata == 1) {
            title.setText("\u8d39\u7528\u534f\u8bae\u8be6\u60c5");
        } else if (isUpdata == 2) {
            title.setText("\u4fee\u6539\u8d39\u7528\u534f\u8bae");
        }
        view_hj = findViewById(R.id.view_hj);
        view_dx = findViewById(R.id.view_dx);
        view_bdh = findViewById(R.id.view_bdh);
        view_gx = findViewById(R.id.view_gx);
        kehu = (TextView) findViewById(R.id.kehu);
        kehu.setText(getIntent().getStringExtra("Member_Name"));
        checkbox_hj = (CheckBox) findViewById(R.id.checkbox_hj);
        checkbox_dx = (CheckBox) findViewById(R.id.checkbox_dx);
        checkbox_bdh = (CheckBox) findViewById(R.id.checkbox_bdh);
        checkbox_gx = (CheckBox) findViewById(R.id.checkbox_gx);
        checkbox_zm = (CheckBox) findViewById(R.id.checkbox_zm);
        BeginDate = (TextView) findViewById(R.id.BeginDate);
        EndDate = (EditText) findViewById(R.id.EndDate);
        mNote = (EditText) findViewById(R.id.mNote);
        addPics = (MyGridView) findViewById(R.id.addPics);
        commit = (Button) findViewById(R.id.commit);
        back = findViewById(R.id.back);
        commit.setVisibility(View.VISIBLE);
        if (isUpdata == 1) {
            commit.setVisibility(View.GONE);
        } else if (isUpdata == 2) {
            commit.setText("\u4fee\u6539");
        }
        price_lv = (ListView) findViewById(R.id.price_lv);
        DisplayPlace1 = (EditText) findViewById(R.id.DisplayPlace1);
        IcePlace1 = (TextView) findViewById(R.id.IcePlacel1);
        IcePlace = (EditText) findViewById(R.id.IcePlacel);
        PilePlace1 = (EditText) findViewById(R.id.PilePlace1);
        AdPlace = (EditText) findViewById(R.id.AdPlace);
    }

    /**
     * The picker always opens on today's date, not on the date already shown. The month it returns
     * is zero-based, so 1 is added before formatting.
     */
    void getDate(final TextView textView) {
        Calendar c = Calendar.getInstance();
        Log.i("text", "" + textView.getText().toString());
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                textView.setText(year + "-" + formatDate(monthOfYear + 1) + "-" + formatDate(dayOfMonth));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Copies the saved selection into goods, so closing the dialog leaves goods2 unchanged. Only
     * submit copies goods back into goods2.
     */
    private void showChoeseMaterialDialog(final TextView textView, final List<Integer> goods2) {

        goods.clear();
        goods.addAll(goods2);

        //加载布局文件
        View mView = getLayoutInflater().inflate(R.layout.search_product,
                null);

        final EditText search_text = (EditText) mView
                .findViewById(R.id.search_text);
        final TextView btn_cancel_search = (TextView) mView
                .findViewById(R.id.btn_cancel_search);
        ListView mListView = (ListView) mView.findViewById(R.id.p_list);
        mListView.setAdapter(myAdapter);
        Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);

        final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Tapping a product toggles its ID: a match is removed, and otherwise the ID is
                // appended.
                for (int i = 0; i < goods.size(); i++) {
                    if (goods.get(i) == dLists.get(position)
                            .getID()) {
                        goods.remove(i);
                        myAdapter.notifyDataSetChanged();
                        return;
                    }
                }

                goods.add(dLists.get(position).getID());
                myAdapter.notifyDataSetChanged();

            }
        });

        ImageView closs = (ImageView) mView
                .findViewById(R.id.close);
        closs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                wheelViewDialog.dismiss();
            }
        });
        // 搜索
        btn_cancel_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getGoods(search_text.getText().toString());
            }
        });

        // 提交
        mSubmitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The shown text lists the names of selected IDs found in the current dLists, in
                // dLists order and comma-separated. Selected IDs missing from the current results
                // are still saved in goods2 but get no name, and an empty selection writes "".
                String good = "";
                for (int j = 0; j < dLists.size(); j++) {
                    for (int i = 0; i < goods.size(); i++) {
                        if (goods.get(i) == dLists
                                .get(j).getID()) {
                            good += dLists.get(j).getName()
                                    + ",";
                        }
                    }
                }
                if (good.length() > 0) {
                    good = good.substring(0, good.length() - 1);
                }

                textView.setText(good);
                wheelViewDialog.dismiss();
                goods2.clear();
                goods2.addAll(goods);

            }
        });
        wheelViewDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Tells whether an ID is in the working selection; MyAdapter uses it to show the check mark.
     * equals compares the values, not the boxed references.
     */
    private boolean gou(Integer id) {
        for (int i = 0; i < goods.size(); i++) {
            if (goods.get(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the calling thread. It clears the selection and the old results, then replaces dList
     * with the new search. Message 3 copies dList into the adapter's list later, on the handler.
     */
    private void getGoods(String s) {

        // 先清空数据，然后在查一次
        goods.clear();
        dList.clear();

        ProductManager productManager = ProductManager.getInstance(this);
        dList = productManager.searchGoodsLists(s);

        mHandler.sendEmptyMessage(3);

    }

    //选择单位
    private void showChoeseUnit(final TextView unit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.disaplay_choese_unti, null);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        RadioButton radioButton1 = (RadioButton) view.findViewById(R.id.radio_button1);
        RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.radio_button2);
        RadioButton radioButton3 = (RadioButton) view.findViewById(R.id.radio_button3);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        if (unit.getText().equals("\u6708")) {
            radioButton1.setChecked(true);
        } else if (unit.getText().equals("\u5e74")) {
            radioButton2.setChecked(true);
        } else if (unit.getText().equals("\u5b63")) {
            radioButton3.setChecked(true);
        }
        final AlertDialog dialog = builder.setView(view).create();
        dialog.show();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.close:
                        dialog.dismiss();
                        break;
                    case R.id.ok:
                        if (radioGroup.getCheckedRadioButtonId() == R.id.radio_button1) {
                            unit.setText("\u6708");
                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_button2) {
                            unit.setText("\u5e74");
                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_button3) {
                            unit.setText("\u5b63");
                        }
                        dialog.dismiss();
                        break;
                }
            }
        };
        ok.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);
    }

    //选择计量单位
    private void showCountUnit(final TextView textView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.unit_popup, null);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        //获取单位数据
        List<Unit> items = new ArrayList<Unit>();
        items.addAll(ProductManager.getInstance(this).getproductUnits());
        AutoRadioBUtill autoRadioBUtill = new AutoRadioBUtill(radioGroup, items, this, textView.getText().toString());
        TextView ok = (TextView) view.findViewById(R.id.ok);
        final String[] text = new String[1];
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton tempButton = (RadioButton) group.findViewById(checkedId);
                text[0] = tempButton.getText().toString();
            }
        });
        final AlertDialog dialog = builder.setView(view).create();
        dialog.show();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.close:
                        dialog.dismiss();
                        break;
                    case R.id.ok:
                        if (text[0] != null && !text[0].equals("")) {
                            textView.setText(text[0]);
                        }
                        dialog.dismiss();
                        break;

                }
            }
        };
        ok.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);
    }

    //选择竞品产品
    //传递textView 并且修改ID和名字  AND textView要可以编辑
    private void showProductR(final TextView textView, final int ID[]) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.unit_popup, null);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        //获取竞品数据
        List<CompeteProductList> productItem = new ArrayList<>();
        productItem.addAll(CompetingManager.getInstance(this).getCompeteProduct());
        AutoRadioBUtill.showComepeteProduct(radioGroup, productItem, this, textView.getText().toString());
        TextView ok = (TextView) view.findViewById(R.id.ok);
        final String[] text = new String[1];
        final int[]ID2=new int[1];

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton tempButton = (RadioButton) group.findViewById(checkedId);
                text[0] = tempButton.getText().toString();
                ID2[0]= ((CompeteProductList)tempButton.getTag()).getID();
            }
        });
        final AlertDialog dialog = builder.setView(view).create();
        dialog.show();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.close:
                        dialog.dismiss();
                        break;
                    case R.id.ok:
                        if (text[0] != null && !text[0].equals("")) {
                            textView.setText(text[0]);
                            ID[0]=ID2[0];
                        }
                        dialog.dismiss();
                        break;

                }
            }
        };
        ok.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);
    }

    /**
     * Opens an asset search dialog. Search asks the server only when the keyword is not empty.
     * Scan opens CaptureActivity with request 101, whose result onActivityResult passes to
     * getAsset. Tapping the result copies the asset name into IcePlace1 and closes the dialog.
     */
    private void showAsset() {

        View mView = getLayoutInflater().inflate(R.layout.activity_search_asset,
                null);
        EditText search_text = (EditText) mView
                .findViewById(R.id.search_text);
        // Kept in a field so that message 4, posted from getAsset's thread, can write the found
        // name into this dialog.
        lv_serch = (TextView) mView.findViewById(R.id.lv_serch);
        LinearLayout saomiao = (LinearLayout) mView
                .findViewById(R.id.saomiao);
        TextView btn_cancel_search = (TextView) mView
                .findViewById(R.id.btn_cancel_search);

        final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
        lv_serch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wheelViewDialog.dismiss();
                IcePlace1.setText(assetModel.getName());

            }
        });
        saomiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Compete_Agreement_Add.this,
                        CaptureActivity.class), 101);
            }
        });
        ImageView closs = (ImageView) mView
                .findViewById(R.id.close);
        closs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                wheelViewDialog.dismiss();
            }
        });
        // 搜索
        btn_cancel_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (search_text.getText() != null && search_text.getText().toString().length() > 0) {
                    getAsset(search_text.getText().toString());
                }

            }
        });

        wheelViewDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Runs the request off the main thread. Code 0 stores the asset and posts 4 to show its name;
     * any other code posts 2 with the server's description, and an exception posts 2 with a fixed
     * message. A null reply shows nothing.
     */
    private void getAsset(final String s) {
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setKeywords(s);
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 0));
        final String json = JsonUtil.toJson(zjRequest);

        LogUtil.e("(\u83b7\u53d6\u8bbe\u5907\u8be6\u60c5)json:", json);

        new Thread() {
            @Override
            public void run() {
                String jsonString;
                try {
                    jsonString = DataUtil.callWebService("GetAsset", json);
                    LogUtil.e("(\u83b7\u53d6\u8bbe\u5907\u8be6\u60c5)jsonString:", jsonString);
                    if (jsonString != null) {
                        Type type = new TypeToken<ZJResponse<AssetModel>>() {
                        }.getType();
                        ZJResponse<AssetModel> response = (ZJResponse<AssetModel>) JsonUtil.fromJson(jsonString, type);

                        Message message = new Message();
                        if (response.getCode() == 0) {
                            assetModel = response.getResult();
                            message.what = 4;
                            mHandler.sendMessage(message);
                        } else {
                            message.what = 2;
                            message.obj = response.getDesc();
                            mHandler.sendMessage(message);
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(2, "\u83b7\u53d6\u8bbe\u5907\u8be6\u60c5\u5931\u8d25\uff01").sendToTarget();
                }
            }
        }.start();
    }

    //拍照相关
    private String path;

    // 拍照
    private void takePhoto() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                File dir = new File(Environment
                        .getExternalStorageDirectory()
                        + "/HSY_RunTian/img/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                path = dir.getPath() + "/"
                        + System.currentTimeMillis() + ".jpg";
                CallSystemApp.callCamera(this, path);

            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "\u6ca1\u6709\u627e\u5230\u50a8\u5b58\u76ee\u5f55", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "\u6ca1\u6709\u50a8\u5b58\u5361", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 上传数据到服务器
     *
     * @param path
     * @param isImage 是否是图片（flase为音频）
     */
    private void upLoadDataToNet(String path, boolean isImage) {
        // 取得公司id
        String companyID = MyApplication.getInstance().getCompanyID() + "";
        String modulePage = "Visit";

        // If encoding fails, picData stays "" and the upload still starts with it.
        String picData = "";
        try {
            picData = Base64Util.encodeBase64File(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isImage) {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());

            // The text stamped on the image is the current time, a newline, then the address
            // string from ShopActivity.bdLocation.
            String signText = formatter.format(curDate) + "\n"
                    + ShopActivity.bdLocation.getAddrStr();

            UpLoadImgSignText upLoadImgSignText = new UpLoadImgSignText(
                    picData, modulePage, System.currentTimeMillis() + ".jpg",
                    companyID, signText);
            upLoadImgSignText.setUpLoadResult(this);
            new Thread(upLoadImgSignText).start();

        } else {
            // Non-image data is uploaded with an ".amr" name instead of ".jpg".
            UpLoadFileTask upLoadFileTask = new UpLoadFileTask(picData,
                    modulePage, System.currentTimeMillis() + ".amr", companyID);
            upLoadFileTask.setUpLoadResult(this);
            new Thread(upLoadFileTask).start();
        }
    }

    @Override
    public void onUpLoadResult(String FileName, String FilePath, boolean isSuccess) {
        if (isSuccess) {
            File file = new File(imageList.get(upimageIndex));
            if (file.exists()) {
                Log.i("fileDelete", file.delete() + "");
            }
            imageList.set(upimageIndex, FilePath);
            Log.i("\u56fe\u7247\u540d\u79f0\uff1a", FilePath);
            upimageIndex++;
            mHandler.sendEmptyMessage(101);
        } else {
            L.i("------------->:\u4e0a\u4f20\u5931\u8d25");
            mHandler.sendEmptyMessage(106);
        }
    }

    //拍照
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i("resultCode==" + resultCode + "requestCode==" + requestCode);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    //拍照
                    File file = new File(path);
                    if (file.exists() && file.length() > 10) {
                        imageList.add("file://" + path);
                    }
                    takePhotoGridViewAdapter.notifyDataSetChanged();
                    break;

                case 101:
                    getAsset(data.getStringExtra("text"));
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //Toast单独提出

    private void showToast(boolean isS, String msg) {
        if (isS) {
            ClueCustomToast.showToast(this, R.drawable.toast_sucess, msg);
        } else {
            ClueCustomToast.showToast(this, R.drawable.toast_warn, msg);
        }
    }

    //签约
    String Type = "";

    /**
     * Fills the remaining fields of customerAgreement and sends it on a worker thread. Edit mode
     * sends "Update" with customerAgreement2's ID; any other mode sends "Insert" with ID 0.
     */
    void sendVisited() {
        if (!mNote.getText().toString().isEmpty()) {
            customerAgreement.setNote(mNote.getText().toString());
        }
        if (isUpdata == 2) {
            customerAgreement.setAction("Update");
            customerAgreement.setID(customerAgreement2.getID());
        } else {
            customerAgreement.setAction("Insert");
            customerAgreement.setID(0);
        }

        // Type is never empty here, because commit requires a checked type. So removing the last
        // character always removes a comma.
        customerAgreement.setType(Type.substring(0, Type.length() - 1));
        customerAgreement.setMember_ID(getIntent().getIntExtra("Member_Id", 0));
        customerAgreement.setMember_Name(getIntent().getStringExtra("Member_Name"));
        // Company, manager ID and manager name come from the app preferences, each with a fixed
        // fallback.
        customerAgreement.setCompany_ID(MyApplication.getInstance().preferences.getInt("comp_id", 1541));
        customerAgreement.setManager_ID(MyApplication.getInstance().preferences.getInt("galdalor_uid", 0));
        customerAgreement.setManager_Name(MyApplication.getInstance().preferences.getString("xmpp_my_RealName", ""));

        customerAgreement.setPayDesc("");

        // Appends the names of photos kept from the server to the names returned by the upload.
        imageList2.addAll(updataImageList);
        // Picture is built from imageList2, the names returned by the last successful upload plus
        // the photos kept from before, joined with '#'. With no names, Picture is left unset.
        if (imageList2 != null && imageList2.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < imageList2.size(); i++) {
                if (i == imageList2.size() - 1) {
                    sb.append(imageList2.get(i));
                } else {
                    sb.append(imageList2.get(i) + "#");
                }
            }
            customerAgreement.setPicture(sb.toString());
        }


        // The request wrapper repeats the action and, for an update, the ID. Code 0 posts 109,
        // another code posts 113 with the server's text, and no reply posts 106.
        new Thread() {
            @Override
            public void run() {
                ZJRequest<CustomerAgreement> zjRequest = new ZJRequest();
                if (isUpdata == 0) {
                    zjRequest.setAction("Insert");
                } else if (isUpdata == 2) {
                    zjRequest.setAction("Update");
                    zjRequest.setID(customerAgreement2.getID());
                }

                zjRequest.setData(customerAgreement);

                Log.i("\u8d39\u7528\u534f\u8bae", JsonUtil.toJson(zjRequest));
                String result = DataUtil.callWebService("SetCompeteAgreement", JsonUtil.toJson(zjRequest));
                if (result != null) {
                    Log.i("resulsucces:", "" + result);
                    Type type = new TypeToken<ZJResponse>() {
                    }.getType();
                    ZJResponse zjResponse = (ZJResponse) JsonUtil.fromJson(result, type);
                    if (zjResponse.getCode() == 0) {
                        Log.i("resulsucces:", "" + result);
                        mHandler.sendEmptyMessage(109);
                    } else {
                        Message message = new Message();
                        message.what = 113;
                        message.obj = zjResponse.getDesc();
                        mHandler.sendMessage(message);
                    }

                } else {
                    mHandler.sendEmptyMessage(106);
                }

            }
        }.start();

    }

    //根据ID获取协议
    void getAgreement() {
        new Thread() {
            @Override
            public void run() {
                ZJRequest<CustomerAgreement> zjRequest = new ZJRequest();
                zjRequest.setID(getIntent().getIntExtra("ID", 0));
                LogUtil.i("\u83b7\u53d6\u534f\u8baeJSON", JsonUtil.toJson(zjRequest));
                String result = DataUtil.callWebService("GetCompeteAgreement", JsonUtil.toJson(zjRequest));
                if (result != null) {
                    LogUtil.i("\u83b7\u53d6\u534f\u8bae:", "" + result);
                    Type type = new TypeToken<ZJResponse<CustomerAgreement>>() {
                    }.getType();
                    ZJResponse<CustomerAgreement> zjResponse = (ZJResponse<CustomerAgreement>) JsonUtil.fromJson(result, type);
                    if (zjResponse.getCode() == 0) {
                        customerAgreement2 = zjResponse.getResult();
                        mHandler.sendEmptyMessage(112);
                    } else {
                        mHandler.sendEmptyMessage(111);
                    }

                } else {
                    mHandler.sendEmptyMessage(111);
                }

            }
        }.start();

    }

    //数据回显
    void setAgreementData() {
        // The stored begin date has a time part, and only year-month-day is shown.
        Date date1 = DateUtil.str2Date(customerAgreement2.getBeginDate(), "yyyy-MM-dd HH:mm:ss");
        BeginDate.setText(DateUtil.date2Str(date1, "yyyy-MM-dd"));
        EndDate.setText(customerAgreement2.getMonths() + "");
        mNote.setText(customerAgreement2.getNote());

        Gson gson = new Gson();
        String s = customerAgreement2.getProductList();
        // The product list arrives as JSON text. CR, tab, newline, backslash and every whitespace
        // run are removed before Gson parses it, including spaces inside values.
        s = s.replaceAll("\r|\t|\n|\\\\|\\s+", "");
        LogUtil.e("regex", s);
        List<ProductList> productLists = gson.fromJson(s, new TypeToken<List<ProductList>>() {
        }.getType());
        //产品费用信息：数据从协议中获取
        for (int i = 0; i < productLists.size(); i++) {
            ProductAgreement productAgreement = new ProductAgreement();
            LogUtil.e("product2", productLists.get(i).toString());
            productAgreement.price_goodsId = new int[]{productLists.get(i).getProduct_ID()};
            productAgreement.ApayScle = productLists.get(i).getUnit_Name();
            productAgreement.Aprice = productLists.get(i).getQty();
            productAgreement.Aproduct = productLists.get(i).getProduct_Name();
            productAgreements.add(productAgreement);
        }
        agreement_price_Adapter.notifyDataSetChanged();
        try {
            if (customerAgreement2.getPicture() != null && !customerAgreement2.getPicture().equals("")) {
                // Stored names are '#'-separated. Each becomes a remote URL containing "/Visit/",
                // which commit later cuts back to the bare name.
                String s1[] = customerAgreement2.getPicture().split("#");
                for (int i = 0; i < s1.length; i++) {
                    imageList.add(OosUtils.getImageURL100("http://img.example/UploadFile/files/" + MyApplication.getInstance().getCompanyID() + "/Visit/" + s1[i]));
                }
                takePhotoGridViewAdapter.notifyDataSetChanged();
            }
            //数据回显
            if (customerAgreement2.getType().contains("\u8d27\u67b6")) {
                checkbox_hj.setChecked(true);
                view_hj.setVisibility(View.VISIBLE);
                DisplayPlace1.setText(customerAgreement2.getDisplayPlace());
            }
            if (customerAgreement2.getType().contains("\u5806\u7bb1")) {
                checkbox_dx.setChecked(true);
                view_dx.setVisibility(View.VISIBLE);
                PilePlace1.setText(customerAgreement2.getPilePlace());
            }
            if (customerAgreement2.getType().contains("\u51b0\u51bb\u5316")) {
                checkbox_bdh.setChecked(true);
                view_bdh.setVisibility(View.VISIBLE);
                // The inner catch keeps a missing "##" part from skipping the type checks that
                // follow.
                try {
                    IcePlace.setText(customerAgreement2.getIcePlacel().split("##")[0]);
                    IcePlace1.setText(customerAgreement2.getIcePlacel().split("##")[1] + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (customerAgreement2.getType().contains("\u5e7f\u5ba3")) {
                checkbox_gx.setChecked(true);
                view_gx.setVisibility(View.VISIBLE);
                AdPlace.setText(customerAgreement2.getAdPlace());
            }
            if (customerAgreement2.getType().contains("\u4e13\u5356")) {
                checkbox_zm.setChecked(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            showToast(false, "\u8f7d\u5165\u6570\u636e\u5931\u8d25\uff01");
        }
    }

    /**
     * One price row. price_goodsId is a one-element array so showProductR can write the chosen
     * product ID through the reference. A null Aproduct or Aprice marks the field as not filled,
     * which commit checks.
     */
    class ProductAgreement {
        String Aproduct;
        int[] price_goodsId = new int[1];
        String ApayScle;
        int[] price_goodsUnitId = new int[1];//单位ID
        Integer Aprice;
    }

    //adapter类

    public class Agreement_price_Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return productAgreements.size();
        }

        @Override
        public Object getItem(int position) {
            return productAgreements.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rebinds a possibly recycled row. The previous row's watchers are removed before setText;
         * otherwise setText would fire them and write this row's text into another position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(Compete_Agreement_Add.this).inflate(R.layout.item_agreement_price, null);
                holder.product_agreement = (TextView) convertView.findViewById(R.id.product_agreement);
                holder.product_agreement_choese = (ImageView) convertView.findViewById(R.id.product_agreement_choese);
                holder.product_Price = (TextView) convertView.findViewById(R.id.product_Price);
                holder.product_PayScle = (TextView) convertView.findViewById(R.id.product_PayScle);
                holder.product_PayScle_choese = (ImageView) convertView.findViewById(R.id.product_PayScle_choese);
                holder.add_item = (ImageView) convertView.findViewById(R.id.add_item);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.product_agreement.clearFocus();
            holder.product_Price.clearFocus();
            holder.product_PayScle.clearFocus();

            if (holder.product_agreement.getTag() instanceof TextWatcher) {
                holder.product_agreement.removeTextChangedListener((TextWatcher) holder.product_agreement.getTag());
            }
            if (holder.product_Price.getTag() instanceof TextWatcher) {
                holder.product_Price.removeTextChangedListener((TextWatcher) holder.product_Price.getTag());
            }
            if (holder.product_PayScle.getTag() instanceof TextWatcher) {
                holder.product_PayScle.removeTextChangedListener((TextWatcher) holder.product_PayScle.getTag());
            }
            ProductAgreement productAgreement = productAgreements.get(position);
            // An empty or null product name shows as blank, so a recycled view does not keep the
            // name of another row.
            if (productAgreement.Aproduct != null && !productAgreement.Aproduct.equals("")) {
                holder.product_agreement.setText(productAgreement.Aproduct);
            } else {
                holder.product_agreement.setText("");
            }
            if (productAgreement.Aprice == null) {
                holder.product_Price.setText("");
            } else {
                holder.product_Price.setText(productAgreement.Aprice + "");
            }

            if (productAgreement.ApayScle != null && !productAgreement.ApayScle.equals("")) {
                holder.product_PayScle.setText(productAgreement.ApayScle);
            }

            if (isUpdata != 1) {
                setOnToucheable(holder, true);
                //给add_item些点击
                holder.add_item.setVisibility(View.VISIBLE);
                // Only the last row shows the add icon, which appends a row with the default unit.
                // The other rows show a delete icon for their own position. For example, with 3
                // rows, positions 0 and 1 delete and position 2 adds.
                if (position == productAgreements.size() - 1) {

                    holder.add_item.setImageResource(R.mipmap.add_agreement_price);
                    holder.add_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ProductAgreement productAgreement = new ProductAgreement();
                            productAgreement.ApayScle = "\u4ef6";
                            productAgreement.price_goodsUnitId=new int[]{ProductManager.getInstance(Compete_Agreement_Add.this).getProductUnitIdByName("\u4ef6")};
                            productAgreements.add(productAgreement);
                            agreement_price_Adapter.notifyDataSetChanged();
                        }
                    });

                } else {
                    holder.add_item.setImageResource(R.mipmap.delete_agreement_price);
                    holder.add_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            productAgreements.remove(position);
                            agreement_price_Adapter.notifyDataSetChanged();
                        }
                    });

                }
            } else {
                setOnToucheable(holder, false);
                holder.add_item.setVisibility(View.GONE);
            }
            final Holder holder1 = holder;
            View.OnClickListener clickLis = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.product_agreement_choese:
                        case R.id.product_agreement:
                            showProductR(holder1.product_agreement, productAgreements.get(position).price_goodsId);
                            break;
                        case R.id.product_PayScle_choese:
                        case R.id.product_PayScle:
                            showCountUnit(holder1.product_PayScle);
                            break;
                    }
                }
            };

            // The tag picks the field to write: 1 is the product name, 2 the price (parsed as an
            // int) and 3 the unit name. Empty text stores null. position is the one captured from
            // this getView call, so each watcher writes to the row it was bound to.
            class MyTextWatcher implements TextWatcher {
                int tag;
                private Holder holder;

                public MyTextWatcher(int tag, Holder holder) {
                    this.tag = tag;
                    this.holder = holder;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        switch (tag) {
                            case 1:
                                if ("".equals(s.toString())) {
                                    productAgreements.get(position).Aproduct = null;
                                } else {
                                    productAgreements.get(position).Aproduct = s.toString();
                                }
                                break;

                            case 2:
                                if ("".equals(s.toString())) {
                                    productAgreements.get(position).Aprice = null;
                                } else {
                                    productAgreements.get(position).Aprice = Integer.parseInt(s.toString());
                                }
                                break;

                            case 3:
                                if ("".equals(s.toString())) {
                                    productAgreements.get(position).ApayScle = null;
                                } else {
                                    productAgreements.get(position).ApayScle = s.toString();
                                }
                                break;

                        }

                    }

                }
            }

            MyTextWatcher myTextWatcher1 = new MyTextWatcher(1, holder);
            MyTextWatcher myTextWatcher2 = new MyTextWatcher(2, holder);
            MyTextWatcher myTextWatcher3 = new MyTextWatcher(3, holder);

            holder.product_agreement.addTextChangedListener(myTextWatcher1);
            holder.product_Price.addTextChangedListener(myTextWatcher2);
            holder.product_PayScle.addTextChangedListener(myTextWatcher3);

            // Storing each watcher in its view's tag lets the next rebind of this view find it and
            // remove it.
            holder.product_agreement.setTag(myTextWatcher1);
            holder.product_Price.setTag(myTextWatcher2);
            holder.product_PayScle.setTag(myTextWatcher3);
            holder.product_PayScle.setOnClickListener(clickLis);
            holder.product_PayScle_choese.setOnClickListener(clickLis);
            holder.product_agreement.setOnClickListener(clickLis);
            holder.product_agreement_choese.setOnClickListener(clickLis);
            return convertView;
        }

        /**
         * Sets whether each control in the row is clickable.
         */
        void setOnToucheable(Holder holder, boolean b) {
            holder.product_agreement.setClickable(b);
            holder.product_agreement_choese.setClickable(b);
            holder.product_Price.setClickable(b);
            holder.product_PayScle.setClickable(b);
            holder.product_PayScle_choese.setClickable(b);
            holder.add_item.setClickable(b);
        }

        class Holder {
            TextView product_agreement, product_Price, product_PayScle;
            ImageView product_agreement_choese, product_PayScle_choese, add_item;
        }
    }

    //监听类

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.checkbox_hj:
                    if (b) {
                        view_hj.setVisibility(View.VISIBLE);
                    } else {
                        view_hj.setVisibility(View.GONE);

                    }
                    break;
                case R.id.checkbox_dx:
                    if (b) {
                        view_dx.setVisibility(View.VISIBLE);
                    } else {
                        view_dx.setVisibility(View.GONE);
                    }
                    break;
                case R.id.checkbox_bdh:
                    if (b) {
                        view_bdh.setVisibility(View.VISIBLE);
                    } else {
                        view_bdh.setVisibility(View.GONE);
                    }
                    break;
                case R.id.checkbox_gx:
                    if (b) {
                        view_gx.setVisibility(View.VISIBLE);
                    } else {
                        view_gx.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    //handler
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // Replaces the current entry with the compressed file's path, then uploads that
                // file.
                case 107://压缩结束，开始上传
                    File file = (File) msg.obj;
                    imageList.set(upimageIndex, file.getAbsolutePath());
                    upLoadDataToNet(file.getAbsolutePath(), true);
                    break;
                case 2:
                    ProgressBar_Loading.dismiss(Compete_Agreement_Add.this);
                    showCustomToast((String) msg.obj,false);
                    LogUtil.e("TAGS", (String) msg.obj);
                    break;
                case 3:
                    dLists.clear();
                    if (dList != null) {
                        dLists.addAll(dList);
                        myAdapter.notifyDataSetChanged();
                    }

                    break;
                case 4:
                    if (lv_serch != null)
                        lv_serch.setText(assetModel.getName());

                    break;
                case 101:
                    // With no photos to upload, goes straight to 102.
                    if (imageList.size() <= 0) {
                        mHandler.sendEmptyMessage(102);
                    }

                    // Uploads every entry in imageList in one pass. Success replaces imageList2
                    // with the returned names and posts 102, failure posts 106, and each progress
                    // callback posts 114 with its position.
                    UpLoadImageUtil upLoadImageUtil = new UpLoadImageUtil(imageList, "Visit", ShopActivity.bdLocation.getAddrStr());
                    upLoadImageUtil.setUpLoadImageResult(new UpLoadImageUtil.UpLoadImageResult() {
                        @Override
                        public void result(boolean isSuccess, List<String> images) {
                            if (isSuccess) {
                                imageList2.clear();
                                imageList2.addAll(images);
                                mHandler.sendEmptyMessage(102);
                            } else {
                                mHandler.sendEmptyMessage(106);
                            }
                        }

                        @Override
                        public void upSchedule(int position) {
                            Message message = new Message();
                            message.obj = position;
                            message.what = 114;
                            mHandler.sendMessage(message);
                        }
                    });
                    upLoadImageUtil.start();

                    break;
                // Shows or updates the progress dialog, then sends the record.
                case 102://上传数据
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.setMessage("\u6b63\u5728\u63d0\u4ea4\u6570\u636e...");
                    } else {
                        pDialog = ProgressDialog.show(Compete_Agreement_Add.this, "\u8bf7\u7b49\u5f85", "\u6b63\u5728\u63d0\u4ea4\u6570\u636e...", true);
                    }
                    sendVisited();

                    break;
                // Compresses the photo at upimageIndex on a worker thread into a new time-named
                // file. The result goes to 107, or to 110 if compression throws.
                case 105:
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.setMessage("\u6b63\u5728\u4e0a\u4f20\u56fe\u7247" + (upimageIndex + 1) + "...");
                    } else {
                        pDialog = ProgressDialog.show(Compete_Agreement_Add.this, "\u8bf7\u7b49\u5f85", "\u6b63\u5728\u4e0a\u4f20\u56fe\u7247" + (upimageIndex + 1) + "...", true);
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            String newPath = Constant.SAVE_IMG_PATH + File.separator + System.currentTimeMillis() + ".jpg";

                            try {
                                File file = PhotoHelp.compressImage(imageList.get(upimageIndex).replace("file://", ""), newPath);
                                Message msg = new Message();
                                msg.obj = file;
                                msg.what = 107;
                                mHandler.sendMessage(msg);
                            } catch (Exception e) {
                                mHandler.sendEmptyMessage(110);
                                L.e("\u56fe\u7247\u89e3\u538b\u5931\u8d25\uff01");
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                e.printStackTrace();

                            }

                        }
                    }.start();
                    break;
                case 106:
                    showToast(false, "\u8bf7\u91cd\u8bd5\uff01");
                    pDialog.dismiss();
                    break;
                // Success reports RESULT_OK to the caller and closes the screen.
                case 109:
                    if (isUpdata == 2) {
                        showToast(true, "\u4fee\u6539\u534f\u8bae\u6210\u529f");
                    } else {
                        showToast(true, "\u521b\u5efa\u534f\u8bae\u6210\u529f");
                    }
                    Compete_Agreement_Add.this.setResult(RESULT_OK);
                    pDialog.dismiss();
                    finish();
                    break;
                case 110:
                    showToast(false, "\u56fe\u7247\u538b\u7f29\u5931\u8d25\uff01");
                    break;
                case 111:
                    showToast(false, "\u83b7\u53d6\u534f\u8bae\u6570\u636e\u5931\u8d25\uff01");
                    break;
                case 112:
                    setAgreementData();
                    break;
                case 113:
                    showToast(false, (String) msg.obj);
                    pDialog.dismiss();
                    break;
                case 114:
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.setMessage("\u6b63\u5728\u4e0a\u4f20\u56fe\u7247" + (int) msg.obj);
                    } else {
                        pDialog = ProgressDialog.show(Compete_Agreement_Add.this, "\u8bf7\u7b49\u5f85", "\u6b63\u5728\u4e0a\u4f20\u56fe\u7247" + (int) msg.obj + "...", true);
                    }
                    break;
            }
        }

    };

    /**
     * Lists the product names in the list it was given (dLists), with a check icon for IDs that
     * gou reports as selected. INVISIBLE keeps the icon's space, so the rows stay aligned.
     */
    private class MyAdapter extends BaseAdapter {

        private List<Order_GoodsList> mList;

        public MyAdapter(List<Order_GoodsList> mList) {
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_distributor, parent, false);
            }

            TextView mTimeView = (TextView) ViewHolder.get(convertView,
                    R.id.distributor_name);
            ImageView mCheckBox = (ImageView) ViewHolder.get(
                    convertView, R.id.distributor_choose);
            mTimeView.setText(mList.get(position).getName());
            if (gou(mList.get(position).getID())) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.INVISIBLE);

            }
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        for (String s :
                imageList) {
            File f = new File(s.replace("file:", ""));
            if (f.exists()) {
                f.delete();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    /**
     * Focusability in touch mode decides whether the text fields can be typed into, and
     * clickability decides whether the checkboxes can be toggled.
     */
    private void setCanEdit(boolean edit) {
        mNote.setFocusableInTouchMode(edit);
        DisplayPlace1.setFocusableInTouchMode(edit);
        AdPlace.setFocusableInTouchMode(edit);
        EndDate.setFocusableInTouchMode(edit);
        PilePlace1.setFocusableInTouchMode(edit);
        IcePlace.setFocusableInTouchMode(edit);
        checkbox_hj.setClickable(edit);
        checkbox_hj.setClickable(edit);
        checkbox_dx.setClickable(edit);
        checkbox_bdh.setClickable(edit);
        checkbox_gx.setClickable(edit);
        checkbox_zm.setClickable(edit);

    }


}
