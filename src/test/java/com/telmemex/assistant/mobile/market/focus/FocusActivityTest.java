/*
 * Checks the home screen against the stub catalog. The test builds FocusActivity and, for each
 * tab, moves the pager, lays the page out and scrolls its list to the end so further pages load.
 * It then compares the adapter's names with those the stub serves at the same URLs. Taps on a
 * cell, the toolbar buttons and the menu's settings entry are checked through the next activity
 * Robolectric recorded as started. A second test checks that two URLs get different cache paths.
 */
package com.telmemex.assistant.mobile.market.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.common.ActionBar;
import com.telmemex.assistant.mobile.market.common.ListViewCol2Adapter;
import com.telmemex.assistant.mobile.market.common.StubJson;
import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.host.MarketHost;
import com.telmemex.assistant.mobile.market.manage.SoftUpgradedActivity;
import com.telmemex.assistant.mobile.market.manage.download.DownloadActivity;
import com.telmemex.assistant.mobile.market.more.SettingsActivity;
import com.telmemex.assistant.mobile.market.search.SearchActivity;
import com.telmemex.assistant.mobile.market.util.net.JSONUtil;
import com.telmemex.assistant.mobile.market.viewpager.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The home tabs list the stub's catalog two apps a row, page on, and open what a tap names. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FocusActivityTest {

    /** The two-column adapter of the page the pager shows at item. */
    static ListViewCol2Adapter tab(CustomViewPager pager, int item) throws Exception {
        // No smooth scroll, so the page is current at once.
        pager.setCurrentItem(item, false);
        MarketHost.settle();
        // The list is the first child of the current page view.
        ListView list = (ListView) ((ViewGroup) pager.getCurrentView()).getChildAt(0);
        View screen = pager.getRootView(); // laid out, the list reports its scroll; at its end the next page loads
        // Measured to a fixed 480 by 800 screen; an unmeasured list has no height and lays out no
        // rows.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        // A scroll far past any content reaches the list's end.
        list.scrollListBy(100000);
        MarketHost.settle();
        // The list wraps its adapter to add header or footer views, so the two-column adapter is
        // taken from inside it.
        return (ListViewCol2Adapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void tabsListTheCatalogAndPageOn() throws Exception {
        MarketHost.start();
        // Cleared so eventSent sees only events logged during this test.
        ShadowLog.clear();
        FocusActivity home = Robolectric.buildActivity(FocusActivity.class).setup().get();
        MarketHost.settle();
        CustomViewPager pager = home.findViewById(R.id.market_viewflow);
        assertFalse(MarketHost.eventSent(7010103) || MarketHost.eventSent(7010101)); // the Categories and Hot tabs are not shown yet
        ((ViewGroup) home.findViewById(R.id.market_swipey_tabs)).getChildAt(0).performClick();
        assertTrue(MarketHost.eventSent(7010103));

        // The arithmetic gives item 4001 here and 4002 for the hot list below.
        ListViewCol2Adapter recommend = tab(pager, 1 + 4 * 1000);
        // Recommend is compared with page 1 alone, hot with pages 1 and 2 in order, so only hot
        // must have loaded a second page through the scroll.
        assertEquals(StubJson.names(UrlManager.getRecommendStr(1)), StubJson.names(recommend));

        ListViewCol2Adapter hot = tab(pager, 2 + 4 * 1000);
        List<String> twoPages = StubJson.names(UrlManager.getHotStr(1));
        twoPages.addAll(StubJson.names(UrlManager.getUrl(UrlManager.getHotStr(1), 2)));
        assertEquals(twoPages, StubJson.names(hot));

        // Clicks market_LinearLayout00 in row 0; the detail screen must get that item's detailUrl
        // as its URL extra.
        hot.getView(0, null, null).findViewById(R.id.market_LinearLayout00).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(((AppBean) hot.getItem(0)).detailUrl, detail.getStringExtra("URL"));

        // Parallel arrays: the button at each index must open the screen at the same index.
        int[] buttons = {R.id.market_search, R.id.market_update, R.id.market_download};
        Class<?>[] screens = {SearchActivity.class, SoftUpgradedActivity.class, DownloadActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The menu key shows the action bar's popup, read through its static field, and its
        // settings entry must open SettingsActivity.
        home.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ActionBar.mPopupWindow.getContentView().findViewById(R.id.market_settings_manager).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aListAndItsBannerOnOneEndpointAreCachedApart() throws Exception {
        MarketHost.start();
        // The two URLs must map to different cache files, so the cached reply of one is never
        // returned for the other.
        assertNotEquals(JSONUtil.getCacheHttpPath(UrlManager.getRecommendStr(1)),
                JSONUtil.getCacheHttpPath(UrlManager.getAdUrl(44)));
    }
}
