package com.galdalor.ruitian.common;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.Util.webServiceHelp;
import com.galdalor.ruitian.model.MemberDetail;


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
        webServiceHelp<MemberDetail> webService = new webServiceHelp<MemberDetail>("GetMember",
                new TypeToken<ZJResponse<MemberDetail>>() {
                }.getType());
        webService.setOnServiceCallBack(new webServiceHelp.OnServiceCallBack<MemberDetail>() {
            @Override
            public void onServiceCallBack(boolean haveCallBack, ZJResponse<MemberDetail> zjResponse) {
                if (!haveCallBack) {
                    callBack.onResultBack(-1, null);
                } else {
                    int code = zjResponse.getCode();
                    callBack.onResultBack(code, code == 0 ? zjResponse.getResult() : null);
                }
            }
        });
        webService.start(json);
    }
}
