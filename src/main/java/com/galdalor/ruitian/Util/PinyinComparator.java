/*
 * Sorts contacts by pinyin, putting "#" entries before the others and "@" entries after them; all
 * remaining pairs use String.compareTo.
 */
package com.galdalor.ruitian.Util;

import com.galdalor.ruitian.model.ContactBean;

import java.util.Comparator;

//拼音比较器
public class PinyinComparator implements Comparator<ContactBean> {
    @Override
    public int compare(ContactBean o1, ContactBean o2) {
        if ((o1.getPinyin().equals("@") || o2.getPinyin().equals("#")) ) {
            return 1;
        } else if (o1.getPinyin().equals("#") || o2.getPinyin().equals("@") ) {
            return -1;
        } else {
            return o1.getPinyin().compareTo(o2.getPinyin());
        }
    }
}
