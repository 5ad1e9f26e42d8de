package com.galdalor.ruitian.manager;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.model.AreaModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The areas (province, city, district ...) from the server's area list (GetAreaList by
 * ParentID), fetched one level at a time when first asked for and kept in Sys_Area.
 */
public class AreaManager {

    private static final String TAG = "AreaManager";
    private static AreaManager instance;

    private final JsonTable<AreaModel> areas = new JsonTable<>("Sys_Area", AreaModel.class,
            new String[]{"ID"}, new JsonTable.Columns<AreaModel>() {
        @Override
        public void put(AreaModel row, ContentValues values) {
            values.put("ID", row.getID());
            values.put("ParentID", row.getParentID());
        }
    });

    /**
     * Parents asked of the server in this run, so a level without children is asked only once.
     */
    private final Set<Integer> fetched = new HashSet<>();

    private AreaManager() {
    }

    public static synchronized AreaManager getInstance(Context context) {
        DBHelper.getInstance(context);
        if (instance == null) {
            instance = new AreaManager();
        }
        return instance;
    }

    /**
     * (id, false): the areas under id (0 = the provinces), asked of the server when none is
     * stored yet; (id, true): the area id itself.
     */
    public List<AreaModel> getAreas(int id, boolean self) {
        if (self) {
            return areas.query("ID=?", JsonTable.args(id), null);
        }
        List<AreaModel> list = areas.query("ParentID=?", JsonTable.args(id), null);
        if (list.isEmpty() && markFetched(id)) {
            fetch(id);
            list = areas.query("ParentID=?", JsonTable.args(id), null);
        }
        return list;
    }

    /**
     * The names of the areas in a path of ids (",1,2,3,"), joined by "/".
     */
    public String getNameByPath(String path) {
        StringBuilder name = new StringBuilder();
        if (path == null) {
            return "";
        }
        for (String s : path.split(",")) {
            s = s.trim();
            if (s.isEmpty()) {
                continue;
            }
            AreaModel area = areas.queryOne("ID=?", new String[]{s});
            if (area != null && area.getName() != null) {
                if (name.length() > 0) {
                    name.append("/");
                }
                name.append(area.getName());
            }
        }
        return name.toString();
    }

    /**
     * The area's name after those of the areas above it ("浙江省/杭州市/西湖区"), "" when the area
     * is not stored.
     */
    public String getAddress(int id) {
        StringBuilder name = new StringBuilder();
        Set<Integer> seen = new HashSet<>();
        AreaModel area = areas.queryOne("ID=?", JsonTable.args(id));
        while (area != null && area.getID() != null && seen.add(area.getID())) {
            if (area.getName() != null) {
                name.insert(0, name.length() > 0 ? area.getName() + "/" : area.getName());
            }
            area = area.getParentID() == 0 ? null : areas.queryOne("ID=?", JsonTable.args(area.getParentID()));
        }
        return name.toString();
    }

    private synchronized boolean markFetched(int parentId) {
        return fetched.add(parentId);
    }

    /**
     * Asks the server for the areas under parentId and stores them, each with its Path of ids.
     * On the main thread the call runs on a worker thread that is waited for.
     */
    private void fetch(final int parentId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    load(parentId);
                }
            });
            thread.start();
            try {
                thread.join(15000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            load(parentId);
        }
    }

    private void load(int parentId) {
        JsonObject request = new JsonObject();
        request.addProperty("ParentID", parentId);
        if (MyApplication.preferences != null) {
            request.addProperty("Company_ID", MyApplication.preferences.getInt("comp_id", 0));
        }
        String text = DataUtil.callWebService("GetAreaList", request.toString());
        if (text == null) {
            synchronized (this) {
                fetched.remove(parentId);
            }
            return;
        }
        try {
            JsonObject response = new JsonParser().parse(text).getAsJsonObject();
            JsonElement code = response.get("Code");
            JsonElement results = response.get("Results");
            if (code == null || code.getAsInt() != 0 || results == null || !results.isJsonArray()) {
                return;
            }
            List<AreaModel> list = JsonTable.GSON.fromJson(results, new TypeToken<List<AreaModel>>() {
            }.getType());
            AreaModel parent = parentId == 0 ? null : areas.queryOne("ID=?", JsonTable.args(parentId));
            String parentPath = parent != null && !TextUtils.isEmpty(parent.getPath()) ? parent.getPath() : ",";
            List<AreaModel> rows = new ArrayList<>();
            for (AreaModel area : list) {
                if (area == null || area.getID() == null) {
                    continue;
                }
                if (TextUtils.isEmpty(area.getPath())) {
                    area.setPath(parentPath + area.getID() + ",");
                }
                rows.add(area);
            }
            areas.saveAll(rows, null);
        } catch (RuntimeException e) {
            Log.e(TAG, "GetAreaList", e);
        }
    }
}
