/*
 * Shows a titled list screen configured wholly by intent extras: TITLE is the title bar text, URL
 * is the data address given to ListViewAdapter, and the NO_DATA extra is the tip shown when the
 * list is empty. The adapter is bound to market_scroll_tab_1, and its request starts as soon as
 * the activity is created.
 */
package com.telmemex.assistant.mobile.market.common;

import android.os.Bundle;
import android.widget.ListView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;

public class CommonListActivity extends NdAnalyticsActivity {

    public static String NO_DATA_TIP = "NO_DATA";
    String mUrl;
    String mNodata = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_title_listview2);

        String title = getIntent().getStringExtra("TITLE");
        ActionBar.initTitle(this, title);
        mUrl = getIntent().getStringExtra("URL");
        mNodata = getIntent().getStringExtra(NO_DATA_TIP);
        initListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void initListView() {
        ListView listView = (ListView) findViewById(R.id.market_scroll_tab_1);
        ListViewAdapter adapter = new ListViewAdapter(this, listView, mUrl);
        adapter.setNullTip(mNodata);
        adapter.request();
    }
}
