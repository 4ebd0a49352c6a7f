/*
 * Runs startup housekeeping off the UI thread, in a fixed order. It fetches action config, marks
 * third-party apps as updated, then deletes files in the image directory older than ten days.
 * Last, it sends a device-info request through HttpSender.
 */
package com.telmemex.assistant.mobile.market.main;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.config.DeviceInfo;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.downloadaction.ActConfig;
import com.telmemex.assistant.mobile.market.analytics.ChannelManager;
import com.telmemex.assistant.mobile.market.analytics.DeviceInfoRequest;
import com.telmemex.assistant.mobile.market.analytics.HttpSender;
import com.telmemex.assistant.mobile.market.receiver.UpdateTimer;
import com.telmemex.assistant.mobile.market.util.StringUtils;

import java.io.File;

final class StartupTask extends AsyncTask
  {
    final StartupHandler handler;
    StartupTask(StartupHandler paramStartupHandler)
    {
        handler = paramStartupHandler;
    }

    /**
     * Returns null, because all of the work is side effects on static config, the file system and
     * the network.
     */
    protected final Object doInBackground(Object[] params)
    {
        ActConfig.fetch(handler.activity);
        UpdateTimer.markThirdAppsUpdated(handler.activity.context);
        // remove cached files older than ten days
        int deleteCount = 0;
        String str = MarketConfig.imageDir;
        // The age limit is ten times MarketConfig.msPerDay, checked against the current time taken
        // once below.
        long l1 = 10L * MarketConfig.msPerDay;
        long l2 = System.currentTimeMillis();
        File localFile2 = new File(str);
        if (localFile2.exists())
        {
          File[] files = localFile2.listFiles();
          // listFiles gives null when the path is not a readable directory, leaving deleteCount at
          // 0.
          if (files != null)
          {
            int m = files.length;
            int i = 0;
            int j = 0;
            while (true)
            {
              if (i < m)
              {
                File file = files[i];
                // The test is strict. A file last modified eleven days ago is deleted, while one
                // exactly ten days old is kept.
                if (l2 - file.lastModified() > l1)
                {
                  file.delete();
                  // The delete result is ignored, so j counts attempted deletions, not successful
                  // ones.
                  j++;
                }
              } else {
                deleteCount = j;
                break ;
              }
              i++;
            }
          }
        }
        if(deleteCount > 0)
        	System.out.println("delete old files:" + deleteCount);
        // Filled only when empty, so later runs reuse the static value instead of looking the
        // channel up again.
        if(TextUtils.isEmpty(DeviceInfo.networkType)){
        	DeviceInfo.networkType = StringUtils.encode(ChannelManager.getChannel( handler.activity));
        }
    	HttpSender.send( handler.activity, new DeviceInfoRequest( handler.activity, DeviceInfo.networkType ));
        return null;
    }
  }
