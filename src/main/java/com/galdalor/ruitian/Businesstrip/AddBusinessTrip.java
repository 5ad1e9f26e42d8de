/*
 * Lets the user fill in and send a new business trip record. onCreate binds the five fields, fills
 * both dates with today and wires the back and submit buttons. submit checks the dates strictly,
 * works out an inclusive day count and requires an address and a reason. It then wraps a
 * BusinessTripdata in a ZJRequest with action "Insert" and posts it as JSON to the SetTravel
 * service. A progress dialog covers the call. When the reply has code 0 the screen closes with
 * RESULT_OK; otherwise the server's description or a timeout message is shown and the form stays
 * open.
 */
package com.galdalor.ruitian.Businesstrip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.Util.webServiceHelp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 新增出差：开始、结束日期（yyyy-MM-dd）、地点、事由、备注，以 SetTravel 保存。
 */
public class AddBusinessTrip extends BaseActivity {
    /**
     * The five form fields. They are bound in onCreate and read only by submit.
     */
    private EditText beginView, endView, addressView, reasonView, noteView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_business_trip);
        TranslucentUtils.setColor(this);
        beginView = (EditText) findViewById(R.id.trip_begin);
        endView = (EditText) findViewById(R.id.trip_end);
        addressView = (EditText) findViewById(R.id.trip_address);
        reasonView = (EditText) findViewById(R.id.trip_reason);
        noteView = (EditText) findViewById(R.id.trip_note);
        // The text uses the same pattern that submit parses, so the prefilled dates always parse
        // back. If the user leaves both dates alone, the trip is one day long.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        beginView.setText(today);
        endView.setText(today);
        findViewById(R.id.head_ig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.trip_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Checks run in a fixed order: date format first, then date order, then the required text.
     * Only the first failure is reported. No request is sent unless every check passes.
     */
    private void submit() {
        String begin = beginView.getText().toString().trim();
        String end = endView.getText().toString().trim();
        String address = addressView.getText().toString().trim();
        String reason = reasonView.getText().toString().trim();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // With strict parsing, a date such as 2020-02-30 or month 13 throws ParseException instead
        // of rolling over into the next month.
        format.setLenient(false);
        long days;
        try {
            // The millisecond difference is divided by one day, rounded, then one is added, so
            // both end days count. For 2020-01-06 to 2020-01-08 the difference is 2 days, giving
            // 3. The same day gives 1. Rounding keeps a 23- or 25-hour day counting as one day.
            days = Math.round((format.parse(end).getTime() - format.parse(begin).getTime()) / (24.0 * 60 * 60 * 1000)) + 1;
        } catch (ParseException e) {
            showCustomToast("日期格式应为 yyyy-MM-dd", false);
            return;
        }
        // An end date one day before the begin date gives -1 + 1 = 0, so any reversed range lands
        // here.
        if (days < 1) {
            showCustomToast("结束日期不能早于开始日期", false);
            return;
        }
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(reason)) {
            showCustomToast("请填写出差地点和事由", false);
            return;
        }
        // Falls back to 0 when no uid is stored. The same id goes into both the record and the
        // request envelope.
        int managerId = preferences.getInt("galdalor_uid", 0);
        BusinessTripdata trip = new BusinessTripdata();
        trip.setAction("Insert");
        trip.setManager_ID(managerId);
        trip.setDepartment_ID(preferences.getInt("DepartmentID", 0));
        trip.setBeginDate(begin);
        trip.setEndDate(end);
        // The long count is stored in the record's float Days field.
        trip.setDays(days);
        trip.setAddress(address);
        trip.setReason(reason);
        trip.setNote(noteView.getText().toString().trim());
        ZJRequest<BusinessTripdata> zjRequest = new ZJRequest<BusinessTripdata>();
        zjRequest.setAction("Insert");
        zjRequest.setCompany_ID(preferences.getInt("comp_id", 1541));
        zjRequest.setManager_ID(managerId);
        zjRequest.setData(trip);
        final String json = JsonUtil.toJson(zjRequest);
        LogUtil.e("(新增出差)json:", json);
        // The callback dismisses this dialog first, on every outcome.
        showNotDialog("提交中...");
        webServiceHelp<Object> webService = new webServiceHelp<Object>("SetTravel", ZJResponse.class);
        webService.setOnServiceCallBack(new webServiceHelp.OnServiceCallBack<Object>() {
            @Override
            public void onServiceCallBack(boolean haveCallBack, ZJResponse<Object> zjResponse) {
                dismissDialog();
                // When haveCallBack is false, zjResponse is never read.
                if (!haveCallBack) {
                    showCustomToast("网络超时，请稍后重试", false);
                } else if (zjResponse.getCode() == 0) {
                    showCustomToast("提交成功", true);
                    // Only a caller that started this screen for a result receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showCustomToast(zjResponse.getDesc(), false);
                }
            }
        });
        // The listener is attached before start, so it is already in place when the call begins.
        webService.start(json);
    }
}
