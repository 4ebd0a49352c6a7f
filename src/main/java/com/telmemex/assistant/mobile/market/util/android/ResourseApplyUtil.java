/*
 * Installs, launches and uninstalls apps, choosing between the system installer screen and a
 * root-based install path. installApplication reads the APK's package info and, for packages
 * already on the phone, checks signatures first. doInstallApplication then either queues a root
 * install, shows a one-time prompt about silent install, or opens the system installer. Root
 * installs run one at a time: InstallQueueRuannalbe polls the isQueueBusy flag, and
 * InstallListener clears it. The static maps and flags are shared across all calls. The shared
 * handler is created lazily on the calling thread, which therefore needs a Looper.
 */
package com.telmemex.assistant.mobile.market.util.android;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dynamic.plugin.PluginPendingIntentHelper;
import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.customdialog.SystemAlertDialog;
import com.telmemex.assistant.mobile.market.bean.DownLoadBean;
import com.telmemex.assistant.mobile.market.bean.InstalledAppBean;
import com.telmemex.assistant.mobile.market.bean.TNoupdate;
import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.download.NotificationHelper;
import com.telmemex.assistant.mobile.market.manage.MyIconLoader;
import com.telmemex.assistant.mobile.market.provider.ArchiveInfoProvider;
import com.telmemex.assistant.mobile.market.provider.SoftNoupdateProvider;
import com.telmemex.assistant.mobile.market.receiver.PackageChangeReceiver;
import com.telmemex.assistant.mobile.market.util.TheUtility;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @str应用工具类
 * @str应用有关：安装，启动，卸载
 * 
 */
public class ResourseApplyUtil
{
	private final static String TAG = "ResourceApplyUtility";
	
	/**
	 * Codes returned by getInstalledState. SOFT_NO_INSTALLED is also returned when the installed
	 * build is newer than the one given, or when the lookup fails.
	 */
	public static final int SOFT_NO_INSTALLED	 = -1;//系统未安装
	public static final int SOFT_INSTALLED 	     = 0;//当前版本已安装
	public static final int SOFT_INSTALLED_UPDATE = 1;//不是当前版本，大于已安装版本
	
	private static final String Drawable = null;
	/**
	 * Shared handler used to post the install runnables; each runnable also re-posts itself
	 * through it while it waits. It is created by doInstallApplication or addToInstallQueue,
	 * whichever runs first.
	 */
	private static Handler handler = null;
	
	/**
	 * Set while the silent-install prompt is open. SlientInstallRuannalbe re-posts itself every
	 * second until this clears, so only one prompt is shown at a time. It is cleared only by the
	 * prompt's two buttons.
	 */
	private static boolean isDialogShow  = false;
	/**
	 * True while a root install is running. Waiting InstallQueueRuannalbe instances poll it each
	 * second, so root installs never overlap. It is set in installPackageWithRoot and cleared only
	 * by InstallListener.
	 */
	private static boolean isQueueBusy   = false;
	
	/**
	 * Marker values stored per package in rootInstallCache; only INSTALLED_TYPE_ROOT is written
	 * here.
	 */
	public static String INSTALLED_TYPE_SYSTEM = "0";//0系统安装
	public static String INSTALLED_TYPE_ROOT   = "1";//1ROOT安装
	
	/**
	 * Maps package name to APK absolute path for root installs that are queued or running. An
	 * existing key makes addToInstallQueue drop later requests for that package, and
	 * InstallListener removes the key when the install ends.
	 */
	public static Map<String, String> installWithRootQueue = new HashMap<String, String>();
	
	/**
	 * Maps package name to the APK being installed. A later install of the same package overwrites
	 * the entry.
	 */
	private static Map<String, File> installList = new HashMap<String, File>();
	
	/**
	 * Packages whose silent uninstall is in progress. uninstallEx adds an entry when the user
	 * confirms, and uninstallSilence with a CallBack removes it on either outcome.
	 */
	private static Map<String,String> unInstallSilenceList = new HashMap<String, String>();
	
	/**
	 * Packages whose install went through the root path. InstallListener's constructor adds the
	 * entry, and only onFailed removes it.
	 */
	public static HashMap<String,String> rootInstallCache = new HashMap<String, String>();
	
	public static void addFileToInstallList(String packageName,File app) {
		installList.put(packageName, app);
	}
	
	public static void removeFileFromInstallList(String packageName) {
		installList.remove(packageName);
	}
	
	public static File getFileFromInstallList(String packageName) {
		return installList.get(packageName);
	}
	
	/**
	 * Returns the live map rather than a copy, so callers can both see and change the shared
	 * state.
	 */
	public static Map<String, String> getUnInstallSilenceList() {
		return unInstallSilenceList;
	}

