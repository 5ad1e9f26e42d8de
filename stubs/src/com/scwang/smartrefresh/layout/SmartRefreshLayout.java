// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh): pull-down-to-refresh only.
// A ViewGroup holding one content view (its child in the layout file) with the header above it.
// Pulling down while the content is at its top moves both down; letting go past the header's
// height starts a refresh and calls the listeners. Loading more (pull up) is not supported.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    /** The content moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;
    private static final int DEFAULT_HEADER_HEIGHT_DP = 60;

    private RefreshHeader refreshHeader;
    private boolean enableRefresh = true;
    private OnRefreshListener refreshListener;
    private OnMultiPurposeListener multiPurposeListener;
    private RefreshState state = RefreshState.None;
    /** How far (px) the content is pulled down. */
    private int spinner;
    private final int touchSlop;
    private float downY;
    private float dragStartY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (refreshHeader != null) {
            removeView(refreshHeader.getView());
        }
        refreshHeader = header;
        if (header != null) {
            addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    /** Kept for the 1.0 API; there is no pull-up loading. */
    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        // The flag is dropped, so loading more never turns on; in the library, true lets the user
        // pull up to load more.
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiPurposeListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state != RefreshState.Refreshing) {
            return this;
        }
        int delay = refreshHeader != null ? refreshHeader.onFinish(this, true) : 0;
        if (multiPurposeListener != null) {
            multiPurposeListener.onHeaderFinish(refreshHeader, true);
        }
        setState(RefreshState.RefreshFinish);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.RefreshFinish) {
                    // The content jumps back to the top with no animation, unlike the library,
                    // which slides it back.
                    spinner = 0;
                    setState(RefreshState.None);
                    requestLayout();
                }
            }
        }, Math.max(0, delay));
        return this;
    }

    private View headerView() {
        return refreshHeader == null ? null : refreshHeader.getView();
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView()) {
                return child;
            }
        }
        return null;
    }

    private int headerHeight() {
        View header = headerView();
        if (header != null && header.getMeasuredHeight() > 0) {
            return header.getMeasuredHeight();
        }
        return (int) (DEFAULT_HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        View content = content();
        if (content != null && content.getVisibility() != GONE) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        View header = headerView();
        if (header != null) {
            measureChild(header, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + spinner;
        View content = content();
        if (content != null && content.getVisibility() != GONE) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        View header = headerView();
        if (header != null) {
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
    }

    private boolean canPull() {
        return enableRefresh && (state == RefreshState.None || state == RefreshState.PullDownToRefresh
                || state == RefreshState.ReleaseToRefresh || state == RefreshState.PullDownCanceled);
    }

    private boolean contentAtTop() {
        View content = content();
        return content == null || !content.canScrollVertically(-1);
    }

    /** A pull down past the touch slop, with the content at its top, starts a drag. */
    private void startDragIfPulled(MotionEvent ev) {
        if (!dragging && canPull() && ev.getY() - downY > touchSlop && contentAtTop()) {
            dragging = true;
            dragStartY = ev.getY();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return canPull();
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev);
                if (dragging) {
                    moveSpinner((int) Math.max(0, (ev.getY() - dragStartY) * DRAG_RATE));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    private void moveSpinner(int offset) {
        int headerHeight = headerHeight();
        spinner = offset;
        setState(offset >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        float percent = offset / (float) headerHeight;
        if (refreshHeader != null) {
            refreshHeader.onPullingDown(percent, offset, headerHeight, headerHeight);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onHeaderPulling(refreshHeader, percent, offset, headerHeight, headerHeight);
        }
        requestLayout();
    }

    private void release() {
        int headerHeight = headerHeight();
        float percent = spinner / (float) headerHeight;
        if (refreshHeader != null) {
            refreshHeader.onReleasing(percent, spinner, headerHeight, headerHeight);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onHeaderReleasing(refreshHeader, percent, spinner, headerHeight, headerHeight);
        }
        if (state == RefreshState.ReleaseToRefresh) {
            // The content snaps to the header's height at once; the library animates it there.
            spinner = headerHeight;
            setState(RefreshState.Refreshing);
            requestLayout();
            if (refreshHeader != null) {
                refreshHeader.onStartAnimator(this, headerHeight, headerHeight);
            }
            if (multiPurposeListener != null) {
                multiPurposeListener.onHeaderStartAnimator(refreshHeader, headerHeight, headerHeight);
            }
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
            if (multiPurposeListener != null) {
                multiPurposeListener.onRefresh(this);
            }
        } else {
            setState(RefreshState.PullDownCanceled);
            // The content snaps back at once here, where the library animates it back to the top.
            spinner = 0;
            setState(RefreshState.None);
            requestLayout();
        }
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        if (refreshHeader != null) {
            refreshHeader.onStateChanged(this, oldState, newState);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onStateChanged(this, oldState, newState);
        }
    }
}
