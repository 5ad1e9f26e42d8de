/*
 * Shows a paged list of customer members, filtered by department, member group and route and
 * sorted by one of four keys, and saves each choice in preferences so it is restored on the next
 * launch. A filter change resets pageIndex to 1 and starts a GetMembersData thread. That thread
 * builds its request with getJson, calls the GetMyMemberList web service and posts the result to
 * mHandler as message 101, which merges the page into mList on the main thread. Routes load in
 * pages of lineSize through getLine, which posts message 104 to fill the route popup; either
 * request posts 103 on failure. Message 102 asks for a location at most once a minute while none
 * is held, and otherwise loads members; the location listener posts 102 again once a fix arrives.
 * pageIndex, lineTag, departmentId, groupID and sortTag are written on the main thread and read by
 * the worker threads when they build a request.
 */
package com.galdalor.ruitian.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.Adapter.ShopListAdapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.Map.LocationUtil;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ClueCustomToast;
import com.galdalor.ruitian.Util.Constant;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.DepartmentsChoese2;
import com.galdalor.ruitian.Util.DisplayUtil;
import com.galdalor.ruitian.Util.GeoHash;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.MemberGroupChoese;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.manager.MemberManager;
import com.galdalor.ruitian.model.MemberLinelist;
import com.galdalor.ruitian.model.Members;
import com.galdalor.ruitian.widget.AutoListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShopActivity extends BaseActivity {
    private ImageView head_ig;
    private TextView hasChoeseRoute;
    private View routeChoese, bm, px, lx,ss;
    private ImageView ig_bm, ig_px, ig_lx;
    private TextView tx_bm, tx_px, tx_lx;
    private AutoListView listView;
    private ShopListAdapter shopListAdapter;
    private DepartmentsChoese2 departmentsChoese2;

    /**
     * Page size for route requests and for the route popup's list; member pages use pageSize
     * instead.
     */
    private int lineSize = 50;
    /**
     * Time of the last location request in milliseconds; it starts at 0, so the first 102 message
     * always starts a location request.
     */
    private long lastGetLocationTime;
    private PopupWindow popupWindow;
    private View content, line1;
    private AutoListView listView_line;
    private boolean isUpdataRoute = false;
    private BaseAdapter lineAdapter;
    private List<MemberLinelist> route = new ArrayList<>();
    private int lineIndex;
    /**
     * Id of the chosen route, or -1 when none is chosen; getJson sends Line_ID only when it is not
     * -1.
     */
    public int lineTag = -1;
    /**
     * Index into route of the highlighted route, or -1 when none is chosen; it is kept in
     * preferences under CHOESE_LINE_POSITION.
     */
    private int choeseLinePositio = 0;
    /**
     * Static, so a fix received by one instance is seen by every later instance, and their 102
     * messages skip the location request.
     */
    public static BDLocation bdLocation;
    private List<Members> mList = new ArrayList<Members>();
    private int groupID;

    private final int pageSize = 20;
    private int pageIndex = 1;
    private int sortTag = 0, departmentId;
    private ImageView create_customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        TranslucentUtils.setColor(this);
        // initView must run before initEvents, because the listeners there use popupWindow,
        // departmentsChoese2 and the views that initView sets up.
        initView();
        initEvents();
    }
    void initView()
    {
        head_ig = (ImageView)findViewById(R.id.head_ig);
        hasChoeseRoute =(TextView) findViewById(R.id.haschoeseroute);
        routeChoese =findViewById(R.id.route_choese);
        listView = (AutoListView) findViewById(R.id.shop_list);
        create_customer =(ImageView)findViewById(R.id.create_customer);

        bm = findViewById(R.id.bm);
        px = findViewById(R.id.px);
        lx = findViewById(R.id.lx);
        ss=findViewById(R.id.ss);

        line1 = findViewById(R.id.line1);
        tx_bm = (TextView)findViewById(R.id.tx_bm);
        tx_px = (TextView)findViewById(R.id.tx_px);
        tx_lx = (TextView)findViewById(R.id.tx_lx);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int dm_width = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        // Splits the width left after a 60 dp margin into three header labels and subtracts 13 dp
        // from each; with dip2px(60) as 180 and dip2px(13) as 39, a 1080-pixel screen gives (1080
        // - 180) / 3 - 39 = 261 pixels per label.
        dm_width = (dm_width - DisplayUtil.dip2px(this, 60)) / 3 - DisplayUtil.dip2px(this, 13);
        tx_bm.setMaxWidth(dm_width);
        tx_px.setMaxWidth(dm_width);
        tx_lx.setMaxWidth(dm_width);
        ig_bm=(ImageView)findViewById(R.id.ig_bm);
        ig_px=(ImageView)findViewById(R.id.ig_px);
        ig_lx=(ImageView)findViewById(R.id.ig_lx);

        content =findViewById(R.id.content);

        // -2 marks that no department was ever saved and becomes -1, which means all departments:
        // the label reads 所有部门 and requests send the whole saved DepartmentList. Any saved value,
        // including -1, is used as it is.
        int di = preferences.getInt(Constant.CHOESE_DEPARTMENTID, -2);
        choeseLinePositio  = preferences.getInt(Constant.CHOESE_LINE_POSITION,-1);
        if (di == -2) {
            departmentId = -1;
        } else {
            departmentId = di;
        }
        LogUtil.e("departmentId","" + departmentId);
        if(departmentId== -1) tx_bm.setText("所有部门");
        else tx_bm.setText(DepartmentManager.getInstance(context).getDepartmentName(departmentId));
        // Group 0 means no group filter, because getJson adds GroupList only for a non-zero
        // groupID.
        groupID = preferences.getInt(Constant.CHOESE_GROUPID, 0);
        tx_lx.setText(MemberManager.getInstance(context).getGroupName(groupID));
        sortTag = preferences.getInt(Constant.CHOESE_SORTID, 0);
        // Sort ids 0 to 3 map to customer number, nearby location, visit time and visit count; any
        // other saved value leaves the label unchanged.
        if (sortTag == 0) {
            tx_px.setText("客户编号");
        } else if (sortTag == 1) {
            tx_px.setText("附近位置");
        } else if (sortTag == 2) {
            tx_px.setText("拜访时间");
        } else if (sortTag == 3) {
            tx_px.setText("拜访次数");
        }
        // departmentId must be set before this call, because getLine reads it. The route reply is
        // handled on the main thread after onCreate returns, so lineAdapter exists by the time
        // message 104 is handled.
        initPoPuWindow();

        initData();


    }
    void initData(){
        // DepartmentList holds comma-separated ids; an entry that fails to parse is skipped. For
        // example "3,7,x" gives [3, 7], and an empty string gives an empty list.
        String dp = MyApplication.preferences.getString("DepartmentList", "");
        List<Integer> list = new ArrayList<Integer>();

        String[] dps = dp.split(",");

        for (int i = 0; i < dps.length; i++) {
            try {
                list.add(Integer.parseInt(dps[i]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        departmentsChoese2 = new DepartmentsChoese2(this, list, departmentId);

        // A new department clears the route choice both in memory and in preferences, because
        // routes are loaded per department. lineIndex is set to 1 so the reloaded routes replace
        // the old ones in message 104. Members are then reloaded through GetMembersData directly,
        // without the location check of message 102.
        departmentsChoese2.setSubmitClickListener(new DepartmentsChoese2.SubmitClickListener() {
            @Override
            public void onclick(int department_Id, String departmentName) {
                departmentId = department_Id;
                preferences.edit().putInt(Constant.CHOESE_DEPARTMENTID, departmentId).commit();
                pageIndex = 1;
                lineTag = -1;
                lineIndex = 1;
                choeseLinePositio = -1;
                preferences.edit().putInt(Constant.CHOESE_LINE_POSITION, -1).commit();
                hasChoeseRoute.setText("请选择路线");

                getLine(lineIndex);
                tx_bm.setText(departmentName);
                new GetMembersData().start();
            }

            @Override
            public void dismiss() {
                tx_bm.setTextColor(getResources().getColor(R.color.gray));
                ig_bm.setImageResource(R.drawable.jiantouxia);
            }
        });
        // The list is told the member page size, and the adapter wraps mList itself, so the
        // handler's changes to mList appear after notifyDataSetChanged.
        listView.setPageSize(pageSize);
        mList.clear();
        shopListAdapter=new ShopListAdapter(this,mList);
        listView.setAdapter(shopListAdapter);
        // Starts the first member load through the location check, so that a first launch can
        // request a fix before loading.
        mHandler.sendEmptyMessage(102);
    }

    void initEvents()
    {
        head_ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        routeChoese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below API 24 the route popup drops 20 pixels under the header. From API 24 it is
                // placed at the header's screen position plus its height plus 20 pixels.
                if (Build.VERSION.SDK_INT < 24) {
                    popupWindow.showAsDropDown(view, 0, 20);
                } else {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, view.getHeight() + y + 20);
                }
            }
        });
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes the handler clear mList before adding, so a pull-to-refresh
                // replaces the rows instead of appending them.
                pageIndex = 1;
                mHandler.sendEmptyMessage(102);
            }
        });
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // The next page is appended by message 101. A reply whose page no longer matches
                // pageIndex is dropped there.
                pageIndex++;
                mHandler.sendEmptyMessage(102);
            }
        });
        bm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("department_Id", "" + departmentId);
                // The blue text and the alternate arrow mark the open selector; each dialog's
                // dismiss callback restores the gray text and the down arrow.
                tx_bm.setTextColor(Color.parseColor("#FF47A9EB"));
                ig_bm.setImageResource(R.drawable.jiantouxia2);
                departmentsChoese2.show();

            }
        });
        lx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tx_lx.setTextColor(Color.parseColor("#FF47A9EB"));
                ig_lx.setImageResource(R.drawable.jiantouxia2);
                // A new group dialog is built on every click and seeded with the current groupID.
                // Its submit callback saves the choice, resets to page 1 and reloads the members.
                new MemberGroupChoese(ShopActivity.this, groupID) {
                    @Override
                    public void submit(int gId, String group_name) {
                        groupID = gId;
                        preferences.edit().putInt(Constant.CHOESE_GROUPID, groupID).commit();
                        pageIndex = 1;
                        tx_lx.setText(group_name);
                        new GetMembersData().start();
                    }

                    @Override
                    public void dismissListener() {
                        tx_lx.setTextColor(getResources().getColor(R.color.gray));
                        ig_lx.setImageResource(R.drawable.jiantouxia);
                    }
                }.showDialog();
            }
        });
        px.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tx_px.setTextColor(Color.parseColor("#FF47A9EB"));
                ig_px.setImageResource(R.drawable.jiantouxia2);
                initPopupWindow2();

            }
        });

        ss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current route, department, group and sort to the search screen so it
                // can search with the same filters.
                Intent intent = new Intent(ShopActivity.this,Serch.class);
                intent.putExtra("lineTag",lineTag);
                intent.putExtra("departmentId",departmentId);
                intent.putExtra("groupID",groupID);
                intent.putExtra("sortTag",sortTag);
                ShopActivity.this.startActivity(intent);
            }
        });

        create_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShopActivity.this,CustomerInfoActivity.class);
                // Opens the customer form with request code 1.
                startActivityForResult(intent,1);
            }
        });

    }
    void initPoPuWindow() {
        // Starts from an empty route list at page 1. getLine fills the list asynchronously through
        // message 104.
        route.clear();
        lineIndex = 1;
        getLine(lineIndex);
        choeseLinePositio=preferences.getInt(Constant.CHOESE_LINE_POSITION,-1);
        hasChoeseRoute.setText("请选择客户");
        View view = LayoutInflater.from(this).inflate(R.layout.popu_mainactivity, null);
        listView_line =(AutoListView) view.findViewById(R.id.popu_list);
        listView_line.setPageSize(lineSize);
        // Adapter over route. Each row is inflated anew and styled by setItemColor from its index
        // i.
        lineAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return route.size();
            }

            @Override
            public Object getItem(int i) {
                return route.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                View view1 = LayoutInflater.from(ShopActivity.this).inflate(R.layout.item_routechoese, null);
                TextView textView = (TextView) view1.findViewById(R.id.route_choese_tv);
                setItemColor(textView,i);
                textView.setText(route.get(i).getName());
                return view1;
            }
        };
        listView_line.setAdapter(lineAdapter);
        listView_line.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // List positions run one ahead of route, so position i maps to route.get(i - 1).
                // Positions 0 and route.size() + 1 are ignored, and every other position is read
                // as a route entry.
                if (i != 0 && i != route.size()+1) {
                    TextView textView = (TextView) view.findViewById(R.id.route_choese_tv);
                    // When the clicked position differs from the stored index, the clicked row
                    // first gets the plain background for the stored index's place in the list:
                    // first, last, only or middle.
                    if (i != choeseLinePositio) {
                        if(route.size()>1&&choeseLinePositio==0)
                            textView.setBackgroundResource(R.drawable.listview_item1);
                        else if(route.size()>1&&choeseLinePositio==route.size()-1)
                            textView.setBackgroundResource(R.drawable.listview_item3);
                        else if(route.size()==1)
                            textView.setBackgroundResource(R.drawable.listview_item0);
                        else if(route.size()>1&&choeseLinePositio!=0&&choeseLinePositio!=route.size()-1) {
                            textView.setBackgroundResource(R.drawable.listview_item0);
                        }
                    }
                    // setItemColor runs before choeseLinePositio is updated, so it compares i - 1
                    // with the previous selection.
                    setItemColor(textView,i-1);
                    // Saves the chosen index and the route id, then reloads page 1 through message
                    // 102. lineTag makes getJson add Line_ID to the request.
                    choeseLinePositio = i-1;
                    hasChoeseRoute.setText(route.get(i-1).getName());
                    preferences.edit().putInt(Constant.CHOESE_LINE_POSITION, choeseLinePositio).commit();
                    lineTag = route.get(i-1).getId();
                    pageIndex = 1;
                    mHandler.sendEmptyMessage(102);
                    popupWindow.dismiss();
                }
            }
        });
        // Focusable popup. A background drawable together with setOutsideTouchable lets a touch
        // outside the popup close it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        listView_line.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes message 104 clear route before adding, so a refresh replaces the
                // route list.
                lineIndex = 1;
                getLine(lineIndex);
            }
        });
        listView_line.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Asks for the next page of routes. Message 104 appends it, because lineIndex is
                // no longer 1.
                lineIndex ++;
                getLine(lineIndex);
            }
        });

    }
    /**
     * Picks a row background from the row's place among the routes: the first row, the last row,
     * the only row, or a middle row with a plain color. The selected row gets the _1 drawable or
     * the darker color. For example, with three routes and the second one selected, index 0 gets
     * listview_item1, index 1 gets #d0d0d2 and index 2 gets listview_item3.
     */
    void setItemColor(TextView textView,int i) {
        if(route.size()>1&&i==0) {
            if(choeseLinePositio==i)
                textView.setBackgroundResource(R.drawable.listview_item1_1);
            else
                textView.setBackgroundResource(R.drawable.listview_item1);
        }else if(route.size()>1&&i==route.size()-1) {
            if(choeseLinePositio==i)
                textView.setBackgroundResource(R.drawable.listview_item3_1);
            else textView.setBackgroundResource(R.drawable.listview_item3);
        }else if(route.size()==1) {
            if(choeseLinePositio==i)
                textView.setBackgroundResource(R.drawable.listview_item0_1);
            else
                textView.setBackgroundResource(R.drawable.listview_item0);
        }else if(route.size()>1&&i!=0&&i!=route.size()-1) {
            if(choeseLinePositio==i){
                textView.setBackgroundColor(Color.parseColor("#d0d0d2"));
            }
            else{
                textView.setBackgroundColor(Color.parseColor("#efeff4"));
            }
        }
    }
    /**
     * Builds a new full-screen sort popup on each call and keeps it in a local variable. The
     * current sort is highlighted, and choosing an option saves it, reloads page 1 and closes the
     * popup.
     */
    void initPopupWindow2() {
        final PopupWindow popupWindow;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_xianlupaixu, null);
        final TextView khbh = (TextView) view.findViewById(R.id.khbh);
        final TextView fjwz = (TextView) view.findViewById(R.id.fjwz);
        final TextView bfsj = (TextView) view.findViewById(R.id.bfsj);
        final TextView bfcs = (TextView) view.findViewById(R.id.bfcs);
        final View gou_khbh = view.findViewById(R.id.gou_khbh);
        final View gou_fjwz = view.findViewById(R.id.gou_fjwz);
        final View gou_bfsj = view.findViewById(R.id.gou_bfsj);
        final View gou_bfcs = view.findViewById(R.id.gou_bfcs);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Whether the popup closes by a choice or by a touch outside, this restores the gray text
        // and the down arrow on the sort label.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tx_px.setTextColor(getResources().getColor(R.color.gray));
                ig_px.setImageResource(R.drawable.jiantouxia);
            }
        });
        // Only ids 0 to 3 are highlighted; any other sortTag leaves every option plain.
        switch (sortTag) {
            case 0:
                khbh.setTextColor(Color.parseColor("#FF47A9EB"));
                gou_khbh.setVisibility(View.VISIBLE);
                break;
            case 1:
                fjwz.setTextColor(Color.parseColor("#FF47A9EB"));
                gou_fjwz.setVisibility(View.VISIBLE);
                break;
            case 2:
                bfsj.setTextColor(Color.parseColor("#FF47A9EB"));
                gou_bfsj.setVisibility(View.VISIBLE);
                break;
            case 3:
                bfcs.setTextColor(Color.parseColor("#FF47A9EB"));
                gou_bfcs.setVisibility(View.VISIBLE);
                break;
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the old option's highlight while sortTag still holds the old value,
                // before the switch below overwrites it.
                switch (sortTag) {
                    case 0:
                        khbh.setTextColor(Color.parseColor("#000000"));
                        gou_khbh.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        fjwz.setTextColor(Color.parseColor("#000000"));
                        gou_fjwz.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        bfsj.setTextColor(Color.parseColor("#000000"));
                        gou_bfsj.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        bfcs.setTextColor(Color.parseColor("#000000"));
                        gou_bfcs.setVisibility(View.INVISIBLE);
                        break;
                }
                switch (view.getId()) {
                    case R.id.khbh: {
                        sortTag = 0;
                        khbh.setTextColor(Color.parseColor("#FF47A9EB"));
                        gou_khbh.setVisibility(View.VISIBLE);
                        tx_px.setText("客户编号");
                        break;
                    }
                    case R.id.fjwz: {
                        sortTag = 1;
                        fjwz.setTextColor(Color.parseColor("#FF47A9EB"));
                        gou_fjwz.setVisibility(View.VISIBLE);
                        tx_px.setText("附近位置");
                        break;
                    }
                    case R.id.bfsj: {
                        sortTag = 2;
                        bfsj.setTextColor(Color.parseColor("#FF47A9EB"));
                        gou_bfsj.setVisibility(View.VISIBLE);
                        tx_px.setText("拜访时间");
                        break;
                    }
                    case R.id.bfcs: {
                        sortTag = 3;
                        bfcs.setTextColor(Color.parseColor("#FF47A9EB"));
                        gou_bfcs.setVisibility(View.VISIBLE);
                        tx_px.setText("拜访次数");
                        break;
                    }
                }
                // The new sort is saved and members reload from page 1 straight away, without the
                // location check of message 102.
                pageIndex = 1;
                preferences.edit().putInt(Constant.CHOESE_SORTID, sortTag).commit();
                new GetMembersData().start();
                popupWindow.dismiss();
            }
        };
        // A touch on the popup's backdrop, outside the four options, closes the popup without
        // changing the sort.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        khbh.setOnClickListener(onClickListener);
        fjwz.setOnClickListener(onClickListener);
        bfsj.setOnClickListener(onClickListener);
        bfcs.setOnClickListener(onClickListener);
        
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true); // 设置点击popupWindow以外的屏幕区域可取消popupWindow
        popupWindow.setFocusable(true);
        // Below API 24 the popup drops under line1. From API 24 it is placed at line1's screen
        // position, shifted down by its height.
        if (Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(line1);
        } else {
            int[] location = new int[2];
            line1.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            popupWindow.showAtLocation(line1, Gravity.NO_GRAVITY, x, line1.getHeight()+y);
        }
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void backgroundAlpha(float bgAlpha) {
        // Maps a fraction from 0 to 1 onto an alpha from 0 to 255. For example, 0.5 gives (int)
        // 127.5, which is 127.
        content.getBackground().setAlpha((int) (255*bgAlpha));
    }

    @Override
    public void onBackPressed() {

        ShopActivity.super.onBackPressed();

    }

    /**
     * On the first fix this stores the location and posts 102. Because bdLocation is now set, that
     * message loads members instead of asking for a location again. Location updates are stopped
     * after this fix.
     */
    private BDLocationListener mLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation arg0) {
            bdLocation = arg0;

            L.e("arg地址 = " + bdLocation.getAddrStr());
            mHandler.sendEmptyMessage(102);
            LocationUtil.stopLocation();
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };
    /**
     * Created on the main thread, so every message is handled there, and mList, route and the
     * views are changed only on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<Members> list;
            switch (msg.what) {
                case 101:
                    // arg1 is the page the reply was requested for; a reply for a page other than
                    // the current one is dropped. Page 1 replaces the list and any later page
                    // appends. A refresh or a filter change must reset pageIndex to 1 first, or
                    // the old rows stay in the list.
                    if (msg.arg1 != pageIndex) {
                        break;
                    }
                    if (msg.arg1 == 1) {
                        mList.clear();
                    }
                    list = (List<Members>) msg.obj;
                    mList.addAll(list);
                    listView.setResultSize(list.size());
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    shopListAdapter.notifyDataSetChanged();

                    break;
                case 102:
                    // without a location, request one at most once a minute; otherwise load the members
                    if (bdLocation == null && System.currentTimeMillis() - lastGetLocationTime > 1000 * 60) {
                        LocationUtil.startLocation(ShopActivity.this, mLocationListener);
                        lastGetLocationTime = System.currentTimeMillis();
                    } else {
                        new GetMembersData().start();
                    }

                    break;
                case 103: {
                    // Shows the same toast whichever request failed. It ends the loading state of
                    // both lists, because the failure may come from the member request or the
                    // route request.
                    showCustomToast("网络错误", false);
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    listView_line.onRefreshComplete();
                    listView_line.onLoadComplete();
                }break;
                case 104:
                    // Page 1 replaces the routes and any later page appends. There is no page
                    // check here, so a reply is merged using whatever lineIndex holds when it
                    // arrives.
                    if (lineIndex == 1) {
                        route.clear();
                    }
                    List<MemberLinelist>li=(List<MemberLinelist>)msg.obj;
                    route.addAll(li);
                    listView_line.setResultSize(li.size());
                    listView_line.onLoadComplete();
                    listView_line.onRefreshComplete();
                    lineAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Serializes the member filters into the request body. A route, a group and keywords are added
     * only when set, and a geohash only when sorting by location with a location that has a
     * non-empty address. departmentId -1 sends the whole saved DepartmentList; any other value
     * sends that single id.
     */
    String getJson(String keywords, boolean isDepartment, int pageIndex, int pageSize, String sort) {
        ZJRequest zjRequest = new ZJRequest<>();
        if (lineTag != -1)
            zjRequest.setLine_ID(lineTag);
        zjRequest.setCompany_ID(preferences.getInt("comp_id", 1541));
        if(departmentId== -1)
            zjRequest.setDepartmentList(preferences.getString("DepartmentList", ""));
        else
            zjRequest.setDepartmentList(""+departmentId);
        zjRequest.setManagerType(MyApplication.preferences.getString("Save_type", "0"));
        if(MyApplication.preferences.getString("Save_type", "0").equals("1"))
        {

        }
        zjRequest.setManager_ID(preferences.getInt("galdalor_uid", 0));
        if (groupID != 0)
            zjRequest.setGroupList("" + groupID);
        zjRequest.setSort(sort);
        // Only sort 1, nearby location, sends the position. For example, with a fix and sortTag 1,
        // the latitude and longitude are encoded as a base-32 geohash string; with sortTag 2 no
        // position is sent.
        if (bdLocation != null && bdLocation.getAddrStr() != null && !bdLocation.getAddrStr().isEmpty() && sortTag == 1) {
            GeoHash geoHash1 =new GeoHash(bdLocation.getLatitude(),bdLocation.getLongitude());
            String geohash = geoHash1.getGeoHashBase32();
            zjRequest.setGeoHash(geohash);
        }
        if (keywords != null && !keywords.isEmpty()) {
            zjRequest.setKeywords(keywords);
        }
        zjRequest.setPageIndex(pageIndex);
        zjRequest.setPageSize(pageSize);
        String json = JsonUtil.toJson(zjRequest);
        return json;
    }

    @Override
    public void showCustomToast(String message, boolean isSuccess) {
        // Picks the success or warning icon for the toast from isSuccess.
        if (isSuccess)
            ClueCustomToast.showToast(this, R.mipmap.toast_sucess, message);
        else
            ClueCustomToast.showToast(this, R.mipmap.toast_warn, message);

    }

    class GetMembersData extends Thread {
        @Override
        public void run() {
            super.run();
            String sort = "";
            // Maps sortTag to the sort column name sent in the request; any other sortTag sends an
            // empty sort.
            if(sortTag==0) {
                sort = " Sequence ";
            }
            else if(sortTag==1) {
                sort = " GeoHash ";
            }
            else if(sortTag==2) sort = " VisitTime ";
            else if(sortTag == 3)  sort = " VisitNum  ";
            String json ;
            // pageIndex is read once, so the request and the reply's arg1 carry the same page. If
            // the user loads page 2 and then refreshes, pageIndex becomes 1 and the page-2 reply
            // is dropped by message 101.
            final int page = pageIndex;
            if(MyApplication.preferences.getString("Save_type", "0").equals("1")) {
                json = getJson(null, false, page, pageSize, sort);
            }else{
                json = getJson(null,true,page,pageSize,sort);
            }
            LogUtil.e("memberjson",json);

            String memberList = DataUtil.callWebService("GetMyMemberList", json);
            LogUtil.e("memberList",memberList);
            // A null reply, a reply that does not parse, and a non-zero code all post 103; only
            // code 0 posts 101 with the results.
            if (memberList != null) {
                Type type = new TypeToken<ZJResponse<Members>>() {
                }.getType();
                ZJResponse<Members> zjResponse = JsonUtil.fromJson(memberList, type);
                if (zjResponse != null && zjResponse.getCode() == 0) {
                    List<Members> departments = zjResponse.getResults();
                    Message msg = new Message();
                    msg.what = 101;
                    msg.arg1 = page;
                    msg.obj = departments;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(103);
                }
            } else {
                mHandler.sendEmptyMessage(103);
            }
        }
    }

    class GetMembers extends Thread {
        @Override
        public void run() {
            super.run();
            List<Members> list;
            // Reads members from MemberManager instead of the web service: by department when no
            // route is chosen, and by route otherwise. It then posts 101 tagged with the pageIndex
            // current when the post is made.
            if (lineTag == -1) {
                MemberManager memberManager = MemberManager.getInstance(ShopActivity.this);
                if(MyApplication.preferences.getString("Save_type", "0").equals("1")){
                    list = memberManager.getMembersForDID( departmentId,groupID , sortTag,pageIndex , pageSize);
                }else{
                    list = memberManager.getMembersForDID( departmentId,groupID , sortTag,pageIndex , pageSize);
                }

            }
            else {
                list = MemberManager.getInstance(ShopActivity.this).getMembersByLine(departmentId, groupID, sortTag, lineTag, pageIndex, pageSize);
            }
            Message msg = new Message();
            msg.what = 101;
            msg.arg1 = pageIndex;
            msg.obj = list;
            mHandler.sendMessage(msg);
        }
    }

    //路线信息
    private void getLine(int i) {
        // Builds the route request for page i with lineSize rows, then calls GetMyMemberLineList
        // on a new thread. Code 0 posts 104 with the routes; a non-zero code or any exception,
        // including a reply that does not parse, posts 103. A null reply posts nothing.
        ZJRequest zjRequest=new ZJRequest();
        zjRequest.setCompany_ID(MyApplication.getInstance().getSharedPreferences().getInt("comp_id", 1541));
        zjRequest.setManager_ID(preferences.getInt("galdalor_uid",0));
        if(departmentId== -1)
            zjRequest.setDepartmentList(preferences.getString("DepartmentList", ""));
        else
            zjRequest.setDepartmentList(""+departmentId);
        zjRequest.setManagerType(MyApplication.preferences.getString("Save_type", "0"));
        zjRequest.setPageIndex(i);
        zjRequest.setPageSize(lineSize);
        final String json= JsonUtil.toJson(zjRequest);
        LogUtil.e("(获取路线)json:",json);
        new Thread(){
            @Override
            public void run() {
                // One Message is filled with whichever outcome happens. For a 103, obj holds the
                // service's description or the exception text, which the handler does not show.
                Message message=new Message();
                try {
                    String jsonString= DataUtil.callWebService("GetMyMemberLineList",json);
                    LogUtil.e("(获取路线)jsonString:",jsonString);
                    if(jsonString!=null){
                        Type type=new TypeToken<ZJResponse<MemberLinelist>>(){}.getType();
                        ZJResponse<MemberLinelist>zjResponse=JsonUtil.fromJson(jsonString,type);
                        if(zjResponse.getCode()==0){
                            List<MemberLinelist> list=zjResponse.getResults();
                            message.what=104;
                            message.obj=list;
                            mHandler.sendMessage(message);
                        }else {
                            message.what=103;
                            message.obj=zjResponse.getDesc();
                            mHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what=103;
                    message.obj=e.toString();
                    mHandler.sendMessage(message);
                }
            }
        }.start();

    }

}
