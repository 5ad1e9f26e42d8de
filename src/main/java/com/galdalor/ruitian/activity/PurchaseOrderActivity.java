/*
 * Shows three order fragments in a swipeable ViewPager, with three tab buttons above it and a
 * sliding indicator line under them. onCreate binds the views and calls initData, which sizes the
 * line to a third of the screen, builds the fragment list and installs the pager adapter and
 * listeners. A tab tap only changes the pager page. The pager's page-selected callback then runs
 * setTopView, which recolours the buttons and animates the line, using currIndex as the record of
 * the last selected page. The top-right icon and the popup's item both open OrderForActivity with
 * request code 0.
 */
package com.galdalor.ruitian.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galdalor.ruitian.Adapter.MyFragmentPagerAdapter;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.Fragment.OrderAllFragment;
import com.galdalor.ruitian.Fragment.OrderDepartmentFragment;
import com.galdalor.ruitian.Fragment.OrderMyFragment;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.TranslucentUtils;

import java.util.ArrayList;
import java.util.List;

public class PurchaseOrderActivity extends BaseActivity implements View.OnClickListener {

    private Button collBtn;
    private Button groupBtn;
    private Button custBtn;
    private ImageView lineImg;
    private ViewPager mViewPager;
    private List<Fragment> mList;
    /**
     * Index of the last page passed to setTopView; it decides where the next line animation
     * starts.
     */
    private int currIndex = 0;// 当前页卡编号
    /**
     * Width read from lineImg in initData; used in the offset formula and the per-tab step in
     * setTopView.
     */
    private int bmpW;// 横线图片宽度
    /**
     * Gap in pixels between a tab's left edge and the line. It is half of what remains of a third
     * of the screen after the line width.
     */
    private int offset;// 图片移动的偏移量
    private DisplayMetrics dm;
    private ImageView head_ig;
    private ImageView topRightButton;
    private PopupWindow popupWindow;

