/*
 * Drives a form screen with two pick-list fields, a note and a photo grid, all bound to its own
 * layout. imageList is shared by the grid adapter, the tap handlers and the activity-result
 * callback. A grid tap either offers a camera or gallery source, or previews the images in a
 * pager. The chosen external activity reports back through onActivityResult, which appends the
 * image and refreshes the grid. The camera target path is set before launch and preserved in the
 * instance bundle until the result is handled.
 */
package com.galdalor.ruitian.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galdalor.ruitian.Adapter.TakePhotoGridViewAdapter;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ChoeseDialog;
import com.galdalor.ruitian.Util.ImagPagerUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.model.CallSystemApp;
import com.galdalor.ruitian.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 竞品对象
 */
public class ComepeteGoods_duixiang extends AppCompatActivity implements View.OnClickListener {

    private EditText set_goods,set_goods_name,mNote;
    private ImageView choese_gooods,choese_gooods_name,back;
    private MyGridView addPics;
    private TakePhotoGridViewAdapter takePhotoGridViewAdapter;
    /**
     * The adapter receives this list object, and every mutation here is paired with
     * notifyDataSetChanged.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Path of the file the camera is asked to write. It is assigned in showDialog and checked when
     * request code 100 returns.
     */
    private String path;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brings back the pending capture path if the activity was destroyed while the camera was
        // open. On a first launch the bundle is null and path remains null.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        setContentView(R.layout.activity_comepete_goods_duixiang);
        TranslucentUtils.setColor(this);
        initView();
        initData();
        // initView must run first because initData attaches the adapter to addPics, and initEvents
        // registers callbacks on that adapter.
        initEvents();
    }

    void initView(){
        set_goods = (EditText) findViewById(R.id.set_goods);
        set_goods_name = (EditText) findViewById(R.id.set_goods_name);
        mNote = (EditText) findViewById(R.id.mNote);
        choese_gooods = (ImageView) findViewById(R.id.choese_gooods);
        choese_gooods_name = (ImageView) findViewById(R.id.choese_gooods_name);
        addPics = (MyGridView) findViewById(R.id.addPics);
        back = (ImageView) findViewById(R.id.back);
    }
    void initData(){
        takePhotoGridViewAdapter = new TakePhotoGridViewAdapter(this, imageList);
        addPics.setAdapter(takePhotoGridViewAdapter);
    }
    void initEvents(){
        set_goods.setOnClickListener(this);
        set_goods_name.setOnClickListener(this);
        mNote.setOnClickListener(this);
        choese_gooods.setOnClickListener(this);
        choese_gooods_name.setOnClickListener(this);
        back.setOnClickListener(this);

        // Deletes the entry at the given index, leaves delete mode, and redraws the grid.
        takePhotoGridViewAdapter.setDeleteOnclick(new TakePhotoGridViewAdapter.DeleteOnclick() {
            @Override
            public void deleteOnclick(int position) {
                imageList.remove(position);
                takePhotoGridViewAdapter.cancelDeletebutton();
                takePhotoGridViewAdapter.notifyDataSetChanged();
            }
        });
        addPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Below six images, tapping the cell at index imageList.size() offers a photo
                // source, and earlier cells open the pager. With 5 images, position 5 opens the
                // dialog and position 0 previews the first image. From six images on, any tap
                // previews, so this path adds no more photos.
                if (imageList.size()<6) {
                    if (position == imageList.size()) {
                        showDialog();
                    } else {
                        ImagPagerUtil imagPagerUtil = new ImagPagerUtil(ComepeteGoods_duixiang.this, imageList, position);
                        imagPagerUtil.setContentText("hello");
                        imagPagerUtil.show();
                    }
                } else {
                    ImagPagerUtil imagPagerUtil = new ImagPagerUtil(ComepeteGoods_duixiang.this, imageList, position);
                    imagPagerUtil.setContentText("hello");
                    imagPagerUtil.show();
                }
            }
        });
        addPics.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Puts the adapter into delete mode, and the delete callback leaves it again after
                // a removal.
                takePhotoGridViewAdapter.showDeletebutton();
                // True means the long press is reported as consumed.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            // Each picker is built with the same four labels and fills its own EditText. Only the
            // title passed last differs.
            case R.id.choese_gooods:
                List<String> showClass = new ArrayList<>();
                showClass.add("POP");
                showClass.add("吊旗");
                showClass.add("展牌");
                showClass.add("店招");
                new ChoeseDialog(this,showClass,set_goods,"对应本品");
                break;
            case R.id.choese_gooods_name:
                List<String> showClass1 = new ArrayList<>();
                showClass1.add("POP");
                showClass1.add("吊旗");
                showClass1.add("展牌");
                showClass1.add("店招");
                new ChoeseDialog(this,showClass1,set_goods_name,"竞品名称");
                break;
        }
    }

    private void showDialog() {
        final String[] cameras = {"相机", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("请选择获取图片方式");
        builder.setItems(cameras, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Index 0 of cameras starts the camera. Any other choice requests image content
                // with request code 120.
                if (which == 0) {
                    // Without mounted external storage, only a toast is shown and nothing is
                    // launched.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        try {
                            File file = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/img/");
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            // The current time in milliseconds makes the file name unique per
                            // capture.
                            path = file.getPath() + "/" + System.currentTimeMillis()
                                    + ".jpg";
                            CallSystemApp.callCamera(ComepeteGoods_duixiang.this, path);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ComepeteGoods_duixiang.this, "没有找到储存目录", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(ComepeteGoods_duixiang.this, "没有储存卡", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.setType("image/*");
                    startActivityForResult(i, 120);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps path across recreation so the capture result can still be matched to its file.
        outState.putString("path", path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are skipped, and super is called in every case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 120:// 相册
                    if (data != null) {
                        imageList.add(data.getData() + "");
                        takePhotoGridViewAdapter.notifyDataSetChanged();
                    }
                    break;
                case 100:// 照相回调
                    File file = new File(path);
                    // The photo is added only if the file exists and is longer than 10 bytes. The
                    // grid is redrawn whether or not anything was added.
                    if (file.exists() && file.length() > 10) {
                        imageList.add("file://" + path);
                    }
                    takePhotoGridViewAdapter.notifyDataSetChanged();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
