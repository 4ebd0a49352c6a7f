/*
 * Shows the guess-you-like list as a screen of its own. onCreate reads the GROUPID extra, and
 * initView then sets a titled action bar and adds an AdListView, filled by GuessYouLikeAdapter, to
 * the market_content layout. The back key and the action bar back button both go through onBack.
 */
package com.telmemex.assistant.mobile.market.focus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.activity.common.AdListView;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.common.ActionBar;
import com.telmemex.assistant.mobile.market.main.MainActivity;

public class GuessYouLikeActivity extends NdAnalyticsActivity {

    Context mContext;

    int mGroupActivityId;
 
    long saveSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.market_guessyoulike);
    
        // Defaults to 0 when the extra is absent, which onBack treats as having no group to return
        // to.
        mGroupActivityId = getIntent().getIntExtra("GROUPID", 0);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * With a MainActivity parent and a non-zero group id, asks the parent to step back within that
     * group under the recommend title; in every other case, including a standalone launch, the
     * activity just finishes.
     */
    void onBack() {
        Activity parent = getParent();
        if (parent instanceof MainActivity && mGroupActivityId != 0) {
            MainActivity activity = (MainActivity) parent;
            activity.back(mGroupActivityId, R.string.market_foucs_recommend,
                    true);
        } else {
            finish();
        }
    }

    LinearLayout mContentLayout;

    private void initView() {
        ActionBar.initTitle(this, R.string.market_detail_tab_recommend,
                new ActionBar.OnBackListener() {

                    @Override
                    public void onBackFinish() {
                        onBack();
                    }

                });
        mContentLayout = (LinearLayout) findViewById(R.id.market_content);

        submitEvent(mContext, 7010102);//猜你喜欢
        String adUrl = UrlManager
                .getAdUrl(46);
        String url = UrlManager.getGuessYouLikeStr(1);
        // Passes -1 as the list's group id instead of mGroupActivityId, and leaves both rank
        // display and filtering off.
        LinearLayout mViews = getGuessYouLikeListView(this, adUrl, url, false,
                -1, false);
        mContentLayout.addView(mViews);
      
    }

    /**
     * Built the same way as the helper in FocusActivity: a full-size, centered LinearLayout around
     * the list, with the adapter's request() started before the layout is returned.
     */
    private LinearLayout getGuessYouLikeListView(Context ctx, String adUrl,
            String url, boolean isShowRank, int groupActivityId, boolean isFilter ) {
        ListView listView = new AdListView(ctx, adUrl, groupActivityId, isShowRank);
        LinearLayout ll = new LinearLayout(ctx);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setGravity(Gravity.CENTER);
        ll.addView(listView);
        GuessYouLikeAdapter adapter = new GuessYouLikeAdapter(ctx, listView, url);
        adapter.setShowRank(isShowRank);
        adapter.setFilter(isFilter);
        adapter.request();
        return ll;
    }

}
