/*
 * Drives the work home tab: it inflates the layout, wires each tile to the screen it opens, and
 * fills three live areas from the network, namely a rotating ad pager, today's team counters and a
 * weather box. Each fetch runs off the main thread, using a plain Thread for the web-service calls
 * and an OkHttp callback for weather. Each one hands its result to mHandler by message number, and
 * the handler makes the view updates that come from those fetches. Shared state is list and urls
 * for the pager, todayNumModel for the counters and SourceUrl for the ad link. onCreateView builds
 * the pager at once from whatever list holds and rebuilds it when message 0 arrives. Each onResume
 * posts message 1, which sets the greeting and then starts the count fetch, and it also requests
 * the weather.
 */
package com.galdalor.ruitian.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.Businesstrip.BusinessTripList;
import com.galdalor.ruitian.ChatWebview;
import com.galdalor.ruitian.MainNewActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Summary.MainSummaryActivity;
import com.galdalor.ruitian.Util.AdViewpagerUtil;
import com.galdalor.ruitian.Util.CityCodeFromCityName;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.OosUtils;
import com.galdalor.ruitian.Util.WebHelp;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.activity.BaobiaoActivity_2;
import com.galdalor.ruitian.activity.BaobiaoPushilvActivity2;
import com.galdalor.ruitian.activity.BaobiaoTongjiActivity;
import com.galdalor.ruitian.activity.LineListActivity;
import com.galdalor.ruitian.activity.MainApproval;
import com.galdalor.ruitian.activity.MainInformation;
import com.galdalor.ruitian.activity.OnlineActivity;
import com.galdalor.ruitian.activity.PinglvBiaoActivity;
import com.galdalor.ruitian.activity.PurchaseOrderActivity;
import com.galdalor.ruitian.activity.ShopActivity;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.model.Managers;
import com.galdalor.ruitian.model.OfficeMainDataList;
import com.galdalor.ruitian.model.TodayNumModel;
import com.galdalor.ruitian.model.Weather;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParserException;

