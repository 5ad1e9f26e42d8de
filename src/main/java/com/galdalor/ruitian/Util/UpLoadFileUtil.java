package com.galdalor.ruitian.Util;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads a Base64-encoded file through the web service method "UpLoadFile". The request JSON is
 * {"FileData": base64, "ModulePage": module, "FileName": name, "Company_ID": company,
 * "SignText": text to stamp on a picture, or absent}; the server stores the file as the object
 * company/module/name and answers Code 0 with Result = the stored file name.
 * Blocking: call from a worker thread.
 */
public class UpLoadFileUtil {

    public static final String METHOD = "UpLoadFile";

    /**
     * @return the stored file name, or null when the upload failed
     */
    public static String UpLoadFile(String fileData, String modulePage, String fileName, String companyID) {
        return upload(fileData, modulePage, fileName, companyID, null);
    }

    /**
     * Uploads a picture with a text (time, place) for the server to stamp on it.
     *
     * @return the stored file name, or null when the upload failed
     */
    public static String UpLoadImgSignText(String fileData, String modulePage, String fileName,
                                           String companyID, String signText) {
        return upload(fileData, modulePage, fileName, companyID, signText);
    }

    private static String upload(String fileData, String modulePage, String fileName,
                                 String companyID, String signText) {
        if (fileData == null || fileData.isEmpty()) {
            return null;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("FileData", fileData);
        request.put("ModulePage", modulePage);
        request.put("FileName", fileName);
        request.put("Company_ID", companyID);
        if (signText != null && !signText.isEmpty()) {
            request.put("SignText", signText);
        }
        String result = DataUtil.callWebService(METHOD, JsonUtil.toJson(request));
        if (result == null) {
            return null;
        }
        Type type = new TypeToken<ZJResponse<String>>() {
        }.getType();
        ZJResponse<String> response = JsonUtil.fromJson(result, type);
        if (response == null || response.getCode() == null || response.getCode() != 0) {
            return null;
        }
        String stored = response.getResult();
        return stored == null || stored.isEmpty() ? null : stored;
    }
}
