/*
 * Runs the screen that creates, views or edits a customer fee agreement made of up to five
 * optional sections (shelf display, stacked boxes, freezer, promotion, exclusive sale), chosen by
 * the intent extra "updata": 0 creates, 1 shows read-only, 2 edits. In view and edit modes
 * getAgreement fetches the record on a worker thread, and message 112 on mHandler makes
 * setAgreementData split the stored strings back into the form fields. On commit the checked
 * sections are validated and joined into descriptive strings on customerAgreement, and message 101
 * starts a chain through mHandler in which each new photo is compressed (105, 107), uploaded
 * (upLoadDataToNet), and reported back through onUpLoadResult, which posts 101 again. Once
 * upimageIndex reaches the end of imageList, sendVisited posts the record. imageList,
 * upimageIndex, Type and the two agreement objects are shared by these steps.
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
import com.galdalor.ruitian.Util.PhotoHelp;
import com.galdalor.ruitian.Util.TranslucentUtils;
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
 * Implements UpLoadFileTask.OnUpLoadResult so the upload tasks started in upLoadDataToNet call
 * back into onUpLoadResult, which moves the photo upload chain to the next image or stops it on
 * failure.
 */
public class Agreement_Add2 extends BaseActivity implements View.OnClickListener, UpLoadFileTask.OnUpLoadResult {

    /**
     * The view_* containers hold the inputs of one section each and are shown or hidden with their
     * checkbox; back closes the screen in every mode.
     */
    private View view_hj, view_dx, view_bdh, view_gx, view_zm, back;
    /**
     * The checked state of these boxes decides which sections commit validates, which labels go
     * into Type, and which sections setAgreementData restores from a loaded record.
     */
    private CheckBox checkbox_hj, checkbox_dx, checkbox_bdh, checkbox_gx, checkbox_zm;
    private Button commit;
    private TextView BeginDate, EndDate, kehu;
    private MyGridView addPics;
    private EditText mNote, payDesc;
    /**
     * customerAgreement is the outgoing record filled on commit and in sendVisited;
     * customerAgreement2 holds the record loaded by getAgreement, and its ID is reused as the
     * target of an update in edit mode.
     */
    private CustomerAgreement customerAgreement = new CustomerAgreement(), customerAgreement2 = new CustomerAgreement();//客户协议
    /**
     * Working selection of product IDs while a product dialog is open; gou and the adapter's check
     * marks read this list, and getGoods clears it on every search.
     */
    private List<Integer> goods = new ArrayList<>();
    /**
     * Each section keeps its own committed product IDs; showChoeseMaterialDialog copies one list
     * into goods on open and copies goods back only on submit, so closing the dialog keeps the old
     * selection.
     */
    private List<Integer> goods_hj = new ArrayList<>();
    private List<Integer> goods_dx = new ArrayList<>();
    private List<Integer> goods_bdh = new ArrayList<>();
    private List<Integer> goods_gx = new ArrayList<>();
    private List<Integer> goods_zm = new ArrayList<>();
    /**
     * dList receives the latest search result from ProductManager; dLists is the list the adapter
     * actually displays and is refilled from dList by message 3.
     */
    private List<Order_GoodsList> dList;
    private List<Order_GoodsList> dLists = new ArrayList<>();
    private MyAdapter myAdapter;
    private TakePhotoGridViewAdapter takePhotoGridViewAdapter;
    private EditText Price;
    private TextView DisplayProdut, DisplayNum_unit, DisplayPrice_unit;
    private EditText DisplayPlace1, DisplayPlace, DisplayPlace_group, DisplayPlace_floor, DisplayPlace_details, DisplayNum, DisplayPrice;
    private ImageView DisplayProdut_set, DisplayNum_unit_set, DisplayPrice_unit_set;
    private TextView IceProdut, IceNum_unit, IcePrice_unit;
    private EditText IcePlace, IcePlace_group, IcePlace_floor, IcePlace_details, IceNum, IcePrice;
    private TextView IcePlace1;
    private ImageView IceProdut_set, IceNum_unit_set, IcePrice_unit_set;
    private TextView PileProdut, PileNum_unit, PilePrice_unit;
    private EditText PilePlace1, PilePlace, PilePlace_group, PilePlace_details, PilePlace_floor, PileNum, PilePrice;
    private ImageView PileProdut_set, PileNum_unit_set, PilePrice_unit_set;
    private TextView AdPlace;
    private EditText AdPrice;
    private TextView AdPrice_unit;
    private ImageView AdPlace_set, AdPrice_unit_set;
   private TextView OnlyProdut;
    private EditText OnlyPrice;
    private TextView OnlyPrice_unit;
    private ImageView OnlyProdut_set, OnlyPrice_unit_set;
    private TextView PayScle;
    private View PayScle_set;
    /**
     * Last asset returned by GetAsset; the worker thread in getAsset replaces it, message 4 shows
     * its name in the dialog, and tapping that name copies it into IcePlace1.
     */
    private AssetModel assetModel = new AssetModel();
    /**
     * Reassigned each time showAsset inflates its dialog; it stays null until the asset dialog has
     * been shown once, which is why message 4 checks it.
     */
    TextView lv_serch;

    private List<String> imageList = new ArrayList<String>();
    private List<String> updataImageList = new ArrayList<String>();
    /**
     * Position in imageList of the photo being compressed and uploaded; it only advances after a
     * successful upload, so a failure leaves it on the same photo.
     */
    private int upimageIndex = 0;

    private ProgressDialog pDialog;

