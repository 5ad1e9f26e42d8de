package com.galdalor.ruitian.task;

import com.galdalor.ruitian.Util.FileUtils;
import com.galdalor.ruitian.Util.ResponseBean;
import com.galdalor.ruitian.download.DownloadInterface;

import java.io.File;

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
        try {
            FileUtils.download(path, new File(filePath));
            response = new ResponseBean(0, "下载成功");
        } catch (Exception e) {
            e.printStackTrace();
            response = new ResponseBean(1, e.toString());
        }
        if (downloadInterface != null) {
            downloadInterface.sendMsg(response);
        }
    }
}
