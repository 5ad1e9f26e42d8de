// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh): pull-down-to-refresh only.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/** The view shown above the content while it is pulled down. */
public interface RefreshHeader {

    View getView();

    /** The finger pulls: offset in px, percent = offset / headerHeight. */
    void onPullingDown(float percent, int offset, int headerHeight, int extendHeight);

    /** The finger let go at this offset. */
    void onReleasing(float percent, int offset, int headerHeight, int extendHeight);

    /** The refresh starts. */
    void onStartAnimator(RefreshLayout layout, int headerHeight, int extendHeight);

    /** The refresh ended; returns how long (ms) the header stays open to show it. */
    int onFinish(RefreshLayout layout, boolean success);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
