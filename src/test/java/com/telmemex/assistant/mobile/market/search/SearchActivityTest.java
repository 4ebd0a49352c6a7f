package com.telmemex.assistant.mobile.market.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.host.MarketHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J3: the title bar's search screen against the stub market server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchActivityTest {

    private SearchActivity activity;

    @Before
    public void open() throws Exception {
        MarketHost.start();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        MarketHost.settle();
    }

    @Test
    public void typedWordBringsSuggestionsAndSearchListsTheCatalogMatches() throws Exception {
        assertTrue("hot words are laid out", activity.hotLayout.getChildCount() > 0);

        activity.searchInput.requestFocus();
        activity.searchInput.setText("chat");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MarketHost.settle();
        assertEquals(View.VISIBLE, activity.matchListView.getVisibility());
        assertTrue(activity.matchKeywords.contains("Chat Circle"));

        activity.searchButton.performClick();
        MarketHost.settle();
        ListView list = (ListView) activity.findViewById(R.id.market_scroll_tab_1);
        assertEquals(List.of("Chat Circle"), names(list.getAdapter()));
    }

    @Test
    public void emptyKeywordIsRefused() {
        activity.searchInput.setText("  ");
        activity.searchButton.performClick();

        assertEquals(activity.getString(R.string.market_search_null_keyword),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.market_result_layout)).getChildCount());
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof AppDetail) {
                names.add(((AppDetail) adapter.getItem(i)).resName);
            }
        }
        return names;
    }
}
