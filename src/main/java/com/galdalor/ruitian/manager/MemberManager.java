/*
 * Stores the synced customers, customer groups, contacts, routes and route memberships, one
 * JsonTable each, and serves customer lists from them. SQL filters only on the columns each
 * Columns callback fills, such as Department_ID, Manager_ID, OFUserName and Line_ID. Group
 * membership, keyword search, dropping customers already on a route, sorting and paging then run
 * in Java over the parsed rows. List saves also record the latest OperationTime under the table
 * name, while single saves and the flag and visit-time updates write the row alone.
 */
package com.galdalor.ruitian.manager;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.galdalor.ruitian.model.MemberGroups;
import com.galdalor.ruitian.model.MemberInLine;
import com.galdalor.ruitian.model.MemberLinelist;
import com.galdalor.ruitian.model.MemberLinks;
import com.galdalor.ruitian.model.Members;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Local customers (Com_Member), customer groups (Com_MemberGroup), customer contacts
 * (Com_MemberLink), routes (Com_MemberLine) and the customers on each route (Com_MemberInLine).
 */
public class MemberManager {

    private static MemberManager instance;

    /**
     * Only ID, Department_ID, Manager_ID and OFUserName become columns; Group_ID, Flag, VisitTime
     * and the other fields live only in the Json text, which is why group, keyword and visit
     * handling runs in Java.
     */
    private final JsonTable<Members> members = new JsonTable<>("Com_Member", Members.class,
            new String[]{"ID"}, new JsonTable.Columns<Members>() {
        @Override
        public void put(Members row, ContentValues values) {
            values.put("ID", row.getID());
            values.put("Department_ID", row.getDepartment_ID());
            values.put("Manager_ID", row.getManager_ID());
            values.put("OFUserName", row.getOFUserName());
        }
    });

    private final JsonTable<MemberGroups> groups = new JsonTable<>("Com_MemberGroup", MemberGroups.class,
            new String[]{"ID"}, new JsonTable.Columns<MemberGroups>() {
        @Override
        public void put(MemberGroups row, ContentValues values) {
            values.put("ID", row.getID());
            values.put("ParentID", row.getParentID());
        }
    });

    private final JsonTable<MemberLinks> links = new JsonTable<>("Com_MemberLink", MemberLinks.class,
            new String[]{"ID"}, new JsonTable.Columns<MemberLinks>() {
        @Override
        public void put(MemberLinks row, ContentValues values) {
            values.put("ID", row.getID());
            values.put("Member_ID", row.getMember_ID());
        }
    });

    private final JsonTable<MemberLinelist> lines = new JsonTable<>("Com_MemberLine", MemberLinelist.class,
            new String[]{"ID"}, new JsonTable.Columns<MemberLinelist>() {
        @Override
        public void put(MemberLinelist row, ContentValues values) {
            values.put("ID", row.getId());
        }
    });

    /**
     * Route rows have no single ID; Line_ID comes first in keys, so query orders them by Sequence
     * and then Line_ID.
     */
    private final JsonTable<MemberInLine> inLines = new JsonTable<>("Com_MemberInLine", MemberInLine.class,
            new String[]{"Line_ID", "Member_ID"}, new JsonTable.Columns<MemberInLine>() {
        @Override
        public void put(MemberInLine row, ContentValues values) {
            values.put("Line_ID", row.getLine_ID());
            values.put("Member_ID", row.getMember_ID());
        }
    });

    private MemberManager() {
    }

    public static synchronized MemberManager getInstance(Context context) {
        // JsonTable reaches the database through DBHelper.getInstance(null), so the context is
        // handed to DBHelper here on every call, before the null check.
        DBHelper.getInstance(context);
        if (instance == null) {
            instance = new MemberManager();
        }
        return instance;
    }

    /**
     * Also records the latest OperationTime of the list under Com_Member, so the next sync asks
     * only for later changes; an empty or null list succeeds without writing.
     */
    public boolean saveMemberese(List<Members> list) {
        return members.saveAll(list, "Com_Member");
    }

