/*
 * Tracks at most one checked key for a list and asks the attached adapter to redraw whenever the
 * key changes. putCheck toggles: passing the current key clears it, and passing any other key
 * replaces it. isChecked compares against the stored key, and clearCheck resets it without
 * notifying.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import com.telmemex.assistant.mobile.market.util.StringUtil;

/**
 * @Desc:保证一次选择列表中只选中一个条目
 */
public class SingleCheckedHelper {

    Object mAdapter;
    String mCheckKey = null;

    /**
     * No adapter is attached, so changes are stored but trigger no redraw.
     */
    public SingleCheckedHelper() {

    }

    public SingleCheckedHelper(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    public SingleCheckedHelper(BaseExpandableListAdapter adapter) {
        mAdapter = adapter;
    }

    public void clearCheck() {
        mCheckKey = null;
    }

    public void putCheck(String key) {
        // For example, with "a" checked, putCheck("a") clears it, while putCheck("b") makes "b"
        // the only checked key.
        if (StringUtil.nullToString(mCheckKey).equals(key)) {
            mCheckKey = null;
        } else {
            mCheckKey = key;
        }

        singleCheckedChanged();
    }

    public boolean isChecked(String key) {
        boolean bl = false;
        // A null key, or no key checked, always reports unchecked.
        if (mCheckKey != null && key != null) {
            key = String.valueOf(key);
            if (mCheckKey.equals(key)) {
                bl = true;
            }
        }
        return bl;
    }

    public void singleCheckedChanged() {

        // Only the two supported adapter kinds are notified; a null mAdapter does nothing.
        if (mAdapter instanceof BaseAdapter)
            ((BaseAdapter)mAdapter).notifyDataSetChanged();
        else if (mAdapter instanceof BaseExpandableListAdapter)
            ((BaseExpandableListAdapter)mAdapter).notifyDataSetChanged();
    }
}
