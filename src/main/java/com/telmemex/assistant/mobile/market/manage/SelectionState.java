/*
 * Tracks at most one selected item key for a list adapter. toggleSelection flips the selection and
 * redraws the adapter if it is a BaseAdapter or a BaseExpandableListAdapter, while clearSelection
 * changes only the field.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import com.telmemex.assistant.mobile.market.util.StringUtils;

public final class SelectionState {
    Object adapter;
    // null if no selection
    String selectedKey = null;

    public void clearSelection() {
        selectedKey = null;
    }

    public void toggleSelection(String key) {
        // Toggling the key that is already selected clears it; any other key replaces the previous
        // one.
        if (StringUtils.nullToEmpty(selectedKey).equals(key)) {
            selectedKey = null;
        } else {
            selectedKey = key;
        }
        if (adapter instanceof BaseAdapter) {
            BaseAdapter theAdapter = (BaseAdapter) adapter;
            theAdapter.notifyDataSetChanged();
        } else if (adapter instanceof BaseExpandableListAdapter) {
            BaseExpandableListAdapter theAdapter = (BaseExpandableListAdapter) adapter;
            theAdapter.notifyDataSetChanged();
        }
    }

    public boolean isSelected(String key) {
        return selectedKey != null && key != null && selectedKey.equals(key);
    }
}
