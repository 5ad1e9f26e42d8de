/*
 * Holds the broadcast intent action strings for registration IDs and received custom messages.
 */
package com.galdalor.ruitian.JPush.model;

public interface JPushInterface {
    String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";     //注册ID的广播
    String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";    //接收到推送下来的自定义消息

}
