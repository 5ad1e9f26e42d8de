/*
 * Builds a department picker shown as an expandable tree and reports the chosen id and name to a
 * SubmitClickListener. The constructor adjusts the given ids by the stored "Save_type" value. It
 * then posts a message that builds the top rows on the main-thread handler, creates the dialog,
 * and sets the default choice; show displays it. Rows are Department nodes in one flat list,
 * departmentses. Opening a node inserts its cached childs right below it, and closing removes them
 * recursively. A first opening fetches the children on a worker thread and hands them back through
 * message 101. checkDepartmentId and checkDepartmentName hold the current choice.
 */
package com.galdalor.ruitian.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.model.Departments;

import java.util.ArrayList;
import java.util.List;

public class DepartmentsChoese2 {

    /**
     * -1 is the id of the "all departments" root built by message 103.
     */
    private int checkDepartmentId;
    private SubmitClickListener submitClickListener;
    private String checkDepartmentName;
    /**
     * Flat display order: each open node's visible descendants sit directly below it.
     */
    private List<Department> departmentses = new ArrayList<>();

    private DAdapter dAdapter;
    private AlertDialog alertDialog;
    private DepartmentManager departmentManager=DepartmentManager.getInstance(this.context);;
    private Context context;
    private int type=Integer.parseInt(MyApplication.preferences.getString("Save_type", "0"));

    /**
     * initData may rewrite departmentId in place, so the caller's list changes and the default
     * choice below uses the adjusted ids.
     */
    public DepartmentsChoese2(Context context, List<Integer> departmentId, int checkDepartmentId) {
        this.context = context;
        int size = departmentId.size();
        // Any exception from the lookups below is printed, and the object keeps whatever state it
        // had reached.
        try {

        // With an empty list nothing is built: alertDialog stays null, so show does nothing, and
        // the choice stays 0 with a null name.
        if (size > 0) {

            initData(departmentId);

            if (checkDepartmentId == -1) {
                //如果是-1，开表示要用默认值。

                // 如果默认值也是-1，说明没有默认值。可以认为检索到的Id就是默认值。
                // 如果Id有多个，就使用-1为默认值。
                if (departmentId.size() > 1) {
                    // 如果有多个值，默认值使用-1
                    this.checkDepartmentId = checkDepartmentId;
                    this.checkDepartmentName = "所有部门";
                } else {
                    // 如果只有一个值，使用那个值为默认值。
                    this.checkDepartmentId = departmentId.get(0);
                    this.checkDepartmentName = departmentManager.getDepartmentName(this.checkDepartmentId);
                }
            } else {
                // An explicit id is kept even if it matches no row, so no check mark shows until a
                // row is tapped.
                this.checkDepartmentId = checkDepartmentId;
                this.checkDepartmentName = departmentManager.getDepartmentName(checkDepartmentId);
            }


        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Created while the object is being built, so it binds to the constructing thread's Looper.
     * Messages sent from initData are handled only after the constructor returns, which is when
     * the first rows appear.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // [添加前端显示]
                case 101: {
                    // arg1 is the indent for the new rows and obj holds them with their parent row;
                    // children are cached on the parent, then inserted right below it while it is open.
                    Object[] data = (Object[]) msg.obj;
                    List<Departments> departmentses2 = (List<Departments>) data[0];
                    Department parent = (Department) data[1];
                    // Children already cached means an earlier result got here first, for example
                    // after a second quick open; dropping this one avoids duplicate rows.
                    if (parent.childs.size() > 0) {
                        break;
                    }
                    for (Departments departmentse : departmentses2) {
                        Department dp = new Department();
                        dp.Id = departmentse.getID();
                        dp.marginRight = msg.arg1;
                        dp.Name = departmentse.getName();
                        dp.chrildLenth = departmentse.getChildsLength();
                        parent.childs.add(dp);
                    }
                    // If the node was closed before the lookup finished, the children stay cached
                    // and are only inserted the next time it opens.
                    if (parent.childsIsOpen) {
                        // Uses the parent's index at handling time rather than the tapped
                        // position, so rows that shifted in the meantime still put the children
                        // directly below it.
                        departmentses.addAll(departmentses.indexOf(parent) + 1, parent.childs);
                        dAdapter.notifyDataSetChanged();
                    }


                }
                break;
                // [添加前端显示]
                case 102: {
                    // One top-level row per id with no indent; ids the manager cannot resolve are
                    // skipped.
                    List<Integer> departmentId = (List<Integer>) msg.obj;
                    for (Integer id : departmentId) {
                        Departments dep2 = departmentManager.getDepartmentObject(
                                id
                        );
                        if(dep2!=null) {
                            Department dp = new Department();
                            dp.Id = id;
                            dp.Name = dep2.getName();
                            dp.marginRight = 0;
                            dp.isParents = true;
                            dp.chrildLenth = dep2.getChildsLength();
                            LogUtil.e("chrildLenth",dp.chrildLenth+"");

                            departmentses.add(dp);
                        }
                    }

                    dAdapter.notifyDataSetChanged();
                }
                break;

                case 103: {
                    // Builds a single root that starts closed, with every resolved id cached as a
                    // child indented 20. Only the root shows at first, and opening it needs no
                    // lookup.
                    Department department = new Department();
                    department.Id = -1;
                    department.Name = "所有部门";
                    department.marginRight = 0;
                    department.isParents = true;
                    //为了都可以点击showlist
                    department.chrildLenth=10;
                    List<Integer> departmentId = (List<Integer>) msg.obj;
                    LogUtil.e("department", MyApplication.preferences.getString("DepartmentList", ""));

                    for (Integer id : departmentId) {
                        Department dp = new Department();
                        Departments dep2 = departmentManager.getDepartmentObject(
                                id
                        );
                        if (dep2 == null) continue;
                        dp.Id = id;
                        dp.Name = dep2.getName();
                        dp.marginRight = department.marginRight + 20;
                        dp.isParents = false;
                        dp.chrildLenth=dep2.getChildsLength();

                        department.childs.add(dp);
                    }

                    departmentses.add(department);

                    dAdapter.notifyDataSetChanged();
                }
                break;

            }
        }
    };

