/*
 * Fills a ListView with two AppBean cells per row: an even position binds the left cell (svOne)
 * and an odd one binds the right cell (svTwo). Cell binding follows the same stages as the
 * one-column list: first content, a light update while scrolling, and full icon and button wiring
 * when idle. With setCacheHttp(true), doRequest first reads a locally stored response for the URL
 * and shows it, then always asks the network. A network success replaces those cached items and,
 * the first time only, writes the raw response back to the cache file. Installed-state events
 * redraw the list in the same way as in ListViewAdapter.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.business.AppFilterBusiness;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.downloadaction.AppBadgeHelper;
import com.telmemex.assistant.mobile.market.net.FetchDataHelper;
import com.telmemex.assistant.mobile.market.net.FetchListHandle;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.pandaimage.RemoteImage;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.net.JSONUtil;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

import java.text.MessageFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListViewCol2Adapter extends
		AbsListView2Adapter<AppBean, ListViewCol2Adapter.ViewHolder> implements
		SystemEvent.EventListener {
	/**
	 * STYLE_SIZE makes formatSize show the app's size text; STYLE_NUMBER shows the download count
	 * through numberString.
	 */
	public static final int STYLE_SIZE = 0;
	public static final int STYLE_NUMBER = 1;
	protected int style = STYLE_SIZE;
	/**
	 * Set by setCacheHttp and cleared after the first network response is saved, so only one
	 * response is written and later doRequest calls go straight to the network.
	 */
	private boolean cacheHttpData = false;
	/**
	 * True once cached items have been appended; it tells the next network success to clear
	 * mBeanList first, so cached and fresh items are not shown together.
	 */
	private boolean fetchedCacheData = false;
	/**
	 * The hash of the URL last read from cache; a repeat request for the same URL skips the cache
	 * read and goes to the network.
	 */
	private String preRequestCacheKey = null;
	/**
	 * The default "%1$s" prints the count as is; STYLE_NUMBER replaces it with the download-count
	 * resource pattern.
	 */
	private String numberString = "%1$s";

	protected boolean isShowRank = false;

	public ListViewCol2Adapter(Context context, ListView listView, String url) {
		this(context, listView, url, STYLE_SIZE);
	}

	public ListViewCol2Adapter(Context context, ListView listView, String url,
			int style) {
		super(context, listView, url);
		// 监听安装、卸载及下载完成事件
		SystemEvent.addListener(1, this);
		SystemEvent.addListener(2, this);
		SystemEvent.addListener(4, this);
		this.style = style;
		// mContext is read here, so this must follow the super call that sets it.
		if (style == STYLE_NUMBER) {
			numberString = mContext.getString(R.string.market_soft_download_num);
		}
	}

	public void setCacheHttp(boolean value) {
		this.cacheHttpData = value;
	}

	public void setShowRank(boolean b) {
		isShowRank = b;
	}

	/** 数据项点击响应动作 */
	@Override
	protected void onDataItemClick(View view, int position) {
		final AppBean app = mBeanList.get(position);
		final String url = app.detailUrl;
		Intent intent = new Intent(mContext, DetailActivity.class);
		intent.putExtra("URL", url);
		mContext.startActivity(intent);
	}

	public void getDataFromCache(final String url) {
		LogUtil.d(tag, "本地数据请求");
		// An empty URL returns without any request, neither cache nor network.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// For example, two calls with the same URL give the same hash string, so the second call
		// skips the cache and requests the network.
		String reqKey = String.valueOf(url.hashCode());
		if (preRequestCacheKey != null && preRequestCacheKey.equals(reqKey)) {
			getDataFromNet(url);
		} else {
			preRequestCacheKey = reqKey;
			FetchDataHelper.requestLocalData(url,
					new FetchListHandle<AppBean>() {

						@Override
						public void onError(int status, String errorMsg) {
							LogUtil.d(tag, "获取本地数据失败");
							// A failed cache read falls back to a normal network request.
							getDataFromNet(url);
						}

						@Override
						public void onSuccessed(DataResult<AppBean> list) {
							LogUtil.d(tag, "获取到数据");
							// Set before appending, so the network reply that follows clears these
							// items.
							fetchedCacheData = true;
							if (isFilter) { // 需要过滤已经安装的应用
								final List<AppBean> appList = list.list;
								AppFilterBusiness.filterInstalledAppBean(
										mContext, appList);
							}
							appendData(list.list, list.last, list.index);
							// The network is requested after the cached page is shown, so the
							// cached list stays visible until fresh data replaces it.
							getDataFromNet(url);
						}

						@Override
						public AppBean parseItem(JSONObject jsonObject)
								throws JSONException {
							AppBean bean = new AppBean();
							bean.initDataFromJson(jsonObject);
							return bean;
						}

					});
		}

	}

	@Override
	protected void doRequest(final String url) {
		if (cacheHttpData) {
			getDataFromCache(url);
		} else {
			getDataFromNet(url);
		}
	}

	private void getDataFromNet(final String url) {
		FetchDataHelper.request(mContext, url,
				new FetchListHandle<AppBean>() {

					@Override
					public void sendSuccessMessage(Object data) {
						super.sendSuccessMessage(data);
						if (cacheHttpData) {
							// The flag is cleared before the write, so a failed write is not
							// retried on a later request.
							cacheHttpData = false;
							String content = (String) data;
							if (!TextUtils.isEmpty(content)) {
								try {
									JSONUtil.jsonObjectToFile(content,
											JSONUtil.getCacheHttpPath(url), null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onError(int status, String errorMsg) {
						notifyRequestError();
					}

					@Override
					public AppBean parseItem(JSONObject jsonObject)
							throws JSONException {
						AppBean bean = new AppBean();
						bean.initDataFromJson(jsonObject);
						return bean;
					}

					@Override
					public void onSuccessed(DataResult<AppBean> list) {

						if (isFilter) { // 需要过滤已经安装的应用
							final List<AppBean> appList = list.list;
							AppFilterBusiness.filterInstalledAppBean(mContext,
									appList);
						}
						// The clear happens once, only after a cache page was shown, and before
						// the fresh page is appended.
						if (fetchedCacheData) {
							LogUtil.d(tag, "清除数据");
							mBeanList.clear();
							fetchedCacheData = false;
						}

						appendData(list.list, list.last, list.index);

					}

				});
	}

	// 更新滑动时可见的单个条目内容
	void setOnScrollViewContent(SingleViewHolder holder, AppBean bean,
			int position) {
		// Scroll binding skips a null bean; setSingleContent has already hidden that cell.
		if (bean != null) {
			holder.iconView.setImage(mContext,
					RemoteImage.getListIcon(bean.logo), true);
			holder.stateView.resetButton();
			AppStateBusiness.setBtnTextFromCache(mContext, bean,
					holder.stateView);
		}
	}

	void setOnScroollIdleView(final SingleViewHolder holder, final AppBean bean,
			final int position) {
		if (bean != null) {
			holder.iconView.setImage(mContext,
					RemoteImage.getListIcon(bean.logo));
			AppStateBusiness.setBtnText(mContext, bean, holder.stateView);
			UiHelper.updateProgress(holder.stateView, bean, mContext);

			holder.stateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppStateBusiness.setBtnAction(mContext, bean,
							holder.stateView);
					UiHelper.updateProgress(mListView, bean, mContext);
				}
			});
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each cell gets its own click handler with its own position, so a tap opens
					// the detail page of that cell's bean.
					onDataItemClick(v, position);
				}
			});
		}

	}

	void setSingleContent(final SingleViewHolder holder, final AppBean bean,
			final int position) {
		final Context context = mContext;
		final AppBean appBean = bean;
		// A null bean, for example an empty right cell, makes the cell INVISIBLE, which keeps its
		// space in the row layout.
		if (bean == null) {
			holder.layout.setVisibility(View.INVISIBLE);
		} else {
			holder.layout.setVisibility(View.VISIBLE);

			holder.nameView.setText(formatName(position, appBean.name));
			holder.version_size_View.setText(formatSize(appBean));

			AppBadgeHelper.setBadgeFromTypes(holder.appType, appBean.appType);

			holder.stateView
					.setBackgroundResource(R.drawable.market_common_button_selector);

			UiHelper.composeStarView1(context, holder.starLinear, appBean.star);
			holder.stateView.setTag(appBean.resId);
		}
	}

	public String formatName(int position, String name) {
		if (isShowRank) {
			// For example, position 0 and name "Foo" give "1.Foo". MessageFormat applies locale
			// grouping, so a rank of 1000 may show as "1,000".
			String sname = MessageFormat.format("{0}.{1}", position + 1, name);
			return sname;
		}
		return name;
	}

	public String formatSize(AppBean appBean) {
		if (style == STYLE_NUMBER) {
			// For example, with STYLE_NUMBER a count of 25 is put into the resource pattern; in
			// any other style the size text is returned.
			return String.format(numberString, appBean.number);
		}
		return appBean.size;
	}

	/** 首次设置的内容 */
	@Override
	protected void setViewContent(ViewHolder holder, AppBean bean,
			final int position) {
		// Parity picks the cell: position 4 fills the left cell and position 5 the right.
		if (position % 2 == 0) {
			setSingleContent(holder.svOne, bean, position);
		} else {
			setSingleContent(holder.svTwo, bean, position);
		}
	}

	@Override
	protected void setOnScrollIdleView(ViewHolder holder, final AppBean bean,
			int position) {
		if (bean != null) {
			if (position % 2 == 0) {
				setOnScroollIdleView(holder.svOne, bean, position);
			} else {
				setOnScroollIdleView(holder.svTwo, bean, position);
			}
		}

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	// 更新滑动时可见的条目内容
	@Override
	protected void setOnScrollViewContent(ViewHolder holder, AppBean bean,
			int position) {
		if (bean != null) {
			if (position % 2 == 0) {
				setOnScrollViewContent(holder.svOne, bean, position);
			} else {
				setOnScrollViewContent(holder.svTwo, bean, position);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) v.getTag();
		// After the base class binds the row, a button whose text equals the smart-upgrade string
		// is given the update-tip text instead. This is checked for both cells on every getView
		// call.
		if (holder.svOne.stateView.getText().toString()
				.equals(mContext.getResources().getString(R.string.market_common_smart_upgrade))){
			holder.svOne.stateView.setText(R.string.market_soft_update_tip);
		}
		if (holder.svTwo.stateView.getText().toString()
				.equals(mContext.getResources().getString(R.string.market_common_smart_upgrade))){
			holder.svTwo.stateView.setText(R.string.market_soft_update_tip);
		}
		return v;
	}

	/** 创建单个条目 */
	@Override
	protected View createItem() {
		return View.inflate(mContext, R.layout.market_main_recommend_item2,
				null);
	}

	@Override
	protected ViewHolder initHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.svOne = new SingleViewHolder();
		// Each cell is found by its own container id, and the inner lookups search only inside
		// that container, so the shared child ids such as market_icon resolve to the correct cell.
		holder.svOne.layout = view.findViewById(R.id.market_LinearLayout00);
		initHolder(holder.svOne, view);

		holder.svTwo = new SingleViewHolder();
		holder.svTwo.layout = view.findViewById(R.id.market_LinearLayout20);
		initHolder(holder.svTwo, view);
		return holder;
	}

	private void initHolder(SingleViewHolder holder, View view) {
		ImageView iv2 = (ImageView) holder.layout.findViewById(R.id.market_icon);
		holder.iconView = new PandaImageView(mContext, iv2,
				Integer.valueOf(R.drawable.market_icon_default));

		holder.appType = (ImageView) holder.layout
				.findViewById(R.id.market_app_type);
		holder.nameView = (TextView) holder.layout
				.findViewById(R.id.market_name);
		// Here the star view is a single ImageView filled by composeStarView1, unlike the
		// LinearLayout used by the one-column list.
		holder.starLinear = (ImageView) holder.layout
				.findViewById(R.id.market_star);
		holder.version_size_View = (TextView) holder.layout
				.findViewById(R.id.market_version_size);
		holder.stateView = (ProgressButton) holder.layout
				.findViewById(R.id.market_state);
	}

	public class ViewHolder {
		SingleViewHolder svOne;
		SingleViewHolder svTwo;
	}

	public class SingleViewHolder {
		public View layout;
		public PandaImageView iconView;
		public ImageView appType;
		public TextView nameView;
		public ImageView starLinear;
		public TextView version_size_View;
		public ProgressButton stateView;
	}

	@Override
	public void onEvent(int type, SystemEvent.EventTypeData data) {
		String packageName = null;
		boolean multiple = false;
		switch (type) {
		case 1: {
			SystemEvent.EventType1Data info = (SystemEvent.EventType1Data) data;
			packageName = info.packageName;
			break;
		}
		case 2: {
			SystemEvent.EventType2Data info = (SystemEvent.EventType2Data) data;
			packageName = info.packageName;
			break;
		}
		case 4: {
			SystemEvent.EventType4Data info = (SystemEvent.EventType4Data) data;
			multiple = info.multiple;
			packageName = info.packageName;
			break;
		}
		}

		// As in the one-column list: for types 1, 2 and 4, the list is redrawn once on the first
		// bean whose identifier matches, or right away when multiple is set.
		switch (type) {
		case 1:
		case 2:
		case 4: {
			if (!multiple) {
				final List<AppBean> list = mBeanList;
				for (AppBean appBean : list) {
					if (packageName != null
							&& packageName.equals(appBean.identifier)) {
						notifyDataSetChanged();
						break;
					}
				}
			} else {
				notifyDataSetChanged();
			}
			break;
		}
		}

	}
};
