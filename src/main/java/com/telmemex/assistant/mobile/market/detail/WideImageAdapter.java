/*
 * Pages through screenshot URLs in a ViewPager that appears endless: the page count is the URL
 * count times DANWEI, and each page position is reduced modulo the list size. Each page inflates
 * its own layout, wraps its ImageView in a PandaImageView and loads the remote image for its URL.
 * Tapping a page opens SnapshotActivity with the whole URL list and the tapped index. addList
 * replaces the list contents, so the pager has to be notified afterwards to see the new count.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.content.Context;
import android.content.Intent;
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

/**
 * 详细页截图加载相关的Adapter
 */
public class WideImageAdapter extends PagerAdapter {

	/**
	 * Multiplier used by getCount; with 3 URLs there are 1500 pages.
	 */
	public static final int DANWEI = 500;

	private Context mContext;
	private ArrayList<String> mSnapshots = new ArrayList<String>();
	private LayoutInflater mInflater;
	String tag = "DetailActivity";
	/**
	 * Passed to setForceImage on every load, and nothing in this class changes it from false.
	 */
	private boolean forceLoad = false;
	
	public ArrayList<String> getList() {
		return mSnapshots;
	}
	
	/**
	 * Copies the elements into the adapter's own list, so later changes to mList are not seen
	 * here.
	 */
	public void addList(ArrayList<String> mList) {
		mSnapshots.clear();
		mSnapshots.addAll(mList);
	}
	
	public String getUrlItem(int position) {
		return mSnapshots.get(position);
	}
	
	public WideImageAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		// An empty list gives 0 pages.
		return mSnapshots != null ? mSnapshots.size() * DANWEI : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position1) {

		// Child order need not match page order, so each page inflates its own layout.
		View view = null;
		ViewHolder holder;
		if (view == null) {

			holder = new ViewHolder();
			// The layout is inflated without a parent and then added to the container. That same
			// view is returned as the page object, which matches the identity check in
			// isViewFromObject.
			LinearLayout view2 = (LinearLayout) mInflater.inflate(
					R.layout.market_snapshot_wide, null);
			holder.img1 = (ImageView) view2.findViewById(R.id.market_imgView1);

			// remote image
			holder.imgView1 = new PandaImageView(mContext, holder.img1,
					Integer.valueOf(-1));
			view2.setTag(holder);
			container.addView(view2);
			view = view2;
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ImageView i1 = holder.img1;

		// 列表按DANWEI倍循环，取实际下标
		final int position = (position1 % mSnapshots.size());

		// For example, with 3 URLs, page 7 maps to index 7 % 3 = 1, so pages 1, 4, 7 and so on all
		// show the second screenshot.
		loadImage(holder.imgView1, getUrlItem(position), position);

		// The listener captures the reduced index, so SnapshotActivity opens at the matching entry
		// in URL_LIST.
		i1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(position);

			}

		});

		return view;
	}

	/**
	 * Removes the view added in instantiateItem from the container.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewGroup) collection).removeView((View) view);
	}

	
	/**
	 * Any failure to start the activity is only printed.
	 */
	public void openActivity(int pos) {
		try {
			Intent intent = new Intent(mContext, SnapshotActivity.class);
			intent.putStringArrayListExtra("URL_LIST", getList());
			intent.putExtra("idx", pos);
			mContext.startActivity(intent);
		}catch(Exception e) 
		{
			e.printStackTrace();
		}
	}

	public void loadImage(PandaImageView image, String url, int pos) {

		RemoteImage shots = RemoteImage.getRemoteImage(url, true);

		// The force flag is set on the view before setImage, so it applies to this load.
		image.setForceImage(forceLoad);
		image.setImage(mContext, shots);
	}

	private static class ViewHolder {
		ImageView img1;
		PandaImageView imgView1;
	}

}
