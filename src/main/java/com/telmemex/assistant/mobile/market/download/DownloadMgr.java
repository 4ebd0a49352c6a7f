/*
 * Runs the download service, which keeps one static list of download tasks and lets at most two of
 * them download at a time. It also carries each finished file through patching or unpacking and on
 * to install. App lifecycle calls set the shared context and the foreground flag, and they start
 * or stop the service. onStartCommand reloads persisted tasks and schedules them. New tasks go to
 * the front of the list and are persisted. Each completed task is posted to a handler that merges
 * incremental patches or extracts packages in the background; downFinish then checks the APK, and
 * finish removes the task. When the app is in the background and no task is working, the service
 * stops itself, either after a finish or on a type 4 system event.
 */
package com.telmemex.assistant.mobile.market.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.dynamic.plugin.PluginService;
import com.telmemex.assistant.mobile.market.PandaSpace;
import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.customdialog.SystemAlertDialog;
import com.telmemex.assistant.mobile.market.bean.DownLoadBean;
import com.telmemex.assistant.mobile.market.data.ResourceType;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.util.BspatchUtil;
import com.telmemex.assistant.mobile.market.util.FileUtil;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.android.PdStatisticsUtil;
import com.telmemex.assistant.mobile.market.util.android.PreferenceUtil;
import com.telmemex.assistant.mobile.market.util.android.ResourseApplyUtil;
import com.telmemex.assistant.mobile.market.util.android.TelephoneUtil;
import com.telmemex.assistant.mobile.market.util.android.TipUtil;
import com.telmemex.assistant.mobile.market.util.business.NpkItem;
import com.telmemex.assistant.mobile.market.util.business.NpkUtil;
import com.telmemex.assistant.mobile.market.util.code.ZipManager;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 下载管理，控制任务调度
 */
public class DownloadMgr extends PluginService implements SystemEvent.EventListener{
	/**
	 * Upper bound on tasks downloading at once; scheduleTask counts running tasks and stops
	 * starting waiting ones once this is reached.
	 */
	static final int MAX_TASK = 2;
	static String tag = DownloadMgr.class.getSimpleName();
	/**
	 * Task list shared by every static method and handler; index 0 holds the most recently added
	 * task, and the background patch step locks on this list.
	 */
	static List<DownloadTask> list = new ArrayList<DownloadTask>();
	/**
	 * Set before a start request so repeated calls don't issue another, and cleared when the
	 * request throws or the service is stopped.
	 */
	static boolean isServiceRunning = false;
	/**
	 * Set by onAppActive and cleared by onAppStop; the service can stop itself only while this is
	 * false.
	 */
	public static boolean isInFrontEnd = false;
	/**
	 * Instance created in init only to act as the system event listener.
	 */
	public static DownloadMgr mMgr = null;
	/**
	 * Context from the last lifecycle call; every notification, preference and dialog call here
	 * needs it set first.
	 */
	static Context mCtx = null;

