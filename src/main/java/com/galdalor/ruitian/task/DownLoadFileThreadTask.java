package com.galdalor.ruitian.task;

import com.galdalor.ruitian.Util.ResponseBean;
import com.galdalor.ruitian.download.DownloadInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a local file when run on a worker thread, then reports a ResponseBean
 * (Code 0, or Code 1 and the error) on that thread. The file appears only
 * once complete.
 */
public class DownLoadFileThreadTask implements Runnable {

    private String path;
    private String filePath;
    private DownloadInterface downloadInterface;

    public DownLoadFileThreadTask(String path, String filePath, DownloadInterface downloadInterface) {
        this.path = path;
        this.filePath = filePath;
        this.downloadInterface = downloadInterface;
    }

    @Override
    public void run() {
        ResponseBean response;
        File target = new File(filePath);
        File temp = new File(filePath + "." + Thread.currentThread().getId() + ".part");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            out = null;
            if (!temp.renameTo(target)) {
                throw new java.io.IOException("cannot write " + filePath);
            }
            response = new ResponseBean(0, "下载成功");
        } catch (Exception e) {
            e.printStackTrace();
            temp.delete();
            response = new ResponseBean(1, e.toString());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (downloadInterface != null) {
            downloadInterface.sendMsg(response);
        }
    }
}
