// Stand-in for the JMessage chat SDK (cn.jpush.im): messages go through the stand-in server's chat relay.
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single,
    group
}
