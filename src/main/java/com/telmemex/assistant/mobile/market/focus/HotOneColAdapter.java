/*
 * Binds app rows of a single-column list for the base ListViewAdapter. initHolder looks up each
 * row's views once, and setViewContent fills the name, optional rank, stars, download count,
 * version and size, and wires the state button. The two scroll callbacks refresh only the icon,
 * the button tag and, while scrolling, the cached button text. When InstalledAppUpdate has an
 * entry for the item's identifier with an incremental size that is neither empty nor "0", the size
 * text is rebuilt with spans that show both sizes.
 */
package com.telmemex.assistant.mobile.market.focus;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.hilauncherdev.webconnect.downloadmanage.model.DownloadHelp;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.ServerUtil;
import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.bean.InstalledAppBean;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.common.ListViewAdapter;
import com.telmemex.assistant.mobile.market.common.UiHelper;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.pandaimage.RemoteImage;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

/**
 * 单列热门，排行榜适配器</br>
 *
 */
public class HotOneColAdapter extends ListViewAdapter {

	public HotOneColAdapter(Context context, ListView listView, String urlTemp) {
		super(context, listView, urlTemp);
	}

	@Override
	protected void setViewContent(ViewHolder holder, final AppBean info, final int pos) {
		// The cast holds because initHolder always creates a HotOneColHolder.
		final HotOneColHolder gHolder = (HotOneColHolder) holder;
		// indexView is null when the inflated layout has no view with id index, and then the rank
		// branch is skipped.
		if (holder.indexView != null) {
			if (isShowRank) {
				holder.indexView.setVisibility(View.VISIBLE);
				// Rank is one-based: position 0 shows "1".
				holder.indexView.setText((pos + 1) + "");
			} else {
				holder.indexView.setVisibility(View.GONE);
			}
		}
		holder.nameView.setText(info.name);
		UiHelper.composeStarView(mContext, holder.starLinear, info.star, R.drawable.market_star_choose,
				R.drawable.market_star_unchoose);
		gHolder.recommendDesc.setText(String.format(mContext.getString(R.string.market_soft_download_num), info.number));
		
		holder.version_size_View.setText(mContext.getString(
				R.string.market_soft_version_size, info.versionName, info.size));
		
		//有增量更新时，原大小加删除线，增量大小标绿
		if (InstalledAppUpdate.getMap().containsKey(info.identifier)) {
			InstalledAppBean app = InstalledAppUpdate
					.getMap().get(info.identifier);

			if (!TextUtils.isEmpty(app.incSize) && !app.incSize.equals("0")) {
				// Two spaces separate the old size from the incremental size, and beginNumber
				// skips past them.
				String size = info.size + "  " + app.incSize;
				String tmp = mContext.getString(R.string.market_soft_version_size, info.versionName,
						size);
				
				// Worked example: info.size "5.2M" and incSize "1.1M" give size "5.2M  1.1M". If
				// that starts at index 10 of tmp, the strikethrough covers 10 to 14 over "5.2M",
				// and the color covers 16 to 20 over "1.1M".
				int beginSize = tmp.indexOf(size);
				int beginIncSize = beginSize + info.size.length();
				int lenSize = size.length();
				int beginNumber = beginIncSize + 2;

				SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(tmp);
				spannableBuilder.setSpan(new StrikethroughSpan(), beginSize, beginIncSize,// 设置删除线的长度
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				spannableBuilder.setSpan(new ForegroundColorSpan(AppStateBusiness.SMART_UPGRADE_COLOR), beginNumber,
						beginSize + lenSize, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.version_size_View.setText(spannableBuilder);
			}
		}
		
		// The button is reset first, then given this item's text, then its download progress, so a
		// reused row shows only this item's state.
		holder.stateView.resetButton();
		ServerUtil.setBtnText(mContext, info, holder.stateView);
		DownloadHelp.updateProgress(holder.stateView, info, mContext);
		// A click runs this item's action first, then refreshes progress through the whole list
		// view rather than through this one button.
		holder.stateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServerUtil.setBtnAction(mContext, info, holder.stateView);
				DownloadHelp.updateProgress(mListView, info, mContext);
			}
		});
	}

	/** The game centre's button is set in setViewContent (host download service); only the icon and tag here. */
	@Override
	protected void setOnScrollIdleView(ViewHolder holder, AppBean bean, int position) {
		// The idle path loads the icon URL from RemoteImage.getListIcon, while the scrolling path
		// passes bean.logo directly. The resId tag ties the button to this item.
		holder.iconView.setImage(mContext, RemoteImage.getListIcon(bean.logo));
		holder.stateView.setTag(bean.resId);
	}

	@Override
	protected void setOnScrollViewContent(ViewHolder holder, AppBean bean, int position) {
		// While the list scrolls, the button text comes from ServerUtil's cache instead of the
		// full setBtnText used in setViewContent.
		holder.iconView.setImage(mContext, bean.logo, true);
		holder.stateView.setTag(bean.resId);
		ServerUtil.setBtnTextFromCache(mContext, bean, holder.stateView);
	}

	@Override
	protected View createItem() {
		return View.inflate(mContext, R.layout.market_focus_hotonecol_item, null);
	}

	@Override
	protected ViewHolder initHolder(View convertView) {
		HotOneColHolder holder = new HotOneColHolder();
		ImageView temp = (ImageView) convertView.findViewById(R.id.market_icon);
		// Wraps the row's ImageView, with market_icon_default as the placeholder image.
		holder.iconView = new PandaImageView(mContext, temp,Integer.valueOf(R.drawable.market_icon_default));
		
		holder.nameView = (TextView) convertView.findViewById(R.id.market_name);
		holder.indexView = (TextView) convertView.findViewById(R.id.index);
		holder.version_size_View = (TextView) convertView.findViewById(R.id.market_version_size_number);
		holder.stateView = (ProgressButton) convertView.findViewById(R.id.market_state);
		holder.starLinear = (LinearLayout) convertView.findViewById(R.id.market_star);

		holder.recommendDesc = (TextView) convertView.findViewById(R.id.market_recommed_desc);
		return holder;
	}

	/**
	 * Adds the download-count text view to the fields of the base holder.
	 */
	class HotOneColHolder extends ViewHolder {
		public TextView recommendDesc;
	}
}
