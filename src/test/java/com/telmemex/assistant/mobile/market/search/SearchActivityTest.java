/*
 * Drives SearchActivity against the stub market server through Robolectric. Before each test,
 * open() starts the stub host, brings up the download manager, builds and resumes the activity,
 * and settles the stub's replies. The tests then work the activity's fields and views. They cover
 * hot words, a suggestion for typed text, a search listing catalog matches that open and download,
 * refusal of a blank keyword, and the fail view for a search host that does not answer.
 */
package com.telmemex.assistant.mobile.market.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.host.MarketHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The title bar's search screen against the stub market server. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity activity;

    @Before
    public void open() throws Exception {
        MarketHost.start();
        // The home screen starts the download manager before its title bar opens the search.
        DownloadMgr.onAppActive(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Settling here lets replies to the requests the activity sent on start arrive before a
        // test reads its views, such as the hot words the first test checks.
        MarketHost.settle();
    }

    @Test
    public void typedWordSuggestsAndSearchListsCatalogMatchesThatOpenAndDownload() throws Exception {
        assertTrue("hot words are laid out", activity.hotLayout.getChildCount() > 0);
        // Each hot-word entry is a group whose first child is the word's TextView, so the first
        // entry must show the first word the server sent.
        TextView firstHot = (TextView) ((ViewGroup) activity.hotLayout.getChildAt(0)).getChildAt(0);
        assertEquals("hot words keep the server's order", "notes", firstHot.getText().toString());

        activity.searchInput.requestFocus();
        activity.searchInput.setText("torch");
        // Idling the main looper for a second runs whatever work the typing posted within that
        // second, so the suggestion request has gone out before settle waits for its answer.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MarketHost.settle();
        assertEquals(View.VISIBLE, activity.matchListView.getVisibility());
        assertTrue(activity.matchKeywords.contains("Pocket Torch"));

        activity.searchButton.performClick();
        MarketHost.settle();
        // Search results go into the list with id market_scroll_tab_1. names() keeps only
        // AppDetail items, so rows that are not apps do not count.
        ListView list = (ListView) activity.findViewById(R.id.market_scroll_tab_1);
        ListAdapter rows = list.getAdapter();
        assertEquals(List.of("Pocket Torch"), names(rows));

        // ListView positions include the headers, so the first result row sits at the header
        // count. Its view is built from the adapter and clicked, and the started detail intent's
        // URL must carry resid=1002 whatever its case.
        int first = list.getHeaderViewsCount();
        View row = rows.getView(first, null, list);
        list.performItemClick(row, first, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("URL"), detail.getStringExtra("URL").toLowerCase().contains("resid=1002"));

        // A connected Wi-Fi network is reported as active before the row's button is clicked.
        // findTask then looks up the started task by 1002, the id the detail URL carried.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        row.findViewById(R.id.market_state).performClick();
        assertNotNull("the row's button starts the download", DownloadMgr.findTask("1002"));
    }

    @Test
    public void emptyKeywordIsRefused() {
        // Spaces alone count as an empty keyword: the toast must show the null-keyword string, and
        // the result layout must keep no children.
        activity.searchInput.setText("  ");
        activity.searchButton.performClick();

        assertEquals(activity.getString(R.string.market_search_null_keyword),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.market_result_layout)).getChildCount());
    }

    @Test
    public void searchTheServerDoesNotAnswerShowsTheFailView() throws Exception {
        // Points the search host at a local address the test expects nobody to answer. The failure
        // must then show a view with the fail text somewhere inside the result layout.
        MarketConfig.resSearchUrl = "http://127.0.0.1:9";
        activity.searchInput.setText("torch");
        activity.searchButton.performClick();
        MarketHost.settle();

        View fail = viewWithText(activity.findViewById(R.id.market_result_layout),
                activity.getString(R.string.market_search_fail_text));
        assertTrue(fail.isShown());
    }

    /**
     * Depth-first search for the first TextView whose text equals text, checking a view before its
     * children; returns null when nothing matches.
     */
    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects the resName of each AppDetail item in adapter order and skips items of any other
     * type or null.
     */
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