public class WorkFragment extends Fragment {
    private ImageView topRightButton;
    private Managers managers;
    private TextView kc, kx, bf, jc, jx, bt, rb, dd, pl, xl, sp, gg, title1, title2;//库存销量铺货竞争拜访日报订单评率
    private LinearLayout online;
    private TextView kehu_num, jinri_num, tuandui_num, zaixian_num, weather, wd, cc, kpsl, jpsl;
    /**
     * Written by the getNum thread just before it sends message 3, then read by the handler to
     * fill the four header counters.
     */
    private TodayNumModel todayNumModel;
    private ViewPager viewPager;
    private LinearLayout lydots;
    private AdViewpagerUtil adViewpagerUtil;    //优略图
    /**
     * Image URLs for the pager, rebuilt on every InitViewPager call; it holds one entry per ad, or
     * the single placeholder "default" when there are none.
     */
    private List<String> urls;
    /**
     * Ads backing the pager, starting empty; message 0 replaces the object, and the click listener
     * indexes into it by page position.
     */
    private List<OfficeMainDataList> list = new ArrayList<OfficeMainDataList>();
    private Timer timer;
    private TimerTask task;
    private DepartmentManager departmentManager;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment and handleMessage runs there. The codes are 0 for ads, 1 for the greeting and count
     * refresh, 2 for toast text, 3 for the counters and 101 for weather.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    list.clear();
                    list = (List<OfficeMainDataList>) msg.obj;
                    InitViewPager();
                    break;
                case 1:
                    Calendar c = Calendar.getInstance();
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    L.e("hour:" + c.get(Calendar.HOUR_OF_DAY));
                    // Picks the greeting by hour of day: 5–8 morning, 9–11 forenoon, 12–13 noon,
                    // 14–17 afternoon, and every other hour (18–23 and 0–4) evening. For example,
                    // hour 12 fails the first two tests and meets 11 < 12 < 14, so the noon text
                    // is shown.
                    if (hour > 4 && hour < 9) {
                        title1.setText("早上好，");
                    } else if (hour > 8 && hour < 12) {
                        title1.setText("上午好，");
                    } else if (hour > 11 && hour < 14) {
                        title1.setText("中午好，");
                    } else if (hour > 13 && hour < 18) {
                        title1.setText("下午好，");
                    } else {
                        title1.setText("晚上好，");
                    }
                    // The count fetch starts only after the greeting is set, so each resume
                    // refreshes both together.
                    getNum();
                    break;
                case 2:
                    try {
                        ((MainNewActivity) getActivity()).showCustomToast((String) msg.obj, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    //标题头上面的显示数字
                    try {
                        // Concatenating with an empty string turns each count into text; if the
                        // model is null the exception is caught and the counters keep their old
                        // values.
                        tuandui_num.setText(todayNumModel.getManagerNum() + "");
                        zaixian_num.setText(todayNumModel.getOnlineNum() + "");
                        kehu_num.setText(todayNumModel.getMemberNum() + "");
                        jinri_num.setText(todayNumModel.getVisitNum() + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 101:
                    //获取天气
                    try {
                        // Only the first forecast entry's type is used, for both the icon and the
                        // label; if any level of the parsed Weather is missing the chain throws,
                        // and the box keeps its previous content.
                        String weater = ((Weather) msg.obj).getData().getForecast().get(0).getType();
                        setWeaterImg(weater);
                        weather.setText(weater);
                        String info1 = ((Weather) msg.obj).getData().getWendu();
                        wd.setText(info1 + "℃");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Link of an ad; InitViewPager leaves it at the last ad's link, and each click overwrites it
     * with the clicked ad's link before use.
     */
    private String SourceUrl;

    /**
     * 获取今日数据
     */
    private void getNum() {
        // Builds the request from the company id and the current user id kept in preferences; the
        // JSON is made on the calling thread and captured as final for the worker.
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 1541));
        zjRequest.setManager_ID(MyApplication.preferences.getInt("galdalor_uid", 0));
        final String json = JsonUtil.toJson(zjRequest);
        new Thread() {
            @Override
            public void run() {
                String json1 = null;
                try {
                    // Blocking web-service call, so it runs on its own thread; a null reply is
                    // treated as a timeout.
                    json1 = DataUtil.callWebService("GetTodayNum", json);

                    if (json1 != null) {
                        L.e("(TodayNum)json:" + json1);
                        //解析
                        Type type = new TypeToken<ZJResponse<TodayNumModel>>() {
                        }.getType();
                        ZJResponse<TodayNumModel> zjResponse1 = JsonUtil.fromJson(json1, type);
                        // Code 0 means success: the result is stored and message 3 is sent after
                        // the assignment, so the handler reads the new model. Any other code sends
                        // the server's description as a toast.
                        if (zjResponse1.getCode() == 0) {
                            todayNumModel = zjResponse1.getResult();
                            mHandler.sendEmptyMessage(3);
                        } else {
                            //发送消息
                            Message message = new Message();
                            message.what = 2;
                            message.obj = zjResponse1.getDesc();
                            mHandler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = "网络超时，请重试。。。";
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Any exception, including a failed parse, is printed and its text shown as a
                    // toast through message 2.
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = e.toString();
                    mHandler.sendMessage(message);
                }

            }
        }.start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fields below keep these views for the handler and the
        // listeners to use later.
        View view = inflater.inflate(R.layout.fragment_first, null);
        departmentManager = DepartmentManager.getInstance(getActivity());
        topRightButton = (ImageView) view.findViewById(R.id.top_right_button);
        wd = (TextView) view.findViewById(R.id.wd);
        weather = (TextView) view.findViewById(R.id.weather);
        title1 = (TextView) view.findViewById(R.id.title1);
        title2 = (TextView) view.findViewById(R.id.title2);
        tuandui_num = (TextView) view.findViewById(R.id.tuandui_num);
        zaixian_num = (TextView) view.findViewById(R.id.zaixian_num);
        kehu_num = (TextView) view.findViewById(R.id.kehu_num);
        jinri_num = (TextView) view.findViewById(R.id.jinri_num);
        bf = (TextView) view.findViewById(R.id.bf);
        rb = (TextView) view.findViewById(R.id.rb);
        cc = (TextView) view.findViewById(R.id.cc);
        dd = (TextView) view.findViewById(R.id.dd);
        pl = (TextView) view.findViewById(R.id.pl);
        kc = (TextView) view.findViewById(R.id.kc);
        kx = (TextView) view.findViewById(R.id.kx);
        jc = (TextView) view.findViewById(R.id.jc);
        jx = (TextView) view.findViewById(R.id.jx);
        bt = (TextView) view.findViewById(R.id.bt);
        kpsl = (TextView) view.findViewById(R.id.kpsl);
        jpsl = (TextView) view.findViewById(R.id.jpsl);
        online = (LinearLayout) view.findViewById(R.id.online);
        xl = (TextView) view.findViewById(R.id.xl);
        sp = (TextView) view.findViewById(R.id.sp);
        gg = (TextView) view.findViewById(R.id.gg);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        lydots = (LinearLayout) view.findViewById(R.id.lydots);
        //线路管理
        xl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), LineListActivity.class);
                startActivity(i);
            }
        });

        bf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ShopActivity.class);
                startActivity(i);
            }
        });
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), MainSummaryActivity.class);
                startActivity(i);
            }
        });

        dd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), PurchaseOrderActivity.class);
                startActivity(i);
            }
        });

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Report tiles always send the department id. The manager id is added only when
                // the stored Save_type string parses to 1, which scopes the report to the current
                // user in that mode. A Save_type that is not an integer makes parseInt throw
                // inside the click.
                Intent i = new Intent(getActivity(), BaobiaoTongjiActivity.class);
                i.putExtra("department", MyApplication.preferences.getInt("DepartmentID", 0));
                if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) == 1) {
                    //跟人员有关
                    i.putExtra("manager", MyApplication.preferences.getInt("galdalor_uid", 0));
                }
                startActivity(i);
            }
        });

        pl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same department and manager extras as the bt tile.
                Intent i = new Intent(getActivity(), PinglvBiaoActivity.class);
                i.putExtra("department", MyApplication.preferences.getInt("DepartmentID", 0));
                if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) == 1) {
                    //跟人员有关
                    i.putExtra("manager", MyApplication.preferences.getInt("galdalor_uid", 0));
                }
                startActivity(i);
            }
        });

        kc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Report tiles go through start, which adds the title shown by the target and the
                // report page name passed as type.
                start(BaobiaoActivity_2.class, "客户库存", "StockSumReport.aspx");
            }
        });
        kx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(BaobiaoActivity_2.class, "客户销量", "OrderSumReport.aspx");
            }
        });
        jc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(BaobiaoActivity_2.class, "竞品库存", "CompeteStockSumReport.aspx");
            }
        });
        jx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(BaobiaoActivity_2.class, "竞品销量", "CompeteSaleSumReport.aspx");
            }
        });
