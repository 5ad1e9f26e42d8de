/*
 * Builds a single-choice department picker dialog that walks the department tree served by
 * DepartmentManager, and hands the chosen id and name to a subclass through submit. The
 * constructor fills the first level from the stored "Save_type" value and the two starting ids,
 * then builds the dialog, which showDialog displays. The back arrow and each row's arrow load
 * another level on a worker thread into dLists0 and ParentID. They then post message 4, and the
 * main-thread handler copies dLists0 into the shown list and retitles the dialog from ParentID.
 * department_Id holds the current choice and decides which row shows the check mark.
 */
package com.galdalor.ruitian.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.model.Departments;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract so each caller supplies submit; dismissListener is an optional hook for when the dialog
 * closes.
 */
public abstract class DepartmentsChoese {
    private Context context;
    /**
     * The list the adapter draws; after construction it is changed only inside the handler, on the
     * handler's thread.
     */
    private List<Departments> departmentses = new ArrayList<>();
    private DAdapter dAdapter;
    /**
     * ParentID is the department whose children are on screen and whose name is the title;
     * department_ParentID is the caller's starting point, which back uses to decide when it has
     * reached the top.
     */
    private int department_ParentID, ParentID;
    protected int department_Id;
    private Handler myHandler;
    /**
     * Staging list filled by worker threads; some paths clear it and some replace the reference,
     * so the handler reads whatever list it holds when the message arrives.
     */
    private List<Departments> dLists0 = new ArrayList<>();
    private AlertDialog alertDialog;
    private TextView bumenTextView;
    /**
     * Read once per instance; parseInt throws NumberFormatException if the stored text is not an
     * integer.
     */
    private int type = Integer.parseInt(MyApplication.preferences.getString("Save_type", "0"));
    DepartmentManager departmentManager=DepartmentManager.getInstance(context);


