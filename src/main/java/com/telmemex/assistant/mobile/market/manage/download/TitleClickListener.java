/*
 * Handles a click on the title of DownloadActivity by leaving the screen.
 */
package com.telmemex.assistant.mobile.market.manage.download;

import android.view.View;

import com.telmemex.assistant.mobile.market.PandaSpace;
import com.telmemex.assistant.mobile.market.data.MarketSetting;

/**
 * TITLE监听器
 */

final class TitleClickListener implements android.view.View.OnClickListener {
	
	TitleClickListener(final DownloadActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		// Both conditions must hold for activityExit to run; in every other case only this
		// activity is finished.
		if(activity.isFromNotify && !MarketSetting.ShowMainActivity)
			PandaSpace.activityExit(activity); //通知栏进入时直接退出应用
		else
			activity.finish();
	}
	
	final DownloadActivity activity;
}
