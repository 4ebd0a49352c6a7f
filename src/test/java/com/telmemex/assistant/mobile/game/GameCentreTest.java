/*
 * Drives the game centre against the stub server through the ViewPager shown by the group's
 * current child activity. The first test checks the recommend page against the stub's JSON and
 * follows a category into its screen. It then starts a download from the rank page, which the host
 * service receives and finishes. Pages are switched without animation; MarketHost.settle lets
 * loads finish, and layout builds list rows before the visible lists are collected. The second
 * test steps one game's button through download, pause and resume.
 */
package com.telmemex.assistant.mobile.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nd.hilauncherdev.webconnect.downloadmanage.model.ServerUtil;
import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.common.ListViewCol2Adapter;
import com.telmemex.assistant.mobile.market.common.StubJson;
import com.telmemex.assistant.mobile.market.focus.HotOneColAdapter;
import com.telmemex.assistant.mobile.market.host.HostDownloadService;
import com.telmemex.assistant.mobile.market.host.MarketHost;
import com.telmemex.assistant.mobile.market.viewpager.CustomViewPager;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The game centre a host starts lists the stub's games and hands a download to the host's service. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameCentreTest {

    /**
     * Measures and lays out at exactly 480x800. A ListView creates its rows only when laid out, so
     * the buttons found by tag later exist only after this.
     */
    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The lists a page shows (its hidden ones left out). */
    static void lists(View view, List<ListView> found) {
        // Anything not VISIBLE, whether GONE or INVISIBLE, is skipped with its whole subtree, so
        // lists on hidden tabs stay out. A ListView's own children are not searched.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ListView) found.add((ListView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), found);
    }

    static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added;
        // unwrapping gives the app's adapter for the casts below.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void recommendListsGamesAndDownloadGoesToTheHostService() throws Exception {
        MarketHost.start();
        HostDownloadService host = HostDownloadService.register();
        GameMainActivity main = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        MarketHost.settle();
        View screen = main.getWindow().getDecorView();
        CustomViewPager pager = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.market_viewflow);

        List<ListView> shown = new ArrayList<>();
        layout(screen);
        lists(pager.getCurrentView(), shown);
        ListViewCol2Adapter recommend = (ListViewCol2Adapter) adapter(shown.get(0));
        // Both lists are ordered, so the recommend list must hold every stub item in the stub's
        // sequence.
        assertEquals(StubJson.names(UrlManager.getGameCenterRecommendUrl()), StubJson.names(recommend));

        pager.setCurrentItem(2, false);
        MarketHost.settle();
        layout(screen);
        shown.clear();
        lists(pager.getCurrentView(), shown);
        ListView categories = shown.get(0);
        // Builds row 0 through the adapter rather than taking it from the laid-out list, then
        // clicks its market_layout1 view.
        adapter(categories).getView(0, null, categories).findViewById(R.id.market_layout1).performClick();
        Intent category = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(GameCategoryActivity.class.getName(), category.getComponent().getClassName());
        assertTrue(category.getStringExtra("URL").contains("act=214"));

        pager.setCurrentItem(1, false);
        MarketHost.settle();
        layout(screen);
        shown.clear();
        lists(pager.getCurrentView(), shown);
        ListView rank = shown.get(0);
        HotOneColAdapter rankAdapter = (HotOneColAdapter) adapter(rank);
        AppBean game = (AppBean) rankAdapter.getItem(0);
        assertEquals(StubJson.names(UrlManager.getGameCenterHot1()).get(0), game.name);
        // The rank list tags each row's ProgressButton with the app's resId. Before any download,
        // the button shows the download label.
        ProgressButton button = rank.findViewWithTag(game.resId);
        assertEquals(main.getString(R.string.market_common_download), button.getText().toString());

        button.performClick();
        List<Intent> commands = new ArrayList<>();
        // The download runs off the main thread. Each round sleeps 100 ms, idles the main looper
        // and drains the host's commands, for up to 50 rounds (5 s), until the first command
        // arrives.
        for (int i = 0; i < 50 && commands.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            commands.addAll(host.deliver());
        }
        Intent start = commands.get(0);
        assertEquals(ServerUtil.APP_DOWNLOAD_KEY_PRE + game.resId, start.getStringExtra("identification"));
        // The file the host was told to write is savedDir plus savedName; it must be non-empty
        // once the button has turned to install.
        File saved = new File(start.getStringExtra("savedDir"), start.getStringExtra("savedName"));

        for (int i = 0; i < 50 && !button.getText().toString().equals(main.getString(R.string.market_common_buttom_install)); i++)
            MarketHost.settle();
        assertEquals(main.getString(R.string.market_common_buttom_install), button.getText().toString());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void aPausedGameDownloadShowsDownloadingAgainWhenResumed() throws Exception {
        MarketHost.start();
        Context ctx = RuntimeEnvironment.getApplication();
        AppBean game = new AppBean(StubJson.get(UrlManager.getGameCenterHot1()).getJSONObject("Result")
                .getJSONArray("items").getJSONObject(1));
        ProgressButton button = new ProgressButton(ctx);
        // Each setBtnAction call moves the same AppBean's button one step, so the three calls must
        // stay in this order.
        ServerUtil.setBtnAction(ctx, game, button); // download
        ServerUtil.setBtnAction(ctx, game, button); // pause
        assertEquals(ctx.getString(R.string.market_download_status_pause), button.getText().toString());
        ServerUtil.setBtnAction(ctx, game, button); // resume
        // After resuming, the button shows a percentage again, starting at 0%, instead of the
        // pause label.
        assertEquals("0%", button.getText().toString());
    }
}
