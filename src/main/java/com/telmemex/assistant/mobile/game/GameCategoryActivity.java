/*
 * Shows a screen with two swipeable list pages built from a URL passed in the intent, and finishes
 * at once if no URL is given. Before building the screen, it copies the cuid, act_id and chl
 * extras into the SystemVal globals, but only where those are still unset. Both pages use the same
 * URL with the "st" parameter set to 5 or 12, and each page's HotOneColAdapter starts its request
 * when the page is built; only the second page shows rank. Two tab labels stay in step with the
 * pager: tapping a tab moves the pager and calls showTab, and swiping calls showTab through the
 * page-change listener. Back first dismisses a visible waiting view and otherwise closes the
 * activity.
 */
package com.telmemex.assistant.mobile.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.common.ActionBar;
import com.telmemex.assistant.mobile.market.data.SystemVal;
import com.telmemex.assistant.mobile.market.focus.HotOneColAdapter;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;
import com.telmemex.assistant.mobile.market.viewpager.CustomViewPager;
import com.telmemex.assistant.mobile.market.widget.WaitingView;

import java.util.ArrayList;

public class GameCategoryActivity extends NdAnalyticsActivity {

	private String mUrl;

	private CustomViewPager mViewFlow;
	private PagerAdapter mAdapter = null;

	/**
	 * Page the pager opens on.
	 */
	private int DEFAULT_INDEX = 0;

	private TextView tab1;
	private TextView tab2;

	/**
	 * String resources for the two tab labels, in the same order as the pages.
	 */
	private int[] titleResIds;

	/**
	 * Holds the pages in display order; the adapter serves and re-adds views from this list.
	 */
	ArrayList<View> viewList = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_viewflow_two);

		Intent intent = getIntent();
		if (intent != null) {
			mUrl = intent.getStringExtra("URL");
			// Without a URL the activity finishes before any UI is set up.
			if (mUrl == null) {
				finish();
				return;
			}

			// Only fills the global when it is empty or null, so a value set earlier wins.
			if ("".equals(SystemVal.cuid) || SystemVal.cuid == null) {
				SystemVal.cuid = intent.getStringExtra("baidu_launcher_cuid");
			}
			if ("".equals(SystemVal.actId) || SystemVal.actId == null) {
				SystemVal.actId = intent.getStringExtra("act_id");
			}
			String chl = intent.getStringExtra("chl");
			if (chl != null && ("".equals(SystemVal.channel) || SystemVal.channel == null)) {
				SystemVal.channel = chl;
			}
		}

		initActionBar();
		initViewFlow();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with a waiting view showing only dismisses it; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && WaitingView.isShow()) {
			WaitingView.cancelProgress();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void initActionBar() {
		// 设置标题
		ActionBar.initTitleBar(this, getTitle(mUrl), 0);
		ActionBar.initBackLayout(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}

	String getTitle(String url) {
		// The screen title comes from the URL's "title" query parameter.
		String utf8Title = new UrlParse(url).getUtf8Value("title");
		// One particular title text is shown under a different label.
		if (utf8Title.equals("辅助工具")) {
			return "攻略";
		}
		return utf8Title;
	}

	private void onBack() {
		finish();
	}

	private void initViewFlow() {
		titleResIds = new int[] { R.string.market_soft_category_new,
				R.string.market_soft_category_rank };

		mAdapter = initAdatper();

		mViewFlow = (CustomViewPager) findViewById(R.id.market_viewflow);
		// ViewPager treats a limit below 1 as 1, so with two pages both stay attached once built.
		mViewFlow.setOffscreenPageLimit(0);
		mViewFlow.setAdapter(mAdapter);
		mViewFlow.requestFocus();
		mViewFlow.setCurrentItem(DEFAULT_INDEX);

		tab1 = (TextView) findViewById(R.id.tab1);
		tab2 = (TextView) findViewById(R.id.tab2);

		tab1.setText(titleResIds[0]);
		tab2.setText(titleResIds[1]);

		tab1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTab(0);
				mViewFlow.setCurrentItem(0, true);
			}
		});

		tab2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTab(1);
				mViewFlow.setCurrentItem(1, true);
			}
		});

		mViewFlow.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The listener was registered after setCurrentItem, so the initial tab styling is applied
		// directly here.
		showTab(0);

	}

	private PagerAdapter initAdatper() {
		UrlParse parse = new UrlParse(mUrl);
		// The same parser is reused: the second putValue sets st to 12 before the second page's
		// URL is taken.
		parse.putValue("st", "5");
		View view = getListView(GameCategoryActivity.this, 0, parse.toString(), false);
		viewList.add(view);

		parse.putValue("st", "12");
		// Only the second page passes showRank as true.
		view = getListView(GameCategoryActivity.this, 1, parse.toString(), true, 1);
		viewList.add(view);

		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// The view is only detached and stays in viewList, so re-instantiating adds it
				// back without inflating it again or repeating the request.
				container.removeView(viewList.get(position));
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page view itself is returned as the key, which is what isViewFromObject's
				// identity check compares.
				container.addView(viewList.get(position));
				return viewList.get(position);
			}
		};

		return adapter;
	}

	View getListView(Context ctx, int index, String url, boolean showRank) {
		return getListView(ctx, index, url, showRank, 0);
	}

	View getListView(Context ctx, int index, String url, boolean showRank,
			int order) {
		// The layout is inflated without a parent because the pager attaches it in
		// instantiateItem.
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.market_list_view_pulltorefresh,
				null);
		ListView listView = (ListView) view
				.findViewById(R.id.market_scroll_tab_1);
		HotOneColAdapter adapter = new HotOneColAdapter(ctx, listView, url);
		adapter.setShowRank(showRank);
		// The request starts while the pages are built, so both lists load when the activity is
		// created, not when each page is shown.
		adapter.request();
		listView.setFocusable(true);
		listView.requestFocus();
		return view;
	}

	private void setTab1Bg(Context ctx, boolean isSel) {
		tab1.setBackgroundDrawable(isSel ? ctx.getResources().getDrawable(
				R.drawable.myphone_seclevel_tab_left_selected) : ctx
				.getResources().getDrawable(R.drawable.myphone_seclevel_tab_left));
		// Selected tabs get white text and unselected tabs black, as opaque ARGB values.
		tab1.setTextColor(isSel ? 0xffffffff : 0xff000000);
	}

	private void setTab2Bg(Context ctx, boolean isSel) {
		tab2.setBackgroundDrawable(isSel ? ctx.getResources().getDrawable(
				R.drawable.myphone_seclevel_tab_right_selected) : ctx
				.getResources().getDrawable(
						R.drawable.myphone_seclevel_tab_right));
		tab2.setTextColor(isSel ? 0xffffffff : 0xff000000);
	}

	private void showTab(int index) {
		// index % 2 maps a page position to a tab, e.g. position 1 selects tab2 and position 0
		// selects tab1.
		int tabIndex = index % 2;
		if (0 == tabIndex) {
			setTab1Bg(this, true);
			setTab2Bg(this, false);
		} else if (1 == tabIndex) {
			setTab1Bg(this, false);
			setTab2Bg(this, true);
		}
	}
}