    /**
     * Upserts one customer; the caller records the operation time.
     */
    public boolean saveMembers(Members member) {
        return members.save(member);
    }

    public boolean saveGroups(List<MemberGroups> list) {
        return groups.saveAll(list, "Com_MemberGroup");
    }

    /**
     * Upserts one group; the caller records the operation time.
     */
    public boolean saveGroups(MemberGroups group) {
        return groups.save(group);
    }

    public boolean saveMemberLinks(List<MemberLinks> list) {
        return links.saveAll(list, "Com_MemberLink");
    }

    public boolean saveMemberLineList(List<MemberLinelist> list) {
        return lines.saveAll(list, "Com_MemberLine");
    }

    public boolean saveMemberInLine(List<MemberInLine> list) {
        return inLines.saveAll(list, "Com_MemberInLine");
    }

    /**
     * (id, false): the child groups of id (0 = the top groups); (id, true): the group id itself.
     */
    public List<MemberGroups> getGroups(int id, boolean self) {
        // Both branches return rows ordered by Sequence, then ID; an id that is not stored gives
        // an empty list.
        return self ? groups.query("ID=?", JsonTable.args(id), null)
                : groups.query("ParentID=?", JsonTable.args(id), null);
    }

    /**
     * The group's name; 0 is "所有类型" (no group filter), a group not stored is "".
     */
    public String getGroupName(int id) {
        if (id == 0) {
            return "所有类型";
        }
        MemberGroups g = groups.queryOne("ID=?", JsonTable.args(id));
        return g == null || g.getName() == null ? "" : g.getName();
    }

    public int getGroupParentID(int id) {
        MemberGroups g = groups.queryOne("ID=?", JsonTable.args(id));
        // Returns 0 both for a top group and for an id that is not stored, so callers cannot tell
        // the two apart from this value.
        return g == null ? 0 : g.getParentID();
    }

    /**
     * The customer's agreement flag, 0 when the customer is not stored.
     */
    public int getMemberFlag(int memberId) {
        Members m = members.queryOne("ID=?", JsonTable.args(memberId));
        return m == null ? 0 : m.getFlag();
    }

    /**
     * Synchronized with updataMemberVisitTime on the one instance, so these two read-modify-write
     * updates cannot interleave and drop each other's change; the whole row is re-serialized and
     * replaced.
     */
    public synchronized boolean updataMemberFlag(int memberId, int flag) {
        Members m = members.queryOne("ID=?", JsonTable.args(memberId));
        if (m == null) {
            return false;
        }
        m.setFlag(flag);
        // save records no OperationTime, so the stored sync time stays as it was.
        return members.save(m);
    }

    public synchronized boolean updataMemberVisitTime(int memberId, String visitTime) {
        Members m = members.queryOne("ID=?", JsonTable.args(memberId));
        if (m == null) {
            return false;
        }
        m.setVisitTime(visitTime);
        return members.save(m);
    }

    /**
     * The customer with this chat user name, or null when none is stored.
     */
    public Members getMemberByUserName(String ofUserName) {
        return ofUserName == null ? null : members.queryOne("OFUserName=?", JsonTable.args(ofUserName));
    }

    /**
     * The photo of the customer with this chat user name, null when there is none.
     */
    public String getMemberPhoto(String ofUserName) {
        Members m = getMemberByUserName(ofUserName);
        return m == null || TextUtils.isEmpty(m.getPhoto()) ? null : m.getPhoto();
    }

