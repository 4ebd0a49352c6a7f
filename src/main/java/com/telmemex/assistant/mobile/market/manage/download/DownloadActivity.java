/*
 * Shows the download task screen. On creation it notifies DownloadMgr, inflates the layout, sets
 * the title and back handling, and hands the expandable list view to a
 * DownloadExpandableListAdapter. The "isFromNotify" extra records whether the screen was opened
 * from a notification, and it decides how both the title tap and the back key leave. They call
 * PandaSpace.activityExit when that flag is set and MarketSetting.ShowMainActivity is false, and
 * call finish otherwise.
 */
package com.telmemex.assistant.mobile.market.manage.download;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.PandaSpace;
import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.common.ActionBar;
import com.telmemex.assistant.mobile.market.data.MarketSetting;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;

public class DownloadActivity extends NdAnalyticsActivity implements SystemEvent.EventListener {
    ExpandableListView downloadTaskView;
    DownloadExpandableListAdapter mAdapter;
    boolean isFromNotify = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DownloadMgr.onAppActive(this);
        setContentView(R.layout.market_download);
        // initViews must run before initDownloadExpandableListView, which passes downloadTaskView
        // to the adapter.
        initViews();
        initTopBar();
        initBackBtn();
        initDownloadExpandableListView();
        // Read after the views are set up; the back handlers consult it only when they are
        // invoked.
        isFromNotify = getIntent().getBooleanExtra("isFromNotify",false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        submitEvent(this, 7010112);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void initViews() {
        downloadTaskView = (ExpandableListView) findViewById(R.id.market_download_task_view);
    }

    void initDownloadExpandableListView() {
        mAdapter = new DownloadExpandableListAdapter(this);
        mAdapter.setListView(downloadTaskView);
    }

    void initTopBar() {
        ActionBar.initTitle(DownloadActivity.this, R.string.market_download_label_title);
    }
    
    private void initBackBtn(){
        // The title view doubles as the back button; nothing is wired if the layout lacks it.
        TextView backBtn = (TextView)findViewById(R.id.market_top_title);
        if(backBtn != null){
            backBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(isFromNotify && !MarketSetting.ShowMainActivity){
                        //从推送进来，在一级页面退出
                        PandaSpace.activityExit(DownloadActivity.this);
                        return;
                    }
                    finish();
                }
            });
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isFromNotify && !MarketSetting.ShowMainActivity){
                //从推送进来，在一级页面退出
                PandaSpace.activityExit(DownloadActivity.this);
            }else {
                finish();
            }
            // Back is consumed on both paths, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    } 
}
