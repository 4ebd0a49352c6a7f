/*
 * Shows one topic: a header with the topic's icon and HTML summary above a list of its apps, all
 * fetched from the intent URL in one request. onCreate builds the title bar, then the header, then
 * the list, and only then loads. That order matters because loadData uses the LoadingView that
 * initListView takes from the list adapter. A failed or incomplete response shows a retry control
 * that reruns the same load. When the activity is hosted inside MainActivity with a nonzero group
 * id, back goes to the parent instead of finishing.
 */
package com.telmemex.assistant.mobile.market.soft;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.bean.SortBean;
import com.telmemex.assistant.mobile.market.business.SortListLoader;
import com.telmemex.assistant.mobile.market.common.ActionBar;
import com.telmemex.assistant.mobile.market.common.ListViewAdapter;
import com.telmemex.assistant.mobile.market.common.LoadingView;
import com.telmemex.assistant.mobile.market.main.MainActivity;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;

import java.util.List;

public class TopicActivity extends NdAnalyticsActivity {
    /**
     * 0 is the default when the GROUPID extra is absent, and it makes onBack finish this activity
     * instead of going through MainActivity.
     */
    int mGroupActivityId;
    String mUrl;
    
    ListViewAdapter mListViewAdapter;
    
    View mHeadView;
    LoadingView mLoadView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.market_title_listview);
        
        mUrl = getIntent().getStringExtra("URL");
        mGroupActivityId = getIntent().getIntExtra("GROUPID", 0);
        
        initActionBar();

        initHeadView();
        
        initListView();
        
        loadData();
    }
    
    private void loadData() {
        mLoadView.showViewLoading();
        SortListLoader.request(this, mUrl, new SortListLoader.OnAppFinishListener() {
            @Override
            public void onAppListFinish(SortListLoader.SortList list, boolean atLastPage) {
                // Any missing part counts as a failure, so the header and the list are filled only
                // when the topic bean and the app list have both arrived.
                if (list == null || list.sortBean == null 
                        || list.appList == null) {
                    mLoadView.showLoadFailed(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry repeats the whole request and shows the loading state again.
                            loadData();
                        }
                    });
                } else {
                    setHeadViewData(list.sortBean);
                    setListViewData(list.appList, atLastPage);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the other screens, back is always consumed and goes through onBack, with no
        // waiting-view check.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = true;
            onBack();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initActionBar() {
        ActionBar.initTitle(this, getTitle(mUrl), new ActionBar.OnBackListener() {
            @Override
            public void onBackFinish() {
                onBack();
            }
        });
    }

    void onBack() {
        Activity parent = getParent();
        // Both conditions must hold: the parent is MainActivity and a group id was passed. For
        // example, GROUPID 0, or any other parent, simply finishes.
        if ((parent instanceof MainActivity) && (mGroupActivityId != 0)) {
            MainActivity activity = (MainActivity) parent;
            activity.back(mGroupActivityId, R.string.market_soft_topic_app, true);
        } else {
            finish();
        }
    }

    String getTitle(String url) {
        String title = new UrlParse(url).getUtf8Value("title");
        return title;
    }
    
    void initHeadView() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent so it can be added as a list header. It stays empty until
        // setHeadViewData runs.
        mHeadView = mLayoutInflater.inflate(R.layout.market_sort_head_item, null);
    }
    
    void initListView() {
        ListView listView = (ListView)findViewById(R.id.market_scroll_tab_1);
        
        // The header is attached before ListViewAdapter is built on the list.
        listView.addHeaderView(mHeadView);
        
        mListViewAdapter = new ListViewAdapter(this, listView, mUrl);
        // The loading view belongs to the adapter, which is why loadData must not run before this
        // line.
        mLoadView = mListViewAdapter.getLoadView();
        
        listView.setFocusable(true);
        listView.requestFocus();
    }
    
    void setHeadViewData(SortBean bean) {
        if (bean == null) {
            return;
        }
        ImageView icon = (ImageView)mHeadView.findViewById(R.id.market_icon);
        TextView desribe = (TextView)mHeadView.findViewById(R.id.market_desribe);
        
        // If the summary fails to parse as HTML, the exception is printed and the description
        // keeps its old text, but the icon below still loads.
        try {
            desribe.setText(Html.fromHtml(bean.getSummary()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passes the default icon resource along with the header's icon view, then sets the bean's
        // icon URL.
        PandaImageView pandaImageView = new PandaImageView(
                this, icon, R.drawable.market_icon_default);
        pandaImageView.setImage(this, bean.getIcon());
    }
    
    void setListViewData(List<AppBean> appList, boolean atLastPage) {
        // Appends the first page of apps together with the last-page flag from the same response.
        mListViewAdapter.appendDataByManual(appList, atLastPage, 0);
    }
}
