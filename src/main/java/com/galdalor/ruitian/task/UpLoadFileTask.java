package com.galdalor.ruitian.task;

import com.galdalor.ruitian.Util.UpLoadFileUtil;

/**
 * Uploads one Base64-encoded file (a voice note) when run on a worker thread, then reports to
 * OnUpLoadResult on that same thread.
 */
public class UpLoadFileTask implements Runnable {

    private String fileData;
    private String modulePage;
    private String fileName;
    private String companyID;
    private OnUpLoadResult upLoadResult;

    public UpLoadFileTask(String fileData, String modulePage, String fileName, String companyID) {
        this.fileData = fileData;
        this.modulePage = modulePage;
        this.fileName = fileName;
        this.companyID = companyID;
    }

    public void setUpLoadResult(OnUpLoadResult upLoadResult) {
        this.upLoadResult = upLoadResult;
    }

    @Override
    public void run() {
        String stored = null;
        try {
            stored = UpLoadFileUtil.UpLoadFile(fileData, modulePage, fileName, companyID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (upLoadResult != null) {
            upLoadResult.onUpLoadResult(fileName, stored, stored != null);
        }
    }

    public interface OnUpLoadResult {
        /**
         * @param FileName  the name the file was sent under
         * @param FilePath  the name the server stored it under (null on failure)
         * @param isSuccess whether the upload worked
         */
        void onUpLoadResult(String FileName, String FilePath, boolean isSuccess);
    }
}
