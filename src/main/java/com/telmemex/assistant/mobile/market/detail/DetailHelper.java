/*
 * Static helpers for detail screens: one maps a server message code to a tip text, shows it and
 * returns it; the other fills a row with five stars and highlights the first starCount of them.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.net.NetConst;
import com.telmemex.assistant.mobile.market.util.TheUtility;

/**
 * 
 * @Description 详情公共类
 */
public class DetailHelper {

	/**
	 * 错误码提示
	 * 
	 * @param messageCode
	 */
	public static String showErrorTip(int messageCode, final Context context) {
		String tipContent = null;

		// -100 gives the network-unknown text, ERROR_CODE_SOFT_UNEXIST gives the soft-unknown
		// text, and any other code gives the link-error text; the tip is shown before returning.
		switch (messageCode) {
		case -100:
			tipContent = context
					.getString(R.string.market_detail_network_unkown);
			break;
		case NetConst.ERROR_CODE_SOFT_UNEXIST:
			tipContent = context
					.getString(R.string.market_detail_soft_unkown);
			break;
		default:
			tipContent = context
					.getString(R.string.market_stop_status_net_link_error);
			break;
		}

		TheUtility.showDownloadTip(context, tipContent);

		return tipContent;
	}

	/**
	 * 拼出默认背景的5颗星
	 * 
	 * @param ll
	 * @param starCount
	 * @param context
	 */
	public static void composeStarView(LinearLayout ll, int starCount, Context context) {
		// Clears the row and adds five unselected stars; the second loop marks the first
		// starCount, which must be 0 to 5, so for example 3 highlights children 0, 1 and 2.
		ll.removeAllViews();
		for (int i = 0; i < 5; i++) {
			ImageView star = new ImageView(context);
			star.setBackgroundResource(R.drawable.market_star_unchoose);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.LEFT;

			star.setLayoutParams(lp);
			ll.addView(star);
		}

		for (int i = 0; i < starCount; i++) {
			ll.getChildAt(i).setBackgroundResource(
					R.drawable.market_star_choose);
		}

	}

}
