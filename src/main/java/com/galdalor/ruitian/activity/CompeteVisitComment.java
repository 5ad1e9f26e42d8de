/*
 * Shows the comments on one visit, taken from the intent's "visidetail" extra, as a paged list,
 * and lets the user post a new comment with text and pictures from a popup composer. Each web
 * service call runs on a new background thread and reports back by sending a numbered message to
 * mHandler, which changes the lists and views on the UI thread. Posting without pictures calls
 * sendComment at once. With pictures, message 105 uploads them first, and case 107 swaps the local
 * entries for the uploaded names before the comment is sent. The field path carries the pending
 * camera file name through activity recreation by way of the saved state.
 */
package com.galdalor.ruitian.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import com.galdalor.ruitian.Adapter.CompeterAdapter;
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

/**
 * The worker threads started by sendComment and getVisitCommentList hand their results to mHandler
 * instead of changing views, so all list and adapter updates happen on the UI thread.
 */
public class CompeteVisitComment extends AppCompatActivity {
    /**
     * Backing list of the comment adapter. This activity changes it only in handler cases 103 and
     * 104, and each change is followed by notifyDataSetChanged.
     */
    private List<OnLooksList> comments = new ArrayList<OnLooksList>();
    /**
     * Holds the last page delivered to the handler; its size is what gets passed to the list
     * view's setResultSize.
     */
    List<OnLooksList> newComments = new ArrayList<>();
    private EditText comment_text, comment_text2;
    private TextView send, send2;
    private AutoListView myList;
    private ImageView back;
    private ImageView takephoto;
    PopupWindow popupWindow;
    private MyGridView pictures;
    ProgressDialog pDialog;

    private CompeterAdapter visitCommentAdapter;

    private VisitDetails visitDetails;

