/*
 * Builds and fills the base-information pane of an app detail screen. The constructor inflates the
 * layout into a scroll view that cannot be pulled, and subscribes to events. bindSoftInfo then
 * copies one AppDetail2 into the views: name, sizes, rating, description, update notes, warning
 * panels through bindPowerInfo, and screenshots. The handlers it installs read softInfo. onEvent
 * redraws the recommendation list when a matching package changes. onClick either pages through
 * that list in groups of three or opens the author's app list.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.LazyViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.bean.AppConfig;
import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.bean.AppDetail2;
import com.telmemex.assistant.mobile.market.bean.AppEntry;
import com.telmemex.assistant.mobile.market.bean.ConfigItem;
import com.telmemex.assistant.mobile.market.bean.ConfigSection;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.common.CommonListActivity;
import com.telmemex.assistant.mobile.market.config.DeviceInfo;
import com.telmemex.assistant.mobile.market.config.Event;
import com.telmemex.assistant.mobile.market.config.EventCenter;
import com.telmemex.assistant.mobile.market.config.EventListener;
import com.telmemex.assistant.mobile.market.config.FlaggedTextEvent;
import com.telmemex.assistant.mobile.market.config.LinkEvent;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.config.TextEvent;
import com.telmemex.assistant.mobile.market.downloadaction.AppBadgeHelper;
import com.telmemex.assistant.mobile.market.downloadaction.DownloadButtonHelper;
import com.telmemex.assistant.mobile.market.downloadaction.InstalledAppUpdater;
import com.telmemex.assistant.mobile.market.image.ImageLoader;
import com.telmemex.assistant.mobile.market.util.AppLogger;
import com.telmemex.assistant.mobile.market.util.http.UrlBuilder;
import com.telmemex.assistant.mobile.market.util.install.DensityUtil;
import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshScrollView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SoftInfoView implements View.OnClickListener, EventListener {
	/**
	 * Colours for warning levels, picked through colorForLevel for section titles and scan
	 * results.
	 */
	static final int colorGreen = Color.rgb(113, 167, 1);
	static final int colorOrange = Color.rgb(248, 105, 0);
	static final int colorRed = Color.rgb(221, 3, 3);
	static final int colorGray = Color.rgb(118, 118, 118);
	SnapshotPagerAdapter pagerAdapter;
	View contentView;
	PullToRefreshScrollView scrollView;
	LazyViewPager viewPager;
	DetailActivity activity;
	/**
	 * Line counts recorded after layout; DescriptionPreDrawListener writes descLineCount.
	 */
	int updateLineCount = 0;
	int descLineCount = 0;
	/**
	 * Assigned by bindSoftInfo and null until then, so anything reading it must run after binding.
	 */
	AppDetail2 softInfo;
	/**
	 * Full recommendation list, shown three items at a time through listAdapter by the
	 * change-group click.
	 */
	private List appList = new ArrayList();
	/**
	 * Null-checked in onEvent before use.
	 */
	RecommendAdapter listAdapter;

	public SoftInfoView(DetailActivity activity) {
		super();
		this.activity = activity;
		contentView = View.inflate(activity, R.layout.market_detail_base_content, null);
		// Pull-to-refresh is switched off, so the scroll view only scrolls the inflated content.
		scrollView = new PullToRefreshScrollView(activity);
		scrollView.addChild(contentView);
		scrollView.setPullEnable(false);
		// Subscribes to five event types, but onEvent acts only on types 1, 2 and 4.
		EventCenter.addListener(1, this);
		EventCenter.addListener(2, this);
		EventCenter.addListener(4, this);
		EventCenter.addListener(6, this);
		EventCenter.addListener(9, this);
	}

	/**
	 * Maps a level to a text colour: 0 and 1 give green, 2 orange, 3 red and 4 gray. Any other
	 * value falls back to green.
	 */
	private static int colorForLevel(int level) {
		switch (level) {
		case 0:
		case 1:
			return SoftInfoView.colorGreen;
		case 2:
			return colorOrange;
		case 3:
			return colorRed;
		case 4:
			return colorGray;
		}
		return SoftInfoView.colorGreen;
	}

	/**
	 * Variant with zero top and bottom margins, used for the summary entries in the warning icon
	 * row.
	 */
	private static void applyWarnStyleDefault(TextView view, ConfigSection section) {
		applyWarnStyle(view, section, 10, 0, 0, 0);
	}

	/**
	 * A null section or level 0 hides the view. Otherwise the view shows the section title in the
	 * level's colour, with a matching icon on the left. Levels outside 1 to 4 get no icon but are
	 * still coloured green by colorForLevel. The left margin is fixed at 10 px and the right at 0,
	 * so only the top and bottom margins come from the arguments.
	 */
	public static void applyWarnStyle(TextView view, ConfigSection section, int left, int top,
			int right, int bottom) {
		if (section == null || section.level == 0) {
			view.setVisibility(View.GONE);
		} else {
			if (section.level == 1) {
				view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.market_warn_green, 0, 0, 0);
			} else if (section.level == 2) {
				view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.market_warn_yellow, 0, 0, 0);
			} else if (section.level == 3) {
				view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.market_warn_red, 0, 0, 0);
			} else if (section.level == 4) {
				view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.market_warn_gray, 0, 0, 0);
			}
			view.setCompoundDrawablePadding(8);
			view.setTextColor(colorForLevel(section.level));
			view.setText(section.title);
			view.setTextSize(14.0f);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, top, 0, bottom);
			view.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Builds the warning panels from softInfo.config, whose sections map is looked up by the keys
	 * scanProvider, ad and privacy. Each section with a nonzero level adds a summary entry to the
	 * icon row, plus a heading and item rows to the power panel. Items with status 0 are skipped.
	 * The brief row is shown, and made to toggle the panel, only when at least one section
	 * qualifies. With a null config nothing is touched. Views are only appended, so binding twice
	 * would add a second set.
	 */
	private void bindPowerInfo() {
		AppConfig appConfig = this.softInfo.config;
		if (appConfig != null) {
			RelativeLayout briefLayout = (RelativeLayout) this.contentView
					.findViewById(R.id.market_power_brief);
			LinearLayout powerLayout = (LinearLayout) this.contentView
					.findViewById(R.id.market_power);
			LinearLayout warnIconLayout = (LinearLayout) this.contentView
					.findViewById(R.id.market_warn_icon_layout);
			TextView briefIcon = (TextView) this.contentView
					.findViewById(R.id.market_power_brief_icon);
			ConfigSection scanSection = (ConfigSection) appConfig.sections.get("scanProvider");
			if (scanSection != null && scanSection.level != 0) {
				TextView warnTextView = new TextView(this.activity);
				applyWarnStyleDefault(warnTextView, scanSection);
				warnIconLayout.addView(warnTextView);
				TextView detailTextView = new TextView(this.activity);
				applyWarnStyle(detailTextView, scanSection, 10, 10, 0, 5);
				powerLayout.addView(detailTextView);
				// Each named scan item becomes a horizontal row holding an icon followed by a
				// result line.
				for (ConfigItem item : (List<ConfigItem>) scanSection.items) {
					if (item != null && item.status != 0) {
						String itemTitle = item.name;
						if (!TextUtils.isEmpty(itemTitle)) {
							LinearLayout itemRow = new LinearLayout(this.activity);
							itemRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							itemRow.setOrientation(LinearLayout.HORIZONTAL);
							itemRow.setGravity(Gravity.CENTER_VERTICAL);
							powerLayout.addView(itemRow);

							ImageView itemIcon = new ImageView(this.activity);
							LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							iconParams.setMargins(40, 0, 0, 0);
							itemIcon.setLayoutParams(iconParams);
							// The icon drawable is chosen by a substring match on the item title,
							// with the last drawable as the default. ImageLoader then receives it
							// together with item.iconUrl.
							int iconRes = 0;
							if (!TextUtils.isEmpty(itemTitle)) {
								if (itemTitle.contains("qq")) {
									iconRes = R.drawable.market_warn_qq;
								} else if (itemTitle.contains("金山")) {
									iconRes = R.drawable.market_warn_kingsoft;
								} else if (itemTitle.contains("安全管家")) {
									iconRes = R.drawable.market_warn_lbe;
								} else {
									iconRes = R.drawable.market_warn_360;
								}
							}
							if (iconRes == 0) {
								iconRes = R.drawable.market_warn_360;
							}
							new ImageLoader(this.activity, itemIcon, iconRes).load(this.activity, item.iconUrl);

							itemRow.addView(itemIcon);
							TextView resultText = new TextView(this.activity);
							resultText.setTextColor(Color.BLACK);
							resultText.setTextSize(14.0f);
							// Status 1 gets one result label and every other nonzero status gets
							// the other. The colour of the result comes from
							// colorForLevel(status), so status 1 is green and status 3 is red.
							String resultString = new StringBuilder(String.valueOf(itemTitle)).append(" 扫描结果:")
									.append(item.status == 1 ? "通过" : "未检测").toString();
							SpannableStringBuilder builder = new SpannableStringBuilder(resultString);
							// colour only the result that follows the title and the scan label
							int spanStart = 0 + itemTitle.length() + 6;
							// The offset 6 is the length of the label " 扫描结果:": a space, four
							// characters and a colon. For the title "qq", colouring starts at
							// index 8.
							builder.setSpan(new ForegroundColorSpan(colorForLevel(item.status)), spanStart,
									resultString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							resultText.setText(builder);
							itemRow.addView(resultText);
						}
					}
				}
			}
			ConfigSection adSection = (ConfigSection) appConfig.sections.get("ad");
			if (adSection != null && adSection.level != 0) {
				TextView warnTextView = new TextView(this.activity);
				applyWarnStyleDefault(warnTextView, adSection);
				warnIconLayout.addView(warnTextView);
				TextView detailTextView = new TextView(this.activity);
				applyWarnStyle(detailTextView, adSection, 10, 10, 0, 5);
				powerLayout.addView(detailTextView);

				// Ad items become plain indented text lines, and only when they have a name.
				for (ConfigItem item : (List<ConfigItem>) adSection.items) {
					if (item != null && item.status != 0 && !TextUtils.isEmpty(item.name)) {
						TextView itemView = new TextView(this.activity);
						itemView.setText(item.name);
						itemView.setTextColor(Color.BLACK);
						itemView.setTextSize(14.0f);
						LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						itemParams.setMargins(40, 0, 0, 0);
						itemView.setLayoutParams(itemParams);
						powerLayout.addView(itemView);
					}
				}
			}

			ConfigSection privacySection = (ConfigSection) appConfig.sections.get("privacy");
			if (privacySection != null && privacySection.level != 0) {
				TextView warnTextView = new TextView(this.activity);
				applyWarnStyleDefault(warnTextView, privacySection);
				warnIconLayout.addView(warnTextView);
				TextView detailTextView = new TextView(this.activity);
				applyWarnStyle(detailTextView, privacySection, 10, 10, 0, 5);
				powerLayout.addView(detailTextView);
				// Each privacy item may add a name line, a smaller 13sp description line, or both,
				// all indented by 40 px. An item with neither adds nothing.
				for (ConfigItem item : (List<ConfigItem>) privacySection.items) {
					if (item != null && item.status != 0) {
						LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						itemParams.setMargins(40, 0, 0, 0);
						if (!TextUtils.isEmpty(item.name)) {
							TextView nameView = new TextView(this.activity);
							nameView.setTextColor(Color.BLACK);
							nameView.setTextSize(14.0f);
							nameView.setText(item.name);
							nameView.setLayoutParams(itemParams);
							powerLayout.addView(nameView);
						}
						if (!TextUtils.isEmpty(item.description)) {
							TextView descriptionView = new TextView(this.activity);
							descriptionView.setText(item.description);
							descriptionView.setTextColor(Color.BLACK);
							descriptionView.setTextSize(13.0f);
							descriptionView.setLayoutParams(itemParams);
							powerLayout.addView(descriptionView);
						}
					}
				}
			}
			// The same three level checks as above, combined, so one qualifying section is enough
			// to show the brief row.
			if ((scanSection != null && scanSection.level != 0)
					|| (adSection != null && adSection.level != 0)
					|| (privacySection != null && privacySection.level != 0)) {
				// The listener starts in its collapsed state, so its first tap makes powerLayout
				// visible.
				briefLayout.setOnClickListener(new PowerExpandClickListener(this, briefIcon,
						powerLayout));
				briefLayout.setVisibility(View.VISIBLE);
			} else {
				briefLayout.setVisibility(View.GONE);
			}
		}
	}

	public final PullToRefreshScrollView getScrollView() {
		return this.scrollView;
	}

	@Override
	public final void onEvent(int eventType, Event data) {
		String packageName = null;
		boolean allChanged = false;
		switch (eventType) {
		case 4:
			allChanged = ((FlaggedTextEvent) data).refreshAll;
			packageName = ((FlaggedTextEvent) data).packageName;
			break;
		case 1:
			packageName = ((TextEvent) data).packageName;
			break;
		case 2:
			packageName = ((LinkEvent) data).packageName;
			break;
		}
		if (eventType == 1 || eventType == 2 || eventType == 4) {
			if (this.listAdapter != null) {
				if (allChanged) {
					this.listAdapter.notifyDataSetChanged();
				} else {
					// Matching is by packageName. A null event package never matches, because
					// equals(null) returns false.
					for (AppDetail item : (List<AppDetail>) this.listAdapter.items) {
						if (item.packageName.equals(packageName)) {
							this.listAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	/**
	 * Fills every view from appDetail and keeps it in softInfo. That assignment comes first
	 * because bindPowerInfo and the click handlers created here read it.
	 */
	public final void bindSoftInfo(AppDetail2 appDetail) {
		this.softInfo = appDetail;
		((TextView) this.contentView.findViewById(R.id.market_name)).setText(this.softInfo.name);
		TextView otherView = (TextView) this.contentView.findViewById(R.id.market_other);
		otherView.setText(String.format(this.activity
				.getString(R.string.market_detail_other_str), new Object[] { this.softInfo.version,
				this.softInfo.size, this.softInfo.updateTime }));
		// When an update for this package is pending and has a nonzero patch size, the size text
		// is rebuilt as the old size, two spaces, then the patch size. For example, size 10MB with
		// patch 2MB gives 10MB  2MB. If that starts at index k, k to k+4 is struck through and k+5
		// to k+9 (the second space and 2MB) is coloured.
		if (InstalledAppUpdater.getUpdateMap().containsKey(this.softInfo.packageName)) {
			AppEntry updateEntry = (AppEntry) InstalledAppUpdater.getUpdateMap().get(
					this.softInfo.packageName);
			if (!TextUtils.isEmpty(updateEntry.patchSize) && !updateEntry.patchSize.equals("0")) {
				String oldSizeText = new StringBuilder(String.valueOf(this.softInfo.size)).append("  ")
						.append(updateEntry.patchSize).toString();
				String otherText = String.format(
						this.activity.getString(R.string.market_detail_other_str), new Object[] {
								this.softInfo.version, oldSizeText, this.softInfo.updateTime });
				SpannableStringBuilder builder = new SpannableStringBuilder(otherText);
				// Finds the combined size inside the formatted text, so both spans land on it
				// whatever precedes it in the format string.
				int indexOf = otherText.indexOf(oldSizeText);
				builder.setSpan(new StrikethroughSpan(), indexOf, this.softInfo.size.length()
						+ indexOf, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(AppStateBusiness.SMART_UPGRADE_COLOR),
						indexOf + this.softInfo.size.length() + 1, indexOf + oldSizeText.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				otherView.setText(builder);
			}
		}

		String otherInfoText = String.format(this.activity
				.getString(R.string.market_detail_other_detail_str), new Object[] {
				this.softInfo.category, this.softInfo.version, this.softInfo.releaseDate,
				this.softInfo.language, this.softInfo.author });

		((TextView) this.contentView.findViewById(R.id.market_other_info))
				.setText(otherInfoText);
		((TextView) this.contentView.findViewById(R.id.market_other_report))
				.setOnClickListener(new ReportClickListener(this));
		ImageView iconView = (ImageView) this.contentView.findViewById(R.id.market_icon);
		String iconUrl = this.softInfo.iconUrl;
		new ImageLoader(this.activity, iconView, R.drawable.market_icon_default).load(this.activity,
				iconUrl);
		StarRatingHelper.fillStars(
				(LinearLayout) this.contentView.findViewById(R.id.market_star_linear),
				this.softInfo.rating, this.activity);
		((TextView) this.contentView.findViewById(R.id.market_download_num))
				.setText(this.activity.getString(R.string.market_soft_download_num,
						new Object[] { this.softInfo.downloadCount }));
		((Button) this.contentView.findViewById(R.id.market_more_app))
				.setOnClickListener(this);
		// Hidden when there is no author, because the more-apps list is keyed by author. This also
		// means onClick never encodes an empty or null author from this button.
		if (this.softInfo.author == null || this.softInfo.author.equals("")) {
			((Button) this.contentView.findViewById(R.id.market_more_app))
					.setVisibility(View.GONE);
		}
		AppBadgeHelper.setBadgeFromTypesHidingOfficial(
				(ImageView) this.contentView.findViewById(R.id.market_app_type),
				this.softInfo.appTypes);
		// Official apps additionally get a badge drawable to the right of the name, padded by 5 dp
		// converted to pixels.
		if (AppBadgeHelper.hasOfficialBadge(this.softInfo.appTypes)) {
			TextView nameView = (TextView) this.contentView
					.findViewById(R.id.market_name);
			nameView.setCompoundDrawablePadding(DensityUtil.dpToPx(5.0F));
			nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.market_ic_app_offical, 0);
		}
		ExpandClickListener descClick = new ExpandClickListener(this,
				R.id.market_descrption);
		TextView descView = (TextView) this.contentView
				.findViewById(R.id.market_descrption);
		ImageView expandIcon = (ImageView) this.contentView
				.findViewById(R.id.market_detail_expand);
		ImageView moreIcon = (ImageView) this.contentView
				.findViewById(R.id.market_detail_more);
		AppDetail2 info = this.softInfo;
		// A null description becomes empty text, and Html.fromHtml renders any markup.
		descView.setText(Html.fromHtml(info.description == null ? "" : info.description));
		// Clamped to three lines. The pre-draw listener decides after layout whether the expand
		// controls appear.
		descView.setMaxLines(3);
		descView.getViewTreeObserver().addOnPreDrawListener(
				new DescriptionPreDrawListener(this, descView, descClick, expandIcon, moreIcon));
		// This runs before layout, so the logged count need not match what the listener later
		// reads.
		AppLogger.debug("SoftBaseInfoView", "count=" + descView.getLineCount());
		ExpandClickListener updateClick = new ExpandClickListener(this, R.id.market_update_info);
		RelativeLayout updateLayout = (RelativeLayout) this.contentView
				.findViewById(R.id.market_update_info_layout);
		ImageView updateExpand = (ImageView) this.contentView
				.findViewById(R.id.market_update_expand);
		ImageView updateMore = (ImageView) this.contentView
				.findViewById(R.id.market_update_more);
		// Update notes follow the same three-line, expand-on-demand pattern as the description.
		// Without notes the whole block is hidden.
		if (!TextUtils.isEmpty(this.softInfo.updateInfo)) {
			updateLayout.setVisibility(View.VISIBLE);
			TextView updateView = (TextView) this.contentView
					.findViewById(R.id.market_update_info);
			updateView.setText(Html.fromHtml(this.softInfo.updateInfo));
			updateView.setMaxLines(3);
			updateView.getViewTreeObserver().addOnPreDrawListener(
					new ExpandPreDrawListener(this, updateView, updateClick, updateExpand,
							updateMore));
			// Copies the fields DownloadButtonHelper reads into an AppDetail, turning resId into a
			// string.
			AppDetail2 current = this.softInfo;
			AppDetail appItem;
			if (current != null) {
				appItem = new AppDetail();
				appItem.downloadUrl = current.downloadUrl;
				appItem.name = current.name;
				appItem.packageName = current.packageName;
				appItem.version = current.version;
				appItem.resId = String.valueOf(current.resId);
				appItem.versionCode = current.versionCode;
				appItem.fileHash = current.fileHash;
				appItem.sourceType = current.sourceType;
			} else {
				appItem = null;
			}
			if (appItem != null) {
				int state = DownloadButtonHelper.computeButtonState(this.activity, appItem);
				// For an update or smart-upgrade button state, the update block is moved to index
				// 0 of the content list, ahead of every other block.
				if ((state == AppBean.BUTTON_UPDATE_STATE) || (state == AppBean.BUTTON_SMART_UPGRADE)) {
					LinearLayout contentLinear = (LinearLayout) this.contentView
							.findViewById(R.id.market_content_linear);
					contentLinear.removeView(updateLayout);
					contentLinear.addView(updateLayout, 0);
				}
			}
		} else {
			updateLayout.setVisibility(View.GONE);
		}
		// Warning panels are built from softInfo.config, which was assigned at the top of this
		// method.
		bindPowerInfo();
		this.viewPager = ((LazyViewPager) this.contentView.findViewById(R.id.market_viewpager));
		viewPager.setOnTouchListener(new TouchInterceptListener(this));
		pagerAdapter = new SnapshotPagerAdapter(activity);
		viewPager.setAdapter(pagerAdapter);
		this.viewPager.setBackgroundColor(Color.GRAY);
		ArrayList pics = this.softInfo.screenshots;
		// With no screenshots the pager is hidden entirely; otherwise the adapter receives the URL
		// list.
		if (pics == null || pics.size() == 0) {
			this.viewPager.setVisibility(View.GONE);
		} else {
			this.pagerAdapter.setUrls(pics);
			this.viewPager.setAdapter(this.pagerAdapter);
		}
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == R.id.market_btn_changegroup) {
			if (this.appList.size() <= 0)
				return;
			// Locates the page currently shown within appList and advances three places, wrapping
			// to 0 when no later item exists. A page that is not found gives -1 and also restarts
			// at 0. For example, with 7 apps the pages start at 0, 3, 6, then 0 again, and the
			// page at 6 holds one item.
			int i = Collections.indexOfSubList(this.appList, this.listAdapter.items);
			if ((i >= 0) && ((i + 3) < this.appList.size())) {
				i += 3;
			} else {
				i = 0;
			}
			int j = Math.min(i + 3, this.appList.size());
			List page = this.appList.subList(i, j);
			// addAll copies the sublist's elements into the adapter's own list.
			this.listAdapter.items.clear();
			this.listAdapter.items.addAll(page);
			this.listAdapter.notifyDataSetChanged();
		} else if (id == R.id.market_more_app) {
			Intent intent = new Intent(activity, CommonListActivity.class);
			// Builds the list address from the market base URL with fixed act and mt values, the
			// device OS version, the category id and the author.
			UrlBuilder builder = new UrlBuilder();
			builder.setBase(MarketConfig.bbxUrl);
			builder.appendPath("soft/phone/").appendPath("list.aspx");
			builder.addParam("act", "237");
			builder.addParam("mt", "4");
			builder.addParam("osv", DeviceInfo.osVersion);
			builder.addParam("cid", this.softInfo.categoryId + "");
			// The one-argument URLEncoder.encode uses the platform default charset. The author is
			// non-empty here, because the button is hidden otherwise.
			builder.addParam("author", URLEncoder.encode(this.softInfo.author));
			builder.addIntParam("iv", 2);
			// The address and the author travel to the list activity in the URL and TITLE extras.
			intent.putExtra("URL", builder.toString());
			intent.putExtra("TITLE", this.softInfo.author);
			activity.startActivity(intent);
		}
	}

}
