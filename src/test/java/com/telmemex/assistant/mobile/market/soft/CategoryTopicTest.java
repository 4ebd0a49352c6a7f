/*
 * Opens CategoryActivity and TopicActivity with URLs taken from the stub server's own answers,
 * read through StubJson, and checks that the screens show what the stub serves. The category test
 * moves the pager to the rank tab and compares that list with the stub's rank answer. The topic
 * test finds a topic link among the ads and compares the header summary and the app names.
 * LazyApplication defers creating the application until a test needs it.
 */
package com.telmemex.assistant.mobile.market.soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.common.ListViewCol2Adapter;
import com.telmemex.assistant.mobile.market.common.StubJson;
import com.telmemex.assistant.mobile.market.host.MarketHost;
import com.telmemex.assistant.mobile.market.viewpager.CustomViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/** A category's two tabs and a topic page, filled from the stub server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CategoryTopicTest {

    @Test
    public void rankTabListsTheCategoryInRankOrder() throws Exception {
        MarketHost.start();
        // The first entry of the stub's category list supplies the URL that the activity is
        // started with.
        String url = StubJson.get(UrlManager.getSoftSortUrl()).getJSONArray("Result").getJSONObject(0).getString("url");
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class,
                new Intent(MarketHost.launchIntent(CategoryActivity.class)).putExtra("URL", url)).setup().get();
        CustomViewPager pager = category.findViewById(R.id.market_viewflow);
        MarketHost.settle();
        // Jumps without animation to page 2 * 1000 + 1, the page the test treats as the rank tab,
        // then settles again so that page's list has its answer before it is read.
        pager.setCurrentItem(2 * 1000 + 1, false);
        MarketHost.settle();
        ListView list = ((ViewGroup) pager.getCurrentView()).findViewById(R.id.market_scroll_tab_1);
        // The ListView's adapter wraps the headers around the real one; unwrapping it reaches the
        // ListViewCol2Adapter that holds the ranked items.
        ListViewCol2Adapter rank = (ListViewCol2Adapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

        // The expected order is what the stub returns for the category URL's rank request, page 1.
        List<String> ranked = StubJson.names(url + "&st=12&pi=1");
        assertEquals(ranked, StubJson.names(rank));
        assertTrue(list.getGlobalVisibleRect(new Rect())); // on screen, not laid out at a page beside it
        // The first row after the headers shows its rank before the name, so the text must be 1.
        // followed by the first ranked name.
        TextView first = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.market_name);
        assertEquals("1." + ranked.get(0), first.getText().toString());
    }

    @Test
    public void topicShowsItsHeaderAndApps() throws Exception {
        MarketHost.start();
        JSONArray ads = StubJson.get(UrlManager.getAdUrl(44)).getJSONArray("Result").getJSONObject(0).getJSONArray("Value");
        // Scans the stub's ad answer for a target URL containing act=228. The last match wins, and
        // url stays null if there is none.
        String url = null;
        for (int i = 0; i < ads.length(); i++)
            if (ads.getJSONObject(i).getString("TargetUrl").contains("act=228")) url = ads.getJSONObject(i).getString("TargetUrl");
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class,
                new Intent(MarketHost.launchIntent(TopicActivity.class)).putExtra("URL", url)).setup().get();
        MarketHost.settle();

        // The header's describe text must equal the summary of the topic's tag, and the adapter's
        // item names must equal the names the stub serves for the topic URL, in order.
        JSONObject answer = StubJson.get(url).getJSONObject("Result");
        assertEquals(answer.getJSONObject("tag").getString("summary"),
                ((TextView) topic.mHeadView.findViewById(R.id.market_desribe)).getText().toString());
        List<String> apps = new ArrayList<>();
        for (int i = 0; i < topic.mListViewAdapter.getCount(); i++) apps.add(((AppBean) topic.mListViewAdapter.getItem(i)).name);
        assertEquals(StubJson.names(url), apps);
    }
}
