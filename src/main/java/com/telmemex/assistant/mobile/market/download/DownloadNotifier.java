/*
 * Gives sound or vibration feedback for a finished download, by result type. Types 1 and 9 produce
 * nothing; any other plays the completion sound when the ringer is in normal mode and vibrates for
 * one second otherwise.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.util.Logger;

public final class DownloadNotifier
{

    static void notifyResult(Context context, int i)
    {
        Logger.debug("AudioNotification", (new StringBuilder()).append("resType=").append(i).toString());
        switch(i)
        {
        case 1:
        case 9:
            break;

        default:
            // normal ringer mode: play a sound, otherwise vibrate
            if(((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
            {
                try
                {
                    // One static player is created on first use with that call's context and
                    // reused; after any failure it is dropped so the next call builds a new one.
                    if(player == null)
                        player = MediaPlayer.create(context, R.raw.market_download_complete);
                    player.start();
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                    player = null;
                }
            } else
            {
                Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(1000L);
            }
            break;
        }
    }

    static MediaPlayer player;

    static 
    {
        player = null;
    }
}
