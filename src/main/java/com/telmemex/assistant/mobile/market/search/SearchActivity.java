/*
 * Search screen with three mutually exclusive panels chosen by switchView: hot keywords (0), live
 * keyword matches (1) and search results (2). Typing queues a delayed what-0 message on the
 * activity's SearchHandler, which fetches matches into MatchCallback; the search button, Enter, a
 * match row or a hot tag instead call search, which cancels pending match messages and shows a
 * result list. onCreate wires the listeners, focuses the box, shows the keyboard after 500 ms and
 * starts loading hot keywords. Back steps from any other panel to the hot one before finishing.
 */
package com.telmemex.assistant.mobile.market.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.common.TopBarHelper;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.util.SearchUtil;
import com.telmemex.assistant.mobile.market.util.http.UrlBuilder;
import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class SearchActivity extends NdAnalyticsActivity {

    /**
     * 上下文
     */
    Context context;

    /**
     * 显示匹配结果的ListView
     */
    ListView matchListView;

    /**
     * Parent of the keyword rows built by HotKeywordsCallback.
     */
    LinearLayout hotLayout;

    /**
     * 自动匹配输入框
     */
    MyAutoCompleteTextView searchInput;

    /**
     * 搜索按钮
     */
    TextView searchButton;

    /**
     * 清理按钮
     */
    ImageView clearButton;

    private List keywordCache = null;

    KeywordMatchAdapter keywordAdapter;

    /**
     * Filled by MatchCallback and indexed by MatchItemClickListener by row position.
     */
    List matchKeywords = null;

    List hotKeywords = null;

    /**
     * One listener instance serves the search box, the search button and the clear button,
     * branching on view id.
     */
    View.OnClickListener clickListener = new SearchClickListener(this);

    /**
     * Message what 0 runs a keyword-match lookup with the text in obj; what 1 shows the soft
     * keyboard.
     */
    Handler handler = new SearchHandler(this);

    // search layout
    private LinearLayout resultLayout;

    private ScrollView hotScrollView;

    /**
     * Mirrors the last switchView argument so the Back key knows whether the hot panel is showing.
     */
    private int viewMode = 0;

    /**
     * Any viewId other than 0, 1 or 2 is still stored in viewMode but changes no visibility.
     */
    public final void switchView(int viewId) {
        viewMode = viewId;
        switch (viewId) {
            case 0:
                matchListView.setVisibility(View.GONE);
                hotScrollView.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                break;
            case 1:
                matchListView.setVisibility(View.VISIBLE);
                hotScrollView.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                break;
            case 2:
                matchListView.setVisibility(View.GONE);
                hotScrollView.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * A null or whitespace-only keyword only shows a toast; otherwise any previous result view is
     * replaced by a new one for this keyword.
     */
    public final void search(String keyword) {
        if (keyword == null || keyword.trim().equals(""))
            SearchUtil.showNullKeywordToast(context, R.string.market_search_null_keyword);
        else {
            if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty("") && TextUtils.isEmpty("")) {
                SearchUtil.showNullKeywordToast(context, R.string.market_search_null_keyword);
                return;
            }

            resultLayout.removeAllViews();
            // Drops queued match lookups so a late suggestion list does not arrive after the
            // results appear.
            handler.removeMessages(0);

            // 关闭软键盘
            if (searchButton != null)
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(searchButton.getWindowToken(), 0);

            View app = View.inflate(context, R.layout.market_search_result_app, null);
            PullToRefreshListView listView = (PullToRefreshListView) app
                    .findViewById(R.id.market_scroll_tab_1);
            listView.setPullEnable(false);
            // The adapter loads results for this keyword into the new list as soon as startLoad is
            // called.
            SearchResultAdapter adapter = new SearchResultAdapter(this, listView, keyword);

            adapter.startLoad();
            listView.requestFocus();
            app.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT));
            resultLayout.addView(app);
            switchView(2);
        }
    }

    public boolean hotShown = false;

    /**
     * Sets the box text and searches; the caret goes to the text end but no further than 15, e.g.
     * a 20-character keyword puts it at 15.
     */
    public final void setKeyword(String keyword) {
        if (keyword == null || keyword.trim().equals(""))
            SearchUtil.showNullKeywordToast(context, R.string.market_search_null_keyword);
        else {
            // 保证索引小于最大值
            searchInput.setText(keyword);
            if (keyword.length() > 15)
                searchInput.setSelection(15);
            else
                searchInput.setSelection(keyword.length());

            // setText has just made the text watcher queue a match lookup if the box has focus;
            // this removes it before the search runs.
            handler.removeMessages(0);
            search(keyword);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 建立上下文
        context = this;

        // 设置页面内容
        setContentView(R.layout.market_search);

        // Removes the back layout's background drawable.
        findViewById(R.id.market_backlayout).setBackgroundDrawable(null);

        clearButton = (ImageView) findViewById(R.id.market_clean);
        searchInput = (MyAutoCompleteTextView) findViewById(R.id.market_auto_search);
        searchButton = (TextView) findViewById(R.id.market_search);

        TopBarHelper.setupTitleRes((Activity) this, R.string.market_search_str);
        TopBarHelper.bindSearchClick(this);

        // 设置自动完成提示信息
        searchInput.setThreshold(1);
        searchInput.setDropDownAnchor(3);

        // 给searchInput 添加点击事件
        searchInput.setOnClickListener(clickListener);
        // 给searchButton 添加点击事件
        searchButton.setOnClickListener(clickListener);
        // 给清理按钮添加事件监听
        clearButton.setOnClickListener(clickListener);

        // 给searchInput 添加焦点变化事件
        searchInput.setOnFocusChangeListener(new FocusChangeListener(this));
        // 给searchInput 添加内容变化监听事件
        searchInput.addTextChangedListener(new SearchTextWatcher(this));

        // 给searchInput 添加按键事件
        searchInput.setOnKeyListener(new SearchKeyListener(this));

        resultLayout = (LinearLayout) findViewById(R.id.market_result_layout);
        hotLayout = (LinearLayout) findViewById(R.id.market_hot_layout);
        matchListView = (ListView) findViewById(R.id.market_match_listview);
        hotScrollView = (ScrollView) findViewById(R.id.market_hot_scrolllayout);
        // 打开软键盘
        handler.post(new FocusRunnable(this));
        handler.sendEmptyMessageDelayed(1, 500);

        // Builds the hot-word request from MarketConfig.bbxUrl; HotWordTask delivers its list to
        // HotKeywordsCallback.
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.setBaseUrl(MarketConfig.bbxUrl);
        urlBuilder.setPath("softs.ashx");
        urlBuilder.addParam("act", "104");
        urlBuilder.addIntParam("iv", 6);
        urlBuilder.addIntParam("start", 14);
        urlBuilder.addIntParam("pagesize", 14);
        new HotWordTask(context, urlBuilder.toString(), new HotKeywordsCallback(this)).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: from the match or result panel it returns to hot keywords, and
        // only from the hot panel does it finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewMode != 0)
                switchView(0);
            else
                finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Submits event 7010106 through the base activity on every resume.
        submitEvent(context, 7010106);
    }
}
