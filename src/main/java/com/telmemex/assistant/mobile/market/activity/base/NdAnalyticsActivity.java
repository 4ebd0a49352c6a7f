/*
 * Base activity that fixes screens to portrait with no title bar and keeps two badge counters
 * current. It subscribes to SystemEvent codes 5 and 4 in onCreate and unsubscribes in onDestroy,
 * and any event from either refreshes both the update-count badge and the download-count badge.
 * onStop and onRestart hand the window's decor view to PandaImageView to release and restore
 * images. onResume refreshes the pager adapter when the layout has one.
 */
package com.telmemex.assistant.mobile.market.activity.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.LazyViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.dynamic.plugin.PluginActivity;
import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.widget.WaitingView;

public abstract class NdAnalyticsActivity extends PluginActivity implements SystemEvent.EventListener {

    /**
     * requestWindowFeature only works before any content is set. An exception from any step is
     * only logged, so the later steps, including listener registration, are left undone.
     */
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            SystemEvent.addListener(5, this);
            SystemEvent.addListener(4, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty override without a call to super, so no view state is saved for restoration.
     */
    protected void onSaveInstanceState(Bundle outState) {
    }

    protected void onResume() {
        try {
            super.onResume();
            // Forces the pager to rebind its pages on return, picking up changes made while away;
            // a layout without the pager or its adapter is skipped.
            LazyViewPager vp = (LazyViewPager)findViewById(R.id.market_viewflow);
            if(vp!=null){
                PagerAdapter adp= vp.getAdapter();
                if(adp!=null)adp.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected void onRestart() {
        super.onRestart();
        //在ImageView所属于的window中转一圈
        PandaImageView.recoveryImage(this,this.getWindow().getDecorView());
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
        //从ImageView所属的window中转一圈
        PandaImageView.removeImage(this.getWindow().getDecorView());
    }

    protected void onDestroy() {
        WaitingView.cancelProgress();
        SystemEvent.removeListener(5, this);
        SystemEvent.removeListener(4, this);
        super.onDestroy();
    }

    /**
     * Badge shows InstalledAppUpdate.getSize(); layouts without the view are left alone.
     */
    public void updateManageBtn() {
        TextView myview = (TextView)findViewById(R.id.market_manage_tip_count);
        if(myview != null) {
        	int count = InstalledAppUpdate.getSize();
            // The badge is hidden at zero.
            if (count == 0)
                myview.setVisibility(View.GONE);
            else {
                myview.setVisibility(View.VISIBLE);
                myview.setText(String.valueOf(count));
            }
        }
    }
    
    /**
     * Same pattern for DownloadMgr.getCount(): 3 tasks shows "3", and 0 hides the badge.
     */
    public void downloadManageBtn() {
        TextView textview = (TextView)findViewById(R.id.market_manage_search_tip_count);
        if(textview != null) {
            int i = DownloadMgr.getCount();
            if(i == 0)
                textview.setVisibility(View.GONE);
            else {
                textview.setVisibility(View.VISIBLE);
                textview.setText(String.valueOf(i));
            }
        }
    }
    
    /**
     * The event code and data are ignored; both badges are recomputed on every notification.
     */
    public void onEvent(int event, SystemEvent.EventTypeData data){
    	updateManageBtn();
    	downloadManageBtn();
    }
}
