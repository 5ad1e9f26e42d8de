package com.galdalor.ruitian.manager;

import android.content.ContentValues;
import android.content.Context;

import com.galdalor.ruitian.Util.Service;
import com.galdalor.ruitian.Util.ServiceMenu;
import com.galdalor.ruitian.Util.StringUtil;

import java.util.List;

/**
 * Local service accounts (Sys_Server) and their chat menus (Sys_ServerMenu).
 */
public class ServiceManager {

    private static ServiceManager instance;

    private final JsonTable<Service> services = new JsonTable<>("Sys_Server", Service.class,
            new String[]{"ID"}, new JsonTable.Columns<Service>() {
        @Override
        public void put(Service row, ContentValues values) {
            values.put("ID", row.getID());
            values.put("OFUserName", row.getOFUserName());
        }
    });

    private final JsonTable<ServiceMenu> menus = new JsonTable<>("Sys_ServerMenu", ServiceMenu.class,
            new String[]{"ID"}, new JsonTable.Columns<ServiceMenu>() {
        @Override
        public void put(ServiceMenu row, ContentValues values) {
            values.put("ID", row.getID());
            values.put("Server_ID", row.getServer_ID());
            values.put("ParentID", row.getParentID());
        }
    });

    private ServiceManager() {
    }

    public static synchronized ServiceManager getInstance(Context context) {
        DBHelper.getInstance(context);
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    public boolean saveService(List<Service> list) {
        return services.saveAll(list, "Sys_Server");
    }

    public boolean saveServiceMenu(List<ServiceMenu> list) {
        return menus.saveAll(list, "Sys_ServerMenu");
    }

    /**
     * The id of the service account with this chat user name (a "name@domain" JID is cut at the
     * "@"), or null.
     */
    public Integer getServiceID(String ofUserName) {
        Service service = find(ofUserName);
        return service == null ? null : service.getID();
    }

    /**
     * The service account with this chat user name; an empty one when it is not stored.
     */
    public Service getService(String ofUserName) {
        Service service = find(ofUserName);
        return service == null ? new Service() : service;
    }

    /**
     * The service account's name, "" when it is not stored.
     */
    public String getServiceName(String jid) {
        Service service = find(jid);
        return service == null || service.getName() == null ? "" : service.getName();
    }

    /**
     * The top menu items of the service account.
     */
    public List<ServiceMenu> getFristMenu(Integer serviceId) {
        return menus.query("Server_ID=? AND ParentID=0", JsonTable.args(serviceId), null);
    }

    /**
     * The items under menu item id.
     */
    public List<ServiceMenu> getSecondMenu(int id) {
        return menus.query("ParentID=?", JsonTable.args(id), null);
    }

    private Service find(String ofUserName) {
        if (ofUserName == null) {
            return null;
        }
        return services.queryOne("OFUserName=?", JsonTable.args(StringUtil.getUserNameByJid(ofUserName)));
    }
}
