/*
 * Shows a list of snapshot URLs in a pager, two per page, and opens SnapshotActivity when an image
 * is tapped. Each page is built from one inflated layout that holds two image views. Each view is
 * wrapped in a PandaImageView loader that fetches its remote image. The URL list is replaced as a
 * whole through addList, and getCount derives the page count from its size. Tapping an image
 * passes the whole list and the tapped URL's index to the full-screen viewer.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.LazyViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.pandaimage.RemoteImage;

import java.util.ArrayList;

public class ImageAdapter extends PagerAdapter{
	//图片列表
	ArrayList <String> mSnapshots = new ArrayList <String> ();
	String tag="DetailActivity";
	Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Passed to each loader's setForceImage; it starts false and nothing in this class changes it.
	 */
	boolean forceLoad=false;
	//获取图片列表
	public ArrayList <String>  getList(){
		return mSnapshots;
	}
	
	//添加到图片列表
	public void addList(ArrayList <String> snapshots){
		// Clearing first makes this a replace rather than an append, so callers always hand over
		// the complete list.
		mSnapshots.clear();	
		mSnapshots.addAll(snapshots);
	}
	
	public ImageAdapter(Context poContext){
		this.mContext = poContext;
		mInflater = (LayoutInflater)poContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public String getUrlItem(int pos){
		return mSnapshots.get(pos);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

	// each page shows two snapshots
	@Override
	public int getCount() {
		// Rounds up so an odd last snapshot still gets a page: 5 snapshots give (5+1)/2 = 3 pages,
		// and an empty list gives 0.
		return (mSnapshots.size()+1)/2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Reuses a view already sitting at this child index of the container and reads its holder
		// from the tag; otherwise a new page is inflated and attached.
		View convertView = container.getChildAt(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent; it is attached explicitly to the pager a few lines below.
			convertView = (LinearLayout) mInflater.inflate(R.layout.market_snapshot, null);		
			holder.img1 = (ImageView) convertView.findViewById(R.id.market_imgView1);			
			holder.img2 = (ImageView) convertView.findViewById(R.id.market_imgView2);
			holder.imgView1 = new PandaImageView(mContext,holder.img1, R.drawable.market_icon_default2);		
			holder.imgView2 = new PandaImageView(mContext,holder.img2, R.drawable.market_icon_default2);
			convertView.setTag(holder);
			((LazyViewPager)container).addView(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageView i1 = holder.img1;
		ImageView i2= holder.img2;
		// Page n shows list entries 2n and 2n+1, so page 2 shows entries 4 and 5.
		final int pos1 = position * 2;
		final int pos2 = position * 2+1;
		loadImage(holder.imgView1, getUrlItem(pos1),pos1);
		i1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(pos1);
			}
		});
		// On the last page of an odd-sized list the second slot has nothing to show: with 5
		// snapshots, page 2 gives pos2 = 5 >= 5, so it is hidden and its click listener cleared.
		if(pos2 >= mSnapshots.size()){
			i2.setVisibility(View.GONE);
			i2.setOnClickListener(null);
		}else{
			i2.setVisibility(View.VISIBLE);
			loadImage(holder.imgView2, getUrlItem(pos2),pos2);
			i2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openActivity(pos2);
				}
			});
		}
		return convertView;
	}
	@Override
	public void destroyItem(View collection, int position, Object view) {
	}
	/**
	 * pos is an index into the full URL list, not a page number; any exception from starting the
	 * activity is printed and swallowed.
	 */
	public void openActivity(int pos){
		try{
			Intent intent = new Intent(mContext, SnapshotActivity.class);
			intent.putStringArrayListExtra("URL_LIST", getList());
			intent.putExtra("idx", pos);
			mContext.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	public void loadImage(PandaImageView image, String url,int pos){
		RemoteImage shots = RemoteImage.getRemoteImage(url,true);
		image.setForceImage(forceLoad);
		shots.setRotate(true); 
		image.setImage(mContext,shots);
	}

	/**
	 * Stored as the page view's tag so a reused page can reach its two image views and loaders
	 * without new lookups.
	 */
	private static class ViewHolder {	
		ImageView img1;
		ImageView img2;
		PandaImageView imgView1;	
		PandaImageView imgView2;
	}
}
