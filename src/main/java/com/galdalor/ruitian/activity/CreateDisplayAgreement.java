/*
 * Lets a user fill in a shelf-display agreement for one customer, attach up to six photos, and
 * submit it as an "Insert" through a web service. The customer id and name come from the launching
 * intent, and an intent carrying "xq" pre-fills the form. Submitting runs as a chain of handler
 * messages: each photo is compressed, base64-uploaded, and its server path collected; then the
 * agreement is posted. upimageIndex and path_serve are shared across that chain, so a failed step
 * leaves earlier uploads in place and the next submit resumes from the first photo not yet sent.
 * On success the activity returns RESULT_OK and finishes.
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

public class CreateDisplayAgreement extends BaseActivity implements View.OnClickListener,UpLoadFileTask.OnUpLoadResult {
    private ImageView back, setStartDate, setEndDate, imageView1, imageView2, imageView3, imageView4, choese_gooods, choese_unit;
    private TextView startDate, endDate, unit, kehu, set_goods;
    private EditText num,  palce_goup, palce_floor, palce_loc, price, PayDesc, mNote, palce_locDe;
    private Button commit;
    private MyGridView addPics;
    private MyAdapter myAdapter;
    /**
     * Backing list of the product picker adapter; it is only cleared and refilled in place, so the
     * adapter keeps seeing the same list object.
     */
    private List<Order_GoodsList> dLists = new ArrayList<>();
    /**
     * IDs of the products ticked in the picker; an ID is toggled in or out on each tap and cleared
     * on every new search.
     */
    private List<Integer> goods = new ArrayList<>();
    /**
     * Latest search result from ProductManager; it is copied into dLists by handler message 3.
     */
    private List<Order_GoodsList> dList;
    private TakePhotoGridViewAdapter takePhotoGridViewAdapter;
    private List<String> imageList = new ArrayList<>();

    public static int currentItem = 0;
    /**
     * Target file for the current camera capture, kept across activity recreation through
     * onSaveInstanceState so the result handler can still find it.
     */
    public String path;
    private String path01;
    private String path1;
    private String path_new;
    private String[] items = {"选择本地图片", "拍照"};

    /**
     * Folder for compressed copies made before upload, one timestamp-named jpg per photo.
     */
    private String url_path = Constant.SAVE_IMG_PATH + File.separator;


    /**
     * Server paths returned for uploaded photos, in the same order as the first upimageIndex
     * entries of imageList.
     */
    public List<String> path_serve = new ArrayList<>();
    private int Member_Id;
    private String Member_Name;
    ProgressDialog pDialog;
    private String results;
    /**
     * Number of photos already uploaded, which is also the index of the next photo to send.
     */
    int upimageIndex;
    /**
     * Drives the submit chain: 101 decides whether to upload or submit, 105 compresses one photo,
     * 107 uploads it, 106 reports any failure, and 109 closes the screen after a successful
     * submit.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    // Refill in place rather than reassigning, because myAdapter holds a reference
                    // to dLists.
                    dLists.clear();
                    if (dList != null) {
                        dLists.addAll(dList);
                        myAdapter.notifyDataSetChanged();
                    }

                    break;
                case 101://先判断图片是否上传

                    // Photos remain while upimageIndex is below the list size; for example, with 3
                    // photos and 2 already sent, index 2 is uploaded next, and once the index
                    // reaches 3 the agreement itself is submitted.
                    if (imageList.size() > 0&&upimageIndex<imageList.size()) {
                        mHandler.sendEmptyMessage(105);
                    } else {//图片已全部上传或没有图片，提交数据
                        pDialog = ProgressDialog.show(CreateDisplayAgreement.this, "请等待", "正在提交数据...", true);
                        sendVisited();
                    }
                    break;
                // Submits right away, skipping the photo check that 101 makes.
                case 102:
                    pDialog = ProgressDialog.show(CreateDisplayAgreement.this, "请等待", "正在提交数据...", true);
                    sendVisited();
                    break;
                case 105://开始上传图片
                    // Reuses a dialog that is still showing, so the message only changes from
                    // photo to photo instead of stacking a new dialog each time.
                    if (pDialog == null || !pDialog.isShowing()) {
                        pDialog = ProgressDialog.show(CreateDisplayAgreement.this, "请等待", "正在上传图片" + (upimageIndex + 1) + "...", true);
                        pDialog.setCancelable(false);
                        pDialog.show();
                    } else {
                        if (pDialog.isShowing()) {
                            pDialog.setMessage("正在上传图片" + (upimageIndex + 1) + "...");
                        }
                    }
                    // Compression runs off the main thread; its result comes back to this handler
                    // as message 107 carrying the new file.
                    new Thread() {
                        @Override
                        public void run() {
                            String newPath = url_path + System.currentTimeMillis() + ".jpg";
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

                // upimageIndex is not reset here, so pressing commit again retries from the photo
                // that failed, and already uploaded photos are not sent again.
                case 106:
                    pDialog.dismiss();
                    showToast(false, "失败！");
                    break;

                case 107://上传图片
                    File file = (File) msg.obj;
                    upLoadDataToNet(file.getAbsolutePath(), true);
                    break;
                case 109://提交成功
                    showToast(true, "陈列协议提交成功！");
                    pDialog.dismiss();
                    // -1 equals Activity.RESULT_OK for the caller.
                    setResult(-1);
                    finish();

                    break;

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        setContentView(R.layout.activity_create_display_agreement);
        TranslucentUtils.setColor(this);

        Member_Id = getIntent().getIntExtra("Member_Id", 0);
        Member_Name = getIntent().getStringExtra("Member_Name");
        // initData must run before initEvent, because initEvent registers a listener on
        // takePhotoGridViewAdapter, which is created in initData.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera target path so request 100 can still read it if the activity is rebuilt
        // while the camera app is in front.
        outState.putString("path", path);
    }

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
        // The adapter is bound to dLists, which starts empty until the first search.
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

        //陈列图片
        takePhotoGridViewAdapter.setDeleteOnclick(new TakePhotoGridViewAdapter.DeleteOnclick() {
            @Override
            public void deleteOnclick(int position) {
                // Keeps path_serve and upimageIndex aligned with imageList: deleting an already
                // uploaded photo also drops its server path. For example, with 3 photos and index
                // 2, deleting position 0 leaves 2 photos, 1 server path and index 1, so the old
                // third photo is the next to upload.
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
                // With fewer than six photos, the position just past the last photo starts a
                // camera capture; any other position, or any tap at six photos, opens the
                // full-screen viewer.
                if (imageList.size() < 6) {
                    if (position == imageList.size()) {

                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//判断内存卡是否可用
                            try {

                                File rootDir = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/img/");
                                if (!rootDir.exists()) {
                                    rootDir.mkdirs();
                                }

                                // A millisecond timestamp gives each capture its own file name;
                                // the path is stored so onActivityResult can check the file
                                // afterwards.
                                path = rootDir.getPath() + "/" + System.currentTimeMillis() + ".jpg";
                                CallSystemApp.callCamera(CreateDisplayAgreement.this, path);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(CreateDisplayAgreement.this, "没有找到储存目录", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(CreateDisplayAgreement.this, "没有储存卡", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        //全屏显示图片
                        ImagPagerUtil alert = new ImagPagerUtil(CreateDisplayAgreement.this, imageList, position);
                        alert.show();
                    }
                } else {
                    //全屏显示图片
                    ImagPagerUtil alert = new ImagPagerUtil(CreateDisplayAgreement.this, imageList, position);
                    alert.show();
                }

            }
        });

        // A long press only switches the grid into delete mode; the delete callback above then
        // removes the photo.
        addPics.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                takePhotoGridViewAdapter.showDeletebutton();

                return true;
            }
        });
    }

    void initData() {

        takePhotoGridViewAdapter = new TakePhotoGridViewAdapter(this, imageList);
        addPics.setAdapter(takePhotoGridViewAdapter);

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added for display.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        String format = DateUtil.date2Str(new Date(System.currentTimeMillis()), "yyyy年MM月dd日");
        startDate.setText(year + "年" + formatDate(month) + "月" + formatDate(day) + "日");

        Date date = new Date(System.currentTimeMillis() + -1616567296L);
        // Defaults the end date to one month after today; Calendar clamps the day, so a day past
        // the end of the next month becomes that month's last day.
        c.add(Calendar.MONTH, 1);
        endDate.setText(c.get(Calendar.YEAR) + "年" + formatDate(c.get(Calendar.MONTH) + 1) + "月" + formatDate(c.get(Calendar.DAY_OF_MONTH)) + "日");
        Intent i = getIntent();
        // Pre-fill expects "place" in the layout built by sendVisited. For example, "货架2组3层 *
        // 1.5米,位置：入口" yields group "2" (before 组, after 货架), floor "3" (before 层, after 组), length
        // "1.5" (third space-separated token before 米), and detail "入口" (after 米,位置：).
        if (i.hasExtra("xq")) {
            set_goods.setText(i.getStringExtra("product"));
            num.setText(i.getStringExtra("num"));

            palce_goup.setText(i.getStringExtra("place").split("组")[0].split("货架")[1]);
            palce_floor.setText(i.getStringExtra("place").split("层")[0].split("组")[1]);
            palce_loc.setText(i.getStringExtra("place").split("米")[0].split(" ")[2]);
            palce_locDe.setText(i.getStringExtra("place").split("米,位置：")[1]);

            price.setText(i.getStringExtra("price"));
            unit.setText(i.getStringExtra("paycycle"));
            PayDesc.setText(i.getStringExtra("paydesc"));
            mNote.setText(i.getStringExtra("note"));
        }
    }

    /**
     * The picker always opens at today, not at the date already shown; the chosen date is written
     * without zero padding, so month 3 day 5 becomes 3月5日.
     */
    void getDate(final TextView textView) {
        Calendar c = Calendar.getInstance();
        Log.i("text", "" + textView.getText().toString());
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                textView.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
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
                // Goods, count, all four place fields, price (which must also pass
                // StringUtil.isPrice) and payment description are required; the note and payment
                // unit are not checked here.
                if (set_goods.getText().toString().equals("") || num.getText().toString().equals("") || palce_goup.getText().toString().equals("")
                        || palce_floor.getText().toString().equals("") || palce_loc.getText().toString().equals("") || price.getText().toString().equals("") || !StringUtil.isPrice(price.getText().toString())
                        || PayDesc.getText().toString().equals("") || palce_locDe.getText().toString().equals("")) {
                    showToast(false, "请补全资料");
                } else {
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
            case R.id.unit:
            case R.id.set_unit:
                showChoeseUnit();
                break;
        }
    }

    private void showChoeseUnit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.disaplay_choese_unti, null);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        RadioButton radioButton1 = (RadioButton) view.findViewById(R.id.radio_button1);
        RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.radio_button2);
        RadioButton radioButton3 = (RadioButton) view.findViewById(R.id.radio_button3);
        TextView ok = (TextView) view.findViewById(R.id.ok);

        // Pre-checks the radio button that matches the current unit: month, year or quarter.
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
                        // If no button is checked, OK leaves the unit text unchanged and only
                        // closes the dialog.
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
                // Tapping a row toggles its ID: if the ID is already selected it is removed and
                // the method returns, otherwise it is added.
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

        // This button runs the search with the typed text rather than cancelling.
        btn_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGoods(search_text.getText().toString());
            }
        });
        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the names of selected products with commas, in list order, and drops the
                // last comma; with nothing selected the goods text is set to empty. Only products
                // in the current result list can match.
                String good = "";
                for (int j = 0; j < dLists.size(); j++) {
                    for (int i = 0; i < goods.size(); i++) {
                        if (goods.get(i) == dLists.get(j).getID()) {
                            good += dLists.get(j).getName() + ",";
                        }
                    }
                }
                if (good.length()>0)
                good = good.substring(0, good.length() - 1);

                set_goods.setText(good);
                wheelViewDialog.dismiss();
            }
        });
        wheelViewDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * A new search drops every earlier selection, then posts message 3 so the adapter list is
     * refilled on the handler's thread.
     */
    private void getGoods(String s) {
        goods.clear();
        dList.clear();
        ProductManager instance = ProductManager.getInstance(this);
        dList = instance.searchGoodsLists(s);

        mHandler.sendEmptyMessage(3);
    }

    /**
     * Offers camera capture (written to path, as in the grid click) or a gallery pick with request
     * code 120.
     */
    private void showDialog() {
        String[] mItems = {"相机", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择获取图片方式");
        builder.setItems(mItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//判断内存卡是否可用
                        try {

                            File rootDir = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/img/");
                            if (!rootDir.exists()) {
                                rootDir.mkdirs();
                            }

                            path = rootDir.getPath() + "/" + System.currentTimeMillis() + ".jpg";
                            CallSystemApp.callCamera(CreateDisplayAgreement.this, path);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(CreateDisplayAgreement.this, "没有找到储存目录", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(CreateDisplayAgreement.this, "没有储存卡", Toast.LENGTH_LONG).show();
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
        L.i("resultCode==" + resultCode + "requestCode==" + requestCode);
        // Cancelled or failed results are ignored, and nothing is added to the list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    File file = new File(path);
                    // The camera file must exist and be larger than 10 bytes, which drops empty
                    // captures.
                    if (file.exists() && file.length() > 10) {
                        imageList.add("file://" + path);
                    }
                    takePhotoGridViewAdapter.notifyDataSetChanged();
                    break;
                case 120:
                    if (data != null) {

                        // Gallery picks are stored as content URI strings, not file paths.
                        imageList.add(data.getData() + "");
                        takePhotoGridViewAdapter.notifyDataSetChanged();

                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up the file path of a media content URI from its DATA column; it returns null when the
     * cursor has no rows.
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
     * 上传数据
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
        UpLoadImgSignText upLoadImgSignText = new UpLoadImgSignText(picData, modulePage, System.currentTimeMillis() + ".jpg", companyID, "");
        upLoadImgSignText.setUpLoadResult(this);
        new Thread(upLoadImgSignText).start();
    }

    @Override
    public void onUpLoadResult(String FileName, String FilePath, boolean isSuccess) {
        if (isSuccess) {

            path_serve.add(FilePath);
            if (upimageIndex ==imageList.size()-1) {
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
     * 提交陈列协议
     */

    void sendVisited() {


        final MemberAgreementModel memberAgreementModel = new MemberAgreementModel();
        memberAgreementModel.setAction("Insert");
        memberAgreementModel.setType("货架");
        memberAgreementModel.setMember_ID(Member_Id);
        memberAgreementModel.setMember_Name(Member_Name);
        // Digits and colons are not pattern letters, so the time part is written as literal text:
        // the begin date gets 00:00:01 and the end date 23:59:59, covering both whole days.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd 00:00:01");
        String time = formatter.format(DateUtil.str2Date(startDate.getText().toString(), "yyyy年MM月dd日"));
        memberAgreementModel.setBeginDate(time);

        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        String time2 = formatter2.format(DateUtil.str2Date(endDate.getText().toString(), "yyyy年MM月dd日"));
        memberAgreementModel.setEndDate(time2);
        memberAgreementModel.setProduct_Name(set_goods.getText().toString());
        memberAgreementModel.setNum(Integer.parseInt(num.getText().toString()));
        // Writes the place text in the exact layout that initData splits when pre-filling.
        memberAgreementModel.setPlace("货架" + palce_goup.getText() + "组" + palce_floor.getText() + "层 * " + palce_loc.getText() + "米,位置：" + palce_locDe.getText());
        memberAgreementModel.setPrice(Double.parseDouble(price.getText().toString()));
        memberAgreementModel.setPayCycle(unit.getText().toString());
        memberAgreementModel.setPayDesc(PayDesc.getText().toString());
        memberAgreementModel.setNote(mNote.getText().toString());
        memberAgreementModel.setAsset_ID(0);
        memberAgreementModel.setAsset_Name("");
        memberAgreementModel.setCompany_ID(MyApplication.getInstance().preferences.getInt("comp_id", 1016));
        memberAgreementModel.setManager_ID(MyApplication.getInstance().preferences.getInt("galdalor_uid", 0));
        memberAgreementModel.setManager_Name(MyApplication.getInstance().preferences.getString("xmpp_my_RealName", ""));
        // Joins the server paths with "#" separators and no trailing one; with no photos, no
        // picture is set.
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

                ZJRequest<MemberAgreementModel> zjRequest = new ZJRequest<>();
                zjRequest.setData(memberAgreementModel);

                Log.i("jsonjson", JsonUtil.toJson(zjRequest));
                String result = DataUtil.callWebService("SetMemberAgreement", JsonUtil.toJson(zjRequest));
                if (result != null) {
                    Type type = new TypeToken<ZJResponse>() {
                    }.getType();
                    ZJResponse zjResponse = JsonUtil.fromJson(result, type);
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

    private void showToast(boolean isS, String msg) {
        if (isS) {
            ClueCustomToast.showToast(this, R.drawable.toast_sucess, msg);
        } else {
            ClueCustomToast.showToast(this, R.drawable.toast_warn, msg);
        }
    }

    /**
     * 判断已选商品是否包含当前的itemId
     */
    private boolean isGoodsChecked(Integer goodId) {

        for (int i = 0; i < goods.size(); i++) {
            Integer checkedId = goods.get(i);
            if (checkedId == goodId || (checkedId != null && checkedId.equals(goodId))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 商品列表适配器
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
            int p = position;
            // Reuses recycled rows and only inflates when none is given.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_distributor,
                        parent, false);
            }
            TextView mTimeView = (TextView) ViewHolder.get(convertView, R.id.distributor_name);
            ImageView mCheckBox = (ImageView) ViewHolder.get(convertView, R.id.distributor_choose);
            mTimeView.setText(mList.get(p).getName());
            if (isGoodsChecked(mList.get(p).getID())) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row width the same whether or not the item
                // is selected.
                mCheckBox.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }
}
