/*
 * Shows a two-tab pager of app lists for one category, built from the URL passed in the starting
 * intent. onCreate reads the intent extras first because both the title bar and every page come
 * from that URL. The pager adapter builds each page on demand: it copies the URL, sets its "st"
 * query value for that tab, and hands the result to a list adapter that loads itself. A fixed tab
 * strip is bound to the same pager, so tabs and pages stay in step. Back either dismisses an open
 * waiting view or finishes the activity.
 */
package com.telmemex.assistant.mobile.market.soft;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.common.ActionBar;
import com.telmemex.assistant.mobile.market.common.ListViewCol2Adapter;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;
import com.telmemex.assistant.mobile.market.viewpager.CustomPagerAdapter;
import com.telmemex.assistant.mobile.market.viewpager.CustomViewPager;
import com.telmemex.assistant.mobile.market.viewpager.FixedTabsAdapter;
import com.telmemex.assistant.mobile.market.viewpager.FixedTabsView;
import com.telmemex.assistant.mobile.market.widget.WaitingView;

public class CategoryActivity extends NdAnalyticsActivity {
    
    /**
     * Created in initViewFlow from titleResIds, so that array must be filled before initAdatper
     * runs.
     */
    private PagerAdapter mAdapter = null;
    private int[] titleResIds;
    /**
     * Tab the pager opens on; 0 selects the first tab, the "new" list.
     */
    private int DEFAULT_INDEX = 0;
    
    private String mUrl;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_viewflow_two);
        
        mTitle = getIntent().getStringExtra("TITLE");
        mUrl = getIntent().getStringExtra("URL");
        initActionBar();
        
        initViewFlow();
        
        submitEvent(this, 7010105);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // A back press while the waiting view is showing only cancels it and is still reported as
        // handled, because ret stays true, so the activity stays open. A second back press then
        // finishes it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && WaitingView.isShow()) {
            WaitingView.cancelProgress();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = true;
            onBack();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    private void initActionBar() {
        // The title shown is read from the "title" query value of the intent URL through getTitle,
        // not from the TITLE extra.
        ActionBar.initTitleBar(this, getTitle(mUrl), 0);
        ActionBar.initBackLayout(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }
    
    String getTitle(String url) {
        String title = new UrlParse(url).getUtf8Value("title");
        return title;
    }
    
    private void onBack() {
        this.finish();
    }
    
    private void initViewFlow() {
        titleResIds = new int[2];
        titleResIds[0] = R.string.market_soft_category_new;
        titleResIds[1] = R.string.market_soft_category_rank;
        mAdapter = initAdatper();
        
        CustomViewPager mViewFlow = (CustomViewPager) findViewById(R.id.market_viewflow);
        mViewFlow.setOffscreenPageLimit(0);
        mViewFlow.setAdapter(mAdapter);
        mViewFlow.requestFocus();
        // With two titles and DEFAULT_INDEX 0 this starts at item 2000. The start index is a
        // multiple of the tab count plus DEFAULT_INDEX, so its remainder modulo the tab count
        // equals DEFAULT_INDEX.
        mViewFlow.setCurrentItem(titleResIds.length * 1000 + DEFAULT_INDEX);

        FixedTabsView tabsView = (FixedTabsView) findViewById(R.id.market_tabsview);
        FixedTabsAdapter tabsAdapter = new FixedTabsAdapter(this, titleResIds);
        tabsView.setAdapter(tabsAdapter);
        
        tabsView.setViewPager(mViewFlow);
    }
    
    private PagerAdapter initAdatper() {
        PagerAdapter adapter = new CustomPagerAdapter(titleResIds) {
            @Override
            protected View getView(int position) {
                // A fresh UrlParse on each call keeps one page's "st" value from carrying over to
                // another, since putValue changes the parsed URL.
                UrlParse parse = new UrlParse(mUrl);
                View mView = null;
                // Position 0 requests st=5 without ranks in style 0. Position 1 requests st=12
                // with ranks shown in style 1. Any other position falls back to the position-0
                // request.
                switch (position) {
                    case 0: {
                        parse.putValue("st", "5");
                        mView = getListView(position, parse.toString(), false);
                        break;
                    }
                    case 1: {
                        parse.putValue("st", "12");
                        mView = getListView(position, parse.toString(), true, 1);
                        break;
                    }
                    default: {
                        parse.putValue("st", "5");
                        mView = getListView(position, parse.toString(), false);
                        break;
                    }
                }
                return mView;
            }
        };
        return adapter;
    }
    
    /**
     * Convenience overload that uses list style 0.
     */
    View getListView(int position, String url, boolean isShowRank) {
        return getListView(position, url, isShowRank, 0);
    }
    
    View getListView(int position, String url, boolean isShowRank, int style) {
        View view = null;
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new pull-to-refresh list layout, so every page gets its own list
        // and its own adapter.
        view = mLayoutInflater.inflate(R.layout.market_list_view_pulltorefresh, null);
        ListView listView = (ListView) view.findViewById(R.id.market_scroll_tab_1);
        ListViewCol2Adapter adapter = new ListViewCol2Adapter(this, listView, url, style);
        // The rank flag is set before request() starts loading the URL.
        adapter.setShowRank(isShowRank);
        adapter.request();
        listView.setFocusable(true);
        listView.requestFocus();
        return view;
    }
}
