/*
 * Collects up to six camera photos, a note and the latest location fix, then submits them as one
 * visit record. A tap on the grid cell after the last photo starts the camera writing into path,
 * and onActivityResult appends that file to imageList. Commit either saves at once with an empty
 * picture string, or first uploads the photos; the upload result comes back through mHandler as
 * message 101 or 103, leading to sendVisited or onFailed. sendVisited wraps a VisitDetails in a
 * ZJRequest and reads bdLocation, which the location listener keeps current. The commit button
 * stays disabled from the tap until onFailed re-enables it or a successful save closes the screen.
 */
package com.galdalor.ruitian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.TakePhotoGridViewAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.Constant;
import com.galdalor.ruitian.Util.DateUtil;
import com.galdalor.ruitian.Util.ImagPagerUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.LocationUtil3;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.UpLoadImageUtil;
import com.galdalor.ruitian.Util.VisitDetails;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.Util.webServiceHelp;
import com.galdalor.ruitian.manager.MemberManager;
import com.galdalor.ruitian.model.CallSystemApp;
import com.galdalor.ruitian.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Records one visit of the customer "Member_Id": up to six photos from the camera, a note and the
 * current position. The photos are uploaded first (module "Visit"), then the record is saved with
 * SetVisit, or with SetCompeteVisit when "flag" is 2 (a competitor record, read back by
 * GetCompeteVisitList). "Type" is the record's type (拜访, 堆箱, 货架 ...). Returns RESULT_OK once
 * the record is saved.
 */
