/*
 * Collects an agreement for one member: product names, price, pay cycle, payment description,
 * note, start and end dates and attached photos. It then sends the agreement to the
 * "SetMemberAgreement" web service. Pressing commit posts message 101 to mHandler, which runs a
 * loop: compress the photo at upimageIndex on a worker thread, upload it, and on success record
 * its server path in path_serve, advance upimageIndex and post 101 again. Once upimageIndex
 * reaches the photo count, sendVisited builds a MemberAgreementModel and posts it on another
 * thread; the reply comes back as message 109 (success) or 106 (failure). imageList, path_serve
 * and upimageIndex must stay index-aligned. initData must run before initEvent.
 */
package com.galdalor.ruitian.activity;

import android.app.Activity;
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
 * Implements OnUpLoadResult so each finished upload reports back to onUpLoadResult, which advances
 * or aborts the upload loop.
 */
public class CreateOnlySellAgreement extends BaseActivity implements View.OnClickListener, UpLoadFileTask.OnUpLoadResult {
    private Button commit;
    private MyGridView addPics;
    private ImageView back, setStartDate, setEndDate;
    private TextView startDate, endDate, kehu;
    private ImageView imageView1, imageView2, imageView3, imageView4;
    private ImageView setMateriala, choese_unit;
    private EditText materiala;
    private TakePhotoGridViewAdapter takePhotoGridViewAdapter;
    private TextView unit;
    private EditText price, PayDesc, mNote;
    /**
     * Member_Name and Member_Id come from the launching intent; they are shown in kehu and copied
     * into the submitted model. Member_Id falls back to 0 when the extra is absent.
     */
    private String Member_Name;
    private int Member_Id;
    /**
     * Wraps dLists, the list that search results are copied into.
     */
    private MyAdapter myAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output path so a result arriving after the activity was recreated
        // can still find the photo file.
        if (savedInstanceState != null)
            path = savedInstanceState.getString("path");
        setContentView(R.layout.activity_create_onlysellagreement);
        TranslucentUtils.setColor(this);
        Member_Id = getIntent().getIntExtra("Member_Id", 0);
        Member_Name = getIntent().getStringExtra("Member_Name");
        // The order matters: initData creates takePhotoGridViewAdapter and initEvent then attaches
        // a delete listener to it, so calling initEvent first would dereference a null adapter.
        initView();
        initData();
        initEvent();
    }

    /**
     * 界面初始化
     */
    void initView() {
        back = (ImageView) findViewById(R.id.back);
        setStartDate = (ImageView) findViewById(R.id.set_start_date);
        setEndDate = (ImageView) findViewById(R.id.set_end_date);
        startDate = (TextView) findViewById(R.id.start_date);
        endDate = (TextView) findViewById(R.id.end_date);
        kehu = (TextView) findViewById(R.id.kehu);
        // Member_Name has already been read in onCreate before initView runs.
        kehu.setText(Member_Name);
        imageView1 = (ImageView) findViewById(R.id.image1);
        imageView2 = (ImageView) findViewById(R.id.image2);
        imageView3 = (ImageView) findViewById(R.id.image3);
        imageView4 = (ImageView) findViewById(R.id.image4);
        setMateriala = (ImageView) findViewById(R.id.set_materiala);
        materiala = (EditText) findViewById(R.id.materiala);
        addPics = (MyGridView) findViewById(R.id.addPics);
        unit = (TextView) findViewById(R.id.unit);
        choese_unit = (ImageView) findViewById(R.id.set_unit);
        commit = (Button) findViewById(R.id.commit);
        price = (EditText) findViewById(R.id.price);
        PayDesc = (EditText) findViewById(R.id.PayDesc);
        mNote = (EditText) findViewById(R.id.mNote);
        // dList is replaced wholesale by each product search in getGoods.
        dList = new ArrayList<Order_GoodsList>();
        // The adapter keeps a reference to dLists, so message 3 refills that same list in place
        // instead of creating a new one.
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
        setMateriala.setOnClickListener(this);
        choese_unit.setOnClickListener(this);
        commit.setOnClickListener(this);
        unit.setOnClickListener(this);
        // After a delete the upload bookkeeping must stay aligned with imageList.
        takePhotoGridViewAdapter.setDeleteOnclick(new TakePhotoGridViewAdapter.DeleteOnclick() {
            @Override
            public void deleteOnclick(int position) {
                imageList.remove(position);
                // Only an image already uploaded (index below upimageIndex) has a server path.
                // That path is removed and the index moved back. Example: 3 images with
                // upimageIndex 2; deleting position 0 drops path_serve[0] and leaves upimageIndex
                // 1, so the loop resumes at the old third image, now at index 1.
                if (position < upimageIndex) {
                    path_serve.remove(position);
                    upimageIndex--;
                }
                // Leaves delete mode after each single deletion.
                takePhotoGridViewAdapter.cancelDeletebutton();
                takePhotoGridViewAdapter.notifyDataSetChanged();
            }
        });
        addPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Below 6 images, a click at index equal to the image count (one past the last
                // image) starts the camera, and any other index opens the viewer. At 6 or more
                // images every click opens the viewer.
                if (imageList.size() < 6) {
                    if (position == imageList.size()) {
                        // 使用系统相机拍照
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            try {
                                // Photos go into a folder under external storage, created on first
                                // use.
                                File dir = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/img/");
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                // The file name is the current time in milliseconds. path is kept
                                // in a field because onActivityResult reads it for request code
                                // 100.
                                path = dir.getPath() + "/" + System.currentTimeMillis() + ".jpg";

                                CallSystemApp.callCamera(CreateOnlySellAgreement.this, path);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(CreateOnlySellAgreement.this,
                                        "没有找到储存目录", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(CreateOnlySellAgreement.this, "没有储存卡",
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Opens the image viewer over imageList, starting at the clicked image.
                        ImagPagerUtil imagePagerUtil = new ImagPagerUtil(CreateOnlySellAgreement.this, imageList, position);
                        imagePagerUtil.setContentText("hello");
                        imagePagerUtil.show();
                    }
                } else {
                    ImagPagerUtil imagePagerUtil = new ImagPagerUtil(CreateOnlySellAgreement.this, imageList, position);
                    imagePagerUtil.setContentText("hello");
                    imagePagerUtil.show();
                }
            }
        });
        addPics.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // A long press on any cell puts the adapter into delete mode; deleteOnclick leaves
                // it again.
                takePhotoGridViewAdapter.showDeletebutton();
                // Returns true, so the long press is reported as consumed.
                return true;
            }
        });
    }

    void initData() {

        // The adapter receives imageList itself, so notifyDataSetChanged after editing imageList
        // is enough to refresh the grid.
        takePhotoGridViewAdapter = new TakePhotoGridViewAdapter(
                CreateOnlySellAgreement.this, imageList);
        addPics.setAdapter(takePhotoGridViewAdapter);

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        String mDate = DateUtil.date2Str(new Date(System.currentTimeMillis()), "yyyy年MM月dd日");
        // The start date defaults to today, written in the 年月日 form that sendVisited parses back
        // with "yyyy年MM月dd日".
        startDate.setText(year + "年" + formatDate(month) + "月" + formatDate(day) + "日");
        Date endDatestr = new Date(System.currentTimeMillis() + 31 * 24 * 60 * 60 * 1000);
        // By default the end date is one month after today.
        c.add(Calendar.MONTH, 1);
        // If next month is shorter, Calendar.add clamps the day to that month's last day, so a day
        // of 31 can become 30.
        endDate.setText(c.get(Calendar.YEAR) + "年" + formatDate(c.get(Calendar.MONTH) + 1) + "月" + formatDate(c.get(Calendar.DAY_OF_MONTH)) + "日");

        Intent i = getIntent();
        // When the intent carries "xq", the text fields are prefilled from its extras; the dates
        // keep their defaults.
        if (i.hasExtra("xq")) {
            materiala.setText(i.getStringExtra("product"));
            price.setText(i.getStringExtra("price"));
            unit.setText(i.getStringExtra("paycycle"));
            PayDesc.setText(i.getStringExtra("paydesc"));
            mNote.setText(i.getStringExtra("note"));
        }
    }

    /**
     * 起始 结束时间
     *
     * @param textView
     */
    void getDate(final TextView textView) {
        // The picker opens on today's date, not on the date already shown in textView.
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(CreateOnlySellAgreement.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based, so a picked index of 2 is written as "3月". The month
                // and day are written as plain numbers here, without formatDate.
                textView.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");

            }
        }
                // 设置初始日期
                , c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.commit:
                // Material, price and payment description must be non-empty, and the price must
                // pass StringUtil.isPrice; the note may be empty. Passing the checks starts the
                // upload/submit loop via message 101.
                if (!materiala.getText().toString().isEmpty() && !price.getText().toString().isEmpty() && StringUtil.isPrice(price.getText().toString()) && !PayDesc.getText().toString().isEmpty())
                    mHandler.sendEmptyMessage(101);
                else
                    showToast(false, "请补全资料");
                break;
            case R.id.set_start_date:
                getDate(startDate);
                break;
            case R.id.set_end_date:
                getDate(endDate);
                break;
            // Tapping either the unit text or its icon opens the same chooser.
            case R.id.unit:
            case R.id.set_unit:
                showChoeseUnit();
                break;
            case R.id.set_materiala:
                showChoeseMaterialDialog();
                break;
        }
    }

    private void showChoeseUnit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.disaplay_choese_unti, null);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        RadioButton mRadioButton_one = (RadioButton) view.findViewById(R.id.radio_button1);
        RadioButton mRadioButton_two = (RadioButton) view.findViewById(R.id.radio_button2);
        RadioButton mRadioButton_three = (RadioButton) view.findViewById(R.id.radio_button3);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        // Checks the radio button matching the current unit text; any other text leaves none
        // checked.
        if (unit.getText().equals("月"))
            mRadioButton_one.setChecked(true);
        else if (unit.getText().equals("年"))
            mRadioButton_two.setChecked(true);
        else if (unit.getText().equals("季"))
            mRadioButton_three.setChecked(true);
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
                        // If no button is checked, OK leaves unit unchanged but still closes the
                        // dialog.
                        if (radioGroup.getCheckedRadioButtonId() == R.id.radio_button1)
                            unit.setText("月");
                        else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_button2)
                            unit.setText("年");
                        else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_button3)
                            unit.setText("季");
                        dialog.dismiss();
                        break;
                }
            }
        };
        // close and ok share one listener that switches on the view id.
        ok.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);
    }

    /**
     * 选择物料弹框
     */
    private void showChoeseMaterialDialog() {

        // 此处做商品选择
        View mView = getLayoutInflater().inflate(R.layout.search_product, null);
        final EditText search_text = (EditText) mView.findViewById(R.id.search_text);
        TextView btn_cancel_search = (TextView) mView.findViewById(R.id.btn_cancel_search);
        ListView mListView = (ListView) mView.findViewById(R.id.p_list);
        // myAdapter and dLists outlive the dialog, so reopening it shows the previous results and
        // selection.
        mListView.setAdapter(myAdapter);
        Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
        final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles the product's ID in goods: it is removed if present, otherwise
                // added.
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
            public void onClick(View v) {
                wheelViewDialog.dismiss();
            }
        });
        btn_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite its name, this button runs the search with the typed text.
                getGoods(search_text.getText().toString());
            }
        });
        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks dLists in display order and appends the name of each selected product with
                // a trailing comma.
                String good = "";
                for (int j = 0; j < dLists.size(); j++) {
                    for (int i = 0; i < goods.size(); i++) {
                        if (goods.get(i) == dLists.get(j).getID())
                            good += dLists.get(j).getName() + ",";
                    }
                }
                // Drops the final comma: selections A and C give "A,C" rather than "A,C,". With
                // nothing selected, materiala is set to "".
                if (good.length() > 0)
                    good = good.substring(0, good.length() - 1);
                materiala.setText(good);
                wheelViewDialog.dismiss();
            }
        });
        // The selection dialog is shown as a fragment through the support fragment manager.
        wheelViewDialog.show(getSupportFragmentManager(), "");
    }

    private void getGoods(String name) {
        // Clears the selection so IDs chosen from earlier results do not carry over.
        goods.clear();
        dList.clear();
        ProductManager productManager = ProductManager.getInstance(this);
        // The search runs synchronously on the calling thread; message 3 then copies the results
        // into the adapter's list.
        dList = productManager.searchGoodsLists(name);
        mHandler.sendEmptyMessage(3);
    }

    /**
     * 选择图片的方式 弹框
     */
    private void showDialog() {
        // Index 0 takes a photo with the camera; any other choice opens a picker for image
        // content.
        final String[] items = new String[]{"相机", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择获取图片方式");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // 使用系统相机拍照
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        try {
                            File dir = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/img/");
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            path = dir.getPath() + "/" + System.currentTimeMillis() + ".jpg";

                            CallSystemApp.callCamera(CreateOnlySellAgreement.this, path);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(CreateOnlySellAgreement.this,
                                    "没有找到储存目录", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(CreateOnlySellAgreement.this, "没有储存卡",
                                Toast.LENGTH_LONG).show();
                    }

                } else {
                    // Picks an image from any app that handles GET_CONTENT; the result comes back
                    // under request code 120.
                    Intent intent = new Intent("android.intent.action.GET_CONTENT");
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

    private List<String> imageList = new ArrayList<String>();
    public List<String> path_serve = new ArrayList<String>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i("resultCode==" + resultCode + "requestCode==" + requestCode);
        // Results other than RESULT_OK are ignored, leaving imageList unchanged.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case 100:
                    File file = new File(path);
                    // The photo is added only if the camera actually wrote a file of more than 10
                    // bytes to path.
                    if (file.exists() && file.length() > 10) {
                        imageList.add("file://" + path);
                    }

                    takePhotoGridViewAdapter.notifyDataSetChanged();
                    break;
                case 120:
                    if (data != null) {
                        // Concatenating with "" turns the returned Uri into its string form.
                        imageList.add(data.getData() + "");
                        takePhotoGridViewAdapter.notifyDataSetChanged();
                    }
                    break;

            }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up the file path in the media DATA column for a content URI; returns null when the
     * query yields no row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    /**
     * Index of the next image to upload, which equals the number already uploaded; it starts at 0.
     */
    int upimageIndex;
    /**
     * One progress dialog shared by the image upload steps and the final submit.
     */
    ProgressDialog pDialog;


    /**
     * 上传图片数据到服务器
     */
    private void upLoadDataToNet(String path, boolean isImage) {
        String mSIMCode = "" + MyApplication.getInstance().getCompanyID();
        String modulePage = "Visit";
        String picData = "";
        try {
            // If encoding throws, picData stays "" and the upload still goes ahead.
            picData = Base64Util.encodeBase64File(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The upload runs on its own thread and reports through onUpLoadResult, registered on the
        // next line.
        UpLoadImgSignText upLoadImgSignText = new UpLoadImgSignText(
                picData, modulePage, System.currentTimeMillis() + ".jpg", mSIMCode, "");
        upLoadImgSignText.setUpLoadResult(this);
        new Thread(upLoadImgSignText).start();
    }

    /**
     * 上传结果回调
     */
    @Override
    public void onUpLoadResult(String FileName, String FilePath, boolean isSuccess) {
        // Trace with 2 images: index 0 succeeds, path_serve gets p0 and the index becomes 1. Index
        // 1 succeeds; since 1 equals size-1, the toast is shown and the dialog closed, then the
        // index becomes 2 and message 101 moves on to submitting.
        if (isSuccess) {
            path_serve.add(FilePath);
            if (upimageIndex == imageList.size() - 1) {
                showToast(true, "图片上传成功！");
                pDialog.dismiss();
            }
            upimageIndex++;
            // Re-enters the loop: message 101 either uploads the next image or submits.
            mHandler.sendEmptyMessage(101);
        } else {
            //失败
            L.i("------------->:上传失败");
            // A failed upload ends the loop through message 106; upimageIndex is not advanced.
            mHandler.sendEmptyMessage(106);
        }
    }

    /**
     * Message codes: 101 chooses between uploading and submitting, 102 submits directly, 105
     * compresses the current image, 107 uploads it, 106 reports failure, 109 reports success and 3
     * refreshes search results.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    // Images still waiting (index below the count) are uploaded first; otherwise,
                    // including with no images, the agreement is submitted.
                    if (imageList.size() > 0 && upimageIndex < imageList.size()) {
                        mHandler.sendEmptyMessage(105);
                    } else {
                        pDialog = ProgressDialog.show(CreateOnlySellAgreement.this, "请等待", "正在提交数据...", true);
                        sendVisited();

                    }
                    break;
                case 102:
                    // Submits without checking for pending images.
                    pDialog = ProgressDialog.show(CreateOnlySellAgreement.this, "请等待", "正在提交数据...", true);
                    sendVisited();
                    break;
                case 105:
                    // Opens a new non-cancelable dialog when none is showing; otherwise only
                    // updates its text. With upimageIndex 1 the message reads "正在上传图片2...".
                    if (pDialog == null || !pDialog.isShowing()) {
                        pDialog = ProgressDialog.show(CreateOnlySellAgreement.this, "请等待", "正在上传图片" + (upimageIndex + 1) + "...", true);
                        // Not cancelable, so the progress dialog stays up during uploads.
                        pDialog.setCancelable(false);
                        pDialog.show();
                    } else {
                        if (pDialog.isShowing())
                            pDialog.setMessage("正在上传图片" + (upimageIndex + 1) + "...");
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            // Each compressed copy gets a new timestamped name under
                            // Constant.SAVE_IMG_PATH.
                            String newPath = Constant.SAVE_IMG_PATH
                                    + File.separator
                                    + System.currentTimeMillis() + ".jpg";
                            try {
                                L.e("PicturePath:" + imageList.get(upimageIndex).replace("file://", ""));
                                File file = PhotoHelp.compressImage(imageList.get(upimageIndex).replace("file://", ""), newPath);
                                Message msg = new Message();
                                msg.obj = file;
                                msg.what = 107;
                                // The compressed file is handed back through message 107, so the
                                // upload is started from the handler.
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
                case 106: //失败
                    // Closes whichever progress dialog is open and shows the generic failure
                    // toast.
                    pDialog.dismiss();
                    showToast(false, "失败！");
                    break;
                case 107:
                    File file = (File) msg.obj;
                    upLoadDataToNet(file.getAbsolutePath(), true);
                    break;
                case 109:
                    showToast(true, "广宣协议提交成功！");
                    pDialog.dismiss();
                    // Reports RESULT_OK to the caller before closing.
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case 3:
                    // Refills dLists in place because myAdapter keeps that exact list. A null
                    // search result leaves the list empty.
                    dLists.clear();
                    if (dList != null) {
                        dLists.addAll(dList);
                        myAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    /**
     * File path for the camera's output. It is saved in onSaveInstanceState and restored in
     * onCreate.
     */
    private String path;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    /**
     * 上传协议信息到服务器
     */
    void sendVisited() {
        final MemberAgreementModel memberAgreementModel = new MemberAgreementModel();
        memberAgreementModel.setAction("Insert");
        memberAgreementModel.setType("广宣");
        memberAgreementModel.setMember_ID(Member_Id);
        memberAgreementModel.setMember_Name(Member_Name);
        // Digits are not pattern letters in SimpleDateFormat, so the time part is copied
        // literally: the start becomes the date at 00:00:01 and the end the date at 23:59:59.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd 00:00:01");
        // The displayed text must parse with "yyyy年MM月dd日" for the conversion to produce a date.
        String time = formatter.format(DateUtil.str2Date(startDate.getText().toString(), "yyyy年MM月dd日"));
        memberAgreementModel.setBeginDate(time);

        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        String time2 = formatter2.format(DateUtil.str2Date(endDate.getText().toString(), "yyyy年MM月dd日"));
        memberAgreementModel.setEndDate(time2);
        memberAgreementModel.setProduct_Name(materiala.getText().toString());
        // The commit check already ran StringUtil.isPrice on this text before the submit path was
        // reached.
        memberAgreementModel.setPrice(Double.parseDouble(price.getText().toString()));
        memberAgreementModel.setPayCycle(unit.getText().toString());
        memberAgreementModel.setPayDesc(PayDesc.getText().toString());
        memberAgreementModel.setNote(mNote.getText().toString());

        memberAgreementModel.setAsset_ID(0);
        memberAgreementModel.setAsset_Name("");
        // Company, manager id and manager name are read from the app's shared preferences, each
        // with a fallback when the key is absent.
        memberAgreementModel.setCompany_ID(MyApplication.getInstance().preferences.getInt("comp_id", 1541));
        memberAgreementModel.setManager_ID(MyApplication.getInstance().preferences.getInt("galdalor_uid", 0));
        memberAgreementModel.setManager_Name(MyApplication.getInstance().preferences.getString("xmpp_my_RealName", ""));
        // Joins the server paths with "#": [a, b, c] becomes "a#b#c". With no uploads, the picture
        // field is left unset.
        if (path_serve != null && path_serve.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < path_serve.size(); i++) {
                if (i == path_serve.size() - 1)
                    sb.append(path_serve.get(i));
                else
                    sb.append(path_serve.get(i) + "#");
                // Set on every pass, so after the last pass it holds the fully joined string.
                memberAgreementModel.setPicture(sb.toString());
            }
        }

        // The web service call runs on a background thread; its outcome returns to the UI through
        // mHandler.
        new Thread() {
            @Override
            public void run() {
                ZJRequest<MemberAgreementModel> zjRequest = new ZJRequest<MemberAgreementModel>();
                zjRequest.setData(memberAgreementModel);
                Log.i("jsonjson", JsonUtil.toJson(zjRequest));
                String result = DataUtil.callWebService("SetMemberAgreement", JsonUtil.toJson(zjRequest));
                // A null result, or a response whose code is not 0, both go to failure message
                // 106; code 0 goes to success message 109.
                if (result != null) {
                    Type type = new TypeToken<ZJResponse>() {
                    }.getType();
                    ZJResponse zjResponse = (ZJResponse) JsonUtil.fromJson(result, type);
                    if (zjResponse.getCode() == 0) {
                        Log.i("resulsucces:", "" + result);
                        mHandler.sendEmptyMessage(109);
                    } else
                        mHandler.sendEmptyMessage(106);
                } else
                    mHandler.sendEmptyMessage(106);
            }
        }.start();
    }


    /**
     * isS picks the success or warning icon for the custom toast.
     */
    private void showToast(boolean isS, String msg) {
        if (isS)
            ClueCustomToast.showToast(this, R.drawable.toast_sucess, msg);
        else
            ClueCustomToast.showToast(this, R.drawable.toast_warn, msg);
    }

    /**
     * goods holds the selected product IDs. dLists is the list shown in the product dialog, and
     * dList is the latest raw search result.
     */
    private List<Integer> goods = new ArrayList<Integer>();
    private List<Order_GoodsList> dLists = new ArrayList<Order_GoodsList>();
    private List<Order_GoodsList> dList;

    /**
     * Lists products by name, with a check icon shown for those whose ID is in goods.
     */
    private class MyAdapter extends BaseAdapter {
        private List<Order_GoodsList> mList;

        public MyAdapter(List<Order_GoodsList> myList) {
            mList = myList;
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
            // Uses the row position as the item ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int p = position;
            if (convertView == null) {
                // Reuses a recycled row when one is given and inflates a new row only when none
                // is.
                convertView = getLayoutInflater().inflate(R.layout.item_distributor, parent, false);
            }
            TextView mTimeView = (TextView) ViewHolder.get(convertView, R.id.distributor_name);
            ImageView mCheckBox = (ImageView) ViewHolder.get(convertView, R.id.distributor_choose);
            mTimeView.setText(mList.get(p).getName());
            // Uses INVISIBLE rather than GONE, so the check icon keeps its space and row layout
            // does not shift.
            if (isGoodsChecked(mList.get(p).getID()))
                mCheckBox.setVisibility(View.VISIBLE);
            else
                mCheckBox.setVisibility(View.INVISIBLE);
            return convertView;
        }
    }

    /**
     * Scans goods with equals, so Integer IDs are compared by value; it returns false when goods
     * is empty.
     */
    private boolean isGoodsChecked(Integer id) {
        boolean result = false;
        for (int i = 0; i < goods.size(); i++) {
            if (goods.get(i).equals(id)) {
                result = true;
                break;
            }
        }
        return result;
    }

}