    /**
     * Type 5 replaces each id with its parent and type 9 replaces the whole list with one fixed
     * id. More than one id then gets the 103 root and a single id gets the 102 rows. Example: type
     * 5 with [21, 35] whose parents are 20 and 30 becomes [20, 30], so a root holds 20 and 30.
     */
    void initData(List<Integer> departmentId) {
        // Must exist before the queued message is handled and before initDialog attaches it to the
        // ListView.
        dAdapter = new DAdapter();
        if (type == 5) {
            for (int i = 0; i < departmentId.size(); i++) {
                departmentId.set(i, departmentManager.getParentID(departmentId.get(i)));
            }
        } else if (type == 9) {
            departmentId.clear();
            departmentId.add(3090);
        }
        LogUtil.e("departmentSize"+departmentId.size());
        if (departmentId.size() > 1) {

            Message msg = new Message();
            msg.what = 103;
            msg.obj = departmentId;
            mHandler.sendMessage(msg);

        } else {
            Message msg = new Message();
            msg.what = 102;
            msg.obj = departmentId;
            mHandler.sendMessage(msg);
        }

        LogUtil.i("checkDepartmentId", checkDepartmentId + "");
        // Runs before the queued message is handled, so the dialog exists while the list is still
        // empty.
        initDialog();

    }

