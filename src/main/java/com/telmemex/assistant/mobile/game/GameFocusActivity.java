/*
 * Builds a three-page swipeable game screen with fixed tabs: a recommended list with an ad feed, a
 * ranking page that toggles between two lists, and a category grid. onCreate reads the start page,
 * builds the pager and title bar, and registers the Wi-Fi, download-progress and Home-key
 * receivers, all of which onDestroy unregisters. Through the shared static handler it hides the
 * splash after 1.5 s and refreshes the manage buttons after 2 s. onEvent refreshes the same
 * buttons whenever a system event arrives. Back must be pressed twice within 3.5 s to exit, while
 * a Home press exits at once.
 */
package com.telmemex.assistant.mobile.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.hilauncherdev.webconnect.downloadmanage.model.DownloadHelp;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.ServerUtil;
import com.telmemex.assistant.mobile.market.PandaSpace;
import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.common.ActionBar;
import com.telmemex.assistant.mobile.market.common.ListViewUtility;
import com.telmemex.assistant.mobile.market.data.MarketSetting;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.focus.HotOneColAdapter;
import com.telmemex.assistant.mobile.market.soft.CategoryActivity;
import com.telmemex.assistant.mobile.market.soft.TopicCol2Adapter;
import com.telmemex.assistant.mobile.market.util.SPUtil;
import com.telmemex.assistant.mobile.market.util.android.ScreenUtil;
import com.telmemex.assistant.mobile.market.util.android.TelephoneUtil;
import com.telmemex.assistant.mobile.market.viewpager.CustomViewPager;
import com.telmemex.assistant.mobile.market.viewpager.FixedTabsAdapter;
import com.telmemex.assistant.mobile.market.viewpager.FixedTabsView;
import com.telmemex.assistant.mobile.market.web.WebViewActivity;
import com.telmemex.assistant.mobile.market.widget.DialogCommon;

import java.util.ArrayList;

public class GameFocusActivity extends NdAnalyticsActivity {
	/**
	 * Static, so it is shared by every instance; onDestroy removes only manageBtnRunnable from it,
	 * and other runnables posted here run on their own schedule.
	 */
	private static Handler handler = new Handler();
	private Runnable manageBtnRunnable;
	private LayoutInflater mImflater;
	private int[] titleResIds;
	/**
	 * Index of the first page shown, taken from the "PAGE" extra or 0; pages follow titleResIds
	 * order, so 0 is recommend, 1 ranking, 2 category.
	 */
	private int DEFAULT_INDEX = 0;

	private Context mContext;
	/**
	 * Stays true until the first onEvent that sees pending app updates and refreshes the manage
	 * button.
	 */
	private boolean doUpdate = true;
	/**
	 * Set by the first Back press and cleared either by the second press or 3500 ms later.
	 */
	private boolean isExit = false;
	private CustomViewPager mViewFlow;
	private ImageView splash;
	/**
	 * Reset to false in every onResume.
	 */
	public boolean hasGotoSearchClicked;
	long saveSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be read before initPager, because initPager passes DEFAULT_INDEX to setCurrentItem.
		Intent intent = getIntent();
		if (intent != null)
			DEFAULT_INDEX = intent.getIntExtra("PAGE", 0);

