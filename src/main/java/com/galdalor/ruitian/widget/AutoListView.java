/*
 * Tracks a finger drag through the states NONE, PULL, RELEASE and REFRESHING and shows it by
 * moving the header's top padding between minus its measured height (hidden) and 0 (fully shown).
 * onScroll records the first visible position that onTouchEvent and whenMove read to decide
 * whether a drag may start. Load-more is gated by canLoad, which reads isLoading (set by onLoad,
 * cleared by onLoadComplete), isLoadFull (set by setResultSize) and the refresh state. The caller
 * must end each refresh and load with the matching complete call, or neither can start again.
 */
package com.galdalor.ruitian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdalor.ruitian.R;

/**
 * ListView with a pull-to-refresh header (list position 0) and a load-more footer (the last
 * position), so adapter row i sits at list position i + 1.
 * <p>
 * Pulling the header down past its height and letting go calls OnRefreshListener.onRefresh;
 * the caller ends it with onRefreshComplete. Reaching the footer while scrolling (or tapping it)
 * calls OnLoadListener.onLoad, ended with onLoadComplete. After each page the caller passes the
 * number of rows it got to setResultSize: fewer than the page size (or 0, or a negative value for
 * a failure) means there is nothing more to load.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * NONE means the header is hidden, PULL means dragged but short of its full height, RELEASE
     * means letting go now refreshes, and REFRESHING holds it fully shown until onRefreshComplete.
     */
    private static final int NONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    private View header;
    private TextView headerTip;
    private ProgressBar headerProgress;
    /**
     * Measured once in initView; a top padding of minus this value hides the header exactly.
     */
    private int headerContentHeight;

    private View footer;
    private TextView footerTip;
    private ProgressBar footerProgress;

    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;

    /**
     * Set by onScroll; 0 means the header position is on screen, the only place a pull may start.
     */
    private int firstVisibleItem;
    private int scrollState;
    /**
     * A drag is measured from startY only once it has been seen starting with the list at its top.
     */
    private boolean isRecorded;
    private int startY;
    private int state = NONE;

    private boolean isLoading;
    private boolean isLoadFull;
    private int pageSize = 10;

    public AutoListView(Context context) {
        super(context);
        initView(context);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AutoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        header = inflater.inflate(R.layout.autolistview_header, this, false);
        headerTip = (TextView) header.findViewById(R.id.autolist_header_tip);
        headerProgress = (ProgressBar) header.findViewById(R.id.autolist_header_progress);
        footer = inflater.inflate(R.layout.autolistview_footer, this, false);
        footerTip = (TextView) footer.findViewById(R.id.autolist_footer_tip);
        footerProgress = (ProgressBar) footer.findViewById(R.id.autolist_footer_progress);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canLoad()) {
                    onLoad();
                }
            }
        });

        // The header is not laid out yet, so it is measured by hand to learn the height it needs.
        measureView(header);
        headerContentHeight = header.getMeasuredHeight();
        setHeaderTopPadding(-headerContentHeight);
        refreshHeaderByState();
        footerTip.setText("加载更多");

        // Added in the constructor, so before any adapter is set, and not selectable.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        // The list is its own scroll listener; a caller setting another one would replace it and
        // stop load-more on scroll.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** Ends a pull-to-refresh: the header slides back out of sight. */
    public void onRefreshComplete() {
        state = NONE;
        refreshHeaderByState();
    }

    /** Ends a load-more. */
    public void onLoadComplete() {
        isLoading = false;
        // When isLoadFull is set, setResultSize has already put the end text in the footer, and it
        // stays.
        if (!isLoadFull) {
            footerProgress.setVisibility(View.GONE);
            footerTip.setText("加载更多");
        }
    }

    /**
     * Ends the refresh (page 1) or the load-more (a later page) of a request that failed, and
     * returns the page index to keep: one less when the failed page is the current one, so the
     * next load asks for it again.
     */
    public int onPageFailed(int page, int pageIndex) {
        // Example: page 3 fails while pageIndex is 3, so 2 is returned and the next load asks for
        // page 3 again; if pageIndex was already 2 it is returned as is. Page 1 only ends the
        // refresh.
        if (page == 1) {
            onRefreshComplete();
            return pageIndex;
        }
        onLoadComplete();
        return pageIndex == page ? pageIndex - 1 : pageIndex;
    }

    /**
     * The number of rows the last request brought. A full page keeps load-more on; a short,
     * empty or failed (negative) page ends it.
     */
    public void setResultSize(int resultSize) {
        footerProgress.setVisibility(View.GONE);
        // With pageSize 10: 10 rows keep load-more on, 7 end it with "已加载全部", and 0 on an empty
        // list shows "暂无数据". The resultSize > 0 test stops an empty page from counting as full
        // when pageSize is 0.
        if (resultSize >= pageSize && resultSize > 0) {
            isLoadFull = false;
            footerTip.setText("加载更多");
        } else {
            isLoadFull = true;
            footerTip.setText(getDataCount() == 0 ? "暂无数据" : "已加载全部");
        }
    }

    private int getDataCount() {
        if (getAdapter() == null) {
            return 0;
        }
        // With header and footer added, the adapter's count includes both; 5 data rows give 7 - 1
        // - 1 = 5.
        return getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    private boolean canLoad() {
        // No load starts while a pull-to-refresh is running, so the two requests never overlap.
        return onLoadListener != null && !isLoading && !isLoadFull
                && state != REFRESHING;
    }

    private void onLoad() {
        isLoading = true;
        footerProgress.setVisibility(View.VISIBLE);
        footerTip.setText("正在加载...");
        onLoadListener.onLoad();
    }

    private void onRefresh() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // getCount includes the footer, so the last position being visible means the footer is on
        // screen when scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE && canLoad()
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            onLoad();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (firstVisibleItem == 0) {
                    isRecorded = true;
                    startY = (int) ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                whenMove(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Letting go short of full height cancels and hides the header; letting go in
                // RELEASE pins it at padding 0 and starts the refresh.
                if (state == PULL) {
                    state = NONE;
                    refreshHeaderByState();
                } else if (state == RELEASE) {
                    state = REFRESHING;
                    refreshHeaderByState();
                    onRefresh();
                }
                isRecorded = false;
                break;
            default:
                break;
        }
        // Every event still reaches ListView, so normal scrolling and the onScroll updates go on
        // during a pull.
        return super.onTouchEvent(ev);
    }

    private void whenMove(MotionEvent ev) {
        // When the drag started lower in the list, it becomes a pull from the point where the list
        // reaches its top.
        if (!isRecorded) {
            if (firstVisibleItem == 0) {
                isRecorded = true;
                startY = (int) ev.getY();
            }
            return;
        }
        int space = (int) ev.getY() - startY;
        // The header follows at half the finger's speed; with a header 60 high, a drag of 80 gives
        // 40 - 60 = -20 (partly shown) and a drag of 120 gives 0 (fully shown).
        int topPadding = space / 2 - headerContentHeight;
        switch (state) {
            case NONE:
                if (space > 0) {
                    state = PULL;
                    refreshHeaderByState();
                }
                break;
            case PULL:
                setHeaderTopPadding(topPadding);
                // RELEASE is reached only while the list reports a touch scroll and the header is
                // fully shown.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL && topPadding >= 0) {
                    state = RELEASE;
                    refreshHeaderByState();
                } else if (space <= 0) {
                    state = NONE;
                    refreshHeaderByState();
                }
                break;
            case RELEASE:
                setHeaderTopPadding(topPadding);
                // Dragging back up under full height returns to PULL; back to the start point or
                // above cancels the pull.
                if (space > 0 && topPadding < 0) {
                    state = PULL;
                    refreshHeaderByState();
                } else if (space <= 0) {
                    state = NONE;
                    refreshHeaderByState();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the top padding changes; the other sides keep their layout values.
     */
    private void setHeaderTopPadding(int padding) {
        header.setPadding(header.getPaddingLeft(), padding, header.getPaddingRight(),
                header.getPaddingBottom());
    }

    private void refreshHeaderByState() {
        switch (state) {
            case NONE:
                // Only NONE and REFRESHING set the padding; in PULL and RELEASE whenMove sets it
                // from the finger.
                setHeaderTopPadding(-headerContentHeight);
                headerTip.setText("下拉刷新");
                headerProgress.setVisibility(View.GONE);
                break;
            case PULL:
                headerTip.setText("下拉刷新");
                headerProgress.setVisibility(View.GONE);
                break;
            case RELEASE:
                headerTip.setText("松开刷新");
                headerProgress.setVisibility(View.GONE);
                break;
            case REFRESHING:
                setHeaderTopPadding(0);
                headerTip.setText("正在刷新...");
                headerProgress.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The header has no parent size yet, so the width spec comes from a parent spec of 0; only
        // the measured height is used afterwards.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec;
        // A fixed layout height is measured exactly; otherwise the height is unconstrained so the
        // header takes the height its content needs.
        if (p.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
