/*
 * SmartRefreshLayout drives the header through its RefreshHeader callbacks, and the header builds
 * its spinner and label in code rather than from a layout. onStateChanged sets the label for each
 * pull state. onStartAnimator shows the spinner when the refresh begins. onFinish hides the
 * spinner, shows the result text and returns how long it stays. The two pulling callbacks do
 * nothing, so the pull distance never changes what is shown.
 */
package com.galdalor.ruitian.JPush.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Pull-down header of the chat lists: a text that follows the pull ("下拉刷新" / "释放立即刷新"),
 * a spinner while refreshing, and "刷新完成" for a moment after it.
 */
public class MyRefrashHeader extends LinearLayout implements RefreshHeader {
    /** How long "刷新完成" stays before the header slides back. */
    private static final int FINISH_SHOW_MS = 500;

    private ProgressBar progressBar;
    private TextView textView;

    public MyRefrashHeader(Context context) {
        this(context, null);
    }

    public MyRefrashHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(dp(60));
        // The platform's small spinner style, sized to 20 by 20 dp below.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // Hidden until onStartAnimator, so it only spins during an actual refresh.
        progressBar.setVisibility(GONE);
        LayoutParams progressParams = new LayoutParams(dp(20), dp(20));
        progressParams.rightMargin = dp(10);
        addView(progressBar, progressParams);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(0xff666666);
        textView.setText("下拉刷新");
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Converts dp to pixels, rounded to nearest: at density 2.75, dp(60) is 60 * 2.75 + 0.5 =
     * 165.5, cut to 165 px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Left empty: the label changes only when the state changes, not with the pull percentage.
     */
    @Override
    public void onPullingDown(float percent, int offset, int headerHeight, int extendHeight) {

    }

    @Override
    public void onReleasing(float percent, int offset, int headerHeight, int extendHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int headerHeight, int extendHeight) {
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        progressBar.setVisibility(GONE);
        textView.setText(success ? "刷新完成" : "刷新失败");
        // The layout waits this many milliseconds, showing the result text, before closing the
        // header.
        return FINISH_SHOW_MS;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            // Both states reset the spinner and label, so after a finished refresh the next pull
            // shows "下拉刷新" again instead of the old result text.
            case None:
            case PullDownToRefresh:
                progressBar.setVisibility(GONE);
                textView.setText("下拉刷新");
                break;
            case ReleaseToRefresh:
                textView.setText("释放立即刷新");
                break;
            case Refreshing:
                textView.setText("正在刷新...");
                break;
            // Any other state leaves the spinner and text as they were.
            default:
                break;
        }
    }
}
