/*
 * Turns a DownloadTask state constant into its localized label from the app's string resources.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.Context;

import com.telmemex.assistant.mobile.market.R;

public class DownloadUtility {
	
	public static String getStateInfo(Context context,int state){
		String info=null;
		// A null context yields an empty string, not null.
		if(context== null){
			return "";
		}		
		// Each case must be a distinct compile-time constant; a state with no case leaves info
		// null, so callers can get "" for a missing context or null for an unknown state.
		switch(state){
		case DownloadTask.STATE_WAIT:
			info = context.getString(R.string.market_state_wait);
			break;
		case DownloadTask.STATE_CONNETING:
			info = context.getString(R.string.market_state_conneting);
			break;
		case DownloadTask.STATE_DOWNLOADING:
			info = context.getString(R.string.market_state_downloading);
			break;
		case DownloadTask.STATE_PAUSED:
			info = context.getString(R.string.market_state_paused);
			break;
		case DownloadTask.STATE_FINISHED:
			info = context.getString(R.string.market_state_finished);
			break;
		case DownloadTask.STATE_NET_ERROR:
			info = context.getString(R.string.market_state_net_error);
			break;
		case DownloadTask.STATE_FILE_ERROR:
			info = context.getString(R.string.market_state_file_error);
			break;
		case DownloadTask.STATE_NO_SPACE_ERROR:
			info = context.getString(R.string.market_state_no_space_error);
			break;
		case DownloadTask.STATE_APK_ERROR:
			info = context.getString(R.string.market_state_apk_error);
			break;
		}
		return info;
	}

}