    /**
     * Screen mode from the "updata" extra: 1 means view only and 2 means edit, and every other
     * value, including the default 0, goes the create path.
     */
    private int isUpdata = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target path before anything else, because the camera app may cause
        // this activity to be recreated and onActivityResult then needs the path to find the
        // photo.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        setContentView(R.layout.activity_agreement__add);
        TranslucentUtils.setColor(this);//沉浸式通知栏
        // The mode is read before initView because initView hides or relabels the commit button
        // from it; initData must run before initEvent because initEvent uses
        // takePhotoGridViewAdapter, which initData creates.
        isUpdata = getIntent().getIntExtra("updata", 0);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera path across recreation; onCreate reads it back under the same
        // key.
        outState.putString("path", path);
    }

    /**
     * Wires listeners; the grid tap handler is always set so photos can be previewed in view mode,
     * while every editing listener is registered only when the mode is not 1, which is what makes
     * view mode read-only for the selector fields.
     */
    void initEvent() {
        addPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // With fewer than six photos the tap at position imageList.size() is treated as
                // the add cell and opens the camera, for example with three photos positions 0 to
                // 2 preview and position 3 takes a photo; at six or more every position only
                // previews.
                if (imageList.size()<6){
                    if (position == imageList.size()) {
                        takePhoto();
                    } else {
                        ImagPagerUtil imagPagerUtil = new ImagPagerUtil(Agreement_Add2.this, imageList, position);
                        imagPagerUtil.show();
                    }
                }else {
                    ImagPagerUtil imagPagerUtil = new ImagPagerUtil(Agreement_Add2.this, imageList, position);
                    imagPagerUtil.show();
                }
            }
        });
        back.setOnClickListener(this);
        if (isUpdata != 1) {
            checkbox_hj.setOnCheckedChangeListener(onCheckedChangeListener);
            checkbox_dx.setOnCheckedChangeListener(onCheckedChangeListener);
            checkbox_bdh.setOnCheckedChangeListener(onCheckedChangeListener);
            checkbox_gx.setOnCheckedChangeListener(onCheckedChangeListener);
            checkbox_zm.setOnCheckedChangeListener(onCheckedChangeListener);
            BeginDate.setOnClickListener(this);
            EndDate.setOnClickListener(this);
            commit.setOnClickListener(this);
            PayScle.setOnClickListener(this);
            PayScle_set.setOnClickListener(this);
            DisplayProdut.setOnClickListener(this);
            DisplayProdut_set.setOnClickListener(this);
            DisplayPrice_unit.setOnClickListener(this);
            DisplayPrice_unit_set.setOnClickListener(this);
            DisplayNum_unit.setOnClickListener(this);
            DisplayNum_unit_set.setOnClickListener(this);
            PileProdut.setOnClickListener(this);
            PileProdut_set.setOnClickListener(this);
            PilePrice_unit.setOnClickListener(this);
            PilePrice_unit_set.setOnClickListener(this);
            PileNum_unit.setOnClickListener(this);
            PileNum_unit_set.setOnClickListener(this);
            IceProdut.setOnClickListener(this);
            IceProdut_set.setOnClickListener(this);
            IcePrice_unit.setOnClickListener(this);
            IcePrice_unit_set.setOnClickListener(this);
            IceNum_unit.setOnClickListener(this);
            IceNum_unit_set.setOnClickListener(this);
            IcePlace1.setOnClickListener(this);
            AdPlace.setOnClickListener(this);
            AdPlace_set.setOnClickListener(this);
            AdPrice_unit.setOnClickListener(this);
            AdPrice_unit_set.setOnClickListener(this);
            OnlyProdut.setOnClickListener(this);
            OnlyProdut_set.setOnClickListener(this);
            OnlyPrice_unit.setOnClickListener(this);
            OnlyPrice_unit_set.setOnClickListener(this);
            //点击删除照片
            takePhotoGridViewAdapter.setDeleteOnclick(new TakePhotoGridViewAdapter.DeleteOnclick() {
                @Override
                public void deleteOnclick(int position) {
                    // Deletes the file only if the stored string names an existing file, then
                    // drops the entry, hides the delete buttons and refreshes the grid so
                    // positions match the list again.
                    File file1 = new File(imageList.get(position));
                    if (file1.exists()) {
                        file1.delete();
                    }
                    imageList.remove(position);
                    takePhotoGridViewAdapter.cancelDeletebutton();
                    takePhotoGridViewAdapter.notifyDataSetChanged();
                }
            });
            //长按事件
            addPics.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // A long press switches the adapter into delete mode for all cells; returning
                    // true consumes the press so the normal tap handler does not also fire.
                    takePhotoGridViewAdapter.showDeletebutton();
                    return true;
                }
            });
        }
    }


    @Override
    public void onClick(View view) {
        // Each selector has both a text view and an icon, and both ids share one case so either
        // opens the same dialog.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.BeginDate:
                getDate(BeginDate);
                break;
            case R.id.EndDate:
                getDate(EndDate);
                break;
            case R.id.IcePlacel1:
                showAsset();
                break;
            case R.id.AdPlace:
            case R.id.AdPlace_set:
                // The promotion place uses the product dialog with goods_gx as its stored
                // selection, like the product fields of the other sections.
                showChoeseMaterialDialog(AdPlace, goods_gx);
                break;
            case R.id.commit:
                // Commit requires at least one checked section, a non-empty total Price and a
                // non-empty pay description before any section is checked in detail.
                if (checkbox_hj.isChecked() || checkbox_dx.isChecked() || checkbox_bdh.isChecked()
                        || checkbox_gx.isChecked() || checkbox_zm.isChecked()) {
                    if (!Price.getText().toString().isEmpty() && !payDesc.getText().toString().isEmpty()) {
                        //通用
                        Type = "";
                        customerAgreement.setBeginDate(BeginDate.getText().toString());
                        customerAgreement.setEndDate(EndDate.getText().toString());
                        // Price is parsed with Double.parseDouble, so the field must hold a
                        // decimal number such as "1200" or "99.5".
                        customerAgreement.setPrice(Double.parseDouble(Price.getText().toString()));
                        customerAgreement.setPayDesc(payDesc.getText().toString());
                        customerAgreement.setPayCycle(PayScle.getText().toString());

                        if (checkbox_hj.isChecked()) {
                            // Any empty field in a checked section shows a toast and returns
                            // before message 101, so no upload starts; values already set on
                            // customerAgreement by earlier sections stay set until the next commit
                            // overwrites them.
                            if (DisplayProdut.getText().toString().isEmpty()
                                    || DisplayPlace1.getText().toString().isEmpty()
                                    || DisplayPlace.getText().toString().isEmpty()
                                    || DisplayPlace_group.getText().toString().isEmpty()
                                    || DisplayPlace_floor.getText().toString().isEmpty()
                                    || DisplayNum.getText().toString().isEmpty()
                                    || DisplayPrice.getText().toString().isEmpty()) {
                                showCustomToast("请补全货架陈列资料！", false);
                                return;
                            }
                            Type = Type + "货架,";

                            //货架
                            customerAgreement.setDisplayProdut(DisplayProdut.getText().toString());
                            // Joins the place fields with fixed markers that setAgreementData
                            // later splits on, for example "A", "2", "3" and "1.5" become
                            // "A货架2组3层*1.5米"; changing these markers breaks loading of saved
                            // records.
                            customerAgreement.setDisplayPlace(DisplayPlace1.getText() + "货架" + DisplayPlace.getText()
                                    + "组" + DisplayPlace_group.getText() + "层*" + DisplayPlace_floor.getText() + "米");
                            // Amount and unit are stored as one string, such as "10" and "箱"
                            // giving "10箱"; on load the digits and dots are split back out by
                            // regular expression.
                            customerAgreement.setDisplayNum(DisplayNum.getText() + DisplayNum_unit.getText().toString());
                            customerAgreement.setDisplayPrice(DisplayPrice.getText().toString() + DisplayPrice_unit.getText());

                        }
                        if (checkbox_dx.isChecked()) {
                            if (PileProdut.getText().toString().isEmpty()
                                    || PilePlace1.getText().toString().isEmpty()
                                    || PilePlace.getText().toString().isEmpty()
                                    || PilePlace_group.getText().toString().isEmpty()
                                    || PilePlace_floor.getText().toString().isEmpty()
                                    || PileNum.getText().toString().isEmpty()
                                    || PilePrice.getText().toString().isEmpty()) {
                                showCustomToast("请补全堆箱陈列资料！", false);
                                return;
                            }
                            Type = Type + "堆箱,";

                            //堆箱
                            customerAgreement.setPileProdut(PileProdut.getText().toString());
                            // Stacked-box place uses the markers 堆箱, 个, 长 and 宽, for example "B",
                            // "4", "2" and "1" give "B堆箱4个2长*1宽", which setAgreementData splits on
                            // 堆箱, 个 and 长.
                            customerAgreement.setPilePlace(PilePlace1.getText() + "堆箱" + PilePlace.getText()
                                    + "个" + PilePlace_group.getText() + "长*" + PilePlace_floor.getText() + "宽");
                            customerAgreement.setPileNum(PileNum.getText() + PileNum_unit.getText().toString());
                            customerAgreement.setPilePrice(PilePrice.getText().toString() + PilePrice_unit.getText());

                        }
                        if (checkbox_bdh.isChecked()) {
                            if (IceProdut.getText().toString().isEmpty()
                                    || IcePlace1.getText().toString().isEmpty()
                                    || IcePlace.getText().toString().isEmpty()
                                    || IcePlace_group.getText().toString().isEmpty()
                                    || IcePlace_floor.getText().toString().isEmpty()
                                    || IceNum.getText().toString().isEmpty()
                                    || IcePrice.getText().toString().isEmpty()) {
                                showCustomToast("请补全冰冻化陈列资料！", false);
                                return;
                            }
                            Type = Type + "冰冻化,";

                            //冰冻化
                            customerAgreement.setIceProdut(IceProdut.getText().toString());
                            // Freezer place uses 冰机, 组, 层 and 米, for example "C", "1", "2" and
                            // "0.8" give "C冰机1组2层*0.8米"; the setter and getter of this field are
                            // spelled setIcePlacel and getIcePlacel.
                            customerAgreement.setIcePlacel(IcePlace1.getText() + "冰机" + IcePlace.getText()
                                    + "组" + IcePlace_group.getText() + "层*" + IcePlace_floor.getText() + "米");
                            customerAgreement.setIceNum(IceNum.getText() + IceNum_unit.getText().toString());
                            customerAgreement.setIcePrice(IcePrice.getText().toString() + IcePrice_unit.getText());

                        }
                        if (checkbox_gx.isChecked()) {
                            // The promotion and exclusive sections only require a place or product
                            // and a price, with the unit appended from the unit selector.
                            if (AdPlace.getText().toString().isEmpty()
                                    || AdPrice.getText().toString().isEmpty()) {
                                showCustomToast("请补全广宣资料！", false);
                                return;
                            }

                            Type = Type + "广宣,";


                            //广宣
                            customerAgreement.setAdPlace(AdPlace.getText().toString());
                            customerAgreement.setAdPrice(AdPrice.getText() + AdPrice_unit.getText().toString());

                        }
                        if (checkbox_zm.isChecked()) {
                            if (OnlyProdut.getText().toString().isEmpty()
                                    || OnlyPrice.getText().toString().isEmpty()) {
                                showCustomToast("请补专卖资料！", false);
                                return;
                            }

                            Type = Type + "专卖,";


                            //专卖
                            customerAgreement.setOnlyProdut(OnlyProdut.getText().toString());
                            customerAgreement.setOnlyPrice(OnlyPrice.getText() + OnlyPrice_unit.getText().toString());

                        }

                        for (int i = 0; i < imageList.size(); ) {
                            if (!imageList.get(i).contains("file://") && imageList.get(i).contains("/Visit/")) {
                                updataImageList.add(imageList.get(i).split("/Visit/")[1]);
                                imageList.remove(i);//移除
                                // After a removal the next entry shifts into index i, so i is left
                                // unchanged to examine it.
                                continue;//下一次合集后i会减1 所以这里i不变
                            }
                            i++;
                        }
                        // Message 101 either starts compressing the first remaining photo or, with
                        // none left, submits the agreement directly.
                        mHandler.sendEmptyMessage(101);
                    } else {
                        showCustomToast("请补全资料！", false);
                    }

                } else {
                    showCustomToast("至少选中某一协议", false);
                }
                break;
            case R.id.PayScle:
            case R.id.PayScle_set:
                // The payment cycle uses the same month, year or quarter dialog as the price
                // units.
                showChoeseUnit(PayScle);
                break;
            case R.id.DisplayProdut://货架  货架品类
            case R.id.DisplayProdut_set:
                showChoeseMaterialDialog(DisplayProdut, goods_hj);
                break;
            case R.id.DisplayNum_unit:
            case R.id.DisplayNum_set_unit:
                showCountUnit(DisplayNum_unit);
                break;
            case R.id.DisplayPrice_unit:
            case R.id.DisplayPrice_unit_set:
                showChoeseUnit(DisplayPrice_unit);
                break;
            case R.id.PileProdut://堆箱  货架品类
            case R.id.PileProdut_set:
                showChoeseMaterialDialog(PileProdut, goods_dx);
                break;
            case R.id.PileNum_unit:
            case R.id.PileNum_unit_set:
                showCountUnit(PileNum_unit);
                break;
            case R.id.PilePrice_unit:
            case R.id.PilePrice_unit_set:
                showChoeseUnit(PilePrice_unit);
                break;
            case R.id.IceProdut://冰冻化  货架品类
            case R.id.IceProdut_set:
                showChoeseMaterialDialog(IceProdut, goods_bdh);
                break;
            case R.id.IceNum_unit:
            case R.id.IceNum_unit_set:
                showCountUnit(IceNum_unit);
                break;
            case R.id.IcePrice_unit:
            case R.id.IcePrice_unit_set:
                showChoeseUnit(IcePrice_unit);
                break;
            case R.id.AdPrice_unit:
            case R.id.AdPrice_unit_set:
                showChoeseUnit(AdPrice_unit);
                break;
            case R.id.OnlyProdut://专卖  货架品类
            case R.id.OnlyProdut_set:
                showChoeseMaterialDialog(OnlyProdut, goods_zm);
                break;
            case R.id.OnlyPrice_unit:
            case R.id.OnlyPrice_unit_set:
                showChoeseUnit(OnlyPrice_unit);
                break;
        }
    }

    /**
     * Shows a section's inputs when its box is checked and hides them when unchecked; it is
     * attached only outside view mode, so setAgreementData also sets visibility directly for
     * loaded sections.
     */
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
                case R.id.checkbox_zm:
                    if (b) {
                        view_zm.setVisibility(View.VISIBLE);
                    } else {
                        view_zm.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Fills default dates and builds the adapters; Calendar months are zero-based, hence the +1
     * when formatting.
     */
    void initData() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        DateUtil.date2Str(new Date(System.currentTimeMillis()), "yyyy年MM月dd日");
        BeginDate.setText(year + "-" + formatDate(month) + "-" + formatDate(day));
        new Date(System.currentTimeMillis() - 1616567296L);
        // The end date defaults to one month after today; Calendar.add keeps the day within the
        // target month, so the 31st before a 30-day month becomes the 30th.
        c.add(Calendar.MONTH, 1);
        EndDate.setText(c.get(Calendar.YEAR) + "-" + formatDate(c.get(Calendar.MONTH) + 1) + "-" + formatDate(c.get(Calendar.DAY_OF_MONTH)));
        // dList starts as an empty list so getGoods can clear it; myAdapter is bound to dLists,
        // the list that message 3 refills.
        dList = new ArrayList<>();
        myAdapter = new MyAdapter(dLists);
        takePhotoGridViewAdapter = new TakePhotoGridViewAdapter(this, imageList);
        // In view mode the photo grid is told not to offer an add cell.
        if (isUpdata == 1) {//查看状态
            takePhotoGridViewAdapter.hasAdd(false);
        }
        addPics.setAdapter(takePhotoGridViewAdapter);

        // Modes 1 and 2 both load the stored agreement; only mode 2 leaves the inputs editable.
        if (isUpdata == 1) {//查看数据
            setCanEdit(false);
            getAgreement();
        } else if (isUpdata == 2) {//修改
            setCanEdit(true);
            getAgreement();
        }

    }

    void initView() {
        view_hj = findViewById(R.id.view_hj);
        view_dx = findViewById(R.id.view_dx);
        view_bdh = findViewById(R.id.view_bdh);
        view_gx = findViewById(R.id.view_gx);
        view_zm = findViewById(R.id.view_zm);
        kehu = (TextView) findViewById(R.id.kehu);
        // The customer name comes from the "Member_Name" extra, the same value sendVisited stores
        // on the record.
        kehu.setText(getIntent().getStringExtra("Member_Name"));
        checkbox_hj = (CheckBox) findViewById(R.id.checkbox_hj);
        checkbox_dx = (CheckBox) findViewById(R.id.checkbox_dx);
        checkbox_bdh = (CheckBox) findViewById(R.id.checkbox_bdh);
        checkbox_gx = (CheckBox) findViewById(R.id.checkbox_gx);
        checkbox_zm = (CheckBox) findViewById(R.id.checkbox_zm);

        BeginDate = (TextView) findViewById(R.id.BeginDate);
        EndDate = (TextView) findViewById(R.id.EndDate);
        Price = (EditText) findViewById(R.id.Price);
        payDesc = (EditText) findViewById(R.id.payDesc);
        mNote = (EditText) findViewById(R.id.mNote);
        addPics = (MyGridView) findViewById(R.id.addPics);
        commit = (Button) findViewById(R.id.commit);
        back = findViewById(R.id.back);

        PayScle_set = findViewById(R.id.PayScle_set);
        PayScle = (TextView) findViewById(R.id.PayScle);

        // Commit is shown for creation, hidden in view mode and relabelled for editing.
        commit.setVisibility(View.VISIBLE);
        if (isUpdata == 1) {
            commit.setVisibility(View.GONE);
        } else if (isUpdata == 2) {
            commit.setText("修改");
        }
        //货架
        DisplayProdut = (TextView) findViewById(R.id.DisplayProdut);
        DisplayNum_unit = (TextView) findViewById(R.id.DisplayNum_unit);
        DisplayPrice_unit = (TextView) findViewById(R.id.DisplayPrice_unit);
        DisplayProdut_set = (ImageView) findViewById(R.id.DisplayProdut_set);
        // This icon is looked up by R.id.DisplayNum_set_unit, and onClick matches the same id.
        DisplayNum_unit_set = (ImageView) findViewById(R.id.DisplayNum_set_unit);
        DisplayPrice_unit_set = (ImageView) findViewById(R.id.DisplayPrice_unit_set);
        DisplayPlace1 = (EditText) findViewById(R.id.DisplayPlace1);
        DisplayPlace = (EditText) findViewById(R.id.DisplayPlace);
        DisplayPlace_group = (EditText) findViewById(R.id.DisplayPlace_group);
        DisplayPlace_floor = (EditText) findViewById(R.id.DisplayPlace_floor);
        DisplayPlace_details = (EditText) findViewById(R.id.DisplayPlace_details);
        DisplayNum = (EditText) findViewById(R.id.DisplayNum);
        DisplayPrice = (EditText) findViewById(R.id.DisplayPrice);

        //冰冻化
        IceProdut = (TextView) findViewById(R.id.IceProdut);
        IceNum_unit = (TextView) findViewById(R.id.IceNum_unit);

        IcePrice_unit = (TextView) findViewById(R.id.IcePrice_unit);
        IceProdut_set = (ImageView) findViewById(R.id.IceProdut_set);
        IceNum_unit_set = (ImageView) findViewById(R.id.IceNum_unit_set);
        IcePrice_unit_set = (ImageView) findViewById(R.id.IcePrice_unit_set);
        // The freezer location is a TextView that opens the asset search dialog rather than an
        // input; its layout ids are spelled with "Placel".
        IcePlace1 = (TextView) findViewById(R.id.IcePlacel1);
        IcePlace = (EditText) findViewById(R.id.IcePlacel);
        IcePlace_group = (EditText) findViewById(R.id.IcePlacel_group);
        IcePlace_details = (EditText) findViewById(R.id.IcePlacel_details);
        IcePlace_floor = (EditText) findViewById(R.id.IcePlacel_floor);
        IceNum = (EditText) findViewById(R.id.IceNum);
        IcePrice = (EditText) findViewById(R.id.IcePrice);

        //堆箱
        PileProdut = (TextView) findViewById(R.id.PileProdut);
        PileNum_unit = (TextView) findViewById(R.id.PileNum_unit);
        PilePrice_unit = (TextView) findViewById(R.id.PilePrice_unit);
        PileProdut_set = (ImageView) findViewById(R.id.PileProdut_set);
        PileNum_unit_set = (ImageView) findViewById(R.id.PileNum_unit_set);
        PilePrice_unit_set = (ImageView) findViewById(R.id.PilePrice_unit_set);
        PilePlace1 = (EditText) findViewById(R.id.PilePlace1);
        PilePlace = (EditText) findViewById(R.id.PilePlace);
        PilePlace_group = (EditText) findViewById(R.id.PilePlace_group);
        PilePlace_details = (EditText) findViewById(R.id.PilePlace_details);
        PilePlace_floor = (EditText) findViewById(R.id.PilePlace_floor);
        PileNum = (EditText) findViewById(R.id.PileNum);
        PilePrice = (EditText) findViewById(R.id.PilePrice);

        //广宣
        AdPlace = (TextView) findViewById(R.id.AdPlace);
        AdPrice = (EditText) findViewById(R.id.AdPrice);
        AdPlace_set = (ImageView) findViewById(R.id.AdPlace_set);
        AdPrice_unit_set = (ImageView) findViewById(R.id.AdPrice_unit_set);
        AdPrice_unit = (TextView) findViewById(R.id.AdPrice_unit);
        //专卖
        OnlyProdut = (TextView) findViewById(R.id.OnlyProdut);
        OnlyPrice = (EditText) findViewById(R.id.OnlyPrice);
        OnlyProdut_set = (ImageView) findViewById(R.id.OnlyProdut_set);
        OnlyPrice_unit_set = (ImageView) findViewById(R.id.OnlyPrice_unit_set);
        OnlyPrice_unit = (TextView) findViewById(R.id.OnlyPrice_unit);

    }

    //获取日期并显示
    void getDate(final TextView textView) {
        // The picker always opens on today's date, not on the date already in the field; the
        // chosen date is written as year-month-day with the zero-based month raised by one.
        Calendar c = Calendar.getInstance();
        Log.i("text", "" + textView.getText().toString());
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                textView.setText(year + "-" + formatDate(monthOfYear + 1) + "-" + formatDate(dayOfMonth));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Copies the section's saved IDs into goods and shows the shared product list, which still
     * shows the previous search result until a new search runs; submitting writes the chosen names
     * into textView and stores goods back into goods2.
     */
    private void showChoeseMaterialDialog(final TextView textView, final List<Integer> goods2) {
        goods.clear();
        goods.addAll(goods2);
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
                // Tapping a row toggles its product: an ID already in goods is removed and the
                // handler returns, otherwise the ID is added, and the list is redrawn either way
                // so the check marks follow.
                for (int i = 0; i < goods.size(); i++) {
                    if (goods.get(i).equals(dLists.get(position).getID())) {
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
                // A search clears the working selection in getGoods, so IDs chosen before a search
                // are dropped from goods unless tapped again.
                getGoods(search_text.getText().toString());
            }
        });

        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are collected in the order of dLists, not the order they were tapped; for
                // products 1 "A", 2 "B", 3 "C" and goods [3, 1] the text becomes "A,C," and then
                // "A,C". Only products present in the current list are named.
                String good = "";
                for (int j = 0; j < dLists.size(); j++) {
                    for (int i = 0; i < goods.size(); i++) {
                        if (goods.get(i).equals(dLists.get(j).getID())) {
                            good = good + dLists.get(j).getName() + ",";
                        }
                    }

                }
                // Drops the trailing comma; an empty selection leaves the field as an empty
                // string.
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
     * Linear membership test of id in goods; equals compares Integer values, so boxed IDs outside
     * the small cached range still match.
     */
    private boolean gou(Integer id) {
        boolean isGou = false;
        for (int i = 0; i < goods.size(); i++) {
            if (goods.get(i).equals(id)) {
                isGou = true;
                break;
            }
        }
        return isGou;
    }

    /**
     * Runs the product search on the calling thread, then lets message 3 copy the result into
     * dLists and refresh the adapter; dList is replaced by the search result, so the clear above
     * only empties the previous list.
     */
    private void getGoods(String s) {
        goods.clear();
        dList.clear();
        ProductManager productManager = ProductManager.getInstance(this);
        dList = productManager.searchGoodsLists(s);
        mHandler.sendEmptyMessage(3);
    }

    /**
     * Preselects the radio button matching the current text (月, 年 or 季); on ok the checked
     * button's text is written into unit, and with nothing checked the text stays as it was.
     */
    private void showChoeseUnit(final TextView unit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.disaplay_choese_unti, null);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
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
                        break;

                }
            }
        };
        ok.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);

    }

    /**
     * Builds one radio button per product unit through AutoRadioBUtill with the current text; only
     * a change after the listener is attached fills text[0], so ok without a change leaves
     * textView untouched.
     */
    private void showCountUnit(final TextView textView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.unit_popup, null);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        List<Unit> items = new ArrayList<>();
        items.addAll(ProductManager.getInstance(this).getproductUnits());

        new AutoRadioBUtill(radioGroup, items, Agreement_Add2.this, textView.getText().toString());

        TextView ok = (TextView) view.findViewById(R.id.ok);
        // A one-element array lets the anonymous listener store the choice, since captured locals
        // must be final.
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

    /**
     * 显示设备
     */
    private void showAsset() {
        View mView = getLayoutInflater().inflate(R.layout.activity_search_asset, null);
        final EditText search_text = (EditText) mView.findViewById(R.id.search_text);
        lv_serch = (TextView) mView.findViewById(R.id.lv_serch);
        final LinearLayout saomiao = (LinearLayout) mView.findViewById(R.id.saomiao);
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
                startActivityForResult(new Intent(Agreement_Add2.this, CaptureActivity.class), 101);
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
                if (!(search_text.getText() == null || search_text.getText().toString() == null || search_text.getText().toString().length() <= 0)) {

                    getAsset(search_text.getText().toString());

                }
            }
        });


        wheelViewDialog.show(getSupportFragmentManager(), "");


    }

    /**
     * Runs the asset lookup off the main thread. A successful result replaces assetModel and shows
     * its name through message 4. A non-zero code sends the server's description to message 2, and
     * an exception while parsing sends a fixed failure text. A null response produces no message.
     */
    private void getAsset(String string) {
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setKeywords(string);
        // The company id comes from the shared preferences key "comp_id", with 0 when it is
        // missing.
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 0));

        final String json = JsonUtil.toJson(zjRequest);

        LogUtil.e("(获取设备详情)json:", json);
        new Thread() {
            @Override
            public void run() {
                try {
                    String jsonString = DataUtil.callWebService("GetAsset", json);
                    LogUtil.e("(获取设备详情)jsonString:", jsonString);
                    if (jsonString != null) {
                        // The TypeToken subclass captures the generic type ZJResponse<AssetModel>
                        // so the JSON result field is parsed as an AssetModel.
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
     * Absolute path chosen for the most recent camera photo; onActivityResult reads it for request
     * code 100, and it is saved and restored across recreation.
     */
    private String path;

    //拍照获取图片
    private void takePhoto() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            File dir = new File(Environment.getExternalStorageDirectory()
                    + "/HSY_RunTian/img/");
            if (!dir.exists())
                dir.mkdirs();
            path = dir.getPath()
                    + "/"
                    + System.currentTimeMillis() + ".jpg";
            CallSystemApp.callCamera(this, path);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有找到储存目录", Toast.LENGTH_LONG).show();
        }
    }

    //上传照片
    private void upLoadDataToNet(String path, boolean isImage) {
        String companyID = MyApplication.getInstance().getCompanyID() + "";
        String modulePage = "Visit";
        String picData = "";
        try {
            // If encoding throws, the exception is printed and picData keeps its empty starting
            // value.
            picData = Base64Util.encodeBase64File(path);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isImage) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String signText = formatter.format(curDate) + "\n" + ShopActivity.bdLocation.getAddrStr();
            UpLoadImgSignText upLoadImgSignText = new UpLoadImgSignText(picData, modulePage, System.currentTimeMillis() + ".jpg", companyID, signText);
            upLoadImgSignText.setUpLoadResult(this);

            new Thread(upLoadImgSignText).start();

        } else {
            UpLoadFileTask upLoadFileTask = new UpLoadFileTask(picData, modulePage, System.currentTimeMillis() + ".amr", companyID);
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
                    // The scanner returns its text in the "text" extra, which is used as the asset
                    // search keyword.
                    getAsset(data.getStringExtra("text"));
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void showToast(boolean isS, String msg) {
        if (isS) {
            ClueCustomToast.showToast(this, R.drawable.toast_sucess, msg);
        } else {
            ClueCustomToast.showToast(this, R.drawable.toast_warn, msg);
        }
    }

    /**
     * Comma-separated labels of the checked sections, built on commit and trimmed of its last
     * comma in sendVisited.
     */
    String Type = "";

    /**
     * Runs on the main thread from message 101 after every new photo is uploaded, fills the
     * remaining fields of customerAgreement and posts it to SetMemberAgreement on a worker thread;
     * code 0 leads to message 109, any other code or a null reply to 106.
     */
    void sendVisited() {
        if (!mNote.getText().toString().isEmpty()) {
            customerAgreement.setNote(mNote.getText().toString());
        }

        // Edit mode sends an update for the ID of the loaded record; every other mode sends an
        // insert with ID 0.
        if (isUpdata == 2) {
            customerAgreement.setAction("Update");
            customerAgreement.setID(customerAgreement2.getID());
        } else {
            customerAgreement.setAction("Insert");
            customerAgreement.setID(0);
        }
        customerAgreement.setType(Type.substring(0,Type.length()-1));
        // Customer identity comes from the intent extras, company and manager data from the shared
        // preferences.
        customerAgreement.setMember_ID(getIntent().getIntExtra("Member_Id", 0));
        customerAgreement.setMember_Name(getIntent().getStringExtra("Member_Name"));
        customerAgreement.setCompany_ID(MyApplication.getInstance().preferences.getInt("comp_id", 1541));
        customerAgreement.setManager_ID(MyApplication.getInstance().preferences.getInt("galdalor_uid", 0));
        customerAgreement.setManager_Name(MyApplication.getInstance().preferences.getString("xmpp_my_RealName", ""));

        // Appends the names of already stored photos after the newly uploaded paths; removing them
        // first keeps a name from appearing twice.
        imageList.removeAll(updataImageList);
        imageList.addAll(updataImageList);
        if (imageList == null || imageList.size() <= 0) {

        } else {
            // Joins the entries with "#", which setAgreementData splits on when loading, for
            // example ["p1.jpg", "p2.jpg"] becomes "p1.jpg#p2.jpg"; with no photos the picture
            // field is not set.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < imageList.size(); i++) {
                if (i == imageList.size() - 1) {
                    sb.append(imageList.get(i));
                } else {
                    sb.append(imageList.get(i) + "#");
                }
                customerAgreement.setPicture(sb.toString());
            }
        }

        new Thread() {
            @Override
            public void run() {
                ZJRequest<CustomerAgreement> zjRequest = new ZJRequest<>();
                // The request carries its own action and, for updates, the record ID in addition
                // to the same values set on customerAgreement.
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
                    Type type = new TypeToken<ZJResponse>() {
                    }.getType();
                    ZJResponse response = JsonUtil.fromJson(result, type);
                    if (response.getCode() == 0) {
                        Log.i("resulsucces:", result + "");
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
     * Runs the screen's steps on the main thread: 2 shows a server error, 3 refreshes the product
     * list, 4 shows the found asset, 101 moves to the next upload or submits, 105 compresses, 106
     * reports failure, 107 uploads a compressed photo, 109 reports success, 110 reports a
     * compression failure, 111 a load failure, and 112 fills the form.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    ProgressBar_Loading.dismiss(Agreement_Add2.this);
                    showCustomToast((String) msg.obj, false);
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
                    if (lv_serch != null) {
                        lv_serch.setText(assetModel.getName());
                    }
                    break;
                case 101:

                    // Photos are handled one at a time; with two new photos the chain runs 101,
                    // 105, 107, upload, index 1, then 101, 105, 107, upload, index 2, then 101
                    // submits because the index equals the list size.
                    if (imageList.size() > 0 && upimageIndex < imageList.size()) {
                        mHandler.sendEmptyMessage(105);
                    } else {
                        // One progress dialog is kept through uploading and submitting; if it is
                        // already showing only its message changes.
                        if (pDialog == null || !pDialog.isShowing()) {
                            pDialog = ProgressDialog.show(Agreement_Add2.this, "请等待", "正在提交数据...", true);
                        } else {
                            pDialog.setMessage("正在提交数据...");
                        }
                        sendVisited();
                    }
                    break;
                case 105:
                    if (pDialog == null || !pDialog.isShowing()) {
                        pDialog = ProgressDialog.show(Agreement_Add2.this, "请等待", "正在上传图片" + (upimageIndex + 1) + "...", true);
                    } else {
                        pDialog.setMessage("正在上传图片" + (upimageIndex + 1) + "...");
                    }
                    /*压缩图片-->上传图片*/
                    new Thread() {
                        @Override
                        public void run() {

                            String newPath = Constant.SAVE_IMG_PATH + File.separator + System.currentTimeMillis() + ".jpg";
                            File file = null;
                            try {
                                file = PhotoHelp.compressImage(imageList.get(upimageIndex).replace("file://", ""), newPath);
                                Message msg = new Message();
                                msg.obj = file;
                                msg.what = 107;
                                mHandler.sendMessage(msg);
                            } catch (Exception e) {
                                // A compression failure posts 110 and closes the progress dialog;
                                // upimageIndex stays on the failed photo and the chain stops.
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
                case 107:
                    File file = (File) msg.obj;
                    // The list entry now points to the compressed copy, which onUpLoadResult
                    // deletes after a successful upload before storing the server path.
                    imageList.set(upimageIndex, file.getAbsolutePath());
                    upLoadDataToNet(file.getAbsolutePath(), true);
                    break;
                case 109:
                    if (isUpdata == 2) {
                        showToast(true, "修改协议成功");
                    } else {
                        showToast(true, "创建协议成功");
                    }
                    // -1 equals RESULT_OK, telling the calling screen that the agreement was
                    // created or changed.
                    setResult(-1);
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

            }

        }
    };

    /**
     * 获取协议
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
                    LogUtil.i("获取协议:", result + "");
                    Type type = new TypeToken<ZJResponse<CustomerAgreement>>() {
                    }.getType();
                    ZJResponse<CustomerAgreement> response = JsonUtil.fromJson(result, type);
                    if (response.getCode() == 0) {
                        customerAgreement2 = response.getResult();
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

    /**
     * 加载默认协议数据
     */
    void setAgreementData() {
        Date date1 = DateUtil.str2Date(customerAgreement2.getBeginDate(), "yyyy-MM-dd HH:mm:ss");
        BeginDate.setText(DateUtil.date2Str(date1, "yyyy-MM-dd"));
        Date date2 = DateUtil.str2Date(customerAgreement2.getEndDate(), "yyyy-MM-dd HH:mm:ss");
        EndDate.setText(DateUtil.date2Str(date2, "yyyy-MM-dd"));
        Price.setText(customerAgreement2.getPrice() + "");
        PayScle.setText(customerAgreement2.getPayCycle());
        payDesc.setText(customerAgreement2.getPayDesc());

        mNote.setText(customerAgreement2.getNote());
        // Any string missing one of the expected markers, or a null field, throws inside this
        // block; the failure toast is shown and the sections after the failing one stay empty.
        try {


            if(customerAgreement2.getPicture()!=null&&!customerAgreement2.getPicture().equals("")) {
                String[] pics = customerAgreement2.getPicture().split("#");
                for (int i = 0; i < pics.length; i++) {
                    // Each stored name becomes a full server address containing the company ID and
                    // "/Visit/", which the commit loop uses to recognise photos that need no
                    // upload.
                    imageList.add("http://img.company.example/UploadFile/files/"
                            + MyApplication.getInstance().getCompanyID() + "/Visit/" + pics[i]);
                }
                takePhotoGridViewAdapter.notifyDataSetChanged();
            }



            //货架
            if (customerAgreement2.getType().contains("货架")) {
                // Visibility is also set here because in view mode the checkboxes have no change
                // listener to show the section.
                checkbox_hj.setChecked(true);
                view_hj.setVisibility(View.VISIBLE);
                DisplayProdut.setText(customerAgreement2.getDisplayProdut());
                // For "A货架2组3层*1.5米": split on 货架 gives "A"; the part before 组 is "A货架2", giving
                // "2"; the part before 层 is "A货架2组3", giving "3"; the part after 层 is "*1.5米",
                // which keeps only digits and dots as "1.5".
                DisplayPlace1.setText(customerAgreement2.getDisplayPlace().split("货架")[0]);
                DisplayPlace.setText(customerAgreement2.getDisplayPlace().split("组")[0].split("货架")[1]);
                LogUtil.e("split",customerAgreement2.getDisplayPlace().split("层")[0]);
                DisplayPlace_group.setText(customerAgreement2.getDisplayPlace().split("层")[0].split("组")[1]);
                DisplayPlace_floor.setText(customerAgreement2.getDisplayPlace().split("层")[1].replaceAll("[^\\d.]+",""));
                // Amount and unit are separated by regular expression: "120月" keeps "120" for the
                // price and the remaining "月" for the unit.
                DisplayPrice.setText(customerAgreement2.getDisplayPrice().replaceAll("[^\\d.]+",""));
                DisplayPrice_unit.setText(customerAgreement2.getDisplayPrice().replaceAll("[\\d.]+",""));
                DisplayNum.setText(customerAgreement2.getDisplayNum().replaceAll("[^\\d.]+",""));
                DisplayNum_unit.setText(customerAgreement2.getDisplayNum().replaceAll("[\\d.]+",""));


            }
            //堆箱
            if (customerAgreement2.getType().contains("堆箱")) {
                checkbox_dx.setChecked(true);
                view_dx.setVisibility(View.VISIBLE);
                PileProdut.setText(customerAgreement2.getPileProdut());
                // For "B堆箱4个2长*1宽" the same steps give "B", "4", "2", and "*1宽" stripped to "1".
                PilePlace1.setText(customerAgreement2.getPilePlace().split("堆箱")[0]);
                PilePlace.setText(customerAgreement2.getPilePlace().split("个")[0].split("堆箱")[1]);
                PilePlace_group.setText(customerAgreement2.getPilePlace().split("长")[0].split("个")[1]);
                PilePlace_floor.setText(customerAgreement2.getPilePlace().split("长")[1].replaceAll("[^\\d.]+",""));
                PilePrice.setText(customerAgreement2.getPilePrice().replaceAll("[^\\d.]+",""));
                PilePrice_unit.setText(customerAgreement2.getPilePrice().replaceAll("[\\d.]+",""));
                PileNum.setText(customerAgreement2.getPileNum().replaceAll("[^\\d.]+",""));
                PileNum_unit.setText(customerAgreement2.getPileNum().replaceAll("[\\d.]+",""));

            }

            //冰冻化
            if (customerAgreement2.getType().contains("冰冻化")) {
                checkbox_bdh.setChecked(true);
                view_bdh.setVisibility(View.VISIBLE);
                IceProdut.setText(customerAgreement2.getIceProdut());
                // For "C冰机1组2层*0.8米" the steps give "C", "1", "2" and "0.8", splitting on 冰机, 组
                // and 层.
                IcePlace1.setText(customerAgreement2.getIcePlacel().split("冰机")[0]+"");
                IcePlace.setText(customerAgreement2.getIcePlacel().split("组")[0].split("冰机")[1]);
                IcePlace_group.setText(customerAgreement2.getIcePlacel().split("层")[0].split("组")[1]);
                IcePlace_floor.setText(customerAgreement2.getIcePlacel().split("层")[1].replaceAll("[^\\d.]+",""));
                IcePrice.setText(customerAgreement2.getIcePrice().replaceAll("[^\\d.]+",""));
                IcePrice_unit.setText(customerAgreement2.getIcePrice().replaceAll("[\\d.]+",""));
                IceNum.setText(customerAgreement2.getIceNum().replaceAll("[^\\d.]+",""));
                IceNum_unit.setText(customerAgreement2.getIceNum().replaceAll("[\\d.]+",""));

            }


            //广宣
            if (customerAgreement2.getType().contains("广宣")) {
                checkbox_gx.setChecked(true);
                view_gx.setVisibility(View.VISIBLE);
                AdPlace.setText(customerAgreement2.getAdPlace());
                AdPrice.setText(customerAgreement2.getAdPrice().replaceAll("[^\\d.]+",""));
                AdPrice_unit.setText(customerAgreement2.getAdPrice().replaceAll("[\\d.]+",""));

            }

            //专卖
            if (customerAgreement2.getType().contains("专卖")) {
                checkbox_zm.setChecked(true);
                view_zm.setVisibility(View.VISIBLE);
                OnlyProdut.setText(customerAgreement2.getOnlyProdut());

                OnlyPrice.setText(customerAgreement2.getOnlyPrice().replaceAll("[^\\d.]+",""));
                OnlyPrice_unit.setText(customerAgreement2.getOnlyPrice().replaceAll("[\\d.]+",""));

            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(false, "载入数据失败！");
        }

    }

    /**
     * 设置输入框 是否可以编辑
     */
    private void setCanEdit(boolean flag) {
        Price.setFocusableInTouchMode(flag);
        payDesc.setFocusableInTouchMode(flag);
        mNote.setFocusableInTouchMode(flag);

        DisplayPlace1.setFocusableInTouchMode(flag);
        DisplayPlace.setFocusableInTouchMode(flag);
        DisplayPlace_group.setFocusableInTouchMode(flag);
        DisplayPlace_details.setFocusableInTouchMode(flag);
        DisplayPlace_floor.setFocusableInTouchMode(flag);
        DisplayNum.setFocusableInTouchMode(flag);
        DisplayPrice.setFocusableInTouchMode(flag);

        //堆箱
        PilePlace1.setFocusableInTouchMode(flag);
        PilePlace.setFocusableInTouchMode(flag);
        PilePlace_group.setFocusableInTouchMode(flag);
        PilePlace_details.setFocusableInTouchMode(flag);
        PilePlace_floor.setFocusableInTouchMode(flag);
        PileNum.setFocusableInTouchMode(flag);
        PilePrice.setFocusableInTouchMode(flag);

        //冰冻化
        IcePlace.setFocusableInTouchMode(flag);
        IcePlace_group.setFocusableInTouchMode(flag);
        IcePlace_floor.setFocusableInTouchMode(flag);
        IcePlace_details.setFocusableInTouchMode(flag);
        IceNum.setFocusableInTouchMode(flag);
        IcePrice.setFocusableInTouchMode(flag);

        AdPrice.setFocusableInTouchMode(flag);
        OnlyPrice.setFocusableInTouchMode(flag);

        checkbox_hj.setClickable(flag);
        checkbox_hj.setClickable(flag);
        checkbox_dx.setClickable(flag);
        checkbox_bdh.setClickable(flag);
        checkbox_gx.setClickable(flag);
        checkbox_zm.setClickable(flag);


    }

    /**
     * Lists products by name and shows a check mark for each whose ID is in goods; it keeps a
     * reference to dLists, so message 3 only needs to refill that list and notify.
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
            // Rows are inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_distributor, parent, false);
            }
            TextView mTimeView = ViewHolder.get(convertView, R.id.distributor_name);
            ImageView mCheckBox = ViewHolder.get(convertView, R.id.distributor_choose);

            mTimeView.setText(mList.get(position).getName());
            // INVISIBLE rather than GONE keeps the mark's space, so names stay aligned whether a
            // row is checked or not.
            if (gou(mList.get(position).getID())) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }
}
