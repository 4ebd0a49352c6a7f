/*
 * Adapter that packs two data items into each list row: row p shows items 2p and 2p+1 through the
 * bindView, refreshItem and bindHolder hooks of BaseListAdapter2. bindListView wires it to the
 * list once, and getCount decides whether an odd trailing item gets its own half-filled row.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshListView;

/**
 * 每行显示两项数据的列表适配器
 * 
 */
public abstract class BaseListAdapter extends BaseListAdapter2 {
	public BaseListAdapter(Context context, ListView listView, String url) {
		super(context, listView, url);
	}

	@Override
	final public void bindListView(ListView listView) {
		// Binds only the first time; later calls with another list are ignored.
		if (this.listView == null) {
			this.listView = listView;
			initListView();

			if (this.listView instanceof PullToRefreshListView) {
				((PullToRefreshListView)this.listView).setAdapter(this);
				((PullToRefreshListView)this.listView).setListener(new ListRefreshListener(this));
			}
			else
			{
				this.listView.setAdapter(this);
			}

			ListRefreshListener.setupListView(listView);

			this.listView.setOnScrollListener(this);
		}
	}

	@Override
	public int getCount() {
		// Rounding up keeps an odd last item: 5 items give 3 rows, otherwise 2 rows and item 4 is
		// never shown.
		return roundUpCount || forceBind ? (dataList.size() + 1) / 2 : dataList.size() / 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object holder;

		// 复用view对象
		if (convertView == null) {
			convertView = inflateItemView();
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = convertView.getTag();
		}

		// 获取左右两项数据
		Object leftBean = getItem(position * 2);
		Object rightBean = null;
		// The right slot stays null on a rounded-up final row, e.g. row 2 of 5 items.
		if (position * 2 + 1 < dataList.size())
		{
			rightBean = getItem(position * 2 + 1);
		}

		// 显示数据
		bindView(holder, leftBean, position * 2);
		bindView(holder, rightBean, position * 2 + 1);

		// 绑定holder对象
		if (refreshOnly && !forceBind) {
			refreshItem(holder, leftBean, position * 2);
			refreshItem(holder, rightBean, position * 2 + 1);
		} else {
			bindHolder(holder, leftBean, position * 2);
			bindHolder(holder, rightBean, position * 2 + 1);
		}

		return convertView;
	}
}
