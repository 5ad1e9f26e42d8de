/*
 * Builds a display agreement for the customer named in the launching intent. The user enters
 * products, placement, price, payment cycle, dates and placement types, attaches up to six photos,
 * and submits. Submitting validates the form and then drives a loop through mHandler: each pending
 * photo is compressed on a worker thread, Base64-encoded and uploaded, and onUpLoadResult advances
 * upimageIndex and re-sends message 101 until every photo has a server path. When no photo is
 * left, sendVisited packs the form and the joined server paths into a MemberAgreementModel and
 * posts it to the SetMemberAgreement web service off the main thread. imageList, path_serve and
 * upimageIndex are the shared state that keeps local photos and uploaded paths aligned.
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
import android.widget.CheckBox;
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
import com.galdalor.ruitian.Util.LogUtil;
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
 * Receives upload outcomes through UpLoadFileTask.OnUpLoadResult; onUpLoadResult is the only place
 * that moves upimageIndex forward.
 */
public class CreateFeiyongAgreement extends BaseActivity implements View.OnClickListener, UpLoadFileTask.OnUpLoadResult {

    public static int currentItem = 0;
    private ImageView back;
    private ImageView setStartDate;
    private ImageView setEndDate;
    private TextView startDate;
    private TextView endDate;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView choese_gooods;
    private TextView set_goods;
    private MyGridView addPics;
    private ImageView choese_unit;
    private Button commit;
    private TextView unit;
    private TakePhotoGridViewAdapter takePhotoGridViewAdapter;
    private List<String> imageList = new ArrayList<>();
    /**
     * Server paths of uploaded photos; entry i belongs to imageList entry i for every i below
     * upimageIndex.
     */
    public List<String> path_serve = new ArrayList<>();
    /**
     * Output file of the pending camera shot; it is saved in onSaveInstanceState so the camera
     * result can still be found if the activity is recreated while the camera is in front.
     */
    public String path;
    private TextView kehu;

    private EditText num;
    private EditText palce_goup;
    private EditText palce_floor;
    private EditText palce_loc;
    private EditText price;
    private EditText PayDesc;
    private EditText mNote;
    private int Member_Id;
    private String Member_Name;
    private String path01;
    private String path1;
    /**
     * Latest search result from ProductManager; message 3 copies it into dLists.
     */
    private List<Order_GoodsList> dList;
    private MyAdapter myAdapter;
    /**
     * Backing list of myAdapter; it is only changed in place, because the adapter holds this exact
     * list object.
     */
    private List<Order_GoodsList> dLists = new ArrayList<>();
    /**
     * IDs of the products ticked in the search dialog; every new search clears it.
     */
    private List<Integer> goods = new ArrayList<>();
    private String url_path = Constant.SAVE_IMG_PATH + File.separator;
    private String[] items = {
            "选择本地图片", "拍照"
    };
    /**
     * Placement types built on each commit, with a trailing separator that sendVisited trims.
     */
    private String Type = "";
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;
    private EditText palce_locDe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera output path is restored first so that a pending camera result still resolves
        // after recreation.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        setContentView(R.layout.activity_create_feiyong_agrement);
        TranslucentUtils.setColor(this);
        // The member extras must be read before initView, which writes Member_Name into the
        // customer field.
        Member_Id = getIntent().getIntExtra("Member_Id", 0);
        Member_Name = getIntent().getStringExtra("Member_Name");
        // Order matters here: initView finds the views, initData creates the photo adapter, and
        // initEvent attaches the delete callback to that adapter, so swapping the last two calls
        // would hit a null adapter.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
        checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
        checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
        checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
        checkBox4 = (CheckBox) findViewById(R.id.checkBox4);
        checkBox5 = (CheckBox) findViewById(R.id.checkBox5);
        //设置商品框
        dList = new ArrayList<Order_GoodsList>();
        // The product adapter is bound to dLists, which stays empty until a search fills it.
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

