// Stand-in for the JMessage chat SDK (cn.jpush.im): messages go through the stand-in server's chat relay.
package cn.jpush.im.api;

/** Result of a chat call: response code 0 is success, anything else an error with its text. */
public abstract class BasicCallback {

    public abstract void gotResult(int responseCode, String responseMessage);
}
