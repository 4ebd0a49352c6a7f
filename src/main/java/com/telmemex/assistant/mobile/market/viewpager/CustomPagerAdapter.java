/*
 * Feeds an endlessly swiping pager whose item positions wrap around a fixed title list, keeping
 * built page views in a shared size-bounded LRU cache instead of discarding them on destroy. Views
 * registered through setPerView in a static map are pinned: neither the cache's size trim nor the
 * low-memory sweep in destroyItem will detach them. The static initViewFlow helpers find the
 * pager, attach an adapter, jump to a position far from zero so swiping works in both directions,
 * and bind a tab strip to it.
 */
package com.telmemex.assistant.mobile.market.viewpager;

import android.app.Activity;
import android.support.v4.view.LazyViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * PagerAdapter for Page
 *
 */
public abstract class CustomPagerAdapter extends PagerAdapter {

	/**
	 * Static, so the 20-entry limit applies to every subclass alike.
	 */
	private static int MAX_CAP = 20;
	/**
	 * Access-ordered, so iteration runs from least to most recently used. Each adapter instance
	 * has its own.
	 */
	private Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>(MAX_CAP, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		// Runs after each put; once the map has more than 20 entries the least recently used view
		// is detached and dropped. A pinned eldest view is kept, so the cache can grow past the
		// limit.
		protected boolean removeEldestEntry(Map.Entry<Integer, View> eldest) {
			boolean flag = false;
			if (size() > MAX_CAP) {
				flag = true;
			}
			if (flag) {
				View view = eldest.getValue();
				// 如果当前View正在使用中，则不回收当前View
				if (perViewMap.containsValue(view)) {
					flag = false;
					return false;
				}
				ViewGroup parent = (ViewGroup) view.getParent();
				if (parent != null) {
					parent.removeView(view);
				}
			}
			return flag;
		};
	};
	private float OVERLOAD_POINT = 0.15f;
	/**
	 * Static and shared by every adapter; entries stay until overwritten by the same id.
	 */
	public static HashMap<Integer, View> perViewMap = new HashMap<Integer, View>(4);
	int[] mTitle;

	public CustomPagerAdapter(int[] title) {
		mTitle = title;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every item as gone makes the pager call instantiateItem again after a data
		// change, which then serves cached views.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE; // 无限循环翻页
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Wraps the huge position onto the title list; with 5 titles, position 5002 gives page 2.
		// The cache key adds this to the title array's identity hash.
		int mPosition = position % mTitle.length;
		View view = viewCache.get(mTitle.hashCode() + mPosition);
		if (view == null) {
			view = getView(mPosition);
			if (view != null) {
				ViewGroup parent = (ViewGroup) view.getParent();
				// A view that already has a parent is returned but neither added nor cached.
				if (parent == null) {
					((LazyViewPager) container).addView(view);
					viewCache.put(mTitle.hashCode() + mPosition, view);
				}
			}
		}
		return view;
	}

	protected abstract View getView(int position);