public class CustomerTakePhoto extends BaseActivity implements View.OnClickListener {
    /**
     * kehu shows the "Member_Name" extra; locText shows the latest fix as its address, or as
     * "lat,lng" when the fix has no address.
     */
    private TextView kehu, locText;
    private EditText noteText;
    /**
     * Disabled while a submit is in progress so a second tap cannot send the record twice.
     */
    private Button commit;
    private MyGridView addPics;
    /**
     * Built over imageList; each change made to that list in this class is followed by
     * notifyDataSetChanged.
     */
    private TakePhotoGridViewAdapter takePhotoGridViewAdapter;
    /**
     * Local photos as "file://" + path, in the order taken.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * The file the camera writes the next photo into; read under request code 100.
     */
    public String path;
    /**
     * 1 = the customer's own visit (SetVisit), 2 = a competitor record (SetCompeteVisit).
     */
    private int flag;
    /**
     * Read from the "Type" extra, falling back to "拜访" when it is missing or empty; it is shown in
     * the title and saved as the record's type.
     */
    private String type;
    private LocationUtil3 locationUtil;
    /**
     * Latest non-null fix; it stays null until the first callback, and then the record is saved
     * with an empty Loc and no coordinates.
     */
    private BDLocation bdLocation;

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored, so the previous good fix is kept.
            if (location == null) {
                return;
            }
            bdLocation = location;
            // For example, a fix at 30.5, 114.3 with no address shows "30.5,114.3".
            locText.setText(location.hasAddr() ? location.getAddrStr()
                    : location.getLatitude() + "," + location.getLongitude());
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };

    /**
     * 101 carries the uploaded file names and saves the record, 103 a failure with its text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The message's obj is the "#"-joined list of uploaded names.
                case 101:
                    sendVisited((String) msg.obj);
                    break;
                case 103:
                    onFailed((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera file, so a camera result that arrives after the activity was
        // recreated still finds its file.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        setContentView(R.layout.activity_customer_take_photo);
        TranslucentUtils.setColor(this);
        // Defaults to 1, the customer's own visit, when the extra is absent.
        flag = getIntent().getIntExtra("flag", 1);
        type = getIntent().getStringExtra("Type");
        if (type == null || type.isEmpty()) {
            type = "拜访";
        }
        initView();
        // Location updates start here and are stopped in onDestroy with the same listener.
        locationUtil = new LocationUtil3(this, locationListener);
        locationUtil.startLocation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera's target file across recreation; onCreate reads it back.
        outState.putString("path", path);
    }

    void initView() {
        kehu = (TextView) findViewById(R.id.kehu);
        locText = (TextView) findViewById(R.id.loc_text);
        noteText = (EditText) findViewById(R.id.note_text);
        commit = (Button) findViewById(R.id.commit);
        addPics = (MyGridView) findViewById(R.id.addPics);
        ((TextView) findViewById(R.id.title)).setText((flag == 2 ? "竞品" : "") + type + "记录");
        kehu.setText(getIntent().getStringExtra("Member_Name"));
        findViewById(R.id.bt_back).setOnClickListener(this);
        commit.setOnClickListener(this);
        takePhotoGridViewAdapter = new TakePhotoGridViewAdapter(this, imageList);
        addPics.setAdapter(takePhotoGridViewAdapter);
        takePhotoGridViewAdapter.setDeleteOnclick(new TakePhotoGridViewAdapter.DeleteOnclick() {
            @Override
            public void deleteOnclick(int position) {
                // Removes the photo at the tapped position, then leaves delete mode and redraws
                // the grid.
                imageList.remove(position);
                takePhotoGridViewAdapter.cancelDeletebutton();
                takePhotoGridViewAdapter.notifyDataSetChanged();
            }
        });
        // The cell after the last photo takes a new one; a photo opens the full-screen viewer.
        addPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only while there are fewer than six photos does the cell at index
                // imageList.size() start the camera; with three photos, cell 3 takes a new one and
                // cells 0 to 2 open the viewer at that index.
                if (imageList.size() < 6 && position == imageList.size()) {
                    // A timestamped .jpg under SAVE_IMG_PATH, kept in path so onActivityResult
                    // knows which file to check.
                    path = Constant.SAVE_IMG_PATH + File.separator + System.currentTimeMillis() + ".jpg";
                    CallSystemApp.callCamera(CustomerTakePhoto.this, path);
                } else {
                    new ImagPagerUtil(CustomerTakePhoto.this, imageList, position).show();
                }
            }
        });
        addPics.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                takePhotoGridViewAdapter.showDeletebutton();
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.commit:
                // At least one photo or a non-blank note is required; a note made only of spaces,
                // with no photos, is rejected.
                if (imageList.isEmpty() && noteText.getText().toString().trim().isEmpty()) {
                    showCustomToast("请拍照或填写备注", false);
                    return;
                }
                // Re-enabled only by onFailed; on success the screen finishes.
                commit.setEnabled(false);
                if (imageList.isEmpty()) {
                    showNotDialog("正在提交数据...");
                    // With no photos the upload step is skipped and the record is saved with an
                    // empty picture string.
                    sendVisited("");
                } else {
                    upLoadImages();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs a pending path as well as the camera request code and RESULT_OK; any other result
        // is ignored.
        if (requestCode == CallSystemApp.REQUEST_CAMERA && resultCode == RESULT_OK && path != null) {
            File file = new File(path);
            // The file must exist and be longer than 10 bytes, so a missing or near-empty file is
            // not added.
            if (file.exists() && file.length() > 10) {
                imageList.add("file://" + path);
                takePhotoGridViewAdapter.notifyDataSetChanged();
            }
            // Cleared in every case, so a later result without a new pending file is ignored.
            path = null;
        }
    }

    /**
     * Uploads every photo; the names, joined with "#", go to message 101.
     */
    private void upLoadImages() {
        showNotDialog("正在上传图片...");
        // Uploads a copy of the list, so deleting or adding photos during the upload does not
        // change what is sent.
        UpLoadImageUtil.upImageList(new ArrayList<>(imageList), "Visit", new UpLoadImageUtil.UpLoadImageResult() {
            @Override
            public void result(boolean isSuccess, List<String> images) {
                Message message = new Message();
                if (isSuccess) {
                    // For example, uploaded names a.jpg and b.jpg become "a.jpg#b.jpg".
                    StringBuilder sb = new StringBuilder();
                    for (String name : images) {
                        if (sb.length() > 0) {
                            sb.append("#");
                        }
                        sb.append(name);
                    }
                    message.what = 101;
                    message.obj = sb.toString();
                } else {
                    message.what = 103;
                    message.obj = "上传图片失败";
                }
                // Handing the result to mHandler makes sendVisited or onFailed run on the thread
                // the handler was created on, the activity's main thread.
                mHandler.sendMessage(message);
            }

            @Override
            public void upSchedule(int upSchedule) {
            }
        });
    }

    /**
     * Saves the record with the uploaded picture names.
     */
    private void sendVisited(String picture) {
        updataDialog("正在提交数据...");
        final VisitDetails visitDetails = new VisitDetails();
        // Member id defaults to 0 if the extra is absent; the manager's id and name come from the
        // stored preferences.
        visitDetails.setMember_ID(getIntent().getIntExtra("Member_Id", 0));
        visitDetails.setMember_Name(getIntent().getStringExtra("Member_Name"));
        visitDetails.setMember_Address(getIntent().getStringExtra("Member_Address"));
        visitDetails.setManager_ID(MyApplication.preferences.getInt("galdalor_uid", 0));
        visitDetails.setManager_Name(MyApplication.preferences.getString("xmpp_my_RealName", ""));
        visitDetails.setType(type);
        visitDetails.setNote(noteText.getText().toString().trim());
        visitDetails.setPicture(picture);
        visitDetails.setSound("");
        Date now = new Date(System.currentTimeMillis());
        // Both stamps come from the same instant: AddDateTime in DateUtil's default format,
        // BelongDate as yyyyMMdd.
        visitDetails.setAddDateTime(DateUtil.date2Str(now));
        visitDetails.setBelongDate(DateUtil.date2Str(now, "yyyyMMdd"));
        if (bdLocation != null) {
            // Loc is the fix's address, or empty when it has none; latitude and longitude are set
            // only when a fix exists.
            visitDetails.setLoc(bdLocation.hasAddr() ? bdLocation.getAddrStr() : "");
            visitDetails.setLat(bdLocation.getLatitude());
            visitDetails.setLng(bdLocation.getLongitude());
        } else {
            visitDetails.setLoc("");
        }
        ZJRequest<VisitDetails> zjRequest = new ZJRequest<>();
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 0));
        // The request carries the same manager id as the record inside it.
        zjRequest.setManager_ID(visitDetails.getManager_ID());
        zjRequest.setData(visitDetails);
        // flag 2 saves a competitor record, any other value an ordinary visit.
        final String method = flag == 2 ? "SetCompeteVisit" : "SetVisit";
        webServiceHelp<Integer> webService = new webServiceHelp<Integer>(method,
                new TypeToken<ZJResponse<Integer>>() {
                }.getType());
        webService.setOnServiceCallBack(new webServiceHelp.OnServiceCallBack<Integer>() {
            @Override
            public void onServiceCallBack(boolean haveCallBack, ZJResponse<Integer> zjResponse) {
                // No response at all is reported as a failed submit.
                if (!haveCallBack) {
                    onFailed("提交失败");
                } else if (zjResponse.getCode() == 0) {
                    dismissDialog();
                    showCustomToast("提交成功", true);
                    // Only ordinary visits update the member's locally stored last-visit time;
                    // competitor records leave it unchanged.
                    if (flag != 2) {
                        MemberManager.getInstance(CustomerTakePhoto.this).updataMemberVisitTime(
                                getIntent().getIntExtra("Member_Id", 0),
                                DateUtil.date2Str(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    }
                    // RESULT_OK is set only here, after a confirmed save.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    onFailed("错误：" + zjResponse.getDesc());
                }
            }
        });
        webService.start(JsonUtil.toJson(zjRequest));
    }

    /**
     * Closes the dialog and re-enables commit so the user can try again.
     */
    private void onFailed(String text) {
        dismissDialog();
        commit.setEnabled(true);
        showCustomToast(text, false);
    }

    @Override
    protected void onDestroy() {
        // Stops location updates with the listener registered in onCreate.
        locationUtil.exit(locationListener);
        super.onDestroy();
    }
}
