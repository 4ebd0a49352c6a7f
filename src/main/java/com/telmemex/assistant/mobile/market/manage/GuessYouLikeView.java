/*
 * Builds a paged header that shows recommended apps in a ViewPager, with one app per page plus a
 * trailing page that opens the full recommendation list. getHeadView inflates the layout, swaps in
 * a fixed-duration scroller, wires the page indicator, creates the adapter and starts the fetch.
 * The fetch callback replaces mGuessYouLikeList, and notifyChange then reattaches the adapter. The
 * inner adapter reads that shared list and totalPage each time it builds a page. It also listens
 * to system events 2, 4 and 5, throttles them, and then either refetches or just rebuilds every
 * page.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.dynamic.plugin.PluginActivity;
import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.bean.InstalledAppBean;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.common.DataResult;
import com.telmemex.assistant.mobile.market.common.UiHelper;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.focus.GuessYouLikeActivity;
import com.telmemex.assistant.mobile.market.net.FetchDataHelper;
import com.telmemex.assistant.mobile.market.net.FetchListHandle;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.viewpager.SquarePageIndicator;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GuessYouLikeView {

    private Context mContext;
	private GuessAdapter mAdapter;
	private RelativeLayout mHeadView;
	private SquarePageIndicator mIndicator;
	private ViewPager mGuessViewPager;
	/**
	 * Shared by the fetch callback, which replaces its contents, and by the adapter, which indexes
	 * pages into it: page i shows element i, and page size() is the footer.
	 */
	private List<AppBean> mGuessYouLikeList = new ArrayList<AppBean>();

	/**
	 * Page count including the footer. It stays 1 until data arrives, which makes the adapter
	 * report a single page.
	 */
	private int totalPage = 1;
	 // 各个页面的初始位置
    private final static int  INIT_POS  = 1000;

    public GuessYouLikeView(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Creates the pager, indicator and adapter that notifyChange and the adapter rely on, so it
	 * must run before any data arrives. Each call inflates a new header and starts a new fetch.
	 */
	public View getHeadView() {

		mHeadView = (RelativeLayout) View.inflate(mContext,
				R.layout.market_update_gressyoulike, null);

		mGuessViewPager = (ViewPager) mHeadView.findViewById(R.id.market_update_pager);

		// 设置Viewpage的滚动速度控制
		try {
			// Replaces ViewPager's private scroller through reflection. If the field is missing or
			// inaccessible, the exception is swallowed and the default scroller stays.
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			Scroller mScroller = new FixedSpeedScroller(
					mGuessViewPager.getContext(),
					new AccelerateInterpolator());
			mField.set(mGuessViewPager, mScroller);
		} catch (Exception e) {
		}

		mIndicator = (SquarePageIndicator) mHeadView
				.findViewById(R.id.market_update_indicator);
		mIndicator.setSnap(true);
		mIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					/** 用来判断当前的VierPager的位置 */
					private int mPos = mGuessYouLikeList.size() * INIT_POS;

					public void onPageScrollStateChanged(int arg0) {

					}

					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					public void onPageSelected(int arg0) {
						// For example, moving from page 3 to page 2 sets viewPagerOrder to -1, and
						// moving from 2 to 3 sets it to 1; an equal position counts as forward.
						if (mPos > arg0) {
							viewPagerOrder = -1;
						} else {
							viewPagerOrder = 1;
						}
						mPos = arg0;
					}
				});
		mAdapter = new GuessAdapter(mContext);
		// The request is asynchronous, so the header is returned before any pages are filled.
		getGressData();

		return mHeadView;
	}


	private void getGressData() {

		final String url = UrlManager.getGuessYouLikeFromAppUpdateStr();


		FetchDataHelper.request(mContext, url, new FetchListHandle<AppBean>() {

			@Override
			public AppBean parseItem(JSONObject jsonObj) throws JSONException {

				AppBean appBean = new AppBean();
				appBean.initDataFromJson(jsonObj);
				return appBean;
			}

			@Override
			public void onError(int flag, String errorStr) {

			}

			@Override
			public void onSuccessed(DataResult<AppBean> appList) {

				// Clearing before adding makes each successful response replace the list instead
				// of appending to it.
				mGuessYouLikeList.clear();
				mGuessYouLikeList.addAll(appList.list);
				notifyChange();

			}

		});
	}

	private void notifyChange() {
		// For example, 3 apps give totalPage 4: pages 0 to 2 show apps and page 3 is the footer.
		totalPage = mGuessYouLikeList.size() + 1;
		mGuessViewPager.setAdapter(mAdapter);

		// With no apps the count is 1, so the indicator is neither shown nor bound.
		if (mAdapter.getCount() > 1) {
			mGuessViewPager.setCurrentItem(0);
			mIndicator.setVisibility(View.VISIBLE);
			mIndicator.setTotalPage(totalPage);
			mIndicator.setViewPager(mGuessViewPager, 100);
		}

	}

	/**
	 * Maps a page position straight to a list index and passes that app's detailUrl under the
	 * extra key "URL".
	 */
	private void openAppDetailActivity(int position) {
		Object obj = mGuessYouLikeList.get(position);

		if (obj instanceof AppBean) {
			AppBean app = (AppBean) obj;
			String url = app.detailUrl;

			Intent intent = new Intent(mContext, DetailActivity.class);
			intent.putExtra("URL", url);
			mContext.startActivity(intent);
		}

	}

	public class GuessAdapter extends PagerAdapter implements SystemEvent.EventListener {

		private LayoutInflater mInflater;

		public GuessAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// SystemEvent 事件列表里面的一个
			SystemEvent.addListener(5, this);
			SystemEvent.addListener(4, this);
			SystemEvent.addListener(2, this);
		}

		public int getCount() {
			// Returns 1 while nothing is loaded; otherwise it returns one page per app plus the
			// footer.
			return totalPage == 1 || mGuessYouLikeList.size() == 0 ? 1
					: mGuessYouLikeList.size() + 1;
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every notifyDataSetChanged destroy and recreate all
			// pages, so button states and sizes are rebuilt from current data.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			final AppBean info;
			View view = null;
			final int cur_position = position;
			if (position > mGuessYouLikeList.size()) {

			} else if (position == mGuessYouLikeList.size()) {

				// The footer page contains only the "more" entry, which opens
				// GuessYouLikeActivity.
				view = mInflater.inflate(R.layout.market_gress_footer, null);
				LinearLayout moreLayout = (LinearLayout) view
						.findViewById(R.id.market_gress_more);
				moreLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						UpgradedHeadView.isEmptyViewShow = true;

						Intent intent = new Intent();
						intent.setClass(mContext, GuessYouLikeActivity.class);
						mContext.startActivity(intent);

					}
				});

				((ViewPager) collection).addView(view);
			} else {

				// A fresh item view is inflated for every page with no reuse. The holder only
				// gathers the child views and is stored as the view's tag.
				final View convertView = mInflater.inflate(
						R.layout.market_focus_guessyoulike_item, null);

				GuessYouLikeViewHolder holder = null;

				info = mGuessYouLikeList.get(position);

				holder = new GuessYouLikeViewHolder();
				holder.guessView = (FrameLayout) convertView
						.findViewById(R.id.market_guess_you_like);

				ImageView temp = (ImageView) convertView
						.findViewById(R.id.market_icon);
				holder.iconView = new PandaImageView(mContext, temp,
						Integer.valueOf(R.drawable.market_icon_default));
				holder.nameView = (TextView) convertView
						.findViewById(R.id.market_name);
				holder.version_size_View = (TextView) convertView
						.findViewById(R.id.market_version_size_number);
				holder.stateView = (ProgressButton) convertView
						.findViewById(R.id.market_state);
				holder.recommendDesc = (TextView) convertView
						.findViewById(R.id.market_recommed_desc);

				convertView.setTag(holder);
				((ViewPager) collection).addView(convertView);

				holder.stateView.setFocusable(false);
				holder.nameView.setText(info.name);
				holder.recommendDesc.setText(info.explain);
				holder.guessView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								((PluginActivity) mContext).submitEvent(
										mContext, 7010109);
								openAppDetailActivity(cur_position);
							}
						});

				// 大小和版本号
				holder.version_size_View.setText(mContext.getString(
						R.string.market_soft_size_number,
						info.size,
						info.number));
				// 有增量更新时划掉原大小并显示增量大小
				if (InstalledAppUpdate.getMap().containsKey(info.identifier)) {
					InstalledAppBean  upInfo = InstalledAppUpdate.getMap().get(info.identifier);
					// The size is rewritten only when an update entry exists and its incSize is
					// neither empty nor "0".
					if(!TextUtils.isEmpty(upInfo.incSize) && !upInfo.incSize.equals("0")){
						// For example, size "12M" and incSize "3M" give "12M  3M". With that
						// substring starting at s, the strike covers s..s+3, the two spaces are
						// skipped, and the green colour covers s+5..s+7.
						String sizeIncSize = new StringBuilder(String.valueOf(info.size)).append("  ").append(upInfo.incSize).toString();
						String size_version = mContext.getString(R.string.market_soft_size_number, sizeIncSize, info.number);
						int start1 = size_version.indexOf(sizeIncSize);
						int end1 = start1 + info.size.length();
						int start2 = end1 + 2;
						int end2 = start1 + sizeIncSize.length();
						SpannableStringBuilder spanText = new SpannableStringBuilder(size_version);
						spanText.setSpan(new StrikethroughSpan(), start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						spanText.setSpan(new ForegroundColorSpan(0XFF008000), start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						holder.version_size_View.setText(spanText);
					}
				}

				// The button is reset before the state text and progress are applied below, so a
				// recreated page starts from a clean button.
				holder.stateView.resetButton();
				final View view1 = convertView;
				final ProgressButton pb = holder.stateView;
				holder.iconView.setImage(mContext, info.logo);

				holder.stateView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// The event is reported only when the button state is 1, and
								// before the action changes that state.
								if (AppStateBusiness.getBtnState(mContext,
										info) == 1) {
									((PluginActivity) mContext).submitEvent(
											mContext, 7010110);
								}
								AppStateBusiness.setBtnAction(mContext, info,
										pb);
								UiHelper.updateProgress(view1, info, mContext);
							}
						});

				holder.stateView.setTag(info.resId);

				AppStateBusiness.setBtnText(mContext, info,
						holder.stateView);
				UiHelper.updateProgress(holder.stateView, info, mContext);
				return convertView;
			}
			return view;
		}

		/**
		 * Time of the last event accepted by the throttle below; events 2, 4 and 5 all share it.
		 */
		long mEventTime = 0;

		@Override
		public void onEvent(int eventType, SystemEvent.EventTypeData data) {

			LogUtil.d("GuessAdapter", "eventType=" + eventType);

			switch (eventType) {

			case 4:
			case 2:
				final long currTime1 = System.currentTimeMillis();
				// Events arriving within half of SystemConst.SECOND of the last accepted one are
				// dropped. An accepted event schedules its message after that same delay.
				if (currTime1 - mEventTime > SystemConst.SECOND * 0.5) {
					mEventTime = currTime1;
					mHandler.sendEmptyMessageDelayed(1,
							(int) (SystemConst.SECOND * 0.5));
				}
				break;

			case 5:
				final long currTime2 = System.currentTimeMillis();
				if (currTime2 - mEventTime > SystemConst.SECOND * 0.5) {
					mEventTime = currTime2;
					// Event 5 posts message 0, which refetches the data; events 4 and 2 post
					// message 1, which only refreshes.
					mHandler.sendEmptyMessageDelayed(0,
							(int) (SystemConst.SECOND * 0.5));
				}
				break;
			}

		}

		/**
		 * Created on the thread that constructs the adapter, so refreshes run on that thread's
		 * looper.
		 */
		Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					getGressData();
					break;

				case 1:

					break;
				}

				// Runs for both messages, so every accepted event recreates all pages via
				// POSITION_NONE.
				notifyDataSetChanged();
			}
		};

	}

	/**
	 * Direction of the last page change, -1 backward or 1 forward, written by the indicator's
	 * listener.
	 */
	protected int viewPagerOrder = 1;

	/**
	 * Groups the child views of one app page; it is created only in instantiateItem.
	 */
	class GuessYouLikeViewHolder {
		public FrameLayout guessView;
		public PandaImageView iconView;
		public TextView nameView;
		public TextView numberView;
		public ProgressButton stateView;
		public TextView recommendDesc;
		public LinearLayout starLinear;
		public TextView version_size_View;

	}

	/**
	 * 设置Viewpage的滚动速度控制
	 * 
	 */
	class FixedSpeedScroller extends Scroller {
		/**
		 * Scroll length in milliseconds applied to every scroll, regardless of what the caller
		 * asks for.
		 */
		private int mDuration = 500;
		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// The requested duration is discarded, so every scroll the pager starts takes
			// mDuration with the interpolator given at construction.
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		public void setmDuration(int time) {
			mDuration = time;
		}

		public int getmDuration() {
			return mDuration;
		}
	}
	
}
