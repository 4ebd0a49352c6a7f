/*
 * Application-level setup and teardown for the market plugin. onCreate points the image cache at
 * its directory and empties the two temp folders. init sets up system values, registers the
 * package add/remove receiver, loads settings, prunes uninstalled entries and reads the local
 * config. exit, stopProcess and stopProcessFromOuter undo that work: they close the database
 * helper, unregister the receiver, clear PackageChangeReceiver and cancel all notifications, and
 * stopProcess also kills the process. The static packageReceiver is shared between
 * registerReceiver and unregisterReceiver.
 */
package com.telmemex.assistant.mobile.market;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.dynamic.plugin.PluginApplication;
import com.telmemex.assistant.mobile.market.bean.ItemType;
import com.telmemex.assistant.mobile.market.business.ActAndParamConfigBusiness;
import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.data.MarketSetting;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.data.SystemVal;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.main.MainActivity;
import com.telmemex.assistant.mobile.market.pandaimage.ImageCache;
import com.telmemex.assistant.mobile.market.provider.MarketDatabaseHelper;
import com.telmemex.assistant.mobile.market.provider.SoftNoupdateProvider;
import com.telmemex.assistant.mobile.market.receiver.PackageChangeReceiver;

import java.io.File;
import java.io.IOException;

public class PandaSpace extends PluginApplication {
	/**
	 * Held statically so unregisterReceiver can reach the receiver created by registerReceiver;
	 * null when none is registered.
	 */
	private static BroadcastReceiver packageReceiver = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		ImageCache.setCachePath(SystemConst.IMAGE_DIR);
		clearTmpFile();
		
	}
	
	public static void init(Context ctx) {
		SystemVal.init(ctx);
		registerReceiver(ctx);
		MarketSetting.initSetting(ctx);

		SoftNoupdateProvider provider = SoftNoupdateProvider.getInstancee(ctx);
		provider.clearUninstallData(ctx);

		ActAndParamConfigBusiness.readLocal(ctx);
	}
	
	/**
	 * Both directories share one try block, so an exception while clearing the first skips the
	 * second.
	 */
	private void clearTmpFile(){
		try {
			clearFile(new File(ItemType.SOFT.getTmpDir()));
			clearFile(new File(SystemConst.TMP_FILE));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes only the direct children of an existing directory, and File.delete leaves non-empty
	 * subdirectories in place; a missing directory is created instead. Either way chmod 755 is
	 * then run on the path, giving the owner full access and everyone else read and enter access.
	 */
	private void clearFile(File tmpDir){
		if(tmpDir.exists()){
			File[] files = tmpDir.listFiles();
			if(files != null && files.length != 0){
				for(File f : files){
					f.delete();
				}
			}
		}else{
			tmpDir.mkdirs();
		}
		try {
			Runtime.getRuntime().exec("chmod 755 "+tmpDir.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * ShowMainActivity is cleared before finishing, and the process is torn down only when no
	 * download task is running; otherwise only the activity finishes.
	 */
	public static void exit(Activity ctx) {
		MarketSetting.ShowMainActivity = false;
		ctx.finish();
		if(DownloadMgr.getWorkingTaskCount() <= 0) {
			DownloadMgr.onAppStop(ctx);
			stopProcess(ctx);
		}
	}

	/**
	 * When ShowMainActivity is false, MainActivity is opened after finishing, so leaving this
	 * screen lands on the main one.
	 */
	public static void activityExit(Activity ctx){
		ctx.finish();
		if(!MarketSetting.ShowMainActivity) {
			Intent desIntent = new Intent();
			desIntent.setClass(ctx, MainActivity.class);
			ctx.startActivity(desIntent);
		}
	}

	/**
	 * All cleanup runs before killProcess because nothing after it executes; restartPackage is
	 * given the hard-coded package name first.
	 */
	public static void stopProcess(Context ctx) {
		MarketDatabaseHelper.getInstance(ctx).closeDbHelper();
		unregisterReceiver(ctx);
		PackageChangeReceiver.clear();
		cancelNofity(ctx);	
		ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
	    am.restartPackage("com.telmemex.assistant.mobile.market");
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}
	
	/**
	 * Same cleanup as stopProcess, but the process keeps running and DownloadMgr is not touched.
	 */
	public static void stopProcessFromOuter(Context ctx) {
		MarketDatabaseHelper.getInstance(ctx).closeDbHelper();
		unregisterReceiver(ctx);
		PackageChangeReceiver.clear();
		cancelNofity(ctx);	
	}
	
	public static void cancelNofity(Context ctx){
		NotificationManager nm = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	public static void registerReceiver(Context ctx) {
		packageReceiver = new PackageChangeReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// With a data scheme set, the filter matches only intents whose data uses the package
		// scheme, which package add/remove broadcasts carry; the scheme applies to both actions
		// whatever order they are added in.
		myIntentFilter.addDataScheme("package");
		myIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// 注册广播
		ctx.registerReceiver(packageReceiver, myIntentFilter);
		
	}

	/**
	 * Unregistering a receiver that this context does not hold throws; that exception is only
	 * logged, and the field is cleared regardless, so a second call does nothing.
	 */
	static void unregisterReceiver(Context ctx){
		try {
			if (packageReceiver != null) {
				ctx.unregisterReceiver(packageReceiver);
			}
		} catch (Exception e) {	
			e.printStackTrace();
		}
		packageReceiver = null;
	}

	/**
	 * Stops download handling and releases resources without killing the process.
	 */
	public static void reset(Context ctx){
		DownloadMgr.onAppStop(ctx);
		stopProcessFromOuter(ctx);
	}
	
	/**
	 * cuid is assigned before SystemVal.init runs, and the send flag is set before update starts.
	 */
	public static void requestUpdateData(Context ctx, boolean isSendUpdateInfo, String cuid){
		SystemVal.cuid = cuid;
		SystemVal.init(ctx);
		InstalledAppUpdate.setmSendUpdateInfo(isSendUpdateInfo);
		InstalledAppUpdate.update(ctx);
	}
}
