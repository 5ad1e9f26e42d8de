/*
 * Base for paged list screens: a subclass names the service method, builds the request for a page,
 * gives the response type and fills each row, while this class owns the list view, the rows loaded
 * so far and the page counter. onResume calls reload, which clears the rows and asks for page 1;
 * scrolling to the end raises pageIndex and asks for the next page. Each reply is appended to
 * serviceData and shown through MyAdapter, and a failed load-more lowers pageIndex again so the
 * same page is asked for next time. reload needs myAdapter and listView, which onCreate sets up
 * before the first onResume.
 */
package com.galdalor.ruitian.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ViewHolder;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.Util.webServiceHelp;
import com.galdalor.ruitian.widget.AutoListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表页面的公共部分（出差、日报、审批、公告）：AutoListView 下拉刷新、上拉加载，
 * 每页 pageSize 条，行布局 item_plain_record。子类给出接口名、请求、结果类型和每行的显示。
 */
public abstract class PlainListActivity<T> extends BaseActivity {
    /**
     * Set in onCreate; showError and the reply callback both use it.
     */
    private AutoListView listView;
    /**
     * All rows loaded so far, page after page in arrival order; the adapter reads straight from
     * this list, so each change is followed by notifyDataSetChanged.
     */
    private List<T> serviceData = new ArrayList<>();
    /**
     * Read once, by setPageSize in onCreate, so a subclass must change it before super.onCreate
     * runs.
     */
    protected int pageSize = 10;
    /**
     * The last page asked for, counted from 1; raised before each load-more request and lowered
     * again when that request fails.
     */
    private int pageIndex = 1;
    private MyAdapter myAdapter;

    /** 接口名，如 GetApprovalList */
    protected abstract String getMethod();

    /** 第 index 页的请求 */
    protected abstract ZJRequest getRequest(int index);

    /** ZJResponse<T> 的类型 */
    protected abstract Type getResponseType();

    /** 显示一行 */
    protected abstract void bind(T item, TextView title, TextView time, TextView note);

    /** 点击一行，默认不处理 */
    protected void onRowClick(T item) {
    }

    /** 布局，须含 head_ig 和 lisView */
    protected int getLayoutId() {
        return R.layout.activity_plain_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        TranslucentUtils.setColor(this);
        findViewById(R.id.head_ig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (AutoListView) findViewById(R.id.lisView);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        listView.setPageSize(pageSize);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 是列表头
                int index = position - listView.getHeaderViewsCount();
                // The bounds check drops clicks on rows outside the data, such as the header; with
                // one header, position 3 maps to serviceData index 2.
                if (index >= 0 && index < serviceData.size()) {
                    onRowClick(serviceData.get(index));
                }
            }
        });
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // The counter is raised before the request, and initData keeps the value as index
                // so the callback can tell whether its page is still the newest.
                pageIndex++;
                initData(pageIndex);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次回到本页（包括新增之后）都从第一页重新加载
        reload();
    }

    /** 清空并重新加载第一页 */
    protected void reload() {
        serviceData.clear();
        myAdapter.notifyDataSetChanged();
        pageIndex = 1;
        initData(pageIndex);
    }

    private void initData(final int index) {
        // The request is built from the index argument, not the field, so a later change to
        // pageIndex does not alter a request already made.
        final String json = JsonUtil.toJson(getRequest(index));
        final String method = getMethod();
        LogUtil.e("(" + method + ")json:", json);
        // A new helper is made for each request; getResponseType must describe ZJResponse<T> so
        // that the reply's results come back as rows of type T.
        webServiceHelp<T> webService = new webServiceHelp<T>(method, getResponseType());
        webService.setOnServiceCallBack(new webServiceHelp.OnServiceCallBack<T>() {
            @Override
            public void onServiceCallBack(boolean haveCallBack, ZJResponse<T> zjResponse) {
                // No reply came, so zjResponse is not read.
                if (!haveCallBack) {
                    showError("网络超时，请稍后重试");
                    // Only a failed load-more is rolled back: page 1 is never lowered, and a reply
                    // for an older page leaves the counter alone. For example, if the request for
                    // page 3 fails, the counter drops back to 2, and the next scroll asks for page
                    // 3 again.
                    if (index > 1 && index == pageIndex) {
                        pageIndex--;
                    }
                } else if (zjResponse.getCode() == 0) {
                    List<T> results = zjResponse.getResults();
                    // A null Results list counts as an empty page, so addAll and setResultSize(0)
                    // still run.
                    List<T> page = results == null ? new ArrayList<T>() : results;
                    serviceData.addAll(page);
                    myAdapter.notifyDataSetChanged();
                    listView.setResultSize(page.size());
                } else {
                    showError(zjResponse.getDesc());
                    if (index > 1 && index == pageIndex) {
                        pageIndex--;
                    }
                }
                // Both completion calls run after every reply, success or not, because the same
                // callback serves the pull-down refresh and the load-more.
                listView.onRefreshComplete();
                listView.onLoadComplete();
            }
        });
        webService.start(json);
    }

    private void showError(String text) {
        // -1 marks a failed load; a successful load passes the size of its page.
        listView.setResultSize(-1);
        showCustomToast(text, false);
    }

    /**
     * Positions here index serviceData directly and do not count the list's header rows, which is
     * why the click handler subtracts them.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return serviceData.size();
        }

        @Override
        public Object getItem(int position) {
            return serviceData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row view is inflated only when no recycled one is offered; the three text
                // views are then looked up on either kind alike.
                convertView = getLayoutInflater().inflate(R.layout.item_plain_record, parent, false);
            }
            // bind runs for every row shown, also on recycled views that still hold another row's
            // text, so it must set all three fields each time.
            bind(serviceData.get(position), (TextView) ViewHolder.get(convertView, R.id.record_title),
                    (TextView) ViewHolder.get(convertView, R.id.record_time),
                    (TextView) ViewHolder.get(convertView, R.id.record_note));
            return convertView;
        }
    }
}
