/*
 * Shows the members assigned to one line (the intent's "id" extra) as a paged, pull-to-refresh
 * list, where rows can be reordered by long-press drag and removed by swiping. Each network call
 * runs on a new worker thread that posts a Message to myHandler, which changes the shared lists,
 * the flags and the views on the main thread. getMember pages through "GetMyMemberList" and
 * appends each page to mList2, the list the adapter renders. A pull, a successful delete, or any
 * return from the chooser screen opened with request code 3 clears mList2 and starts again at page
 * 1. Drags and swipes go through an ItemTouchHelper: a finished drag sends the row's new 1-based
 * stage through submit_bt, and a swipe opens a confirm dialog whose OK path calls deleteLine.
 */
package com.galdalor.ruitian.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.View.MyDialog;
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.model.Members;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fields are only touched on the main thread: the worker threads below never write them and report
 * through myHandler instead.
 */
public class LineMemberActivity extends BaseActivity{

    private LineMemberAdapter lineMemberAdapter;
    /**
     * Despite its name this holds the RecyclerView's LinearLayoutManager; it stays null until the
     * first onScrolled callback assigns it.
     */
    private LinearLayoutManager lastVisibleItem;
    private RecyclerView rlistView;
    /**
     * False from the moment getMember starts a request until the handler accepts that request's
     * reply (message 1 or 2); the scroll listener loads more only while it is true, so scrolling
     * starts at most one page load at a time.
     */
    private boolean isLoadCompete;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    /**
     * The most recent page as returned by the service; the load-more check compares its size to
     * pageSize to decide whether another page may exist. It starts empty, so no load-more fires
     * before the first reply.
     */
    private List<Members> mList=new ArrayList<>();
    /**
     * Every loaded row, in display order. The adapter keeps this very list object, so it is only
     * cleared, appended to or reordered in place, never reassigned.
     */
    private List<Members> mList2=new ArrayList<>();
    private int pageSize = 15;
    /**
     * 1-based number of the last page requested; reset to 1 whenever the list is rebuilt and
     * incremented by the scroll listener.
     */
    private int pageIndex = 1;
    /**
     * Sequence number of the latest member request. getMember increments it and tags its Message
     * with the new value in arg1, and the handler drops 1 and 2 messages with an older tag.
     * Example: page 2 is in flight as request 4 when the user pulls to refresh, making request 5;
     * the page-2 reply arrives with arg1 4 and is ignored, so its rows are not appended to the
     * fresh list.
     */
    private int memberRequest;
    private ImageView top_right_button;
    /**
     * Only forwarded to LineMemberChooseActivity. Member queries use the stored "galdalor_uid"
     * instead.
     */
    private int manager_id=0;
    private TextView title;
    private ImageView head_ig;
    private MyDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_member);
        // Defaults to 0 when the caller sends no such extra.
        manager_id=getIntent().getIntExtra("manager_id",0);
        head_ig= (ImageView) findViewById(R.id.head_ig);
        head_ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        top_right_button= (ImageView) findViewById(R.id.top_right_button);
        top_right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 3 is what onActivityResult checks to reload the list after this
                // screen closes, whatever its result code.
                Intent intent=new Intent(LineMemberActivity.this,LineMemberChooseActivity.class);
                intent.putExtra("id",getIntent().getIntExtra("id",0));
                intent.putExtra("manager_id",manager_id);
                startActivityForResult(intent,3);
            }
        });
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        mSwipeRefreshWidget.setColorSchemeColors(Color.parseColor("#46a9eb"));
        mSwipeRefreshWidget.setOnRefreshListener(onRefreshListener);
        rlistView = (RecyclerView) findViewById(R.id.rcv_article_origin);
        // The adapter is given mList2 itself, so handler changes to that list show after
        // notifyDataSetChanged.
        lineMemberAdapter=new LineMemberAdapter(mList2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rlistView.setLayoutManager(layoutManager);
        rlistView.setAdapter(lineMemberAdapter);
        lineMemberAdapter.notifyDataSetChanged();
        mDialog=new MyDialog(this);
        mDialog.setMessage("确定删除吗");
        mDialog.setTitle("删除");
        // The dialog carries the member ID set by onSwiped; confirming removes that member from
        // the line on the server, cancelling leaves the data alone.
        mDialog.setOnMyDialogClickListener(new MyDialog.OnMyDialogClickListener() {
            @Override
            public void onTrueClick(MyDialog dialog) {
                dialog.dismiss();
                L.e(""+dialog.getId());
                // A finished swipe moves the row's view aside while mList2 still holds the member;
                // rebinding shows the row again until the reload that follows a successful delete.
                lineMemberAdapter.notifyDataSetChanged();
                deleteLine(dialog.getId());
            }
            @Override
            public void onFlaseClick(MyDialog dialog) {
                dialog.dismiss();
                lineMemberAdapter.notifyDataSetChanged();
            }
        });
        // Load-more: on each scroll state change, fetch the next page when the last member row is
        // in view but the footer is not.
        rlistView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isLoadCompete) {
                    // The count includes the footer, so for 15 members it is 16 and the test
                    // passes when position 14, the last member, is the last visible row; once the
                    // footer (position 15) is visible it no longer matches.
                    if (lastVisibleItem.findLastVisibleItemPosition() + 2 == lastVisibleItem.getItemCount()) {//加载到最后一项时
                        // A page shorter than pageSize is taken as the last one: with 15 per page,
                        // a reply of 15 rows allows page 2, a reply of 9 does not.
                        if (mList.size() >= pageSize) {
                            // The footer is shown before the request goes out; the handler hides
                            // it again on reply 1 or 2.
                            lineMemberAdapter.setLoadMore(true);
                            pageIndex++;
                            getMember(pageIndex);
                            lineMemberAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = (LinearLayoutManager) rlistView.getLayoutManager();
            }
        });
        // Enables the drag and swipe handling defined in helper below.
        helper.attachToRecyclerView(rlistView);
        title= (TextView) findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("name")+"的客户");
        // First page load; its reply also sets isLoadCompete so load-more can begin.
        getMember(1);
    }
    /**
     * Created during activity construction, so it runs on the main thread and every branch may
     * touch views and the lists. Messages 1 and 2 answer getMember, 3 and 5 answer deleteLine, 4
     * and 5 answer submit_bt.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    // A stale reply is dropped before any state changes, so isLoadCompete stays
                    // false until the current request answers.
                    if (msg.arg1 != memberRequest) break;
                    // Clearing empties only the previous page object; mList2 already holds its
                    // members, so the shown rows are unaffected before the new page replaces
                    // mList.
                    mList.clear();
                    mList = (List<Members>) msg.obj;
                    // The new page goes after the rows already shown, so successive pages
                    // accumulate in mList2.
                    if(mList.size()>0) {
                        for (int i = 0; i < mList.size(); i++) {
                            mList2.add(mList.get(i));
                        }
                    }
                    if (mList2!= null) {
                        // Stops both the pull-to-refresh spinner and the load-more footer,
                        // whichever started the request.
                        mSwipeRefreshWidget.setRefreshing(false);
                        lineMemberAdapter.setLoadMore(false);
                        lineMemberAdapter.notifyDataSetChanged();
                    }
                    ProgressBar_Loading.dismiss(LineMemberActivity.this);
                    isLoadCompete = true;
                    break;
                // Same reset as case 1 without touching either list, so the rows loaded so far
                // stay; obj is not read here.
                case 2:
                    if (msg.arg1 != memberRequest) break;
                    if (mList2!= null) {
                        mSwipeRefreshWidget.setRefreshing(false);
                        lineMemberAdapter.setLoadMore(false);
                        lineMemberAdapter.notifyDataSetChanged();
                    }
                    ProgressBar_Loading.dismiss(LineMemberActivity.this);
                    isLoadCompete = true;
                    break;
                // After a delete the whole list is rebuilt from page 1, so numbering and paging
                // restart from the server's current data.
                case 3:
                    showCustomToast("删除成功",true);
                    ProgressBar_Loading.dismiss(LineMemberActivity.this);
                    mList2.clear();
                    pageIndex=1;
                    getMember(pageIndex);
                    break;
                // A reorder needs no reload because mList2 already holds the dragged order.
                case 4:
                    showCustomToast("更新成功",true);
                    ProgressBar_Loading.dismiss(LineMemberActivity.this);
                    break;
                // Any failure from delete or reorder shows the text in obj: the server's
                // description or a fixed connection-failure message.
                case 5:
                    showCustomToast((String) msg.obj, false);
                    ProgressBar_Loading.dismiss(LineMemberActivity.this);
                    break;
            }
        }
    };

    /**
     * Removes the member with the given ID from the line named by the intent's "id" extra, through
     * the SetMemberInLineOperate service with action "Delete". The progress bar shown here is
     * dismissed by handler message 3 or 5.
     */
    private void deleteLine(final int id) {

        ProgressBar_Loading.showProgressBar(this, true, "删除中...");
        final ZJRequest<Integer> zjRequest = new ZJRequest<Integer>();
        zjRequest.setAction("Delete");
        zjRequest.setID(getIntent().getIntExtra("id",0));
        zjRequest.setMember_ID(id);
        // The JSON is built on the calling thread, so the worker only makes the call and parses
        // the reply.
        final String json = JsonUtil.toJson(zjRequest);
        Log.e("(客户)json:", "json=" + json);

        new Thread() {
            @Override
            public void run() {
                String jsonString = DataUtil.callWebService("SetMemberInLineOperate", json);
                Log.e("(客户)jsonString:", "jsonString=" + jsonString);
                try {
                    // A null reply and any exception, parse failures included, both end in message
                    // 5 with the same text.
                    if (jsonString != null) {
                        Type type = new TypeToken<ZJResponse<Integer>>() {
                        }.getType();
                        ZJResponse<Integer> zjResponse = JsonUtil.fromJson(jsonString, type);
                        Message message = new Message();
                        // Code 0 means success; otherwise the service's description is passed on
                        // for the toast.
                        if (zjResponse.getCode() == 0) {
                            message.what = 3;
                            myHandler.sendMessage(message);
                        } else {
                            message.what = 5;
                            message.obj = zjResponse.getDesc();
                            myHandler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 5;
                        message.obj = "服务器连接失败";
                        myHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = 5;
                    message.obj = "服务器连接失败";
                    myHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Requests page pageIndex of pageSize members on the line given by the intent's "id" extra,
     * with manager, department, type and company values read from MyApplication.preferences. The
     * reply arrives as message 1 (rows in obj) or 2, tagged in arg1 with this call's sequence
     * number.
     */
    private void getMember(final int pageIndex) {
        isLoadCompete = false;
        // Taken on the main thread before the worker starts, so memberRequest is only written and
        // compared on one thread.
        final int request = ++memberRequest;
        ZJRequest<Members> zjRequest = new ZJRequest<Members>();
        zjRequest.setManager_ID(MyApplication.preferences.getInt("galdalor_uid", 0));
        zjRequest.setDepartmentList(MyApplication.preferences.getString("DepartmentList",""));
        zjRequest.setManagerType(MyApplication.preferences.getString("Save_type", ""));
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 1541));
        zjRequest.setLine_ID(getIntent().getIntExtra("id",0));
        zjRequest.setPageIndex(pageIndex);
        zjRequest.setPageSize(pageSize);
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(客户)json:",  json);

        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                // The Message is created before the call so every outcome path carries the same
                // tag.
                message.arg1 = request;
                try {
                    String jsonString = DataUtil.callWebService("GetMyMemberList", json);
                    LogUtil.e("(客户)jsonString:", jsonString);
                    if (jsonString != null) {
                        Type type = new TypeToken<ZJResponse<Members>>() {
                        }.getType();
                        ZJResponse<Members> zjResponse = JsonUtil.fromJson(jsonString, type);
                        // The page travels in the message, and the handler replaces mList on the
                        // main thread when message 1 arrives.
                        if (zjResponse.getCode() == 0) {
                            message.obj = zjResponse.getResults();
                            message.what = 1;
                            myHandler.sendMessage(message);
                        } else {
                            message.what = 2;
                            message.obj = zjResponse.getDesc();
                            myHandler.sendMessage(message);
                        }
                    } else {
                        // A null reply is reported as message 2 with no obj.
                        message.what = 2;
                        myHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = 2;
                    message.obj = e.toString();
                    myHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Pull to refresh: drops all rows and reloads from page 1; the adapter is notified when the
     * reply arrives.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener(){
        @Override
        public void onRefresh() {
            mList2.clear();
            pageIndex = 1;
            getMember(pageIndex);
        }
    };

    /**
     * Sends a member's new place in the line after a drag: action "Insert" with the member's ID,
     * the line ID and Stage set to position + 1, because adapter positions start at 0. Example: a
     * member dropped on the third row (position 2) is sent with Stage 3. Results come back as
     * handler message 4 or 5.
     */
    private void submit_bt(final Members members,final int position) {
        ProgressBar_Loading.showProgressBar(this, true, "提交中...");
        final ZJRequest<Integer> zjRequest = new ZJRequest<Integer>();
        zjRequest.setAction("Insert");
        zjRequest.setMember_ID(members.getID());
        zjRequest.setID(getIntent().getIntExtra("id",0));
        zjRequest.setStage(position+1);
        final String json = JsonUtil.toJson(zjRequest);
        Log.e("(客户)json:", "json=" + json);

        // Same reply handling as deleteLine, except that success posts message 4, which does not
        // reload the list.
        new Thread() {
            @Override
            public void run() {
                String jsonString = DataUtil.callWebService("SetMemberInLineOperate", json);
                Log.e("(客户)jsonString:", "jsonString=" + jsonString);
                try {
                    if (jsonString != null) {
                        Type type = new TypeToken<ZJResponse<Integer>>() {
                        }.getType();
                        ZJResponse<Integer> zjResponse = JsonUtil.fromJson(jsonString, type);
                        Message message = new Message();
                        if (zjResponse.getCode() == 0) {
                            message.what = 4;
                            myHandler.sendMessage(message);
                        } else {
                            message.what = 5;
                            message.obj = zjResponse.getDesc();
                            myHandler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 5;
                        message.obj = "服务器连接失败";
                        myHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = 5;
                    message.obj = "服务器连接失败";
                    myHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }.start();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==3){
            mList2.clear();
            pageIndex=1;
            getMember(pageIndex);
        }
    }

    /**
     * Renders mList2 followed by one footer row; the footer's progress content shows only while
     * isLoadMore is true.
     */
    public class LineMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int TYPE_ITEM = 0;
        private final int TYPE_FOOTER = 1;
        private boolean isLoadMore = false;//是否加载更多
        private List<Members> visitDetails;

        public LineMemberAdapter(List<Members> visitDetails) {
            this.visitDetails = visitDetails;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case TYPE_FOOTER:
                    View mView = LayoutInflater.from(LineMemberActivity.this).inflate(R.layout.xlistview_footer, parent, false);
                    mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    holder = new FootViewHolder(mView);
                    break;
                case TYPE_ITEM:
                    View mView2 = LayoutInflater.from(LineMemberActivity.this).inflate(R.layout.item_member_line, parent, false);
                    mView2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    holder = new ItemViewHolder(mView2);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FootViewHolder) {
                if (isLoadMore) {
                    ((FootViewHolder) holder).mFootContent.setVisibility(View.VISIBLE);
                } else {
                    ((FootViewHolder) holder).mFootContent.setVisibility(View.GONE);
                }
            } else if (holder instanceof ItemViewHolder) {
                final ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
                final Members  visitPlanReport= visitDetails.get(position);
                // Rows are numbered from 1 by position, so the numbers follow the current order
                // after a drag.
                itemViewHolder.text1.setText((position+1)+"、"+visitPlanReport.getRealName());
                itemViewHolder.text2.setText(""+visitPlanReport.getContact());
                itemViewHolder.text3.setText(""+visitPlanReport.getAddress());
            }
        }

        @Override
        public int getItemCount() {
            return visitDetails.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int typePosition;
            if (position + 1 == getItemCount()) {
                typePosition = TYPE_FOOTER;
            } else {
                typePosition = TYPE_ITEM;
            }
            return typePosition;
        }

        /**
         * Also rebinds every row so the footer picks up the new visibility.
         */
        public void setLoadMore(boolean isLoadMore) {
            this.isLoadMore = isLoadMore;
            notifyDataSetChanged();
        }
     }

    /**
     * Holds the load-more footer; only its content layout is shown or hidden.
     */
    private class FootViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mFootContent;

        public FootViewHolder(View itemView) {
            super(itemView);
            mFootContent = (RelativeLayout) itemView.findViewById(R.id.xlistview_footer_content);
        }
    }
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView text1,text2,text3;
        public ItemViewHolder(View itemView) {
            super(itemView);
            text1=(TextView) itemView.findViewById(R.id.text1);
            text2=(TextView) itemView.findViewById(R.id.text2);
            text3=(TextView) itemView.findViewById(R.id.text3);
        }
    }
    /**
     * Vertical drags reorder rows and sideways swipes ask to delete one; a long press starts a
     * drag.
     */
    ItemTouchHelper helper=new ItemTouchHelper(new ItemTouchHelper.Callback() {
        // Set by any swap during the current drag, so clearView sends one update for the final
        // drop rather than one per swap.
        private boolean moved;
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags=ItemTouchHelper.UP|ItemTouchHelper.DOWN;
            int swipeFlags=ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags,swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // The footer never becomes a drop target, so it stays last.
            if (target instanceof FootViewHolder) return false;
            // Each step swaps the dragged row with the target in mList2 itself, keeping the data
            // order equal to the displayed order.
            Collections.swap(mList2, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            moved = true;
            L.e("target:"+target.getAdapterPosition());
            L.e("viewHolder:"+viewHolder.getAdapterPosition());
            lineMemberAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // The swap and notifyItemMoved are already done above; returning false keeps
            // ItemTouchHelper from calling onMoved.
            return false;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        try {
            // Rebinds all rows so the 1-based numbers match the new order.
            lineMemberAdapter.notifyDataSetChanged();
            if (moved) {
                moved = false;
                // The dropped holder's position is its final index, used both to pick the member
                // from mList2 and as the stage.
                submit_bt(mList2.get(viewHolder.getPosition()),viewHolder.getPosition());
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        // Reached even when the update above throws, since that exception is only logged.
        super.clearView(recyclerView, viewHolder);
        }
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            try {
                mDialog.setId(mList2.get(viewHolder.getAdapterPosition()).getID());
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }
});
}
