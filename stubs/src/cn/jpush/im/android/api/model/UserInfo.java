// Stand-in for the JMessage chat SDK (cn.jpush.im): messages go through the stand-in server's chat relay.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;

/** A chat account. The relay keeps no nicknames or avatars: the display name is the user name. */
public class UserInfo {
    private final String userName;

    UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayName() {
        return userName;
    }

    public String getAppKey() {
        return ChatStore.appKey();
    }

    /** Path of the avatar file; null, as no account has one. */
    public String getAvatar() {
        return null;
    }

    /** Answers on the main thread; always an error, as no account has an avatar. */
    public void getAvatarBitmap(final GetAvatarBitmapCallback callback) {
        ChatStore.postMain(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(ChatStore.ERROR_NO_AVATAR, "user has no avatar", null);
            }
        });
    }
}
