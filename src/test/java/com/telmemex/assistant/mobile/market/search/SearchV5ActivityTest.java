/*
 * Opens SearchV5Activity from a launch intent marked isGame and searches for a word through the
 * stub host. It then checks what follows: the result list, the history kept by SearchHistorySP,
 * the detail URL that a clicked row starts, and the download that a row's button starts.
 * MarketHost.settle after each step lets the stub's replies reach the activity before views are
 * read.
 */
package com.telmemex.assistant.mobile.market.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.host.MarketHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main version's search screen, started by a host in a fresh process with nothing opened
 * before it, keeps its searches and downloads from its results. Its search URL comes from
 * SystemConst, which copies MarketConfig's hosts; HostApplication (robolectric.properties) points
 * MarketConfig at the stub before the app loads SystemConst.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchV5ActivityTest {

    @Test
    public void searchListsCatalogMatchesThatOpenAndDownloadAndIsKeptInHistory() throws Exception {
        MarketHost.start();
        Intent intent = MarketHost.launchIntent(SearchV5Activity.class).putExtra("isGame", true);
        SearchV5Activity activity = Robolectric.buildActivity(SearchV5Activity.class, intent).setup().get();
        MarketHost.settle();

        // The field is focused, filled and the button clicked in the order a user would. A
        // suggestion reply that arrives after the search must not hide the results.
        activity.findViewById(R.id.market_search_et).requestFocus();
        ((EditText) activity.findViewById(R.id.market_search_et)).setText("torch");
        activity.findViewById(R.id.market_search_btn).performClick();
        MarketHost.settle();
        assertEquals("a suggestion reply after the search keeps the results shown", View.VISIBLE,
                activity.findViewById(R.id.market_result_layout).getVisibility());

        ListView list = (ListView) activity.findViewById(R.id.market_scroll_tab_1);
        assertEquals(List.of("Pocket Torch"), names(list.getAdapter()));
        // The history read through a fresh SearchHistorySP must hold just the one searched word.
        assertEquals(List.of("torch"), new SearchHistorySP(activity).getSearchHistoryS());

        // The first result row sits after the list's headers. Clicking it starts an activity whose
        // URL must carry the device fields, checked here through the sv=1.0 parameter.
        int first = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(first, null, list);
        list.performItemClick(row, first, 0);
        String detail = shadowOf(activity).getNextStartedActivity().getStringExtra("URL");
        assertTrue("device fields are set: " + detail, detail.contains("&sv=1.0&"));
        row.findViewById(R.id.market_state).performClick();
        assertNotNull("the row's button starts the download", DownloadMgr.findTask("1002"));
    }

    /**
     * Names of the AppBean items in adapter order; items of other types or null are skipped.
     */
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
