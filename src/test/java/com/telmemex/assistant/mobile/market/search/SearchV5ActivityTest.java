package com.telmemex.assistant.mobile.market.search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.detail.ShadowTextToast;
import com.telmemex.assistant.mobile.market.host.MarketHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J3b: the main version's search screen, started by a host, keeps its searches. SearchV5Activity
 * is named by its class name: it is left out of the build while the game centre's
 * GameFocusActivity, which it names, is; until then this test is skipped. It runs on a plain
 * Application: PandaSpace loads SystemConst, which copies the hosts, before MarketHost.start()
 * points MarketConfig at the stub, and this screen's search URL comes from SystemConst.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowTextToast.class)
public class SearchV5ActivityTest {

    @Test
    public void searchListsTheCatalogMatchesAndIsKeptInHistory() throws Exception {
        Class<? extends Activity> screen = screen();
        Assume.assumeTrue("SearchV5Activity is left out of the build", screen != null);
        MarketHost.start();
        Intent intent = MarketHost.launchIntent(screen).putExtra("isGame", true);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        MarketHost.settle();

        ((EditText) activity.findViewById(R.id.market_search_et)).setText("torch");
        activity.findViewById(R.id.market_search_btn).performClick();
        MarketHost.settle();

        ListView list = (ListView) activity.findViewById(R.id.market_scroll_tab_1);
        assertEquals(List.of("Pocket Torch"), names(list.getAdapter()));
        assertEquals(List.of("torch"), new SearchHistorySP(activity).getSearchHistoryS());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screen() {
        try {
            return (Class<? extends Activity>) Class.forName(
                    "com.telmemex.assistant.mobile.market.search.SearchV5Activity");
        } catch (ClassNotFoundException e) {
            return null;
        }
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
