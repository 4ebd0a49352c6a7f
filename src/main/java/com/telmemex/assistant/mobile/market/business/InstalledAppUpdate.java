/*
 * Keeps an insertion-ordered map from package name to update info for installed apps. It fills the
 * map by posting each installed package's name, version and MD5 to an update service, and saves it
 * to a private file with Java serialization. updateSync clears the map and file, runs requestData
 * on a background thread, then runs postExecute on the main thread. postExecute marks skipped
 * versions as ignored, saves the file, and either broadcasts a count of updatable packages or
 * fires event 5 and posts a notification. Entries flagged ignore stay in the map but are left out
 * of getSize and the notification text.
 */
package com.telmemex.assistant.mobile.market.business;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.android.dynamic.plugin.PluginPendingIntentHelper;
import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.InstalledAppBean;
import com.telmemex.assistant.mobile.market.bean.TNoupdate;
import com.telmemex.assistant.mobile.market.data.MarketSetting;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.data.SystemVal;
import com.telmemex.assistant.mobile.market.manage.SoftUpgradedActivity;
import com.telmemex.assistant.mobile.market.provider.InstalledMd5Provider;
import com.telmemex.assistant.mobile.market.provider.SoftNoupdateProvider;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.StringUtil;
import com.telmemex.assistant.mobile.market.util.android.PreferenceUtil;
import com.telmemex.assistant.mobile.market.util.android.SoftUtil;
import com.telmemex.assistant.mobile.market.util.net.JSONUtil;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已安装应用更新
 */
public class InstalledAppUpdate {
	protected static String tag = InstalledAppUpdate.class.getSimpleName();
	/**
	 * Passed to JSONUtil.getCommonUrlParam when building both update service URLs.
	 */
	public static int act = 208;
	/**
	 * The LinkedHashMap keeps the order requestData inserts in, so entries with the largest
	 * incremental saving come first; the wrapper guards single calls made from the worker and main
	 * threads.
	 */
	protected static Map<String, InstalledAppBean> map = Collections.synchronizedMap(new LinkedHashMap<String, InstalledAppBean>());

	/**
	 * When true, postExecute broadcasts the update list instead of posting a notification.
	 */
	private static boolean mSendUpdateInfo;
	private static final String GETUPDATEACTION = "com.telmemex.assistant.mobile.market.business.getUpdateBean";

	public static void setmSendUpdateInfo(boolean sendUpdateInfo) {
		mSendUpdateInfo = sendUpdateInfo;
	}

	public static Map<String, InstalledAppBean> getMap() {
		return map;
	}

	/**
	 * Counts only entries not flagged ignore; an empty map gives 0, and postExecute then does
	 * nothing.
	 */
	public static int getSize() {
		int count = 0;
		for (Map.Entry<String, InstalledAppBean> entry : map.entrySet()) {
			if (!entry.getValue().ignore)
				count++;
		}
		return count;
	}

	/**
	 * Name in the app's private files directory, shared by dataToFile, deleteFile and
	 * getDataFromFile.
	 */
	static String file_name = "update_info";

