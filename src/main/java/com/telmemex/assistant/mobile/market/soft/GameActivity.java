/*
 * Shows a single list of game topics loaded from the intent URL, under a fixed game title.
 * onCreate sets the layout before initGameView looks up the list. An adapter is then created for
 * the URL, attached to the list, and given CategoryActivity as the click target, with group id -1
 * and the category title resource. Back cancels a showing waiting view or finishes.
 */
package com.telmemex.assistant.mobile.market.soft;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.common.ActionBar;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;
import com.telmemex.assistant.mobile.market.widget.WaitingView;

public class GameActivity extends NdAnalyticsActivity {
    private String mUrl;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_game);
        mTitle = getIntent().getStringExtra("TITLE");
        mUrl = getIntent().getStringExtra("URL");
        initActionBar();
        initGameView(mUrl);
        submitEvent(this, 7010104);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // As in the category screen, back with the waiting view shown only cancels it and reports
        // the key as handled.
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
        // Unlike the other screens, the title is a fixed string resource rather than the URL's
        // "title" value.
        ActionBar.initTitleBar(this, R.string.market_name_game, 0);
        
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
    
    void initGameView(String url) {
        ListView listView = (ListView)findViewById(R.id.market_scroll_tab_1);
        TopicCol2Adapter adapter = new TopicCol2Adapter(this, url);
        adapter.setListView(listView);
        adapter.setOnItemClickClass(CategoryActivity.class, -1, R.string.market_soft_category_app);
    }
}
