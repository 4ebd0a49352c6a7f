/*
 * Drives a paged list. request resets to page 0 and asks the subclass's doRequest for page 1
 * through UrlManager.getUrl. The subclass answers with appendData or notifyRequestError. onScroll
 * asks for the next page once the footer row comes into view. A pull-to-refresh keeps the old rows
 * until the new first page arrives, and only then replaces them. getView binds each row in two
 * stages, using the lighter scroll binding during a fling and redrawing the rows when the fling
 * ends. LoadingView covers an empty list; the footer shows loading or retry for later pages.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表的adapter基类: 第一页由request()请求, 滚动到底部时请求下一页(pi), 直到最后一页。
 * 滚动中只做简单的显示(setOnScrollViewContent), 停止后做完整的显示(setOnScrollIdleView)
 * 
 * @param <B> 数据项
 * @param <H> 视图holder
 */
public abstract class AbsListViewAdapter<B, H> extends BaseAdapter implements AbsListView.OnScrollListener {

	protected String tag = "AbsListViewAdapter";

	protected Context mContext;
	protected ListView mListView;
	protected List<B> mBeanList = new ArrayList<B>();
	protected LoadingView mLoadView;
	protected LinearLayout headView;
	protected String mUrl;

	/** 已经加载到最后一页 */
	protected boolean isLastPage = false;
	/** 只显示本地数据, 不请求下一页 */
	protected boolean isLocalMode = false;
	/** 是否过滤已经安装的应用 */
	protected boolean isFilter = false;
	/** 列表正在快速滚动 */
	protected boolean mOnScrolleFilpping = false;

	/** 已经加载的页数 */
	private int mPageIndex = 0;
	/**
	 * Set by requestNextPage and cleared by appendData and notifyRequestError. onScroll and
	 * pull-to-refresh do nothing while it is set, but request and the retry listener do not check
	 * it.
	 */
	private boolean isRequesting = false;
	/** 下拉刷新中, 数据返回后替换原来的数据 */
	private boolean isRefreshing = false;
	private FooterView mFooter;
	private String mNullTip;

	/**
	 * initCommonView runs inside this constructor, so an override of it runs before the subclass's
	 * own field initialisers.
	 */
	public AbsListViewAdapter(Context context) {
		mContext = context;
		initCommonView();
	}

	/**
	 * The list is attached here, but nothing is loaded until request is called.
	 */
	public AbsListViewAdapter(Context context, ListView listView, String url) {
		this(context);
		mUrl = url;
		initListView(listView);
	}

	public void initCommonView() {
		mLoadView = new LoadingView(mContext);
		headView = new LinearLayout(mContext);
		headView.setOrientation(LinearLayout.VERTICAL);
	}

