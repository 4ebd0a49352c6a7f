package com.telmemex.assistant.mobile.market.download;

import android.content.Context;

import com.telmemex.assistant.mobile.market.R;

public class DownloadUtility {
	
	/**
	 * Maps state codes 0–8 to status text. A null context gives "", and an unknown code gives
	 * null.
	 */
	public static String getStateInfo(Context context,int state){
		String info=null;
		if(context== null){
			return "";
		}		
		switch(state){
		case 0:
			info = context.getString(R.string.market_state_wait);
			break;
		case 1:
			info = context.getString(R.string.market_state_conneting);
			break;
		case 2:
			info = context.getString(R.string.market_state_downloading);
			break;
		case 3:
			info = context.getString(R.string.market_state_paused);
			break;
		case 4:
			info = context.getString(R.string.market_state_finished);
			break;
		case 5:
			info = context.getString(R.string.market_state_net_error);
			break;
		case 6:
			info = context.getString(R.string.market_state_file_error);
			break;
		case 7:
			info = context.getString(R.string.market_state_no_space_error);
			break;
		case 8:
			info = context.getString(R.string.market_state_apk_error);
			break;
		}
		return info;
	}

}