	@Override
	public IBinder onBind(Intent service) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d("Service Download Onstart");
		init();
		initScheduleTask();
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// Stops every task and empties the shared list once the base service has shut down.
		super.onDestroy();
		destroyTasks();
	}
	
	/**
	 * Package names of tasks finished through an incremental patch, appended in finish.
	 */
	public static List<String> incrInstallCache = new ArrayList<String>();
	
	/**
	 * Called when the app comes to the foreground; starts the service only when the flag says it
	 * is not running.
	 */
	public static void onAppActive(Context context) {
		LogUtil.d("Service Download onAppActive");
		mCtx = context;
		isInFrontEnd = true;
		if(!isServiceRunning) {
			startService();
			isServiceRunning = true;
		}
	}
	
	/**
	 * Called when the app goes to the background; stops the service at once, whatever the tasks
	 * are doing.
	 */
	public static void onAppStop(Context context) {
		LogUtil.d("Service Download onAppStop");
		mCtx = context;
		isInFrontEnd = false;
		stopService();
	}
	
	public static void startService() {
		isServiceRunning = true;
		try {
			mCtx.startService(new Intent(mCtx, DownloadMgr.class));
		} catch(Exception ex) {
			ex.printStackTrace();
			isServiceRunning = false;
		}
	}
	
	private static void stopService() {
		LogUtil.d("Service Download Stop");
		try {
			mCtx.stopService(new Intent(mCtx, DownloadMgr.class));
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		// Cleared even when the stop request threw.
		isServiceRunning = false;
		
	}
	private static void toggleAutoStopService() {
		// Stops only when the app is in the background, no task is waiting, connecting or
		// downloading, and a context exists; the notification and process end only if the root
		// install queue is also empty.
		if(!isInFrontEnd && (getWorkingTaskCount() == 0)
				&& (mCtx != null)) {
			stopService();
			
			if (ResourseApplyUtil.installWithRootQueue.isEmpty()) {
				PandaSpace.cancelNofity(mCtx);
				PandaSpace.stopProcess(mCtx);
			}
		}
	}
	
	/**
	 * 获得未完成工作的任务数（状态为0、1、2的任务）
	 */
	public static int getWorkingTaskCount() {
		if(list == null) {
			return 0;
		}
		int cnt = 0;
		for(int i=0; i< list.size(); i++) {
			DownloadTask task = list.get(i);
			if(DownloadTask.STATE_WAIT == task.state || DownloadTask.STATE_CONNETING == task.state || DownloadTask.STATE_DOWNLOADING == task.state) {
				cnt ++;
			}
		}
		return cnt;
	}
	
	
	
	/**
	 * Loaded tasks have their smart-upgrade tip turned off and are appended after any tasks
	 * already in the list; if noWifi holds, all are stopped before scheduling can start them.
	 */
	public static void init() {
		mMgr = new DownloadMgr();
		List<DownloadTask> tmp = TaskProvider.loadRunningTasks(mCtx);
		for(DownloadTask task : tmp) {
			task.smartUpgradeTip = false;
		}
		list.addAll(tmp);
		Log.d(tag, "list.size():" + list.size());
		if(noWifi()) {
			pauseAllTask();
		}
		ApkCache.loadApk();
		// Listens for event type 4, the type fired by fireSystemEvent and onFinish, so onEvent can
		// stop the service when work runs out.
		SystemEvent.addListener(4, mMgr);
	}
	
	public static void destroyTasks(){
		stopAll();
		list.clear();
	}
	
	public static void stopAll(){
		for(int i=0; i< list.size(); i++) {
			DownloadTask task = list.get(i);
			task.stop();
		}
	}
	
	public static List<DownloadTask> getDownloadList() {
		return list;
	}
	
	
	public static int getCount() {
		return list.size();
	}
	
	public static int getErrorCount(){
		int c = 0;
		for(int i=0; i< list.size(); i++) {
			DownloadTask task = list.get(i);
			if(task.isError()){
				c++;
			}
		}
		return c;
	}
	
	/**
	 * Matches on download URL only; returns true at the first task with an equal URL.
	 */
	public static boolean hasAdd(String url, boolean cancel) {
		for(int i=0; i< list.size(); i++) {
			DownloadTask task = list.get(i);
			if(task.getDownloadUrl().equals(url)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Tasks missing a package or version name are skipped; both must be equal for a match.
	 */
	public static DownloadTask findTask(String packagename,String versionName) {
		for(int i=0; i< list.size(); i++) {
			DownloadTask task = list.get(i);
			if(task.getPkgName() != null && task.getVersionName() != null){
				if(task.getPkgName().equals(packagename) && task.getVersionName().equals(versionName)){
					return task;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first task whose resource id equals the argument, or null.
	 */
	public static DownloadTask findTask(String resourceId) {
		for(int i=0; i< list.size(); i++) {
			DownloadTask task = list.get(i);
			if(task.getResourceId().equals(resourceId)){
				return task;
			}
		}
		return null;
	}
	
	/**
	 * True only when Wi-Fi is off, the large-file notice preference is on and at least one task
	 * exists, so an empty list never counts.
	 */
	static boolean noWifi(){
		boolean isWifi = TelephoneUtil.isWifiEnable(mCtx);
		boolean isNotify = PreferenceUtil.getBoolean(mCtx, "NOTIFY_LARGE_WITHOUT_WIFI", PreferenceUtil.DEFAULT_NOTIFY_LARGE_FILE_WITHOUT_WIFI);
		return isWifi == false && isNotify && list.size() > 0;
	}
	
	static void pauseAllTask() {
		for(int i=0; i< list.size(); i++) {
			DownloadTask task = list.get(i);
			task.stop();
		}
	}
	
	/**
	 * Used by the no-Wi-Fi dialog's yes button to restart every task.
	 */
	static void resumeAllTask() {
		for(int i=0; i< list.size(); i++) {
			DownloadTask task = list.get(i);
			task.resume();
		}
	}
	
	public static DownloadTask addTask(final UrlParse parse){
		return addTask(parse, true);
	}
	
	/**
	 * New tasks are marked as first and carry the given smart-upgrade flag; addTask(parse) passes
	 * true.
	 */
	public static DownloadTask addTask(final UrlParse parse, boolean isSmartUpgradeTip){
		DownloadTask task = DownloadTaskFactory.createTask(mCtx, parse);
		task.smartUpgradeTip = isSmartUpgradeTip;
		task.setIsFirst(true);
		return addTask(task);
	}
	
	public static DownloadTask addTask(final DownloadTask task){
		//有网络时重置无网络提示的序号
		if(TelephoneUtil.isNetworkAvailable(mCtx)){
			indexOfNonetTip = 0;
		}
		// A task with the same URL is not added again, but the argument is still returned to the
		// caller.
		if(hasAdd(task.getDownloadUrl(), true)){
			LogUtil.w(tag, "任务已经存在");
		}else{
			task.prepare(mCtx);
			// Inserting at index 0 means scheduleTask, which walks from the front, starts the
			// newest waiting task first.
			list.add(0, task);
			TaskProvider.insertTask(mCtx, task);
			// True means the list is non-empty but nothing new started, and then the general state
			// notification is posted.
			if(scheduleTask()) {
				NotificationHelper.notifyState(mCtx, null, 0);
			}
			fireSystemEvent(task);
		}
		return task;
	}
	
	private static void fireSystemEvent(DownloadTask task) {
		// A resource type that fails to parse leaves type 0; only soft and game types fire event
		// type 4 with the package name.
		int type = 0;
		try {
			type = Integer.valueOf(task.getResType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (type) {
			case ResourceType.SOFT:
				SystemEvent.EventType4Data data4 = new SystemEvent.EventType4Data();
				data4.packageName = task.getPkgName();
				SystemEvent.fireEvent(4, data4);
			break;
			case ResourceType.GAME: 
				SystemEvent.EventType4Data data5 = new SystemEvent.EventType4Data();
				data5.packageName = task.getPkgName();
				SystemEvent.fireEvent(4, data5);
			break;
		
		}
	}
	
	/**
	 * Cancels and forgets the task, lets another waiting task start, then posts the removed notice
	 * (state 6).
	 */
	public static void deleteTask(DownloadTask task){
		task.cancel();
		list.remove(task);
		TaskProvider.deleteTask(mCtx, task);
		if(scheduleTask()) {
			NotificationHelper.notifyState(mCtx, null, 0);
		}
		fireSystemEvent(task);
		NotificationHelper.notifyState(mCtx, task.getName(), 6);
	}
	static void downFinish(DownloadTask task){
		// Files that are not APKs go straight to finish.
		if(task.getPath().toLowerCase().endsWith(".apk")){
			PackageInfo packageInfo = null;
			try {
				PackageManager pm = mCtx.getPackageManager();  
				// The archive is parsed to check it is a readable APK; any exception is treated as
				// a null result.
				packageInfo = pm.getPackageArchiveInfo(task.getPath(), PackageManager.GET_ACTIVITIES);
			} catch (Exception e) {
			}
			// An APK that can't be parsed is moved to the temp folder and marked APK_ERROR but
			// stays in the list; finish(packageName) later moves it back and completes it.
			if(packageInfo == null){
				File file = new File(task.getPath());
				File tmpFile = new File(SystemConst.TMP_FILE + file.getName());
				file.renameTo(tmpFile);
				task.setState(DownloadTask.STATE_APK_ERROR);
				// Install runs when auto-install is on or the file is this app's own package;
				// otherwise notification state 1 is posted.
				if(PreferenceUtil.getBoolean(mCtx, "AUTO_INSTALL", PreferenceUtil.DEFAULT_AUTO_INSTALL)
						|| mCtx.getPackageName().equals(task.getPkgName())) {
					ResourseApplyUtil.installApplication(mCtx, tmpFile, changeDownLoadBean(task));
				}else {
					NotificationHelper.notifyState(mCtx, task.getName(), 1);
				}
			}else{
				if(PreferenceUtil.getBoolean(mCtx, "AUTO_INSTALL", PreferenceUtil.DEFAULT_AUTO_INSTALL)
					|| mCtx.getPackageName().equals(task.getPkgName())) {
					ResourseApplyUtil.installApplication(mCtx, new File(task.getPath()), changeDownLoadBean(task));
					
				} 
				finish(task, true);
			}
		}else{
			finish(task, true);
		}
	}
	
	/**
	 * notify is false when called after install, where the notification is cancelled instead of
	 * posting the finished notice.
	 */
	static void finish(DownloadTask task, boolean notify){
		task.fireStateChangeEvent();
		list.remove(task);
		if(notify) {
			NotificationHelper.notifyState(mCtx, task.getName(), 3);
			AudioNotification.onFinish(mCtx, task.getResType(), task.getPath());
		}
		TaskProvider.deleteTask(mCtx, task);
		// A non-null installed APK file marks a patch-based download, counted with SMART_UPGRADE
		// and its package remembered.
		if(task.installedApkFile != null) {
			//增量下载的
			PdStatisticsUtil.downloadedStatistics(mCtx, task, SMART_UPGRADE);
			incrInstallCache.add(task.getPkgName());
		} else {
			PdStatisticsUtil.downloadedStatistics(mCtx, task, NORMAL_UPGRADE);
		}
		
		ApkCache.addApk(new File(task.getPath()));
		fireSystemEvent(task);
		
		// Last step, so the service may stop once this was the final working task.
		toggleAutoStopService();
	}
	
	/**
	 * 应用安装结束
	 */
	public static void finish(final String packageName) {
		// Built once on first call. A message's arg1 starts at 0; each retry adds 1 and waits 1000
		// ms, so after the check at arg1 5 with no temp file the task is finished anyway, about
		// five seconds later.
		if (handler == null) {
			handler = new Handler() {
				int i = 0;
				public void handleMessage(android.os.Message msg) {
					DownloadTask task = (DownloadTask) msg.obj;
					if (task != null) {
						File file = new File(task.getPath());
						File tmpFile = new File(SystemConst.TMP_FILE + file.getName());
						// Temp file present: it is renamed back to the task path before finishing.
						if (tmpFile.exists()) {
							tmpFile.renameTo(file);
						} else if (msg.arg1 < 5) {
							// 临时文件还不存在时稍后重试，最多5次
							Message message = obtainMessage();
							message.obj = task;
							message.arg1 = msg.arg1 + 1;
							this.sendMessageDelayed(message, 1000);
							return;
						}
						NotificationHelper.cancelNotification(mCtx);
						finish(task, false);
						super.handleMessage(msg);
					}
				};
			};
		}
		// Iterates over a copy because finish(task, false) removes tasks from the shared list
		// during the loop.
		Iterator<DownloadTask> it = new ArrayList<DownloadTask>(list).iterator();
		while (it.hasNext()) {
			DownloadTask task = it.next();
			//查找已下载但未安装的同包名任务
			if (task.getPkgName() != null && task.getPkgName().equals(packageName)
					&& (task.state == DownloadTask.STATE_APK_ERROR) ) {
				// With delete-after-install set, the task finishes at once and the temp file stays
				// where it is; otherwise the handler restores the file first.
				if (PreferenceUtil.getBoolean(mCtx, 
						"DELETE_AFTER_INSTALLED",
						PreferenceUtil.DEFAULT_DELETE_AFTER_INSTALLED)) {
					NotificationHelper.cancelNotification(mCtx);
					finish(task, false);
				}else {
					Message msg = handler.obtainMessage();
					msg.obj = task;
					msg.sendToTarget();
				}
			}
		}
	}
	
	private static Handler handler;

	/**
	 * Posts the completed task to the onFinish handler, so patching, unpacking and install start
	 * from that handler's thread.
	 */
	static void onFinish(DownloadTask task) {
		Message m = Message.obtain();
		m.obj = task;
		onFinish.sendMessage(m);
	}
	
	/**
	 * Reschedules the whole list; the message contents are not read.
	 */
	static Handler onSchedule = new Handler(){
		public void handleMessage(android.os.Message msg) {
			scheduleTask();
		};
	};
	
	/**
	 * Stops waiting tasks first, then running ones, then asks whether to restart the task carried
	 * in the message.
	 */
	static Handler no_wifi = new Handler(){
		public void handleMessage(android.os.Message msg) {
			for(DownloadTask downloadTask : list){
				if(!downloadTask.isDownloading()){
					downloadTask.stop();
				}
			}
			for(DownloadTask downloadTask : list){
				if(downloadTask.isDownloading()){
					downloadTask.stop();
				}
			}
			DownloadTask task = (DownloadTask) msg.obj;
			showWifiChangeDialog(task);
		};
	};

	// 下载完成后的处理：增量包先合成，npk包先解压，然后交给 downFinish
	static Handler onFinish = new Handler(){
		public void handleMessage(android.os.Message msg) {
			final DownloadTask task = (DownloadTask) msg.obj;
			// Patch files (.xdt) are merged only when an installed APK is known as the base.
			if(task.path.toLowerCase().endsWith(".xdt") && task.installedApkFile != null) {
				task.state = DownloadTask.STATE_APK_UPGRADING;
				task.fireStateChangeEvent();
				SystemEvent.EventType4Data data4 = new SystemEvent.EventType4Data();
				data4.multiple = true;
				SystemEvent.fireEvent(4, data4);
				new AsyncTask<String, String, String>() {
					@Override
					protected String doInBackground(String... params) {
						// The patch file's MD5 is taken before it is applied and deleted;
						// changeDownLoadBean passes it on as incrFileMd5.
						task.incFileMd5 = FileUtil.getFileMD5(task.path);
						synchronized (list) {
							// The output path swaps the extension: "d/app.xdt" becomes
							// "d/app.apk".
							String apkFile = task.path.substring(0, task.path.lastIndexOf(".")) + ".apk";
							BspatchUtil.applyPatch(mCtx, task.installedApkFile, apkFile, task.path);
							new File(task.path).delete();
							task.path = apkFile;
							task.state = DownloadTask.STATE_FINISHED;
							return null;
						}
					}

					@Override
					protected void onPostExecute(String result) {
						downFinish(task);
						super.onPostExecute(result);
					}
				}.execute(new String[0]);
			} else if(task.path.toLowerCase().endsWith(".npk")) {
				task.state = DownloadTask.STATE_NPK_CHECK;
				SystemEvent.EventType4Data data4 = new SystemEvent.EventType4Data();
				data4.multiple = true;
				SystemEvent.fireEvent(4, data4);
				Toast.makeText(mCtx, R.string.market_download_wait, Toast.LENGTH_LONG).show();
				new AsyncTask<String, String, Boolean>() {
					@Override
					protected Boolean doInBackground(String... params) {
						String taskPath = task.path;
						try {
							// Each resource unpacks into its own temp folder named by resource id.
							String tmpDirPath = SystemConst.TMP_FILE + task.resourceId + "/";
							File tempDirFile = new File(tmpDirPath);
							if(!tempDirFile.exists()) {
								tempDirFile.mkdirs();
							}
							// The package is renamed with ResourceUtility.tmp appended while it is
							// extracted, and task.path follows it so the error path can rename it
							// back.
							String oldPath = taskPath + ResourceUtility.tmp;
							new File(taskPath).renameTo(new File(oldPath));
							task.path = oldPath;
							ZipManager.ectract(oldPath, tmpDirPath, false, false);
							List<NpkItem> items = NpkUtil.parseXml(tmpDirPath + "npk.xml");
							// Only the first entry of npk.xml is used; a null or empty list fails
							// the task.
							if(items == null || items.size() == 0) {
								throw new IOException("Parse NPK Config File Error");
							}
							NpkItem item = items.get(0);
							File apkFile = new File(tmpDirPath + item.itemName + "/" + item.apkFileName);
							if(!isInsideDir(tempDirFile, apkFile)) {
								throw new IOException("APK File not exist");
							}
							if(!apkFile.exists()) {
								throw new IOException("APK File not exist");
							}
							// The APK takes the package's name with the extension swapped:
							// "d/game.npk" gives "d/game.apk".
							String newTempApkPath = taskPath.substring(0, taskPath.lastIndexOf(".")) + ".apk";
							apkFile.renameTo(new File(newTempApkPath));
							// 把数据文件移动到配置的目标位置
							Iterator<String> it = item.map.keySet().iterator();
							while(it.hasNext()) {
								String localName = it.next();
								String remoteName = item.map.get(localName);
								// Remote paths starting with /sdcard are rewritten onto the actual
								// external storage root.
								if(!TextUtils.isEmpty(remoteName) && remoteName.startsWith("/sdcard")) {
									remoteName = remoteName.replaceFirst("/sdcard",
											Environment.getExternalStorageDirectory().toString());
								}
								File remoteFile = new File(remoteName);
								File localFile = new File(tmpDirPath + item.itemName + "/" + localName);
								// Each data file must stay under the temp folder and its target
								// under external storage, or the whole unpack fails.
								if(!isInsideDir(tempDirFile, localFile)
										|| !isInsideDir(Environment.getExternalStorageDirectory(), remoteFile)) {
									throw new IOException("Parse NPK Config File Error");
								}
								cutFile(localFile, remoteFile);
							}
							// After the moves, the temp folder is deleted, the package gets its
							// original name back and the task path switches to the APK.
							FileUtil.deleteDirectory(tmpDirPath);
							new File(oldPath).renameTo(new File(taskPath));
							task.path = newTempApkPath;
							task.state = DownloadTask.STATE_FINISHED;
							return true;
						} catch (IOException e) {
							// On failure the package is renamed back if it was moved, and the task
							// ends as FILE_ERROR.
							if(!taskPath.equals(task.path)) {
								new File(task.path).renameTo(new File(taskPath));
								task.path = taskPath;
							}
							task.state = DownloadTask.STATE_FILE_ERROR;
							return false;
						}
					}

					@Override
					protected void onPostExecute(Boolean result) {
						// Fires type 4 again so listeners refresh; success goes on to downFinish,
						// failure only reports the error state.
						SystemEvent.EventType4Data data4 = new SystemEvent.EventType4Data();
						data4.multiple = true;
						SystemEvent.fireEvent(4, data4);
						if(result) {
							downFinish(task);
						} else {
							task.fireStateChangeEvent();
						}
						super.onPostExecute(result);
					}
				}.execute(new String[0]);
			} else {
				downFinish(task);
			}
		};
	};

	public static void initScheduleTask(){
		// Tasks start only when some network is available, and the no-Wi-Fi dialog shows only when
		// there is network and noWifi holds.
		if(TelephoneUtil.isNetworkAvailable(mCtx)){
			scheduleTask();
		}
		if(noWifi() && TelephoneUtil.isNetworkAvailable(mCtx)){
			showNoWifiDialog();
		}
	}
	/**
	 * On yes, restarts only tasks whose resource id matches, looked up again in the current list;
	 * cancel leaves them stopped.
	 */
	static void showWifiChangeDialog(DownloadTask task){
		final String resId = task.getResourceId();
		final String name = task.getName();
		Context ctx = mCtx == null ? mCtx : mCtx;
		if(ctx == null){
			return;
		}
		try{
			Dialog dialog = new SystemAlertDialog.Builder(ctx) 
			.setTitle(R.string.market_stop_status_manual)  
			.setMessage(mCtx.getString(R.string.market_download_wifi_change, name))  
			.setPositiveButton(R.string.market_common_yes, new DialogInterface.OnClickListener() {  
	    	   @Override  
	           public void onClick(DialogInterface dialog, int which) {
	    		   List<DownloadTask> list = getDownloadList();
	    		   for(DownloadTask task : list){
	    			   if(task.getResourceId().equals(resId)){
	    				   task.start(mCtx);
	    			   }
	    		   }
	           }  
	       })  
	       .setNegativeButton(R.string.market_common_cancel, null)  
	       .create();
			// System alert window type lets the dialog appear from the service without an
			// activity; any exception is caught and printed.
			dialog.getWindow().setType(android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	static void showNoWifiDialog(){
		Dialog dialog = new SystemAlertDialog.Builder(mCtx) 
		.setTitle(R.string.market_stop_status_manual)  
		.setMessage(mCtx.getString(R.string.market_download_no_wifi, list.size()))  
		.setPositiveButton(R.string.market_common_yes, new DialogInterface.OnClickListener() {  
	    	   @Override  
	           public void onClick(DialogInterface dialog, int which) {
	    		   resumeAllTask();
	           }  
	       })  
       .setNegativeButton(R.string.market_common_cancel, null)  
       .create();
		dialog.getWindow().setType(android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
	/**
	 * Codes passed to download statistics: "1" for a patched download, "0" for a full one.
	 */
	public static String SMART_UPGRADE = "1";
	public static String NORMAL_UPGRADE = "0";
	
	static Handler no_net = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The index steps 0, 1, 2 and then stays at 2, so later tips repeat the last message
			// until addTask sees network and resets it.
			TipUtil.showTip(mCtx, resOfNonetTip[indexOfNonetTip]);
			if(indexOfNonetTip < 2) {
				indexOfNonetTip++;
			}
		};
	};
	/**
	 * Posts to onSchedule so scheduling runs on that handler's thread.
	 */
	static void scheduleTask(DownloadTask task) {
		Message m = Message.obtain();
		m.obj = task;
		onSchedule.sendMessage(m);
	}
	/**
	 * Example: three tasks, one downloading and two waiting, gives downing 1; the first waiting
	 * task starts, downing reaches 2 and the loop ends, returning false.
	 */
	static boolean scheduleTask() {
		boolean noTask = true;
		int downing = 0;
		for(int i=0; i< list.size(); i++) {
			DownloadTask task = list.get(i);
			if(task.isDownloading()){
				downing++;
			}
		}
		
		for(int i=0; i< list.size() && downing < MAX_TASK; i++) {
			DownloadTask task = list.get(i);
			// 非等待中的任务不处理
			if(!(task.state == DownloadTask.STATE_WAIT)) {
				continue;
			}
			if(downing < MAX_TASK) {
				noTask = false;
				NotificationHelper.notifyState(mCtx, task.getName(), 0);
				task.start(mCtx);
				downing++;
			}
			
		}
		// True only when this pass started no task and the list is non-empty.
		return noTask && !list.isEmpty();
	}
	
	public static int indexOfNonetTip = 0;
	public static int[] resOfNonetTip = new int[]{
		R.string.market_download_nonet_0,
		R.string.market_download_nonet_1,
		R.string.market_download_nonet_2
	};

	/**
	 * Returns null for a null task; otherwise copies ids, size, URLs and patch data for the
	 * installer.
	 */
	public static DownLoadBean changeDownLoadBean(DownloadTask task) {
		DownLoadBean downLoadBean = null;
		if (task != null) {
			downLoadBean = new DownLoadBean();
			downLoadBean.resId = task.getResourceId();
			downLoadBean.identifier = task.getPkgName();
			downLoadBean.versionName = task.getVersionName();
			downLoadBean.size = task.getSize();
			downLoadBean.downloadUrl = task.getDownloadUrl();
			downLoadBean.fileUrl = task.getPath();
			downLoadBean.incrFileMd5 = task.incFileMd5;
			downLoadBean.requestIncrUrl = task.incRequestUrl;
			downLoadBean.placeId = task.placeId;
		}
		return downLoadBean;
	}

	public static boolean isServiceRunning() {
		return isServiceRunning;
	}
	
	public static boolean isInBackground() {
		return !isInFrontEnd;
	}
	
	/**
	 * Compares canonical paths so ".." segments and links are resolved first; the separator suffix
	 * keeps base "/t/ab" from matching "/t/abc".
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
	}
	
	/**
	 * Moves by rename; when a rename fails, each child is moved into the same name under the
	 * target, recursively, and any exception is rethrown as one IOException.
	 */
	static void cutFile(File dataFile, File remoteFile) throws IOException {	
		try {
			
			// Creates the target directory ahead of time when a directory is moved to a path that
			// does not exist.
			if(dataFile.exists() && dataFile.isDirectory() &&  !remoteFile.exists()) {
				remoteFile.mkdirs();
			}
			
			// 文件存在才进行剪切
			if (dataFile.exists()) {
				/**
				 * 剪切文件
				 */
				boolean succ = dataFile.renameTo(remoteFile);
				if (!succ) {
					// 剪切失败，可能是文件夹移动到 文件夹里 这时候要先移动里面的子文件
					File[] childDataFiles = dataFile.listFiles();
					if (childDataFiles != null) {
						for (int i = 0; i < childDataFiles.length; i++) {
							File childDataFile = childDataFiles[i];
							File childRemoteFile = new File(remoteFile.getPath() + "/" + childDataFile.getName());
							cutFile(childDataFile, childRemoteFile);
						}
					}
				}
			}
		} catch (Exception ex) {
			throw new IOException("剪切文件" + "失败了");
		}
	}

	@Override
	public void onEvent(int type, SystemEvent.EventTypeData data) {
		// Same stop rule as toggleAutoStopService, applied on type 4 events and requiring an empty
		// root install queue before anything stops.
		if(!isInFrontEnd && 4 == type
				&& getWorkingTaskCount() == 0 && ResourseApplyUtil.installWithRootQueue.isEmpty() && mCtx != null) {
			stopService();
			PandaSpace.cancelNofity(mCtx);
			PandaSpace.stopProcess(mCtx);

		}
	}
}
