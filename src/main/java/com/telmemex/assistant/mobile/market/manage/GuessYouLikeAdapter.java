/*
 * Feeds a ViewPager with one page per recommended app held by UpdatePagerView, plus a trailing
 * "more" footer page. It listens to EventCenter for event types 5, 4 and 2, throttles them, and
 * posts delayed messages to GuessAdapterHandler, which either reloads the data or only redraws.
 * Because getItemPosition returns POSITION_NONE, each notifyDataSetChanged rebuilds every page
 * through instantiateItem, which wires the item, install-button and footer click listeners.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.bean.AppEntry;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.common.ButtonStateHelper;
import com.telmemex.assistant.mobile.market.config.Event;
import com.telmemex.assistant.mobile.market.config.EventCenter;
import com.telmemex.assistant.mobile.market.config.EventListener;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.downloadaction.DownloadButtonHelper;
import com.telmemex.assistant.mobile.market.downloadaction.InstalledAppUpdater;
import com.telmemex.assistant.mobile.market.image.ImageLoader;
import com.telmemex.assistant.mobile.market.util.Logger;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

/**
 * 猜你喜欢的适配器
 */
public final class GuessYouLikeAdapter extends PagerAdapter implements EventListener {

	final UpdatePagerView owner;
	Handler handler;
    private LayoutInflater inflater;

    /**
     * Time of the last event that was let through. All three event types share it, so an accepted
     * event of any type blocks the others for the throttle window.
     */
    long lastEventTime = 0;
    
	public GuessYouLikeAdapter(UpdatePagerView updatePagerView, Context context) {
	    handler = new GuessAdapterHandler(this);
	    
	    owner = updatePagerView;
	    inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    EventCenter.addListener(5, this);
	    EventCenter.addListener(4, this);
	    EventCenter.addListener(2, this);
	}

	@Override
    public void onEvent(int eventType, Event event) {
	    Logger.debug("GuessAdapter", "eventType=" + eventType);

	    // Type 5 posts message 0, which reloads data before redrawing; types 4 and 2 post message
	    // 1, which only redraws. Any event within half of MarketConfig.msPerSecond of the last
	    // accepted one is dropped. For example, if a type 4 is accepted and a type 5 follows
	    // inside that window, only the redraw runs and the data is not reloaded.
	    if (eventType == 5) {
            long now = System.currentTimeMillis();
            if (now - lastEventTime > 0.5 * MarketConfig.msPerSecond) {
                this.lastEventTime = now;
                this.handler.sendEmptyMessageDelayed(0, (int) (0.5 * MarketConfig.msPerSecond));
            }
	    } else if (eventType == 4 ||
	               eventType == 2) {
            long now = System.currentTimeMillis();
            if (now - lastEventTime > 0.5 * MarketConfig.msPerSecond) {
                this.lastEventTime = now;
                this.handler.sendEmptyMessageDelayed(1, (int) (0.5 * MarketConfig.msPerSecond));
            }
	    }
    }
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		// one extra page at the end holds the "more" footer
		int count = 1;
		// Both branches count the footer: 3 items with pageCount 2 give 4 pages, with items at 0
		// to 2 and the footer at 3. With no items, or with pageCount 1, one page is reported: the
		// footer when the list is empty, otherwise the first item.
		if (owner.pageCount != 1 && owner.items.size() != 0) {
			count = owner.items.size() + 1;
		}

		return count;
	}

	@Override
	public int getItemPosition(Object object) {
		// Tells ViewPager that no page survives notifyDataSetChanged, so all pages are destroyed
		// and rebuilt with the current items and button states.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = null;

		if (position <= owner.items.size()) {
			if (position == owner.items.size()) {
				v = inflater.inflate(R.layout.market_gress_footer, null);
				LinearLayout lin = (LinearLayout) v
						.findViewById(R.id.market_gress_more);
				lin.setOnClickListener(new GuessMoreClickListener(this));
				((ViewPager) container).addView(v);
			} else {
				v = inflater.inflate(R.layout.market_focus_guessyoulike_item,
						null);
				final AppDetail bean = (AppDetail) owner.items.get(position);
				GuessViewHolder2 holder = new GuessViewHolder2(owner);
				holder.container = (FrameLayout) v
						.findViewById(R.id.market_guess_you_like);
				ImageView imageview = (ImageView) v
						.findViewById(R.id.market_icon);
				holder.iconView = new ImageLoader(owner.context, imageview,
						R.drawable.market_icon_default);
				holder.nameView = (TextView) v.findViewById(R.id.market_name);
				holder.sizeView = (TextView) v
						.findViewById(R.id.market_version_size_number);
				holder.installButton = (ProgressButton) v
						.findViewById(R.id.market_state);
				holder.descView = (TextView) v
						.findViewById(R.id.market_recommed_desc);
				v.setTag(holder);

				((ViewPager) container).addView(v);

				holder.installButton.setFocusable(false);

				holder.nameView.setText(bean.name);
				holder.descView.setText(bean.explain);

				holder.container
						.setOnClickListener(new GuessItemClickListener(this,
								position));

				// Plain size text first; it is replaced below by a styled version only when a
				// known update for this app has a usable version.
				holder.sizeView.setText(owner.context.getString(
						R.string.market_soft_size_number, bean.size,
						bean.downCount));
				if (InstalledAppUpdater.getUpdateMap().containsKey(
						bean.identifier)) {
					AppEntry updatedEntry = (AppEntry) InstalledAppUpdater.getUpdateMap()
							.get(bean.identifier);
					// Empty versions and "0" are skipped, which leaves the plain text.
					if (!TextUtils.isEmpty(updatedEntry.version)
							&& !updatedEntry.version.equals("0")) {
						String sizeVersion = bean.size + "  "
								+ updatedEntry.version;
						String text = owner.context.getString(
								R.string.market_soft_size_number, sizeVersion,
								bean.downCount);
						// Span indexes come from finding sizeVersion in the formatted string. For
						// example, size "12M" and version "2.0" give "12M  2.0" at index s: the
						// strikethrough covers s to s+3, the size, and the colour runs from s+5 to
						// s+8. The +2 below skips the two spaces joined in above, so the two must
						// change together.
						int sizeVersionBeginIndex = text.indexOf(sizeVersion);
						int versionBeginIndex = sizeVersionBeginIndex
								+ bean.size.length();
						int versionEndIndex = sizeVersionBeginIndex
								+ sizeVersion.length();
						SpannableStringBuilder ssb = new SpannableStringBuilder(
								text);
						ssb.setSpan(new StrikethroughSpan(),
								sizeVersionBeginIndex, versionBeginIndex,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						ssb.setSpan(new ForegroundColorSpan(AppStateBusiness.SMART_UPGRADE_COLOR),
								versionBeginIndex + 2, versionEndIndex,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						holder.sizeView.setText(ssb);
					}
				}

				// Resetting comes before refreshButton and updateState, which then apply the
				// bean's current download state.
				holder.installButton.resetButton();
				ProgressButton button = holder.installButton;
				holder.iconView.load(owner.context, bean.iconUrl);

				holder.installButton
						.setOnClickListener(new GuessInstallClickListener(this,
								bean, button, v));

				holder.installButton.setTag(bean.resId);
				DownloadButtonHelper.refreshButton(owner.context, bean,
						holder.installButton);
				ButtonStateHelper.updateState(holder.installButton, bean,
						owner.context);
			}
		}
		return v;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
