/*
 * Presents an alert dialog that lists areas fetched from the GetAreaList web service and lets the
 * user drill down one level at a time. show() loads the root areas with ParentID 0. The confirm
 * button either requests the children of the selected area or, for an area with no children,
 * closes the dialog and reports the slash-separated name path built so far. The shared list backs
 * the adapter, and selectAreaModel is read by both the click handlers and the adapter. Loading and
 * error feedback go through the optional CallBack.
 */
package com.galdalor.ruitian.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.Util.webServiceHelp;
import com.galdalor.ruitian.model.AreaModel;

import java.util.ArrayList;
import java.util.List;

public class AreaChoeseDialog {


    private AlertDialog alertDialog;

    private List<AreaModel> list = new ArrayList<>();
    private TextView title;
    private RecyclerView recyclerView;

    private CallBack callBack;
    private Adapter adapter;
    private webServiceHelp webService;
    /**
     * Slash-joined names of the areas confirmed so far; it starts over whenever a root area
     * (ParentID 0) is confirmed.
     */
    private String path;
    /**
     * Currently highlighted area, or null; it is cleared on every successful reload, so it always
     * refers to an item of the current list.
     */
    private AreaModel selectAreaModel;

    /**
     * Hooks supplied by the caller; every use is null-checked, so setting one is optional, but it
     * must be set before show() for the first loading message to appear.
     */
    public interface CallBack {
        void showLoading(String str);

        void dismisLoading();

        void showError(String str);

        void success(String path,AreaModel areaModel);
    }

    /**
     * Builds the service helper once; each later start(json) call delivers its result to the
     * listener below, which replaces the whole list rather than appending to it.
     */
    private void initNet() {
        webService = new webServiceHelp<AreaModel>("GetAreaList", new TypeToken<ZJResponse<AreaModel>>() {
        }.getType());
        webService.setOnServiceCallBack(new webServiceHelp.OnServiceCallBack<AreaModel>() {
            @Override
            public void onServiceCallBack(boolean haveCallBack, ZJResponse<AreaModel> zjResponse) {
                // Loading is dismissed first for every outcome, success or failure.
                if (callBack != null) {
                    callBack.dismisLoading();
                }
                if (haveCallBack) {
                    // Code 0 counts as success; any other code surfaces the server's description
                    // text.
                    if (zjResponse.getCode() == 0) {
                        list.clear();
                        list.addAll(zjResponse.getResults());
                        // The old selection belongs to the previous level, so it is dropped
                        // together with the old rows.
                        selectAreaModel = null;
                        adapter.notifyDataSetChanged();
                    } else {
                        if (callBack != null) {
                            callBack.showError(zjResponse.getDesc());
                        }
                    }
                } else {
                    if (callBack != null) {
                        callBack.showError("获取数据失败");
                    }
                }
            }
        });
    }

    public AreaChoeseDialog(final Context context) {
        initNet();
        // Passing zero spacing to setView lets the inflated layout fill the dialog edge to edge.
        View view = LayoutInflater.from(context).inflate(R.layout.alertdialog_address2, null);
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(view, 0, 0, 0, 0);
        title = (TextView) view.findViewById(R.id.title);
        ImageView cacel = (ImageView) view.findViewById(R.id.cancle);
        cacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_area);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter holds this same list instance, so later clear/addAll calls on list are what
        // it displays.
        adapter = new Adapter(list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the selected row again deselects it; identity comparison works because
                // the selection is always taken from the current list.
                if (list.get(position) == selectAreaModel) {
                    selectAreaModel = null;
                } else {
                    selectAreaModel = list.get(position);
                }
                // Redraws every row so the previous highlight is cleared as well.
                adapter.notifyDataSetChanged();
            }
        });
        final View enter = view.findViewById(R.id.enter);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAreaModel == null) {
                    if (callBack != null) {
                        callBack.showError("请先选择区域");
                    }
                } else {
                    // A root area starts a new path, and deeper areas append to the path from
                    // earlier confirms; for example, confirming root A and then its child B yields
                    // "A/B".
                    if (selectAreaModel.getParentID() == 0) {
                        path =  selectAreaModel.getName();
                    } else {
                        path = path + "/" + selectAreaModel.getName();
                    }
                    // A leaf ends the drill-down: the dialog closes and the caller receives the
                    // full path and the leaf model.
                    if (selectAreaModel.getChildsLength() == 0) {
                        alertDialog.dismiss();
                        if (callBack != null) {
                            callBack.success(path, selectAreaModel);
                        }
                    } else {
                        // Otherwise the children of the selected area are requested as
                        // {"ParentID":<ID>}; the response replaces the list and clears the
                        // selection.
                        String json = "{\"ParentID\":";
                        if (selectAreaModel == null) {
                            json = json + "0}";
                        } else {
                            json = json + selectAreaModel.getID() + "}";
                        }
                        if (callBack != null) {
                            callBack.showLoading("");
                        }
                        webService.start(json);
                    }

                }
            }
        });
    }

    /**
     * Opens the dialog and restarts at the top level. The selection and rows are cleared before
     * the root request with ParentID 0 is sent, so stale rows never show while it loads. Does
     * nothing if the dialog was not built.
     */
    public void show() {
        if (alertDialog != null) {
            alertDialog.show();
            selectAreaModel = null;
            list.clear();
            adapter.notifyDataSetChanged();
            String json = "{\"ParentID\":0}";
            if (callBack != null) {
                callBack.showLoading("");
            }
            webService.start(json);
        }
    }


    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }


    /**
     * Declared as an inner class so that rows can read the dialog's current selection.
     */
    public class Adapter extends BaseQuickAdapter<AreaModel, BaseViewHolder> {


        public Adapter(@Nullable List<AreaModel> data) {
            super(R.layout.list_shengshi, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AreaModel item) {
            // Here the selection is matched by ID, and the img view on each row is toggled by
            // whether that row is the chosen area; tv always shows the name.
            if (selectAreaModel != null && selectAreaModel.getID().equals(item.getID())) {
                helper.setGone(R.id.img, true);
            } else {
                helper.setGone(R.id.img, false);
            }
            helper.setText(R.id.tv, item.getName());
        }
    }
}
