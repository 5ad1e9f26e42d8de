package com.galdalor.ruitian.manager;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.galdalor.ruitian.model.Departments;
import com.galdalor.ruitian.model.Managers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Local departments (Com_Department) and colleagues (Com_Manager), filled by the sync.
 */
public class DepartmentManager {

    private static DepartmentManager instance;

    private final JsonTable<Departments> departments = new JsonTable<>("Com_Department", Departments.class,
            new String[]{"ID"}, new JsonTable.Columns<Departments>() {
        @Override
        public void put(Departments row, ContentValues values) {
            values.put("ID", row.getID());
            values.put("ParentID", row.getParentID());
        }
    });

    private final JsonTable<Managers> managers = new JsonTable<>("Com_Manager", Managers.class,
            new String[]{"ID"}, new JsonTable.Columns<Managers>() {
        @Override
        public void put(Managers row, ContentValues values) {
            values.put("ID", row.getID());
            values.put("Department_ID", row.getDepartment_ID());
            values.put("OFUserName", row.getOFUserName());
        }
    });

    private DepartmentManager() {
    }

    public static synchronized DepartmentManager getInstance(Context context) {
        DBHelper.getInstance(context);
        if (instance == null) {
            instance = new DepartmentManager();
        }
        return instance;
    }

    public boolean saveDepartments(List<Departments> list) {
        return departments.saveAll(list, "Com_Department");
    }

    public boolean saveManagers(List<Managers> list) {
        return managers.saveAll(list, "Com_Manager");
    }

    /**
     * (id, false): the child departments of id; (id, true): the department id itself. Each comes
     * with ChildsLength, the number of its child departments.
     */
    public List<Departments> getDepartments(int id, boolean self) {
        List<Departments> list = self
                ? departments.query("ID=?", JsonTable.args(id), null)
                : departments.query("ParentID=?", JsonTable.args(id), null);
        for (Departments d : list) {
            d.setChildsLength(departments.count("ParentID=?", JsonTable.args(d.getID())));
        }
        return list;
    }

    public List<Departments> getChildDepartmentm(int id) {
        return getDepartments(id, false);
    }

    /**
     * The department with its ChildsLength, or null when it is not stored.
     */
    public Departments getDepartmentObject(int id) {
        List<Departments> list = getDepartments(id, true);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The department's name, "" when it is not stored.
     */
    public String getDepartment(int id) {
        Departments d = departments.queryOne("ID=?", JsonTable.args(id));
        return d == null || d.getName() == null ? "" : d.getName();
    }

    public String getDepartmentName(int id) {
        return getDepartment(id);
    }

    /**
     * The parent department's id, 0 for a top department or one not stored.
     */
    public int getParentID(int id) {
        Departments d = departments.queryOne("ID=?", JsonTable.args(id));
        return d == null ? 0 : d.getParentID();
    }

    /**
     * The colleagues of department id; with subDepartments also those of all departments below it.
     */
    public List<Managers> getmManagers(int id, boolean subDepartments) {
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(id);
        if (subDepartments) {
            addChildren(id, ids);
        }
        return managersIn(ids);
    }

    /**
     * The colleagues of the departments in a comma-separated list ("10,11,") and of the departments
     * below them.
     */
    public List<Managers> getmManagerm(String departmentList) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (departmentList != null) {
            for (String s : departmentList.split(",")) {
                s = s.trim();
                if (!s.isEmpty()) {
                    try {
                        int id = Integer.parseInt(s);
                        ids.add(id);
                        addChildren(id, ids);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return managersIn(ids);
    }

    private void addChildren(int id, Set<Integer> ids) {
        for (Departments d : departments.query("ParentID=?", JsonTable.args(id), null)) {
            if (ids.add(d.getID())) {
                addChildren(d.getID(), ids);
            }
        }
    }

    private List<Managers> managersIn(Set<Integer> ids) {
        List<Managers> list = new ArrayList<>();
        for (Integer id : ids) {
            list.addAll(managers.query("Department_ID=?", JsonTable.args(id), null));
        }
        return list;
    }

    /**
     * The colleague's name, "" when not stored.
     */
    public String getManager(int id) {
        Managers m = managers.queryOne("ID=?", JsonTable.args(id));
        return m == null || m.getRealName() == null ? "" : m.getRealName();
    }

    /**
     * The colleague with this chat user name, or null when none is stored.
     */
    public Managers getManagerByUserName(String ofUserName) {
        return ofUserName == null ? null : managers.queryOne("OFUserName=?", JsonTable.args(ofUserName));
    }

    /**
     * The name of the colleague with this chat user name, "" when none.
     */
    public String getManager(String ofUserName) {
        Managers m = getManagerByUserName(ofUserName);
        return m == null || m.getRealName() == null ? "" : m.getRealName();
    }

    /**
     * The photo of the colleague with this chat user name, null when there is none.
     */
    public String getManagerPhoto(String ofUserName) {
        Managers m = getManagerByUserName(ofUserName);
        return m == null || TextUtils.isEmpty(m.getPhoto()) ? null : m.getPhoto();
    }
}
