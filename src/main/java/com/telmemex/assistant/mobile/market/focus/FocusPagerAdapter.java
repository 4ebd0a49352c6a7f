/*
 * Builds the page for each tab of the focus screen's pager: getView records one event per tab
 * through the activity, then creates that tab's content. Tab 0 is a view loaded from a built URL;
 * tab 1 and any index past 3 share the recommend list made by RecommendViewFactory. Tabs 2 and 3
 * wrap a HeaderedListView in a full-size LinearLayout and attach a paged ranked adapter or the
 * guess-you-like adapter, then start loading. Each call builds a new view and submits the event
 * again.
 */
package com.telmemex.assistant.mobile.market.focus;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telmemex.assistant.mobile.market.activity.common.HeaderedListView;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.common.PairedRecommendAdapter;
import com.telmemex.assistant.mobile.market.common.RecommendViewFactory;
import com.telmemex.assistant.mobile.market.downloadaction.RequestUrls;
import com.telmemex.assistant.mobile.market.util.url.UrlBuilder;
import com.telmemex.assistant.mobile.market.viewpager.CustomPagerAdapter;

final class FocusPagerAdapter extends CustomPagerAdapter {
    final FocusActivity activity;
    
    /**
     * The sids array goes straight to CustomPagerAdapter; this class only maps a tab index to
     * content.
     */
    FocusPagerAdapter(final FocusActivity host, final int[] sids) {
        super(sids);
        activity = host;
    }
    
    @Override
    public final View getView(final int tab) {
        // Every branch assigns view, so the method never returns null for any tab index.
        View view = null;
        switch (tab) {
            case 0: {
                // 2. 记录焦点首页分类Tab
                activity.submitEvent(activity.context, 7010103);
                // 3. 创建页面的内容
                UrlBuilder builder = new UrlBuilder();
                // The URL is the bbxUrl base plus the cat.aspx path, with act, iv and later params
                // added as query values.
                builder.setBaseUrl(MarketConfig.bbxUrl);
                builder.setPath("soft/phone/cat.aspx");
                builder.addParam("act", "2110");
                builder.addIntParam("iv", 2);
                // The activity turns the built URL into the page, so this tab has no list adapter
                // of its own.
                view = activity.createTabView(builder.toString());
                break;
            }
            case 1: {
                // 2. 记录推荐Count
                activity.submitEvent(activity.context, 7010100);
                // 3. 创建页面的内容
                // line1. 获得广告url
                String adUrl = RequestUrls.getAdUrl(44);
                String recommendUrl = RequestUrls.getSoftsUrl(1);
                // Tab 1 and the default branch pass identical arguments, so an out-of-range tab
                // shows the same recommend list.
                view = RecommendViewFactory.createListView(activity, adUrl,
                    recommendUrl, false, 9999, true, 0, true);
                break;
            }
            case 2: {
                // 2. 记录焦点首页热门Tab
                activity.submitEvent(activity.context, 7010101);
                // 3. 创建页面的内容
                // line1. 获得广告url
                final String adUrl = RequestUrls.getAdUrl(45);
                // Same base URL as tab 0 but the softs.ashx path, asking for page 1 ("pi") with
                // tagId 3.
                final UrlBuilder builder = new UrlBuilder();
                builder.setBaseUrl(MarketConfig.bbxUrl);
                builder.setPath("softs.ashx");
                builder.addParam("act", "2112");
                builder.addIntParam("iv", 2);
                builder.addParam("pi", String.valueOf(1));
                builder.addParam("tagId", "3");
                // line2. 组装成带配对的列表项adapter
                final String recommendUrl = builder.toString();
                HeaderedListView listView = new HeaderedListView(activity, adUrl,
                    9999);
                // The list is placed in a LinearLayout that fills its parent and centers its
                // child; the container, not the list, becomes the page.
                LinearLayout containerView = new LinearLayout(activity);
                ViewGroup.LayoutParams containerParms = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                containerView.setLayoutParams(containerParms);
                containerView.setGravity(Gravity.CENTER);
                containerView.addView(listView);
                // The paired adapter gets the list view, the built URL and 1; ranked and pageable
                // are set before startLoading is called.
                PairedRecommendAdapter adapter = new PairedRecommendAdapter(
                    activity, listView, recommendUrl, 1);
                adapter.setRanked(true);
                adapter.setPageable(true);
                adapter.startLoading();
                view = containerView;
                break;
            }
            // Tab 3 mirrors tab 2's container layout but gets its data URL from
            // RequestUrls.getServiceUrl.
            case 3: {
                // 2. 记录猜你喜欢Count
                activity.submitEvent(activity.context, 7010102);
                // 3. 创建页面的内容
                // line1. 获得广告url
                String adUrl = RequestUrls.getAdUrl(46);
                String guessUrl = RequestUrls.getServiceUrl();
                // line1. 列表项的Listview设置
                HeaderedListView listView = new HeaderedListView(activity, adUrl,
                    9999);
                LinearLayout containerView = new LinearLayout(activity);
                ViewGroup.LayoutParams containerParms = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                containerView.setLayoutParams(containerParms);
                containerView.setGravity(Gravity.CENTER);
                containerView.addView(listView);
                // line2. 列表项的Adapter设置
                GuessYouLikeListAdapter adapter = new GuessYouLikeListAdapter(
                    activity, listView, guessUrl);
                // Rows show names without a leading number, and the list does not page.
                adapter.setNumbered(false);
                adapter.setPageable(false);
                adapter.startLoading();
                view = containerView;
                break;
            }
            default: {
                // 其他位置同推荐页
                activity.submitEvent(activity.context, 7010100);
                String adUrl = RequestUrls.getAdUrl(44);
                String recommendUrl = RequestUrls.getSoftsUrl(1);
                view = RecommendViewFactory.createListView(activity, adUrl,
                    recommendUrl, false, 9999, true, 0, true);
                break;
            }
        }
        // The caller receives the container or list view built above.
        return view;
    }
}
