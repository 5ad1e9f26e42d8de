package com.galdalor.ruitian.Util;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Type;

/**
 * Asynchronous DataUtil.callWebService: the call runs on a worker thread and the parsed answer is
 * handed to the callback on the main thread.
 */
public class webServiceHelp<T> {

    public interface OnServiceCallBack<T> {
        /**
         * haveCallBack is false when the call failed or the answer could not be parsed; then
         * zjResponse is null.
         */
        void onServiceCallBack(boolean haveCallBack, ZJResponse<T> zjResponse);
    }

    private final String method;
    private final Type type;
    private OnServiceCallBack<T> callBack;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public webServiceHelp(String method, Type type) {
        this.method = method;
        this.type = type;
    }

    public void setOnServiceCallBack(OnServiceCallBack<T> callBack) {
        this.callBack = callBack;
    }

    public void start(final String json) {
        new Thread() {
            @Override
            public void run() {
                String result = DataUtil.callWebService(method, json);
                final ZJResponse<T> response = JsonUtil.fromJson(result, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onServiceCallBack(response != null, response);
                        }
                    }
                });
            }
        }.start();
    }
}