    /**
     * Request payload that getJson fills on the comment thread before each post.
     */
    private OnLooksList list = new OnLooksList();
    /**
     * Rows requested per page; initData passes the same 10 to the list view.
     */
    private int pageSize = 10;
    /**
     * Page that the paging listeners last asked for. Refresh sets it to 1, each load-more adds
     * one, and case 110 replaces it with what onPageFailed returns.
     */
    private int pageIndex = 1;
    private List<String> list_imgs = new ArrayList<>();
    private int upimageIndex = 0;
    /**
     * Grid adapter for the composer's pictures; its delete callback removes entries from
     * list_imgs.
     */
    private Comment_imgAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // path is restored before the views are built, so a camera result that arrives after
        // recreation can still find its file. initView must run first, because initData and
        // initEvents use the list view, grid and popup that it looks up.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        setContentView(R.layout.activity_visited_review);
        TranslucentUtils.setColor(this);
        initView();
        initData();
        initEvents();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path, which exists only in this field, across recreation while
        // the camera app is in front.
        outState.putString("path", path);
    }

    void initView() {
        comment_text = (EditText) findViewById(R.id.comment_text);
        send = (TextView) findViewById(R.id.send);
        myList = (AutoListView) findViewById(R.id.list_Comment);
        back = (ImageView) findViewById(R.id.bt_back);

        // The composer is a separate layout held in a popup, so its text field, send button,
        // camera button and picture grid are looked up on this inflated view, not on the activity.
        View view = LayoutInflater.from(this).inflate(R.layout.popu_setcomment, null);
        takephoto = (ImageView) view.findViewById(R.id.takephotos);
        comment_text2 = (EditText) view.findViewById(R.id.comment_text2);
        send2 = (TextView) view.findViewById(R.id.send2);
        pictures = (MyGridView) view.findViewById(R.id.pictures);
        // The last argument makes the popup focusable, so its text field can take keyboard input.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background on the popup is what lets touches outside it dismiss it on older Android
        // versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Resizes the popup when the soft keyboard appears.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    void initData() {
        // The list cannot load without this extra: its ID selects which visit's comments are
        // fetched and posted.
        visitDetails = (VisitDetails) getIntent().getSerializableExtra("visidetail");
        myList.setPageSize(10);
        visitCommentAdapter = new CompeterAdapter(this, comments, visitDetails);
        myList.setAdapter(visitCommentAdapter);
        // Fetches page 1 right away. The reply arrives as message 103 and fills the list.
        getVisitCommentList(visitDetails.getID(), 1);
        adapter = new Comment_imgAdapter(this, list_imgs);
        adapter.setDeleteOnclick(deleteOnclick);
        pictures.setAdapter(adapter);
    }

    void initEvents() {
        myList.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1, and case 103 uses page 1 to replace all rows.
                pageIndex = 1;
                getVisitCommentList(visitDetails.getID(), pageIndex);
            }
        });

        myList.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more asks for the next page; case 104 appends it.
                pageIndex = pageIndex + 1;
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
                // Text counts as empty only when it has no characters, so text that is only
                // whitespace passes. A post with neither text nor a picture is refused.
                if (comment_text2.getText().toString().isEmpty() && list_imgs.size() <= 0) {
                    showToast(false, "你还没评论哦");
                    return;
                }
                // Without pictures the comment goes out straight away. With pictures, message 105
                // uploads them first and case 107 calls sendComment afterwards with the uploaded
                // names.
                if (list_imgs.size() <= 0) {
                    sendComment();
                } else {
                    mHandler.sendEmptyMessage(105);
                }
            }
        });
        takephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callCamera();
            }
        });
        pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens a pager over all pending pictures, starting at the one tapped.
                ImagPagerUtil imagPagerUtil = new ImagPagerUtil(CompeteVisitComment.this, list_imgs, position);
                imagPagerUtil.show();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Closing the composer always undoes the dimming and hides the grid, even when
                // pictures are still pending; setgrayBlackground brings both back.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                pictures.setVisibility(View.GONE);
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }


    /**
     * Posts the comment on a new thread because the web service call blocks. Code 0 ends as
     * message 101. A response that cannot be parsed, or any other code, ends as message 102.
     */
    private void sendComment() {
        new Thread() {
            public void run() {
                // The sender name is the stored real name, or empty when none is saved; the reply
                // target is the visit's member name.
                String json = getJson(MyApplication.preferences.getString("xmpp_my_RealName", ""), visitDetails.getID(), comment_text2.getText().toString(), visitDetails.getMember_Name());
                LogUtil.e("commetResult", json);
                String commetResult = DataUtil.callWebService("SetCompeteVisitComment", json);
                ZJResponse zjResponse = null;
                try {
                    zjResponse = (ZJResponse) JsonUtil.fromJson(commetResult, new TypeToken<ZJResponse>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.e("commetResult", "" + commetResult);
                // zjResponse stays null when parsing threw, and that case falls through to the
                // failure message.
                if (zjResponse != null && zjResponse.getCode() == 0) {
                    mHandler.sendEmptyMessage(101);
                } else {
                    mHandler.sendEmptyMessage(102);
                }
            }

            ;

            // Fills the shared field list, setting each of its fields on every send. Manager_ID
            // is 0 when no "galdalor_uid" is stored.
            private String getJson(String ManagerName, int ID, String Note, String replyTo) {
                list.setManager_ID(MyApplication.getInstance().getSharedPreferences().getInt("galdalor_uid", 0));
                list.setManager_Name(ManagerName);
                list.setID(ID);
                list.setNote(Note);
                StringBuffer sb = new StringBuffer();
                // Joins the image names with '#', with none trailing. For ["a.jpg", "b.jpg"] this
                // gives "a.jpg#b.jpg", and no image gives "".
                if (list_imgs.size() > 0) {
                    for (int i = 0; i < list_imgs.size(); i++) {
                        if (i != list_imgs.size() - 1) {
                            sb.append(list_imgs.get(i) + "#");
                        } else {
                            sb.append(list_imgs.get(i));
                        }
                    }
                }
                list.setPicture(sb.toString());
                list.setReplyTo(replyTo);
                // The company comes from the application object, not from the visit.
                list.setCompany_ID(MyApplication.getInstance().getCompanyID());
                ZJRequest<OnLooksList> zjRequest = new ZJRequest<OnLooksList>();
                zjRequest.setData(list);
                // The payload is wrapped as the data of a ZJRequest and serialised to JSON for the
                // service.
                return JsonUtil.toJson(zjRequest);
            }
        }.start();
    }

    /**
     * Created on the UI thread, so handleMessage runs there. 101/102 report the post result,
     * 103/104 deliver a first or later page of comments (110 reports a failed one), 105 starts the
     * picture upload, 107/108 report its result and 109 its progress.
     */
    private Handler mHandler = new Handler() {
        // Cases that end a post or an upload dismiss pDialog only when it exists and is showing.
        // Case 109 creates it lazily, so it is absent when no picture was sent.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    // After a successful post the composer is reset: the text is cleared, the
                    // keyboard hidden, the pictures dropped and the grid hidden with the window
                    // undimmed. Page 1 is then fetched so the new comment shows.
                    comment_text2.setText("");
                    HideKeyboard(comment_text2);
                    showToast(true, "评论成功");
                    list_imgs.clear();
                    setgrayBlackground();
                    adapter.notifyDataSetChanged();
                    getVisitCommentList(visitDetails.getID(), 1);
                    break;
                case 102:
                    showToast(false, "没成功哦~");
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    break;
                case 103:
                    // Page 1 replaces every row, so a refresh after posting shows the list from
                    // its start.
                    newComments = (List<OnLooksList>) msg.obj;
                    comments.clear();
                    comments.addAll(newComments);

                    visitCommentAdapter.notifyDataSetChanged();
                    myList.onRefreshComplete();
                    myList.setResultSize(newComments.size());

                    break;
                case 104:
                    newComments = (List<OnLooksList>) msg.obj;
                    // Later pages are appended after the rows already shown.
                    comments.addAll(newComments);
                    visitCommentAdapter.notifyDataSetChanged();
                    myList.setResultSize(newComments.size());
                    myList.onLoadComplete();
                    break;
                case 105:
                    // The upload callbacks post messages instead of touching views, so their
                    // results are handled here on the UI thread whichever thread the callbacks run
                    // on. Success sends the uploaded names with 107, failure sends 108, and each
                    // progress value is sent with 109.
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
                        public void upSchedule(int schedule) {
                            Message message = new Message();
                            message.obj = schedule;
                            message.what = 109;
                            mHandler.sendMessage(message);
                        }
                    });
                    break;
                case 106:
                    File file = (File) msg.obj;
                    list_imgs.set(upimageIndex, file.getAbsolutePath());
                    upLoadDataToNet(file.getAbsolutePath());
                    break;
                case 107:
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    // The uploaded names replace the local paths, so getJson sends the names the
                    // upload returned rather than device paths or URIs.
                    list_imgs.clear();
                    list_imgs.addAll((List<String>) msg.obj);
                    sendComment();
                    break;
                case 108:
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    // On failure the local pictures stay in list_imgs, so pressing send again
                    // retries the whole upload.
                    showToast(false, "上传图片失败");
                    break;
                case 109:
                    if (pDialog != null && pDialog.isShowing()) {
                        // The dialog is built lazily on the first progress value, with "..." after
                        // the number. Later values replace the message without the dots, and a
                        // dialog dismissed by an earlier send is shown again.
                        pDialog.setMessage("正在上传图片" + (int) msg.obj);
                    } else if (pDialog == null) {
                        pDialog = ProgressDialog.show(CompeteVisitComment.this, "请等待", "正在上传图片" + (int) msg.obj + "...", true);
                    } else if (!pDialog.isShowing()) {
                        pDialog.show();
                        pDialog.setMessage("正在上传图片" + (int) msg.obj);
                    }
                    break;
                case 110:
                    // arg1 carries the page number that failed.
                    pageIndex = myList.onPageFailed(msg.arg1, pageIndex);
                    break;
            }
        }

        ;
    };

    /**
     * isS true shows the success icon; false shows the warning icon.
     */
    private void showToast(boolean isS, String msg) {
        if (isS) {
            ClueCustomToast.showToast(this, R.drawable.toast_sucess, msg);
        } else {
            ClueCustomToast.showToast(this, R.drawable.toast_warn, msg);
        }
    }

    /**
     * 返回回复信息列表
     */

    void getVisitCommentList(int ID, final int pageIndex) {
        // The pageIndex parameter shadows the field. Page 1 makes the handler replace the list and
        // any other page appends. A failure posts 110 with this page number.
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setID(ID);
        zjRequest.setPageIndex(pageIndex);
        zjRequest.setPageSize(pageSize);
        // The request is serialised on the caller's thread; the worker thread only makes the call
        // and parses the reply.
        final String json = JsonUtil.toJson(zjRequest);

        new Thread() {
            public void run() {
                try {
                    String result = DataUtil.callWebService("GetCompeteVisitCommentList", json);
                    Log.i("pinrun:", "" + result);
                    Type type = new TypeToken<ZJResponse<OnLooksList>>() {
                    }.getType();
                    ZJResponse<List<OnLooksList>> zjResponse = (ZJResponse<List<OnLooksList>>) JsonUtil.fromJson(result, type);
                    // A non-zero code is handled like an exception: both post 110 with the page
                    // number in arg1. A reply that cannot be read also ends in the catch.
                    if (zjResponse.getCode() == 0) {
                        if (pageIndex == 1) {
                            mHandler.obtainMessage(103, zjResponse.getResults()).sendToTarget();
                        } else {
                            mHandler.obtainMessage(104, zjResponse.getResults()).sendToTarget();
                        }
                    } else {
                        Log.i("getComments", "" + zjResponse.getDesc());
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
     * Hides the keyboard, using the given view's window token, only while the input method manager
     * reports itself active.
     */
    public void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Opens the composer at the bottom of the screen. The window is dimmed only if pictures are
     * already pending.
     */
    public void setComment() {
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        setgrayBlackground();
    }

    private void showDialog() {
        final String[] items = {"相机", "相册"};
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("请选择获取图片方式");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            File dir = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/img/");
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            path = dir.getPath() + "/" + System.currentTimeMillis() + ".jpg";
                            CallSystemApp.callCamera(CompeteVisitComment.this, path);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(CompeteVisitComment.this, "没有找到储存目录", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(CompeteVisitComment.this, "没有储存卡", Toast.LENGTH_LONG).show();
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

    private String path;

    //    从相机上获取照片
    void callCamera() {
        // The photo goes to a new file named after the current milliseconds, under a folder on
        // external storage that is created if absent. Without mounted external storage, no camera
        // is started.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File dir = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/img/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // path must hold this name until the result comes back, which is why
                // onSaveInstanceState keeps it.
                path = dir.getPath() + "/" + System.currentTimeMillis() + ".jpg";
                CallSystemApp.callCamera(CompeteVisitComment.this, path);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有找到储存目录", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removing a picture checks again whether any remain, so deleting the last one hides the grid
     * and undims the window.
     */
    Comment_imgAdapter.DeleteOnclick deleteOnclick = new Comment_imgAdapter.DeleteOnclick() {
        @Override
        public void deleteOnclick(int position) {
            list_imgs.remove(position);
            setgrayBlackground();
            adapter.notifyDataSetChanged();

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //相机
                case 100:
                    File file = new File(path);
                    // The photo is kept only if its file exists and is over 10 bytes, so a camera
                    // that left no file, or an almost empty one, adds nothing. path is cleared
                    // only when the picture is kept.
                    if (file.exists() && file.length() > 10) {
                        list_imgs.add("file://" + path);
                        path = "";
                    }
                    setgrayBlackground();
                    adapter.notifyDataSetChanged();
                    break;
                case 120:
                    if (data != null) {
                        // Gallery picks are stored as the content URI string from the result
                        // intent.
                        list_imgs.add("" + data.getData());
                        Log.i("datasss", "" + data.getData() + " ， " + list_imgs.size());
                        setgrayBlackground();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A visible grid and a dimmed window go together. Any pending picture gives alpha 0.3 and a
     * visible grid; none gives alpha 1 and a hidden grid.
     */
    void setgrayBlackground() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (list_imgs != null && list_imgs.size() != 0) {
            pictures.setVisibility(View.VISIBLE);
            lp.alpha = 0.3f;
        } else {
            pictures.setVisibility(View.GONE);
            lp.alpha = 1f;
        }
        getWindow().setAttributes(lp);
    }

    private void upLoadDataToNet(String path) {
        String companyID = MyApplication.getInstance().getCompanyID() + "";
        String modulePage = "Visit";
        String picData = "";
        try {
            picData = Base64Util.encodeBase64File(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String signText = formatter.format(curDate);
        UpLoadImgSignText upLoadImgSignText = new UpLoadImgSignText(picData, modulePage, System.currentTimeMillis() + ".jpg", companyID, signText);
        upLoadImgSignText.setUpLoadResult(new UpLoadFileTask.OnUpLoadResult() {
            @Override
            public void onUpLoadResult(String FileName, String FilePath, boolean isSuccess) {
                if (isSuccess) {
                    LogUtil.e(
                            "压缩后路径：", list_imgs.get(upimageIndex));
                    File f = new File(list_imgs.get(upimageIndex));
                    if (f.exists()) {
                        f.delete();
                    }
                    list_imgs.set(upimageIndex, FilePath);
                    upimageIndex++;
                    if (upimageIndex < list_imgs.size()) {
                        mHandler.sendEmptyMessage(105);
                    } else {
                        upimageIndex = 0;
                        sendComment();
                    }
                }
            }
        });
        new Thread(upLoadImgSignText).start();
    }
}