	/**
	 * Serializes the whole map object; the stream is closed in finally, and failures are only
	 * printed, so the file can be left holding older data.
	 */
	public static void dataToFile(Context ctx) {
		LogUtil.d(tag, "add data file:" + file_name);
		try {
			FileOutputStream output = ctx.openFileOutput(file_name, Context.MODE_PRIVATE);// 打开文件输出流
			try {
				ObjectOutputStream oos = new ObjectOutputStream(output);// 打开对象输出流
				oos.writeObject(map);
				oos.flush();
			} finally {
				output.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Together with map.clear in updateSync, this means getDataFromFile finds nothing until
	 * postExecute saves new results.
	 */
	static void deleteFile(Context ctx) {
		File f = ctx.getFileStreamPath(file_name);
		if (f.exists()) {
			LogUtil.d(tag, "delete data file:" + file_name);
			f.delete();
		}
	}

	/**
	 * Replaces the map reference with the deserialized object when the file exists; with no file
	 * or a read error the current map is kept.
	 */
	@SuppressWarnings("unchecked")
	public static void getDataFromFile(Context ctx) {
		try {
			File f = ctx.getFileStreamPath(file_name);
			if (f.exists()) {
				FileInputStream input = ctx.openFileInput(file_name);
				try {
					ObjectInputStream ois = new ObjectInputStream(input);

					map = (Map<String, InstalledAppBean>) ois.readObject();
				} finally {
					input.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only for a listed package whose incSize is non-empty and not "0", the same test
	 * requestData uses to put an entry among the incremental ones.
	 */
	public static boolean canSmartUpgrade(String packageName) {
		if (map.containsKey(packageName)) {
			String incSize = map.get(packageName).incSize;
			if (!TextUtils.isEmpty(incSize) && !incSize.equals("0"))
				return true;
		}
		return false;
	}

	/**
	 * Removes the entry under the map's lock, then fires event 5 and rewrites the file; an unknown
	 * package changes nothing. pkgName must be non-null.
	 */
	public static void deleteApk(Context ctx, String pkgName) {
		synchronized (map) {
			for (Iterator<Map.Entry<String, InstalledAppBean>> iterator = map.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, InstalledAppBean> entry = iterator.next();
				String pkg = entry.getKey();
				if (pkgName.equals(pkg)) {
					iterator.remove();
					map.remove(pkg);
					SystemEvent.fireEvent(5);
					dataToFile(ctx);// 刷新文件
					break;
				}
			}
		}
	}

	/**
	 * Flags the entry instead of removing it, so it drops out of getSize but stays in the map;
	 * saves and fires event 5 only when the package is present.
	 */
	public static void ignoreApp(Context ctx, String pkg) {
		if (map.containsKey(pkg)) {
			InstalledAppBean info = map.get(pkg);
			info.ignore = true;
			dataToFile(ctx);
			SystemEvent.fireEvent(5);
		}
	}

	/**
	 * An entry is ignored only when its versionName equals the record's exactly, e.g. a record for
	 * "2.1" hides an offered "2.1" but not "2.2". Records with null or empty package names are
	 * skipped. Nothing is saved here; postExecute saves right after.
	 */
	protected static void deleteNoUpdate(Context ctx) {
		SoftNoupdateProvider ts = SoftNoupdateProvider.getInstancee(ctx);
		List<TNoupdate> tList = ts.findAllRecord();
		if (tList != null && tList.size() > 0) {
			Iterator<TNoupdate> it = tList.iterator();
			while (it.hasNext()) {
				TNoupdate t = it.next();
				String packageName = t.getPackageName();
				String versionName = t.getVersionName();
				if (packageName == null || packageName.equals(""))
					continue;
				if (map.containsKey(packageName)) {
					InstalledAppBean noUpdateApp = map.get(packageName);
					String version = noUpdateApp.versionName;
					if (version != null && version.equals(versionName)) {
						noUpdateApp.ignore = true;
					}
				}
			}
		}
	}

	public static void update(final Context ctx) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare throws if the thread already has a Looper, so it is called only
				// when none exists.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				updateSync(ctx, true);
			}
		}, "udpate info").start();
	}

	/**
	 * Always passes true, so the MD5s are requested with the force flag.
	 */
	public static void updateSync(Context ctx) {
		updateSync(ctx, true);
	}

	private static void updateSync(final Context ctx, boolean flag) {
		// Null when no installed apps are listed, and then nothing is cleared or requested.
		final String urlParam = makeUrlParam(ctx, flag);

		if (urlParam != null) {
			LogUtil.d(tag, "update data:" + urlParam);

			String isChange = "&ischanged=";
			// The hash of the whole parameter string is compared with the one saved by the last
			// request to tell the server whether the installed set changed. The first run compares
			// against the default -1, so it normally sends true and stores the new hash.
			int hashCode = urlParam.hashCode();
			int tempCode = PreferenceUtil.getInteger(ctx, "KEY_SOFT_UPDATE_HASHCODE", -1);
			if (tempCode == hashCode) {
				isChange += "false";
			} else {
				PreferenceUtil.putInteger(ctx, "KEY_SOFT_UPDATE_HASHCODE", hashCode);
				isChange += "true";
			}

			final String url = SystemConst.APP_UPDATE_URL + "/service.ashx?" + JSONUtil.getCommonUrlParam(act) + isChange + "&increment=2&iv=7" + "&proj=" + 5300;

			// From here until requestData refills the map on the worker thread, getSize returns 0
			// and the file is gone.
			map.clear();
			deleteFile(ctx);
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					// The return value is unused; results reach postExecute only through the
					// shared map.
					requestData(ctx, urlParam, url);
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					postExecute(ctx);
				}
			}.execute();
		}
	}

	public interface OnQueryHasSmartUpdateListener {
		public void onFinish(String result);
	}

	/**
	 * Hands the listener the first result's incSize on the main thread, or "0" when the request or
	 * parsing fails or there is no result. Unlike updateSync, ischanged is always true and no
	 * saved hash is touched.
	 */
	public static void queryHasSmartUpdate(final Context ctx, final String packageName, final OnQueryHasSmartUpdateListener listener) {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "0";
				try {
					String urlParam = makeUrlParam(ctx, packageName);
					if (urlParam == null)
						return result;

					String url = SystemConst.APP_UPDATE_URL + "/service.ashx?" + JSONUtil.getCommonUrlParam(act) + "&ischanged=true&iv=7" + "&increment=2&proj=" + 5300;

					String postParam = "installedSofts=" + urlParam;
					JSONObject json = JSONUtil.loadJSONByPost(ctx, url, postParam);
					if (json != null) {
						JSONArray array = json.getJSONArray("Result");
						if (array != null && array.length() != 0) {
							result = array.getJSONObject(0).optString("incSize");
							if (result == null)
								result = "0";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (listener != null)
					listener.onFinish(result);
			}
		}.execute();
	}

	/**
	 * If the package lookup fails, the defaults versionCode 1 and versionName "" are sent; a null
	 * versionName is appended as the text "null". Example: "pkg,12,1.0,md5" after the trailing ";"
	 * is cut.
	 */
	private static String makeUrlParam(final Context ctx, final String packageName) {
		int versionCode = 1;
		String versionName = "";

		PackageManager packageManager = ctx.getPackageManager();
		try {
			PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if (info != null) {
				versionCode = info.versionCode;
				versionName = info.versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuffer buf = new StringBuffer();
		buf.append(packageName + ",");
		buf.append(versionCode + ",");
		buf.append(versionName + ",");
		buf.append(InstalledMd5Provider.getMd5(ctx, packageName, true) + ";");

		return buf.substring(0, buf.length() - 1);
	}

	/**
	 * Each entry goes into the map only after every Result element has been parsed, so a missing
	 * required key or null JSON leaves the map as updateSync cleared it. Always returns null.
	 */
	private static String requestData(final Context ctx, String param, String url) {
		String postParam = "installedSofts=" + param;

		JSONObject json = JSONUtil.loadJSONByPost(ctx, url, postParam);
		List<InstalledAppBean> list = new LinkedList<InstalledAppBean>();
		List<SortBean> incList = new LinkedList<SortBean>();

		try {
			if (json != null) {
				JSONArray array = json.getJSONArray("Result");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					InstalledAppBean app = new InstalledAppBean();
					app.name = object.getString("name");
					app.versionName = object.getString("versionName");
					app.versionCode = object.getInt("versionCode");
					app.size = object.getString("size");
					app.icon = object.getString("icon");
					app.downloadUrl = object.getString("downloadUrl");
					app.packageName = object.getString("identifier");
					app.updateDetail = object.getString("updateInfo");
					if (object.has("incSize"))
						app.incSize = object.getString("incSize");

					if (object.has("resId"))
						app.resId = object.getString("resId");
					else {
						// Without a resId key, the value is taken from the download URL's resId
						// query parameter.
						UrlParse parse = new UrlParse(app.downloadUrl);
						app.resId = parse.getValue("resId");
					}

					app.price = object.optString("price");

					if (app.incSize == null || app.incSize.equals("0")) {
						list.add(app);
					} else {
						// Saving is the full size minus the incremental size, both parsed by
						// StringUtil.parseKbOrMbToLong.
						long saveSize = StringUtil.parseKbOrMbToLong(app.size) - StringUtil.parseKbOrMbToLong(app.incSize);
						incList.add(new SortBean(app, saveSize));
					}
				}

				// 节省空间从多到少排序
				Collections.sort(incList);
				// incList is sorted ascending and each bean is inserted at index 0, which reverses
				// it ahead of the full-download entries. Example: savings 10, 30, 20 sort to 10,
				// 20, 30 and end as 30, 20, 10.
				for (Iterator<SortBean> incIt = incList.iterator(); incIt.hasNext();) {
					SortBean sortBean = incIt.next();
					list.add(0, sortBean.bean);
				}

				for (Iterator<InstalledAppBean> it = list.iterator(); it.hasNext();) {
					InstalledAppBean app = it.next();
					// A repeated package name replaces the earlier value but keeps the earlier
					// key's position in the LinkedHashMap.
					map.put(app.packageName, app);// 已按序添加
				}
			}
		} catch (Exception e) {
			LogUtil.w(tag, "json解析失败：" + e.getMessage());
		}
		return null;
	}

	/**
	 * Despite its name, incSize holds the saved size computed in requestData; compareTo orders
	 * ascending by it.
	 */
	public static class SortBean implements Comparable<SortBean> {
		public InstalledAppBean bean;
		public Long incSize;

		public SortBean(InstalledAppBean bean, Long incSize) {
			this.bean = bean;
			this.incSize = incSize;
		}

		@Override
		public int compareTo(SortBean another) {
			return incSize.compareTo(another.incSize);
		}
	}

	private static void postExecute(Context ctx) {
		int updatedSize = getSize();
		if (updatedSize > 0) {
			deleteNoUpdate(ctx);
			dataToFile(ctx);

			if (mSendUpdateInfo) {

				Map<String, TNoupdate> ignoreMap = new HashMap<String, TNoupdate>();

				SoftNoupdateProvider provider = SoftNoupdateProvider.getInstancee(ctx);
				List<TNoupdate> recordAppList = provider.findAllRecord();
				if (recordAppList != null) {
					for (TNoupdate tNoupdate : recordAppList) {
						// Records for packages missing from the new result are deleted from the
						// provider; the rest are kept to filter the count below.
						if (!getMap().isEmpty() && !getMap().containsKey(tNoupdate.getPackageName())) {
							provider.delete(tNoupdate.getPackageName());
						} else {
							ignoreMap.put(tNoupdate.getPackageName(), tNoupdate);
						}
					}
				}

				ArrayList<String> list = new ArrayList<String>();

				int num = 0;
				// A package with no record is counted; a record marked forever is never counted;
				// otherwise it is counted only when the offered versionCode exceeds the ignored
				// one, e.g. ignored 40 and offered 42 counts, offered 40 does not. The bean's
				// ignore flag is not checked here.
				for (Iterator<Map.Entry<String, InstalledAppBean>> iterator = map.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<String, InstalledAppBean> entry = iterator.next();
					InstalledAppBean bean = entry.getValue();

					TNoupdate tNoupdate = ignoreMap.get(bean.packageName);

					if (tNoupdate != null) {
						// 永久忽略的不计入
						if (tNoupdate.getIsForever() != 1) {
							if (bean.versionCode > tNoupdate.getIgnoreVersionCode()) {
								list.add(bean.packageName);
								num++;
							}
						}
					} else {
						list.add(bean.packageName);
						num++;
					}

				}
				Intent intent = new Intent();
				intent.setAction(GETUPDATEACTION);
				intent.putExtra("num", num);
				intent.putStringArrayListExtra("list", list);
				ctx.sendBroadcast(intent);
			} else {
				// The AppStateBusiness cache is cleared before event 5 is fired.
				AppStateBusiness.clearCache();
				SystemEvent.fireEvent(5);

				notifyUpdateTip(ctx);
			}

		}
	}

	private static void notifyUpdateTip(Context ctx) {
		notifyUpdate(ctx, getSize(), getUpdateAppEllipsis(ctx));
	}

	/**
	 * Joins the names of the first three unignored entries in map order with a full-width comma,
	 * then appends the "and so on" string when more than three exist. Example: five unignored apps
	 * A to E give "A，B，C" plus that string. An unignored entry with an empty name still uses one
	 * of the three slots.
	 */
	public static String getUpdateAppEllipsis(Context ctx) {
		int size = getSize();
		String s = "";

		if (size > 0) {
			// 谁谁谁，谁...
			size = Math.min(getSize(), 3);

			int i = 0;
			Set<String> keys = map.keySet();
			for (Iterator<String> it = keys.iterator(); it.hasNext() && i < size;) {
				String key = it.next();
				InstalledAppBean bean = map.get(key);

				if (!bean.ignore) {
					if (bean != null && !TextUtils.isEmpty(bean.name))
						s += (TextUtils.isEmpty(s) ? "" : "，") + bean.name;

					i++;
				}
			}
			if (getSize() > 3) {
				String andSoOnStr = ctx.getString(R.string.market_notify_tip_and_so_on);
				s += andSoOnStr;
			}
		}
		return s;
	}

	/**
	 * Returns at once while MarketSetting.ShowUpdateTips is true, and that flag is set after a
	 * successful post, so later tips are skipped until something resets it. With size 0 it cancels
	 * the notification posted under the same id.
	 */
	public static void notifyUpdate(Context ctx, int size, String apptips) {
		if (MarketSetting.ShowUpdateTips)
			return;

		NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (size > 0) {
			String tip = ctx.getString(R.string.market_notify_tip_update, size);
			Notification notification = new Notification(R.drawable.market_background_view_rounded_middle, tip, System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
			notification.ledOffMS = 0;
			notification.ledOnMS = 0;
			notification.number = size;

			String tip_1 = ctx.getString(R.string.market_notify_tip_show, apptips, size);

			Intent intent = new Intent(ctx, SoftUpgradedActivity.class);
			intent.putExtra("isFromNotify", true);

			intent.putExtra("baidu_launcher_cuid", SystemVal.cuid);
			// With FLAG_UPDATE_CURRENT and request code 1003, a repeat call reuses the
			// PendingIntent and replaces its extras.
			PendingIntent contentIntent = PluginPendingIntentHelper.getActivity(ctx, 1003, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.contentIntent = contentIntent;
			notification.extras.putCharSequence(Notification.EXTRA_TITLE, tip);
			notification.extras.putCharSequence(Notification.EXTRA_TEXT, tip_1);
			try {
				// The string resource id doubles as the notification id, matching the cancel call
				// below.
				mNM.notify(R.string.market_app_stick_name, notification);
				MarketSetting.ShowUpdateTips = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mNM.cancel(R.string.market_app_stick_name);
		}
	}

	/**
	 * Builds "package,versionCode,versionName,md5" for each installed app joined by ";" and cuts
	 * the trailing ";", e.g. "a,3,1.0,m1;b,7,2.4,m2"; returns null for an empty list.
	 */
	public static String makeUrlParam(Context ctx, boolean isForce) {
		List<InstalledAppBean> mslist = SoftUtil.getInstallApp(ctx, true);
		StringBuffer buf = new StringBuffer();
		if (mslist.size() == 0) {
			return null;
		}

		for (int i = 0; i < mslist.size(); i++) {
			InstalledAppBean bean = mslist.get(i);
			buf.append(bean.packageName + ",");
			buf.append(bean.versionCode + ",");
			buf.append(bean.versionName + ",");
			buf.append(InstalledMd5Provider.getMd5(ctx, bean.packageName, isForce) + ";");
		}
		return buf.substring(0, buf.length() - 1);
	}

	public interface OnFinishListener {
		public void onResult(String result);
	}

	/**
	 * The listener gets Result on the main thread when Code is 0, otherwise "", including when
	 * loading fails or the JSON is null and the exception is caught.
	 */
	public static void getUpdateMsg(final Context ctx, final String resId, final OnFinishListener onFinishListener) {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String url = UrlManager.getSoftUpdateMsg(resId);
				LogUtil.d(tag, "url=" + url);

				String result = "";
				try {
					JSONObject json = JSONUtil.loadJSON(ctx, url);
					int code = json.getInt("Code");
					if (code == 0) {
						result = json.getString("Result");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (onFinishListener != null)
					onFinishListener.onResult(result);
			}
		}.execute();
	}
}
