package com.telmemex.assistant.mobile.market.search;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.host.MarketHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J3b: the main version's search screen, started by a host, keeps its searches. It runs on a
 * plain Application: PandaSpace loads SystemConst, which copies the hosts, before
 * MarketHost.start() points MarketConfig at the stub, and this screen's search URL comes from
 * SystemConst.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchV5ActivityTest {

    @Test
    public void searchListsTheCatalogMatchesAndIsKeptInHistory() throws Exception {
        MarketHost.start();
        Intent intent = MarketHost.launchIntent(SearchV5Activity.class).putExtra("isGame", true);
        SearchV5Activity activity = Robolectric.buildActivity(SearchV5Activity.class, intent).setup().get();
        MarketHost.settle();

        ((EditText) activity.findViewById(R.id.market_search_et)).setText("torch");
        activity.findViewById(R.id.market_search_btn).performClick();
        MarketHost.settle();

        ListView list = (ListView) activity.findViewById(R.id.market_scroll_tab_1);
        assertEquals(List.of("Pocket Torch"), names(list.getAdapter()));
        assertEquals(List.of("torch"), new SearchHistorySP(activity).getSearchHistoryS());
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof AppBean) {
                names.add(((AppBean) adapter.getItem(i)).name);
            }
        }
        return names;
    }
}
