/*
 * Keeps the activity's empty-state display in step with its list: each data change or invalidation
 * calls updateEmptyStatus for the list before the base observer's handling.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.database.DataSetObserver;
import android.widget.ListView;

final class ListViewObserver extends DataSetObserver {
    final SoftUpgradedActivity activity;

    private final ListView listView;

    ListViewObserver(SoftUpgradedActivity activity, ListView listView) {
        this.activity = activity;

        this.listView = listView;
    }

    @Override
    public void onChanged() {
        activity.updateEmptyStatus(listView);
        super.onChanged();
    }

    @Override
    public void onInvalidated() {
        activity.updateEmptyStatus(listView);
        super.onInvalidated();
    }
}
