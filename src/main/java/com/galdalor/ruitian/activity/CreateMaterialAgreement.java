/*
 * An Android screen for creating a stock-type ("库存") agreement for a member. The user fills in
 * materials, price, pay-cycle unit, start and end dates, pay description, a note and photos.
 * Commit runs a chain of handler messages over shared state. Each photo in imageList from
 * upimageIndex onward is compressed on a worker thread, Base64-encoded and uploaded by
 * UpLoadImgSignText, whose callback onUpLoadResult stores the server path in path_serve and moves
 * to the next image. When no photos remain, sendVisited posts a MemberAgreementModel to the
 * "SetMemberAgreement" web service and reports back through messages 109 (success) or 106
 * (failure).
 */
package com.galdalor.ruitian.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.model.CallSystemApp;
import com.galdalor.ruitian.model.MemberAgreementModel;
import com.galdalor.ruitian.task.UpLoadFileTask;
import com.galdalor.ruitian.task.UpLoadImgSignText;
import com.galdalor.ruitian.widget.MyGridView;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CreateMaterialAgreement extends BaseActivity implements View.OnClickListener, UpLoadFileTask.OnUpLoadResult {

    private ImageView back, setStartDate, setEndDate, imageView1, imageView2, imageView3, imageView4, setMateriala;
   private TextView startDate, endDate;
    private MyGridView addPics;
    private EditText mNote,price,PayDesc,materiala;
    private TextView unit;
    private ImageView choese_unit;

    /**
     * Target file of the pending camera capture, set just before the camera starts and read in
     * onActivityResult; it is saved in the instance state so it survives the activity being
     * recreated while the camera app is in front.
     */
    private String path;
    private TakePhotoGridViewAdapter takePhotoGridViewAdapter;
    private Button commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target path before any result can arrive, so a capture started
        // before recreation can still be found.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        setContentView(R.layout.activity_materialagreement);
        TranslucentUtils.setColor(this);

        // Order matters: initData uses the views found by initView and creates
        // takePhotoGridViewAdapter, which initEvent then uses; calling initEvent first would throw
        // a NullPointerException.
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
     * Binds every widget the form reads or listens to; it must run before the other init methods.
     */
    void initView() {
        back = (ImageView) findViewById(R.id.back);
        setStartDate = (ImageView) findViewById(R.id.set_start_date);
        setEndDate = (ImageView) findViewById(R.id.set_end_date);
        startDate = (TextView) findViewById(R.id.start_date);
        endDate = (TextView) findViewById(R.id.end_date);
        imageView1 = (ImageView) findViewById(R.id.image1);
        imageView2 = (ImageView) findViewById(R.id.image2);
        imageView3 = (ImageView) findViewById(R.id.image3);
        imageView4 = (ImageView) findViewById(R.id.image4);
        setMateriala=(ImageView) findViewById(R.id.set_materiala);
        materiala=(EditText)findViewById(R.id.materiala);
        addPics = (MyGridView) findViewById(R.id.addPics);
        unit = (TextView) findViewById(R.id.unit);
        choese_unit= (ImageView) findViewById(R.id.set_unit);
        commit=(Button)findViewById(R.id.commit);

        price=(EditText)findViewById(R.id.price);
        PayDesc=(EditText)findViewById(R.id.PayDesc);
        mNote=(EditText)findViewById(R.id.mNote);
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

        // Deleting an image that was already uploaded (position below upimageIndex) also drops its
        // server path at the same index and steps the index back, so path_serve stays aligned with
        // the first upimageIndex images; e.g. with 3 uploaded, deleting position 1 leaves 2 paths
        // and upimageIndex 2.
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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, final long id) {
                // With fewer than six images, a tap on the position just past the last image is
                // treated as the add action; any other tap, and every tap once six images exist,
                // opens the pager viewer at the tapped image.
                if (imageList.size() < 6) {
                    if (position == imageList.size()) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            try {
                                // 以当前系统时间new一个文件用于临时存放照片文件
                                File dir = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/img/");

                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }

                                // The file is named by the current time in milliseconds and stored
                                // in path, so onActivityResult can check that the camera actually
                                // wrote it.
                                path = dir.getPath() + '/' + System.currentTimeMillis() + ".jpg";
                                CallSystemApp.callCamera(CreateMaterialAgreement.this, path);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(CreateMaterialAgreement.this, "没有找到储存目录", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(CreateMaterialAgreement.this, "没有储存卡", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        ImagPagerUtil imagPagerUtil = new ImagPagerUtil(CreateMaterialAgreement.this, imageList, position);
                        imagPagerUtil.show();
                    }
                } else {
                    ImagPagerUtil imagPagerUtil = new ImagPagerUtil(CreateMaterialAgreement.this, imageList, position);
                    imagPagerUtil.setContentText("hello");
                    imagPagerUtil.show();
                }
            }
        });
        addPics.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press.
                takePhotoGridViewAdapter.showDeletebutton();
                return true;
            }
        });
    }
    /**
     * Creates the adapter over the same imageList the activity mutates, fills the default dates
     * and optionally prefills the form from the intent.
     */
    void initData() {
        takePhotoGridViewAdapter = new TakePhotoGridViewAdapter(CreateMaterialAgreement.this, imageList);

        addPics.setAdapter(takePhotoGridViewAdapter);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        DateUtil.date2Str(new Date(System.currentTimeMillis()), "yyyy年MM月dd日");
        startDate.setText( year + "年" + formatDate(month) + "月" + formatDate(day) + "日");
        Date endDate1=new Date(System.currentTimeMillis()+31*24*60*60*1000);
        // The default end is one month after today.
        c.add(Calendar.MONTH, 1);
        endDate.setText(c.get(Calendar.YEAR) + "年" + formatDate(c.get(Calendar.MONTH) + 1) + "月" + formatDate(c.get(Calendar.DAY_OF_MONTH)) + "日");

        Intent i = getIntent();
        // Only when the intent carries the "xq" extra are the text fields prefilled from the
        // product, price, paycycle, paydesc and note extras; the dates keep their defaults.
        if (i.hasExtra("xq")) {
            materiala.setText(i.getStringExtra("product"));
            price.setText(i.getStringExtra("price"));
            unit.setText(i.getStringExtra("paycycle"));
            PayDesc.setText(i.getStringExtra("paydesc"));
            mNote.setText(i.getStringExtra("note"));
        }
    }

    /**
     * Opens a date picker at today's date and writes the chosen date into the given field; the
     * picker's month is zero-based, hence the +1, and month and day are not zero-padded, e.g.
     * 2024年3月5日.
     */
    void getDate(final TextView textView) {
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(CreateMaterialAgreement.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                String dateTime = year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日";
                textView.setText(dateTime);


            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.commit:
                // Material, price and pay description must be non-empty and the price must pass
                // StringUtil.isPrice; the note and dates are not checked. Message 101 starts the
                // upload-then-submit chain.
                if (!materiala.getText().toString().equals("")&&!price.getText().toString().equals("")&&StringUtil.isPrice(price.getText().toString())&&!PayDesc.getText().toString().equals("")) {
                    mHandler.sendEmptyMessage(101);
                } else {
                    showToast(false, "请补全资料");
                }

                break;
            case R.id.set_start_date:
                getDate(startDate);
                break;
            case R.id.set_end_date:
                getDate(endDate);
                break;
            // Both the unit label and its icon open the same unit dialog.
            case R.id.unit:
            case R.id.set_unit:
                showChoeseUnit();

                break;
            case R.id.set_materiala:
                showChoeseMaterialDialog();
                break;
        }
    }


    /**
     * Shows a two-choice dialog for the pay-cycle unit, preselecting the button that matches the
     * current text ("月" month or "年" year).
     */
    private void showChoeseUnit() {
        AlertDialog.Builder builder=new AlertDialog.Builder(CreateMaterialAgreement.this);
        View view= LayoutInflater.from(CreateMaterialAgreement.this).inflate(R.layout.disaplay_choese_unti,null);
        ImageView close=(ImageView)view.findViewById(R.id.close);
        final RadioGroup radioGroup= (RadioGroup) view.findViewById(R.id.radio_group);
        RadioButton radioButton1= (RadioButton) view.findViewById(R.id.radio_button1);
        RadioButton radioButton2= (RadioButton) view.findViewById(R.id.radio_button2);
        TextView ok = (TextView) view.findViewById(R.id.ok);

        if(unit.getText().equals("月")){
            radioButton1.setChecked(true);
        }else if(unit.getText().equals("年")){
            radioButton2.setChecked(true);
        }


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
                        // If neither button is checked, OK leaves the unit text unchanged.
                        if(radioGroup.getCheckedRadioButtonId()==R.id.radio_button1){
                            unit.setText("月");
                        }else if(radioGroup.getCheckedRadioButtonId()==R.id.radio_button2){
                            unit.setText("年");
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
     * Lets the user toggle four fixed material names. The current field text is split on ASCII or
     * full-width commas into a working list, each tile is coloured by membership, taps toggle
     * membership and colour, and OK writes the list back. Close discards the edits because only
     * the local list was changed.
     */
    private void showChoeseMaterialDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(CreateMaterialAgreement.this);
        View view=LayoutInflater.from(CreateMaterialAgreement.this).inflate(R.layout.dialog_material,null);
        ImageView close=(ImageView)view.findViewById(R.id.close);
        final TextView material1=(TextView)view.findViewById(R.id.material1);
        final TextView material2=(TextView)view.findViewById(R.id.material2);
        final TextView material3=(TextView)view.findViewById(R.id.material3);
        final TextView material4=(TextView)view.findViewById(R.id.material4);
        TextView ok=(TextView)view.findViewById(R.id.ok);

        final AlertDialog dialog=builder.setView(view).create();
        dialog.show();

        List<String> list=new ArrayList<String>();
        final String material = materiala.getText().toString();
        if(material!=null&&!material.isEmpty()){
            // Wrapping the split result in an ArrayList makes it resizable, which the add and
            // remove calls in the tap handler need.
            String[] materials = material.split(",|，");
            list.addAll(Arrays.asList(materials));
        }


        // One colour marks a name absent from the list and the other marks it present; the tap
        // handler uses the same pair.
        if(!list.contains("POP")){
            material1.setBackgroundColor(Color.parseColor("#797979"));
        }else {
            material1.setBackgroundColor(Color.parseColor("#00a3e6"));
        }
        if(!list.contains("吊旗")){
            material2.setBackgroundColor(Color.parseColor("#797979"));
        }else {
            material2.setBackgroundColor(Color.parseColor("#00a3e6"));
        }
        if(!list.contains("展牌")){
            material3.setBackgroundColor(Color.parseColor("#797979"));
        }else {
            material3.setBackgroundColor(Color.parseColor("#00a3e6"));
        }
        if(!list.contains("店招")){
            material4.setBackgroundColor(Color.parseColor("#797979"));
        }else {
            material4.setBackgroundColor(Color.parseColor("#00a3e6"));
        }

        // Names typed by hand that are not among the four tiles stay in the list and are written
        // back on OK.
        final List<String> finalList = list;
        View.OnClickListener diaOnclickListenner=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.close:
                        dialog.dismiss();
                        break;
                    case R.id.ok:
                        // Joins in list order with ASCII commas, e.g. "POP，展牌" plus a tap on 吊旗
                        // gives "POP,展牌,吊旗"; an empty list clears the field.
                        StringBuffer sb=new StringBuffer();
                        for(int i=0;i< finalList.size();i++){
                            if(i== finalList.size()-1){
                                sb.append(""+ finalList.get(i));
                            }else {
                                sb.append(finalList.get(i)+",");
                            }
                        }
                        materiala.setText(""+sb);

                        dialog.dismiss();
                        break;
                    case R.id.material1:
                        if(finalList.contains("POP")){
                            finalList.remove("POP");
                            v.setBackgroundColor(Color.parseColor("#797979"));
                        }else {
                            finalList.add("POP");
                            v.setBackgroundColor(Color.parseColor("#00a3e6"));
                        }
                        break;
                    case R.id.material2:
                        if(finalList.contains("吊旗")){
                            finalList.remove("吊旗");
                            v.setBackgroundColor(Color.parseColor("#797979"));
                        }else {
                            finalList.add("吊旗");
                            v.setBackgroundColor(Color.parseColor("#00a3e6"));
                        }
                        break;
                    case R.id.material3:
                        if(finalList.contains("展牌")){
                            finalList.remove("展牌");
                            v.setBackgroundColor(Color.parseColor("#797979"));
                        }else {
                            finalList.add("展牌");
                            v.setBackgroundColor(Color.parseColor("#00a3e6"));
                        }
                        break;
                    case R.id.material4:
                        if(finalList.contains("店招")){
                            finalList.remove("店招");
                            v.setBackgroundColor(Color.parseColor("#797979"));
                        }else {
                            finalList.add("店招");
                            v.setBackgroundColor(Color.parseColor("#00a3e6"));
                        }
                        break;
                }
            }
        };
        close.setOnClickListener(diaOnclickListenner);
        material1.setOnClickListener(diaOnclickListenner);
        material2.setOnClickListener(diaOnclickListenner);
        material3.setOnClickListener(diaOnclickListenner);
        material4.setOnClickListener(diaOnclickListenner);
        ok.setOnClickListener(diaOnclickListenner);
    }

    /**
     * 显示自定义Dialog
     */
    private void showDialog() {
        String[] items = {"相机", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateMaterialAgreement.this);
        builder.setTitle("请选择获取图片方式");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            // 以当前系统时间new一个文件用于临时存放照片文件
                            File dir = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/img/");

                            if (!dir.exists()) {
                                dir.mkdirs();
                            }

                            path = dir.getPath() + '/' + System.currentTimeMillis() + ".jpg";
                            CallSystemApp.callCamera(CreateMaterialAgreement.this, path);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(CreateMaterialAgreement.this, "没有找到储存目录", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(CreateMaterialAgreement.this, "没有储存卡", Toast.LENGTH_LONG).show();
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

    private List<String> imageList = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored entirely.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    File file = new File(path);
                    // A capture is added only if the file exists and is larger than 10 bytes,
                    // which filters out an empty file left by an aborted capture.
                    if (file.exists() && file.length() > 10) {
                        imageList.add("file://" + path);
                    }
                    takePhotoGridViewAdapter.notifyDataSetChanged();

                    break;
                case 120:
                    if (data != null) {
                        // The gallery URI is stored as a string without resolving it to a file
                        // path.
                        imageList.add(data.getData() + "");
                        takePhotoGridViewAdapter.notifyDataSetChanged();
                    }

                    break;
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up the file path stored in the media DATA column for a content URI; returns null when
     * the query yields no rows.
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
     * Base64-encodes the file at path; if encoding throws, the empty string is sent instead. The
     * upload runs on a new thread with module "Visit", a time-based file name and the company ID,
     * and reports through onUpLoadResult.
     */
    private void upLoadDataToNet(final String path, boolean isImage) {//此处调用网络接口上传图片后得到图片名称
        String companyID = MyApplication.getInstance().getCompanyID()+"";
        String modulePage = "Visit";

        String picData = "";

        try {
            picData = Base64Util.encodeBase64File(path);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        UpLoadImgSignText upLoadImgSignText = new UpLoadImgSignText(picData, modulePage, System.currentTimeMillis() + ".jpg",  companyID, "");
        upLoadImgSignText.setUpLoadResult(this);
        new Thread(upLoadImgSignText).start();
    }

    /**
     * Index in imageList of the next image to upload. It drops only when an uploaded image is
     * deleted, so after a failure the next commit resumes from the image that failed, and paths
     * already in path_serve are kept.
     */
    int upimageIndex;

    /**
     * 网络上传结果
     */
    @Override
    public void onUpLoadResult(String FileName, String FilePath, boolean isSuccess) {
        // Example with two images: the first success stores path_serve[0], moves the index to 1
        // and sends 101, which starts image 2; the second success finds index 1 equal to size-1,
        // shows the toast, dismisses the dialog, moves to 2 and sends 101, which now submits.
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
     * Server paths of the uploaded images, in upload order; entry i belongs to imageList entry i
     * for every i below upimageIndex.
     */
    public List<String> path_serve = new ArrayList<String>();

    /**
     * Created as a field of the activity on the main thread, so every message is handled there,
     * while worker threads only post messages to it.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The worker has delivered the compressed copy; upload that file rather than the
                // original.
                case 107:
                    File file = (File) msg.obj;
                    upLoadDataToNet(file.getAbsolutePath(), true);
                    break;
                case 105:
                    // A dialog is created whenever none is showing. Later images only change
                    // its text, e.g. "正在上传图片3..." while upimageIndex is 2.
                    if (pDialog == null || !pDialog.isShowing()) {
                        pDialog = ProgressDialog.show(CreateMaterialAgreement.this, "请等待", "正在上传图片" + (upimageIndex + 1) + "...", true);
                        pDialog.setCancelable(false);
                        pDialog.show();

                    } else if (pDialog.isShowing()) {

                        pDialog.setMessage("正在上传图片" + (upimageIndex + 1) + "...");
                    }


                    // Compression runs off the main thread. The image is read at the current
                    // upimageIndex and written to a time-named file under Constant.SAVE_IMG_PATH;
                    // any exception ends the chain with 106.
                    new Thread() {
                        public void run() {
                            String newPath = Constant.SAVE_IMG_PATH + File.separator + System.currentTimeMillis() + ".jpg";
                            try {
                                L.e("PicturePath:" + imageList.get(upimageIndex).replace("file://", ""));
                                File file = PhotoHelp.compressImage(imageList.get(upimageIndex).replace("file://", ""), newPath);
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
                // Submits the form directly without checking for pending images.
                case 102:
                    pDialog = ProgressDialog.show(CreateMaterialAgreement.this, "请等待", "正在提交数据...", true);
                    sendVisited();
                    break;
                case 101:
                    // Continues the chain: while images remain from upimageIndex onward it uploads
                    // the next, otherwise it opens a new progress dialog and submits; with no
                    // images it submits at once.
                    if (imageList.size() > 0 && upimageIndex < imageList.size()) {
                        mHandler.sendEmptyMessage(105);
                    } else {
                        pDialog = ProgressDialog.show(CreateMaterialAgreement.this, "请等待", "正在提交数据...", true);
                        sendVisited();
                    }
                    break;
                // The agreement was accepted; returns RESULT_OK to the caller and closes the
                // screen.
                case 109:
                    showToast(true, "库存协议提交成功！");
                    pDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                    break;
                // Ends whichever step failed; upimageIndex is left as is, so a later commit starts
                // again from the failed image.
                case 106:
                    pDialog.dismiss();
                    showToast(false, "失败！");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The progress dialog currently shown for upload or submission; 101 and 102 replace it with a
     * new one before submitting.
     */
    ProgressDialog pDialog;

    /**
     * Builds the agreement from the form and intent extras (Member_Id defaulting to 0,
     * Member_Name) and posts it. Action is "Insert" and type "库存"; company, manager ID and manager
     * name come from stored preferences.
     */
    void sendVisited() {
        int Member_Id = getIntent().getIntExtra("Member_Id", 0);
        String Member_Name = getIntent().getStringExtra("Member_Name");

        MemberAgreementModel memberAgreementModel=new MemberAgreementModel();
        memberAgreementModel.setAction("Insert");
        memberAgreementModel.setType("库存");
        memberAgreementModel.setMember_ID(Member_Id);
        memberAgreementModel.setMember_Name(Member_Name);
        // The time digits are not pattern letters, so they print as literals: a start of
        // 2024年03月05日 becomes "2024-03-05 00:00:01" and the same end date becomes "2024-03-05
        // 23:59:59", making the range cover whole days.
        SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd 00:00:01");
        String time=formatter.format(DateUtil.str2Date(startDate.getText().toString(), "yyyy年MM月dd日"));
        memberAgreementModel.setBeginDate(time);
        SimpleDateFormat formatter2=new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        String time2=formatter2.format(DateUtil.str2Date(endDate.getText().toString(), "yyyy年MM月dd日"));
        memberAgreementModel.setEndDate(time2);

        memberAgreementModel.setProduct_Name(materiala.getText().toString());
        // Commit has already checked the price with StringUtil.isPrice before this parse is
        // reached.
        memberAgreementModel.setPrice(Double.parseDouble(price.getText().toString()));
        memberAgreementModel.setPayCycle(unit.getText().toString());
        memberAgreementModel.setPayDesc(PayDesc.getText().toString());
        memberAgreementModel.setNote(mNote.getText().toString());
        memberAgreementModel.setCompany_ID(MyApplication.getInstance().preferences.getInt("comp_id", 1016));
        memberAgreementModel.setManager_ID(MyApplication.getInstance().preferences.getInt("galdalor_uid", 0));
        memberAgreementModel.setManager_Name(MyApplication.getInstance().preferences.getString("xmpp_my_RealName", ""));


        // Joins server paths with '#', e.g. [a, b, c] gives "a#b#c"; the picture is set on every
        // pass, so the last pass leaves the full string. With no uploads the picture is never set.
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


        // The web service call runs on a worker thread; a null result or a non-zero response code
        // sends 106, and code 0 sends 109.
        new Thread() {
            public void run() {
                ZJRequest<MemberAgreementModel> zjRequest = new ZJRequest<MemberAgreementModel>();
                zjRequest.setData(memberAgreementModel);
                Log.i("jsonjson", JsonUtil.toJson(zjRequest));
                String result = DataUtil.callWebService("SetMemberAgreement", JsonUtil.toJson(zjRequest));
                if (result != null) {
                    Type type = new TypeToken<ZJResponse>() {
                    }.getType();
                    ZJResponse zjResponse = (ZJResponse) JsonUtil.fromJson(result, type);
                    if (zjResponse.getCode() == 0) {
                        Log.i("resulsucces:", "" + result);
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
     * Shows the message with the success icon when isS is true and the warning icon otherwise.
     */
    private void showToast(boolean isS, String msg) {
        if (isS) {
            ClueCustomToast.showToast(CreateMaterialAgreement.this, R.drawable.toast_sucess, msg);
        } else {
            ClueCustomToast.showToast(CreateMaterialAgreement.this, R.drawable.toast_warn, msg);
        }
    }


}