	public static void setPerView(int id, View view) {
		if (view != null) {
			perViewMap.put(id, view);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (isOverloadMemory()) {
			LogUtil.e("is OverLoadMemory:   " + viewCache.size());
			int half = viewCache.size() / 2;
			int size = 0;
			List<Object> removeList = new ArrayList<Object>();
			for (Map.Entry<Integer, View> entity : viewCache.entrySet()) {
				if (size >= half) {
					break;
				}
				LogUtil.e(entity.getKey() + " ");

				View view = entity.getValue();
				// 如果当前View正在使用中，则不回收当前View
				if (!perViewMap.containsValue(view)) {
					ViewGroup parent = (ViewGroup) view.getParent();
					if (parent != null) {
						parent.removeView(view);
						if (view instanceof PullToRefreshListView) {
							((PullToRefreshListView) view).recycle();
						}
					}
					removeList.add(entity.getKey());
					size++;
				}
			}
			// Keys are collected and removed after the walk, because removing while iterating the
			// entry set would throw ConcurrentModificationException.
			for (Object key : removeList) {
				viewCache.remove(key);
			}
			System.gc();
			LogUtil.e("size:  " + viewCache.size());
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	/**
	 * Takes the free fraction of the heap already allocated and compares it to a threshold chosen
	 * by how much of the maximum is allocated. With 40 MB of 64 MB allocated (0.625, under 0.8)
	 * the threshold is 0.1, so 3 MB free (0.075) counts as overloaded. The field's initial 0.15 is
	 * overwritten on every call before use.
	 */
	public boolean isOverloadMemory() {
		Runtime rt = Runtime.getRuntime();
		long maxMemory = rt.maxMemory();
		long freeMemory = rt.freeMemory();
		long totalMemory = rt.totalMemory();
		float take = (float) freeMemory / (float) totalMemory;

		float used = (float) totalMemory / (float) maxMemory;
		if (used < 0.8) {
			OVERLOAD_POINT = 0.1f;
		} else {
			OVERLOAD_POINT = 0.2f;
		}
		LogUtil.e("PageManager", "take:" + take + "  free:  " + freeMemory + "   total:  " + totalMemory + "  Max:  " + maxMemory);
		if (take < OVERLOAD_POINT) {
			return true;
		} else {
			return false;
		}
	}

	public int getPageId(int position) {
		return position;
	}

	/**
	 * 初始化 CustomViewPager
	 * 
	 * @param context Activity
	 * @param mTitleList 标题资源ID
	 * @param mAdapter ViewPager Adapter
	 * @param index 默认显示的页
	 * @return CustomViewPager
	 */
	public static CustomViewPager initViewFlow(Activity context, int[] mTitleList, PagerAdapter mAdapter, int index) {
		CustomViewPager mViewFlow = initViewFlow(context, context.getWindow().getDecorView(), mTitleList, mAdapter, index);
		return mViewFlow;
	}

	public static CustomViewPager initViewFlow(Activity context, View view, int[] mTitleList, PagerAdapter mAdapter, int index) {
		CustomViewPager mViewFlow = (CustomViewPager) view.findViewById(R.id.market_viewflow);
		LogUtil.d("CustomPagerAdapter", "mViewFlow=" + mViewFlow);
		LogUtil.d("CustomPagerAdapter", "mAdapter=" + mAdapter);
		mViewFlow.setAdapter(mAdapter);
		mViewFlow.requestFocus();
		// Starts 1000 full cycles in, so there is room to swipe backward; 5 titles and index 2
		// give item 5002.
		mViewFlow.setCurrentItem(mTitleList.length * 1000 + index, false);
		// Passing the root view makes the tab strip lookup search that view, not the activity.
		initViewPagerTitle(context, view, mTitleList, null, mViewFlow);
		return mViewFlow;
	}

	public static CustomViewPager initViewFlow(Activity context, String[] mTitleStrList, PagerAdapter mAdapter, int index) {
		CustomViewPager mViewFlow = (CustomViewPager) context.findViewById(R.id.market_viewflow);
		mViewFlow.setAdapter(mAdapter);
		mViewFlow.requestFocus();
		mViewFlow.setCurrentItem(mTitleStrList.length * 1000 + index, false);
		// A null view makes initViewPagerTitle look the tab strip up on the activity itself.
		initViewPagerTitle(context, null, null, mTitleStrList, mViewFlow);
		return mViewFlow;
	}

	public static SwipeyTabsView initViewPagerTitle(Activity context, View view, int[] mTitleList, String[] mTitleStringList, LazyViewPager mViewFlow) {
		SwipeyTabsView mSwipeyTabs;
		if (view != null) {
			mSwipeyTabs = (SwipeyTabsView) view.findViewById(R.id.market_swipey_tabs);
		} else {
			mSwipeyTabs = (SwipeyTabsView) context.findViewById(R.id.market_swipey_tabs);
		}

		SwipeyTabsAdapter mSwipeyTabsAdapter;
		// String titles take precedence; the resource id list is used only when no string array is
		// given.
		if (mTitleStringList != null) {
			mSwipeyTabsAdapter = new SwipeyTabsAdapter(context, mTitleStringList);
		} else {
			mSwipeyTabsAdapter = new SwipeyTabsAdapter(context, mTitleList);
		}
		mSwipeyTabs.setAdapter(mSwipeyTabsAdapter);
		mSwipeyTabs.setViewPager(mViewFlow);
		return mSwipeyTabs;
	}
}
