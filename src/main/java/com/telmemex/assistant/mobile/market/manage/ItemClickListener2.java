package com.telmemex.assistant.mobile.market.manage;

import android.view.View;
import android.widget.AdapterView;

import com.telmemex.assistant.mobile.market.bean.MyAppBean;

final class ItemClickListener2 implements AdapterView.OnItemClickListener {
    final AppUpdateAdapter adapter;

    ItemClickListener2(AppUpdateAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted by the number of header rows ahead of the data. Clicking the
        // expanded row collapses it, and clicking another row expands that one.
        int index = position - adapter.listView.getHeaderViewsCount();
        if (index < 0) {
            return;
        }
        adapter.selectedPackageName = adapter.selectedPackageName.equals(((MyAppBean) adapter.appList.get(index)).detailUrl) ? "" : ((MyAppBean) adapter.appList.get(index)).detailUrl;
        adapter.notifyDataSetChanged();
    }
}
