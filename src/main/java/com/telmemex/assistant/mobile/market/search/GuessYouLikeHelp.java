/*
 * Shows four suggested apps in a fixed block and cycles through a fetched list. doRequest fetches
 * and parses the list, passes it to AppFilterBusiness.filterInstalledAppBean, stores it, and posts
 * what 1002 to the caller's handler on success or 1003 on error. Nothing is drawn until initData
 * is called. Each tap on the refresh title or icon moves the start index forward by four and
 * redraws, and indices are taken modulo the list size so the view wraps around.
 */
package com.telmemex.assistant.mobile.market.search;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.business.AppFilterBusiness;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.common.DataResult;
import com.telmemex.assistant.mobile.market.common.UiHelper;
import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.net.FetchDataHelper;
import com.telmemex.assistant.mobile.market.net.FetchListHandle;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.pandaimage.RemoteImage;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底部猜你喜欢</br>
 *
 */
public class GuessYouLikeHelp {
	
	/** 每次刷新显示4个 */
	private static final int GUESS_LIKE_APP_NUMBER = 4;
	/** 从第几个开始显示 */
	private int listStart = 0;
	/** 应用列表 */
	private List<AppBean> list;
	private Context mContext;
	private View mView;

	private View.OnClickListener mRefreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only moves the offset forward; initData reduces it modulo the list size before using
			// it.
			listStart += GUESS_LIKE_APP_NUMBER;
			initData();
		}
	};
	/**
	 * @param guessYouLikeLayout 主要用来初始化点击事件
	 */
	public GuessYouLikeHelp(Context context, View guessYouLikeLayout) {
		this.mContext = context;
		this.mView = guessYouLikeLayout;
		View refreshV = guessYouLikeLayout.findViewById(R.id.market_search_guess_refresh_title);
		refreshV.setOnClickListener(mRefreshClickListener);
		View refreshIVV = guessYouLikeLayout.findViewById(R.id.market_search_guess_refresh_iv);
		refreshIVV.setOnClickListener(mRefreshClickListener);
	}

	/**
	 * Success replaces list. An error leaves any earlier list in place and only posts 1003.
	 */
	public void doRequest(final Context context, String urlXML, final Handler mHandler) {
		FetchDataHelper.request(context, urlXML, new FetchListHandle<AppBean>() {
			@Override
			public AppBean parseItem(JSONObject json) throws JSONException {
				AppBean app = new AppBean();
				app.initDataFromJson(json);
				return app;
			}

			@Override
			public void onError(int status, String msg) {
				Message message = new Message();
				message.what = 1003;
				mHandler.sendMessage(message);
			}

			@Override
			public void onSuccessed(DataResult<AppBean> result) {
				AppFilterBusiness.filterInstalledAppBean(context, result.list);
				list = result.list;
				Message message = new Message();
				message.what = 1002;
				mHandler.sendMessage(message);
			}
		});
	}

	protected void initData() {
		// With no list yet, or an empty one, the block stays as it was; this also keeps the modulo
		// below from dividing by zero.
		if (null == list || list.isEmpty()) {
			return;
		}
		final int listSize = list.size();
		// Worked example with six apps: start 0 shows items 0 to 3. A refresh gives 4 and shows 4,
		// 5, 0, 1, and the next gives 8 mod 6 = 2 and shows 2 to 5. With three apps, start 0 shows
		// 0, 1, 2, 0.
		listStart = listStart % listSize;
		
		AppBean info = list.get(listStart % listSize);
		final View app1LL = mView.findViewById(R.id.market_app_1_ll);
		ImageView app1IV = (ImageView) mView.findViewById(R.id.market_app_1_iv);
		TextView app1TV = (TextView) mView.findViewById(R.id.market_app_1_tv);
		LinearLayout app1SL = (LinearLayout) mView.findViewById(R.id.market_app_1_star_ll);
		initOneAppBean(info, app1LL, app1IV, app1TV, app1SL);

		info = list.get((listStart + 1) % listSize);
		final View app2LL = mView.findViewById(R.id.market_app_2_ll);
		ImageView app2IV = (ImageView) mView.findViewById(R.id.market_app_2_iv);
		TextView app2TV = (TextView) mView.findViewById(R.id.market_app_2_tv);
		LinearLayout app2SL = (LinearLayout) mView.findViewById(R.id.market_app_2_star_ll);
		initOneAppBean(info, app2LL, app2IV, app2TV, app2SL);

		info = list.get((listStart + 2) % listSize);
		final View app3LL = mView.findViewById(R.id.market_app_3_ll);
		ImageView app3IV = (ImageView) mView.findViewById(R.id.market_app_3_iv);
		TextView app3TV = (TextView) mView.findViewById(R.id.market_app_3_tv);
		LinearLayout app3SL = (LinearLayout) mView.findViewById(R.id.market_app_3_star_ll);
		initOneAppBean(info, app3LL, app3IV, app3TV, app3SL);

		info = list.get((listStart + 3) % listSize);
		final View app4LL = mView.findViewById(R.id.market_app_4_ll);
		ImageView app4IV = (ImageView) mView.findViewById(R.id.market_app_4_iv);
		TextView app4TV = (TextView) mView.findViewById(R.id.market_app_4_tv);
		LinearLayout app4SL = (LinearLayout) mView.findViewById(R.id.market_app_4_star_ll);
		initOneAppBean(info, app4LL, app4IV, app4TV, app4SL);
	}
	
	private void initOneAppBean(AppBean info, final View appV, ImageView appIV, TextView appTV,
			LinearLayout appSL) {
		// The detail URL is kept as the view's tag and read back in the click handler.
		appV.setTag(info.detailUrl);
		appV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = (String) v.getTag();
				// The stored URL is parsed, given the common request parameters from UrlManager,
				// and passed to DetailActivity as the "URL" extra.
				UrlParse urlParse = new UrlParse();
				urlParse.iniUrl(url);
				UrlManager.setCommonUrlParam(urlParse);
				Intent intent = new Intent(mContext, DetailActivity.class);
				intent.putExtra("URL", urlParse.toString());
				mContext.startActivity(intent);
			}
		});
		// The default icon is set first, so the previous app's icon does not stay visible while
		// the remote icon loads.
		appIV.setImageResource(R.drawable.market_icon_default);
		// A new PandaImageView wraps the same ImageView on every redraw, with the default icon as
		// its placeholder.
		PandaImageView pandaImageView = new PandaImageView(mContext, appIV,
				Integer.valueOf(R.drawable.market_icon_default));
		pandaImageView.setImage(mContext, RemoteImage.getListIcon(info.logo));
		appTV.setText(info.name);
		UiHelper.composeStarView(mContext, appSL, info.star, R.drawable.market_star_choose,
				R.drawable.market_star_unchoose);
	}

}
