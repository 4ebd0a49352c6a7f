/*
 * Opens the home FocusActivity against the stub and finds the ad ViewPager among the recommend
 * list's header views. It checks that the banner flips by itself. It also checks that tapping an
 * ad whose TargetUrl holds one of four act values starts the screen at the same index in screens,
 * with that URL.
 */
package com.telmemex.assistant.mobile.market.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.focus.FocusActivity;
import com.telmemex.assistant.mobile.market.host.MarketHost;
import com.telmemex.assistant.mobile.market.soft.CategoryActivity;
import com.telmemex.assistant.mobile.market.soft.TopicActivity;
import com.telmemex.assistant.mobile.market.viewpager.CustomViewPager;
import com.telmemex.assistant.mobile.market.web.WebViewActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The home list's ad banner shows the stub's ads, flips, and a tap opens the screen its target names. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdViewFlipperTest {

    @Test
    public void adsFlipAndATapOpensItsTarget() throws Exception {
        MarketHost.start();
        FocusActivity home = Robolectric.buildActivity(FocusActivity.class).setup().get();
        MarketHost.settle();
        CustomViewPager tabs = home.findViewById(R.id.market_viewflow);
        ListView list = (ListView) ((ViewGroup) tabs.getCurrentView()).getChildAt(0); // recommend, ads of place 44
        ViewPager banner = null;
        // Headers are the first getHeaderViewsCount positions of the list's adapter, so asking it
        // for those views and searching each for market_pager finds the banner.
        for (int i = 0; i < list.getHeaderViewsCount() && banner == null; i++)
            banner = list.getAdapter().getView(i, null, list).findViewById(R.id.market_pager);

        JSONArray ads = StubJson.get(UrlManager.getAdUrl(44)).getJSONArray("Result").getJSONObject(0).getJSONArray("Value");
        int shown = banner.getCurrentItem();
        // Advancing the main looper clock by 5 s must run at least one automatic flip.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNotEquals(shown, banner.getCurrentItem());
        // Rounds the page index down to a multiple of the ad count, so page start + k shows ad k:
        // with 4 ads and page 402, start is 400.
        int start = banner.getCurrentItem() - banner.getCurrentItem() % ads.length(); // shows the first ad

        String[] acts = {"act=226", "act=228", "act=214", "act=102"};
        Class<?>[] screens = {DetailActivity.class, TopicActivity.class, CategoryActivity.class, WebViewActivity.class};
        int opened = 0;
        for (int k = 0; k < ads.length(); k++) {
            String target = ads.getJSONObject(k).getString("TargetUrl");
            for (int a = 0; a < acts.length; a++) {
                if (!target.contains(acts[a])) continue;
                // Builds the page for ad k through the pager's adapter instead of swiping to it,
                // then clicks it.
                View ad = (View) banner.getAdapter().instantiateItem(banner, start + k);
                ad.performClick();
                Intent started = shadowOf(home).getNextStartedActivity();
                assertEquals(screens[a].getName(), started.getComponent().getClassName());
                // Only the part of the target before '?' is compared, so query parameters on the
                // started URL do not affect the check.
                assertTrue(started.getStringExtra("URL").startsWith(target.substring(0, target.indexOf('?'))));
                opened++;
            }
        }
        // At least two of the stub's ads must match an act value, so an empty or unmatched ad list
        // fails here.
        assertTrue(opened >= 2);
    }
}
