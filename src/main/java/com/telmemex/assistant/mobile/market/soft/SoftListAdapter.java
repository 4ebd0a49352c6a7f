/*
 * Single-column list adapter for category entries fetched from a url. The constructor starts
 * loading through loadData, whose FooterLoadCallback fills items. bindListView then attaches a
 * ListView: it adds the footer, sets the adapter, and hooks pull-to-refresh when the view supports
 * it. The callback and listener classes read and replace items, footer, statusView and listView
 * directly. After each successful load a game entry is prepended unless the url's act is 2111.
 */
package com.telmemex.assistant.mobile.market.soft;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.DownloadInfo;
import com.telmemex.assistant.mobile.market.common.FooterView;
import com.telmemex.assistant.mobile.market.common.LoadingView;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.downloadaction.SortLoader;
import com.telmemex.assistant.mobile.market.image.ImageLoader;
import com.telmemex.assistant.mobile.market.util.url.UrlBuilder;
import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SoftListAdapter extends BaseAdapter {
	LayoutInflater inflater;
	String url;
	/**
	 * Null until bindListView runs; both load callbacks check it before removing the footer.
	 */
	ListView listView;
	Context context;
	/**
	 * Starts empty, so the first loadData shows the full-area status view. A successful load
	 * replaces the whole list.
	 */
	List items = new ArrayList();
	FooterView footer;
	LoadingView statusView;

	public SoftListAdapter(Context context, String url) {
		this.context = context;
		this.url = url;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footer = new FooterView(inflater);
		statusView = new LoadingView(context);
		// Loading starts before any ListView is bound, so the load callbacks can run while
		// listView is still null.
		loadData(url);
	}

	public final void bindListView(ListView lv) {
		listView = lv;
		// The footer is added before setAdapter, because older Android ListViews reject footers
		// added after an adapter is set.
		listView.addFooterView(footer.getView());
		if (listView instanceof PullToRefreshListView) {
			((PullToRefreshListView) listView).setAdapter(this);
			((PullToRefreshListView) listView)
					.setListener(new PullStateListener(this));
		} else {
			listView.setAdapter(this);
		}
		statusView.attachTo(lv);
	}

	/**
	 * Taps use the given group and title. Call this only after bindListView, since it uses
	 * listView.
	 */
	public void setItemTarget(Class clazz, final int groupId, final int titleId) {
		listView.setOnItemClickListener(new ItemClickListener(this, clazz, groupId,
				titleId));
	}

	final void loadData(String url) {
		// Empty items means nothing is on screen yet, so the whole-area status view shows
		// progress. Otherwise only the footer does, below the existing rows.
		if (items.isEmpty()) {
			statusView.show();
		} else {
			footer.showLoading();
		}
		// The callback keeps this url, so a retry from it reloads the same address.
		SortLoader.load(context, url, new FooterLoadCallback(this, url));
	}

	void loadIcon(String src, ImageView image) {
		// A new ImageLoader is made for each call with market_icon_default. TwoColumnAdapter
		// overrides this method with the same steps.
		ImageLoader imageLoader = new ImageLoader(context, image,
				R.drawable.market_icon_default);
		imageLoader.setImage(context, src);
	}

	public final void addGameEntry(List items, String url) {
		// 在列表开头加入游戏入口，act 为 2111 的列表除外
		UrlBuilder urlBuilder = new UrlBuilder(url);
		String code = urlBuilder.getParamValue("act");
		// For example, a url with act=2111 gets no entry, while any other act, or none, gets one.
		// The entry itself links to act=2111, so that list would otherwise link to itself.
		if (!(String.valueOf(2111).equals(code))) {
			DownloadInfo dl = new DownloadInfo();
			// Progress 999 marks this as the game entry. TwoColumnAdapter checks it to draw the
			// game icon and open GameActivity.
			dl.setProgress(999);
			dl.setName(context.getString(R.string.market_name_game));

			urlBuilder = new UrlBuilder();
			urlBuilder.setBaseUrl(MarketConfig.bbxUrl);
			urlBuilder.setPath("soft/phone/cat.aspx");
			urlBuilder.addParam("act", "2111");
			urlBuilder.put("iv", 2);

			dl.setPath(urlBuilder.toString());
			// The summary is stored in the hash field, which getView shows as the description.
			dl.setHash(context.getString(R.string.market_name_game_summary));
			if (items != null) {
				// Index 0 puts the entry at the top of the list, or in the left cell of the first
				// row in TwoColumnAdapter.
				items.add(0, dl);
			}
		}
	}

	protected final void loadMore(String url) {
		// Unlike loadData, this shows no status or footer progress, and its result goes to
		// PullLoadCallback.
		SortLoader.load(context, url, new PullLoadCallback(this, url));
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ListViewHolder viewHolder;
		// A recycled row carries its ListViewHolder in the tag, so findViewById runs only when a
		// row is first inflated.
		if (view == null) {
			RelativeLayout layout = (RelativeLayout) inflater.inflate(
					R.layout.market_sort_item, null);
			viewHolder = new ListViewHolder(this);
			viewHolder.icon = (ImageView) layout
					.findViewById(R.id.market_icon);
			viewHolder.nameView = (TextView) layout
					.findViewById(R.id.market_name);
			viewHolder.descView = (TextView) layout
					.findViewById(R.id.market_desribe);
			layout.setTag(viewHolder);
			view = layout;
		} else {
			viewHolder = (ListViewHolder) view.getTag();
		}

		DownloadInfo dl = (DownloadInfo) items.get(position);
		viewHolder.position = position;
		// Size 0 shows the name alone. Otherwise the size follows in parentheses: name "Tools"
		// with size 12 shows "Tools(12)".
		if (dl.getSize() == 0) {
			viewHolder.nameView.setText(Html.fromHtml(dl.getName()));
		} else {
			viewHolder.nameView.setText(Html.fromHtml(dl.getName()) + "("
					+ String.valueOf(dl.getSize()) + ")");
		}
		viewHolder.descView.setText(dl.getHash());
		// 获取分类图标
		viewHolder.icon.setTag(dl.getUrl());
		// The icon is reset to the default image first, so a recycled row does not keep the
		// previous row's icon.
		viewHolder.icon.setImageResource(R.drawable.market_icon_default);
		loadIcon(dl.getUrl(), viewHolder.icon);

		return view;
	}
}
