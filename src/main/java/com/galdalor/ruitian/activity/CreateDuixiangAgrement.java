/*
 * Collects the fields of a container-stacking agreement for one member, uploads any attached
 * photos one at a time, then posts the agreement to the "SetMemberAgreement" web service. Control
 * runs through mHandler's message codes: commit posts 101, which loops 105 → 107 → onUpLoadResult
 * → 101 until upimageIndex reaches imageList.size(), then calls sendVisited, whose network thread
 * posts 109 on success or 106 on failure. Compression, upload and submission each run off the main
 * thread and report back only through mHandler. A goods search dialog shares dList, dLists and
 * goods with MyAdapter and fills set_goods with the selected names.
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
import com.galdalor.ruitian.manager.ProductManager;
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
 * <pre>
 * 创建堆箱协议
 * </pre>
 */
public class CreateDuixiangAgrement extends BaseActivity implements
        View.OnClickListener, UpLoadFileTask.OnUpLoadResult {

    private ImageView back;
    private ImageView setStartDate;
    private ImageView setEndDate;
    private TextView startDate;
    private TextView endDate;
    private TextView kehu;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView choese_gooods;
    private TextView set_goods;
    private MyGridView addPics;
    private TextView unit;
    private ImageView choese_unit;
    private Button commit;
    private EditText num, mNote;
    private EditText palce_goup;
    private EditText palce_floor;
    private EditText palce_loc, palce_locDe;
    private EditText price;
    private EditText PayDesc;
    /**
     * Output file of the most recent camera request; saved and restored across recreation so the
     * request code 100 branch of onActivityResult can still find the photo.
     */
    private String path;
    private TakePhotoGridViewAdapter takePhotoGridViewAdapter;
    private List<String> imageList = new ArrayList<String>();
    private String Member_Name;
    private int Member_Id;
    /**
     * Index of the next image to upload, which is also the count already uploaded; it only moves
     * forward on a successful upload and back when an uploaded image is deleted.
     */
    int upimageIndex;
    /**
     * Server paths returned by successful uploads, kept aligned with the first upimageIndex
     * entries of imageList and joined with "#" in sendVisited.
     */
    public List<String> path_serve = new ArrayList<String>();
    ProgressDialog pDialog;
    private MyAdapter myAdapter;
    /**
     * Raw search result, replaced wholesale by getGoods; it reaches the list only after message 3
     * copies it into dLists.
     */
    private List<Order_GoodsList> dList;
    /**
     * Backing list of MyAdapter, so it is cleared and refilled in place rather than reassigned,
     * keeping the adapter's reference valid.
     */
    private List<Order_GoodsList> dLists = new ArrayList<>();
    /**
     * IDs of goods ticked in the search dialog; a tap toggles an ID in or out, and a new search
     * clears them.
     */
    private List<Integer> goods = new ArrayList<>();

    /**
     * Drives the submit pipeline on the main thread, so dialogs, toasts and finish() are only
     * touched here while background threads only send message codes.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Loop head of the upload pipeline: with 3 images and upimageIndex 1 it posts 105
                // for image 1; once the index reaches 3, or when there are no images, it opens the
                // progress dialog and submits.
                case 101:// 上传图片
                    if (imageList.size() > 0) {
                        if (upimageIndex < imageList.size()) {
                            mHandler.sendEmptyMessage(105);
                        } else {
                            pDialog = ProgressDialog.show(
                                    CreateDuixiangAgrement.this, "请等待", "正在提交数据...",
                                    true);

                            sendVisited();
                        }

                    } else {
                        pDialog = ProgressDialog.show(
                                CreateDuixiangAgrement.this, "请等待", "正在提交数据...",
                                true);

                        sendVisited();
                    }
                    break;
                case 102:
                    pDialog = ProgressDialog.show(CreateDuixiangAgrement.this,
                            "请等待", "正在提交数据...", true);

                    sendVisited();

                    break;
                case 105:
                    // A new dialog is created whenever none is showing; otherwise only its text is
                    // updated. The count starts at 1, so index 0 shows "正在上传图片1...".
                    if (pDialog == null || !pDialog.isShowing()) {
                        pDialog = ProgressDialog.show(CreateDuixiangAgrement.this,
                                "请等待", "正在上传图片" + (upimageIndex + 1) + "...", true);
                        pDialog.setCancelable(false);
                        pDialog.show();
                    } else if (pDialog.isShowing()) {
                        pDialog.setMessage("正在上传图片" + (upimageIndex + 1) + "...");
                    }

                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                String newPath = Constant.SAVE_IMG_PATH
                                        + File.separator
                                        + System.currentTimeMillis() + ".jpg";
                                L.e("PicturePath:"
                                        + imageList.get(upimageIndex).replace(
                                        "file://", ""));
                                File cacheFile = PhotoHelp.compressImage(
                                        imageList.get(upimageIndex).replace(
                                                "file://", ""), newPath);

                                Message msg = new Message();
                                msg.obj = cacheFile;
                                msg.what = 107;
                                mHandler.sendMessage(msg);
                            } catch (Exception e) {// 压缩出现意外图片，放弃上传
                                mHandler.sendEmptyMessage(106);
                                L.e("图片解压失败！");
                                pDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    break;

                // Shared failure exit for compression, upload and submission; upimageIndex is left
                // unchanged, so pressing commit again resumes from the failed image.
                case 106:
                    pDialog.dismiss();
                    showToast(false, "失败！");
                    break;

                // Hands the compressed copy, not the original picture, to the upload task, whose
                // outcome comes back through onUpLoadResult.
                case 107:
                    File cacheFile = (File) msg.obj;
                    upLoadDataToNet(cacheFile.getAbsolutePath(), true);
                    break;


                // Success exit: RESULT_OK tells the caller a new agreement was created before this
                // screen closes.
                case 109:
                    showToast(true, "堆箱协议提交成功！");
                    pDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                    break;



                // Copies the latest search result into the adapter's list; if dList is null the
                // list stays empty and the adapter is not notified.
                case 3:
                    dLists.clear();
                    if (dList != null) {
                        dLists.addAll(dList);
                        myAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output path, since the activity can be recreated while the camera
        // app is in front.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        setContentView(R.layout.activity_create_duixiangagreement);
        TranslucentUtils.setColor(this);
        // Member_Id defaults to 0 when the extra is missing; both values must be read before
        // initView, which writes Member_Name into kehu.
        Member_Id = getIntent().getIntExtra("Member_Id", 0);
        Member_Name = getIntent().getStringExtra("Member_Name");
        // The order matters: initData creates takePhotoGridViewAdapter, which initEvent then uses
        // to register the delete callback.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    /**
     * Binds the views and builds MyAdapter over dLists; the goods adapter is attached to a list
     * only when the search dialog is opened.
     */
    void initView() {
        back = (ImageView) findViewById(R.id.back);
        setStartDate = (ImageView) findViewById(R.id.set_start_date);
        setEndDate = (ImageView) findViewById(R.id.set_end_date);
        startDate = (TextView) findViewById(R.id.start_date);
        endDate = (TextView) findViewById(R.id.end_date);
        kehu = (TextView) findViewById(R.id.kehu);
        kehu.setText(Member_Name);
        imageView1 = (ImageView) findViewById(R.id.image1);
        imageView2 = (ImageView) findViewById(R.id.image2);
        imageView3 = (ImageView) findViewById(R.id.image3);
        imageView4 = (ImageView) findViewById(R.id.image4);
        choese_gooods = (ImageView) findViewById(R.id.choese_gooods);
        set_goods = (TextView) findViewById(R.id.set_goods);
        addPics = (MyGridView) findViewById(R.id.addPics);
        unit = (TextView) findViewById(R.id.unit);
        choese_unit = (ImageView) findViewById(R.id.set_unit);
        commit = (Button) findViewById(R.id.commit);
        num = (EditText) findViewById(R.id.num);
        palce_goup = (EditText) findViewById(R.id.palce_goup);
        palce_floor = (EditText) findViewById(R.id.palce_floor);
        palce_loc = (EditText) findViewById(R.id.palce_loc);
        price = (EditText) findViewById(R.id.price);
        PayDesc = (EditText) findViewById(R.id.PayDesc);
        mNote = (EditText) findViewById(R.id.mNote);
        palce_locDe = (EditText) findViewById(R.id.palce_locDe);
        dList = new ArrayList<>();

        myAdapter = new MyAdapter(dLists);
    }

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
        commit.setOnClickListener(this);
        unit.setOnClickListener(this);
        set_goods.setOnClickListener(this);
        // Deleting an image that was already uploaded (position below upimageIndex) also removes
        // its server path and lowers the index. With images A, B, C and A and B uploaded (index
        // 2), deleting A leaves path_serve with only B's path and index 1, so the next upload
        // starts at C.
        takePhotoGridViewAdapter
                .setDeleteOnclick(new TakePhotoGridViewAdapter.DeleteOnclick() {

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

        // Tapping the cell just past the last image starts the camera while fewer than six images
        // exist; tapping any other cell, or any cell once six are attached, opens the image pager
        // at that position.
        addPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (imageList.size() < 6) {
                    if (position == imageList.size()) {
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            try {
                                // The photo goes into a folder on external storage, created on
                                // first use, under a timestamp file name, and path remembers it
                                // for onActivityResult.
                                File dir =
                                        new File(
                                                Environment
                                                        .getExternalStorageDirectory()
                                                        + "/HSY_RunTian/img/");
                                if (!dir.exists())
                                    dir.mkdirs();// 创建文件夹
                                // 用来保存照相的文件
                                path =
                                        dir.getPath() + "/"
                                                + System.currentTimeMillis() + ".jpg";// 文件的绝对路径
                                CallSystemApp.callCamera(
                                        CreateDuixiangAgrement.this, path);
                            } catch (ActivityNotFoundException e) {// 没有找到储存目录
                                Toast.makeText(CreateDuixiangAgrement.this,
                                        "没有找到储存目录", Toast.LENGTH_LONG).show();
                            }
                        } else {// 没有储存卡
                            Toast.makeText(CreateDuixiangAgrement.this,
                                    "没有储存卡", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        ImagPagerUtil imagPagerUtil = new ImagPagerUtil(
                                CreateDuixiangAgrement.this, imageList,
                                position);
                        imagPagerUtil.show();
                    }
                } else {
                    ImagPagerUtil imagPagerUtil = new ImagPagerUtil(
                            CreateDuixiangAgrement.this, imageList, position);
                    imagPagerUtil.show();
                }

            }
        });

        // A long press on any cell only reveals the delete buttons; returning true keeps the
        // following click from also firing.
        addPics.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                takePhotoGridViewAdapter.showDeletebutton();
                return true;
            }
        });


    }

    /**
     * Sets the start date to today and the end date to one month later using Calendar.add, which
     * clamps the day for shorter months, so the 31st becomes that month's last day. With the "xq"
     * extra it also pre-fills the form from the caller's values.
     */
    void initData() {
        takePhotoGridViewAdapter = new TakePhotoGridViewAdapter(this, imageList);
        addPics.setAdapter(takePhotoGridViewAdapter);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR); // 获取年

        int month = c.get(Calendar.MONTH) + 1; // 获取月份，默认是0~11所以真实月份需要自增1

        int day = c.get(Calendar.DAY_OF_MONTH);
        Date date = new Date(System.currentTimeMillis());
        String dateString = DateUtil.date2Str(date, "yyyy年MM月dd日");

        startDate.setText(year + "年" + formatDate(month) + "月" + formatDate(day)
                + "日");
        Date date2 = new Date(System.currentTimeMillis() + -1616567296L);
        c.add(Calendar.MONTH, 1);
        endDate.setText(c.get(Calendar.YEAR) + "年" + formatDate(c.get(Calendar.MONTH) + 1) + "月" + formatDate(c.get(Calendar.DAY_OF_MONTH)) + "日");
        Intent i = getIntent();
        // Takes apart the "place" text in the same layout sendVisited builds. For "堆箱3个4长 *
        // 5宽,位置：A区", splitting on "个" then "堆箱" gives "3", splitting on "长" then "个" gives "4",
        // and splitting on "宽,位置：" then on spaces gives ["堆箱3个4长", "*", "5"], of which index 2 is
        // "5".
        if (i.hasExtra("xq")) {
            set_goods.setText(i.getStringExtra("product"));
            num.setText(i.getStringExtra("num"));

            palce_goup.setText(i.getStringExtra("place").split("个")[0]
                    .split("堆箱")[1]);
            palce_floor.setText(i.getStringExtra("place").split("长")[0]
                    .split("个")[1]);
            palce_loc.setText(i.getStringExtra("place").split("宽,位置：")[0]
                    .split(" ")[2]);
            // String.split drops trailing empty strings, so a place ending in "宽,位置：" yields a
            // single element and the location detail is cleared rather than read past the end.
            if (i.getStringExtra("place").split("宽,位置：").length <= 1) {
                palce_locDe.setText("");
            } else {
                palce_locDe.setText(i.getStringExtra("place").split("宽,位置：")[1]);
            }

            price.setText(i.getStringExtra("price"));
            unit.setText(i.getStringExtra("paycycle"));
            PayDesc.setText(i.getStringExtra("paydesc"));
            mNote.setText(i.getStringExtra("note"));
        }
    }

    /**
     * Opens a date picker preset to today, not to the date already shown, and writes the pick into
     * the given TextView in the 年/月/日 layout that sendVisited parses.
     */
    void getDate(final TextView textView) {
        Calendar c = Calendar.getInstance();

        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months run from 0 to 11, hence the +1; month and day are
                        // written without padding.
                        textView.setText(year + "年" + (monthOfYear + 1)
                                + "月" + dayOfMonth + "日");

                    }

                }, c.get(Calendar.YEAR), // 传入年份
                c.get(Calendar.MONTH), // 传入月份
                c.get(Calendar.DAY_OF_MONTH) // 传入天数
        );
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 关闭
                finish();
                break;

            case R.id.commit:// 提交

                // Every field except the note and the pay cycle must be filled, and the price must
                // also pass StringUtil.isPrice before the upload and submit pipeline starts.
                if (set_goods.getText().toString().isEmpty() || num.getText().toString().isEmpty() || palce_goup.getText().toString().isEmpty()
                        || palce_floor.getText().toString().isEmpty() || palce_loc.getText().toString().isEmpty() || price.getText().toString().isEmpty() || !StringUtil.isPrice(price.getText().toString())
                        || PayDesc.getText().toString().isEmpty() || palce_locDe.getText().toString().isEmpty()) {
                    showToast(false, "请补全资料");
                } else {
                    mHandler.sendEmptyMessage(101);
                }

                break;
            case R.id.choese_gooods:// 选择物资
            case R.id.set_goods:
                showChoeseMaterialDialog();
                break;
            case R.id.set_start_date:// 选择开始时间
                getDate(startDate);
                break;
            case R.id.set_end_date:// 选择结束时间
                getDate(endDate);
                break;
            case R.id.unit:
            case R.id.set_unit:// 选择单位
                showChoeseUnit();
                break;

            default:
                break;
        }
    }

    /**
     * Shows a three-choice dialog for the pay cycle (月, 年 or 季), preselecting the radio button
     * that matches the current text; the text changes only when OK is pressed.
     */
    private void showChoeseUnit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(
                R.layout.disaplay_choese_unti, null);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        RadioGroup radioGroup = (RadioGroup) view
                .findViewById(R.id.radio_group);
        RadioButton radioButton1 = (RadioButton) view
                .findViewById(R.id.radio_button1);
        RadioButton radioButton2 = (RadioButton) view
                .findViewById(R.id.radio_button2);
        RadioButton radioButton3 = (RadioButton) view
                .findViewById(R.id.radio_button3);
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
                        // If no button is checked, OK just closes the dialog and leaves the unit
                        // unchanged.
                        if (radioGroup.getCheckedRadioButtonId() == R.id.radio_button1) {
                            CreateDuixiangAgrement.this.unit.setText("月");
                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_button2) {
                            CreateDuixiangAgrement.this.unit.setText("年");
                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_button3) {
                            CreateDuixiangAgrement.this.unit.setText("季");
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
     * Builds the goods search dialog around MyAdapter; the search button refills the list, row
     * taps toggle IDs in goods, and submit writes the selected names into set_goods.
     */
    private void showChoeseMaterialDialog() {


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


                // A tap removes the row's ID if it is already selected, otherwise adds it; each
                // change refreshes the list so the row's tick follows the selection.
                for (int i = 0; i < goods.size(); i++) {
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
                // Runs a new search with the typed text, which also clears the current selection.
                getGoods(search_text.getText().toString());


            }
        });

        mSubmitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Joins the names in list order, not tap order, and only for items still in
                // dLists; with A and C ticked in A, B, C the result is "A,C" after the trailing
                // comma is cut. With nothing ticked set_goods becomes empty.
                String good = "";
                for (int j = 0; j < dLists.size(); j++) {
                    for (int i = 0; i < goods.size(); i++) {
                        if (goods.get(i) == dLists.get(j).getID()) {
                            good = good + dLists.get(j).getName() + ",";
                        }
                    }
                }
                if (good.length() > 0) {
                    good = good.substring(0, good.length() - 1);
                }


                set_goods.setText(good);

                wheelViewDialog.dismiss();

            }
        });
        wheelViewDialog.show(
                getSupportFragmentManager(),
                "");

    }

    /**
     * Queries ProductManager for goods matching s and reaches the list only through message 3,
     * which copies the result into dLists.
     */
    private void getGoods(String s) {
        goods.clear();
        dList.clear();
        ProductManager productManager = ProductManager
                .getInstance(this);
        dList = productManager.searchGoodsLists(s);
        mHandler.sendEmptyMessage(3);


    }

    /**
     * Offers camera or gallery as image sources; the camera branch mirrors the grid's add cell,
     * and the gallery branch asks for any image with request code 120.
     */
    private void showDialog() {
        String[] items = new String[]{"相机", "相册",};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择获取图片方式");

        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        try {
                            File dir =
                                    new File(
                                            Environment
                                                    .getExternalStorageDirectory()
                                                    + "/HSY_RunTian/img/");
                            if (!dir.exists())
                                dir.mkdirs();// 创建文件夹
                            // 用来保存照相的文件
                            path =
                                    dir.getPath() + "/"
                                            + System.currentTimeMillis() + ".jpg";// 文件的绝对路径
                            CallSystemApp.callCamera(
                                    CreateDuixiangAgrement.this, path);
                        } catch (ActivityNotFoundException e) {// 没有找到储存目录
                            Toast.makeText(CreateDuixiangAgrement.this,
                                    "没有找到储存目录", Toast.LENGTH_LONG).show();
                        }
                    } else {// 没有储存卡
                        Toast.makeText(CreateDuixiangAgrement.this,
                                "没有储存卡", Toast.LENGTH_LONG).show();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {// 结果码成功
            switch (requestCode) {// 请求码
                case 100:// 1拍照回调
                    File file = new File(path);
                    // The adapter is notified even when the photo is rejected; an empty or missing
                    // file is never added.
                    if (file.exists() && file.length() > 10) {
                        imageList.add("file://" + path);
                    }
                    takePhotoGridViewAdapter.notifyDataSetChanged();
                    break;

                case 120:
                    if (data != null) {
                        imageList.add(data.getData() + "");
                        takePhotoGridViewAdapter.notifyDataSetChanged();
                    }
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up the file path stored in the MediaStore DATA column for a content URI and returns
     * null when the query yields no row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null,
                null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    /**
     * Base64-encodes the file and uploads it on a new thread under module "Visit" with a timestamp
     * file name; if encoding throws, an empty payload is still sent.
     */
    private void upLoadDataToNet(String path, boolean isImage) {

        String companyID = MyApplication.getInstance().getCompanyID() + "";
        String modulePage = "Visit";
        String picData = "";
        try {
            picData = Base64Util.encodeBase64File(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UpLoadImgSignText upLoadImgSignText = new UpLoadImgSignText(picData,
                modulePage, System.currentTimeMillis() + ".jpg", companyID, "");
        upLoadImgSignText.setUpLoadResult(this);
        new Thread(upLoadImgSignText).start();
    }

    /**
     * Called once per image. upimageIndex advances only on success and drops only when an uploaded
     * image is deleted, so pressing commit again after a failure resumes at the failed image, and
     * path_serve keeps the paths already uploaded. With 3 images the dialog is dismissed when index 2 succeeds, then 101
     * opens a new one for submission.
     */
    @Override
    public void onUpLoadResult(String FileName, String FilePath,
                               boolean isSuccess) {
        if (isSuccess) {
            path_serve.add(FilePath);
            if (upimageIndex == imageList.size() - 1) {
                showToast(true, "图片上传成功！");
                pDialog.dismiss();

            }
            upimageIndex++;

            // Re-enters the loop at 101, which either uploads the image at the new index or, after
            // the last one, submits the agreement.
            mHandler.sendEmptyMessage(101);
        } else {
            L.i("------------->:上传失败");
            mHandler.sendEmptyMessage(106);
            // 上传失败
        }
    }

    /**
     * Builds the agreement model from the form, the member extras and stored preferences, then
     * posts it as JSON on a background thread; the outcome returns only through mHandler as 109 or
     * 106.
     */
    void sendVisited() {
        MemberAgreementModel memberAgreementModel = new MemberAgreementModel();
        memberAgreementModel.setAction("Insert");
        memberAgreementModel.setType("堆箱");
        memberAgreementModel.setMember_ID(Member_Id);
        memberAgreementModel.setMember_Name(Member_Name);

        // Digits and colons are not SimpleDateFormat pattern letters, so the begin date is printed
        // as yyyy-MM-dd followed by the fixed time 00:00:01, and the end date below by 23:59:59.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd 00:00:01");
        Date date2 = DateUtil.str2Date(startDate.getText().toString(),
                "yyyy年MM月dd日");
        String time = formatter.format(date2);

        memberAgreementModel.setBeginDate(time);
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        Date date3 = DateUtil.str2Date(endDate.getText().toString(),
                "yyyy年MM月dd日");
        String time2 = formatter2.format(date3);

        memberAgreementModel.setEndDate(time2);// 结束时间
        memberAgreementModel.setProduct_Name(set_goods.getText().toString());// 物资名称
        // The quantity is converted with Integer.parseInt, and the price further down with
        // Double.parseDouble, which isPrice checked in onClick.
        memberAgreementModel.setNum(Integer.parseInt(num.getText().toString()));// 数量


        // This layout is the one initData splits apart when the form is reopened with "xq", so
        // changing either side breaks the other.
        memberAgreementModel.setPlace("堆箱" + palce_goup.getText() + "个"
                + palce_floor.getText() + "长 * " + palce_loc.getText() + "宽,"
                + "位置：" + palce_locDe.getText());// 面积

        memberAgreementModel.setPrice(Double.parseDouble(price.getText()
                .toString()));// 支付金额
        memberAgreementModel.setPayCycle(unit.getText().toString());// 支付周期
        memberAgreementModel.setPayDesc(PayDesc.getText().toString());// 其他费用
        memberAgreementModel.setNote(mNote.getText().toString());// 备注

        memberAgreementModel.setAsset_ID(0);
        memberAgreementModel.setAsset_Name("");
        // Company, manager ID and manager name come from the application's preferences under the
        // keys shown, each with its own default.
        memberAgreementModel.setCompany_ID(MyApplication.getInstance()
                .preferences.getInt("comp_id", 1016));
        memberAgreementModel.setManager_ID(MyApplication.getInstance()
                .preferences.getInt("galdalor_uid", 0));
        memberAgreementModel.setManager_Name(MyApplication.getInstance()
                .preferences.getString("xmpp_my_RealName", ""));
        // Joins the uploaded paths with "#", so ["a","b","c"] becomes "a#b#c"; the picture is set
        // on every pass, and the last pass leaves the full string. With no uploads it is not set
        // at all.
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
                Log.i("jsonjson", JsonUtil.toJson(zjRequest));
                String result = DataUtil.callWebService(
                        "SetMemberAgreement", JsonUtil.toJson(zjRequest));
                Log.i("resulsucces:", result + "");
                if (result != null) {
                    Type type = new TypeToken<ZJResponse>() {
                    }.getType();
                    ZJResponse zjResponse = (ZJResponse) JsonUtil
                            .fromJson(result, type);
                    // Only a response code of 0 counts as success; a null reply or any other code
                    // goes to 106.
                    if (zjResponse.getCode() == 0) {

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
     * Shows the custom toast with the success icon when isS is true and the warning icon
     * otherwise.
     */
    private void showToast(boolean isS, String msg) {
        if (isS) {
            ClueCustomToast.showToast(CreateDuixiangAgrement.this, R.drawable.toast_sucess,
                    msg);
        } else {
            ClueCustomToast.showToast(CreateDuixiangAgrement.this, R.drawable.toast_warn, msg);
        }
    }


    /**
     * Tells whether an ID is in goods, comparing by value with equals; MyAdapter uses it to decide
     * each row's tick.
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
     * Lists search results from dLists, showing each item's name and a tick only for IDs in goods.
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
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its ID, since rows are matched to goods through
            // dLists.get(position).getID().
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_distributor,
                        parent, false);
            }

            TextView mTimeView = ViewHolder.get(convertView, R.id.distributor_name);
            ImageView mCheckBox = ViewHolder.get(convertView, R.id.distributor_choose);
            mTimeView.setText(mList.get(position).getName());
            // INVISIBLE rather than GONE keeps the tick's space, so rows keep the same layout
            // whether selected or not.
            if (gou(mList.get(position).getID())) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.INVISIBLE);
            }

            return convertView;


        }

    }
}