        // Removing a photo that was already uploaded also drops its server path and moves
        // upimageIndex back, so the two lists stay aligned. Example: with three photos and two
        // uploaded (index 2), deleting position 0 leaves two photos, one server path and index 1,
        // so the next commit uploads only the photo now at index 1. Deleting a photo at or past
        // the index changes imageList only.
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
                // The grid holds at most six photos. Below that limit, the position equal to the
                // photo count is treated as the add-photo cell and opens the camera, and any other
                // position opens the full-screen viewer.
                if (imageList.size() < 6) {
                    if (position == imageList.size()) {

                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            try {
                                // 调用系统相机
                                File path = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/img/");
                                if (!path.exists()) {
                                    path.mkdirs();
                                }
                                // The timestamped name gives each shot a fresh file, and the path
                                // is kept in the field because onActivityResult reads it back.
                                CreateFeiyongAgreement.this.path = path.getPath() + "/" + System.currentTimeMillis() + ".jpg";
                                CallSystemApp.callCamera(CreateFeiyongAgreement.this, CreateFeiyongAgreement.this.path);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(CreateFeiyongAgreement.this,
                                        "没有找到储存目录", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(CreateFeiyongAgreement.this, "没有储存卡", Toast.LENGTH_LONG)
                                    .show();
                        }

                    } else {
                        ImagPagerUtil imagPagerUtil = new ImagPagerUtil(CreateFeiyongAgreement.this, imageList, position);
                        imagPagerUtil.show();
                    }
                } else {
                    ImagPagerUtil imagPagerUtil = new ImagPagerUtil(CreateFeiyongAgreement.this, imageList, position);
                    imagPagerUtil.show();
                }
            }
        });

        addPics.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press only switches the adapter into delete mode; the delete callback
                // does the actual removal.
                takePhotoGridViewAdapter.showDeletebutton();
                return true;
            }
        });

    }

    void initData() {

        // The adapter is created here rather than in initView, and it must exist before initEvent
        // registers its delete callback.
        takePhotoGridViewAdapter = new TakePhotoGridViewAdapter(this, imageList);
        addPics.setAdapter(takePhotoGridViewAdapter);

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        // Calendar months start at zero, so one is added for display.
        month++;
        int day = c.get(Calendar.DAY_OF_MONTH);

        String dateTime = DateUtil.date2Str(new Date(System.currentTimeMillis()),"yyyy年MM月dd日");
        startDate.setText(year + "年" + formatDate(month) + "月" + formatDate(day) + "日");
        Date afterDate = new Date(System.currentTimeMillis() + 31 * 86400000);
        // The end date defaults to one calendar month after today. Calendar.add clamps the day, so
        // a start on the 31st gives the last day of a shorter following month.
        c.add(Calendar.MONTH, 1);
        endDate.setText(c.get(Calendar.YEAR) + "年" + formatDate(c.get(Calendar.MONTH) + 1) + "月" + formatDate(c.get(Calendar.DAY_OF_MONTH)) + "日");
        Intent i = getIntent();
        // When the intent carries "xq", fields are prefilled from its extras; the floor, length,
        // location detail and type boxes are not prefilled.
        if (i.hasExtra("xq")) {
            set_goods.setText(i.getStringExtra("product"));
            num.setText(i.getStringExtra("num"));
            palce_goup.setText(i.getStringExtra("place"));
            price.setText(i.getStringExtra("price"));
            unit.setText(i.getStringExtra("paycycle"));
            PayDesc.setText(i.getStringExtra("paydesc"));
            mNote.setText(i.getStringExtra("note"));
        }

    }

    /**
     * The picker always opens on today's date rather than the date already shown. It writes the
     * chosen date back without zero padding, in the same year-month-day pattern that sendVisited
     * parses.
     */
    void getDate(final TextView textView) {
        Calendar c = Calendar.getInstance();
        Log.i("text", "" + textView.getText().toString());

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // monthOfYear is zero-based, so one is added for display.
                textView.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");

            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;
            case R.id.commit:
                //上传数据

                Type = "";
                // Type is reset just above, so a retried submit does not append the labels twice.
                // Each checked box appends its label with a trailing separator; for example, with
                // boxes one and three checked, Type ends in a separator that sendVisited drops.
                if (checkBox1.isChecked()) {
                    Type = "货架,";
                }
                if (checkBox2.isChecked()) {
                    Type = Type + "堆箱，";
                }
                if (checkBox3.isChecked()) {
                    Type = Type + "冰冻化，";
                }
                if (checkBox4.isChecked()) {
                    Type = Type + "广宣，";
                }
                if (checkBox5.isChecked()) {
                    Type = Type + "专卖，";
                }
                // Only emptiness is checked here, and that price parses. sendVisited later parses
                // num with Integer.parseInt and price with Double.parseDouble.
                if (!set_goods.getText().toString().equals("") && !num.getText().toString().equals("") && !
                        palce_goup.getText().toString().equals("") && !price.getText().toString().equals("") && StringUtil.isPrice(price.getText().toString()) && !PayDesc.getText().toString().equals("")) {
                    // This point is reached only after the required fields pass, so sendVisited
                    // always receives a non-empty Type and its trim leaves at least one label.
                    if (Type.equals("")) {
                        showToast(false, "请选择协议投放类型");
                    } else {
                        // Message 101 starts the upload-then-submit chain in mHandler.
                        mHandler.sendEmptyMessage(101);
                    }

                } else {
                    showToast(false, "请补全资料");
                }
                break;
            case R.id.set_goods:
            case R.id.choese_gooods:
                //选择产品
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
                //选择单位
                showChoeseUnit();
                break;
            default:
                break;
        }
    }

    /**
     * Preselects the radio button that matches the current cycle text. OK copies the checked
     * button's label into unit; if nothing is checked, the text stays as it was.
     */
    private void showChoeseUnit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.disaplay_choese_unti, null);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        final RadioButton radioButton1 = (RadioButton) view.findViewById(R.id.radio_button1);
        final RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.radio_button2);
        final RadioButton radioButton3 = (RadioButton) view.findViewById(R.id.radio_button3);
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
                    default:
                        break;
                }
            }
        };
        ok.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);
    }

    /**
     * Shared progress dialog: messages 101, 102 and 105 create it, later 105 passes reuse it, and
     * 106, 109 and the last successful upload dismiss it.
     */
    ProgressDialog pDialog;

    /**
     * 选择产品
     */
    private void showChoeseMaterialDialog() {
        final View mView = getLayoutInflater().inflate(R.layout.search_product, null);
        final EditText search_text = (EditText) mView.findViewById(R.id.search_text);
        final TextView btn_cancel_search = (TextView) mView.findViewById(R.id.btn_cancel_search);
        ListView mListView = (ListView) mView.findViewById(R.id.p_list);
        mListView.setAdapter(myAdapter);
        Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
        final WheelViewDialog wheelViewDialog = WheelViewDialog.newInstance(mView);
        // Tapping a row toggles that product's ID in goods: an existing entry is removed and the
        // handler returns, otherwise the ID is added. The adapter refresh then shows or hides the
        // tick.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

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
        // The search button reruns the product query with the typed text, which also clears every
        // tick.
        btn_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGoods(search_text.getText().toString());
            }
        });

        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the ticked product names in result-list order and then drops the trailing
                // comma. Ticked A and C read "A,C"; with nothing ticked the field becomes empty.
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
                set_goods.setText(good);

                wheelViewDialog.dismiss();
            }
        });
        wheelViewDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Runs the search synchronously, then posts message 3 so that the adapter's list is refilled
     * on the handler's thread.
     */
    private void getGoods(String s) {
        goods.clear();
        if (dList != null) {
            dList.clear();
        }
        ProductManager productManager = ProductManager.getInstance(this);
        dList = productManager.searchGoodsLists(s);
        mHandler.sendEmptyMessage(3);
    }

    /**
     * 拍照或相册
     */
    private void showDialog() {
        // Item 0 takes a photo into a new timestamped file, exactly as the grid's add cell does.
        // Item 1 asks for any image with request code 120, which onActivityResult stores as a URI
        // string.
        String[] items = {
                "相机", "相册"
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择获取图片方式");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {

                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        try {
                            // 调用系统相机
                            File path = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/img/");
                            if (!path.exists()) {
                                path.mkdirs();
                            }
                            CreateFeiyongAgreement.this.path = path.getPath() + "/" + System.currentTimeMillis() + ".jpg";
                            CallSystemApp.callCamera(CreateFeiyongAgreement.this, CreateFeiyongAgreement.this.path);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(CreateFeiyongAgreement.this,
                                    "没有找到储存目录", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(CreateFeiyongAgreement.this, "没有储存卡", Toast.LENGTH_LONG)
                                .show();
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
     * Bound to the thread that creates the activity, so all list, adapter and dialog work in these
     * cases runs there even when a worker thread posts the message.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 3 refills dLists from the latest search and refreshes the list.
                case 3:
                    dLists.clear();
                    if (dList != null) {
                        dLists.addAll(dList);
                        myAdapter.notifyDataSetChanged();
                    }
                    break;
                case 101:
                    // Message 101 uploads the next photo (via 105) if any photo at or past
                    // upimageIndex is still local; otherwise it shows the submit dialog and sends
                    // the form. With no photos at all, the form goes straight to sendVisited.
                    if (imageList.size() > 0 && upimageIndex < imageList.size()) {
                        mHandler.sendEmptyMessage(105);
                    } else {
                        pDialog = ProgressDialog.show(CreateFeiyongAgreement.this, "请等待", "正在提交数据...", true);
                        sendVisited();
                    }
                    break;
                case 102:
                    // Message 102 submits directly, without the photo check that 101 does.
                    pDialog = ProgressDialog.show(CreateFeiyongAgreement.this, "请等待", "正在提交数据...", true);
                    sendVisited();
                    break;

                // A pass with no dialog showing creates one. Later passes reuse it and only
                // update the counter; the message shows upimageIndex + 1, so the first image reads
                // as 1. Compression runs on a new thread, and its result comes back through
                // message 107 on this handler.
                case 105:
                    if (pDialog == null || !pDialog.isShowing()) {
                        pDialog = ProgressDialog.show(CreateFeiyongAgreement.this, "请等待", "正在上传图片" + (upimageIndex + 1) + "...", true);
                        pDialog.setCancelable(false);
                        pDialog.show();
                    } else if (pDialog.isShowing()) {
                        pDialog.setMessage("正在上传图片" + (upimageIndex + 1) + "...");
                    }
                    new Thread() {
                        public void run() {
                            String Pricturepath = Constant.SAVE_IMG_PATH + File.separator + System.currentTimeMillis() + ".jpg";
                            try {
                                L.e("PicturePath:" + imageList.get(upimageIndex).replace("file://", ""));
                                File file = PhotoHelp.compressImage(imageList.get(upimageIndex).replace("file://", ""), Pricturepath);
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
                case 106:
                    // Message 106 is the shared failure for compression, upload and submission.
                    // upimageIndex is not advanced on failure, so the next commit resumes from the
                    // photo that failed.
                    pDialog.dismiss();
                    showToast(false, "失败！");
                    break;
                case 107:
                    File file = (File) msg.obj;
                    //上传文件到服务器
                    upLoadDataToNet(file.getAbsolutePath(), true);
                    break;
                case 109:
                    showToast(true, "陈列协议提交成功！");
                    pDialog.dismiss();

                    // -1 is RESULT_OK, which tells the caller the agreement was saved.
                    setResult(-1);
                    finish();
                    break;
                default:
                    break;

            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i("resultCode==" + resultCode + "requestCode==" + requestCode);
        // Cancelled or failed results are ignored, but super still receives every result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                //相机回调
                case 100:
                    File file = new File(path);
                    // Files of ten bytes or less are skipped, so a shot the camera never wrote is
                    // not added. The grid refreshes in either case.
                    if (file.exists() && file.length() > 10) {

                        imageList.add("file://" + path);
                    }
                    takePhotoGridViewAdapter.notifyDataSetChanged();
                    break;
                case 120:
                    //相册回调
                    if (data != null) {
                        // Gallery picks are stored as the URI string itself.
                        imageList.add(data.getData() + "");
                        takePhotoGridViewAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the DATA column of the first row, or null when the query yields no rows.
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
     * Reads the file at callMode and sends it Base64-encoded under module "Visit", with a fresh
     * timestamp file name and the company ID. If encoding throws, the upload still runs with an
     * empty payload. The task runs on its own thread and reports back through onUpLoadResult.
     */
    private void upLoadDataToNet(String callMode, boolean isImage) {
        String companyID = MyApplication.getInstance().getCompanyID() + "";
        String modulePage = "Visit";
        String picData = "";
        try {
            picData = Base64Util.encodeBase64File(callMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UpLoadImgSignText upLoadImgSignText = new UpLoadImgSignText(picData, modulePage, System.currentTimeMillis() + ".jpg", companyID, "");
        upLoadImgSignText.setUpLoadResult(this);
        new Thread(upLoadImgSignText).start();
    }

    /**
     * Number of photos already uploaded, which equals path_serve.size() while the loop runs; it is
     * also the index of the next photo to send.
     */
    int upimageIndex;

    @Override
    public void onUpLoadResult(String FileName, String FilePath, boolean isSuccess) {
        // On success, the server path is recorded and the index advanced before 101 is re-sent.
        // Example with two photos: after the first upload the index becomes 1 and 101 uploads the
        // second. After the second, index 1 equals size - 1, so the success toast shows and the
        // dialog closes; the index becomes 2, and 101 finds nothing left and submits.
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

    void sendVisited() {
        final MemberAgreementModel memberAgreementModel = new MemberAgreementModel();

        memberAgreementModel.setAction("Insert");
        // Drops the separator after the last label; Type is non-empty here because commit checks
        // it before starting the chain.
        Type = Type.substring(0, Type.length() - 1);
        LogUtil.e("type", Type);
        memberAgreementModel.setType(Type);
        memberAgreementModel.setMember_ID(Member_Id);
        memberAgreementModel.setMember_Name(Member_Name);
        // Characters other than pattern letters are copied literally, so the begin time is always
        // the start date at 00:00:01 and the end time is the end date at 23:59:59, which covers
        // both whole days.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd 00:00:01");
        String time = formatter.format(DateUtil.str2Date(startDate.getText().toString(), "yyyy年MM月dd日"));
        memberAgreementModel.setBeginDate(time);
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        String time2 = formatter2.format(DateUtil.str2Date(endDate.getText().toString(), "yyyy年MM月dd日"));
        memberAgreementModel.setEndDate(time2);
        memberAgreementModel.setProduct_Name(set_goods.getText().toString());
        memberAgreementModel.setNum(Integer.parseInt(num.getText().toString()));
        // Place combines the shelf group, floor, length in metres and free-text location into one
        // string; empty optional fields leave their slots blank.
        memberAgreementModel.setPlace("货架" + palce_goup.getText() + "组" + palce_floor.getText() + "层 * " + palce_loc.getText()
                + "米,位置：" + palce_locDe.getText());
        memberAgreementModel.setPrice(Double.parseDouble(price.getText().toString()));
        memberAgreementModel.setPayCycle(unit.getText().toString());
        memberAgreementModel.setPayDesc(PayDesc.getText().toString());
        memberAgreementModel.setNote(mNote.getText().toString());
        memberAgreementModel.setAsset_ID(0);
        memberAgreementModel.setAsset_Name("");
        // The company ID falls back to a fixed default when the preference is missing; the manager
        // ID and name fall back to 0 and an empty string.
        memberAgreementModel.setCompany_ID(MyApplication.getInstance().preferences.getInt("comp_id", 1541));
        memberAgreementModel.setManager_ID(MyApplication.getInstance().preferences.getInt("galdalor_uid", 0));
        memberAgreementModel.setManager_Name(MyApplication.getInstance().preferences.getString("xmpp_my_RealName", ""));
        //图片

        if (path_serve != null && path_serve.size() > 0) {
            // Joins the server paths with '#', so a, b and c become "a#b#c". setPicture runs on
            // each pass, and the last pass leaves the full string; with no uploaded photos,
            // Picture is never set.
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
        // The web service call runs on a new thread. A null reply or a nonzero response code ends
        // in message 106, and code 0 ends in message 109.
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
                    if (zjResponse.getCode().intValue() == 0) {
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
     * The flag only chooses between the success icon and the warning icon.
     */
    private void showToast(boolean isS, String msg) {
        if (isS) {
            ClueCustomToast.showToast(this, R.drawable.toast_sucess, msg);
        } else {
            ClueCustomToast.showToast(this, R.drawable.toast_warn, msg);
        }
    }


    /**
     * Lists product names from the list it is given, which is dLists; item IDs are simply
     * positions.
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
            // A row is inflated only when no recycled view is passed in; otherwise the recycled
            // view is reused.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_distributor, parent, false);
            }


            TextView mTimeView = ViewHolder.get(convertView, R.id.distributor_name);
            ImageView mCheckBox = ViewHolder.get(convertView, R.id.distributor_choose);

            mTimeView.setText(mList.get(position).getName());
            // INVISIBLE keeps the tick's space, so ticked and unticked rows have the same layout.
            if (gou(mList.get(position).getID())) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.INVISIBLE);

            }
            return convertView;
        }

    }

    /**
     * Returns true when id is among the ticked IDs, stopping at the first match; an empty
     * selection gives false.
     */
    private boolean gou(Integer id) {
        boolean z = false;
        for (int i = 0; i < goods.size(); i++) {
            // compare by value, not by reference
            if (goods.get(i) == id || (id != null && id.equals(goods.get(i)))) {
                z = true;
                break;
            } else {
                z = false;
            }
        }
        return z;
    }

}
