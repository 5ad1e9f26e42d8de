package com.galdalor.ruitian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galdalor.ruitian.Adapter.ChooseMemberAdapter;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.manager.MemberManager;
import com.galdalor.ruitian.model.ContactBean;
import com.galdalor.ruitian.model.GroupModel;
import com.galdalor.ruitian.model.MemberGroups;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks one or more customer groups from the local group tree (MemberManager, filled by the
 * start-up sync). "OK" returns RESULT_OK with the chosen groups, in the order they were ticked, as
 * the Serializable extra "Group_List" (a List of GroupModel).
 */
public class CustomerChooseGroup extends BaseActivity implements ChooseMemberAdapter.OnItemCheked {
    private List<ContactBean> groups = new ArrayList<>();
    private List<ContactBean> selects = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_choose_group);
        TranslucentUtils.setColor(this);
        addGroups(0);
        ListView listView = (ListView) findViewById(R.id.group_list);
        listView.setAdapter(new ChooseMemberAdapter(this, groups, this));
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<GroupModel> list = new ArrayList<>();
                for (ContactBean bean : selects) {
                    GroupModel groupModel = new GroupModel();
                    groupModel.setID(bean.getID());
                    groupModel.setName(bean.getName());
                    list.add(groupModel);
                }
                Intent intent = new Intent();
                intent.putExtra("Group_List", (Serializable) list);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Adds the children of parentId, each followed by its own children, so the tree reads top
     * down.
     */
    private void addGroups(int parentId) {
        for (MemberGroups g : MemberManager.getInstance(this).getGroups(parentId, false)) {
            ContactBean bean = new ContactBean();
            bean.setID(g.getID());
            bean.setName(g.getName());
            groups.add(bean);
            if (g.getID() != parentId) {
                addGroups(g.getID());
            }
        }
    }

    @Override
    public void onItemCheked(List<ContactBean> selects) {
        this.selects = selects;
    }
}
