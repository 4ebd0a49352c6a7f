/*
 * An adapter that lays out category beans two per row, filling each row's left and right cells
 * from consecutive beans. A tap on either cell goes to onItemClick, which builds an intent from
 * the target set by setOnItemClickClass. With a negative group id the intent starts as a new task;
 * otherwise it goes to a MainActivity parent through setContent. Icons load through PandaImageView
 * after a default drawable is shown, and summaries split on "、" into at most two lines.
 */
package com.telmemex.assistant.mobile.market.soft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.SortBean;
import com.telmemex.assistant.mobile.market.data.MarketSetting;
import com.telmemex.assistant.mobile.market.main.MainActivity;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.util.StringUtil;

public class TopicCol2Adapter extends TopicAdapter{

	/**
	 * onItemClick reads these three fields, so setOnItemClickClass should run before the first
	 * tap.
	 */
	private Class activityClass;
	private int groupId;
	private int activityId;
	
	/** Game-centre categories: every bean opens the class given to setOnItemClickClass. */
	private boolean mGameCenter;

	public TopicCol2Adapter(Context ctx, String listKey) {
		super(ctx, listKey);
	}

	public TopicCol2Adapter(Context ctx, String listKey, boolean gameCenter) {
		super(ctx, listKey);
		mGameCenter = gameCenter;
	}
	
	@Override
	public void setOnItemClickClass(Class clazz, int gId, int aId) {
		activityClass = clazz;
		groupId = gId;
		activityId = aId;
	}
	
	public void onItemClick(SortBean bean) {
		String url = bean.getUrl();
		String title = bean.getName();
		Intent i = new Intent(mContext, activityClass);
		// Id 999 marks the game category; outside the game centre it opens GameActivity instead of
		// the configured class.
		if (bean.getId() == 999 && !mGameCenter) {
			i = new Intent(mContext, GameActivity.class);
		}
		i.putExtra("URL", url);
		i.putExtra("TITLE", title);
		// A negative group id means no host tab: the activity starts as a new task, and no GROUPID
		// extra is added.
		if (groupId < 0) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
			return;
		}
		i.putExtra("GROUPID", groupId);
		// The intent is only delivered when the context is an Activity whose parent is
		// MainActivity; otherwise nothing is started.
		if (mContext instanceof Activity) {
			android.app.Activity parentActivity = ((Activity) mContext).getParent();
			if (parentActivity instanceof MainActivity) {
				MainActivity activity = (MainActivity) parentActivity;
				activity.setContent(groupId, activityId, i);
			}
		}
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (mBeanList != null) {
			// Rounds up so an odd count gets a final half row: 5 beans give (5+1)/2 = 3 rows.
			count = (mBeanList.size() + 1) / 2;
		}
		return count;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
		if (convertView == null) {

			convertView = mImflater.inflate(R.layout.market_sort_item2, null);

			holder = new ViewHolder();
			holder.layout1 = convertView.findViewById(R.id.market_layout1);
			holder.icon1 = (ImageView) convertView.findViewById(R.id.market_icon1);
			holder.name1 = (TextView) convertView.findViewById(R.id.market_name1);
			holder.describe1 = (TextView) convertView.findViewById(R.id.market_desribe1);

			holder.layout2 = convertView.findViewById(R.id.market_layout2);
			holder.icon2 = (ImageView) convertView.findViewById(R.id.market_icon2);
			holder.name2 = (TextView) convertView.findViewById(R.id.market_name2);
			holder.describe2 = (TextView) convertView.findViewById(R.id.market_desribe2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Row p shows beans 2p and 2p+1; for example, row 2 shows beans 4 and 5.
		final SortBean bean1 = mBeanList.get(position * 2);
		holder.name1.setText(Html.fromHtml(bean1.getName()));
		holder.describe1.setText(getSummary(bean1.getSummary()));
		if (bean1.getId() == 999) {
			// In flow-saving mode without Wi-Fi the game icon is not shown
			boolean tmp = MarketSetting.SaveFlowMode && MarketSetting.WiFiAvaiable ? true : MarketSetting.SaveFlowMode ? false : true;
			if (tmp) {
				holder.icon1.setImageResource(R.drawable.market_category_game);
			} else {
				holder.icon1.setImageResource(R.drawable.market_icon_default);
			}
		} else {
			holder.icon1.setTag(bean1.getIcon());
			// The default drawable is set first, so a recycled row does not keep the previous
			// bean's icon while the new one loads.
			holder.icon1.setImageResource(R.drawable.market_icon_default);
			updateIcon(bean1.getIcon(), holder.icon1);
		}
		
		holder.layout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onItemClick(bean1);
			}
		});
		
		// For an odd count the last row has no second bean. The right cell is hidden but still
		// takes its space, and its listener is cleared because a recycled view may carry the
		// previous row's listener.
		if (position * 2 + 1 >= mBeanList.size()) {
			holder.layout2.setVisibility(View.INVISIBLE);
			holder.layout2.setOnClickListener(null);
			return convertView;
		} else {
			// The cell has to be made visible again, since a recycled view may have been hidden on
			// a shorter final row.
			holder.layout2.setVisibility(View.VISIBLE);
		}
		
		final SortBean bean2 = mBeanList.get(position * 2 + 1);
		
		holder.name2.setText(Html.fromHtml(bean2.getName()));
		holder.describe2.setText(getSummary(bean2.getSummary()));
		holder.icon2.setTag(bean2.getIcon());
		holder.icon2.setImageResource(R.drawable.market_icon_default);
		updateIcon(bean2.getIcon(), holder.icon2);
		
		
		holder.layout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onItemClick(bean2);
			}
		});
		return convertView;
    }
	
	@Override
	void updateIcon(String url, final ImageView imageView) {
        PandaImageView pandaImageView = new PandaImageView(mContext, imageView, Integer.valueOf(R.drawable.market_icon_default));
        pandaImageView.setImage(mContext, url);
    }
	
	/**
	 * Keeps the first two "、"-separated parts on separate lines, so "a、b、c" gives "a\nb". A null
	 * or blank tag gives "".
	 */
	public String getSummary(String tag){
		String newStr = "";
		if(StringUtil.isNullOrEmpty(tag)){
			newStr = "";
		}else{
			StringBuffer sb = new StringBuffer();
			String[] splitStr = tag.split("、");
			sb.append(splitStr[0]);
			if(splitStr.length>1){
				sb.append("\n");
				sb.append(splitStr[1]);
			}
			newStr = sb.toString();
		}
		return newStr;
	}
	
	class ViewHolder {
		View layout1;
		ImageView icon1;
		TextView name1;
		TextView describe1;
		
		View layout2;
		ImageView icon2;
		TextView name2;
		TextView describe2;
	}
    
}
