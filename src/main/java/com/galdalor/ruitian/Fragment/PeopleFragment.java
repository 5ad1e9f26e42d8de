/*
 * Builds the contact rows from DepartmentManager's managers for the stored "DepartmentList" string
 * and leaves out the user's own id. Each row gets a pinyin string and the first letter of it for
 * the SideBar index, and the list is sorted with PinyinComparator before the adapter is notified.
 * The view is built once in onCreateView. After that, onHiddenChanged reloads whenever the
 * fragment becomes visible again through show and hide.
 */
package com.galdalor.ruitian.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalor.ruitian.Adapter.ContactListAcapter;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.JPush.MessageActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.PinyinComparator;
import com.galdalor.ruitian.Util.PinyinUtil;
import com.galdalor.ruitian.View.SideBar;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.model.ContactBean;
import com.galdalor.ruitian.model.Managers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contacts tab (联系人): the colleagues of the user's departments from the local store, sorted by
 * pinyin; a tap opens the chat with that colleague. Reloaded each time the tab is shown.
 */
public class PeopleFragment extends Fragment {
    private ListView listView;
    /**
     * The same instance is handed to the adapter, so loadPeople clears and refills it in place
     * instead of replacing it.
     */
    private List<ContactBean> list = new ArrayList<ContactBean>();
    private ContactListAcapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people, container, false);
        listView = (ListView) view.findViewById(R.id.people_list);
        SideBar sideBar = (SideBar) view.findViewById(R.id.people_sidebar);
        sideBar.setTextView((TextView) view.findViewById(R.id.people_letter));
        // The SideBar gets both the list and the letter TextView, so it can drive the list from
        // its letter index.
        sideBar.setListView(listView);
        adapter = new ContactListAcapter(getActivity(), list, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes list directly, matching the adapter's sorted order. The
                // chat is opened by the colleague's JID.
                MessageActivity.show(getActivity(), list.get(position).getJID());
            }
        });
        loadPeople();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The adapter is null until onCreateView runs, so a hide change before the view exists
        // loads nothing.
        if (!hidden && adapter != null) {
            loadPeople();
        }
    }

    private void loadPeople() {
        int myId = MyApplication.preferences.getInt("galdalor_uid", 0);
        List<Managers> managers = DepartmentManager.getInstance(getActivity())
                .getmManagerm(MyApplication.preferences.getString("DepartmentList", ""));
        list.clear();
        for (Managers manager : managers) {
            // Entries are matched on ID, so only the signed-in user's own entry is left out.
            if (manager.getID() == myId) {
                continue;
            }
            ContactBean bean = new ContactBean();
            bean.setID(manager.getID());
            bean.setName(manager.getRealName());
            bean.setJID(manager.getOFUserName());
            bean.setDepartment(manager.getDepartment_Name());
            bean.setPhoneNum(manager.getMobile());
            bean.setPhoto(manager.getPhoto());
            String pinyin = PinyinUtil.getAlpha(manager.getRealName());
            bean.setPinyin(pinyin);
            // The index letter is the first character of the pinyin string.
            bean.setLetter("" + pinyin.charAt(0));
            list.add(bean);
        }
        // Sorted only after every bean is added, and notified only after sorting, so the list
        // never shows an unsorted state.
        Collections.sort(list, new PinyinComparator());
        adapter.notifyDataSetChanged();
    }
}
