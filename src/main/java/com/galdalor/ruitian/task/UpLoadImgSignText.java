package com.galdalor.ruitian.task;

import com.galdalor.ruitian.Util.UpLoadFileUtil;

/**
 * Uploads one Base64-encoded picture with a text (time, place) to stamp on it, when run on a
 * worker thread, then reports to OnUpLoadResult on that same thread.
 */
public class UpLoadImgSignText implements Runnable {

    private String fileData;
    private String modulePage;
    private String fileName;
    private String companyID;
    private String signText;
    private UpLoadFileTask.OnUpLoadResult upLoadResult;

    public UpLoadImgSignText(String fileData, String modulePage, String fileName, String companyID,
                             String signText) {
        this.fileData = fileData;
        this.modulePage = modulePage;
        this.fileName = fileName;
        this.companyID = companyID;
        this.signText = signText;
    }

    public void setUpLoadResult(UpLoadFileTask.OnUpLoadResult upLoadResult) {
        this.upLoadResult = upLoadResult;
    }

    @Override
    public void run() {
        String stored = null;
        try {
            stored = UpLoadFileUtil.UpLoadImgSignText(fileData, modulePage, fileName, companyID, signText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (upLoadResult != null) {
            upLoadResult.onUpLoadResult(fileName, stored, stored != null);
        }
    }
}
