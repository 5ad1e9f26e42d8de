/*
 * Keeps synced chat groups and their members in two JsonTables. Each list save upserts its rows in
 * one transaction and records the latest OperationTime under the table's name, so the next sync
 * asks only for later changes.
 */
package com.galdalor.ruitian.manager;

import android.content.ContentValues;
import android.content.Context;

import com.galdalor.ruitian.model.GroupUser;
import com.galdalor.ruitian.model.IMGroup;

import java.util.List;

/**
 * Local chat groups (Com_Group) and their members (Com_GroupUser).
 */
public class GroupManager {

    private static GroupManager instance;

    private final JsonTable<IMGroup> groups = new JsonTable<>("Com_Group", IMGroup.class,
            new String[]{"ID"}, new JsonTable.Columns<IMGroup>() {
        @Override
        public void put(IMGroup row, ContentValues values) {
            values.put("ID", row.getID());
        }
    });

    private final JsonTable<GroupUser> users = new JsonTable<>("Com_GroupUser", GroupUser.class,
            new String[]{"ID"}, new JsonTable.Columns<GroupUser>() {
        @Override
        public void put(GroupUser row, ContentValues values) {
            values.put("ID", row.getID());
            // Group_ID is kept as its own column so member rows can be filtered by group; the rest
            // of the member lives only in the Json text.
            values.put("Group_ID", row.getGroup_ID());
        }
    });

    private GroupManager() {
    }

    public static synchronized GroupManager getInstance(Context context) {
        DBHelper.getInstance(context);
        if (instance == null) {
            instance = new GroupManager();
        }
        return instance;
    }

    public boolean saveGroup(List<IMGroup> list) {
        return groups.saveAll(list, "Com_Group");
    }

    public boolean saveGroupUser(List<GroupUser> list) {
        return users.saveAll(list, "Com_GroupUser");
    }
}
