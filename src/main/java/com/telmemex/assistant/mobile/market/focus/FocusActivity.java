/*
 * Builds a swipeable screen of four tabs (category, recommendation, hot and guess-you-like) on a
 * CustomViewPager whose adapter creates each page's list on demand from UrlManager addresses and
 * submits an analytics event for each page it builds. onCreate wires the pager and the
 * FixedTabsView tab strip, sets the action bar title, registers a Wi-Fi state receiver and
 * schedules a delayed refresh of the manage and download buttons. onDestroy unregisters that
 * receiver and cancels the pending refresh. The receiver copies the current Wi-Fi state into the
 * global MarketSetting.WiFiAvaiable flag, and onPause hands the visible page to
 * CustomPagerAdapter.setPerView.
 */
package com.telmemex.assistant.mobile.market.focus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.activity.common.AdListView;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.common.ActionBar;
import com.telmemex.assistant.mobile.market.common.ListViewUtility;
import com.telmemex.assistant.mobile.market.data.MarketSetting;
import com.telmemex.assistant.mobile.market.soft.CategoryActivity;
import com.telmemex.assistant.mobile.market.soft.TopicCol2Adapter;
import com.telmemex.assistant.mobile.market.util.android.TelephoneUtil;
import com.telmemex.assistant.mobile.market.viewpager.CustomPagerAdapter;
import com.telmemex.assistant.mobile.market.viewpager.CustomViewPager;
import com.telmemex.assistant.mobile.market.viewpager.FixedTabsAdapter;
import com.telmemex.assistant.mobile.market.viewpager.FixedTabsView;

/**
 * 精选集
 * 
 */
public class FocusActivity extends NdAnalyticsActivity {
    Context mContext;

    LayoutInflater mImflater;
    CustomViewPager mViewFlow;

    private int[] titleResIds;

