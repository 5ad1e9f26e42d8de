/*
 * Abstract picker dialog for choosing one member group from the hierarchy that MemberManager
 * serves. The constructor builds the view and the WheelViewDialog, and showDialog displays it.
 * Tapping a row only moves the selection. The arrow on a row drills into that group's children,
 * and the back icon climbs one level. Both run their queries on worker threads, write the staging
 * list dLists0 and ParentID under the object's lock, and post message 4. The main-thread Handler
 * then copies dLists0 into the list the adapter displays. Submit dismisses the dialog and passes
 * the selected id and its name to the subclass's submit.
 */
package com.galdalor.ruitian.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalor.ruitian.R;
import com.galdalor.ruitian.manager.MemberManager;
import com.galdalor.ruitian.model.MemberGroups;
import com.galdalor.ruitian.widget.WheelViewDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class MemberGroupChoese {
    private WheelViewDialog wheelViewDialog;
    /**
     * Currently selected group ID; starts as the constructor argument and is compared against each
     * row's ID to place the check mark.
     */
    private int department_Id=0;
    private Context context;
    /**
     * Always 0 here: the top level, where the back icon stops climbing.
     */
    private int department_ParentID = 0;
    /**
     * Group whose children are listed; the title shows its name.
     */
    private int ParentID=0;//父级ID
    /**
     * Same list object the adapter renders, so clearing and refilling it in the Handler updates
     * the ListView without setting a new adapter.
     */
    private List<MemberGroups> departmentses=new ArrayList<>();
    /**
     * Staging list that worker threads fill or replace; it is read only under the lock, in the
     * case 4 branch.
     */
    private List<MemberGroups> dLists0=new ArrayList<>();
    private TextView bumenTextView;
    MemberManager departmentManager;
    private Handler myHandler;
    private DAdapter dAdapter;
    public MemberGroupChoese(Context context, int department_id) {
        super();
        this.departmentManager = MemberManager.getInstance(this.context);
        // The no-argument Handler binds to the constructing thread's Looper, so the object must be
        // created on a thread that has one (normally the UI thread) for these updates to run
        // there.
        myHandler = new Handler(){
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Same copy as case 4, but without taking the lock or updating the title.
                    case 3:
                        departmentses.clear();
                        departmentses.addAll(dLists0);
                        dAdapter.notifyDataSetChanged();
                        break;
                    case 4:
                        // Locked so a worker cannot replace dLists0 or ParentID while they are
                        // being copied and read.
                        synchronized (MemberGroupChoese.this) {
                            departmentses.clear();
                            departmentses.addAll(dLists0);
                            dAdapter.notifyDataSetChanged();
                            if (bumenTextView!=null){
                                bumenTextView.setText(departmentManager.getGroupName(ParentID));
                            }
                        }
                        break;
                    case 5:
                        // Reached when the arrow is tapped on a group whose child query comes back
                        // empty.
                        showCustomToast("没有更多了...",false);
                        break;
                }
            }
        };
        this.context = context;
        this.department_Id=department_id;
        ParentID=department_id;
                initDiagle();

    }

    private void initDiagle() {
        // When the initial group has no children from the flag-false query, the list falls back to
        // the flag-true query for the same ID.
        List<MemberGroups> d=departmentManager.getGroups(department_Id,false);
        LogUtil.e("d.size",d.size()+",department_Id: "+department_Id);
        if(d.size()>0){
            this.departmentses.addAll(d);
        }else {
            this.departmentses.addAll(departmentManager.getGroups(department_Id,true));
        }
        LogUtil.e("departmentsize",departmentses.size()+"");
        dAdapter=new DAdapter(departmentses);
        View mView = LayoutInflater.from(context).inflate(R.layout.peisongshang
                , null);

        bumenTextView = (TextView) mView.findViewById(R.id.title);
        bumenTextView.setText(departmentManager.getGroupName(department_Id));
        bumenTextView.setGravity(Gravity.CENTER);
        ListView mListView=(ListView) mView.findViewById(R.id.p_list);
        mListView.setAdapter(dAdapter);
        dAdapter.notifyDataSetChanged();
        final Button mSubmitView=(Button)mView.findViewById(R.id.p_submit);
        final Button mCloseView = (Button) mView.findViewById(R.id.p_close);
        final ImageView back=(ImageView)mView.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("department_Id",department_Id+",ParentID, "+ParentID);
                // Below the top level, the climb runs on a worker thread. Example: ParentID 7
                // whose parent is 2 becomes 2, and dLists0 receives 2's children.
                if (ParentID!=department_ParentID){
                    new Thread() {
                        @Override
                        public void run() {
                            synchronized (MemberGroupChoese.this) {
                                // Checked again under the lock because another worker may have
                                // changed ParentID since the unlocked test.
                                if (ParentID!=department_ParentID){
                                    ParentID=departmentManager.getGroupParentID(ParentID);
                                    dLists0 = departmentManager.getGroups(ParentID,false);
                                }
                            }
                            // Sent even when the recheck failed; the Handler then just redisplays
                            // the current dLists0.
                            myHandler.sendEmptyMessage(4);
                        }
                    }.start();
                }else {
                    // At the top the list is replaced by a single placeholder entry with ID 0, and
                    // the title then shows getGroupName(0).
                    synchronized (MemberGroupChoese.this) {
                        dLists0.clear();
                        dLists0.add(new MemberGroups(0,"所有类型","",0,"",0,false));
                    }
                    myHandler.sendEmptyMessage(4);
                }
            }
        });
        wheelViewDialog = WheelViewDialog.newInstance(mView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Tapping a row changes only the selection, not the level shown; the redraw moves
                // the check mark.
                if(department_Id!=departmentses.get(position).getID()){
                    department_Id=departmentses.get(position).getID();
                }
                dAdapter.notifyDataSetChanged();

            }
        });
        wheelViewDialog.setOnDissmiss(new WheelViewDialog.OnDissmiss() {
            @Override
            public void dissmiss() {
                // Forwards every dismissal, including the one in submit, to the overridable hook.
                dismissListener();
            }
        });
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelViewDialog.dismiss();
            }
        });
        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelViewDialog.dismiss();
                // Runs after dismiss, so dismissListener fires before submit receives the selected
                // ID and its looked-up name.
                submit(department_Id,departmentManager.getGroupName(department_Id));
            }
        });
        ImageView view1 = (ImageView) mView.findViewById(R.id.closs);
    }
    public void showDialog(){
        try{
            // The context must be a FragmentActivity; otherwise the ClassCastException is caught
            // and printed, and no dialog appears.
            wheelViewDialog.show(((FragmentActivity)context).getSupportFragmentManager(),"");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public abstract void submit(int id,String giveCarMan);

    /**
     * Empty by default; subclasses may override it to react when the dialog closes.
     */
    public void dismissListener(){

    }
    public void showCustomToast(String msg, boolean sucess) {
        if (sucess) {
            ClueCustomToast.showToast(context, R.mipmap.toast_sucess, msg);
        } else {
            ClueCustomToast.showToast(context, R.mipmap.toast_warn, msg);
        }
    }

    /**
     * Renders departmentses, which the constructor passes in as mList.
     */
    private class DAdapter extends BaseAdapter {

        private List<MemberGroups> mList;
        public DAdapter(List<MemberGroups> mList){
            this.mList=mList;
        }
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the position, not the group ID.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final int p=position;
            if (convertView == null) {
                convertView =  LayoutInflater.from(context).inflate(R.layout.item_distributor, parent, false);
            }
            TextView mTimeView=ViewHolder.get(convertView,R.id.distributor_name);
            ImageView mCheckBox=ViewHolder.get(convertView,R.id.distributor_choose);
            mTimeView.setText(mList.get(position).getName());

            // Exactly the rows whose ID equals department_Id show the check mark.
            if(department_Id==mList.get(p).getID()){
                mCheckBox.setVisibility(View.VISIBLE);
            }else {
                mCheckBox.setVisibility(View.INVISIBLE);
            }

            ImageView next=ViewHolder.get(convertView,R.id.distributor_next);
            // The arrow appears only when the group has children, which means each bind queries
            // the manager on the main thread.
            if (departmentManager.getGroups(departmentses.get(p).getID(),false).size()>0){
                next.setVisibility(View.VISIBLE);
            }else {
                next.setVisibility(View.INVISIBLE);
            }
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captures the group ID when the arrow is tapped, before the worker starts.
                    final int groupId=mList.get(p).getID();
                    new Thread() {
                        @Override
                        public void run() {
                            List<MemberGroups> children = departmentManager.getGroups(groupId,false);
                            // The list may have changed since the row was bound, so an empty
                            // result is still possible and shows the "no more" toast.
                            if (children.size()>0){
                                synchronized (MemberGroupChoese.this) {
                                    // Assigns the manager's list directly; the Handler copies its
                                    // items into departmentses rather than sharing it.
                                    dLists0 = children;
                                    ParentID=groupId;
                                }
                                myHandler.sendEmptyMessage(4);
                            }else {
                                myHandler.sendEmptyMessage(5);
                            }
                        }
                    }.start();
                }
            });
            return convertView;
        }
    }
}
