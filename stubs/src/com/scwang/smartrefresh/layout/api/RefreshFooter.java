// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh): pull-down-to-refresh only.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** The view shown below the content while loading more (loading more is not supported here). */
public interface RefreshFooter {

    View getView();
}