    /**
     * Customers whose name, contact, phone or address contains keyword (all for an empty one).
     */
    public List<Members> searchMembers(String keyword) {
        List<Members> list = new ArrayList<>();
        // Reads every customer, ordered by Sequence then ID, and filters in Java; the match is a
        // plain case-sensitive contains on each field.
        for (Members m : members.query(null, null, null)) {
            if (matches(m, keyword)) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * searchMembers, and with notInLine only the customers on no route yet (排线).
     */
    public List<Members> searchMemberLines(String keyword, boolean notInLine) {
        List<Members> list = searchMembers(keyword);
        if (notInLine) {
            removeInLines(list);
        }
        return list;
    }

    /**
     * The customers of manager managerId in group groupId (0 = in no group); with notInLine only
     * those on no route yet. isParent does not change the customers, only getGroups.
     */
    public List<Members> getMembersForLine(int groupId, boolean isParent, int managerId, boolean notInLine) {
        // Unlike getMembersForDID, inGroup runs even for groupId 0, so 0 here keeps only customers
        // in no group rather than all of them.
        List<Members> list = inGroup(members.query("Manager_ID=?", JsonTable.args(managerId), null), groupId);
        if (notInLine) {
            removeInLines(list);
        }
        return list;
    }

    /**
     * As getMembersForLine, for the customers of department departmentId.
     */
    public List<Members> getMembersForDLine(int groupId, boolean isParent, int departmentId, boolean notInLine) {
        List<Members> list = inGroup(members.query("Department_ID=?", JsonTable.args(departmentId), null), groupId);
        if (notInLine) {
            removeInLines(list);
        }
        return list;
    }

    public List<Members> getMembersForManager(int groupId, boolean isParent, int managerId) {
        return getMembersForLine(groupId, isParent, managerId, false);
    }

    public List<Members> getMembersForDepartment(int groupId, boolean isParent, int departmentId) {
        return getMembersForDLine(groupId, isParent, departmentId, false);
    }

    /**
     * One page (pageIndex from 1) of the customers of department departmentId (-1 = all) in group
     * groupId (0 = any), sorted by sortTag: 0 number, 1 GeoHash, 2 latest visit first, 3 most
     * visits first.
     */
    public List<Members> getMembersForDID(int departmentId, int groupId, int sortTag, int pageIndex, int pageSize) {
        // -1 skips the department filter; any other id filters on the Department_ID column.
        List<Members> list = departmentId == -1 ? members.query(null, null, null)
                : members.query("Department_ID=?", JsonTable.args(departmentId), null);
        // Here 0 skips the group filter entirely, so customers in any group or in none all stay.
        if (groupId != 0) {
            list = inGroup(list, groupId);
        }
        sort(list, sortTag);
        return page(list, pageIndex, pageSize);
    }

    /**
     * As getMembersForDID, for the customers on route lineId in their order on the route
     * (sortTag 0) or in sortTag's order.
     */
    public List<Members> getMembersByLine(int departmentId, int groupId, int sortTag, int lineId, int pageIndex, int pageSize) {
        List<Members> list = new ArrayList<>();
        // Route rows arrive in Sequence, Line_ID order and are then stably re-sorted by the
        // Sequence getter with null as 0, so rows with equal positions keep the query's order.
        List<MemberInLine> rows = inLines.query("Line_ID=?", JsonTable.args(lineId), null);
        Collections.sort(rows, new Comparator<MemberInLine>() {
            @Override
            public int compare(MemberInLine a, MemberInLine b) {
                int sa = a.getSequence() == null ? 0 : a.getSequence();
                int sb = b.getSequence() == null ? 0 : b.getSequence();
                return sa < sb ? -1 : (sa == sb ? 0 : 1);
            }
        });
        for (MemberInLine row : rows) {
            // One lookup per route row; a customer no longer stored, or of another department when
            // departmentId is not -1, is skipped.
            Members m = members.queryOne("ID=?", JsonTable.args(row.getMember_ID()));
            if (m != null && (departmentId == -1 || m.getDepartment_ID() == departmentId)) {
                list.add(m);
            }
        }
        if (groupId != 0) {
            list = inGroup(list, groupId);
        }
        // sortTag 0 keeps the route order built above; sort's own case 0 would reorder by customer
        // Sequence and ID.
        if (sortTag != 0) {
            sort(list, sortTag);
        }
        return page(list, pageIndex, pageSize);
    }

    private static boolean matches(Members m, String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return true;
        }
        return contains(m.getRealName(), keyword) || contains(m.getContact(), keyword)
                || contains(m.getMobile(), keyword) || contains(m.getTel(), keyword)
                || contains(m.getAddress(), keyword);
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.contains(keyword);
    }

    /**
     * The customers whose Group_ID (one id or a comma-separated list) holds groupId; 0 picks those
     * in no group.
     */
    private static List<Members> inGroup(List<Members> list, int groupId) {
        List<Members> result = new ArrayList<>();
        for (Members m : list) {
            Set<String> ids = new HashSet<>();
            if (m.getGroup_ID() != null) {
                for (String s : m.getGroup_ID().split(",")) {
                    s = s.trim();
                    if (!s.isEmpty() && !s.equals("0")) {
                        ids.add(s);
                    }
                }
            }
            // For example Group_ID "3, 5,0" yields {3, 5}: groupId 5 matches and groupId 0 does
            // not, while a null, empty or "0" Group_ID yields an empty set and matches only
            // groupId 0.
            if (groupId == 0 ? ids.isEmpty() : ids.contains(String.valueOf(groupId))) {
                result.add(m);
            }
        }
        return result;
    }

    private void removeInLines(List<Members> list) {
        Set<String> lined = new HashSet<>();
        // Loads all route rows once and compares member ids as text; a customer on any route is
        // removed.
        for (MemberInLine row : inLines.query(null, null, null)) {
            lined.add(String.valueOf(row.getMember_ID()));
        }
        // Walks backwards so that removing an element does not shift the ones still to be checked;
        // the list is changed in place.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (lined.contains(String.valueOf(list.get(i).getID()))) {
                list.remove(i);
            }
        }
    }

    private static void sort(List<Members> list, final int sortTag) {
        Collections.sort(list, new Comparator<Members>() {
            @Override
            public int compare(Members a, Members b) {
                // Any sortTag other than 1, 2 or 3 falls to the default order by Sequence, then
                // ID.
                switch (sortTag) {
                    case 1:
                        // Geohash text ascending, customers without one last.
                        return compareText(a.getGeohash(), b.getGeohash());
                    case 2:
                        // Visit times compare as text, newest first when both are set; if either
                        // is null, compareText still places the missing one last.
                        return a.getVisitTime() == null || b.getVisitTime() == null ? compareText(a.getVisitTime(), b.getVisitTime()) : compareText(b.getVisitTime(), a.getVisitTime());
                    case 3:
                        // Reversed comparison: the customer with more visits comes first.
                        return b.getVisitNum() < a.getVisitNum() ? -1 : (a.getVisitNum() == b.getVisitNum() ? 0 : 1);
                    default:
                        if (a.getSequence() != b.getSequence()) {
                            return a.getSequence() < b.getSequence() ? -1 : 1;
                        }
                        return a.getID() < b.getID() ? -1 : (a.getID() == b.getID() ? 0 : 1);
                }
            }
        });
    }

    /**
     * Null sorts after any text and two nulls are equal; used ascending, this places missing
     * values at the end.
     */
    private static int compareText(String a, String b) {
        if (a == null) {
            return b == null ? 0 : 1;
        }
        return b == null ? -1 : a.compareTo(b);
    }

    private static List<Members> page(List<Members> list, int pageIndex, int pageSize) {
        // A page size of zero or less turns paging off and returns the list unchanged.
        if (pageSize <= 0) {
            return list;
        }
        // A pageIndex below 1 counts as 1; with 25 customers and pageSize 10, page 3 starts at 20
        // and returns 5, while page 4 starts at 30 and returns an empty list.
        int from = (Math.max(pageIndex, 1) - 1) * pageSize;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        // A copy, so later changes to the page do not reach the full list.
        return new ArrayList<>(list.subList(from, Math.min(from + pageSize, list.size())));
    }
}