    private OrderAllFragment orderAllFragment;
    private OrderMyFragment orderMyFragment;
    private OrderDepartmentFragment orderDepartmentFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order);
        TranslucentUtils.setColor(this);
        head_ig = (ImageView) this.findViewById(R.id.head_ig);
        topRightButton = (ImageView) this.findViewById(R.id.top_right_button);
        collBtn = (Button) this.findViewById(R.id.contact_tongshi);
        groupBtn = (Button) this.findViewById(R.id.contact_qun);
        custBtn = (Button) this.findViewById(R.id.contact_kehu);
        lineImg = (ImageView) this.findViewById(R.id.contact_line);
        mViewPager = (ViewPager) this.findViewById(R.id.viewpager_contact);
        initData();
        /** 返回 */
        head_ig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        topRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent();
                i.setClass(PurchaseOrderActivity.this, OrderForActivity.class);
                startActivityForResult(i, 0);
            }
        });
    }

    /**
     *  初始化数据
     */
    private void initData() {

        // In onCreate the line view has not been laid out yet, so getWidth() normally returns 0
        // here. With bmpW at 0, the offset below becomes a sixth of the screen width.
        bmpW = lineImg.getWidth();
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The list order fixes the tab mapping: page 0 is OrderAllFragment, 1 is OrderMyFragment
        // and 2 is OrderDepartmentFragment, matching the three button ids in onClick.
        mList = new ArrayList<>();
        orderAllFragment = new OrderAllFragment();
        orderMyFragment = new OrderMyFragment();
        orderDepartmentFragment = new OrderDepartmentFragment();
        mList.add(orderAllFragment);
        mList.add(orderMyFragment);
        mList.add(orderDepartmentFragment);

        FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) lineImg.getLayoutParams();
        // The indicator spans one third of the screen, the width of one tab. The cast requires
        // lineImg to sit in a FrameLayout; any other parent makes it throw ClassCastException.
        mParams.width = dm.widthPixels / 3;
        lineImg.setLayoutParams(mParams);
        lineImg.setBackgroundColor(0xff46a9eb);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Worked example: on a 1080-pixel screen with bmpW 0, offset = (360 - 0) / 2 = 180.
        offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        lineImg.setImageMatrix(matrix);// 将动画图片的偏移矩阵设置为该矩阵
        mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), mList));
        // Page 0 is selected before the listener is attached, so setTopView is not called for it.
        // The starting highlight is therefore applied by hand below.
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // A limit of 3 covers the at most two neighbours of any page, so all three fragments stay
        // alive instead of being destroyed and recreated while swiping.
        mViewPager.setOffscreenPageLimit(3);
        collBtn.setTextColor(0xff00658f);
        groupBtn.setTextColor(0xff646464);
        custBtn.setTextColor(0xff646464);
        // Clicks go to this activity's onClick, which maps each button's id to a page.
        collBtn.setOnClickListener(this);
        groupBtn.setOnClickListener(this);
        custBtn.setOnClickListener(this);


    }

    public void initPopuptWindow() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View popupWindow_view = layoutInflater.inflate(R.layout.popupwindow_order, null, false);
        // The popup is focusable and gets a PaintDrawable background, so that a touch outside it
        // dismisses it.
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        LinearLayout dms = (LinearLayout) popupWindow_view.findViewById(R.id.dms);
        dms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is closed before OrderForActivity is started, the same way the
                // top-right icon starts it.
                popupWindow.dismiss();
                Intent i = new Intent();
                i.setClass(PurchaseOrderActivity.this, OrderForActivity.class);
                startActivityForResult(i, 0);
            }
        });
    }

    /**
     * 重置线的跳转
     */
    private void setTopView(int position) {
        Animation animation = null;
        // one is the distance between the line's positions on neighbouring tabs, which is about a
        // third of the screen; two is twice that. Example: offset 180 and bmpW 0 give one = 360
        // and two = 720.
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量
        switch (position) {
            case 0:
                // Each animation runs from the line's old x offset to the new one. Selecting page
                // 0 while currIndex is already 0 leaves animation null, so only the colours are
                // reset.
                if (currIndex == 1) {
                    animation = new TranslateAnimation(one, 0, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, 0, 0, 0);
                }
                collBtn.setTextColor(0xff00658f);
                groupBtn.setTextColor(0xff646464);
                custBtn.setTextColor(0xff646464);
                break;
            case 1:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, one, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, one, 0, 0);
                } else {
                    animation = new TranslateAnimation(offset, one, 0, 0);
                }
                collBtn.setTextColor(0xff646464);
                groupBtn.setTextColor(0xff00658f);
                custBtn.setTextColor(0xff646464);
                break;
            case 2:
                if (currIndex == 0) {
                    // Example, going from page 0 to page 2 with offset 180: the line slides from x
                    // 180 to x 720 over 300 ms.
                    animation = new TranslateAnimation(offset, two, 0, 0);
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(one, two, 0, 0);
                } else {
                    animation = new TranslateAnimation(one, two, 0, 0);
                }
                collBtn.setTextColor(0xff646464);
                groupBtn.setTextColor(0xff646464);
                custBtn.setTextColor(0xff00658f);
                break;
        }
        // currIndex is updated here so that the next call starts measuring from this page.
        currIndex = position;
        if (animation != null) {
            // TranslateAnimation moves only the drawing, not the view. Without fillAfter the line
            // would snap back to its layout position when the animation ends.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            lineImg.startAnimation(animation);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_tongshi:
                // Only the pager is moved here; the highlight and the line follow through
                // onPageSelected.
                mViewPager.setCurrentItem(0);
                break;
            case R.id.contact_qun:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.contact_kehu:
                mViewPager.setCurrentItem(2);
                break;
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * The only callback that does any work. The scroll callbacks are empty, so the line jumps
         * once per selected page instead of following the finger.
         */
        @Override
        public void onPageSelected(int position) {
            setTopView(position);
            L.d("arg0 == " + position);
        }



    }
}
