/*
 * Shows one business-trip detail page per travel manager returned by the GetTravelManagerList web
 * service, and opens on the manager whose id came in the launching intent. onCreate reads the ids,
 * starts a worker thread that fetches and parses the list, and then binds the header views. The
 * worker passes results to the main thread only through mHandler messages. Message 0 builds the
 * ViewPager and message 1 shows a warning toast. Message 2 is sent after the pager is built and on
 * each page change; it shows the current manager's name and broadcasts BUSINESSTRIP_DETAIL with
 * that manager's id.
 */
package com.galdalor.ruitian.Businesstrip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ClueCustomToast;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BusinessTripDetailActivity extends BaseActivity
{
    private RelativeLayout back, addaskforleave;
    /**
     * Manager_ID comes from the launching intent and is -1 when the extra is absent. Company_ID,
     * Department_ID and managerid come from preferences, with 1541, 0 and 0 as fallbacks.
     */
    public int managerid, Manager_ID, Company_ID, Department_ID;
    private static final String TAG = null;

    private BusinessTripDetailFragment fragment1;


    private ViewPager mPager;
    private ArrayList<Fragment> fragmentList;
    private TextView headname;
    /**
     * Index of the pager page shown first, chosen in InitViewPager.
     */
    private int flag;
    private TextView Manager_Name;
    private List<BusinessTripdata> list = new ArrayList<>();
    /**
     * CurentManagerID and managerName describe the entry on the current page. Handler message 2
     * reads both, and they stay 0 and null until a non-empty list arrives.
     */
    private int CurentManagerID;
    private String managerName;

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // instance state is intentionally not saved
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 无title
        setContentView(R.layout.activity_office_askforleave_detail);
        TranslucentUtils.setColor(this);
        Manager_ID = getIntent().getIntExtra("Manager_ID",-1);
        Company_ID = preferences.getInt("comp_id", 1541);
        Department_ID = preferences.getInt("DepartmentID", 0);
        managerid = preferences.getInt("galdalor_uid", 0);
        // The ids are written back into this activity's own intent, so anything that later reads
        // getIntent() finds them next to Manager_ID.
        getIntent().putExtra("Company_ID", Company_ID);
        getIntent().putExtra("Department_ID", Department_ID);
        getIntent().putExtra("managerid", managerid);
        // The fetch starts before init binds the views. That order works because mHandler runs on
        // the main thread and cannot handle a message until onCreate has returned.
        getNetData();
        Log.e(TAG, "--------->:" + Department_ID);
        init();
    }

    private void init()
    {
        back = (RelativeLayout) findViewById(R.id.back);
        headname = (TextView) findViewById(R.id.headname);
        headname.setText("出差详情");
        Manager_Name = (TextView) findViewById(R.id.Manager_Name);
        addaskforleave = (RelativeLayout) findViewById(R.id.addaskforleave);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // The add button opens AddBusinessTrip with no extras.
        addaskforleave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(BusinessTripDetailActivity.this, AddBusinessTrip.class);
                startActivity(intent);
            }
        });

    }


    /**
     * A reply that parses with a results list posts 0, anything else posts 1. The list is replaced on the worker
     * thread and read on the main thread in InitViewPager.
     */
    private void getNetData()
    {
        new Thread()
        {
            public void run()
            {
                // This runs on the worker thread. getJson puts only Company_ID and Department_ID
                // into the request body.
                String result = DataUtil.callWebService("GetTravelManagerList", getJson());
                Log.e(TAG, "result:" + result);
                Log.e(TAG, "=========>:" + getJson());
                if (result != null)
                {
                    // The anonymous TypeToken subclass keeps the generic argument, so the reply is
                    // parsed as a ZJResponse of BusinessTripdata rather than raw maps.
                    Type type = new TypeToken<ZJResponse<BusinessTripdata>>()
                    {
                    }.getType();
                    ZJResponse<BusinessTripdata> zjResponse = JsonUtil.fromJson(result, type);
                    if (zjResponse != null && zjResponse.getResults() != null)
                    {
                        list.clear();
                        list = zjResponse.getResults();
                        mHandler.sendEmptyMessage(0);
                    } else
                    {
                        mHandler.sendEmptyMessage(1);
                    }

                } else
                {
                    mHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * The handler is built during construction on the main thread, so handleMessage runs there and
     * can touch views that the worker thread must not.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                {
                    InitViewPager();
                }
                break;
                case 1:
                {
                    showDialog("未获得任何数据，请检查网络连接！");
                }
                break;

                case 2:
                {
                    Manager_Name.setText(managerName);
                    Intent intent = new Intent();
                    // The broadcast carries CurentManagerID under the BUSINESSTRIP_DETAIL action,
                    // so any registered receiver learns which manager's page is now showing.
                    intent.setAction("BUSINESSTRIP_DETAIL");
                    intent.putExtra("CurentManagerID", CurentManagerID);
                    sendBroadcast(intent);

                }
                default:
                    break;
            }

        }
    };

    /**
     * The request names only company and department; managerid and Manager_ID are not sent.
     */
    private String getJson()
    {
        ZJRequest<BusinessTripdata> zjRequest = new ZJRequest<BusinessTripdata>();
        zjRequest.setCompany_ID(Company_ID);
        zjRequest.setDepartment_ID(Department_ID);
        return JsonUtil.toJson(zjRequest);
    }

    @Override
    public void showDialog(String TXT)
    {
        // Shows the text as a toast with the warning icon.
        ClueCustomToast myToast = new ClueCustomToast();
        myToast.showToast(this, R.drawable.toast_warn, TXT);
    }

    public void InitViewPager()
    {
        mPager = (ViewPager) findViewById(R.id.viewpager);
        fragmentList = new ArrayList<Fragment>();
        Log.e(TAG, "11111111:"+list.size());
        for (int i = 0; i < list.size(); i++)
        {
            // Each page gets a new BusinessTripDetailFragment created with no arguments, one per
            // list entry and in list order.
            fragment1 = new BusinessTripDetailFragment();
            fragmentList.add(fragment1);
        }
        // On a match, flag takes that entry's index; with no match it is 0. CurentManagerID and
        // managerName then take the entry at flag.
        flag = 0;
        // Example: entries with Manager_IDs 5, 8 and 9 and an intent Manager_ID of 8 give flag 1.
        // A missing extra (-1) finds no match and leaves page 0.
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).getManager_ID() == Manager_ID)
            {
                flag = i;
                break;
            }
        }
        // An empty results list still posts message 0. The pager then gets zero pages, and
        // CurentManagerID and managerName keep their earlier values.
        if (!list.isEmpty())
        {
            CurentManagerID = list.get(flag).getManager_ID();
            managerName = list.get(flag).getManager_Name();
        }
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        // The page is chosen before the listener is attached, so this first selection never
        // reaches onPageSelected. Message 2 below does that work instead.
        mPager.setCurrentItem(flag);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Serves the fragments it was given in order; getCount is the size of that list.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter
    {
        ArrayList<Fragment> list;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list)
        {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public int getCount()
        {
            return list.size();
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            // The position indexes the activity's list directly, because pages were created one
            // per entry in the same order.
            CurentManagerID = list.get(position).getManager_ID();
            managerName = list.get(position).getManager_Name();
            mHandler.sendEmptyMessage(2);
        }
    }
}
