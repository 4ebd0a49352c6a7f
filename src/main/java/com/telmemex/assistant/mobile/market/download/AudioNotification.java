/*
 * Signals a finished download. For any type other than 1 and 9 it plays a bundled sound when the
 * ringer is in normal mode and vibrates otherwise. The MediaPlayer is kept in a static field and
 * reused across calls.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.util.LogUtil;

public class AudioNotification{
	static final String TAG = "AudioNotification";
	static MediaPlayer player = null;
	static void onFinish(Context context, int type, String uri){		
		LogUtil.d(TAG,"resType="+type);
		switch(type){			
		// Types 1 and 9 produce neither a sound nor a vibration.
		case 1:
			break;
		case 9:
			break;
		default:
			// play a sound in normal ringer mode, otherwise vibrate
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);	 
			if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
				audioNotify(context);
			}else{
				vibrate(context);
			}
			break;
		}
	}
	static void audioNotify(Context context){
		    try{
		        // Created once and reused. If creation fails, MediaPlayer.create returns null,
		        // start throws, and the catch resets the field so the next call tries again.
		        if(player == null){
		            player = MediaPlayer.create(context, R.raw.market_download_complete);
		        }
		   		player.start();
		    }catch(Exception e){
		    	e.printStackTrace();
		    	player = null;
		    }
	}
	static void vibrate(Context context){
		 Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);      
	     // Vibrates for 1000 milliseconds.
	     vibrator.vibrate(1000);
	}
}