//客户铺货，竞品铺货
        kpsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two market-share tiles open BaobiaoPushilvActivity2 rather than
                // BaobiaoActivity_2, with the same extras from start.
                start(BaobiaoPushilvActivity2.class, "客户铺市率", "MemberShareSumReport.aspx");
            }
        });

        jpsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(BaobiaoPushilvActivity2.class, "竞品铺市率", "CompeteShareSumReport.aspx");
            }
        });
//出差
        cc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startIntent = new Intent(getActivity(), BusinessTripList.class);
                startActivity(startIntent);
            }
        });
        //在线名单
        online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), OnlineActivity.class);
                startActivity(i);
            }
        });
        sp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MainApproval.class);
                startActivity(intent);
            }
        });
        gg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MainInformation.class);
                startActivity(intent);
            }
        });

        // Cancels a timer left by an earlier view of this fragment, if one is set, before new data
        // is requested; errors are printed and ignored.
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getNetData only starts a thread, so InitViewPager runs first with the current list
        // (empty on the first creation) and shows the placeholder page; message 0 later rebuilds
        // the pager with the fetched ads.
        getNetData();
        InitViewPager();
        return view;
    }

    //广告部分
    private void getNetData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Runs on the worker thread; the request JSON comes from getJson.
                    String result = DataUtil.callWebService("GetAdList", getJson());
                    if (result != null) {
                        L.e("result===" + result);
                        Type type = new TypeToken<ZJResponse<OfficeMainDataList>>() {
                        }.getType();
                        ZJResponse<OfficeMainDataList> zjResponse = JsonUtil.fromJson(result, type);
                        // The new results go to the handler as message 0, which empties the old
                        // list object, points the field at the new results and rebuilds the pager.
                        if (zjResponse.getCode() == 0 && zjResponse.getResults() != null) {
                            Message message = new Message();
                            message.what = 0;
                            message.obj = zjResponse.getResults();
                            mHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = zjResponse.getDesc();
                            mHandler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = "网络超时，请重试。。。";
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Unlike getNum, this path prints no stack trace; only the exception text is
                    // shown, through message 2.
                    Message message = new Message();
                    message.what = 2;
                    message.obj = e.toString();
                    mHandler.sendMessage(message);
                }

            }
        }.start();
    }

    /**
     * The keyword names the ad slot to fetch, and the company id comes from preferences with the
     * same default as getNum.
     */
    private String getJson() {
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 1541));
        zjRequest.setKeywords("外勤首页顶端流动广告位");//关键字
        String json = JsonUtil.toJson(zjRequest);
        L.e("广告栏======" + json);
        return JsonUtil.toJson(zjRequest);
    }


    private void InitViewPager() {//自动广告
        urls = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Each ad's picture name is appended to a fixed upload folder and passed through
            // OosUtils.getImageURL100 to get the page image address.
            String url = OosUtils.getImageURL100("http://img.example/UploadFile/company/AD/" + list.get(i).getPicture());
            SourceUrl = list.get(i).getSourceUrl();
            urls.add(url);
        }
        // An empty ad list still yields one page, so AdViewpagerUtil always receives at least one
        // URL.
        if (urls.size() == 0) {
            urls.add("default");
        }
        // A new AdViewpagerUtil is made on each call, and the listeners below are attached to that
        // new instance.
        adViewpagerUtil = new AdViewpagerUtil(getActivity(), viewPager, lydots, 8, 4, urls);
        adViewpagerUtil.initVps();
        adViewpagerUtil.setOnAdItemClickListener(new AdViewpagerUtil.OnAdItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                //查看广告；占位图没有对应的广告
                if (position < 0 || position >= list.size()) {
                    return;
                }
                SourceUrl = list.get(position).getSourceUrl();
                // Ads with a null or empty link do nothing on click; any other ad opens
                // ChatWebview, which gets the link as the httpurl extra.
                if (SourceUrl != null && !SourceUrl.equals("")) {
                    Intent intent = new Intent(getActivity(), ChatWebview.class);
                    intent.putExtra("httpurl", SourceUrl);
                    startActivity(intent);
                }
            }
        });
        adViewpagerUtil.setOnAdPageChangeListener(new AdViewpagerUtil.OnAdPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) position = 1;
                if (position == urls.size() + 1) {
                    position = urls.size();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    //加载姓名
    public void loadM() {
        try {
            // Shows the real name saved in the app's preferences, or an empty string if none;
            // errors, such as a call before the view exists, are caught and printed.
            title2.setText(MyApplication.getInstance().getSharedPreferences().getString("xmpp_my_RealName", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from cancel is caught and printed, so it does not propagate out of
            // onDestroy.
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //    跳转
    private void start(Class<?> c, String title, String type) {
        // Example: the kc tile calls start(BaobiaoActivity_2.class, "客户库存",
        // "StockSumReport.aspx"), giving an intent with that title, that page as type, the
        // department id and, when Save_type is 1, the manager id.
        Intent i = new Intent(getActivity(), c);
        i.putExtra("title", title);
        i.putExtra("type", type);
        i.putExtra("department", MyApplication.preferences.getInt("DepartmentID", 0));
        if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) == 1) {
            //跟人员有关
            i.putExtra("manager", MyApplication.preferences.getInt("galdalor_uid", 0));
        }
        startActivity(i);
    }

    @Override
    public void onResume() {
        // Message 1 is only queued here, so the greeting and count fetch run on the handler's
        // thread after onResume returns, while loadWeather starts its request at once.
        mHandler.sendEmptyMessage(1);
        loadWeather();
        super.onResume();
    }

    /**
     * Looks the device position's city up and asks for its weather: on each resume, and from
     * MainNewActivity once the start-up fix is kept (it arrives after the tab's first resume).
     */
    public void loadWeather() {
        //获取天气
        try {
            CityCodeFromCityName cityCodeFromCityName = new CityCodeFromCityName(getActivity());
            // Every 省 in the province and every 市 in the city is removed, so a province stored as
            // "江苏省" is passed as "江苏". The cleaned city name is passed twice, once as the city and
            // once as the code argument.
            String province = MyApplication.getInstance().location.getProvince().replace("省", "");
            String city = MyApplication.getInstance().location.getCity().replace("市", "");
            String citycode = MyApplication.getInstance().location.getCity().replace("市", "");
            String stringResult = cityCodeFromCityName.getCityCodeFromCityName(province, city, citycode);
            // Any exception in the lookup or in starting the request, including a missing
            // location, is printed and the weather box is left as it is.
            getWeather(stringResult);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One client per fragment, reused by every weather request.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    //获取天气情况
    private void getWeather(String cityCode) {
        L.e("cityCode" + cityCode);
        // The weather endpoint is the app's server address plus weather_mini, with the city code
        // as citykey.
        String httpDataUrl = WebHelp.serverUrl(getActivity()) + "weather_mini?citykey=" + cityCode;
        //定义一个request
        Request request = new Request.Builder().url(httpDataUrl).build();
        //定义一个call
        Call call = mOkHttpClient.newCall(request);
        //执行call的返回
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only logged; the weather box keeps its previous content.
                LogUtil.i("onFailure", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 101;
                try {
                    //获得 response的 string
                    String result = response.body().string();
                    // Only a non-empty body sends message 101; an empty body or a parse error
                    // sends nothing.
                    if (result != null && !result.equals("")) {
                        LogUtil.i("weather", result);
                        Gson gson = new Gson();
                        Type type = new TypeToken<Weather>() {
                        }.getType();
                        Weather weather = gson.fromJson(result, type);
                        message.obj = weather;
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //设置天气图片
    private void setWeaterImg(String str) {
        // The first matching word wins, so order matters. Snow is tested before rain, so a sleet
        // type such as "雨夹雪" contains 雪 and gets the snow icon. A type matching none of the words
        // leaves the icon unchanged.
        if (str.contains("雪")) {
            topRightButton.setImageResource(R.drawable.snow);
        } else if (str.contains("雨")) {
            topRightButton.setImageResource(R.drawable.rain);
        } else if (str.contains("阴")) {
            topRightButton.setImageResource(R.drawable.cloud);
        } else if (str.contains("多云")) {
            topRightButton.setImageResource(R.mipmap.weater);
        } else if (str.contains("晴")) {
            topRightButton.setImageResource(R.drawable.sun);
        }
    }
}
