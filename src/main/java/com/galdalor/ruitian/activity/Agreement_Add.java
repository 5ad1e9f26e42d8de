/*
 * Activity for creating, viewing or editing one customer fee agreement, in a mode read from the
 * "updata" intent extra: 0 creates, 1 shows read-only, 2 edits. In modes 1 and 2, getAgreement
 * loads the record on a worker thread and posts 112 to mHandler, which calls setAgreementData to
 * fill the form. On commit, onClick validates the checkboxes, price rows and place fields and
 * builds the product string and Type. It then posts 101, whose photo upload leads to 102, where
 * sendVisited sends the record and posts 109 on success. Worker threads never touch views; they
 * hand results to mHandler as message codes, and shared state such as imageList, productAgreements
 * and customerAgreement2 is read on the UI thread afterwards.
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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.TakePhotoGridViewAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.Map.LocationUtil;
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
import com.galdalor.ruitian.Util.TimeUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.UpLoadImageUtil;
import com.galdalor.ruitian.Util.ViewHolder;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.ZxingScan.CaptureActivity;
import com.galdalor.ruitian.manager.ProductManager;
import com.galdalor.ruitian.model.AssetModel;
import com.galdalor.ruitian.model.CallSystemApp;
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
 * Also the upload callback target: upLoadDataToNet registers this activity with UpLoadImgSignText
 * and UpLoadFileTask, which report back through onUpLoadResult.
 */
public class Agreement_Add extends BaseActivity implements View.OnClickListener, UpLoadFileTask.OnUpLoadResult {
    /**
     * customerAgreement is the outgoing record filled by onClick and sendVisited;
     * customerAgreement2 holds the record returned by getAgreement, whose ID is reused when the
     * action is "Update".
     */
    private CustomerAgreement customerAgreement = new CustomerAgreement();
    private CustomerAgreement customerAgreement2 = new CustomerAgreement();
    /**
     * Backing list of price_lv through Agreement_price_Adapter, one entry per product price row;
     * the adapter's text watchers, its add and delete buttons, and the commit validation all
     * change it in place.
     */
    private List<ProductAgreement> productAgreements = new ArrayList<ProductAgreement>();
    private TextView title;
    TextView kehu;
    private CheckBox checkbox_hj, checkbox_dx, checkbox_bdh, checkbox_gx, checkbox_zm;
    private View view_hj, view_dx, view_bdh, view_gx;
    private ListView price_lv;
    private View back;
    private TextView BeginDate;
    private EditText EndDate, mNote, DisplayPlace1, PilePlace1, IcePlace, AdPlace;
    private MyGridView addPics;
    private Button commit;
    TextView lv_serch;
    private BDLocation bdLocation;
    /**
     * Working set of selected product IDs for the open multi-select dialog; gou reads it to draw
     * check marks, and it is copied back into the caller's list only on submit.
     */
    private List<Integer> goods = new ArrayList<Integer>();
    private List<Integer> goods_hj = new ArrayList<Integer>();
    private List<Integer> goods_dx = new ArrayList<Integer>();
    private List<Integer> goods_bdh = new ArrayList<Integer>();
    /**
     * IDs chosen for the AdPlace field, passed to showChoeseMaterialDialog as the list it seeds
     * from and writes back to.
     */
    private List<Integer> goods_gx = new ArrayList<Integer>();
    /**
     * dList receives raw search results from getGoods; dLists is the list MyAdapter actually
     * shows, refilled from dList on message 3.
     */
    private List<Order_GoodsList> dList;
    private List<Order_GoodsList> dLists = new ArrayList<Order_GoodsList>();
    private MyAdapter myAdapter;
    /**
     * Written by getAsset's worker thread before it posts message 4, then read on the UI thread by
     * message 4 and by the lv_serch click.
     */
    private AssetModel assetModel = new AssetModel();
    private TextView IcePlace1;
    private TakePhotoGridViewAdapter takePhotoGridViewAdapter;
    /**
     * imageList2 ends up holding the server file names that sendVisited joins into Picture.
     */
    private List<String> imageList2 = new ArrayList<String>();  // 链接
    private List<String> imageList = new ArrayList<String>();
    /**
     * File names recovered at commit from images already on the server, appended to imageList2 by
     * sendVisited.
     */
    private List<String> updataImageList = new ArrayList<String>();  // 本地地址
    /**
     * Index into imageList of the photo being handled by the one-at-a-time compress and upload
     * path (messages 105 and 107 and onUpLoadResult).
     */
    private int upimageIndex = 0;
    /**
     * Path of the photo last requested from the camera; kept across recreation through
     * onSaveInstanceState so the result for request 100 can still find the file.
     */
    private String path;
    /**
     * Screen mode: 0 create, 1 read-only detail, 2 edit.
     */
    private int isUpdata = 0;
    /**
     * One progress dialog shared by the upload and submit steps; created lazily by messages 102,
     * 105 and 114 and dismissed by 106, 109 and 113.
     */
    private ProgressDialog pDialog;
    private Agreement_price_Adapter agreement_price_Adapter;

