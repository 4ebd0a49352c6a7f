/*
 * Records a check for the tapped child row in the expandable download list, then redraws the list.
 * Group 0 holds download tasks, checked by resource id in mDownloadCheckHelper; every other group
 * holds software beans, checked by name in mSoftwareCheckHelper.
 */
package com.telmemex.assistant.mobile.market.manage.download;

import android.view.View;
import android.widget.ExpandableListView;

import com.telmemex.assistant.mobile.market.download.DownloadTask;

/**
 * 展开项监听器
 */

final class ChildClickListener implements android.widget.ExpandableListView.OnChildClickListener {
	
	ChildClickListener(final DownloadExpandableListAdapter adapter) {
		this.adapter = adapter;
	}
	
	public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		if(groupPosition == 0) { //下载列表
			final DownloadTask item = (DownloadTask)adapter.getChild(groupPosition, childPosition);
			if(item != null) {
				adapter.mDownloadCheckHelper.putCheck(item.getResourceId());
				adapter.notifyDataSetChanged();
			}
		} else {
			final DownloadExpandableListAdapter.SoftBean bean = (DownloadExpandableListAdapter.SoftBean)adapter.getChild(groupPosition, childPosition);
			if(bean != null) {
				adapter.mSoftwareCheckHelper.putCheck(bean.mName);
				adapter.notifyDataSetChanged();
			}
		}
		// Returning false reports the click as unhandled, so the list's default child-click
		// handling still runs.
		return false;
	}
	
	final DownloadExpandableListAdapter adapter;
}