	/**
	 * @param context
	 * @param pi
	 * @return
	 * @see 传入需要应用对象信息和包信息，返回安装状态
	 */
	public static int getInstalledState(Context context, PackageInfo pi)
	{
		// Compares the given build with the installed one. Example: given versionCode 12 and
		// installed 10 gives SOFT_INSTALLED_UPDATE; installed 12 gives SOFT_INSTALLED; installed
		// 15 gives SOFT_NO_INSTALLED. A package that is not installed throws and also gives
		// SOFT_NO_INSTALLED, so the initial value is always overwritten.
		int result = SOFT_INSTALLED_UPDATE;
		PackageManager pm = context.getPackageManager();
		try
		{
			PackageInfo packageInfo = pm.getPackageInfo(pi.packageName, PackageManager.GET_ACTIVITIES);
			if (pi.versionCode == packageInfo.versionCode)
			{
				result = SOFT_INSTALLED;
			} else if (pi.versionCode > packageInfo.versionCode)
			{
				result = SOFT_INSTALLED_UPDATE;
			} else
			{
				result = SOFT_NO_INSTALLED;
			}
		} catch (Exception e)
		{
			result = SOFT_NO_INSTALLED;
		}
		return result;
	}
	
	/**
	 * Returns null when the package is not installed or the lookup throws.
	 */
	public static PackageInfo getPackageInfo(Context context,String packageName){
		PackageManager pManager = context.getPackageManager();  
		PackageInfo pi = null;
		try {
			//只有安装过的程序才适用这个方法
			pi = pManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES); 
		} catch (Exception e) {
		}  
		return pi;
	}
	
	/**
	 * @param context
	 * @param packageName
	 * @return
	 * @see 根据应用的程序包名，判断应用是否已经安装
	 */
	public static boolean hasInstalled(Context context,String packageName){
		// Checks by package name only; any version counts, and a lookup exception leaves the
		// result false.
		boolean hasInstalled = false;
		PackageManager pManager = context.getPackageManager();  
		try {
			//只有安装过的程序才适用这个方法
			PackageInfo pi = pManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				hasInstalled = true;
			}
		} catch (Exception e) {
		}  
		return hasInstalled;
	}
	
	/**
	 * @param context
	 * @param packageName
	 * @param version
	 * @return
	 * @see 根据应用的程序包名和版本号，判断应用是否已经安装；版本号无法解析时只按包名判断
	 */
	public static boolean hasInstalled(Context context,String packageName,String version) {
		boolean hasInstalled = false;
		try {
			// A numeric string such as "37" checks for exactly versionCode 37. A non-numeric value
			// such as "1.2", or null, throws NumberFormatException and falls back to the name-only
			// check.
			int versionCode = Integer.parseInt(version);
			hasInstalled = hasInstalled(context, packageName, versionCode);
		}catch(NumberFormatException e) {
			hasInstalled = hasInstalled(context, packageName);
		}
		return hasInstalled;
	}

	/**
	 *@param context
	 *@param packageName
	 *@param version
	 *@return
	 *功能: 根据程序包名和版本号判断应用是否已经安装
	 */
	public static boolean hasInstalled(Context context, String packageName, int version)
	{
		boolean hasInstalled = false;
		try
		{
			PackageInfo info0 = context.getPackageManager().getPackageInfo(packageName, 
					PackageManager.GET_ACTIVITIES);
			// Requires exact versionCode equality, so both an older and a newer installed build
			// give false.
			if (info0 != null && info0.packageName.equals(packageName) && info0.versionCode == version)
			{
				hasInstalled = true;
			}
		} catch (Exception e)
		{
			hasInstalled = false;
		}
		return hasInstalled;
	}

	/**
	 * @param context
	 * @param packageName
	 * @return
	 * @see 根据应用的程序包名，在手机上查询对应程序的版本号
	 */
	public static int getInstalledVersionCode(Context context,String packageName){
		// Zero means not installed or lookup failed; callers cannot tell that apart from a real
		// versionCode of 0.
		int versionCode = 0;
		PackageManager pManager = context.getPackageManager();  
		try {
			PackageInfo pi = pManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				versionCode = pi.versionCode;
			}
		} catch (Exception e) {
		}  
		return versionCode;
	}
	
	/**
	 * @param context
	 * @param pi
	 * @return
	 * @see 传入应用的包信息对象，检查该版本是否已安装
	 */
	public static boolean hasInstalled(Context context,PackageInfo pi)
	{
		// True only when the installed versionCode equals pi's exactly; unlike getInstalledState
		// it does not report which one is newer. A null pi throws inside the try and gives false.
		boolean hasInstalled = false;
		PackageManager pm = context.getPackageManager();
		try
		{
			PackageInfo packageInfo = pm.getPackageInfo(pi.packageName, PackageManager.GET_ACTIVITIES);
			if (pi.versionCode == packageInfo.versionCode)
			{
				hasInstalled = true;
			}
		} catch (Exception e)
		{
		}
		return hasInstalled;
	}


	
	/**
	 * 从包名启动程序，只启动程序入口
	 * 
	 * @param packagename
	 *           
	 */
	public static boolean runApplication(Context context, String packagename)
	{
		// Scans every launcher activity on the phone instead of querying the package directly. It
		// starts the first activity whose package matches, then stops. The result is false when
		// nothing matches, or when anything throws, including a null packagename.
		boolean bIsFindPkg = false;
		PackageManager manager = context.getPackageManager();
		try
		{
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
			Iterator<ResolveInfo> it = apps.iterator();
			while (it.hasNext())
			{
				ResolveInfo ri = it.next();
				String p = ri.activityInfo.applicationInfo.packageName;
				if (packagename.equals(p))
				{
					ComponentName cn = new ComponentName(ri.activityInfo.applicationInfo.packageName,
							ri.activityInfo.name);

					mainIntent.setComponent(cn);
					// NEW_TASK is needed because the context may not be an Activity.
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mainIntent);
					bIsFindPkg = true;
					break;
				}
			}
		} catch (Exception e)
		{
			bIsFindPkg = false;
		}
		return bIsFindPkg;
	}

	/**
	 * @param context
	 * @param mainFile
	 * @param downLoadBean
	 */
	public static boolean installApplication(Context context,File mainFile,DownLoadBean downLoadBean) {
		// Three cases. An installed package is signature-checked first. An archive that cannot be
		// parsed goes straight to the system installer. A new package is installed directly. The
		// result is false when the archive could not be parsed or the signature check fails;
		// otherwise it is doInstallApplication's result, which is always true.
		boolean installed = false;
		
		PackageInfo packageInfo = ArchiveInfoProvider.getArchiveInfo(context, mainFile
				.getAbsolutePath());
		//已经安装过的包，安装前先检查签名
		if ( packageInfo != null && ResourseApplyUtil.hasInstalled(context, packageInfo.packageName)) {
			// On a mismatch, checkSigned shows its own dialog and returns false, so nothing is
			// installed here.
			if (checkSigned(context, mainFile.getAbsolutePath(), packageInfo, downLoadBean)) {
				installed = doInstallApplication(context, mainFile, packageInfo.packageName, downLoadBean);
			}
		}else if (packageInfo == null) {
			// With no parsed package name the root path cannot be used, so the file goes to the
			// system installer.
			installPackageBySystem(context, mainFile);
		}else{
			//没有安装过的包
			installed = doInstallApplication(context, mainFile, packageInfo.packageName, downLoadBean);
		}

		return installed;
	}
	
	public static boolean doInstallApplication(Context context, File mainFile,String packageName, DownLoadBean downloadSoft) {
		// Reads the legacy unknown-sources setting and turns it on while the install path is
		// chosen. The finally block writes the original value back, even if that value was null.
		String token = Settings.System.getString(context.getContentResolver(), "install_non_market_apps");
		if (!"1".equals(token))
		{
			Settings.System.putString(context.getContentResolver(), "install_non_market_apps", "1");
		}
		if(handler == null) {
			handler = new Handler();
		}
		try {
			// Recorded before any branch, so getFileFromInstallList can find the file by package
			// name whichever path is taken.
			addFileToInstallList(packageName,mainFile);
			// The market's own package never takes the root path; it always uses the system
			// installer.
			if (RootUtil.isPhoneRoot() && !packageName.equals(context.getPackageName()))
			{
				//如果自动安装
				if(PreferenceUtil.getBoolean(context, "SLIENT_INSTALL", RootUtil.isExeRoot())) {
					addToInstallQueue(context, mainFile, packageName, downloadSoft);
				}else {
					//如果未设置不再提醒且不在后台运行，则拉起自动安装提醒界面
					if(!PreferenceUtil.getBoolean(context, "SLIENT_INSTALL_NOT_REMIND") 
							&& !DownloadMgr.isInBackground()) {
						// Posted instead of called, so the dialog is built on the handler's thread
						// and waits while another prompt is open.
						handler.post(new SlientInstallRuannalbe(context, mainFile, packageName, downloadSoft));
					}else {
						installPackageBySystem(context, mainFile);
					}
				}
			}else {
				installPackageBySystem(context, mainFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			// The setting is restored only if it was changed above.
			if (!"1".equals(token))
			{
				Settings.System.putString(context.getContentResolver(), "install_non_market_apps", token);
			}
		}
		// Returns true whichever path ran, even after an exception.
		return true;
	}
	
	/**
	 * @param context
	 * @param filePath
	 * @param packageInfo
	 * @param downLoadBean 
	 * @return
	 * 功能: 安装前签名判断
	 */
	private static boolean checkSigned(final Context context,final String filePath, final PackageInfo packageInfo, 
			final DownLoadBean downLoadBean) {
		// True only when the APK's signature matches the installed app's. If a system-partition
		// app does not match, the update is recorded as ignored and an information dialog is
		// shown. Any other mismatch offers to uninstall; a handler then reinstalls once the
		// removal broadcast arrives.
		boolean result = false;
		try {
			File mainFile = new File(filePath);
			SignedReader signedReader = new SignedReader();
			final String packageName = packageInfo.packageName;
			// Throws if the package is not installed; that is caught below and gives false.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
			boolean canInstall = signedReader.compareSigned(context, packageName, filePath);
			//签名一致
			if (canInstall) {
				result = true;
			} else if (appInfo.sourceDir. startsWith("/system/")) {//系统
				
				String versionName = packageInfo.versionName;
				
				SoftNoupdateProvider softNoupdateBD = SoftNoupdateProvider.getInstancee(context);
				TNoupdate tNoupdate = new TNoupdate();
				tNoupdate.setPackageName(packageName);
				tNoupdate.setVersionName(versionName);
				
				// The in-memory installed-app entry is flagged and saved, and event 5 is fired,
				// only when the insert stored a row.
				if (softNoupdateBD.insert(tNoupdate)> 0) {
					Map<String, InstalledAppBean> installApps = InstalledAppUpdate.getMap();
					if (installApps.containsKey(packageInfo.packageName)) {
						installApps.get(packageInfo.packageName).ignore = true;
						InstalledAppUpdate.dataToFile(context);
					}
					SystemEvent.fireEvent(5);
				}
				Dialog dialog = new SystemAlertDialog.Builder(context)
						.setTitle(R.string.market_common_prompt)
						.setMessage(R.string.market_system_signed_defferent)
						.setPositiveButton(R.string.market_common_confirm, null).create();
				// TYPE_SYSTEM_ALERT lets the dialog show from a non-Activity context; the platform
				// requires the system-alert-window permission for it.
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();
			} else {

				final Dialog dialog = new SystemAlertDialog.Builder(context)
						.setTitle(R.string.market_common_prompt)
						.setMessage(R.string.market_signed_defferent)
						.setPositiveButton(R.string.market_common_buttom_uninstall, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									try {
										// Sets the mShowing field declared on the dialog's
										// superclass through reflection. Any failure is only
										// logged, and dismiss still runs.
										Field field0 = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										field0.setAccessible(true);
										field0.set(dialog, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (dialog != null) {
										dialog.dismiss();
									}
									// Uninstalls by archive path; uninstallApplication re-reads
									// the package name from the file.
									uninstallApplication(context, filePath);
								}
							})
						.setNegativeButton(R.string.market_common_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

										try {
											Field field0 = dialog.getClass().getSuperclass()
													.getDeclaredField("mShowing");
											field0.setAccessible(true);
											field0.set(dialog, true);
										} catch (Exception e) {
											e.printStackTrace();
										}

										if (dialog != null) {
											dialog.dismiss();
										}

									}
								}).create();
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				// Created on the calling thread. PackageChangeReceiver delivers broadcast action
				// strings to it, keyed by package name.
				Handler packageHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						String action = (String) msg.obj;
						// Only a removal reinstalls the same file. By then checkSigned has already
						// returned false, and the result of the reinstall is discarded.
						if(Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
							try {
								Field field0 = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field0.setAccessible(true);
								field0.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							doInstallApplication(context, new File(filePath), packageName, downLoadBean);
						}
					}
				};
				// Registered before show, so a removal while the dialog is open is seen. The
				// dismiss listener set below unregisters it, including when this handler dismisses
				// the dialog itself.
				PackageChangeReceiver.addHandler(packageName, packageHandler);
				dialog.show();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						PackageChangeReceiver.removeHandler(packageName);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * @param context
	 * @param packageName
	 * @see  传入应用包名，返回启动该应用程序的Intent
	 */
	@SuppressWarnings("unused")
	private static Intent openApp(Context context,String packageName) {
		// Returns an explicit launcher intent for the first launcher activity of the package, or
		// null when it has none.
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;;
		try {
			pi = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
		Intent resolveIntent = new Intent("android.intent.action.MAIN", null);
		resolveIntent.addCategory("android.intent.category.LAUNCHER");
		// setPackage limits the query to this package, so the iterator yields only its own
		// launcher activities.
		resolveIntent.setPackage(packageName);
		List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
		Iterator<ResolveInfo> it = apps.iterator();
		ResolveInfo ri = null;
		Intent intent = null;
		if(it.hasNext()){
			ri = it.next();
			if(ri != null ){
				String className = ri.activityInfo.name;
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);

				ComponentName cn = new ComponentName(packageName, className);

				intent.setComponent(cn);
			}
		}
		
		return intent;	
	}
	
	/**
	 * @param notification
	 * @param vg
	 * @param drawable
	 * @return
	 * 功能: 设置Notification的图标
	 */
	@SuppressWarnings("deprecation")
	private static boolean setNotificationImage(Notification notification, ViewGroup vg, Drawable drawable) {
		// Depth-first search of the inflated view tree for the first ImageView. Its id is used to
		// set the icon bitmap on the notification's remote views. It returns true as soon as one
		// is found, which stops the search at every level.
		boolean result = false;
		for (int i = 0; i < vg.getChildCount(); i++) {
			if (vg.getChildAt(i) instanceof ImageView) {
				notification.contentView.setImageViewBitmap(
						((ImageView) vg.getChildAt(i)).getId(), MyIconLoader.drawableToBitmap(drawable));
				result = true;
				break;
			} else if (vg.getChildAt(i) instanceof ViewGroup) {
				result = setNotificationImage(notification, (ViewGroup) vg.getChildAt(i), drawable);
				if (result) {
					break;
				}
			}
		}
		return result;
	}
	
	
	/**
	 * @param context
	 * @param pkgName
	 * 功能: 程序安装完成后的Notification提醒
	 */
	public static void notifyInstallFinish(Context context, String pkgName) {
		
		// Does nothing when notifications are suppressed or the package cannot be found.
		if (!NotificationHelper.suppressed) {
			PackageManager pkgManager = context.getPackageManager();
			ApplicationInfo applicationInfo = null;
			try {
				applicationInfo = pkgManager.getApplicationInfo(pkgName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (applicationInfo != null) {
				CharSequence title = pkgManager.getApplicationLabel(applicationInfo);
				Drawable logoDrawable = pkgManager.getApplicationIcon(applicationInfo);
				NotificationManager mNM = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// The notify id is the label's hashCode, so two apps with the same label replace
				// each other's notification.
				Notification notification = new Notification(R.drawable.market_background_view_rounded_middle, title,
						System.currentTimeMillis());
				notification.flags = Notification.FLAG_AUTO_CANCEL;// 用户点击以后，状态栏自动消失
				
				PendingIntent pi = null;
				
				// A null launch intent falls back to a PendingIntent for an empty Intent under a
				// different request code.
				Intent intent = openApp(context, pkgName);
				
				try {
					if(intent != null) {
						pi = PluginPendingIntentHelper.getActivity(context, 1004, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					}else {
						pi = PluginPendingIntentHelper.getActivity(context, 1005, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					// If the PendingIntent cannot be made, no notification is posted.
					return;
				}
				notification.contentIntent = pi;
				notification.tickerText = title.toString() + context.getText(R.string.market_finish_install);
				notification.contentView = new Notification.Builder(context).setContentTitle(title).setContentText(context.getText(R.string.market_finish_install)).setContentIntent(pi).createContentView();
				
				if (logoDrawable != null) {
					LinearLayout logoLayout = new LinearLayout(context);
					// Inflates the remote views into a throwaway layout only to find the ImageView
					// ids in it.
					ViewGroup temp = (ViewGroup) notification.contentView.apply(context, logoLayout);
					setNotificationImage(notification, temp, logoDrawable);
				}
				try {
					mNM.notify(title.hashCode(), notification);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * @param mainFile
	 * 功能 : 自动安装提示对话框
	 */
	private static void installPackageSlient(final Context context, final File mainFile, 
			final String packageName,final DownLoadBean downloadSoft) {
		// Builds a prompt asking whether to install silently, with a "don't remind" checkbox.
		// Confirm turns silent install on and queues the root install. Cancel turns it off and
		// opens the system installer. Both save the checkbox state. The dialog cannot be
		// cancelled, so one of the two buttons always clears isDialogShow.
		isDialogShow = true;
		
		//装配主布局
		final LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mainLayout.setPadding(10, 0, 10, 0);
		
		//装配内容视图
		TextView contentView = new TextView(context);
		contentView.setText(R.string.market_install_slient_tip_content);
		contentView.setTextColor(context.getResources().getColor(R.color.market_text_appearance_h1));
		contentView.setTextSize(18);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mainLayout.addView(contentView);
		
		//装配不再提醒的checkbox的父布局
		LinearLayout hiddenRemindLayout = new LinearLayout(context);
		hiddenRemindLayout.setOrientation(LinearLayout.HORIZONTAL);
		hiddenRemindLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		//装配不再提醒的checkbox
		final CheckBox selectedView = new CheckBox(context);
		selectedView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Checked by default, so pressing either button without unchecking it stops future
		// prompts.
		selectedView.setChecked(true);
		hiddenRemindLayout.addView(selectedView);
		
		//装配不再提醒的文字
		TextView textView  = new TextView(context);
		textView.setText(R.string.market_tip_not_remind);
		textView.setTextColor(context.getResources().getColor(R.color.market_text_appearance_h1));
		textView.setTextSize(18);
		textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		hiddenRemindLayout.addView(textView);
		mainLayout.addView(hiddenRemindLayout);
		
		final Dialog dialog = new SystemAlertDialog.Builder(context)
				.setTitle(R.string.market_notify_save_flow_mode_title)
				.setView(mainLayout)
				.setCancelable(false)
				.setPositiveButton(R.string.market_common_confirm,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PreferenceUtil.putBoolean(context, "SLIENT_INSTALL", true);
						PreferenceUtil.putBoolean(context, "SLIENT_INSTALL_NOT_REMIND", selectedView.isChecked());
						addToInstallQueue(context, mainFile, packageName, downloadSoft);
						isDialogShow = false;
					}
				})
				.setNegativeButton(R.string.market_common_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						PreferenceUtil.putBoolean(context, "SLIENT_INSTALL", false);
						PreferenceUtil.putBoolean(context, "SLIENT_INSTALL_NOT_REMIND", selectedView.isChecked());
						installPackageBySystem(context, mainFile);
						isDialogShow = false;
					}
				}).create();
		
		//设置确认对话框的出现
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
	
	/**
	 * @see 通过系统安装应用
	 */
	private static void installPackageBySystem(Context context, File mainFile) {
		// Opens the system installer through a VIEW intent with a file URI and the APK MIME type.
		// Any failure shows an install-failed tip.
		try {
			Uri uri = Uri.fromFile(mainFile);
			Intent localIntent = new Intent("android.intent.action.VIEW");
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			localIntent.setDataAndType(uri,"application/vnd.android.package-archive");
			context.startActivity(localIntent);
		} catch (Exception e) {
			e.printStackTrace();
			TheUtility.showDownloadTip(context, context.getString(R.string.market_app_install_fail));
		}
	}
	
	/**
	 * @param context
	 * @param filePath
	 * @see 传入安装包路径，卸载该安装包对应的已安装应用
	 */
	public static void uninstallApplication(Context context, String filePath) {
		
		// The package name comes from the archive. An unreadable archive, a null name or the name
		// "android" only shows a wrong-format toast.
		PackageInfo pi = ArchiveInfoProvider.getArchiveInfo(context, filePath);
		if(pi == null || pi.packageName == null
				|| pi.packageName.equals("android")){
			Toast.makeText(context, context.getResources().getString(R.string.market_common_error_fileFormatWrong),
					Toast.LENGTH_LONG).show();
		}else{
			try {
				Uri packageUri = Uri.fromParts("package", pi.packageName, null);
				Intent it = new Intent(Intent.ACTION_DELETE, packageUri);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it); 
			} catch (Exception e) {
				e.printStackTrace();
				TheUtility.showDownloadTip(context, context.getString(R.string.market_app_uninstall_fail));
			}
		}
	}
	
	/**
	 * @see 传入需要卸载的应用的程序包名，完成应用的卸载
	 */
	public static void uninstall(Context context,String pkgName) {
		try {
			// The package name is concatenated into the URI as given, without validation.
			Uri packageURI = Uri.parse("package:" + pkgName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
			uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(uninstallIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param context
	 * @param pkgName
	 * @param name
	 * @see 增强卸载接口，增加卸载过程中的提醒
	 */
	public static void uninstallEx(final Context context, final String pkgName, String name
			, final CallBack callBack) {
		// On a rooted phone, a confirm dialog leads to a silent uninstall and calls the CallBack,
		// which must not be null on this path. Otherwise it opens the system uninstall screen and
		// calls no callback.
		String tip = context.getResources().getString(R.string.market_soft_silence_uninstall_msg, name);
		if(RootUtil.isPhoneRoot()) {
			new SystemAlertDialog.Builder(context).setInverseBackgroundForced(true)
				.setTitle(R.string.market_notify_save_flow_mode_title)
				.setMessage(tip)
				.setCancelable(false)
				.setPositiveButton(R.string.market_common_confirm, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	callBack.OnStartUninstall(pkgName);
	                	// Marked before uninstallSilence starts, so observers see it as in
	                	// progress; the listener removes it on either outcome.
	                	unInstallSilenceList.put(pkgName, pkgName);
	                	dialog.dismiss();
	                	uninstallSilence(context,pkgName,callBack);
					}
				})
				.setNegativeButton(R.string.market_common_cancel,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							callBack.OnCancelUninstall(pkgName);
							dialog.dismiss();
						}
				}).create().show();
		}else{
			uninstall(context,pkgName);
		}
	}
	
	/**
	 * @param context
	 * @param pkgName
	 * @param callBack
	 * @see 静默卸载应用，失败时转为系统卸载
	 */
	public static void uninstallSilence(final Context context, final String pkgName
			, final CallBack callBack) {
		// On success, it reports through the callback and clears tracking. It also removes the app
		// from the installed list and the no-update table, then fires event 2 with the package
		// name. On failure, it reports, clears tracking and opens the system uninstall screen.
		PackageUtil pu = new PackageUtil(context);
		pu.removePackage(pkgName, new PackageUtil.PackageOperationListener() {
					@Override
					public void onSuccess() {
						if(callBack != null) {
							callBack.OnFinishUninstall(pkgName);
						}
						unInstallSilenceList.remove(pkgName);
						SoftUtil.removeInstallApp(pkgName, context);
						SoftNoupdateProvider.getInstancee(context).delete(pkgName);
						SystemEvent.EventType2Data data = new SystemEvent.EventType2Data();
						data.packageName = pkgName;
						SystemEvent.fireEvent(2,data);
					}
					@Override
					public void onFailed(boolean noRoot, String errorMsg) {
						if(callBack != null) {
							callBack.OnFailUninstall(pkgName);
						}
						unInstallSilenceList.remove(pkgName);
						uninstall(context, pkgName);
					}
		});
	}
	
	/**
	 * @param context
	 * @param pkgName
	 * @param tv
	 * @see 静默卸载应用，完成后恢复卸载按钮，失败时转为系统卸载
	 */
	public static void uninstallSilence(final Context context, final String pkgName
			, final TextView tv) {
		// Re-enables the button text view on both outcomes. This variant does not touch
		// unInstallSilenceList.
		PackageUtil pu = new PackageUtil(context);
		pu.removePackage(pkgName, new PackageUtil.PackageOperationListener() {
					@Override
					public void onSuccess() {
						tv.setText(R.string.market_common_buttom_uninstall);
						tv.setClickable(true);
						tv.setEnabled(true);
						SoftUtil.removeInstallApp(pkgName, context);
						SoftNoupdateProvider.getInstancee(context).delete(pkgName);
						SystemEvent.EventType2Data data = new SystemEvent.EventType2Data();
						data.packageName = pkgName;
						SystemEvent.fireEvent(2,data);
					}
					@Override
					public void onFailed(boolean noRoot, String errorMsg) {
						tv.setText(R.string.market_common_buttom_uninstall);
						tv.setClickable(true);
						tv.setEnabled(true);
						uninstall(context, pkgName);
					}
		});
	}
	
	/**
	 * @param context
	 * 功能: 判断守护机是否存在
	 */
	public static boolean queryDaemonInstalled(Context context) {
		boolean result = false;
		String action = "android.intent.action.LAUNCH_CONFIG"; 
		// True when TelephoneUtil finds a receiver for this action.
		result = TelephoneUtil.queryBroadcastReceiver(context, action);
		return result;
	}
	
	/**
	 * @param context
	 * @see 启动守护
	 */
	public static void startDaemon(Context context) {
		// Searches all ACTION_MAIN activities, with no launcher category filter, for this fixed
		// package, and starts every match with the same reused intent. Exceptions are ignored.
		String packageName = "com.nd.assistance";
		PackageManager pm = context.getPackageManager();
		try
		{
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
			for(ResolveInfo info:apps)
			{
				String p = info.activityInfo.applicationInfo.packageName;
				if(packageName.equals(p))
				{
					ComponentName cn = new ComponentName(info.activityInfo.applicationInfo.packageName,
							info.activityInfo.name);
					
					mainIntent.setComponent(cn);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mainIntent);
				}
			}
			
		} catch (Exception e)
		{
		}	
	}
	
	/**
	 * @param context
	 * @param mainFile
	 * @param packageName
	 * @param downloadSoft
	 * 功能: 将安装应用挂入队列
	 */
	public static synchronized void addToInstallQueue(Context context,File mainFile, String packageName
			, DownLoadBean downloadSoft) {
		// Synchronized so that check-then-put on the queue map is atomic. A package already queued
		// or installing is dropped, even if the file differs. Event 4 fires only when an entry is
		// added.
		try {
			if(!installWithRootQueue.keySet().contains(packageName)) {
				installWithRootQueue.put(packageName, mainFile.getAbsolutePath());
				SystemEvent.EventType4Data data = new SystemEvent.EventType4Data();
				data.packageName = packageName;
				SystemEvent.fireEvent(4,data);
				if(handler == null) {
					handler = new Handler();
				}
				// The posted runnable waits until isQueueBusy clears before it starts the install.
				handler.post(new InstallQueueRuannalbe(context, mainFile, packageName, downloadSoft));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param context
	 * @param mainFile
	 * @param packageName
	 * 功能:根据系统配置项的不同采用ROOT方式安装应用
	 */
	private static void installPackageWithRoot(Context context,File mainFile,
			String packageName, DownLoadBean downloadSoft){
		// Marks the queue busy before starting. Only InstallListener clears it, so the queue stays
		// blocked until the listener reports.
		isQueueBusy = true;
		PackageUtil pu = new PackageUtil(context);
		String filePath = mainFile.getAbsolutePath();
		// The last argument says whether to delete the APK after install, read from preferences
		// with a default.
		pu.installPackage(filePath, packageName
				, new InstallListener(context, filePath, packageName,downloadSoft), 
				PreferenceUtil.getBoolean(context, "DELETE_AFTER_INSTALLED"
						, PreferenceUtil.DEFAULT_DELETE_AFTER_INSTALLED));
	}
	
	/**
	 * @param context
	 * @param file
	 * 功能: 空间不足时提示
	 */
	public static void noSpaceErrorOperate(final Context context, final String file) {
		// Offers three choices: open the settings app's application manager, try the system
		// installer anyway, or cancel. Each button also sets the dialog's mShowing field through
		// reflection, with failures only logged.
		Dialog alertDialog = new SystemAlertDialog.Builder(context)
				.setTitle(R.string.market_common_prompt) 
				.setMessage(R.string.market_install_no_space)
				.setPositiveButton(R.string.market_manager_space,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton){
								
								try {
									dialog.dismiss();
									
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_MAIN);
									// An explicit component in the settings app; if it cannot be
									// started, the error is only logged.
									intent.setClassName("com.android.settings",
											"com.android.settings.ManageApplications");
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								
								
								Field field0;
								try {
									field0 = dialog.getClass().getSuperclass()
											.getDeclaredField("mShowing");
									field0.setAccessible(true);
									field0.set(dialog, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						}).setNeutralButton(R.string.market_apk_error_try_install,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								installPackageBySystem(context, new File(file));
								Field field0;
								try {
									dialog.dismiss();
									field0 = dialog.getClass().getSuperclass()
											.getDeclaredField("mShowing");
									field0.setAccessible(true);
									field0.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						})
				.setNegativeButton(R.string.market_common_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Field field0;
								try {
									dialog.dismiss();
									field0 = dialog.getClass().getSuperclass()
											.getDeclaredField("mShowing");
									field0.setAccessible(true);
									field0.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						}).create();

		alertDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alertDialog.show();
	}
	
	/**
	 * uninstallEx calls OnStartUninstall or OnCancelUninstall. uninstallSilence calls
	 * OnFinishUninstall or OnFailUninstall.
	 */
	public static interface CallBack {
		public void OnStartUninstall(String pkgName);
		public void OnFailUninstall(String pkgName);
		public void OnFinishUninstall(String pkgName);
		public void OnCancelUninstall(String pkgName);
	}
	
	
	/**
	 * Defers one prompt until no other prompt is open, retrying every second. installPackageSlient
	 * sets isDialogShow synchronously on the same handler thread, so two queued prompts cannot
	 * both pass the check.
	 */
	static class SlientInstallRuannalbe implements Runnable {

		private Context mContext;
		private File    mFile;
		private String  mPackageName;
		private DownLoadBean mBean;
		
		public SlientInstallRuannalbe(Context context,File file,String packageName,DownLoadBean bean) {
			mContext = context;
			mFile = file;
			mPackageName = packageName;
			mBean = bean;
		}
	
		@Override
		public void run() {
			if(isDialogShow) {
				handler.postDelayed(this, 1000);
			}else {
				installPackageSlient(mContext, mFile, mPackageName,mBean);
			}
		}
		
	}
	
	/**
	 * Starts one root install once the queue is idle, otherwise re-posts itself every second.
	 * After the flag clears, whichever waiting runnable runs first starts next.
	 */
	private static class InstallQueueRuannalbe implements Runnable {

		private Context mContext;
		private File    mFile;
		private String  mPackageName;
		private DownLoadBean mBean;
		
		public InstallQueueRuannalbe(Context context,File file,String packageName,DownLoadBean bean) {
			mContext = context;
			mFile = file;
			mPackageName = packageName;
			mBean = bean;
		}

		@Override
		public void run() {
			if(isQueueBusy) {
				handler.postDelayed(this, 1000);
				return;
			}else {
				installPackageWithRoot(mContext, mFile, mPackageName,mBean);
			}
		}
	}
	
	/**
	 * One instance per root install. It clears the busy flag and the queue entry on both outcomes
	 * and fires event 4 for the package.
	 */
	private static class InstallListener implements PackageUtil.PackageOperationListener {

		private Context  mContext;
		private File     mFile;
		private String   mPackageName;
		private DownLoadBean mBean;
		
		public InstallListener(Context context,String path,String packageName
				,DownLoadBean bean) {
			mFile = new File(path);
			mContext = context;
			mPackageName = packageName;
			mBean = bean;
			rootInstallCache.put(packageName, INSTALLED_TYPE_ROOT);
		}
		
		@Override
		public void onSuccess() {
			// Cleared first, so the next waiting runnable can start while the notification is
			// posted.
			isQueueBusy = false;
			installWithRootQueue.remove(mPackageName);
			SystemEvent.EventType4Data data = new SystemEvent.EventType4Data();
			data.packageName = mPackageName;
			if(mPackageName != null) {
				notifyInstallFinish(mContext, mPackageName);
			}
			SystemEvent.fireEvent(4,data);
		}

		@Override
		public void onFailed(boolean noRoot,String errorMsg) {
			//先清除队列添加的标志然后才是将队列标志重置，这样 就可以保证队列处于激活状态
			installWithRootQueue.remove(mPackageName);
			isQueueBusy = false;
			// With no root access, silent install is turned off and the user is told. Other
			// failures upload an error report when a download bean is present.
			if(noRoot) {
				PreferenceUtil.putBoolean(mContext, "SLIENT_INSTALL", false);
				TipUtil.showTip(mContext, R.string.market_install_with_root);
			}else {
				if(mBean != null) {
					PdStatisticsUtil.uploadIntalledError(mContext, mBean, errorMsg);
				}
			}
			rootInstallCache.remove(mPackageName);
			SystemEvent.EventType4Data data = new SystemEvent.EventType4Data();
			data.packageName = mPackageName;
			SystemEvent.fireEvent(4,data);
			// An exact match on the insufficient-storage message shows the space dialog; any other
			// failure falls back to the system installer with the same file.
			if (errorMsg.equals("Failure [INSTALL_FAILED_INSUFFICIENT_STORAGE]")) {
				noSpaceErrorOperate(mContext, mFile.getAbsolutePath());
			} else {
				installPackageBySystem(mContext, mFile);
			}
		}
	}
}
