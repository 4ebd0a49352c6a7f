/*
 * Checks two screens against the stub's personal lists. GuessYouLikeActivity's list must show the
 * names the stub serves at the guess-you-like URL, in the same order. SoftUpgradedActivity's
 * header pager must show the list for updates one app a page, followed by a page whose more button
 * opens GuessYouLikeActivity. Each screen is given settle time after it is built, so its
 * background loads have finished before it is read.
 */
package com.telmemex.assistant.mobile.market.focus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.common.ListViewAdapter;
import com.telmemex.assistant.mobile.market.common.StubJson;
import com.telmemex.assistant.mobile.market.host.MarketHost;
import com.telmemex.assistant.mobile.market.manage.SoftUpgradedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/** The guess-you-like page and the update screen's header list the stub's personal lists. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GuessYouLikeTest {

    @Test
    public void pageAndUpdateHeaderListThePersonalLists() throws Exception {
        MarketHost.start();
        GuessYouLikeActivity page = Robolectric.buildActivity(GuessYouLikeActivity.class).setup().get();
        MarketHost.settle();
        ViewGroup content = page.findViewById(R.id.market_content);
        // The list sits two levels down: the first child of the first child of the content view.
        ListView list = (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Taken from inside HeaderViewListAdapter, which the list adds for its header or footer
        // views.
        ListViewAdapter adapter = (ListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) shown.add(((AppBean) adapter.getItem(i)).name);
        assertEquals(StubJson.names(UrlManager.getGuessYouLikeStr(1)), shown);

        SoftUpgradedActivity updates = Robolectric.buildActivity(SoftUpgradedActivity.class).setup().get();
        MarketHost.settle();
        ViewPager header = updates.findViewById(R.id.market_update_pager);
        List<String> forUpdates = StubJson.names(UrlManager.getGuessYouLikeFromAppUpdateStr());
        // With 3 apps, for example, the pager must report 4 pages.
        assertEquals(forUpdates.size() + 1, header.getAdapter().getCount()); // one page an app, then "more"
        for (int i = 0; i < forUpdates.size(); i++) {
            // instantiateItem builds each page view directly, so no scrolling of the pager is
            // needed.
            View app = (View) header.getAdapter().instantiateItem(header, i);
            assertEquals(forUpdates.get(i), ((TextView) app.findViewById(R.id.market_name)).getText().toString());
        }
        // The page at index size, just after the apps, is the more page.
        View more = (View) header.getAdapter().instantiateItem(header, forUpdates.size());
        more.findViewById(R.id.market_gress_more).performClick();
        assertEquals(GuessYouLikeActivity.class.getName(),
                shadowOf(updates).getNextStartedActivity().getComponent().getClassName());
    }
}
