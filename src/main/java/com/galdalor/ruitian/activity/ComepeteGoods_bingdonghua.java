/*
 * Activity screen with two text fields, a note field and a photo grid populated from the camera or
 * the gallery. onCreate first restores the pending camera path, then finds the views, attaches the
 * grid adapter and registers the listeners, in that required order. Grid taps lead either to the
 * image-source dialog or a viewer. The camera or gallery answers in onActivityResult, which
 * appends to imageList and refreshes the grid. The two picker icons open ChoeseDialog with a fixed
 * four-option list for their field, and back finishes the activity.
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

public class ComepeteGoods_bingdonghua extends AppCompatActivity implements View.OnClickListener{
    private ImageView back,choese_gooods,choese_gooods_name;
    private EditText set_goods,set_goods_name,mNote;
    private MyGridView addPics;
    private TakePhotoGridViewAdapter takePhotoGridViewAdapter;
    private List<String> imageList=new ArrayList<>();
    /**
     * Path of the file the pending camera capture writes to. showDialog sets it,
     * onSaveInstanceState saves it and onActivityResult reads it, keeping it across a recreation
     * while the camera app is showing.
     */
    private String path;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring path early lets a camera result that arrives after recreation still find the
        // requested file.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        setContentView(R.layout.activity_comepete_goods_bingdonghua);
        TranslucentUtils.setColor(this);
        // The three init calls depend on one another: initData needs addPics from initView, and
        // initEvents needs the adapter from initData to set the delete callback.
        initView();
        initData();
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
        takePhotoGridViewAdapter.setDeleteOnclick(new TakePhotoGridViewAdapter.DeleteOnclick() {
            @Override
            public void deleteOnclick(int position) {
                // Removes the image at the tapped position, hides all delete buttons and redraws
                // the grid.
                imageList.remove(position);
                takePhotoGridViewAdapter.cancelDeletebutton();
                takePhotoGridViewAdapter.notifyDataSetChanged();
            }
        });
        addPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Under six entries, the position equal to the list size is the cell just past the
                // last image and opens the source dialog, while other positions open the viewer
                // there. With one image, for example, position 1 opens the dialog and position 0
                // opens the viewer. With six or more, every tap goes to the viewer and nothing
                // more can be added.
                if (imageList.size() < 6) {
                    if (position == imageList.size()) {
                        showDialog();
                    } else {
                        ImagPagerUtil imagPagerUtil = new ImagPagerUtil(ComepeteGoods_bingdonghua.this, imageList, position);
                        imagPagerUtil.setContentText("hello");
                        imagPagerUtil.show();
                    }
                } else {
                    ImagPagerUtil imagPagerUtil = new ImagPagerUtil(ComepeteGoods_bingdonghua.this, imageList, position);
                    imagPagerUtil.setContentText("hello");
                    imagPagerUtil.show();
                }
            }
        });
        addPics.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                takePhotoGridViewAdapter.showDeletebutton();
                // Returning true consumes the long press, so the item click does not also fire on
                // release.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // mNote and the two text fields reach no acting case, so tapping them does nothing here.
        switch (v.getId()) {
            case R.id.mNote:
                break;
            case R.id.choese_gooods:
                // Both picker icons hand an identical four-option list to a new ChoeseDialog along
                // with their own target field and title. The instance is not retained.
                List<String> liste = new ArrayList<String>();
                liste.add("POP");
                liste.add("吊旗");
                liste.add("展牌");
                liste.add("店招");
                new ChoeseDialog(ComepeteGoods_bingdonghua.this, liste, set_goods, "对应本品");
                break;

            case R.id.choese_gooods_name:
                List<String> list = new ArrayList<String>();
                list.add("POP");
                list.add("吊旗");
                list.add("展牌");
                list.add("店招");
                new ChoeseDialog(ComepeteGoods_bingdonghua.this, list, set_goods_name, "竞品名称");
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 提示对话框
     */
    private void showDialog(){
        final String[] items={"相机","相册"};
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("请选择获取图片方式");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){
                    // A capture is only attempted with external storage mounted. Otherwise a long
                    // toast is shown and path is untouched.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        try{
                            //设置保存路径
                            File rootDirectory = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/img/");
                            if (!rootDirectory.exists()) { //如果不存在该目录文件夹，则创建之
                                rootDirectory.mkdirs();
                            }
                            // The millisecond timestamp gives each capture a distinct file name,
                            // as in .../img/<millis>.jpg.
                            path = rootDirectory.getPath() + "/" + System.currentTimeMillis() + ".jpg";
                            CallSystemApp.callCamera(ComepeteGoods_bingdonghua.this, path);

                        }catch (ActivityNotFoundException ee){
                            Toast.makeText(ComepeteGoods_bingdonghua.this, "没有找到储存目录", Toast.LENGTH_LONG).show();

                        }
                    } else{
                        Toast.makeText(ComepeteGoods_bingdonghua.this, "没有储存卡", Toast.LENGTH_LONG).show();

                    }
                }else{
                    Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, 120);
                }
                // Closes the dialog after both branches, even when a toast was shown.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore at the top of onCreate.
        outState.putString("path", path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, though super.onActivityResult still runs for
        // each one.
        if(resultCode ==  RESULT_OK){
            switch (requestCode){
                case  100:
                    // Code 100 is treated as the camera result. The file at path is added only if
                    // it exists and exceeds 10 bytes, so a missing or empty capture leaves the
                    // list unchanged. The grid is refreshed either way.
                    File file = new File(path);
                    if(file.exists()&&file.length()>10){
                        imageList.add("file://"+path);
                    }
                    takePhotoGridViewAdapter.notifyDataSetChanged();
                    break;
                case  120:
                    if (data != null) {
                        // Code 120 adds the returned data URI as a string. The refresh happens
                        // only when an intent came back.
                        imageList.add(data.getData() + "");
                        takePhotoGridViewAdapter.notifyDataSetChanged();
                    }
                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