	public void initListView(ListView listView) {
		// Only the first list is taken; later calls are ignored.
		if (mListView == null) {
			mListView = listView;
			addFooterView();
			if (mListView instanceof PullToRefreshListView) {
				((PullToRefreshListView) mListView).setAdapter(this);
				((PullToRefreshListView) mListView)
						.setListener(new PullToRefreshListView.P2RListViewStateListener() {
							@Override
							public void onStateChanged(int state) {
								onListViewStateChanged(state);
							}
						});
			} else {
				mListView.setAdapter(this);
			}
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position counts header rows, so they are subtracted. For example, with
					// one header, position 3 is item 2. Clicks on the footer give an index of at
					// least the list size and are dropped.
					int index = position - mListView.getHeaderViewsCount();
					if (index >= 0 && index < mBeanList.size()) {
						onDataItemClick(view, index);
					}
				}
			});
			mLoadView.setEmptyView(listView);
			mListView.setOnScrollListener(this);
		}
	}

	/** 添加加载下一页的footer */
	protected void addFooterView() {
		mFooter = new FooterView(LayoutInflater.from(mContext));
		// The footer is added before the adapter is set, and it is not selectable, so tapping it
		// fires no item click.
		mListView.addFooterView(mFooter.getView(), null, false);
	}

	/** 请求第一页 */
	public void request() {
		mPageIndex = 0;
		isLastPage = false;
		mLoadView.showViewLoading();
		requestNextPage();
	}

	private void requestNextPage() {
		isRequesting = true;
		if (mFooter != null) {
			mFooter.showLoading();
		}
		// Asks for the page after the ones already answered. For example, with two pages loaded,
		// mPageIndex is 2 and page 3 is requested.
		doRequest(UrlManager.getUrl(mUrl, mPageIndex + 1));
	}

	/**
	 * 下拉刷新的状态变化, 1 表示重新加载第一页
	 */
	protected void onListViewStateChanged(int state) {
		// A refresh that starts while a request is in flight is ignored.
		if (state == PullToRefreshListView.STATE_REFRESHING && !isRequesting) {
			isRefreshing = true;
			mPageIndex = 0;
			isLastPage = false;
			requestNextPage();
		}
	}

	public void setFilter(boolean filter) {
		isFilter = filter;
	}

	/** 设置没有数据时的提示 */
	public void setNullTip(String tip) {
		mNullTip = tip;
	}

	public LoadingView getLoadView() {
		return mLoadView;
	}

	/**
	 * 添加一页数据
	 * 
	 * @param list 数据
	 * @param last 是否为最后一页
	 * @param index 服务端返回的页码
	 */
	public void appendData(List<B> list, boolean last, int index) {
		isRequesting = false;
		// On a refresh, the old rows are dropped only here, so the list keeps showing them during
		// the refresh. The cast holds because isRefreshing is set only through the
		// PullToRefreshListView state listener.
		if (isRefreshing) {
			isRefreshing = false;
			mBeanList.clear();
			((PullToRefreshListView) mListView).onLoadingComplete();
		}
		mPageIndex++;
		isLastPage = last;
		if (list != null) {
			mBeanList.addAll(list);
		}
		// On the last page, the footer is removed from view. If no rows exist at all, the empty
		// tip replaces the loading view.
		if (last) {
			if (mFooter != null) {
				mFooter.hide();
			}
			if (mBeanList.isEmpty()) {
				mLoadView.showNullTip(mNullTip);
			}
		} else if (mBeanList.isEmpty()) {
			// a page emptied by the filter: the list shows nothing to scroll, so ask at once
			requestNextPage();
		}
		notifyDataSetChanged();
	}

	/** 使用者自己请求到的数据 */
	public void appendDataByManual(List<B> list, boolean last, int index) {
		appendData(list, last, index);
	}

	/** 请求失败: 没有数据时整屏提示, 否则在footer提示, 点击重试 */
	public void notifyRequestError() {
		isRequesting = false;
		// A failed refresh restores the list's pull state and keeps the old rows, with no error
		// shown.
		if (isRefreshing) {
			isRefreshing = false;
			((PullToRefreshListView) mListView).setRecover();
			return;
		}
		// A retry brings back the full-screen loading view only when there are still no rows;
		// otherwise only the footer shows loading.
		View.OnClickListener retry = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBeanList.isEmpty()) {
					mLoadView.showViewLoading();
				}
				requestNextPage();
			}
		};
		// With no rows, or no footer, the error covers the whole list. Otherwise it appears in the
		// footer, so the loaded rows stay visible.
		if (mBeanList.isEmpty() || mFooter == null) {
			mLoadView.showLoadFailed(retry);
		} else {
			mFooter.showRetry(retry);
		}
	}

	@Override
	public int getCount() {
		return mBeanList.size();
	}

	@Override
	public B getItem(int position) {
		return mBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		H holder;
		// New rows get a holder stored in their tag. Recycled rows reuse it, so initHolder runs
		// once per row view.
		if (convertView == null) {
			convertView = createItem();
			holder = initHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (H) convertView.getTag();
		}
		B bean = getItem(position);
		setViewContent(holder, bean, position);
		// In local mode the full idle binding is always used, even during a fling.
		if (mOnScrolleFilpping && !isLocalMode) {
			setOnScrollViewContent(holder, bean, position);
		} else {
			setOnScrollIdleView(holder, bean, position);
		}
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a fling counts as flipping, so rows bound during a touch scroll get the full
		// binding.
		boolean flipping = scrollState == SCROLL_STATE_FLING;
		// When a fling ends, the visible rows are rebound once so they get the full idle content.
		if (mOnScrolleFilpping && !flipping) {
			// 停止滚动后完整地显示可见的条目
			mOnScrolleFilpping = false;
			notifyDataSetChanged();
		}
		mOnScrolleFilpping = flipping;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滚动到底部(footer可见)时请求下一页
		if (!isLastPage && !isLocalMode && !isRequesting && mPageIndex > 0 && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			requestNextPage();
		}
	}

	/** 创建单个条目 */
	protected abstract View createItem();

	protected abstract H initHolder(View view);

	/** 首次设置的内容 */
	protected abstract void setViewContent(H holder, B bean, int position);

	/** 停止滚动时的内容 */
	protected abstract void setOnScrollIdleView(H holder, B bean, int position);

	/** 滚动时的内容 */
	protected abstract void setOnScrollViewContent(H holder, B bean, int position);

	/** 数据项点击响应动作 */
	protected abstract void onDataItemClick(View view, int position);

	/** 请求某一页的数据, 完成后调用appendData或者notifyRequestError */
	protected abstract void doRequest(String url);
}