    /**
     * Restores the pending camera path, reads the mode, then sets up the screen. initView must run
     * first because initData and initEvent use its views, and initEvent must follow initData
     * because it registers on takePhotoGridViewAdapter, which initData creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        setContentView(R.layout.activity_agreement__add);
        TranslucentUtils.setColor(this);
        // The mode is read before initView because the title and the commit button depend on it.
        isUpdata = getIntent().getIntExtra("updata", 0);
        initView();
        initData();
        initEvent();
    }

    /**
     * List adapter for the product multi-select dialog; it shows each item's name and makes its
     * check image visible when the item's ID is in goods, so changing goods and calling
     * notifyDataSetChanged refreshes the marks.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            int p = position;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_distributor, parent, false);
            }
            // ViewHolder.get looks the child views up on the recycled row, so inflation happens
            // only when no row is offered for reuse.
            TextView mTimeView = (TextView) ViewHolder.get(convertView, R.id.distributor_name);
            ImageView mCheckBox = (ImageView) ViewHolder.get(convertView, R.id.distributor_choose);
            mTimeView.setText(mList.get(p).getName());
            if (gou((mList.get(p)).getID())) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Wires the listeners. Back and image taps work in every mode; all editing listeners are
     * attached only when the mode is not 1, which is what makes mode 1 read-only.
     */
    void initEvent() {
        addPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With fewer than 6 images, a tap on the cell right after the last image (position
                // == imageList.size()) opens the camera and any other cell opens the pager on that
                // image; with 6 or more every tap opens the pager. Example: 2 images, a tap on
                // position 2 calls takePhoto.
                if (imageList.size() < 6) {
                    if (position == imageList.size()) {
                        takePhoto();
                    } else {
                        ImagPagerUtil imagPagerUtil = new ImagPagerUtil(Agreement_Add.this, imageList, position);
                        imagPagerUtil.show();
                    }
                } else {
                    ImagPagerUtil imagPagerUtil = new ImagPagerUtil(Agreement_Add.this, imageList, position);
                    imagPagerUtil.show();
                }
            }
        });
        back.setOnClickListener(this);
        // In mode 1 the checkboxes get no listener, so setAgreementData sets the section
        // visibility itself when it checks them.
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
            // 添加到图片九宫格点击删除键后的事件
            takePhotoGridViewAdapter.setDeleteOnclick(new TakePhotoGridViewAdapter.DeleteOnclick() {
                @Override
                public void deleteOnclick(int position) {
                    // imageList is the adapter's own list, so removing from it and notifying is
                    // enough to redraw the grid; the delete buttons are hidden again before the
                    // redraw.
                    imageList.remove(position);
                    takePhotoGridViewAdapter.cancelDeletebutton();
                    takePhotoGridViewAdapter.notifyDataSetChanged();
                }
            });
            // 设置点击图片四周长按事件（出现删除键）
            addPics.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true consumes the long press, so it does not also count as an item
                    // click.
                    takePhotoGridViewAdapter.showDeletebutton();
                    return true;
                }
            });
        }

    }

    /**
     * Dispatches the activity's clicks; the commit branch validates the form, collects the values
     * into customerAgreement and Type, and starts the upload-then-submit chain by posting 101.
     */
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
            // Both the AdPlace field and its button open the product multi-select seeded from
            // goods_gx; on submit the chosen names are written, comma-joined, into AdPlace.
            case R.id.AdPlace_set:
            case R.id.AdPlace:
                showChoeseMaterialDialog(AdPlace, goods_gx);
                break;
            case R.id.commit:
                // At least one of the five agreement kinds must be chosen, which also guarantees
                // Type gets at least one entry below.
                if (checkbox_hj.isChecked() || checkbox_dx.isChecked() || checkbox_bdh.isChecked() || checkbox_gx.isChecked() || checkbox_zm.isChecked()) {
                    // EndDate holds a number of months; parseInt throws NumberFormatException on
                    // text that is not an integer.
                    if (EndDate.getText().toString() != null && !EndDate.getText().toString().isEmpty()) {
                        customerAgreement.setBeginDate(BeginDate.getText().toString());
                        customerAgreement.setMonths(Integer.parseInt(EndDate.getText().toString()));
                        // 价格
                        StringBuffer s = new StringBuffer();
                        // Each row either is empty (product and price both null), complete, or
                        // half filled. Empty rows are dropped unless they are the only row;
                        // complete rows add "productId,unitId,price#"; a half-filled row aborts
                        // the commit. Example: rows {product 5, unit 件, price 30} and an empty row
                        // give "5,<unit id of 件>,30#" and remove the empty row.
                        for (int i = 0; i < productAgreements.size(); i++) {
                            ProductAgreement productAgreement = productAgreements.get(i);
                            if (productAgreement.Aproduct == null && productAgreement.Aprice == null) {
                                if (productAgreements.size() == 1) {
                                    showCustomToast("请填写产品费用信息！", false);
                                    return;
                                }
                                // 删除后下一项移到当前位置
                                productAgreements.remove(i);
                                // Stepping back makes the loop check the row that moved into index
                                // i after the removal.
                                i--;
                                continue;
                            } else if (productAgreement.Aproduct != null && productAgreement.Aprice != null) {
                                // The unit is stored on the row as a name, so it is turned into
                                // its ID through ProductManager at this point.
                                s.append(productAgreement.price_goodsId[0]+","+ProductManager.getInstance(this).getProductUnitIdByName(productAgreement.ApayScle)+","+productAgreement.Aprice+"#");
                            } else if (productAgreement.Aproduct == null || productAgreement.Aprice == null) {
                                showCustomToast("请补全产品费用信息！", false);
                                return;
                            }
                        }
                        // Drops the trailing "#": "5,u,30#7,u,12#" becomes "5,u,30#7,u,12".
                        customerAgreement.setProductList(s.substring(0, s.length() - 1));

                        // Type is rebuilt from scratch on each commit as a comma-terminated list;
                        // sendVisited cuts the last comma. Example: shelf and ad boxes checked
                        // gives "货架,广宣," and then "货架,广宣".
                        Type = "";
                        if (checkbox_hj.isChecked()) {
                            if (DisplayPlace1.getText().toString().isEmpty()) {
                                showCustomToast("请填写货架位置！", false);
                                return;
                            } else {
                                Type += "货架,";
                                customerAgreement.setDisplayPlace(DisplayPlace1.getText().toString());
                            }
                        }
                        if (checkbox_dx.isChecked()) {
                            if (PilePlace1.getText().toString().isEmpty()) {
                                showCustomToast("请填写堆箱位置！", false);
                                return;
                            } else {
                                Type += "堆箱,";
                                customerAgreement.setPilePlace("" + PilePlace1.getText().toString());
                            }
                        }
                        if (checkbox_bdh.isChecked()) {
                            Type += "冰冻化,";
                            // The two fields are joined with "##"; setAgreementData splits on the
                            // same marker to fill them back.
                            customerAgreement.setIcePlacel(IcePlace.getText() + "##" + IcePlace1.getText());
                        }
                        if (checkbox_gx.isChecked()) {
                            Type += "广宣,";
                            customerAgreement.setAdPlace("" + AdPlace.getText().toString());
                        }
                        if (checkbox_zm.isChecked()) {
                            Type += "专卖,";
                        }
                        // 已上传的网络图片取出文件名，其余本地图片待上传
                        for (int i = 0; i < imageList.size(); ) {
                            if (!imageList.get(i).contains("file://")) {
                                updataImageList.add(imageList.get(i).split("/Visit/")[1]);
                                imageList.remove(i);
                            } else {
                                i++;
                            }
                        }
                        // Submission goes on through mHandler: 101 uploads the remaining photos
                        // and 102 sends the record.
                        mHandler.sendEmptyMessage(101);
                    } else {
                        showCustomToast("请填写有效期", false);
                    }
                } else {
                    showCustomToast("至少选中某一协议", false);
                }
                break;
        }
    }

    /**
     * Sets defaults and adapters, then in modes 1 and 2 starts loading the stored agreement. In
     * mode 0 it seeds one blank price row so the price list is never empty on a new agreement.
     */
    void initData() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so January is 0 and the shown month needs the 1 added.
        month++;
        int d = c.get(Calendar.DAY_OF_MONTH);
        DateUtil.date2Str(new Date(System.currentTimeMillis()), "yyyy年MM月dd日");
        // BeginDate defaults to today in the same year-month-day form the date picker writes.
        BeginDate.setText("" + year + "-" + formatDate(month) + "-" + formatDate(d));
        dList = new ArrayList<Order_GoodsList>();
        // MyAdapter is bound to dLists, not dList, so search results appear only after message 3
        // copies them across.
        myAdapter = new MyAdapter(dLists);
        // The grid adapter shares imageList, so any change to the list followed by
        // notifyDataSetChanged updates the grid.
        takePhotoGridViewAdapter = new TakePhotoGridViewAdapter(this, imageList);
        if (isUpdata == 1) {
            takePhotoGridViewAdapter.hasAdd(false);
        }
        addPics.setAdapter(takePhotoGridViewAdapter);
        // Edit rights are set before the asynchronous load; the data arrives later through message
        // 112.
        if (isUpdata == 1) {
            setCanEdit(false);
            getAgreement();
        } else if (isUpdata == 2) {
            setCanEdit(true);
            getAgreement();
        }

        // The template row pre-selects the unit "件" so its unit text is filled; it is added only
        // in mode 0, because in modes 1 and 2 the rows come from the loaded product list.
        ProductAgreement productAgreement = new ProductAgreement();
        productAgreement.ApayScle = "件";
        if (isUpdata == 0) {
            productAgreement.price_goodsUnitId = new int[]{62};
            productAgreements.add(productAgreement);
        }
        agreement_price_Adapter = new Agreement_price_Adapter();
        price_lv.setAdapter(agreement_price_Adapter);

    }


    /**
     * Finds the views and adjusts title and commit button to the mode: the commit button is hidden
     * in mode 1 and relabelled in mode 2.
     */
    void initView() {
        title = (TextView) findViewById(R.id.agreement_add_title);
        if (isUpdata == 0) {
            title.setText("创建费用协议");
        } else if (isUpdata == 1) {
            title.setText("费用协议详情");
        } else if (isUpdata == 2) {
            title.setText("修改费用协议");
        }
        view_hj = findViewById(R.id.view_hj);
        view_dx = findViewById(R.id.view_dx);
        view_bdh = findViewById(R.id.view_bdh);
        view_gx = findViewById(R.id.view_gx);
        kehu = (TextView) findViewById(R.id.kehu);
        // The customer name comes from the "Member_Name" extra; sendVisited reads the same extra
        // again for the record.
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
            commit.setText("修改");
        }

        price_lv = (ListView) findViewById(R.id.price_lv);

        DisplayPlace1 = (EditText) findViewById(R.id.DisplayPlace1);
        IcePlace1 = (TextView) findViewById(R.id.IcePlacel1);
        IcePlace = (EditText) findViewById(R.id.IcePlacel);
        PilePlace1 = (EditText) findViewById(R.id.PilePlace1);
        AdPlace = (EditText) findViewById(R.id.AdPlace);

    }

    /**
     * Shows or hides the detail section that belongs to each checkbox; checkbox_zm has no section,
     * so its id matches no case.
     */
    CheckBox.OnCheckedChangeListener onCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.checkbox_hj:
                    if (isChecked) {
                        view_hj.setVisibility(View.VISIBLE);
                    } else {
                        view_hj.setVisibility(View.GONE);
                    }
                    break;
                case R.id.checkbox_dx:
                    if (isChecked) {
                        view_dx.setVisibility(View.VISIBLE);
                    } else {
                        view_dx.setVisibility(View.GONE);
                    }
                    break;
                case R.id.checkbox_bdh:
                    if (isChecked) {
                        view_bdh.setVisibility(View.VISIBLE);
                    } else {
                        view_bdh.setVisibility(View.GONE);
                    }
                    break;
                case R.id.checkbox_gx:
                    if (isChecked) {
                        view_gx.setVisibility(View.VISIBLE);
                    } else {
                        view_gx.setVisibility(View.GONE);
                    }

                    break;

            }
        }
    };


    /**
     * Opens a date picker starting at today and writes the picked day into the given text view.
     */
    void getDate(final TextView textView) {
        Calendar c = Calendar.getInstance();
        Log.i("text", "" + textView.getText().toString());
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Calendar months run from 0, so 1 is added. The picker always opens on today and
                // writes "yyyy-MM-dd", the format initData sets and the server takes.
                textView.setText("" + year + "-" + formatDate(monthOfYear + 1) + "-" + formatDate(dayOfMonth));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Opens the product multi-select. The caller's list is copied into goods so that closing the
     * dialog leaves it unchanged; only the submit button copies goods back into it. The search
     * button runs getGoods, which clears goods, so the selection starts over after each search.
     */
    private void showChoeseMaterialDialog(final TextView textView, final List<Integer> Goodss) {

        goods.clear();
        goods.addAll(Goodss);
        View mView = getLayoutInflater().inflate(R.layout.search_product, null);
        final EditText search_text = (EditText) mView.findViewById(R.id.search_text);
        TextView btn_cancel_search = (TextView) mView.findViewById(R.id.btn_cancel_search);
        ListView mListView = (ListView) mView.findViewById(R.id.p_list);
        mListView.setAdapter(myAdapter);
        Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
        final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < goods.size(); i++) {
                    // A tap toggles the product: an ID already in goods is removed, otherwise it
                    // is added.
                    if (goods.get(i) == dLists.get(position).getID()) {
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
                getGoods(search_text.getText().toString());
            }
        });
        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are collected in dLists order for each selected ID found there. Example:
                // goods [7, 3] and dLists [3 "A", 7 "B"] give "A,B"; an empty selection writes an
                // empty string.
                String good = "";
                for (int j = 0; j < dLists.size(); j++) {
                    for (int i = 0; i < goods.size(); i++) {
                        if (goods.get(i) == dLists.get(j).getID()) {
                            good += dLists.get(j).getName() + ",";
                        }
                    }
                }
                if (good.length() > 0) {
                    good = good.substring(0, good.length() - 1);
                }
                textView.setText(good);
                wheelViewDialog.dismiss();
                Goodss.clear();
                Goodss.addAll(goods);
            }
        });
        wheelViewDialog.show(getSupportFragmentManager(), "");


    }

    /**
     * Linear search of goods using equals, so boxed IDs compare by value.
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
     * Runs the search on the calling thread and only hands the result to the UI through message 3,
     * where dLists is replaced; a null result leaves the list empty.
     */
    private void getGoods(String s) {
        goods.clear();
        dList.clear();
        ProductManager productManager = ProductManager.getInstance(this);
        dList = productManager.searchGoodsLists(s);
        mHandler.sendEmptyMessage(3);
    }


    /**
     * Offers three period units 月, 年 and 季; the radio button matching the current text is checked
     * first, and OK writes the checked one back.
     */
    private void showChoeseUnit(TextView unit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.disaplay_choese_unti, null);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        RadioButton radioButton1 = (RadioButton) view.findViewById(R.id.radio_button1);
        RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.radio_button2);
        RadioButton radioButton3 = (RadioButton) view.findViewById(R.id.radio_button3);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        if (unit.getText().equals("月")) {
            radioButton1.setChecked(true);
        } else if (unit.getText().equals("年")) {
            radioButton2.setChecked(true);
        } else if (unit.getText().equals("季")) {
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
                            unit.setText("月");
                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_button2) {
                            unit.setText("年");
                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_button3) {
                            unit.setText("季");
                        }
                        dialog.dismiss();
                }
            }
        };
        ok.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);
    }


    /**
     * Builds one radio button per unit from ProductManager. text is a one-element array so the
     * anonymous listener can store the choice; OK writes it only when a button was picked in this
     * dialog. The resulting setText fires the row's unit watcher, which updates ApayScle.
     */
    private void showCountUnit(final TextView textView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.unit_popup, null);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        List<Unit> items = new ArrayList<>();
        items.addAll(ProductManager.getInstance(this).getproductUnits());
        new AutoRadioBUtill(radioGroup, items, this, textView.getText().toString());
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

    // 根据标识获取产品名称
    private void showProductR(final TextView textView, final int[] ID) {
        // Product picker for a price row. Each radio button carries its Order_GoodsList as tag; OK
        // writes the name into the view and the ID into ID[0]. ID is the row's price_goodsId
        // array, so the row's product ID is updated by reference, while the setText fires the
        // watcher that sets Aproduct.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.unit_popup, null);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        List<Order_GoodsList> productItem = new ArrayList<>();
        productItem.addAll(ProductManager.getInstance(this).getGoodsLists());
        AutoRadioBUtill.showProduct(radioGroup, productItem, this, textView.getText().toString());
        TextView ok = (TextView) view.findViewById(R.id.ok);
        final String[] text = new String[1];
        final int[] ID2 = new int[1];
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton tempButton = (RadioButton) group.findViewById(checkedId);
                text[0] = tempButton.getText().toString();
                ID2[0] = ((Order_GoodsList) tempButton.getTag()).getID();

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
                            ID[0] = ID2[0];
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
     * Asset search dialog. lv_serch is kept in a field so message 4 can show the found asset's
     * name; tapping it copies that name into IcePlace1. The scan button starts CaptureActivity
     * with request 101, whose result is searched like a typed keyword.
     */
    private void showAsset() {
        View mView = getLayoutInflater().inflate(R.layout.activity_search_asset, null);
        final EditText search_text = (EditText) mView.findViewById(R.id.search_text);
        lv_serch = (TextView) mView.findViewById(R.id.lv_serch);
        LinearLayout saomiao = (LinearLayout) mView.findViewById(R.id.saomiao);
        TextView btn_cancel_search = (TextView) mView.findViewById(R.id.btn_cancel_search);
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
            public void onClick(View v) {
                startActivityForResult(new Intent(Agreement_Add.this, CaptureActivity.class), 101);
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
                // An empty keyword sends no request.
                if (search_text.getText() != null && search_text.getText().toString().length() > 0)
                    getAsset(search_text.getText().toString());
            }
        });

        wheelViewDialog.show(getSupportFragmentManager(), "");


    }

    /**
     * Looks up an asset by keyword for the stored company on a worker thread. Code 0 stores the
     * result in assetModel and posts 4; any other code posts 2 with the server's description; an
     * exception posts 2 with a fixed text; a null response posts nothing.
     */
    private void getAsset(String s) {
        ZJRequest<Void> request = new ZJRequest<>();
        request.setKeywords(s);
        request.setCompany_ID(MyApplication.preferences.getInt("comp_id", 0));

        final String json = JsonUtil.toJson(request);
        LogUtil.e("(获取设备详情)json:", json);

        new Thread() {
            @Override
            public void run() {
                try {
                    String jsonString = DataUtil.callWebService("GetAsset", json);

                    LogUtil.e("(获取设备详情)jsonString:", jsonString);
                    if (jsonString != null) {

                        Type type = new TypeToken<ZJResponse<AssetModel>>() {
                        }.getType();
                        ZJResponse<AssetModel> zjResponse = JsonUtil.fromJson(jsonString, type);

                        Message message = new Message();

                        if (zjResponse.getCode() == 0) {
                            assetModel = zjResponse.getResult();

                            message.what = 4;
                            mHandler.sendMessage(message);

                        } else {
                            message.what = 2;
                            message.obj = zjResponse.getDesc();
                            mHandler.sendMessage(message);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(2, "获取设备详情失败！").sendToTarget();
                }

            }
        }.start();
    }

    /**
     * Needs mounted external storage. The photo file is named from the current time, and its path
     * is stored in the field before the camera starts so onActivityResult can read it for request
     * 100.
     */
    private void takePhoto() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File dir = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/img/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                path = dir.getPath() + "/"
                        + TimeUtil.getFileTime(System.currentTimeMillis())
                        + ".jpg";
                CallSystemApp.callCamera(this, path);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有找到储存目录", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
        }
    }


    // 上传图片到网络
    private void upLoadDataToNet(String path, boolean isImage) {
        // Sends one file, Base64-encoded, to the "Visit" module. If encoding fails the empty
        // string is sent. Images get a stamp of the current time and the address from bdLocation,
        // so message 107 calls this only when bdLocation is set; other files go up as ".amr". Both
        // report back through onUpLoadResult.
        String comp_id = MyApplication.getInstance().getCompanyID() + "";
        String str_filepath = path;
        String modulePage = "Visit";


        String Base64String = "";
        try {
            Base64String = Base64Util.encodeBase64File(str_filepath);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        if (isImage) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String signText = formatter.format(curDate) + "\n" + bdLocation.getAddrStr();
            UpLoadImgSignText upLoadImgSignText = new UpLoadImgSignText(Base64String, modulePage, System.currentTimeMillis() + ".jpg", comp_id, signText);
            upLoadImgSignText.setUpLoadResult(this);
            new Thread(upLoadImgSignText).start();
        } else {
            // 创建任务类
            UpLoadFileTask upLoadFileTask = new UpLoadFileTask(Base64String, modulePage, System.currentTimeMillis() + ".amr", comp_id);
            //设置上传监听事件
            upLoadFileTask.setUpLoadResult(this);
            // 启动线程
            new Thread(upLoadFileTask).start();
        }
    }

    /**
     * Success deletes the local photo at upimageIndex, puts the server path in its place, moves to
     * the next index and posts 101 to go on; failure posts 106.
     */
    @Override
    public void onUpLoadResult(String FileName, String FilePath, boolean isSuccess) {
        if (isSuccess) {
            // 删除本地
            File file = new File(imageList.get(upimageIndex));
            if (file.exists()) {
                Log.i("fileDelete", "" + file.delete());
            }
            imageList.set(upimageIndex, FilePath);
            Log.i("图片名称：", FilePath);
            upimageIndex++;
            mHandler.sendEmptyMessage(101);
        } else {
            L.i("------------->:上传失败");
            mHandler.sendEmptyMessage(106);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i("resultCode==" + resultCode + "requestCode==" + requestCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    File file = new File(path);
                    if (file.exists() && file.length() > 10) {
                        imageList.add("file://" + path);
                    }

                    takePhotoGridViewAdapter.notifyDataSetChanged();
                    break;
                case 101:
                    //显示扫描到的内容
                    getAsset(data.getStringExtra("text"));
                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows ClueCustomToast with a success or warning icon depending on isS.
     */
    private void showToast(boolean isS, String msg) {
        if (isS) {
            ClueCustomToast.showToast(this, R.drawable.toast_sucess, msg);
        } else {
            ClueCustomToast.showToast(this, R.drawable.toast_warn, msg);
        }
    }

    /**
     * Built by the commit branch of onClick and read by sendVisited; at least one kind is checked
     * there, so it is non-empty when read.
     */
    String Type = "";

    // 提交数据
    void sendVisited() {

        // Fills the remaining fields of customerAgreement and posts it to "SetMemberAgreement" on
        // a worker thread. Mode 2 marks both the record and the request as "Update" with the
        // loaded ID; otherwise the record is "Insert" with ID 0. Code 0 posts 109, another code
        // posts 113 with the description, a null result posts 106.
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
        // Cuts the trailing comma: "货架,堆箱," becomes "货架,堆箱".
        customerAgreement.setType(Type.substring(0, Type.length() - 1));
        customerAgreement.setMember_ID(getIntent().getIntExtra("Member_Id", 0));
        customerAgreement.setMember_Name(getIntent().getStringExtra("Member_Name"));
        customerAgreement.setCompany_ID(MyApplication.getInstance().preferences.getInt("comp_id", 1541));
        customerAgreement.setManager_ID(MyApplication.getInstance().preferences.getInt("galdalor_uid", 0));
        customerAgreement.setManager_Name(MyApplication.getInstance().preferences.getString("xmpp_my_RealName", ""));
        customerAgreement.setPayDesc("");
        // imageList2 holds the names returned by the upload; the names of images already on the
        // server are appended, and all are joined with "#": ["a.jpg", "b.jpg"] gives
        // "a.jpg#b.jpg". With no names Picture is left unset.
        imageList2.addAll(updataImageList);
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
        new Thread() {
            @Override
            public void run() {
                LogUtil.i("image", "");
                ZJRequest<CustomerAgreement> zjRequest = new ZJRequest<>();
                if (isUpdata == 0) {
                    zjRequest.setAction("Insert");
                } else if (isUpdata == 2) {
                    zjRequest.setAction("Update");
                    zjRequest.setID(customerAgreement2.getID());
                }
                zjRequest.setData(customerAgreement);
                Log.i("费用协议", JsonUtil.toJson(zjRequest));
                String result = DataUtil.callWebService("SetMemberAgreement", JsonUtil.toJson(zjRequest));
                if (result != null) {
                    Log.i("resulsucces:", "" + result);
                    Type type = new TypeToken<ZJResponse>() {
                    }.getType();
                    ZJResponse zjResponse = JsonUtil.fromJson(result, type);
                    if (zjResponse.getCode() == 0) {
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

    /**
     * Fetches the agreement whose ID is in the "ID" extra (0 if missing) on a worker thread;
     * success stores it in customerAgreement2 and posts 112 so the form is filled on the UI
     * thread, and any failure posts 111.
     */
    void getAgreement() {
        new Thread() {
            @Override
            public void run() {
                ZJRequest<CustomerAgreement> zjRequest = new ZJRequest<>();
                zjRequest.setID(getIntent().getIntExtra("ID", 0));
                LogUtil.i("获取协议JSON", JsonUtil.toJson(zjRequest));
                String result = DataUtil.callWebService("GetMemberAgreement", JsonUtil.toJson(zjRequest));
                if (result != null) {
                    LogUtil.i("获取协议:", "" + result);
                    Type type = new TypeToken<ZJResponse<CustomerAgreement>>() {
                    }.getType();
                    ZJResponse<CustomerAgreement> zjResponse = JsonUtil.fromJson(result, type);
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

    void setAgreementData() {
        // The day part is kept whether or not the stored value carries a time ("yyyy-MM-dd" is
        // what this screen sends).
        BeginDate.setText(customerAgreement2.getBeginDate().substring(0, 10));
        // Months is numeric on the record, so it is turned into text for the field.
        EndDate.setText("" + customerAgreement2.getMonths());
        mNote.setText(customerAgreement2.getNote());

        Gson gson = new Gson();

        String s = customerAgreement2.getProductList();

        // The product list arrives as a JSON string; every backslash, tab, newline and run of
        // white space is removed before parsing. Example: "[ {\"a\": 1} ]" becomes [{"a":1}].
        String regex = s.replaceAll("\r|\t|\n|\\\\|\\s+", "");
        LogUtil.e("regex", regex);
        List<ProductList> productLists = gson.fromJson(regex, new TypeToken<List<ProductList>>() {
        }.getType());

        try {
            for (int i = 0; i < productLists.size(); i++) {
                ProductAgreement productAgreement = new ProductAgreement();
                LogUtil.e("product2", productLists.get(i).toString());
                // Each stored product becomes a price row: product ID, unit name, the Qty value as
                // price, and the product name.
                productAgreement.price_goodsId = new int[]{productLists.get(i).getProduct_ID()};
                productAgreement.ApayScle = productLists.get(i).getUnit_Name();
                productAgreement.Aprice = productLists.get(i).getQty();
                productAgreement.Aproduct = productLists.get(i).getProduct_Name();
                productAgreements.add(productAgreement);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The rows are added to productAgreements, the adapter's own list, so one notify redraws
        // them all.
        agreement_price_Adapter.notifyDataSetChanged();

        try {
            if (customerAgreement2.getPicture() != null && !customerAgreement2.getPicture().equals("")) {

                String[] str = customerAgreement2.getPicture().split("#");//按照#截取
                for (int j = 0; j < str.length; j++) {
                    imageList.add(OosUtils.getImageURL100("http://img.example/UploadFile/demo/" + MyApplication.getInstance().getCompanyID() + "/Visit/" + str[j]));
                }
                takePhotoGridViewAdapter.notifyDataSetChanged();
            }


            // Kinds are found by substring search in the stored Type; sections are shown
            // explicitly because in mode 1 the checkboxes have no listener.
            if (customerAgreement2.getType().contains("货架")) {
                checkbox_hj.setChecked(true);
                view_hj.setVisibility(View.VISIBLE);
                DisplayPlace1.setText(customerAgreement2.getDisplayPlace());
            }
            if (customerAgreement2.getType().contains("堆箱")) {
                checkbox_dx.setChecked(true);
                view_dx.setVisibility(View.VISIBLE);
                PilePlace1.setText(customerAgreement2.getPilePlace());
            }
            if (customerAgreement2.getType().contains("冰冻化")) {
                checkbox_bdh.setChecked(true);
                view_bdh.setVisibility(View.VISIBLE);
                try {
                    // IcePlacel is split on the "##" written at commit; without a second part the
                    // index throws, the exception is caught here, and IcePlace1 keeps its text.
                    IcePlace.setText(customerAgreement2.getIcePlacel().split("##")[0]);
                    IcePlace1.setText("" + customerAgreement2.getIcePlacel().split("##")[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (customerAgreement2.getType().contains("广宣")) {
                checkbox_gx.setChecked(true);
                view_gx.setVisibility(View.VISIBLE);
                AdPlace.setText(customerAgreement2.getAdPlace());
            }
            if (customerAgreement2.getType().contains("专卖")) {
                checkbox_zm.setChecked(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            showToast(false, "载入数据失败！");
        }
    }


    /**
     * 设置是否能编辑
     */
    private void setCanEdit(boolean flag) {
        // Turns touch focus of the text fields and clickability of the checkboxes on or off;
        // called with false in mode 1 and true in mode 2.
        mNote.setFocusableInTouchMode(flag);
        DisplayPlace1.setFocusableInTouchMode(flag);
        AdPlace.setFocusableInTouchMode(flag);
        EndDate.setFocusableInTouchMode(flag);
        PilePlace1.setFocusableInTouchMode(flag);
        IcePlace.setFocusableInTouchMode(flag);

        checkbox_hj.setClickable(flag);
        checkbox_hj.setClickable(flag);
        checkbox_dx.setClickable(flag);
        checkbox_bdh.setClickable(flag);
        checkbox_gx.setClickable(flag);
        checkbox_zm.setClickable(flag);

    }


    /**
     * Created on the main thread with the no-argument Handler, so every case runs on the UI thread
     * and may touch views. Codes: 2 error toast, 3 search results, 4 asset name, 101 upload
     * photos, 102 submit, 105 and 107 compress and upload one photo, 106 retry, 109 saved, 110
     * compression failed, 111 load failed, 112 loaded, 113 rejected, 114 upload progress.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {

                case 2:

                    ProgressBar_Loading.dismiss(Agreement_Add.this);
                    showCustomToast((String) msg.obj, false);
                    LogUtil.e("TAGS", (String) msg.obj);
                    break;
                case 3:
                    // dLists is cleared before the null check, so a null search result empties the
                    // shown list.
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

                case 101:
                    // With no local photos left, 102 is queued at once so the record is submitted.
                    if (imageList.size() <= 0) {
                        // 没有拍照的
                        mHandler.sendEmptyMessage(102);
                    }
                    // 定位
                    LocationUtil.startLocation(Agreement_Add.this, mLocationListener);
                    // Starts a location request whose listener fills bdLocation, then uploads
                    // imageList through UpLoadImageUtil, stamped with the address from
                    // ShopActivity.bdLocation. On success the returned names replace imageList2
                    // and 102 submits; on failure 106 shows the retry toast. Each progress step
                    // posts 114 with its position.
                    UpLoadImageUtil upLoadImageUtil = new UpLoadImageUtil(imageList, "Visit", ShopActivity.bdLocation.getAddrStr());
                    upLoadImageUtil.setUpLoadImageResult(new UpLoadImageUtil.UpLoadImageResult() {
                        @Override
                        public void result(boolean isSuccess, List<String> images) {
                            if (isSuccess) {
                                imageList2.clear();
                                imageList2.addAll(images);
                                LogUtil.e("images" + images.size());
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

                case 102:
                    // Reuses the progress dialog when it is showing, otherwise creates or re-shows
                    // it, then submits.
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.setMessage("正在提交数据...");
                    } else {
                        if (pDialog == null) {
                            pDialog = ProgressDialog.show(Agreement_Add.this, "请等待", "正在提交数据...", true);
                        } else {
                            pDialog.setMessage("正在提交数据...");
                            pDialog.show();
                        }

                    }
                    sendVisited();
                    break;
                case 105:
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.setMessage("正在上传图片" + (upimageIndex + 1) + "...");
                    } else {
                        pDialog = ProgressDialog.show(Agreement_Add.this, "请等待", "正在上传图片" + (upimageIndex + 1) + "...", true);
                    }

                    new Thread() {
                        @Override
                        public void run() {
                            String newPath = Constant.SAVE_IMG_PATH + File.separator + System.currentTimeMillis() + ".jpg";
                            File file;
                            try {
                                file = PhotoHelp.compressImage(imageList.get(upimageIndex).replace("file://", ""), newPath);
                                Message message = new Message();
                                message.obj = file;
                                message.what = 107;
                                mHandler.sendMessage(message);
                            } catch (Exception e) {
                                mHandler.sendEmptyMessage(110);
                                L.e("图片解压失败！");
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    break;
                case 106:
                    showToast(false, "请重试！");
                    pDialog.dismiss();
                    break;

                // The compressed path replaces the original entry; the upload needs a location fix
                // for its stamp, so without bdLocation only a toast is shown.
                case 107:
                    File file = (File) msg.obj;
                    imageList.set(upimageIndex, file.getAbsolutePath());
                    if (bdLocation == null) {
                        showToast(false, "获取定位信息失败！");
                    } else {
                        upLoadDataToNet(file.getAbsolutePath(), true);
                    }
                    break;
                case 109:
                    if (isUpdata == 2) {
                        showToast(true, "修改协议成功");
                    } else {
                        showToast(true, "创建协议成功");
                    }
                    // The result is set before finish so the calling activity receives RESULT_OK.
                    setResult(RESULT_OK);
                    pDialog.dismiss();
                    finish();
                    break;
                case 110:
                    showToast(false, "图片压缩失败！");
                    break;
                case 111:
                    showToast(false, "获取协议数据失败！");
                    break;
                case 112:
                    setAgreementData();
                    break;
                case 113:
                    try {
                        showToast(false, (String) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pDialog.dismiss();
                    break;
                case 114:
                    if (pDialog != null && pDialog.isShowing()) {
                        // msg.obj is the position reported by UpLoadImageUtil's upSchedule.
                        pDialog.setMessage("正在上传图片" + (msg.obj));
                    } else {
                        if (pDialog == null) {
                            pDialog = ProgressDialog.show(Agreement_Add.this, "请等待", "正在上传图片" + (msg.obj) + "...", true);
                        } else {
                            pDialog.setMessage("正在上传图片" + (msg.obj));
                            pDialog.show();
                        }
                    }


                    break;

                default:
                    break;
            }
        }

    };
    /**
     * Keeps the first fix and stops location updates, so each startLocation call yields at most
     * one update here.
     */
    private BDLocationListener mLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            bdLocation = location;
            LocationUtil.stopLocation();
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };

    @Override
    protected void onDestroy() {
        // 清空缓存图片
        for (String s : imageList) {
            File f = new File(s.replace("file:", ""));
            if (f.exists()) {
                f.delete();
            }
        }
        super.onDestroy();
    }

    /**
     * Saves the pending camera path, which onCreate reads back from the same "path" key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    /**
     * One product price row. price_goodsId is a one-element array so showProductR can write the
     * chosen ID into the row by reference; a null Aproduct or Aprice means that field is unfilled,
     * which the commit validation checks.
     */
    class ProductAgreement { // 价格协议
        int[] price_goodsId = new int[1];
        String ApayScle;
        Integer Aprice;
        int[] price_goodsUnitId = new int[1];
        String Aproduct;

    }

    /**
     * Adapter for the editable price rows, reading productAgreements directly, so adding or
     * removing rows needs only notifyDataSetChanged.
     */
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(Agreement_Add.this).inflate(R.layout.item_agreement_price, null);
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

            // A recycled row still carries the watchers of the position it showed before. They are
            // removed before the setText calls below, or filling this row would write its text
            // into the old position's data.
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

            // Fields are filled from the row data; empty text is shown for a null product or
            // price.
            ProductAgreement productAgreement = productAgreements.get(position);
            if (productAgreement.Aproduct != null && !productAgreement.Aproduct.equals("")) {
                holder.product_agreement.setText(productAgreement.Aproduct);
            } else {
                holder.product_agreement.setText("");
            }
            if (productAgreement.Aprice == null) {
                holder.product_Price.setText("");
            } else {
                holder.product_Price.setText("" + productAgreement.Aprice);
            }
            if (productAgreement.ApayScle != null && !productAgreement.ApayScle.equals("")) {
                holder.product_PayScle.setText(productAgreement.ApayScle);
            }

            if (isUpdata != 1) {
                setOnToucheable(holder, true);
                holder.add_item.setVisibility(View.VISIBLE);
                // The last row gets an add button and all others a delete button. A new row starts
                // with unit "件" and its ID; delete removes the position captured when the row was
                // bound.
                if (position == productAgreements.size() - 1) {
                    holder.add_item.setImageResource(R.mipmap.add_agreement_price);
                    holder.add_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProductAgreement productAgreement = new ProductAgreement();
                            productAgreement.ApayScle = "件";
                            productAgreement.price_goodsUnitId =
                                    new int[]{ProductManager.getInstance(Agreement_Add.this).getProductUnitIdByName("件")};
                            productAgreements.add(productAgreement);
                            agreement_price_Adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    holder.add_item.setImageResource(R.mipmap.delete_agreement_price);
                    holder.add_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            productAgreements.remove(position);
                            agreement_price_Adapter.notifyDataSetChanged();
                        }
                    });
                }

            } else {
                setOnToucheable(holder, false);
                holder.add_item.setVisibility(View.GONE);
            }
            final Holder viewHolder = holder;
            // Both the product text and its arrow open the product picker for this row, and both
            // the unit text and its arrow open the unit picker.
            View.OnClickListener clickLis = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.product_agreement:
                        case R.id.product_agreement_choese:
                            showProductR(viewHolder.product_agreement, productAgreements.get(position).price_goodsId);
                            break;
                        case R.id.product_PayScle:
                        case R.id.product_PayScle_choese:
                            showCountUnit(viewHolder.product_PayScle);
                            break;
                    }
                }
            };
            // Watchers and click listeners are attached only outside mode 1, so read-only rows
            // cannot change productAgreements.
            if (isUpdata != 1) {
                //new 文本监听器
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
                        // tag selects the field: 1 product name, 2 price, 3 unit name. Empty text
                        // stores null, which the commit treats as unfilled; the price goes through
                        // parseInt, so non-integer text throws.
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
                //为view textView 添加点击或者文本改变事件
                MyTextWatcher agreementWatcher = new MyTextWatcher(1, holder);
                MyTextWatcher priceWatcher = new MyTextWatcher(2, holder);
                MyTextWatcher unitWatcher = new MyTextWatcher(3, holder);
                // Each watcher is also stored as the view's tag, which is how the next getView
                // finds and removes it.
                holder.product_agreement.addTextChangedListener(agreementWatcher);
                holder.product_Price.addTextChangedListener(priceWatcher);
                holder.product_PayScle.addTextChangedListener(unitWatcher);

                //为监听器设置标识
                holder.product_agreement.setTag(agreementWatcher);
                holder.product_Price.setTag(priceWatcher);
                holder.product_PayScle.setTag(unitWatcher);
                holder.product_PayScle.setOnClickListener(clickLis);
                holder.product_PayScle_choese.setOnClickListener(clickLis);
                holder.product_agreement.setOnClickListener(clickLis);
                holder.product_agreement_choese.setOnClickListener(clickLis);
            }

            return convertView;
        }

        /**
         * Turns all touch input on or off for one row; used with false in mode 1.
         */
        void setOnToucheable(Holder holder, boolean flag) {
            holder.product_agreement.setFocusableInTouchMode(flag);
            holder.product_agreement.setClickable(flag);
            holder.product_agreement_choese.setClickable(flag);
            holder.product_Price.setClickable(flag);
            holder.product_PayScle.setClickable(flag);
            holder.product_PayScle_choese.setClickable(flag);
            holder.add_item.setClickable(flag);


        }

        /**
         * Views of one price row, kept as the row's tag so recycled rows skip the findViewById
         * calls.
         */
        class Holder {
            TextView product_agreement, product_Price, product_PayScle;
            ImageView product_agreement_choese, product_PayScle_choese, add_item;
        }
    }
}
