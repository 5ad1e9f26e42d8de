// Stand-in for the JMessage chat SDK (cn.jpush.im): messages go through the stand-in server's chat relay.
package cn.jpush.im.android.api.callback;

import android.graphics.Bitmap;

/** Result of an avatar lookup: code 0 and the bitmap, or an error code and a null bitmap. */
public abstract class GetAvatarBitmapCallback {

    public abstract void gotResult(int responseCode, String responseMessage, Bitmap avatarBitmap);
}
