/*
 * Lists the trip records of one colleague. The receiver is registered in onCreateView and
 * unregistered in onDestroyView, so it only listens while the view exists. Every resume and every
 * broadcast calls initData, which asks GetTravelManagerList for managerId's records and swaps them
 * into the adapter's list. The static dates helper turns a record's span into display text, and
 * BusinessTripList uses it too.
 */
package com.galdalor.ruitian.Businesstrip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.ViewHolder;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.Util.webServiceHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * 出差详情的一页：当前同事的出差记录。当前同事起初是页面的 Manager_ID，之后由
 * "BUSINESSTRIP_DETAIL" 广播的 CurentManagerID 给出。
 */
public class BusinessTripDetailFragment extends Fragment {
    /**
     * Set to null in onDestroyView. The service callback checks it so that a reply arriving after
     * the view is gone is ignored.
     */
    private ListView listView;
    /**
     * The backing list that MyAdapter reads. It is the same instance throughout and is refilled in
     * place on each successful load.
     */
    private List<BusinessTripdata> trips = new ArrayList<>();
    private MyAdapter myAdapter;
    /**
     * Stays 0 until the host activity or a broadcast sets it.
     */
    private int managerId;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extra is missing, the current id is kept, so such a broadcast simply reloads
            // the same colleague.
            managerId = intent.getIntExtra("CurentManagerID", managerId);
            initData();
        }
    };

    /** "2020-01-06 ~ 2020-01-08（3天）" */
    static String dates(BusinessTripdata trip) {
        // Each date is cut to its first 10 characters and the day count loses a trailing ".0". For
        // example, begin "2020-01-06 00:00:00" becomes "2020-01-06".
        return day(trip.getBeginDate()) + " ~ " + day(trip.getEndDate()) + "（" + trimDays(trip.getDays()) + "天）";
    }

    private static String day(String date) {
        // A null date gives an empty string. Anything longer than 10 characters is cut to the
        // yyyy-MM-dd part.
        return date == null ? "" : date.length() > 10 ? date.substring(0, 10) : date;
    }

    private static String trimDays(float days) {
        // Whole values print without a decimal (3.0f gives "3"). Any other value keeps its float
        // text (1.5f gives "1.5").
        return days == (int) days ? String.valueOf((int) days) : String.valueOf(days);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business_trip_detail, container, false);
        listView = (ListView) view.findViewById(R.id.trip_detail_list);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        // Under any other host, managerId stays 0 until a broadcast arrives.
        if (getActivity() instanceof BusinessTripDetailActivity) {
            managerId = ((BusinessTripDetailActivity) getActivity()).Manager_ID;
        }
        // This must be paired with the unregister in onDestroyView. A re-created view registers
        // again after the previous view unregistered.
        getActivity().registerReceiver(receiver, new IntentFilter("BUSINESSTRIP_DETAIL"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means that coming back from another screen shows current
        // records.
        initData();
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super.onDestroyView, while getActivity() still returns the host.
        getActivity().unregisterReceiver(receiver);
        listView = null;
        super.onDestroyView();
    }

    private void initData() {
        // Only the company and the colleague are sent. No page index or page size is set, unlike
        // BusinessTripList.
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 1541));
        zjRequest.setManager_ID(managerId);
        final String json = JsonUtil.toJson(zjRequest);
        webServiceHelp<BusinessTripdata> webService = new webServiceHelp<BusinessTripdata>("GetTravelManagerList",
                new TypeToken<ZJResponse<BusinessTripdata>>() {
                }.getType());
        webService.setOnServiceCallBack(new webServiceHelp.OnServiceCallBack<BusinessTripdata>() {
            @Override
            public void onServiceCallBack(boolean haveCallBack, ZJResponse<BusinessTripdata> zjResponse) {
                // All four conditions must hold. A failure, a timeout or a destroyed view leaves
                // the rows shown as they were, with no message.
                if (haveCallBack && zjResponse.getCode() == 0 && zjResponse.getResults() != null
                        && listView != null) {
                    trips.clear();
                    trips.addAll(zjResponse.getResults());
                    myAdapter.notifyDataSetChanged();
                }
            }
        });
        webService.start(json);
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return trips.size();
        }

        @Override
        public Object getItem(int position) {
            return trips.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plain_record, parent, false);
            }
            BusinessTripdata trip = trips.get(position);
            ((TextView) ViewHolder.get(convertView, R.id.record_title)).setText(trip.getAddress());
            ((TextView) ViewHolder.get(convertView, R.id.record_time)).setText(dates(trip));
            // The note goes on a new line after the reason only when it is not empty. Otherwise
            // the reason is shown alone.
            String note = trip.getNote();
            ((TextView) ViewHolder.get(convertView, R.id.record_note)).setText(
                    trip.getReason() + (note == null || note.isEmpty() ? "" : "\n" + note));
            return convertView;
        }
    }
}
