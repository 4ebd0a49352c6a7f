/*
 * List adapter for the guess-you-like rows: each row shows an AppDetail's icon, name, description,
 * size and download count, plus a ProgressButton whose state DownloadButtonHelper sets. getView
 * reads rows from the owner's items list; GuessListCallback passes that same list in as this
 * adapter's list. The adapter registers with EventCenter for events 5, 4 and 2 and answers them by
 * posting delayed messages to RefreshHandler, which reloads or redraws. lastRefreshTime throttles
 * bursts of events.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

import java.util.List;

public final class GuessAdapter extends BaseAdapter implements EventListener {
	final GuessYouLikeView owner;
	Context context;
	List items;
	/**
	 * Time in milliseconds of the last scheduled refresh. Because it starts at zero, the first
	 * event always schedules one.
	 */
	long lastRefreshTime = 0L;
	/**
	 * Receives the delayed refresh messages that onEvent posts and acts on them through this
	 * adapter.
	 */
	Handler refreshHandler = new RefreshHandler(this);

	public GuessAdapter(GuessYouLikeView guessYouLikeView, Context context,
			List items) {
		this.owner = guessYouLikeView;
		this.context = context;
		this.items = items;
		EventCenter.addListener(5, this);
		EventCenter.addListener(4, this);
		EventCenter.addListener(2, this);
	}

	public final int getCount() {
		return this.items.size();
	}

	public final Object getItem(int position) {
		return this.items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		if (position > GuessAdapter.this.owner.items.size() - 1) {
			return null;
		}
		
		AppDetail detail = (AppDetail) GuessAdapter.this.owner.items
				.get(position);
		ItemTag tag;
		// A recycled row is reused only when its tag is an ItemTag. Otherwise a new row is
		// inflated and its views are cached in a new tag, so later binds skip findViewById.
		if ((convertView != null) && ((convertView.getTag() instanceof ItemTag))) {
			tag = (ItemTag) convertView.getTag();
		} else {
			convertView = View.inflate(GuessAdapter.this.owner.context,
					R.layout.market_focus_guessyoulike_item, null);
			tag = new ItemTag(GuessAdapter.this.owner);
			tag.image = new ImageLoader(GuessAdapter.this.owner.context,
					(ImageView) convertView.findViewById(R.id.market_icon),
					R.drawable.market_icon_default);
			tag.nameText = ((TextView) convertView
					.findViewById(R.id.market_name));
			tag.sizeText = ((TextView) convertView
					.findViewById(R.id.market_version_size_number));
			tag.stateButton = ((ProgressButton) convertView
					.findViewById(R.id.market_state));
			tag.descText = ((TextView) convertView
					.findViewById(R.id.market_recommed_desc));
			convertView.setTag(tag);
		}
		// Stops the button from taking focus, so the row itself can still receive the list's item
		// clicks.
		tag.stateButton.setFocusable(false);
		tag.nameText.setText(((AppDetail) detail).name);
		tag.descText.setText(((AppDetail) detail).explain);
		tag.sizeText.setText(GuessAdapter.this.owner.context.getString(
				R.string.market_soft_size_number,
				new Object[] { ((AppDetail) detail).size,
						((AppDetail) detail).downCount }));
		// When the update map has an entry for this app whose version name is neither empty nor
		// "0", the plain size text is replaced by a styled one.
		if (InstalledAppUpdater.getUpdateMap().containsKey(
				((AppDetail) detail).identifier)) {
			AppEntry entry = (AppEntry) InstalledAppUpdater
					.getUpdateMap().get(((AppDetail) detail).identifier);
			if ((!TextUtils.isEmpty(entry.versionName))
					&& (!entry.versionName.equals("0"))) {
				// Strike through the size and highlight the text appended after it
				String str1 = ((AppDetail) detail).size + "  "
						+ entry.versionName;
				String str2 = GuessAdapter.this.owner.context.getString(
						R.string.market_soft_size_number, str1,
						((AppDetail) detail).downCount);
				// Example: with size "5M" and version name "3M", str1 is "5M  3M". If it starts at
				// i = 10 in the formatted text, then j = 12 and k = 16, so "5M" (10 to 12) is
				// struck through and "3M" (14 to 16) is coloured; the two spaces are skipped.
				int i = str2.indexOf(str1);
				int j = i + ((AppDetail) detail).size.length();
				int k = i + str1.length();

				SpannableStringBuilder builder = new SpannableStringBuilder(
						str2);
				builder.setSpan(new StrikethroughSpan(), i,
						j, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				builder
						.setSpan(new ForegroundColorSpan(AppStateBusiness.SMART_UPGRADE_COLOR), j + 2, k,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tag.sizeText.setText(builder);
			}
		}
		final ProgressButton stateButton = tag.stateButton;
		// Clears any state a recycled button still shows from its previous row before the new
		// app's state is applied below.
		stateButton.resetButton();

		tag.image.load(GuessAdapter.this.owner.context,
				((AppDetail) detail).iconUrl);

		// The listener is rebuilt on every bind, so a reused button always acts on the current
		// row's AppDetail.
		stateButton
				.setOnClickListener(new ProgressClickListener(this, detail,
						stateButton));

		// The button is tagged with the app's resId before DownloadButtonHelper refreshes it.
		stateButton.setTag(((AppDetail) detail).resId);
		DownloadButtonHelper.refreshButton(GuessAdapter.this.owner.context,
				detail, tag.stateButton);

		ButtonStateHelper.update(GuessAdapter.this.owner.listView, detail,
				GuessAdapter.this.owner.context);
		return convertView;
	}

	// Event 5 reloads the list; events 4 and 2 only redraw it
	public final void onEvent(int event, Event data) {
		long now = System.currentTimeMillis();
		if (event == 5) {
			// An event counts only if more than half of MarketConfig.refreshInterval has passed
			// since the last scheduled refresh, and the message is delayed by that same half. With
			// a 10000 ms interval, events at t, t+3000 and t+6000 schedule messages for t+5000 and
			// t+11000; the event at t+3000 is dropped.
			if (now - this.lastRefreshTime > MarketConfig.refreshInterval * 0.5){
				this.lastRefreshTime = now;
				// Message 0 makes RefreshHandler reload the data and then redraw.
				this.refreshHandler.sendEmptyMessageDelayed(0,
						(int) (MarketConfig.refreshInterval * 0.5));
			}
		} else if ((event == 4)
				|| (event == 2)){
			// Both branches share lastRefreshTime, so a recent event of either kind also holds
			// back the other kind.
			if (now - this.lastRefreshTime > MarketConfig.refreshInterval * 0.5){
				this.lastRefreshTime = now;
				// Message 1 only redraws the existing rows.
				this.refreshHandler.sendEmptyMessageDelayed(1,
						(int) (MarketConfig.refreshInterval * 0.5));
			}
		}
	}
}
