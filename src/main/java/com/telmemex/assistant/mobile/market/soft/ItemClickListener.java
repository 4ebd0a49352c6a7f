/*
 * Opens the tapped entry of a SoftListAdapter list. It maps the ListView position to an index in
 * the adapter's items. It then builds an Intent for the configured target class, with the item's
 * path as URL and its name as TITLE, and either starts it or passes it to the hosting
 * MainActivity.
 */
package com.telmemex.assistant.mobile.market.soft;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telmemex.assistant.mobile.market.bean.DownloadInfo;
import com.telmemex.assistant.mobile.market.main.MainActivity;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	final SoftListAdapter adapter;
	private final Class targetClass;
	private final int groupId;
	private final int titleRes;

	ItemClickListener(SoftListAdapter softListAdapter, Class clz, int g, int t) {
		this.adapter = softListAdapter;
		this.targetClass = clz;
		this.groupId = g;
		this.titleRes = t;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view,
			int position, long id) {
		// Header rows come first in ListView positions. For example, with one header a tap at
		// position 3 reads items index 2.
		if (adapter.listView.getHeaderViewsCount() > 0) {
			position -= adapter.listView.getHeaderViewsCount();
		}
		// A negative index means a header row was tapped, so nothing is opened.
		if (position >= 0) {
			String url = ((DownloadInfo) adapter.items.get(position)).getPath();
			String title = ((DownloadInfo) adapter.items.get(position))
					.getName();

			final Intent i = new Intent(adapter.context, targetClass);
			i.putExtra("URL", url);
			i.putExtra("TITLE", title);
			// A negative group starts the intent directly as a new task. GROUPID is added only
			// after that start, so only the setContent path receives it.
			if (groupId < 0) {
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				adapter.context.startActivity(i);
				return;
			}
			// 非一级子Activity进入下一界面的上下文
			i.putExtra("GROUPID", groupId);
			// Unless the context is an Activity whose parent is a MainActivity, the Intent built
			// above is never used and nothing opens.
			if (adapter.context instanceof Activity) {
				Activity parent = ((Activity) adapter.context).getParent();
				if (parent instanceof MainActivity) {
					((MainActivity) parent).setContent(groupId, titleRes, i);
				}
			}
		}
	}
}