		mContext = this;
		mImflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.market_focus);

		// initPager must run before the 1500 ms runnable below, since that runnable dereferences
		// splash, which initPager assigns.
		initPager();
		initActionBar();
		registerReceiver(this);
		DownloadHelp.init(this);

		manageBtnRunnable = new Runnable() {

			@Override
			public void run() {
				updateManageBtn();
				downloadManageBtn();
			}
		};
		// After 2000 ms, refreshes both the update-manage and download-manage buttons; onDestroy
		// cancels this if it has not yet run.
		handler.postDelayed(manageBtnRunnable, 2000);
		
		// After 1500 ms, reveals the main content and removes the splash image.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				findViewById(R.id.firtLayoutContent).setVisibility(View.VISIBLE);
				splash.setVisibility(View.GONE);
			}
		},1500);
		
		submitEvent(mContext, 62001601);
		// Paired with the unregisterReceiver call in onDestroy; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	
	/**
	 * Reads the "reason" extra of the close-system-dialogs broadcast: "homekey" exits the whole
	 * app through PandaSpace.exit, while "recentapps" is matched but has no effect.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            if (intent != null)
                action = intent.getAction();
            // Calling equals on the constant keeps a null action, from a null intent, on the
            // ignore path.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (SYSTEM_HOME_KEY.equals(reason)) {// Home 被按下
            		PandaSpace.exit(GameFocusActivity.this);
                } else if (SYSTEM_HOME_KEY_LONG.equals(reason)) {// Home 键显示正在运行的程序列表
                    
                }
            }
        }
    };
	

	@Override
	protected void onResume() {
		super.onResume();
		hasGotoSearchClicked=false;
		// Waits 800 ms, then hides the soft keyboard using the splash view's window token; any
		// exception, for example a missing view, is printed rather than thrown.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							findViewById(R.id.market_splash).getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 800);
	}
	
	/**
	 * Shows a non-cancelable dialog only while the stored privacy flag is true. One listener opens
	 * the disclaimer page in WebViewActivity, one dismisses the dialog and exits the app, and one
	 * clears the flag so the dialog never appears again.
	 */
	private void tryPopupPrivacyDlg(){
		if(SPUtil.getGameShowPrivacy(GameFocusActivity.this)){
			final DialogCommon dlg = new DialogCommon(this, getText(R.string.market_game_dlg_title),
					getText(R.string.market_game_dlg_msg), getText(R.string.market_game_dlg_l_btn_text), getText(R.string.market_game_dlg_r_btn_text));
			dlg.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(GameFocusActivity.this,
							WebViewActivity.class);
					intent.putExtra("URL",
							"http://help.example/appfaqs/201501292258599.shtml");
					intent.putExtra("TITLE",
							"免责声明");
					mContext.startActivity(intent);
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					PandaSpace.exit(GameFocusActivity.this);
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SPUtil.setGameShowPrivacy(GameFocusActivity.this, false);
					dlg.dismiss();
				}
			});
			dlg.setCancelable(false);
			dlg.show();
		}
		
	}
	

	@Override
	protected void onDestroy() {
		// Releases what onCreate set up: the pending button refresh, the Wi-Fi and progress
		// receivers, the Home-key receiver and the DownloadHelp service binding.
		super.onDestroy();
		handler.removeCallbacks(manageBtnRunnable);
		unRegisterReceiver(this);
		unregisterReceiver(mHomeKeyEventReceiver);
		DownloadHelp.unbindDownloadService(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mViewFlow is normally set by initPager, so this lookup only matters if it is still null.
		if (mViewFlow == null)
			mViewFlow = (CustomViewPager) findViewById(R.id.market_viewflow);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press counts, so holding Back does not fire the exit twice.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {

			// Second press inside the 3.5 s window cancels the notification and exits, then falls
			// through to return false.
			if (isExit) {
				isExit = false;
				PandaSpace.cancelNofity(this);
                PandaSpace.exit(this);
			} else {
				// First press arms the exit, shows a hint and consumes the event so the activity
				// is not finished.
				isExit = true;

				Toast.makeText(this,R.string.press_back_exit,Toast.LENGTH_LONG).show();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						isExit = false;
					}
				}, 3500);
				return true;
			}
		} else
			return super.onKeyDown(keyCode, event);

		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes Menu on key-up, so no options menu opens.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}

	// ===============设置ViewPager开始====================

	private void initPager() {
		 // Order must match the pages added to viewList in initAdapter: recommend, ranking,
		 // category.
		 titleResIds = new int[] { R.string.market_foucs_recommend, R.string.market_game_bangdan,	R.string.market_foucs_category};
		
		mViewFlow = (CustomViewPager) findViewById(R.id.market_viewflow);
		PagerAdapter pagerAdapter = initAdapter();
		// ViewPager treats limits below 1 as 1, so each neighbour of the current page stays
		// attached.
		mViewFlow.setOffscreenPageLimit(0);
		mViewFlow.setAdapter(pagerAdapter);
		mViewFlow.requestFocus();
		// Called after setAdapter so the page exists; ViewPager clamps an out-of-range index, e.g.
		// 5 becomes 2 with three pages.
		mViewFlow.setCurrentItem(DEFAULT_INDEX);

		FixedTabsView tabsView = (FixedTabsView) findViewById(R.id.market_swipey_tabs);
		FixedTabsAdapter tabsAdapter = new FixedTabsAdapter(this, titleResIds);
		tabsView.setAdapter(tabsAdapter);
		tabsView.setViewPager(mViewFlow);

		splash=(ImageView) findViewById(R.id.market_splash);
		
		splash.setBackgroundResource(R.drawable.market_load_game_splash);
	}

	/**
	 * Filled once by initAdapter; the pager adapter reuses these same views and never recreates
	 * them.
	 */
	ArrayList<View> viewList = new ArrayList<View>();

	/**
	 * Inflates the pull-to-refresh list layout and binds a TopicCol2Adapter for url, whose item
	 * clicks open CategoryActivity.
	 */
	View getCategoryView(String url) {
		View view1 = mImflater.inflate(R.layout.market_list_view_pulltorefresh,
				null);
		final ListView listView = (ListView) view1.findViewById(R.id.market_scroll_tab_1);
		TopicCol2Adapter adapter = new TopicCol2Adapter(this, url);
		adapter.setListView(listView);
		adapter.setOnItemClickClass(CategoryActivity.class, -1 ,R.string.market_soft_category_app);
		return view1;
	}
	

	/**
	 * Builds the ranking page as a two-tab header above two lists. Both lists are created and
	 * requested up front, and switching tabs only swaps visibility and tab styling.
	 */
	private LinearLayout getHot2ColListView(final Context ctx) {
		LinearLayout views = new LinearLayout(ctx);
		views.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		views.setOrientation(LinearLayout.VERTICAL);

		LinearLayout tabs = new LinearLayout(ctx);
		tabs.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(50)));
		tabs.setGravity(Gravity.CENTER);
		tabs.setBackgroundColor(Color.WHITE);

		final TextView tab1 = new TextView(ctx);
		tab1.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.dip2px(100), ViewGroup.LayoutParams.WRAP_CONTENT));
		tab1.setText(R.string.market_foucs_rank1);
		tab1.setBackgroundDrawable(ctx.getResources().getDrawable(
				R.drawable.myphone_seclevel_tab_left_selected));
		tab1.setTextColor(Color.WHITE);
		tab1.setGravity(Gravity.CENTER);

		final TextView tab2 = new TextView(ctx);
		tab2.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.dip2px(100), ViewGroup.LayoutParams.WRAP_CONTENT));
		tab2.setText(R.string.market_foucs_hot);
		tab2.setBackgroundDrawable(ctx.getResources().getDrawable(
				R.drawable.myphone_seclevel_tab_right));
		tab2.setTextColor(Color.BLACK);
		tab2.setGravity(Gravity.CENTER);

		tabs.addView(tab1);
		tabs.addView(tab2);

		views.addView(tabs);

		LinearLayout lists = new LinearLayout(ctx);
		lists.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		lists.setGravity(Gravity.CENTER);

		final View list1 = getListView(this, 0,	UrlManager.getGameCenterHot1(), false,0);
		list1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		final View list2 = getListView(this, 1,	UrlManager.getGameCenterHot2(), false,0);
		list2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Starts hidden so the visible list matches tab1, which starts in the selected style.
		list2.setVisibility(View.GONE);

		lists.addView(list1);
		lists.addView(list2);

		views.addView(lists);

		tab1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tab1.setBackgroundDrawable(ctx.getResources().getDrawable(
						R.drawable.myphone_seclevel_tab_left_selected));
				tab1.setTextColor(Color.WHITE);

				tab2.setBackgroundDrawable(ctx.getResources().getDrawable(
						R.drawable.myphone_seclevel_tab_right));
				tab2.setTextColor(Color.BLACK);

				list1.setVisibility(View.VISIBLE);
				list2.setVisibility(View.GONE);
			}
		});

		// Besides swapping styles and lists, this tab also reports analytics event 62001603 with
		// "AS3".
		tab2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tab1.setBackgroundDrawable(ctx.getResources().getDrawable(
						R.drawable.myphone_seclevel_tab_left));
				tab1.setTextColor(Color.BLACK);

				tab2.setBackgroundDrawable(ctx.getResources().getDrawable(
						R.drawable.myphone_seclevel_tab_right_selected));
				tab2.setTextColor(Color.WHITE);

				list2.setVisibility(View.VISIBLE);
				list1.setVisibility(View.GONE);
				
				submitEvent(GameFocusActivity.this.mContext, 62001603, "AS3");
			}
		});

		return views;
	}

	/**
	 * Adds the three pages to viewList in tab order and returns an adapter that serves those
	 * prebuilt views.
	 */
	private PagerAdapter initAdapter() {

		// 推荐
		String adUrl = UrlManager.getAdUrl(60);
		// Rewrites the ad URL's pid parameter from 82 to 6; a URL without "pid=82" passes through
		// unchanged.
		adUrl = adUrl.replace("pid=82", "pid=6");
		String url = UrlManager.getGameCenterRecommendUrl();
		View view = ListViewUtility.getListView2(this, adUrl,	url,			 false, 9999, true, 0 ,true);
		viewList.add(view);
		
		

		// 排行
		ImageView line1 = new ImageView(this);
		// A 0.5 dp light-grey divider is placed above the ranking content.
		line1.setBackgroundColor(Color.parseColor("#ffdddddd"));
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(0.5f));
		view = new LinearLayout(this);
		((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
		((LinearLayout) view).addView(line1, lp1);
		((LinearLayout) view).addView(getHot2ColListView(this));
		viewList.add(view);

		// 分类
		view = getGameCategoryView(UrlManager.getGameCenterSortUrl());
		viewList.add(view);

		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Identity check works because instantiateItem returns the page view itself as its
				// key.
				return view == object;
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Detaches the view but keeps it in viewList, so a later instantiateItem re-adds
				// the same view with its loaded data.
				container.removeView(viewList.get(position));
			}

			@Override
			public int getItemPosition(Object object) {
				// The default returns POSITION_UNCHANGED, so notifyDataSetChanged never moves or
				// drops pages.
				return super.getItemPosition(object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewList.get(position));
				return viewList.get(position);
			}
		};

		return adapter;
	}

	// ===============设置ViewPager结束====================

	private void initActionBar() {
		ActionBar.initTitleBar(this, R.string.market_label,	8);

	}

	/**
	 * On every Wi-Fi state broadcast, waits 2500 ms and then stores the current Wi-Fi state in the
	 * global MarketSetting.WiFiAvaiable.
	 */
	private BroadcastReceiver wifiChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MarketSetting.WiFiAvaiable = TelephoneUtil
							.isWifiEnable(context);
				}
			}, 2500L);
		}
	};

	/**
	 * Ignores broadcasts whose "identification" is missing or lacks the "91MARKET_RESID_" prefix.
	 * Otherwise it forwards state (default 6), progress (default 0) and package name to
	 * ServerUtil.updateProgressUI.
	 */
	private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent
					.getStringExtra("identification");
			if (id == null || !id.startsWith("91MARKET_RESID_")) {
				return;
			}
			int dlState = intent.getIntExtra("state",
					6);
			int progress = intent
					.getIntExtra("progress", 0);
			String pkgName = intent
					.getStringExtra("packageName");
			ServerUtil.updateProgressUI(context, id, dlState, progress, pkgName);
		}
	};

	/**
	 * Must be matched by unRegisterReceiver on the same context, which onCreate and onDestroy both
	 * do with this activity.
	 */
	private void registerReceiver(Context ctx) {
		ctx.registerReceiver(wifiChangedReceiver, new IntentFilter(
				WifiManager.WIFI_STATE_CHANGED_ACTION));
		ctx.registerReceiver(progressReceiver, new IntentFilter(
				"com.dianxinos.dxhome_APK_DOWNLOAD_STATE"));
	}

	private void unRegisterReceiver(Context ctx) {
		ctx.unregisterReceiver(wifiChangedReceiver);
		ctx.unregisterReceiver(progressReceiver);
	}

	View getListView(final Context ctx, int position, String url,	boolean isShowRank,int style) {

		LayoutInflater flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = flater.inflate(R.layout.market_list_view_pulltorefresh,	
				null);

		ListView listView = (ListView) view.findViewById(R.id.market_scroll_tab_1);
		// request() starts loading right away, so each list fetches its data when the page is
		// built, not when it is first shown.
		HotOneColAdapter adapter = new HotOneColAdapter(ctx, listView, url);
		adapter.setShowRank(isShowRank);
		adapter.request();

		listView.setFocusable(true);
		listView.requestFocus();

		return view;
	}
	/**
	 * Same layout as getCategoryView, but the adapter is built with the extra true argument and
	 * item clicks open GameCategoryActivity.
	 */
	View getGameCategoryView(String url) {
		View view1 = mImflater.inflate(R.layout.market_list_view_pulltorefresh,	null);
		final ListView listView = (ListView) view1.findViewById(R.id.market_scroll_tab_1);
		TopicCol2Adapter adapter = new TopicCol2Adapter(this, url,true);
		adapter.setListView(listView);
		adapter.setOnItemClickClass(GameCategoryActivity.class, -1 ,R.string.market_soft_category_app);
		return view1;
	}
	
	@Override
	public void onEvent(int eventType, SystemEvent.EventTypeData data) {
		// With pending updates, the manage button is refreshed on the first such event, or later
		// only while its tip count is visible; the settings red-point flag is then raised.
		if (InstalledAppUpdate.getSize() > 0) {
			if(doUpdate 
		    || (findViewById(R.id.market_manage_tip_count) != null 
				&& findViewById(R.id.market_manage_tip_count).getVisibility() == View.VISIBLE)){
				updateManageBtn();
				doUpdate = false;
				ServerUtil.showSettingsRedPoint=true;
			}
		}
		// The download button is refreshed on every event, whether or not updates are pending.
		downloadManageBtn();
	}

}
