/*
 * Full-screen viewer that shows one snapshot per page from the URL list passed in the "URL_LIST"
 * extra. It starts at the "idx" extra, with a line indicator kept in step with the pager and a
 * close button that finishes the activity. Images load through an ImageCache private to this
 * activity, which is cleared in onDestroy.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.pandaimage.ImageCache;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.pandaimage.RemoteImage;
import com.telmemex.assistant.mobile.market.viewpager.LinePageIndicator;

import java.util.List;

public class SnapshotActivity extends NdAnalyticsActivity{
    private List<String> mUrlList = null;
    static String tag="SnapshotActivity";
	private ViewPager viewPager;
	ImageCache mSelfImageCache;
	private LinePageIndicator mIndicator;
	private Context mContext;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.market_soft_snapshot);
        mContext  = this;
        // Created before the early return below, so onDestroy can always clear it even when no
        // pager is set up.
        mSelfImageCache = new ImageCache((Context)this);
       	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mUrlList = getIntent().getStringArrayListExtra("URL_LIST");
        // With a missing or empty list the activity stays open with only the bare layout; no
        // adapter, indicator or close listener is set.
        if(mUrlList ==null || mUrlList.isEmpty()){
        	return;
        }
        viewPager = (ViewPager) findViewById(R.id.market_pager);
        // Defaults to 0; when launched from the detail ImageAdapter this is the tapped snapshot's
        // index in the full list.
        int pos = getIntent().getIntExtra("idx", 0);
		// This is the inner ImageAdapter declared below, which shadows the package-level class of
		// the same name.
		viewPager.setAdapter(new ImageAdapter());
		viewPager.setCurrentItem(pos);
		mIndicator = (LinePageIndicator) findViewById(R.id.market_indicator);
		mIndicator.setViewPager(viewPager);	
		mIndicator.setCurrentItem(pos);
		TextView btnClose = (TextView) findViewById(R.id.market_btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	mSelfImageCache.clearMemory();
    }
	
	/**
	 * One page per URL; a new ImageView is created for each instantiated page and removed again in
	 * destroyItem.
	 */
	class ImageAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return mUrlList.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			if(collection == null){
				return null;
			}else{
		        ImageView imageview = new ImageView((Context)SnapshotActivity.this);
		        imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		        imageview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		        PandaImageView pandaView = new PandaImageView(mContext,imageview, R.drawable.market_icon_default2); 
		        // Forced loading and a RemoteImage built with false, pointed at this activity's
		        // own cache, unlike the two-per-page adapter.
		        pandaView.setForceImage(true);
				RemoteImage ss = RemoteImage.getRemoteImage(mUrlList.get(position).toString(),false);
				ss.setImageCache(mSelfImageCache);
				ss.setRotate(true);
				pandaView.setImage(mContext, ss);
				((ViewPager)collection).addView(imageview);
				// isViewFromObject compares by identity, so the returned object must be the same
				// view that was added to the pager.
				return pandaView.getImageView();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object){
			return view==object;
		}
		
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager)collection).removeView((View)view);
		  }
	}	

}
