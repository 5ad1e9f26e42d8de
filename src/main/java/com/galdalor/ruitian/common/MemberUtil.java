package com.galdalor.ruitian.common;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.model.MemberDetail;

import java.lang.reflect.Type;

/**
 * Loads one customer's full record (GetMember) on a worker thread.
 */
public class MemberUtil {

    public interface OnResultCallBack {
        /**
         * Runs on the main thread. resultCode is the server's Code (0 = ok), or -1 when the
         * server could not be reached; detail is null unless resultCode is 0.
         */
        void onResultBack(int resultCode, MemberDetail detail);
    }

    public void getMemberDetail(final OnResultCallBack callBack, int memberId) {
        ZJRequest<Integer> zjRequest = new ZJRequest<>();
        zjRequest.setID(memberId);
        zjRequest.setCompany_ID(MyApplication.preferences.getInt("comp_id", 0));
        final String json = JsonUtil.toJson(zjRequest);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                int code = -1;
                MemberDetail detail = null;
                String result = DataUtil.callWebService("GetMember", json);
                if (result != null) {
                    Type type = new TypeToken<ZJResponse<MemberDetail>>() {
                    }.getType();
                    ZJResponse<MemberDetail> zjResponse = JsonUtil.fromJson(result, type);
                    if (zjResponse != null) {
                        code = zjResponse.getCode();
                        detail = code == 0 ? zjResponse.getResult() : null;
                    }
                }
                final int resultCode = code;
                final MemberDetail memberDetail = detail;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResultBack(resultCode, memberDetail);
                    }
                });
            }
        }.start();
    }
}
