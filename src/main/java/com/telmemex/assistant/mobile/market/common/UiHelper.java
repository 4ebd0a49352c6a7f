/*
 * Shared view helpers for the market screens: star-rating rows and images, saving a bitmap as PNG,
 * linking a running download to the progress button in a view, relative and absolute date strings,
 * and background image downloads. The download listener looks up its button by a tag equal to the
 * app's resource id, so that only works if the button carries that tag. Date text either comes
 * from string resources filled with a count or from new SimpleDateFormat objects made on each
 * call.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.download.DownloadTask;
import com.telmemex.assistant.mobile.market.download.DownloadTaskListener;
import com.telmemex.assistant.mobile.market.pandaimage.BitmapFetchHelper;
import com.telmemex.assistant.mobile.market.util.FileUtil;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UiHelper {
	
	/**
	 * Rebuilds the row as five empty-star image views, then gives the first value of them the
	 * filled resource; for example value 3 fills children 0 to 2 and leaves 3 and 4 empty.
	 */
	public static void composeStarView(Context context, LinearLayout linear_star, int value, int value_star_res, int value_0_star_res)
	{
		linear_star.removeAllViews();
		
		for (int i = 0; i < 5; i++) {
			ImageView img = new ImageView(context);
			img.setBackgroundResource(value_0_star_res);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.LEFT;
			img.setLayoutParams(params);
			linear_star.addView(img);
		}
		for (int i = 0; i < value; i++) {
			linear_star.getChildAt(i).setBackgroundResource(value_star_res);
		}
	}
	
	/**
	 * Restyles an existing row without adding views, so the layout must already hold at least five
	 * children, for example ones built by composeStarView.
	 */
	public static void composeStarView1(Context context, LinearLayout linear_star, int value, int value_star_res, int value_0_star_res)
	{
		for (int i = 0; i < 5; i++) {
			View img = linear_star.getChildAt(i);
			img.setBackgroundResource(value_0_star_res);
		}
		for (int i = 0; i < value; i++) {
			linear_star.getChildAt(i).setBackgroundResource(value_star_res);
		}
	}
	
	/**
	 * Picks one whole rating image by count; any count other than 1 to 5, including 0 or a
	 * negative, keeps the zero-star drawable.
	 */
	public static void composeStarView1(Context context, ImageView image, int count)
	{
		int id = R.drawable.market_star_0;
		switch(count) {
		case 1:
			id = R.drawable.market_star_1;
			break;
		case 2:
			id = R.drawable.market_star_2;
			break;
		case 3:
			id = R.drawable.market_star_3;
			break;
		case 4:
			id = R.drawable.market_star_4;
			break;
		case 5:
			id = R.drawable.market_star_5;
			break;
		}
		image.setImageResource(id);
	}
	
	/**
	 * 保存文件
	 */
	public static void saveBitmap(Bitmap bitmap, String picPath) {
		// Writes the bitmap as a PNG at quality 100 to a file made through FileUtil; failures are
		// only printed, never thrown, and the finally block closes the stream on the failure path
		// too.
		FileOutputStream fOut = null;
		try {
			File f = FileUtil.createFile(picPath);
			 f.createNewFile();
			 fOut = new FileOutputStream(f); 
			 bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			 fOut.flush();
			 fOut.close(); 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
	}
	
	
	public static void updateProgress(View view, final AppBean info, final Context context) 
	{
		// Only a download that already exists gets a listener; if no task matches the resource id,
		// nothing happens.
		final DownloadTask task = DownloadMgr.findTask(info.resId);
		if (task != null) 
		{
			///已经在下载的任务需要刷新状态
			task.addDownloadListener(new DownloadTaskListener(task) {
				@Override
				public void onStateChange(int state) {
					LogUtil.d(tag, "onStateChange..state=" + state);
					// The button is found again on each event by its resId tag, so a view that has
					// been rebound or no longer holds the button is skipped rather than changed.
					if (view != null) 
					{
						ProgressButton pbBtn=(ProgressButton) view.findViewWithTag(info.resId);
						if(pbBtn!=null)
							AppStateBusiness.setBtnText(context, info, pbBtn);
					}
				}

				@Override
				public void onProgressChange(int percent, long downloadSize) {
					LogUtil.d(tag, "onProgressChange..percent=" + percent);
					if (null != view) {
						String resourceId = info.resId;
						// Checks that this task really belongs to the app before moving the bar,
						// so progress from another download cannot reach the wrong button.
						if (task.getResourceId()!=null&&task.getResourceId().equals(resourceId)) 
						{
							ProgressButton pbBtn=(ProgressButton) view.findViewWithTag(resourceId);
							if(pbBtn!=null)
								pbBtn.setProgress(percent);
						}
					}
				}

			}, info);
		}
	}
	
	private static String tag = "UiHelper";
	
	/**
	 * Same as the three-argument form with the parameters in a different order.
	 */
	public static void updateProgress(Context context, View view, final AppBean info) {
		updateProgress(view, info, context);
	}
	
	public static String convertTimeToString(Context context, Date date){
		String timestr= "";
		if(date !=  null ){
			// Positive when the date is in the past; a date in the future gives a negative value.
			long lastTime = System.currentTimeMillis() - date.getTime();
			// A date more than five minutes ahead is shown as a plain year-month-day date, while a
			// smaller lead, such as a small clock gap, is shown as one minute.
			if (lastTime < -5L * SystemConst.MINUTE) {
				timestr = parseDateToString2(date);
			} else if (lastTime < 0) {
				timestr = context.getString(R.string.market_sns_message_minute, 1);
			} else if (lastTime < 1L * SystemConst.MINUTE) {
				timestr = context.getString(R.string.market_sns_message_minute, 1);
			} else if (lastTime < 1L * SystemConst.HOUR) {
				// Whole minutes by integer division; for example a gap of 2.5 minutes becomes 2.
				timestr = context.getString(R.string.market_sns_message_minute, lastTime / (1L * SystemConst.MINUTE));
			} else if (lastTime < 1L * SystemConst.DAY) {
				timestr = context.getString(R.string.market_sns_message_hour, lastTime / (1L * SystemConst.HOUR));
			} else if (lastTime < 1L * SystemConst.YEAR) {
				timestr=parseDateToString1(date);
			} else {
				timestr=parseDateToString2(date);
			}
		}
		return timestr;
	}
	
	public static String parseDateToString1(Date date){
		 // A new formatter on each call shares no state between threads and uses the default
		 // locale and time zone.
		 DateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	        return dateFormat.format(date);
	}
	
	public static String parseDateToString2(Date date){
		 DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	        return dateFormat.format(date);
	}
	
	public static String parseDateToString(Date date){
		 DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd MM-dd HH:mm");
	        return dateFormat.format(date);
	}
	
	public static void download(final Context ctx, final String url, final String savePath){
		// Runs the fetch on the AsyncTask background thread; the result is written to savePath by
		// the helper, so the task returns null and onPostExecute has nothing to do.
		new AsyncTask<String, String, Bitmap>(){
    		
            @Override
            protected Bitmap doInBackground(String... params) {
            	BitmapFetchHelper.downloadBitmap(ctx, url, savePath);
            	return null;
            }
            
            @Override
            protected void onPostExecute(Bitmap bitmap) {
            	
            }
        }.execute();
	}
}