    /**
     * Pager position of the tab shown first; 1 is the recommendation title in titleResIds.
     */
    private int DEFAULT_INDEX = 1;
    long saveSize;
    View necessaryHeadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Kept for getCategoryView, which inflates the category page with it.
        mImflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.market_focus);
        // initPager must run after setContentView, because it looks up the pager and tab strip in
        // that layout.
        initPager();
        initActionBar();
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(this);
        // Runs two seconds after creation on the shared static handler. It holds a reference to
        // this activity until it fires or is removed in onDestroy.
        manageBtnRunnable = new Runnable() {
            public void run() {
                updateManageBtn();
                downloadManageBtn();
            }
        };
        handler.postDelayed(manageBtnRunnable, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar.closePopupWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActionBar.closePopupWindow();
        // Removing the pending runnable stops updateManageBtn and downloadManageBtn from running
        // on a destroyed activity if it closes within the two seconds.
        handler.removeCallbacks(manageBtnRunnable);
        unRegisterReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mViewFlow is normally set in initPager; this lookup covers the case where it is still
        // null.
        if (mViewFlow == null) {
            mViewFlow = (CustomViewPager) findViewById(R.id.market_viewflow);
        }
        // Passes the current page position and its view to the adapter's static setPerView before
        // the screen is hidden.
        CustomPagerAdapter.setPerView(mViewFlow.getCurrentItem(),
                mViewFlow.getCurrentView());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are reported as unhandled and are not passed to the superclass, so its
        // key-down back handling is skipped here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens or closes the action bar popup and consumes the event; onResume and
        // onDestroy close the same popup.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            ActionBar.togglePopup(this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void initPager() {
        // The array order fixes the tab order: 0 category, 1 recommend, 2 hot, 3 guess-you-like,
        // matching the cases in initAdapter.
        titleResIds = new int[] { R.string.market_foucs_category,
                R.string.market_foucs_recommend, R.string.market_foucs_hot,
                R.string.market_foucs_guessyoulike };
        mViewFlow = (CustomViewPager) findViewById(R.id.market_viewflow);

        PagerAdapter pagerAdapter = initAdapter();
        mViewFlow.setOffscreenPageLimit(0);
        mViewFlow.setAdapter(pagerAdapter);
        mViewFlow.requestFocus();
        // With four titles this starts at 1 + 4 * 1000 = 4001, which leaves remainder 1
        // (DEFAULT_INDEX) when divided by the title count, with thousands of positions on either
        // side.
        mViewFlow.setCurrentItem(DEFAULT_INDEX + titleResIds.length * 1000);//从一个很大的数开始，使左右都可以循环滑动
        FixedTabsView tabsView = (FixedTabsView) findViewById(R.id.market_swipey_tabs);
        FixedTabsAdapter adapter = new FixedTabsAdapter(this, titleResIds);
        tabsView.setAdapter(adapter);
        // The tab strip is bound only after the pager already has its adapter and starting
        // position.
        tabsView.setViewPager(mViewFlow);

    }

    /**
     * Builds the category page: it inflates the pull-to-refresh list layout, binds a
     * TopicCol2Adapter for the given url to its ListView, and makes item clicks open
     * CategoryActivity with the category app title.
     */
    View getCategoryView(String url) {
        View view = mImflater.inflate(
                R.layout.market_list_view_pulltorefresh, null);
        ListView listView = (ListView) view
                .findViewById(R.id.market_scroll_tab_1);
        TopicCol2Adapter adapter = new TopicCol2Adapter(this, url);
        adapter.setListView(listView);
        adapter.setOnItemClickClass(CategoryActivity.class, -1,
                R.string.market_soft_category_app);
        return view;
    }

    /**
     * Wraps an AdListView in a full-size, centered LinearLayout and attaches a
     * GuessYouLikeAdapter, whose request() is started before the layout is returned as the page
     * view.
     */
    private LinearLayout getGuessYouLikeListView(Context ctx, String adUrl,
            String url, boolean isShowRank, int groupActivityId, boolean isFilter ) {
        ListView listView = new AdListView(ctx, adUrl, groupActivityId, isShowRank);
        LinearLayout ll = new LinearLayout(ctx);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setGravity(Gravity.CENTER);
        ll.addView(listView);
        GuessYouLikeAdapter adapter = new GuessYouLikeAdapter(ctx, listView, url);
        adapter.setShowRank(isShowRank);
        adapter.setFilter(isFilter);
        adapter.request();
        return ll;
    }
    

    private PagerAdapter initAdapter() {
        CustomPagerAdapter pagerAdapter = new CustomPagerAdapter(titleResIds) {
            @Override
            public View getView(int position) {
                View mViews = null;
                String adUrl;
                String url;
                switch (position) {
                    case 0:
                        submitEvent(mContext, 7010103);//分类
                        mViews = getCategoryView(UrlManager.getSoftSortUrl());
                        break;
                    case 1:
                        submitEvent(mContext, 7010100);
                        adUrl = UrlManager
                                .getAdUrl(44);
                        url = UrlManager.getRecommendStr(1);
                        mViews = ListViewUtility.getListView2(FocusActivity.this,
                                adUrl, url, false,
                                9999, true, 0,
                                true);
                        break;
                    case 2:
                        submitEvent(mContext, 7010101);//热门
                        adUrl = UrlManager
                                .getAdUrl(45);
                        url = UrlManager.getHotStr(1);
                        mViews = ListViewUtility.getListView2(FocusActivity.this,
                                adUrl, url, true, 9999,
                                true, 1);
                        break;
                    case 3:
                        submitEvent(mContext, 7010102);//猜你喜欢
                        adUrl = UrlManager
                                .getAdUrl(46);
                        url = UrlManager.getGuessYouLikeStr(1);
                        mViews = getGuessYouLikeListView(FocusActivity.this, adUrl, url, false,
                                9999, false);
                        break;
                    // Any position outside 0 to 3 builds the recommendation page exactly as case 1
                    // does.
                    default:
                        submitEvent(mContext, 7010100);
                        adUrl = UrlManager
                                .getAdUrl(44);
                        url = UrlManager.getRecommendStr(1);
                        mViews = ListViewUtility.getListView2(FocusActivity.this,
                                adUrl, url, false,
                                9999, true, 0,
                                true);
                        break;
                }
                return mViews;
            }
        };
        return pagerAdapter;
    }

    private void initActionBar() {
        ActionBar.initTitleBar(this, R.string.market_label,
                8);
    }

    /** 注册WiFi改变广播 */
    private void registerReceiver(Context ctx) {
        ctx.registerReceiver(wifiChangedReceiver, new IntentFilter(
                WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    /** 解注册WiFi改变广播 */
    private void unRegisterReceiver(Context ctx) {
        ctx.unregisterReceiver(wifiChangedReceiver);
    }

    private static Handler handler = new Handler();

    private Runnable manageBtnRunnable;

    /**
     * On each Wi-Fi state broadcast, waits 2.5 seconds and then stores TelephoneUtil.isWifiEnable
     * in MarketSetting.WiFiAvaiable; each broadcast queues its own update, and each update reads
     * the state at the time it runs.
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
            }, 2500);
        }
    };

}