    void initDialog() {
        View mView = LayoutInflater.from(context)
                .inflate(R.layout.department_dialog, null);
        TextView title = (TextView) mView.findViewById(R.id.title);
        title.setText("选择部门");
        ListView mListView = (ListView) mView.findViewById(R.id.p_list);
        mListView.setAdapter(dAdapter);
        dAdapter.notifyDataSetChanged();
        Button mSubmitView = (Button) mView.findViewById(R.id.p_submit);

        Button p_close = (Button) mView.findViewById(R.id.p_close);
        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without it the choice is dropped and the dialog only
                // closes.
                if (submitClickListener != null) {
                    LogUtil.e("checkDepartmentId"+checkDepartmentId);
                    submitClickListener.onclick(checkDepartmentId, checkDepartmentName);
                }
                alertDialog.dismiss();
            }
        });
        p_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Any row can be chosen, including the -1 root.
                checkDepartmentId = departmentses.get(position).Id;
                checkDepartmentName = departmentses.get(position).Name;

                dAdapter.notifyDataSetChanged();
            }
        });
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setIcon(R.color.white);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 此行必须在dialog.show()之前

        alertDialog.setView(mView, -1, -1, 0, -1);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Fires on every dismissal, so after submit the listener gets onclick and then
                // dismiss.
                if (submitClickListener != null) {
                    submitClickListener.dismiss();
                }
            }
        });
    }

    public void show() {
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    private class DAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return departmentses.size();
        }

        @Override
        public Object getItem(int i) {
            return departmentses.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int p, View view, ViewGroup viewGroup) {
            final int position = p;
            final Department department = departmentses.get(p);
            if (view == null) {
                view = LayoutInflater.from(context)
                        .inflate(R.layout.item_department, viewGroup, false);
            }
            TextView mTimeView = (TextView) ViewHolder.get(view,
                    R.id.distributor_name);
            ImageView mCheckBox = (ImageView) ViewHolder.get(view,
                    R.id.distributor_choose);
            ImageView next = (ImageView) ViewHolder.get(view,
                    R.id.distributor_next);
            // The layout params must be LinearLayout.LayoutParams or the cast throws. marginRight
            // goes through DisplayUtil.dip2px and becomes the arrow's left margin, growing by 20
            // per level: a root at 0, a child at 20, a grandchild at 40.
            LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) next.getLayoutParams());
            layoutParams.setMargins(DisplayUtil.dip2px(context, department.marginRight), 0, 0, 0);
            next.setLayoutParams(layoutParams);
            // chrildLenth comes from getChildsLength, so a leaf shows no arrow and cannot be
            // opened from here.
            if (department.chrildLenth == 0) {
                next.setVisibility(View.INVISIBLE);
            } else {
                next.setVisibility(View.VISIBLE);
            }
            mTimeView.setText(department.Name);
            if (department.Id == checkDepartmentId) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.INVISIBLE);
            }

            if (department.childsIsOpen) {
                next.setImageResource(R.drawable.jiantouxia);
            } else {
                next.setImageResource(R.drawable.jiantouright);
            }
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Closing takes cached children and their open descendants off the screen but
                    // keeps the cache for the next opening.
                    if (department.childsIsOpen) {

                        if (department.childs.size() > 0) {

                            removeChilds(department);

                        }
                        department.childsIsOpen = false;
                        dAdapter.notifyDataSetChanged();
                    } else {
                        // Marked open before the lookup so that case 101 inserts the rows when
                        // they arrive.
                        department.childsIsOpen = true;

                        if (department.childs.size() > 0) {
                            departmentses.addAll(position + 1, department.childs);
                            dAdapter.notifyDataSetChanged();
                        } else {
                            // The child lookup runs off the main thread; the node travels in obj
                            // and the child indent in arg1.
                            new Thread() {
                                @Override
                                public void run() {
                                    List<Departments> departments = departmentManager.getChildDepartmentm(department.Id);

                                    Message msg = new Message();
                                    msg.what = 101;
                                    msg.obj = new Object[]{departments, department};
                                    msg.arg1 = department.marginRight + 20;
                                    msg.arg2 = position;
                                    mHandler.sendMessage(msg);

                                }
                            }.start();
                        }
                    }

                }
            });

            return view;
        }
    }

    public void setSubmitClickListener(SubmitClickListener submitClickListener) {
        this.submitClickListener = submitClickListener;
    }

    /**
     * List.remove(Object) relies on equals, which Department does not override, so each node is
     * matched by identity. Nested open nodes are closed too, so reopening a parent shows its
     * descendants collapsed.
     */
    void removeChilds(Department dChilds) {
        List<Department> departments = dChilds.childs;
        for (int i = 0; i < departments.size(); i++) {
            Department department = departments.get(i);
            departmentses.remove(department);
            if (department.childsIsOpen) {
                removeChilds(department);
            }
        }
        dChilds.childsIsOpen = false;
    }

    /**
     * Id, Name and the left indent drive a row; childs caches the next level once fetched;
     * chrildLenth decides whether the arrow shows.
     */
    public class Department {
        int Id;
        String Name;
        int marginRight = 0;
        List<Department> childs = new ArrayList<>();
        boolean isParents, childsIsOpen;
        int chrildLenth;

        boolean hasChild() {
            return childs.size() > 0;
        }

    }

    /**
     * onclick receives the choice when submit is pressed; dismiss is called on every dismissal.
     */
    public interface SubmitClickListener {

        void onclick(int Id, String Name);

        void dismiss();

    }

}
