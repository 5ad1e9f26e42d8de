package com.galdalor.ruitian.Util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson conversion for the web service. Field names are the JSON keys.
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Returns null for null, empty or unparsable text.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Type type) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return (T) gson.fromJson(json, type);
        } catch (Exception e) {
            LogUtil.e("JsonUtil", "bad json: " + e.getMessage());
            return null;
        }
    }
}
