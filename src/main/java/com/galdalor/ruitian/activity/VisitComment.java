/*
 * Shows the comment thread for one visit record and lets the user post a comment with optional
 * photos. The visit is copied from the launching intent into visitDetails. Comments are then
 * fetched a page at a time on worker threads and handed to mHandler, which changes the shared
 * comments list on the main thread. When no images are attached, posting runs sendComment
 * directly; otherwise message 105 uploads the images first and message 107 swaps list_imgs for the
 * upload results before sendComment runs. Photos come either from the camera, through path, which
 * is saved across recreation, or from a gallery pick, and they collect in list_imgs, which the
 * popup grid displays.
 */
package com.galdalor.ruitian.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.Comment_imgAdapter;
import com.galdalor.ruitian.Adapter.VisitCommentAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.Base64Util;
import com.galdalor.ruitian.Util.ClueCustomToast;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.ImagPagerUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.UpLoadImageUtil;
import com.galdalor.ruitian.Util.VisitDetails;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.model.CallSystemApp;
import com.galdalor.ruitian.model.OnLooksList;
import com.galdalor.ruitian.task.UpLoadFileTask;
import com.galdalor.ruitian.task.UpLoadImgSignText;
import com.galdalor.ruitian.widget.AutoListView;
import com.galdalor.ruitian.widget.MyGridView;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VisitComment extends AppCompatActivity {
    private ImageView back, takephoto;
    private TextView send;
    private EditText comment_text;
    private AutoListView myList;
    /**
     * Visit being commented on. setvisitDetails fills this same object in place, and initData
     * passes this object to the comment adapter, so the copied values reach it.
     */
    private VisitDetails visitDetails = new VisitDetails();
    private VisitCommentAdapter visitCommentAdapter;
    /**
     * Backing list of the comment adapter. Only handler cases 103 (replace) and 104 (append)
     * change it, and both run on the handler's thread.
     */
    private List<OnLooksList> comments = new ArrayList<>();
    /**
     * Set on the main thread from the message in handler cases 103 and 104, which copy it into
     * comments.
     */
    List<OnLooksList> newComments = new ArrayList<>();
    /**
     * One request body reused by every send. getJson overwrites its fields each time instead of
     * building a new object.
     */
    private OnLooksList list = new OnLooksList();
    private int pageSize = 10;
    /**
     * Last page requested by refresh or load-more. Handler case 110 lets the list view set it back
     * when that page fails.
     */
    private int pageIndex = 1;
    /**
     * Progress dialog created on demand by handler case 109 on the first upload-progress message.
     * Cases 101, 102, 107 and 108 dismiss it.
     */
    ProgressDialog pDialog;
    PopupWindow popupWindow;
    private EditText comment_text2;
    private TextView send2;
    /**
     * File the pending camera shot is written to. It is kept in the saved state so that
     * onActivityResult can still find it if the activity is recreated while the camera is open,
     * and it is emptied once a usable file has been added.
     */
    private String path;             //拍照
    private MyGridView pictures;
    private Comment_imgAdapter adapter;
    private List<String> list_imgs = new ArrayList<>();
    /**
     * Position in list_imgs of the image that upLoadDataToNet is sending. It moves forward after
     * each successful upload and goes back to 0 after the last one.
     */
    private int upimageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera path stored by onSaveInstanceState, so a shot taken before
        // recreation can still be picked up.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        setContentView(R.layout.activity_visited_review);
        //设置状态栏颜色
        TranslucentUtils.setColor(VisitComment.this);
        // The order matters: initView creates the list and popup views, initData binds adapters to
        // them, and initEvents attaches listeners to those same views.
        initView();
        initData();
        initEvents();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    void initView() {

        comment_text = (EditText) findViewById(R.id.comment_text);
        send = (TextView) findViewById(R.id.send);
        myList = (AutoListView) findViewById(R.id.list_Comment);
        back = (ImageView) findViewById(R.id.bt_back);

        // The compose area comes from a separate layout shown in popupWindow, so its views are
        // looked up through the inflated view, not the activity. They stay off screen until
        // setComment shows the popup.
        View view = LayoutInflater.from(this).inflate(R.layout.popu_setcomment, null);
        takephoto = (ImageView) view.findViewById(R.id.takephotos);
        comment_text2 = (EditText) view.findViewById(R.id.comment_text2);
        send2 = (TextView) view.findViewById(R.id.send2);
        pictures = (MyGridView) view.findViewById(R.id.pictures);
        // The last argument makes the popup focusable, so its EditText can receive keyboard input.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that touches outside can dismiss the popup, which in
        // turn runs the dismiss listener set in initEvents.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Each call sets the whole mode value, so this later adjust-resize mode is the one in
        // effect.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


    }

    void initData() {
        // The visit is copied only when the extra is present and its ID is non-zero. Otherwise
        // visitDetails keeps its initial state, and the first fetch below uses whatever ID that
        // holds.
        VisitDetails visitD = (VisitDetails) getIntent().getSerializableExtra("visidetail");
        if (visitD != null && visitD.getID() != 0) {
            setvisitDetails(visitDetails, visitD);
        }
        // Kept equal to pageSize, the number of comments requested from the server per page.
        myList.setPageSize(10);
        visitCommentAdapter = new VisitCommentAdapter(this, comments, visitDetails);
        myList.setAdapter(visitCommentAdapter);
        // Passes page 1, so the reply comes back as message 103 and replaces the list.
        getVisitCommentList(visitDetails.getID(), 1);

        adapter = new Comment_imgAdapter(this, list_imgs);
        adapter.setDeleteOnclick(deleteOnclick);
        pictures.setAdapter(adapter);
    }

    void initEvents() {

        myList.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1, so the reply replaces comments through case
                // 103 instead of appending.
                pageIndex = 1;
                getVisitCommentList(visitDetails.getID(), pageIndex);
            }
        });
        myList.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more moves the field forward before fetching. Any page above 1 is appended
                // by case 104, and if it fails, case 110 adjusts the field again.
                pageIndex++;
                getVisitCommentList(visitDetails.getID(), pageIndex);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        send2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送评论
                if (comment_text2.getText().toString().isEmpty() && list_imgs.size() == 0) {
                    showToast(false, "\u4f60\u8fd8\u6ca1\u8bc4\u8bba\u54e6");
                } else {
                    if (list_imgs.size() <= 0) {
                        sendComment();
                    } else {
                        mHandler.sendEmptyMessage(105);
                    }
                }
            }
        });
        //拍照
        takephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callCamera();
            }
        });
        pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens a pager over all attached images, starting at the tapped one.
                ImagPagerUtil imagPagerUtil = new ImagPagerUtil(VisitComment.this, list_imgs, position);
                imagPagerUtil.show();
            }
        });
        //窗口消失
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the popup undoes setgrayBlackground: the grid is hidden and the window
                // returns to full opacity. list_imgs is not cleared, so the images are still there
                // when the popup reopens.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                pictures.setVisibility(View.GONE);
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

            }
        });
    }

    /**
     * Posts the comment on a worker thread. It reports message 101 when the response code is 0,
     * and 102 for any other code, an unparsable reply or a null response.
     */
    private void sendComment() {
        new Thread() {
            @Override
            public void run() {
                // Sends the name stored under xmpp_my_RealName as the manager name and the visit's
                // member name as replyTo.
                String json = getJson(MyApplication.preferences.getString("xmpp_my_RealName", ""), visitDetails.getID(), comment_text2.getText().toString(), visitDetails.getMember_Name());
                //提交数据
                LogUtil.e("commetResult", json);
                // Blocking web-service call. If parsing the reply throws, zjResponse stays null,
                // and that is reported as failure below.
                String commetResult = DataUtil.callWebService("SetVisitComment", json);
                ZJResponse zjResponse = null;
                try {
                    zjResponse = JsonUtil.fromJson(commetResult, new TypeToken<ZJResponse>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.e("commetResult", "" + commetResult);
                if (zjResponse != null && zjResponse.getCode() == 0) {
                    mHandler.sendEmptyMessage(101);
                } else {
                    mHandler.sendEmptyMessage(102);
                }

            }

            // Fills the shared list object and wraps it as the data of a ZJRequest before
            // serializing. Manager_ID falls back to 0 when no galdalor_uid is stored.
            private String getJson(String ManagerName, int ID, String Note, String replyTo) {
                list.setManager_ID(MyApplication
                        .getInstance().getSharedPreferences().getInt("galdalor_uid", 0));
                list.setManager_Name(ManagerName);
                list.setID(ID);
                list.setNote(Note);
                StringBuffer sb = new StringBuffer();
                // The picture field is set on each send, the images joined with '#' ("" when none). For
                // example, ["a","b","c"] gives "a#b#c", and a single image gives just "a".
                if (list_imgs.size() > 0) {
                    for (int i = 0; i < list_imgs.size(); i++) {
                        if (i != list_imgs.size() - 1) {
                            sb.append(list_imgs.get(i) + "#");
                        } else {
                            sb.append(list_imgs.get(i));
                        }
                    }
                }
                list.setPicture("" + sb.toString());


                list.setReplyTo(replyTo);
                // Company_ID comes from the application object, not from the visit.
                list.setCompany_ID(MyApplication.getInstance().getCompanyID());
                ZJRequest<OnLooksList> zjRequest = new ZJRequest<>();
                zjRequest.setData(list);
                String json = JsonUtil.toJson(zjRequest);
                return json;
            }
        }.start();
    }

    /**
     * isS picks the success icon; any other call shows the warning icon.
     */
    private void showToast(boolean isS, String msg) {
        if (isS) {
            ClueCustomToast.showToast(VisitComment.this, R.drawable.toast_sucess, msg);
        } else {
            ClueCustomToast.showToast(VisitComment.this, R.drawable.toast_warn, msg);
        }
    }

    /**
     * Builds the request on the calling thread and runs the web call and parsing on a worker
     * thread. The pageIndex parameter, not the field, decides the message: page 1 goes to 103
     * (replace) and later pages to 104 (append). A non-zero code or any exception goes to 110,
     * with the failed page in arg1.
     */
    void getVisitCommentList(int ID, final int pageIndex) {
        ZJRequest zjRequest = new ZJRequest<>();
        zjRequest.setID(ID);
        zjRequest.setPageIndex(pageIndex);
        zjRequest.setPageSize(pageSize);
        final String json = JsonUtil.toJson(zjRequest);
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = DataUtil.callWebService("GetVisitCommentList", json);
                    Log.i("pinrun:", "" + result);
                    Type type2 = new TypeToken<ZJResponse<OnLooksList>>() {
                    }.getType();
                    ZJResponse<List<OnLooksList>> zjResponse2 = JsonUtil.fromJson(result, type2);
                    if (zjResponse2.getCode() == 0) {
                        if (pageIndex == 1) {
                            mHandler.obtainMessage(103, zjResponse2.getResults()).sendToTarget();
                        } else {
                            mHandler.obtainMessage(104, zjResponse2.getResults()).sendToTarget();
                        }
                    } else {
                        Log.i("getComments", "" + zjResponse2.getDesc());
                        mHandler.obtainMessage(110, pageIndex, 0).sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(110, pageIndex, 0).sendToTarget();
                }
            }
        }.start();

    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it
     * handles messages on that thread's looper. The worker threads and upload callbacks above post
     * here so that views and lists change on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // On success the compose state is reset: the text and attached images are cleared,
                // the grid and dimming are reset through setgrayBlackground, and page 1 is fetched
                // again so the new comment shows up.
                case 101:
                    if (pDialog != null) {
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                    comment_text2.setText("");
                    HideKeyboard(comment_text2);
                    showToast(true, "\u8bc4\u8bba\u6210\u529f");
                    list_imgs.clear();
                    setgrayBlackground();
                    adapter.notifyDataSetChanged();
                    getVisitCommentList(visitDetails.getID(), 1);
                    break;
                case 102:
                    showToast(false, "\u6ca1\u6210\u529f\u54e6~");
                    if (pDialog != null) {
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                    break;
                // Page 1 replaces the whole list. The list view is told how many items this page
                // returned and that the refresh has ended.
                case 103:
                    newComments = (List<OnLooksList>) msg.obj;
                    comments.clear();
                    comments.addAll(newComments);
                    visitCommentAdapter.notifyDataSetChanged();
                    myList.onRefreshComplete();
                    myList.setResultSize(newComments.size());
                    break;
                // Later pages are appended, and the load-more state ends with onLoadComplete
                // instead of onRefreshComplete.
                case 104:
                    newComments = (List<OnLooksList>) msg.obj;
                    comments.addAll(newComments);
                    visitCommentAdapter.notifyDataSetChanged();
                    myList.setResultSize(newComments.size());
                    myList.onLoadComplete();
                    break;
                //上传图片列表
                case 105:
                    UpLoadImageUtil.upImageList(list_imgs, "Visit", new UpLoadImageUtil.UpLoadImageResult() {
                        @Override
                        public void result(boolean isSuccess, List<String> images) {
                            if (isSuccess) {
                                Message message = new Message();
                                message.what = 107;
                                message.obj = images;
                                mHandler.sendMessage(message);
                            } else {
                                mHandler.sendEmptyMessage(108);
                            }

                        }

                        @Override
                        public void upSchedule(int position) {
                            Message message = new Message();
                            message.obj = position;
                            message.what = 109;
                            mHandler.sendMessage(message);
                        }
                    });
                    break;
                //上传数据到网络
                case 106:
                    File file = (File) msg.obj;
                    list_imgs.set(upimageIndex, file.getAbsolutePath());
                    upLoadDataToNet(file.getAbsolutePath());
                    break;
                // The uploaded strings replace the local ones in the order the upload returned
                // them, and sendComment then joins them into the picture field.
                case 107:
                    if (pDialog != null) {
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                    list_imgs.clear();
                    list_imgs.addAll((List<String>) msg.obj);
                    sendComment();
                    break;
                case 108:
                    if (pDialog != null) {
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                    showToast(false, "\u4e0a\u4f20\u56fe\u7247\u5931\u8d25");
                    break;
                // There are three cases. A showing dialog gets a new message, no dialog yet
                // creates one, and an existing hidden dialog is shown again. msg.obj is the
                // position reported by upSchedule.
                case 109:
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.setMessage("\u6b63\u5728\u4e0a\u4f20\u56fe\u7247" + (int) msg.obj);
                    } else if (pDialog == null) {
                        pDialog = ProgressDialog.show(VisitComment.this, "\u8bf7\u7b49\u5f85", "\u6b63\u5728\u4e0a\u4f20\u56fe\u7247" + (int) msg.obj + "...", true);
                    } else {
                        if (!pDialog.isShowing()) {
                            pDialog.show();
                            pDialog.setMessage("\u6b63\u5728\u4e0a\u4f20\u56fe\u7247" + (int) msg.obj);
                        }
                    }


                    break;
                case 110:
                    // arg1 is the page that failed, and onPageFailed returns the value the
                    // pageIndex field should hold afterwards.
                    pageIndex = myList.onPageFailed(msg.arg1, pageIndex);
                    break;
            }
        }
    };

    /**
     * Hides the soft keyboard for the window that v belongs to, but only when the input method
     * reports itself active.
     */
    public void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Shows the compose popup at the bottom of the decor view and applies the grid and dimming
     * state for any images already attached.
     */
    public void setComment() {
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        setgrayBlackground();
    }

    /**
     * Offers camera or gallery. Choice 0 follows the same path logic as callCamera. Any other
     * choice starts a gallery pick with request code 120, which onActivityResult handles.
     */
    private void showDialog() {
        String[] items = new String[]{"\u76f8\u673a", "\u76f8\u518c"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("\u8bf7\u9009\u62e9\u83b7\u53d6\u56fe\u7247\u65b9\u5f0f");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            File dir = new File(Environment.getExternalStorageDirectory()
                                    + "/HSY_RunTian/img/");
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            // A millisecond-timestamp file name keeps each shot separate, and path
                            // remembers it for onActivityResult.
                            path = dir.getPath() + "/" + System.currentTimeMillis() + ".jpg";
                            CallSystemApp.callCamera(VisitComment.this, path);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(VisitComment.this, "\u6ca1\u6709\u627e\u5230\u50a8\u5b58\u76ee\u5f55", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(VisitComment.this, "\u6ca1\u6709\u50a8\u5b58\u5361", Toast.LENGTH_LONG)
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
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Needs mounted external storage. It creates the image folder if it is missing and gives
     * CallSystemApp a new timestamped path. An ActivityNotFoundException from the launch becomes a
     * toast instead of a crash.
     */
    void callCamera() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File dir = new File(Environment.getExternalStorageDirectory()
                        + "/HSY_RunTian/img/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                path = dir.getPath() + "/" + System.currentTimeMillis() + ".jpg";
                CallSystemApp.callCamera(VisitComment.this, path);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(VisitComment.this, "\u6ca1\u6709\u627e\u5230\u50a8\u5b58\u76ee\u5f55", Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(VisitComment.this, "\u6ca1\u6709\u50a8\u5b58\u5361", Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. Request code 100 is treated as the camera shot
        // written to path, and 120 as the gallery pick.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    File file = new File(path);
                    if (file.exists() && file.length() > 10) {
                        list_imgs.add("file://" + path);
                        path = "";
                    }
                    setgrayBlackground();
                    adapter.notifyDataSetChanged();
                    break;
                case 120:
                    if (data != null) {
                        // Stores the picked content URI in its string form.
                        list_imgs.add("" + data.getData());
                        Log.i("datasss", "" + data.getData() + " \uff0c " + list_imgs.size());
                        setgrayBlackground();
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Removes the image at the tapped position and refreshes the grid and dimming. Removing the
     * last image hides the grid and restores full opacity.
     */
    Comment_imgAdapter.DeleteOnclick deleteOnclick = new Comment_imgAdapter.DeleteOnclick() {
        @Override
        public void deleteOnclick(int position) {
            list_imgs.remove(position);
            setgrayBlackground();
            adapter.notifyDataSetChanged();
        }
    };

    /*
      设置背景颜色
     */
    void setgrayBlackground() {
        // For example, with two images attached the grid is visible and the whole activity window
        // is set to alpha 0.3; with none, the grid is hidden and alpha goes back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (list_imgs == null || list_imgs.size() == 0) {
            pictures.setVisibility(View.GONE);
            lp.alpha = 1f;
        } else {
            pictures.setVisibility(View.VISIBLE);
            lp.alpha = 0.3f;
        }
        getWindow().setAttributes(lp);
    }

    /*
          转换成Base64上传网络
      */
    private void upLoadDataToNet(String path) {
        String companyID = MyApplication.getInstance().getCompanyID() + "";
        String modulePage = "Visit";
        String picData = "";
        try {
            picData = Base64Util.encodeBase64File(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //加签名
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String signText = formatter.format(curDate);
        UpLoadImgSignText upLoadImgSignText = new UpLoadImgSignText(picData, modulePage, "" + System.currentTimeMillis() + ".jpg", companyID, signText);
        upLoadImgSignText.setUpLoadResult(new UpLoadFileTask.OnUpLoadResult() {
            @Override
            public void onUpLoadResult(String FileName, String FilePath, boolean isSuccess) {
                // On success the local file at upimageIndex is deleted and its entry is replaced
                // by the server path. Example with three images: after index 0, upimageIndex
                // becomes 1, which is below 3, so message 105 runs again; after index 2 it becomes
                // 3, so it is reset to 0 and the comment is sent.
                if (isSuccess) {
                    /*
                    把压缩过的文件删除
                     */
                    LogUtil.e("\u538b\u7f29\u540e\u8def\u5f84\uff1a",list_imgs.get(upimageIndex));
                    File f = new File(list_imgs.get(upimageIndex));
                    if (f.exists()) {
                        f.delete();
                    }
                    list_imgs.set(upimageIndex, FilePath);
                    upimageIndex++;
                    if (upimageIndex < list_imgs.size()) {
                        //继续调用上传图片的方法
                        mHandler.sendEmptyMessage(105);
                    } else {
                        upimageIndex = 0;
                        sendComment();
                    }

                }
            }
        });
        Thread thread = new Thread(upLoadImgSignText);
        thread.start();

    }

    /**
     * Fetches the full visit from GetVisit. On a worker thread it then copies the visit into
     * visitDetails and requests the given comment page. The intent must carry ItemID as a numeric
     * string, or Integer.parseInt throws before any thread starts.
     */
    void getVisitDetails(final int ID, final int pageIndex) {
        int uid = MyApplication.preferences.getInt("galdalor_uid", 0);
        int department_id = MyApplication.preferences.getInt("DepartmentID",0);
        ZJRequest zjRequest = new ZJRequest<>();
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 1541));
        // When Save_type is "1", the request is scoped to the current manager with department 0;
        // otherwise it is scoped to the stored department with manager 0.
        if (MyApplication.preferences.getString("Save_type","0").equals("1")) {
            zjRequest.setManager_ID(uid);
            zjRequest.setDepartment_ID(0);
        } else {
            zjRequest.setManager_ID(0);
            zjRequest.setDepartment_ID(department_id);
        }
        // The request ID comes from the ItemID extra. The ID parameter is used only for the
        // follow-up comment fetch.
        zjRequest.setID(Integer.parseInt(getIntent().getStringExtra("ItemID")));
        final String json = JsonUtil.toJson(zjRequest);
        new Thread() {
            @Override
            public void run() {

                try {
                    String result = DataUtil.callWebService("GetVisit", json);
                    LogUtil.e("\u62dc\u8bbf\u8be6\u60c5", result);
                    Type type2 = new TypeToken<ZJResponse<VisitDetails>>() {
                    }.getType();
                    ZJResponse<VisitDetails> zjResponse2 = JsonUtil.fromJson(result, type2);

                    if (result != null) {
                        setvisitDetails(visitDetails, zjResponse2.getResult());
                        getVisitCommentList(ID, pageIndex);
                    } else {

                        LogUtil.e("\u6570\u636e\u9519\u8bef", "erro");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();


    }

    /**
     * Copies the listed fields from source into visitDetails and returns that same object. Fields
     * not listed keep their earlier values, and a null source throws NullPointerException.
     */
    VisitDetails setvisitDetails(VisitDetails visitDetails, VisitDetails source) {
        visitDetails.setID(source.getID());
        visitDetails.setLat(source.getLat());
        visitDetails.setLng(source.getLng());
        visitDetails.setLoc(source.getLoc());
        visitDetails.setMember_Address(source.getMember_Address());
        visitDetails.setAddDateTime(source.getAddDateTime());
        visitDetails.setMember_Name(source.getMember_Name());
        visitDetails.setSound(source.getSound());

        visitDetails.setPicture(source.getPicture());
        visitDetails.setManager_Name(source.getManager_Name());
        visitDetails.setNote(source.getNote());

        visitDetails.setComment(source.getComment());
        visitDetails.setManager_Photo(source.getManager_Photo());

        return visitDetails;

    }


}
