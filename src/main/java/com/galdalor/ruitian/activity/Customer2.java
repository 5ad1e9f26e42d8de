/*
 * Shows one customer: header counts, a picture carousel, eight fixed tabs of fragments, and a
 * bottom bar for posting visits. The counts first come from intent extras, then getInfo calls the
 * "GetMember" web service and replaces them and the pictures. A typed note, or a held-down voice
 * memo, is sent to "SetVisit" as a visit record; a voice memo is uploaded first and its returned
 * path is posted. Background threads report back to the UI only through mHandler, using message
 * codes 101, 102 and 103. fragmentIndex, flag (1 idle, 2 recording) and isSound are shared by the
 * click, page and touch handlers and decide which branch runs.
 */
package com.galdalor.ruitian.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.FixedPagerAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.Fragment.ComepteAgreement;
import com.galdalor.ruitian.Fragment.CustomerBingDonghuaFragment;
import com.galdalor.ruitian.Fragment.CustomerCompeteGoods;
import com.galdalor.ruitian.Fragment.CustomerDisplayagrement;
import com.galdalor.ruitian.Fragment.CustomerDuixiangFragment;
import com.galdalor.ruitian.Fragment.CustomerMaterialFragment;
import com.galdalor.ruitian.Fragment.CustomerOnlySellFragment;
import com.galdalor.ruitian.Fragment.CustomerOrder;
import com.galdalor.ruitian.Fragment.RecordFragment;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.AdViewpagerUtil;
import com.galdalor.ruitian.Util.Base64Util;
import com.galdalor.ruitian.Util.ClueCustomToast;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.DateUtil;
import com.galdalor.ruitian.Util.DisplayUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.OosUtils;
import com.galdalor.ruitian.Util.SoundMeter;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.VisitDetails;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.manager.MemberManager;
import com.galdalor.ruitian.model.MemberAgreementModel;
import com.galdalor.ruitian.model.Members;
import com.galdalor.ruitian.task.UpLoadFileTask;
import com.galdalor.ruitian.widget.MyViewPager;
import com.galdalor.ruitian.widget.PullableScrollView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Customer2 extends BaseActivity implements View.OnClickListener, UpLoadFileTask.OnUpLoadResult {
    private LinearLayout lydots;
    /**
     * Visibility of the submit button for each agreement tab, keyed by pager position. Only an
     * explicit FALSE hides it; a missing entry counts as visible. The map is static, so entries
     * outlive this activity and are shared by every instance.
     */
    public static Map<Integer, Boolean> buttonShowMaps = new HashMap<>();
    public Map<String, MemberAgreementModel> memberAgreementModels = new HashMap<>();
    private List<String> titles;
    private List<Fragment> mFragments;
    private TabLayout mTabLayout;
    private MyViewPager mViewPager;
    private ViewPager viewPager;
    private FrameLayout customerBg;
    private ImageView img1, sc_img1, takephotos, viewpage_default1;
    private ImageView back;
    private View button_popu;
    private View itemView;
    private ImageView soundButton, more;
    private EditText textMessage;
    private Button submit;
    private TextView soundMessage, title, orderCount, visitCount, AgreementNum;
    private LinearLayout del_re, create_message, create_message2, voice_rcd_hint_loading, voice_rcd_hint_rcding, voice_rcd_hint_tooshort;
    private View rcChat_popup;
    private ImageView volume;
    private View agreement_Updata, agreement_delete;
    private VisitDetails visitDetails;
    /**
     * Wall-clock milliseconds at press and release of the record button. Their difference gives
     * voiceTime.
     */
    private long startVoiceT, endVoiceT;
    /**
     * Recording length in whole seconds, truncated. sendVisited appends it to the uploaded path as
     * "path#seconds".
     */
    private int voiceTime;
    /**
     * File name given to SoundMeter for the current recording. The same name is used to delete a
     * cancelled recording and to find the file for upload.
     */
    private String voiceName;
    private File voiceFile;
    GestureDetector gestureDetector;
    /**
     * Area of the customer, passed to each activity launched from onClick. It is 0 until the
     * GetMember reply arrives, and it is replaced when CustomerInfoActivity returns result code 6.
     */
    private int Area_ID;
    private List<String> urls;
    private FixedPagerAdapter mAdapter;
    private PullableScrollView scrollView;
    private SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences();
    /**
     * Mirror of the selected pager page, changed only in onPageSelected. onClick and
     * dispatchTouchEvent branch on it, so it must match the fixed fragment order.
     */
    private int fragmentIndex = 0;
    /**
     * Recording state: 1 when idle, 2 while recording. A press starts only at 1 and a release
     * finishes only at 2, so the same event passing through both dispatchTouchEvent and
     * onTouchEvent does not start or stop twice.
     */
    private int flag = 1;
    /**
     * isSound is true while the bottom bar shows hold-to-talk instead of the text field. isShosrt
     * is true while the too-short hint is shown, and it stops the delayed runnable from switching
     * back to the recording hint.
     */
    private boolean isSound = false, isShosrt = false;
    /**
     * Delay in milliseconds between amplitude samples in mPollTask, and before the first sample.
     */
    private static final int POLL_INTERVAL = 300;
    /**
     * Created by initPopuptWindow during initData; the "more" listener set earlier in initView
     * only reads it when tapped.
     */
    private PopupWindow popupWindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer2);
        TranslucentUtils.setColor(this);
        // The order matters: initData writes to views found by initView and creates mSensor and
        // the adapter, and initEvents adds the page listener before setCurrentItem runs.
        initView();
        initData();
        initEvents();
        // Sizes the pager for a visible bottom bar and makes both bottom bars visible.
        // onPageSelected then hides the parts a tab does not use.
        setViewPagerHeight(true);
        // A non-zero "Type" extra fires onPageSelected through the listener added in initEvents,
        // which sets fragmentIndex and the buttons. With 0 no page change occurs, and
        // fragmentIndex keeps its initial 0.
        mViewPager.setCurrentItem(getIntent().getIntExtra("Type", 0));

    }

    void initView() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);//广告图集合
        lydots = (LinearLayout) findViewById(R.id.lydots);
        mViewPager = (MyViewPager) findViewById(R.id.pager);
        mTabLayout = (TabLayout) findViewById(R.id.tab);
        back = (ImageView) findViewById(R.id.bt_back);
        more = (ImageView) findViewById(R.id.more);
        submit = (Button) findViewById(R.id.submit);
        // popupWindow is still null at this point. The listener only dereferences it when tapped,
        // after initData has built it.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.showAsDropDown(more, 0, 0);
            }
        });
        scrollView = (PullableScrollView) findViewById(R.id.scroll_list);
        soundButton = (ImageView) findViewById(R.id.button_sound);
        textMessage = (EditText) findViewById(R.id.message_text);
        soundMessage = (TextView) findViewById(R.id.message_sound);
        del_re = (LinearLayout) findViewById(R.id.del_re);
        rcChat_popup = findViewById(R.id.rcChat_popup);
        voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        img1 = (ImageView) findViewById(R.id.img1);
        sc_img1 = (ImageView) findViewById(R.id.sc_img1);
        volume = (ImageView) findViewById(R.id.volume);
        takephotos = (ImageView) findViewById(R.id.takephotos);
        create_message = (LinearLayout) findViewById(R.id.create_message);
        title = (TextView) findViewById(R.id.title);
        customerBg = (FrameLayout) findViewById(R.id.customerBg);
        create_message2 = (LinearLayout) findViewById(R.id.create_message2);
        viewpage_default1 = (ImageView) findViewById(R.id.viewpage_default1);
        // The title comes only from the "Member_Name" extra; the GetMember reply does not change
        // it.
        title.setText(getIntent().getStringExtra("Member_Name"));
        visitCount = (TextView) findViewById(R.id.visitedCount);
        orderCount = (TextView) findViewById(R.id.orderCount);
        AgreementNum = (TextView) findViewById(R.id.AgreementNum);
        agreement_Updata = findViewById(R.id.updata);
        agreement_delete = findViewById(R.id.delete);
        button_popu = findViewById(R.id.button_Popu);
    }

    void initData() {
        // Placeholder counts from the launching intent, each defaulting to 0. Message 103
        // overwrites them once GetMember answers.
        AgreementNum.setText("" + getIntent().getIntExtra("AgreementNum", 0));
        orderCount.setText("" + getIntent().getIntExtra("OrderNum", 0));
        visitCount.setText("" + getIntent().getIntExtra("VisitNum", 0));
        // Runs on its own thread. A company id of 0 is sent if "comp_id" was never stored.
        getInfo(getIntent().getIntExtra("Member_Id", 0), preferences.getInt("comp_id", 0));
        initPopuptWindow();
        // mFragments and titles are parallel lists, and the positions are fixed. 0 is
        // RecordFragment, 1–4 are the agreement tabs (堆箱, 冰冻化, 货架, 广宣), 5 is
        // CustomerMaterialFragment, 6 is CustomerOrder and 7 is CustomerCompeteGoods. onClick,
        // handleMessage, refrash and onActivityResult cast by these indices, so reordering breaks
        // those casts.
        mFragments = new ArrayList<>();
        mFragments.add(RecordFragment.newInstance("拜访"));
        mFragments.add(new CustomerDuixiangFragment());
        mFragments.add(new CustomerBingDonghuaFragment());
        mFragments.add(new CustomerDisplayagrement());
        mFragments.add(new CustomerOnlySellFragment());
        mFragments.add(new CustomerMaterialFragment());
        // The order tab is the only fragment built with the customer id. The other tabs get none
        // here.
        CustomerOrder customerOrder = CustomerOrder.newInstance(getIntent().getIntExtra("Member_Id", 0));
        mFragments.add(customerOrder);

        mFragments.add(new CustomerCompeteGoods());
        titles = new ArrayList<>();
        titles.add("记录");
        titles.add("堆箱");
        titles.add("冰冻化");
        titles.add("货架");
        titles.add("广宣");
        titles.add("库存");
        titles.add("订单");
        titles.add("竞品");
        mAdapter = new FixedPagerAdapter(getSupportFragmentManager(), mFragments, titles);
        // With eight pages and a limit of 8, no page is torn down when it goes off screen, so the
        // fragments reached by index in this class keep their state.
        mViewPager.setOffscreenPageLimit(8);
        mViewPager.setAdapter(mAdapter);
        // Links tab selection and page swiping, so picking a tab also drives onPageSelected.
        mTabLayout.setupWithViewPager(mViewPager);

        // start and stop both use mSensor, so it must exist before any recording or onStop.
        mSensor = new SoundMeter();


    }

    void initEvents() {
        submit.setOnClickListener(this);
        back.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        takephotos.setOnClickListener(this);
        agreement_Updata.setOnClickListener(this);
        agreement_delete.setOnClickListener(this);
        // Only double taps do anything: each registered ScrollToTopListenner is told to scroll to
        // the top, in the order it was added.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scrollToTopListenners.size() > 0) {
                    for (ScrollToTopListenner scrollToTopListenner : scrollToTopListenners) {
                        scrollToTopListenner.scrollToTop();
                    }
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return super.onDoubleTapEvent(e);
            }
        });
        // Every touch on the title goes to the detector, and the detector's return value decides
        // whether the title consumes it.
        title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Has no action. Setting a click listener also marks the title clickable.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Returns false so the hold-to-talk view consumes nothing. Recording is driven from
        // dispatchTouchEvent, which sees the events before any view.
        soundMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Kept in step so that the next tap on submit or takephotos opens the screen for
                // this tab.
                fragmentIndex = position;
                // Shows both bars and resets the pager height first; each branch below then hides
                // what its tab does not need.
                setViewPagerHeight(true);
                // Record tab: the text or voice input bar stays visible and the submit button is
                // hidden, so visits are posted from the input bar.
                if (position == 0) {
                    create_message2.setVisibility(View.VISIBLE);
                    create_message.setVisibility(View.VISIBLE);
                    submit.setText("创建记录");
                    submit.setVisibility(View.GONE);
                } else if (position == 5) {
                    create_message2.setVisibility(View.VISIBLE);
                    create_message.setVisibility(View.GONE);
                    submit.setText("上报库存");
                    submit.setVisibility(View.VISIBLE);
                } else if (position == 7) {
                    create_message2.setVisibility(View.VISIBLE);
                    create_message.setVisibility(View.GONE);
                    submit.setText("创建记录");
                    submit.setVisibility(View.VISIBLE);
                } else if (position == 6) {
                    create_message2.setVisibility(View.VISIBLE);
                    create_message.setVisibility(View.GONE);
                    submit.setText("创建订单");
                    submit.setVisibility(View.VISIBLE);
                } else {
                    submit.setText("创建记录");
                    create_message.setVisibility(View.GONE);
                    create_message2.setVisibility(View.VISIBLE);
                    setCommitVisibility(!Boolean.FALSE.equals(buttonShowMaps.get(position)));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Only the IME send action is handled. Other actions, and send with empty text, return
        // false and leave the default editor behaviour.
        textMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // An empty field shows a short toast; the 0 passed as duration is
                    // Toast.LENGTH_SHORT.
                    if (!(textMessage.getText() == null) && !(textMessage.getText().toString().equals(""))) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        // The keyboard is hidden first, then the text is posted as a note. It is
                        // not posted as sound.
                        sendVisited(textMessage.getText().toString(), false);
                        // The field is cleared as soon as the post thread starts, before any
                        // success or failure is known, so a failed post loses the typed text.
                        textMessage.setText("");
                        return true;
                    } else {
                        Toast.makeText(Customer2.this, "请输入内容！", 0).show();
                    }

                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // submit and takephotos share one path, and that path branches on the current tab.
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.submit:
            case R.id.takephotos:
                // Stock tab: the material fragment's list goes along as a Serializable extra, so
                // the list it returns must be serializable.
                if (fragmentIndex == 5) {
                    Intent i = new Intent(this, KucunActivity.class);
                    i.putExtra("list", (Serializable) ((CustomerMaterialFragment) mFragments.get(fragmentIndex)).getList());
                    i.putExtra("Member_Id", getIntent().getIntExtra("Member_Id", 0));
                    i.putExtra("Member_Name", getIntent().getStringExtra("Member_Name"));
                    i.putExtra("Member_Address", getIntent().getStringExtra("Member_Address"));
                    i.putExtra("Manager_ID", getIntent().getIntExtra("Manager_ID", 0));
                    i.putExtra("flag", 1);
                    i.putExtra("Area_ID", Area_ID);
                    String Type = "";
                    // fragmentIndex is 5 inside this branch, so this switch always resolves Type
                    // to "库存".
                    switch (fragmentIndex) {
                        case 0:
                            Type = "拜访";
                            break;
                        case 1:
                            Type = "堆箱";
                            break;
                        case 2:
                            Type = "冰冻化";
                            break;
                        case 3:
                            Type = "货架";
                            break;
                        case 4:
                            Type = "广宣";
                            break;
                        case 5:
                            Type = "库存";
                            break;
                    }
                    i.putExtra("Type", Type);
                    // Request code 1005. onActivityResult refreshes the material fragment when
                    // this returns RESULT_OK.
                    startActivityForResult(i, fragmentIndex + 1000);
                    return;
                } else if (fragmentIndex == 6) {
                    Intent i = new Intent(this, OrderForActivity.class);
                    i.putExtra("Member_Id", getIntent().getIntExtra("Member_Id", 0));
                    i.putExtra("Member_Name", getIntent().getStringExtra("Member_Name"));
                    i.putExtra("Member_Address", getIntent().getStringExtra("Member_Address"));
                    i.putExtra("Manager_ID", getIntent().getIntExtra("Manager_ID", 0));
                    i.putExtra("flag", 1);
                    i.putExtra("Area_ID", Area_ID);
                    String Type = "";
                    // fragmentIndex is 6 in this branch and no case matches 6, so Type stays "".
                    switch (fragmentIndex) {
                        case 0:
                            Type = "拜访";
                            break;
                        case 1:
                            Type = "堆箱";
                            break;
                        case 2:
                            Type = "冰冻化";
                            break;
                        case 3:
                            Type = "货架";
                            break;
                        case 4:
                            Type = "广宣";
                            break;
                        case 5:
                            Type = "库存";
                            break;
                    }
                    i.putExtra("Type", Type);
                    startActivityForResult(i, fragmentIndex + 1000);
                    return;
                } else if (fragmentIndex == 7) {
                    ((CustomerCompeteGoods) mFragments.get(7)).submitCilck((Integer) submit.getTag());
                    break;
                }
                // Tabs 0–4 take a photo for a visit or an agreement. For example, tab 2 sends Type
                // "冰冻化" with request code 1002, and tab 0 sends "拜访" with 1000.
                Intent i = new Intent(this, CustomerTakePhoto.class);
                i.putExtra("Member_Id", getIntent().getIntExtra("Member_Id", 0));
                i.putExtra("Member_Name", getIntent().getStringExtra("Member_Name"));
                i.putExtra("Member_Address", getIntent().getStringExtra("Member_Address"));
                i.putExtra("Manager_ID", getIntent().getIntExtra("Manager_ID", 0));
                i.putExtra("flag", 1);
                i.putExtra("Area_ID", Area_ID);
                String Type = "";
                switch (fragmentIndex) {
                    case 0:
                        Type = "拜访";
                        break;
                    case 1:
                        Type = "堆箱";
                        break;
                    case 2:
                        Type = "冰冻化";
                        break;
                    case 3:
                        Type = "货架";
                        break;
                    case 4:
                        Type = "广宣";
                        break;
                    case 5:
                        Type = "库存";
                        break;
                }
                i.putExtra("Type", Type);
                startActivityForResult(i, fragmentIndex + 1000);
                break;
            // Switches the bottom bar between the text field with keyboard and hold-to-talk.
            // isSound also turns on the recording branch of dispatchTouchEvent.
            case R.id.button_sound:
                if (isSound) {
                    soundButton.setImageResource(R.mipmap.recording);
                    soundMessage.setVisibility(View.GONE);
                    textMessage.setVisibility(View.VISIBLE);
                    showInputMethod(this, textMessage);
                    isSound = false;
                } else {
                    soundButton.setImageResource(R.mipmap.chatting_setmode_msg_btn_normal);
                    soundMessage.setVisibility(View.VISIBLE);
                    HideKeyboard(textMessage);
                    textMessage.setVisibility(View.GONE);
                    isSound = true;
                }
                break;
            // Delete action from the agreement row bar: hides the bar, clears the highlight on the
            // row stored by showAgreementPopup, restores the input bar, and tells the
            // ComepteAgreement page shown in tab 7 to delete.
            case R.id.delete:
                button_popu.setVisibility(View.GONE);
                if (itemView != null) {
                    itemView.findViewById(R.id.item_color).setBackgroundColor(0);
                    itemView = null;
                }
                create_message2.setVisibility(View.VISIBLE);
                // getFragmentIsShowing must return a ComepteAgreement here, or the cast throws.
                ComepteAgreement comepteAgreement = (ComepteAgreement) ((CustomerCompeteGoods) mFragments.get(7)).getFragmentIsShowing();
                comepteAgreement.deleteAgreement();
                break;
            // Same cleanup as delete, then the visible ComepteAgreement page performs its update
            // instead.
            case R.id.updata:
                button_popu.setVisibility(View.GONE);
                if (itemView != null) {
                    itemView.findViewById(R.id.item_color).setBackgroundColor(0);
                    itemView = null;
                }
                create_message2.setVisibility(View.VISIBLE);
                ComepteAgreement comepteAgreement1 = (ComepteAgreement) ((CustomerCompeteGoods) mFragments.get(7)).getFragmentIsShowing();
                comepteAgreement1.updataAgreement();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tab 7 is checked first, so voice recording is never handled by this method while the
        // competitor tab is selected.
        if (fragmentIndex == 7) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                int[] location = new int[2];
                button_popu.getLocationInWindow(location);
                int btn_rc_Y = location[1];
                // Hides the row action bar when a press lands at or above its top edge, or at or
                // below its bottom edge. Only Y is compared. For example, with the bar at
                // 1500–1600 px, a press at y=1550 keeps it, and one at y=900 hides it.
                if (button_popu.getVisibility() != View.GONE && (!(ev.getY() < btn_rc_Y + button_popu.getHeight()) || !(ev.getY() > btn_rc_Y))) {
                    button_popu.setVisibility(View.GONE);
                    create_message2.setVisibility(View.VISIBLE);
                    if (itemView != null) {
                        itemView.findViewById(R.id.item_color).setBackgroundColor(0);
                        itemView = null;
                    }
                }
            }
            // The press is still dispatched normally, so the tap outside also reaches the view
            // under it.
            return super.dispatchTouchEvent(ev);
        } else if (isSound) {
            // Without external storage, every event is dropped in voice mode: false is returned
            // and nothing reaches the views.
            if (!Environment.getExternalStorageDirectory().exists()) {
                Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
                return false;
            }
            if (isSound) {
                // Any release passes true back to MyViewPager.setInterceptTouchEvent; a press that
                // starts recording passes false.
                if (ev.getAction() == MotionEvent.ACTION_UP)//按住事件发生后执行代码的区域
                {
                    mViewPager.setInterceptTouchEvent(true);
                }
                int[] location = new int[2];
                soundMessage.getLocationInWindow(location); //获取在当前窗口内的坐标
                int btn_rc_Y = location[1];
                int btn_rc_X = location[0];
                int[] del_location = new int[2];
                del_re.getLocationInWindow(del_location);
                int del_Y = del_location[1];
                int del_x = del_location[0];
                // A press while idle starts recording only when it is below the top edge of the
                // hold-to-talk view and strictly between its left and right edges.
                if (ev.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
                    if (!Environment.getExternalStorageDirectory().exists()) {
                        Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    if (ev.getY() > btn_rc_Y && ev.getX() < btn_rc_X + soundMessage.getWidth() && ev.getX() > btn_rc_X) {//点击录音
                        mViewPager.setInterceptTouchEvent(false);
                        soundMessage.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
                        rcChat_popup.setVisibility(View.VISIBLE);
                        voice_rcd_hint_loading.setVisibility(View.VISIBLE);
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        voice_rcd_hint_tooshort.setVisibility(View.GONE);
                        // After 300 ms the loading hint becomes the recording hint, unless a
                        // too-short release in that window has set isShosrt.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isShosrt) {
                                    voice_rcd_hint_loading.setVisibility(View.GONE);
                                    voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 300);
                        img1.setVisibility(View.VISIBLE);
                        del_re.setVisibility(View.GONE);
                        startVoiceT = System.currentTimeMillis();
                        // int plus long is added as numbers before the string joins in. For
                        // example, uid 42 and start time 1700000000000 give "1700000000042.amr",
                        // not the two values side by side.
                        voiceName = MyApplication.preferences.getInt("galdalor_uid", 0) + startVoiceT + ".amr";
                        start(voiceName);
                        flag = 2;
                    }
                } else if (ev.getAction() == MotionEvent.ACTION_UP && flag == 2) {//松开手指
                    soundMessage.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                    if (ev.getY() >= del_Y && ev.getY() <= del_Y + del_re.getHeight() && ev.getX() >= del_x && ev.getX() <= del_x + del_re.getWidth()) {
                        rcChat_popup.setVisibility(View.GONE);
                        img1.setVisibility(View.VISIBLE);
                        del_re.setVisibility(View.GONE);
                        stop();
                        flag = 1;
                        // A cancelled recording's file is removed from the sound folder under
                        // external storage; the upload never starts.
                        File file = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/" + voiceName);
                        if (file.exists()) {
                            file.delete();
                        }
                    } else {
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        stop();
                        endVoiceT = System.currentTimeMillis();
                        flag = 1;
                        // Truncating division: 1900 ms gives 1 and is uploaded; 800 ms gives 0 and
                        // counts as too short.
                        voiceTime = (int) ((endVoiceT - startVoiceT) / 1000);
                        // A too-short recording shows its hint for 500 ms and is not uploaded.
                        // Returning false means the release is not dispatched to the views.
                        if (voiceTime < 1) {
                            isShosrt = true;
                            voice_rcd_hint_loading.setVisibility(View.GONE);
                            voice_rcd_hint_rcding.setVisibility(View.GONE);
                            voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    voice_rcd_hint_tooshort.setVisibility(View.GONE);
                                    rcChat_popup.setVisibility(View.GONE);
                                    isShosrt = false;
                                }
                            }, 500);
                            return false;
                        }
                        // The recorder wrote the file under this path and name. The upload encodes
                        // it from here, and onUpLoadResult posts the visit.
                        voiceFile = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/" + voiceName);
                        upLoadDataToNet(voiceFile.getAbsolutePath());
                        rcChat_popup.setVisibility(View.GONE);
                    }
                }
                // Runs for every event in voice mode, including moves. Above the button's top the
                // cancel area appears, and it highlights and plays its animations while the finger
                // is over del_re.
                if (ev.getY() < btn_rc_Y) {//手势按下的位置不在语音录制按钮的范围内
                    Animation mLitteAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
                    Animation mBigAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);
                    img1.setVisibility(View.GONE);
                    del_re.setVisibility(View.VISIBLE);
                    del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
                    if (ev.getY() >= del_Y && ev.getY() <= del_Y + del_re.getHeight() && ev.getX() >= del_x && ev.getX() <= del_x + del_re.getWidth()) {

                        del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
                        {
                            sc_img1.startAnimation(mLitteAnimation);
                            sc_img1.startAnimation(mBigAnimation);
                        }
                    }
                } else {

                    // At or below the button's top, the cancel area is hidden again and its
                    // background removed.
                    img1.setVisibility(View.VISIBLE);
                    del_re.setVisibility(View.GONE);
                    del_re.setBackgroundResource(0);
                }
            }
            return super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.i("sound", "touch" + event.getAction());
        // This storage check runs on every unconsumed event, even outside voice mode, and then
        // skips super.
        if (!Environment.getExternalStorageDirectory().exists()) {
            Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
            return false;
        }
        if (isSound) {
            int[] location = new int[2];
            soundMessage.getLocationInWindow(location); //获取在当前窗口内的坐标
            int btn_rc_Y = location[1];
            int btn_rc_X = location[0];
            int[] del_location = new int[2];
            del_re.getLocationInWindow(del_location);
            int del_Y = del_location[1];
            int del_x = del_location[0];
            if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
                if (!Environment.getExternalStorageDirectory().exists()) {
                    Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
                    return false;
                }
                // Unlike dispatchTouchEvent, no right-edge bound is checked, so any press below
                // the button's top and right of its left edge starts recording.
                if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {//判断手势按下的位置是否是语音录制按钮的范围内
                    soundMessage.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
                    rcChat_popup.setVisibility(View.VISIBLE);
                    voice_rcd_hint_loading.setVisibility(View.VISIBLE);
                    voice_rcd_hint_rcding.setVisibility(View.GONE);
                    voice_rcd_hint_tooshort.setVisibility(View.GONE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isShosrt) {
                                voice_rcd_hint_loading.setVisibility(View.GONE);
                                voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 300);
                    img1.setVisibility(View.VISIBLE);
                    del_re.setVisibility(View.GONE);
                    startVoiceT = System.currentTimeMillis();
                    voiceName = MyApplication.preferences.getInt("galdalor_uid", 0) + startVoiceT + ".amr";
                    start(voiceName);
                    flag = 2;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {//松开手势时执行录制完成
                soundMessage.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                if (event.getY() >= del_Y && event.getY() <= del_Y + del_re.getHeight() && event.getX() >= del_x && event.getX() <= del_x + del_re.getWidth()) {
                    rcChat_popup.setVisibility(View.GONE);
                    img1.setVisibility(View.VISIBLE);
                    del_re.setVisibility(View.GONE);
                    stop();
                    flag = 1;
                    // Deletes the cancelled file by the same name the recorder was given.
                    File file = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/" + voiceName);
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    voice_rcd_hint_rcding.setVisibility(View.GONE);
                    stop();
                    endVoiceT = System.currentTimeMillis();
                    flag = 1;
                    // Same whole-second truncation as in dispatchTouchEvent: under 1000 ms counts
                    // as too short.
                    voiceTime = (int) ((endVoiceT - startVoiceT) / 1000);
                    if (voiceTime < 1) {
                        isShosrt = true;
                        voice_rcd_hint_loading.setVisibility(View.GONE);
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                voice_rcd_hint_tooshort.setVisibility(View.GONE);
                                rcChat_popup.setVisibility(View.GONE);
                                isShosrt = false;
                            }
                        }, 500);
                        return false;
                    }
                    voiceFile = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/" + voiceName);
                    upLoadDataToNet(voiceFile.getAbsolutePath());
                    rcChat_popup.setVisibility(View.GONE);
                }
            }
            // Same cancel-area display as in dispatchTouchEvent, driven by the event's Y against
            // the button's top.
            if (event.getY() < btn_rc_Y) {//手势按下的位置不在语音录制按钮的范围内
                Animation mLitteAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
                Animation mBigAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);
                img1.setVisibility(View.GONE);
                del_re.setVisibility(View.VISIBLE);
                del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
                if (event.getY() >= del_Y && event.getY() <= del_Y + del_re.getHeight() && event.getX() >= del_x && event.getX() <= del_x + del_re.getWidth()) {

                    del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
                    {
                        sc_img1.startAnimation(mLitteAnimation);
                        sc_img1.startAnimation(mBigAnimation);
                    }

                }
            } else {

                img1.setVisibility(View.VISIBLE);
                del_re.setVisibility(View.GONE);
                del_re.setBackgroundResource(0);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 根据position设置ViewPager的高度
     *
     * @param position position为0时留出底部输入栏的高度，非0设置为默认高度
     */
    public void setmViewPagerHeight(int position) {
        // Pager height is the display height minus the pixel size of 150 dp (tab 0) or 90 dp
        // (other tabs) minus the status bar. For example, a 1920 px display, 450 px for 150 dp and
        // a 72 px status bar give 1398 px.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
        if (position == 0) {
            params.height = height - DisplayUtil.dip2px(this, 0
                    + 150) - getStatusBarHeight();
        } else {
            params.height = height - DisplayUtil.dip2px(this, 0
                    + 90) - getStatusBarHeight();
        }
        mViewPager.setLayoutParams(params);
    }

    /**
     * 根据是否显示底部输入栏设置viewpager的高度
     *
     * @param hasbottonView 是否显示底部输入栏
     */
    public void setViewPagerHeight(boolean hasbottonView) {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
        // true shows both bottom bars and reserves 150 dp; false hides them and reserves 90 dp.
        // The 60 dp difference is the room the bars take.
        if (hasbottonView) {
            create_message2.setVisibility(View.VISIBLE);
            create_message.setVisibility(View.VISIBLE);
            params.height = height - DisplayUtil.dip2px(this, 0
                    + 150) - getStatusBarHeight();

        } else {
            create_message2.setVisibility(View.GONE);
            create_message.setVisibility(View.GONE);
            params.height = height - DisplayUtil.dip2px(this, 0
                    + 90) - getStatusBarHeight();
        }
        mViewPager.setLayoutParams(params);
    }

    /**
     * 获取状态栏的高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar dimension by name; if the resource is not found, 0 is
        // returned and no space is subtracted.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 返回view的高度
     */
    public int getViewHeight(final View view) {
        // The result comes from the synchronous measure below, with no size limit. The pre-draw
        // listener removes itself and writes to the array only at the next draw, after this method
        // has returned, so the caller never sees that later value.
        ViewTreeObserver vto = view.getViewTreeObserver();
        final int[] measuredHeight = new int[1];
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                measuredHeight[0] = view.getMeasuredHeight();
                view.getMeasuredWidth();
                return true;
            }
        });
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        measuredHeight[0] = view.getMeasuredHeight();
        return measuredHeight[0];
    }

    private AdViewpagerUtil adViewpagerUtil;

    private void InitViewPager(String picture) {
        Log.i("picture", "" + picture);
        // Base path for customer pictures, per company. Each picture file name is appended to it.
        String pathString = "http://img.example/" + MyApplication.getInstance().getCompanyID() + "/Member/";
        // A null or empty picture string shows the default image and no carousel.
        if (!(picture == null) && !picture.equals("")) {
            picture.trim();
            Log.i("picture", "" + picture);
            // Pictures arrive as one '#'-separated string. For example, "a.jpg#b.jpg" becomes two
            // URLs, each passed through OosUtils.getImageURL100.
            String pictrues[] = picture.split("#");
            urls = new ArrayList<>();
            customerBg.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            viewpage_default1.setVisibility(View.GONE);
            for (int i = 0; i < pictrues.length; i++) {
                urls.add(OosUtils.getImageURL100(pathString + pictrues[i]));
            }
            // A new AdViewpagerUtil is built on every GetMember reply, replacing the previous one.
            adViewpagerUtil = new AdViewpagerUtil(this, viewPager, lydots, 8, 4, urls);
            adViewpagerUtil.initVps();
            adViewpagerUtil.setOnAdItemClickListener(new AdViewpagerUtil.OnAdItemClickListener() {
                @Override
                public void onItemClick(View v, int adindex) {
                }
            });
            adViewpagerUtil.setOnAdPageChangeListener(new AdViewpagerUtil.OnAdPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Clamps only the local copy of the page index.
                    if (position == 0) {
                        position = 1;
                    }
                    if (position == urls.size() + 1) {
                        position = urls.size();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        } else {
            viewPager.setVisibility(View.GONE);
            viewpage_default1.setVisibility(View.VISIBLE);
        }
    }

    private SoundMeter mSensor;
    /**
     * Stops the recording when run; stop removes it from the handler together with the poll task.
     */
    private Runnable mSleepTask = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };
    /**
     * Samples the recorder's amplitude, updates the volume icon, and reposts itself every
     * POLL_INTERVAL until stop removes it.
     */
    private Runnable mPollTask = new Runnable() {
        @Override
        public void run() {
            double amp = mSensor.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);

        }
    };

    /**
     * The first amplitude sample is taken POLL_INTERVAL after the recorder starts.
     */
    private void start(String name) {
        mSensor.start(name);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    /**
     * Callbacks are removed before the sensor stops so that no poll runs against a stopped
     * recorder. onStop also calls this while idle.
     */
    private void stop() {
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        mSensor.stop();
        volume.setImageResource(R.drawable.amp1);
    }

    /**
     * Truncates the amplitude and maps each pair of values to one of seven icons. For example, 4.8
     * becomes 4 and shows amp3; 12 or more, or any negative value, shows amp7.
     */
    private void updateDisplay(double signalEMA) {
        switch ((int) signalEMA) {
            case 0:
            case 1:
                volume.setImageResource(R.drawable.amp1);
                break;
            case 2:
            case 3:
                volume.setImageResource(R.drawable.amp2);
                break;
            case 4:
            case 5:
                volume.setImageResource(R.drawable.amp3);
                break;
            case 6:
            case 7:
                volume.setImageResource(R.drawable.amp4);
                break;
            case 8:
            case 9:
                volume.setImageResource(R.drawable.amp5);
                break;
            case 10:
            case 11:
                volume.setImageResource(R.drawable.amp6);
                break;
            default:
                volume.setImageResource(R.drawable.amp7);
                break;
        }
    }

    /**
     * Created on the main thread with the field, so messages from the request and upload threads
     * are handled on the UI thread. 101 means a visit was saved, 102 a post or upload failed, and
     * 103 carries the Members reply.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success also stamps the customer's last visit time locally with the current
                // time, then reloads the record tab.
                case 101:
                    showToast(true, "拜访成功");
                    Date date = new Date(System.currentTimeMillis());
                    MemberManager.getInstance(Customer2.this).updataMemberVisitTime(getIntent().getIntExtra("Member_Id", 0), DateUtil.date2Str(date, "yyyy-MM-dd HH:mm:ss"));
                    RecordFragment recordFragment = (RecordFragment) mFragments.get(0);
                    recordFragment.refrash();
                    break;
                case 102:
                    showToast(false, "呃，拜访失败");
                    break;
                // The reply's counts replace the intent values, and its picture list rebuilds the
                // carousel.
                case 103:
                    Members members = (Members) msg.obj;
                    AgreementNum.setText("" + members.getAgreementNum());
                    orderCount.setText("" + members.getOrderNum());
                    visitCount.setText("" + members.getVisitNum());
                    InitViewPager(members.getPicture());
                    break;
            }
        }
    };

    /**
     * Refreshes the agreement tabs 1–4 except the given position. Passing 0, which is no agreement
     * tab, refreshes all four.
     */
    public void refrash(int position) {
        if (position != 3)
            ((CustomerDisplayagrement) mFragments.get(3)).refrash();
        if (position != 1)
            ((CustomerDuixiangFragment) mFragments.get(1)).refrash();
        if (position != 2)
            ((CustomerBingDonghuaFragment) mFragments.get(2)).refrash();
        if (position != 4)
            ((CustomerOnlySellFragment) mFragments.get(4)).refrash();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stop();
        if (flag == 2) {
            flag = 1;
            rcChat_popup.setVisibility(View.GONE);
            soundMessage.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
        }
    }

    public void showInputMethod(Context context, View view) {
        // Requests the soft keyboard for the view with no flags.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public void HideKeyboard(View v) {
        // Hides the keyboard using the view's window token, only when the input method reports
        // active.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

        }
    }

    public void setCanPullDown(PullableScrollView.CanPullDown canPullDown) {
        // Forwards the pull-down rule to the scroll view so a fragment can decide when pulling is
        // allowed.
        scrollView.setCanPullDown(canPullDown);
    }

    // 提交数据
    void sendVisited(String text, boolean isSound) {
        // Builds a "拜访" record with the manager's name and id from preferences, the current time,
        // and the customer from the intent extras.
        visitDetails = new VisitDetails();
        visitDetails.setManager_Name(MyApplication.getInstance().getSharedPreferences().getString("xmpp_my_RealName", ""));
        visitDetails.setAddDateTime(DateUtil.date2Str(new Date(System.currentTimeMillis())));
        // BelongDate is the day as "yyyyMMdd"; AddDateTime uses DateUtil's default format.
        visitDetails.setBelongDate(DateUtil.date2Str(new Date(System.currentTimeMillis()), "yyyyMMdd"));
        // Any exception while reading ShopActivity.bdLocation is caught. The visit is still sent,
        // with only the location fields set before the failure.
        try {
            visitDetails.setLoc(ShopActivity.bdLocation.hasAddr() ? ShopActivity.bdLocation.getAddrStr() : "");
            visitDetails.setLat(ShopActivity.bdLocation.getLatitude());
            visitDetails.setLng(ShopActivity.bdLocation.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
        visitDetails.setMember_ID(getIntent().getIntExtra("Member_Id", 0));
        visitDetails.setMember_Name(getIntent().getStringExtra("Member_Name"));
        visitDetails.setMember_Address(getIntent().getStringExtra("Member_Address"));
        visitDetails.setType("拜访");
        if (isSound) {
            // For sound, text is the uploaded file path. For example, "path" with voiceTime 3
            // becomes "path#3".
            visitDetails.setSound(text + "#" + voiceTime);
        } else {
            visitDetails.setNote(text + "");
        }
        visitDetails.setManager_ID(MyApplication.getInstance().getSharedPreferences().getInt("galdalor_uid", 0));
        // The thread gets its own final reference, because the next call replaces the visitDetails
        // field.
        final VisitDetails details = visitDetails;
        new Thread() {
            public void run() {
                ZJRequest<VisitDetails> zjRequest = new ZJRequest<VisitDetails>();
                zjRequest.setData(details);
                Log.i("jsonjson", JsonUtil.toJson(zjRequest));
                String result = DataUtil.callWebService("SetVisit", JsonUtil.toJson(zjRequest));
                // Any non-null reply counts as success (101); its content is not checked. Null
                // counts as failure (102).
                if (result != null) {
                    Log.i("resulsucces:", "" + result);
                    mHandler.sendEmptyMessage(101);
                } else {
                    mHandler.sendEmptyMessage(102);
                    Log.i("resulterro", "...");
                }
            }
        }.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult", "requestCode:" + requestCode + ",resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are acted on here. 1000 refreshes the record tab, and 1001–1004
        // (a visit or an agreement made from tabs 1–4) refresh the agreement tabs. Other request
        // codes are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 6456 is the delete-customer screen opened from the popup; a RESULT_OK from it
                // closes this customer.
                case 6456:
                    finish();
                    break;
                case 1000:
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                    // 1000 reloads the record tab; 1001–1004 refresh every agreement tab through
                    // refrash(0).
                    if (requestCode == 1000) ((RecordFragment) mFragments.get(0)).refrash();
                    else refrash(0);
                    break;
                // Stock reported from KucunActivity reloads the material tab.
                case 1005:
                    CustomerMaterialFragment customerMaterialFragment = (CustomerMaterialFragment) mFragments.get(5);
                    customerMaterialFragment.refrash();
                    break;

            }
        } else if (resultCode == 6) {
            // Result code 6 is checked whatever the request code. The new area is sent with later
            // launches, and data must not be null here.
            Area_ID = data.getIntExtra("AreaID", 0);
        }
    }

    /**
     * Callback fired for each registered listener when the title is double-tapped.
     */
    public interface ScrollToTopListenner {
        void scrollToTop();
    }

    /**
     * Listeners are kept for the activity's lifetime; nothing removes them.
     */
    private List<ScrollToTopListenner> scrollToTopListenners = new ArrayList<>();

    public void addScrollToTopListenner(ScrollToTopListenner scrollToTopListenner) {
        // Duplicates are not filtered, so a listener added twice is called twice per double tap.
        this.scrollToTopListenners.add(scrollToTopListenner);
    }

    /**
     * Sends the recording Base64-encoded on a new thread, and the result arrives in
     * onUpLoadResult. If encoding fails, message 102 is sent and no upload is started. The
     * server-side name uses a fresh timestamp, not voiceName.
     */
    private void upLoadDataToNet(String path) {
        final String companyID = "" + MyApplication.getInstance().getCompanyID();
        final String modulePage = "Visit";
        String picData = "";
        try {
            picData = Base64Util.encodeBase64File(path);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(102);
            return;
        }
        // Sent under module "Visit" with the company id. The server file name is the current
        // milliseconds plus ".amr".
        UpLoadFileTask upLoadFileTask = new UpLoadFileTask(picData, modulePage, System.currentTimeMillis() + ".amr", companyID);
        upLoadFileTask.setUpLoadResult(this);
        new Thread(upLoadFileTask).start();
    }

    public void initPopuptWindow() {
        // Inflated without a parent, so its size comes from the wrap-content window size set next.
        View popupWindow_view = getLayoutInflater().inflate(R.layout.popuowindow_customer2, null, false);
        popupWindow = new PopupWindow(popupWindow_view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Focusable with a background drawable and outside-touchable, so a tap outside the popup
        // or back dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        View fyxy = popupWindow_view.findViewById(R.id.fyxy);
        View bjzl = popupWindow_view.findViewById(R.id.bjzl);
        View sckh = popupWindow_view.findViewById(R.id.sckh);
        // Opens the customer's agreement list; no result is expected.
        fyxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Customer2.this, AgreementList.class);
                intent.putExtra("Member_Id", getIntent().getIntExtra("Member_Id", 0));
                intent.putExtra("Member_Name", getIntent().getStringExtra("Member_Name"));
                popupWindow.dismiss();
                startActivity(intent);
            }
        });
        // Opens the customer edit screen with request code 6. Its result code 6 carries an updated
        // AreaID.
        bjzl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Customer2.this, CustomerInfoActivity.class);
                i.putExtra("memberid", getIntent().getIntExtra("Member_Id", 0));
                popupWindow.dismiss();
                startActivityForResult(i, 6);
            }
        });
        // Opens the delete screen with request code 6456; a RESULT_OK finishes this activity.
        sckh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                Intent i = new Intent(Customer2.this, CustomerDelActivity.class);
                i.putExtra("memberid", getIntent().getIntExtra("Member_Id", 0));
                startActivityForResult(i, 6456);
            }
        });
    }


    @Override
    public void onUpLoadResult(String FileName, String FilePath, boolean isSuccess) {
        if (isSuccess) {
            L.i("------------->1:" + FilePath);
            sendVisited(FilePath, true);
        } else {
            L.i("------------->:上传失败");
            mHandler.sendEmptyMessage(102);
        }

    }

    /**
     * Chooses the success or warning icon for the custom toast.
     */
    private void showToast(boolean isS, String msg) {
        if (isS) {
            ClueCustomToast.showToast(this, R.drawable.toast_sucess, msg);
        } else {
            ClueCustomToast.showToast(this, R.drawable.toast_warn, msg);
        }
    }

    /**
     * The tag is read back as an Integer by the competitor-tab branch of onClick.
     */
    public void setSubmitText(String s, int Tag) {
        submit.setText("" + s);
        submit.setTag(Tag);
    }


    /**
     * Runs the GetMember request off the UI thread. A null reply changes nothing, so the intent
     * counts and default picture stay.
     */
    void getInfo(final int memberId, final int companyId) {
        new Thread() {
            public void run() {
                ZJRequest<Integer> zjRequest = new ZJRequest<Integer>();
                zjRequest.setID(memberId);
                zjRequest.setCompany_ID(companyId);
                Gson gson = new Gson();
                // Serialized with the raw ZJRequest type, so only the id and company fields set
                // here carry data.
                String json = gson.toJson(zjRequest, new TypeToken<ZJRequest>() {
                }.getType());
                String resultJson = DataUtil.callWebService("GetMember", json);
                if (resultJson != null) {
                    LogUtil.e("获取客户信息", resultJson);
                    ZJResponse<Members> zjResponse = gson.fromJson(resultJson, new TypeToken<ZJResponse<Members>>() {
                    }.getType());
                    Members members = zjResponse.getResult();
                    Message msg = new Message();
                    // Area_ID is written from this background thread before message 103 is posted.
                    Area_ID = members.getArea_ID();
                    msg.what = 103;
                    msg.obj = members;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Shows the submit button while the agreement tab allows records (it has an agreement or the
     * customer's flag is set), and hides it while the tab offers only to create one.
     */
    public void setCommitVisibility(boolean visible) {
        submit.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Remembers the pressed row so delete, update or a tap outside can clear its highlight. The
     * row action bar replaces the input bar until then.
     */
    public void showAgreementPopup(View itemView) {
        this.itemView = itemView;
        button_popu.setVisibility(View.VISIBLE);
        create_message2.setVisibility(View.GONE);
    }
}