    public DepartmentsChoese(Context context, int department_ParentID, int department_Id) {
        // A Handler built with no Looper argument binds to the constructing thread's Looper, so
        // instances must be created on a thread that has one.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Shares the lock with the worker threads so copying dLists0 and reading ParentID
                // cannot interleave with a worker rewriting them.
                synchronized (DepartmentsChoese.this) {
                switch (msg.what) {
                    // Refreshes the rows without touching the title.
                    case 3:
                        departmentses.clear();
                        departmentses.addAll(dLists0);
                        dAdapter.notifyDataSetChanged();
                        break;
                    case 4:

                        // Same copy as case 3, plus a new title, because every level change also
                        // moves ParentID.
                        departmentses.clear();
                        departmentses.addAll(dLists0);
                        dAdapter.notifyDataSetChanged();
                        bumenTextView.setText(departmentManager.getDepartment(ParentID));
                        break;
                    case 5:
                        // Sent when a tapped row turns out to have no children; the list stays as
                        // it was and a warning toast says there is nothing more.
                        showCustomToast("没有更多了...", false);
                        break;
                }
                }
            }
        };
        // These must be set before initDiagle, which reads all three.
        this.context = context;
        this.department_ParentID = department_ParentID;
        this.department_Id = department_Id;
        initDiagle();
    }

    private void initDiagle() {
        // Starts one level up, so the title shows the parent's name unless a branch below finds
        // children and moves ParentID down to department_Id.
        ParentID = departmentManager.getParentID(department_Id);
        //第一次取得部门列表
        LogUtil.e("d.size", ",type:" + type + ",department_Id: " + department_Id);
        // Every branch that finds children lists them and makes the start the parent; they differ
        // only when there are none. Types below 5 list the start alone, type 5 and the last branch
        // list getDepartments(id, true), and type 9 skips the child lookup entirely. The last
        // branch also takes any call where the two ids differ. Example: type 2, both ids 10,
        // children 11 and 12: the rows are 11 and 12 and the title is 10's name.
        if (type < 5 && department_ParentID == department_Id) {
            List<Departments> d = departmentManager.getChildDepartmentm(department_Id);
            if (d.size() > 0) {
                departmentses.addAll(d);
                ParentID   = department_Id;
            } else {
                departmentses.add(departmentManager.getDepartmentObject(department_Id));
            }
        } else if (type == 5 && department_ParentID == department_Id) {
            List<Departments> d = departmentManager.getChildDepartmentm(department_Id);
            if (d.size() > 0) {
                departmentses.addAll(d);
                ParentID   = department_Id;
            } else {
                departmentses.addAll(departmentManager.getDepartments(department_Id, true));
            }

        } else if (type == 9 && department_ParentID == department_Id) {
            departmentses.addAll(departmentManager.getDepartments(department_Id, false));

        } else {
            List<Departments> d = departmentManager.getChildDepartmentm(department_Id);
            if (d.size() > 0) {
                departmentses.addAll(d);
                ParentID   = department_Id;
            } else {
                departmentses.addAll(departmentManager.getDepartments(department_Id, true));
            }
        }

        LogUtil.e("departmentsize", departmentses.size() + "");


        // The adapter keeps this same list object, so the clear and addAll calls in the handler
        // are what the ListView shows.
        dAdapter = new DAdapter(departmentses);

        View mView = LayoutInflater.from(context)
                .inflate(R.layout.peisongshang, null);
        bumenTextView = (TextView) mView.findViewById(R.id.title);
        bumenTextView.setText(departmentManager.getDepartment(ParentID));
        bumenTextView.setGravity(Gravity.CENTER);
        ListView mListView = (ListView) mView.findViewById(R.id.p_list);
        mListView.setAdapter(dAdapter);
        dAdapter.notifyDataSetChanged();
        Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);
        ImageView back = (ImageView) mView.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Lookups run off the main thread; only the handler touches views.
                new Thread() {
                    public void run() {
                        synchronized (DepartmentsChoese.this) {
                        // If the start's parent is already the shown parent, the view is at its
                        // top. Type 5 then relists ParentID's children, and other types show only
                        // the start department, with ParentID unchanged. Otherwise ParentID climbs
                        // one level. Example: start 10 with parent 5 and ParentID 10: the first
                        // back moves to 5 and lists its children. The second finds getParentID(10)
                        // == 5 and, for types other than 5, shows department 10 alone.
                        if (type == 5 && departmentManager.getParentID(department_ParentID) == ParentID) {
                            dLists0.clear();
                            dLists0.addAll(departmentManager.getDepartments(ParentID, false));
                        } else if (departmentManager.getParentID(department_ParentID) == ParentID) {
                            dLists0.clear();
                            dLists0.add(departmentManager.getDepartmentObject(department_ParentID));
                        } else {
                            ParentID   = departmentManager.getParentID(ParentID);
                            dLists0 = departmentManager.getDepartments(ParentID, false);
                        }

                        // All three branches end here, so the handler both refreshes the rows and
                        // retitles.
                        myHandler.sendEmptyMessage(4);
                        }
                    }

                    ;
                }.start();

            }
        });
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setIcon(R.color.white);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 此行必须在dialog.show()之前

        alertDialog.setView(mView, -1, -1, 0, -1);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A tap only changes the choice and never descends; the redraw moves the check
                // mark.
                if (department_Id != departmentses.get(position).getID()) {
                    department_Id = departmentses.get(position)
                            .getID();
                }
                dAdapter.notifyDataSetChanged();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, including after submit and after close.
                dismissListener();
            }
        });
        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Reports the current choice, which is still the constructor's department_Id if no
                // row was tapped; the name is looked up at click time.
                submit(department_Id, departmentManager.getDepartment(department_Id));

            }
        });
        ImageView view = (ImageView) mView.findViewById(R.id.closs);
        Button mCloseView = (Button) mView.findViewById(R.id.p_close);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();

            }
        });
    }

    /**
     * Receives the chosen department id and its name.
     */
    public abstract void submit(int Id, String name);

    public void dismissListener() {
    }


    /**
     * The dialog is built once in the constructor, so this only shows it and can be called again
     * after a dismissal.
     */
    public void showDialog() {

        alertDialog.show();
    }

    private class DAdapter extends BaseAdapter {
        private List<Departments> mList;

        public DAdapter(List<Departments> mList) {
            this.mList = mList;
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
            return position;
        }

        @Override
        public View getView(final int p, View convertView, final
        ViewGroup parent) {
            final int position = p;
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_distributor, parent, false);

            }
            TextView mTimeView = ViewHolder.get(convertView,
                    R.id.distributor_name);
            ImageView mCheckBox = ViewHolder.get(convertView,
                    R.id.distributor_choose);
            mTimeView.setText(mList.get(position).getName());
            // The check mark follows department_Id, so one row at most is marked per id.
            if (department_Id == mList.get(p).getID()) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.INVISIBLE);
            }
            ImageView next = (ImageView) ViewHolder.get(convertView,
                    R.id.distributor_next);
            // The arrow appears only if the row's department has children; this lookup runs for
            // every row drawn, on the main thread.
            if (departmentManager.getDepartments(departmentses.get(p).getID(),
                    false).size() > 0) {

                next.setVisibility(View.VISIBLE);
            } else {
                next.setVisibility(View.INVISIBLE);
            }
            // Rebound on each getView so p matches the row this recycled view now shows.
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Thread() {
                        public void run() {

                            synchronized (DepartmentsChoese.this) {
                            // ParentID moves only when children exist; otherwise message 5 leaves
                            // both the level and the title unchanged.
                            dLists0 = departmentManager.getDepartments(
                                    mList.get(p).getID(), false);
                            if (dLists0.size() > 0) {
                                ParentID = mList.get(p).getID();
                                myHandler.sendEmptyMessage(4);
                            } else {

                                myHandler.sendEmptyMessage(5);
                            }
                            }
                        }

                        ;
                    }.start();

                }
            });
            return convertView;
        }
    }

    public void showCustomToast(String message, boolean success) {
        // The flag only picks the success or the warning icon passed to ClueCustomToast.
        if (success) {
            ClueCustomToast.showToast(context,
                    R.mipmap.toast_sucess,
                    message);
        } else {
            ClueCustomToast.showToast(context,
                    R.mipmap.toast_warn,
                    message);

        }
    }
}
