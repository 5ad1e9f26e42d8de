// Stand-in for the JMessage chat SDK (cn.jpush.im): messages go through the stand-in server's chat relay.
package cn.jpush.im.android.api.content;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.ChatStore;
import cn.jpush.im.android.api.model.Message;

/**
 * A picture. A sent one has its local file; a received one has none until downloadOriginImage has
 * fetched it from the relay (by the message's relay id).
 */
public class ImageContent extends MessageContent {
    private String localPath;
    private String format;
    private long fileSize;

    public ImageContent(File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(file == null ? "null" : file.getPath());
        }
        localPath = file.getAbsolutePath();
        String name = file.getName();
        format = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1) : "";
        fileSize = file.length();
    }

    /** A received picture, not downloaded yet (used by the client's relay sync). */
    public ImageContent(String format, long fileSize) {
        this.format = format;
        this.fileSize = fileSize;
    }

    public String getLocalPath() {
        return localPath;
    }

    /** Set once a received picture has been downloaded. */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /** No separate thumbnail is made: it is the local file itself. */
    public String getLocalThumbnailPath() {
        return localPath;
    }

    public String getFormat() {
        return format;
    }

    public void downloadOriginImage(Message message, DownloadCompletionCallback callback) {
        ChatStore.downloadImage(message, this, callback);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.image;
    }

    @Override
    public String toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("localThumbnailPath", localPath);
        o.addProperty("format", format);
        o.addProperty("fsize", fileSize);
        o.add("extras", new JsonObject());
        return o.toString();
    }
}
