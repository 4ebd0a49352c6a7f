/*
 * Keeps the available updates for installed apps in a shared, insertion-ordered map keyed by
 * package identifier, refreshes it from a server and reports it to the UI. refreshUpdates builds a
 * payload from the installed apps, clears the map and its saved file, and starts a
 * ServerUpdateTask. In that task, loadUpdatesFromServer fills the map in the background, and
 * updateStatus then marks ignored entries, saves the map and either broadcasts the pending
 * packages or refreshes the UI and the notification. The map is serialized to a private file,
 * which loadFromFile can restore.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.dynamic.plugin.PluginPendingIntentHelper;
import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppEntry;
import com.telmemex.assistant.mobile.market.bean.StatusInfo;
import com.telmemex.assistant.mobile.market.config.AppConfig;
import com.telmemex.assistant.mobile.market.config.DeviceInfo;
import com.telmemex.assistant.mobile.market.config.EventCenter;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.manage.SoftUpgradedActivity;
import com.telmemex.assistant.mobile.market.db.InstalledMd5Cache;
import com.telmemex.assistant.mobile.market.db.NoUpdateDao;
import com.telmemex.assistant.mobile.market.util.Logger;
import com.telmemex.assistant.mobile.market.util.StringUtils;
import com.telmemex.assistant.mobile.market.util.http.HttpClient2;
import com.telmemex.assistant.mobile.market.util.http.UrlBuilder;
import com.telmemex.assistant.mobile.market.util.install.AppListManager;
import com.telmemex.assistant.mobile.market.util.install.SystemSettings;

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

public final class InstalledAppUpdater {

  protected static String TAG = "InstalledAppUpdate";
  public static int requestType = 208;

  /**
   * Written from AsyncTask background threads and read elsewhere. The LinkedHashMap keeps
   * insertion order, which decides the names getUpdateSummary picks. loadFromFile replaces this
   * reference with whatever map the saved file holds.
   */
  protected static Map updateMap = Collections.synchronizedMap(new LinkedHashMap());
  static String dataFileName = "update_info";

  /**
   * When true, updateStatus sends a broadcast of pending packages instead of refreshing the UI and
   * showing the notification.
   */
  static boolean broadcastEnabled;

  public static Map getUpdateMap() {
    return updateMap;
  }

  /**
   * Overwrites the private file with the whole map using Java serialization. Any error is printed
   * and swallowed.
   */
  public static void saveToFile(Context context) {
    Logger.debug(TAG, "add data file:" + dataFileName);
    try {
      FileOutputStream fos = context.openFileOutput(dataFileName, Context.MODE_PRIVATE);
      try {
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(updateMap);
        oos.flush();
      } finally {
        fos.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Does nothing once AppConfig.updateNotificationShown is true, including the cancel branch. A
   * positive count posts one notification whose tap opens SoftUpgradedActivity. Zero or less
   * cancels that same notification id.
   */
  public static void showUpdateNotification(Context context, int count, String appNames) {
    if (!AppConfig.updateNotificationShown) {
      NotificationManager nm =
          ((NotificationManager) context.getSystemService("notification"));
      if (count > 0) {
        String tipText =
            context.getString(R.string.market_notify_tip_update, new Object[] {Integer.valueOf(count)});
        Notification n =
            new Notification(R.drawable.market_background_view_rounded_middle, tipText, System
                .currentTimeMillis());
        n.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        n.ledOffMS = 0;
        n.ledOnMS = 0;
        n.number = count;

        String contextText =
            context.getString(R.string.market_notify_tip_show, new Object[] {appNames, Integer
                .valueOf(count)});

        Intent updIntent = new Intent(context, SoftUpgradedActivity.class);
        updIntent.putExtra("isFromNotify", true);
        updIntent.putExtra("baidu_launcher_cuid", DeviceInfo.lastUrl);

        PendingIntent upd =
            PluginPendingIntentHelper.getActivity(context, 1003,
                updIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        n.setLatestEventInfo(context, tipText, contextText, upd);

        try {
          // The shown flag is set only after notify succeeds, so a failed post lets the next call
          // try again.
          nm.notify(R.string.market_app_stick_name, n);

          AppConfig.updateNotificationShown = true;
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        nm.cancel(R.string.market_app_stick_name);
      }
    }
  }

  /**
   * Runs under the map's lock and removes at most one entry. The save and the event happen only
   * when the package was found.
   */
  public static void removeUpdate(Context context, String packageName) {
    synchronized (updateMap) {
      Iterator iterator = updateMap.entrySet().iterator();

      into: while (iterator.hasNext()) {
        String key = (String) ((Map.Entry) iterator.next()).getKey();

        if (packageName.equals(key)) {
          iterator.remove();
          updateMap.remove(key);
          EventCenter.send(5);
          saveToFile(context);
          break into;
        }
      }
    }
  }

  public static void setBroadcastEnabled(boolean broadcastEnabled) {
    InstalledAppUpdater.broadcastEnabled = broadcastEnabled;
  }

  /**
   * True only for a known package whose incSize is non-empty and not "0".
   */
  public static boolean hasIncrement(String packageName) {
    if (updateMap.containsKey(packageName)) {
      String incSize = ((AppEntry) updateMap.get(packageName)).incSize;

      return !TextUtils.isEmpty(incSize) && !incSize.equals("0");
    } else {
      return false;
    }
  }

  /**
   * Ignored entries stay in the map but drop out of this count, and so out of the summary and the
   * notification.
   */
  public static int getUpdateCount() {
    int count = 0;

    for (Map.Entry entry : (Set<Map.Entry>) updateMap.entrySet()) {
      AppEntry bean = (AppEntry) entry.getValue();

      if (!bean.ignored) {
        count++;
      }
    }

    return count;
  }

  /**
   * Posts the payload as the installedSofts form field and parses the Result array into AppEntry
   * objects. Nothing is put into the map until the whole array has been read, so a parse error
   * adds nothing. The return value is always null.
   */
  static String loadUpdatesFromServer(Context context, String postData, String url) {
    JSONObject data = HttpClient2.postJson(context, url, "installedSofts=" + postData);

    List updates = new LinkedList();
    LinkedList updatesWithIncrement = new LinkedList();

    try {
      if (data != null) {
        JSONArray result = data.getJSONArray("Result");
        for (int i = 0; i < result.length(); i++) {
          JSONObject o = result.getJSONObject(i);
          AppEntry bean = new AppEntry();
          bean.name = o.getString("name");
          bean.versionName = o.getString("versionName");
          bean.versionCode = o.getInt("versionCode");
          bean.size = o.getString("size");
          bean.icon = o.getString("icon");
          bean.downloadUrl = o.getString("downloadUrl");
          bean.identifier = o.getString("identifier");
          bean.updateInfo = o.getString("updateInfo");
          if (o.has("incSize")) {
            bean.incSize = o.getString("incSize");
          }
          if (o.has("resId")) {
            bean.resId = o.getString("resId");
          } else {
            bean.resId = new UrlBuilder(bean.downloadUrl).getParam("resId");
          }

          bean.price = o.optString("price");

          if (bean.incSize == null || bean.incSize.equals("0")) {
            updates.add(bean);
          } else {
            // sortSize is size minus incSize, both parsed by StringUtils.parseSize, that is, the
            // amount the increment saves.
            long sortSize = StringUtils.parseSize(bean.size) - StringUtils.parseSize(bean.incSize);
            updatesWithIncrement.add(new SizedUpdate(bean, Long.valueOf(sortSize)));
          }

        }
        // An ascending sort followed by inserting each entry at index 0 reverses the order.
        // Savings of 5, 20 and 10 sort to 5, 10, 20 and end up as 20, 10, 5, all ahead of the full
        // updates, which keep server order.
        Collections.sort(updatesWithIncrement);
        for (Iterator it = updatesWithIncrement.iterator(); it.hasNext();) {
          SizedUpdate entry = (SizedUpdate) it.next();
          updates.add(0, entry.bean);
        }
        for (Iterator it = updates.iterator(); it.hasNext();) {
          AppEntry bean = (AppEntry) it.next();
          // A repeated identifier replaces the earlier value but keeps the earlier position in the
          // LinkedHashMap.
          updateMap.put(bean.identifier, bean);
        }
      }
    } catch (Exception e) {
      Logger.warning(TAG, "json解析失败：" + e.getMessage());
    }
    return null;
  }

  /**
   * The map is replaced only when the file exists and reads fully. A missing file or a read error,
   * which is printed, keeps the current map.
   */
  public static void loadFromFile(Context context) {
    try {

      File file = context.getFileStreamPath(dataFileName);

      if (file.exists()) {
        FileInputStream fis = context.openFileInput(dataFileName);
        try {
          ObjectInputStream ois = new ObjectInputStream(fis);
          updateMap = (Map) ois.readObject();
        } finally {
          fis.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Marks the entry ignored instead of removing it, so it stays in the map and the file but is no
   * longer counted. Unknown packages have no effect.
   */
  public static void ignoreUpdate(Context context, String packageName) {
    if (updateMap.containsKey(packageName)) {
      ((AppEntry) updateMap.get(packageName)).ignored = true;
      saveToFile(context);
      EventCenter.send(5);
    }
  }

  /**
   * Does nothing when the installed-app list is empty. Otherwise it clears the map and deletes the
   * saved file before the server task starts, so readers see no updates until that task finishes.
   */
  static void refreshUpdates(Context context, boolean forceRefresh) {
    List softList = AppListManager.getAppList(context, true);
    String data;

    if (softList.size() != 0) {

      StringBuffer buffer = new StringBuffer();

      // Each app becomes "identifier,versionCode,versionName,md5;" and the final ";" is cut off,
      // so two apps give "a,3,1.0,m1;b,7,2.1,m2".
      for (int i = 0; i < softList.size(); i++) {
        AppEntry entry = (AppEntry) softList.get(i);
        buffer.append(entry.identifier + ",");
        buffer.append(entry.versionCode + ",");
        buffer.append(entry.versionName + ",");

        buffer.append(InstalledMd5Cache.computeMd5(context, entry.identifier, forceRefresh) + ";");
      }
      data = buffer.substring(0, buffer.length() - 1);
    } else {
      data = null;
    }

    if (data != null) {
      Logger.debug(TAG, "update data:" + data);

      // An unchanged payload hash sends ischanged=false. Any other hash is stored and sends true;
      // on the first run the default -1 is read, so true is sent unless the hash is itself -1.
      int hashcode = data.hashCode();
      String appChangedParam;
      if (SystemSettings.getInt2(context, "KEY_SOFT_UPDATE_HASHCODE", -1) == hashcode) {
        appChangedParam = "&ischanged=" + "false";
      } else {
        SystemSettings.setInt(context, "KEY_SOFT_UPDATE_HASHCODE", hashcode);
        appChangedParam = "&ischanged=" + "true";
      }

      String url =
          MarketConfig.appUpdateUrl + "/service.ashx?" + HttpClient2.buildQueryParams(requestType) + appChangedParam
              + "&increment=2" + "&iv=7" + "&proj=5300";

      updateMap.clear();

      File file = context.getFileStreamPath(dataFileName);

      if (file.exists()) {
        Logger.debug(TAG, "delete data file:" + dataFileName);
        file.delete();
      }

      new ServerUpdateTask(context, data, url).execute(new String[] {});
    }
  }

  /**
   * Runs the refresh on a new thread through UpdateCheckRunnable, which prepares a Looper first.
   * checkUpdates runs the same refresh on the calling thread.
   */
  public static void checkUpdatesAsync(Context context) {
    new Thread(new UpdateCheckRunnable(context), "udpate info").start();
  }

  public static void checkUpdates(Context context) {
    refreshUpdates(context, true);
  }

  /**
   * Joins up to three non-ignored names, in map order, with a full-width comma. When more than
   * three are pending it appends the "and so on" string, so five pending updates give the first
   * three names plus that suffix. A non-ignored entry with an empty name still uses a slot.
   */
  public static String getUpdateSummary(Context context) {
    if (getUpdateCount() > 0) {
      int count = Math.min(getUpdateCount(), 3);

      String appNames = "";
      int i = 0;
      for (String key : (Set<String>) updateMap.keySet()) {
        if (i >= count) {
          break;
        }
        AppEntry bean = (AppEntry) updateMap.get(key);

        if (!bean.ignored) {
          if ((bean != null) && (!TextUtils.isEmpty(bean.name))) {
            appNames +=
                (TextUtils.isEmpty(appNames) ? "" : new StringBuilder(String.valueOf("，")).toString())
                    + bean.name;
          }
          i++;
        }
      }
      if (getUpdateCount() > 3) {
        String tip = context.getString(R.string.market_notify_tip_and_so_on);

        appNames += tip;
      }
      return appNames;
    } else {
      return "";
    }
  }

  /**
   * Acts only when something is pending. It marks an entry ignored when a NoUpdateDao record has
   * that package as its title and the same versionName as its description, then saves the map.
   */
  static void updateStatus(Context context) {
    if (getUpdateCount() > 0) {
      List list = NoUpdateDao.getInstance(context).queryAll();
      if (list != null && list.size() > 0) {
        for (Iterator it = list.iterator(); it.hasNext();) {
          StatusInfo info = (StatusInfo) it.next();
          String packageName = info.getTitle();
          String versionName = info.getDescription();
          if (packageName != null && !packageName.equals("")
              && updateMap.containsKey(packageName)) {
            AppEntry bean = (AppEntry) updateMap.get(packageName);
            String newVersion = bean.versionName;
            if (newVersion != null && newVersion.equals(versionName)) {
              bean.ignored = true;
            }
          }
        }
      }

      saveToFile(context);

      if (broadcastEnabled) {
        // 统计需要更新App
        Map invalid = new HashMap();
        NoUpdateDao stDao = NoUpdateDao.getInstance(context);
        List allVersionInfo = stDao.queryAll();
        boolean existInSystem;
        if (allVersionInfo != null) {
          List delInfos = new ArrayList();
          for (Iterator it = allVersionInfo.iterator(); it.hasNext();) {
            StatusInfo info = (StatusInfo) it.next();
            existInSystem = true;
            // Records whose package is no longer in updateMap are deleted from the DAO. The rest
            // are kept for the check below.
            if (!updateMap.isEmpty() && !updateMap.containsKey(info.getTitle())) {
              existInSystem = false;
              delInfos.add(info);
            }
            if (existInSystem) {
              invalid.put(info.getTitle(), info);
            }
          }

          for (Iterator it = delInfos.iterator(); it.hasNext();) {
            StatusInfo info = (StatusInfo) it.next();
            stDao.deleteByPackageName(info.getTitle());
          }
        }

        List pkgList = new ArrayList();
        int num = 0;
        AppEntry appEntry;
        for (Iterator it = updateMap.entrySet().iterator(); it.hasNext();) {
          Map.Entry entry = (Map.Entry) it.next();
          appEntry = (AppEntry) entry.getValue();
          StatusInfo dbinfo = (StatusInfo) invalid.get(appEntry.identifier);
          if (dbinfo != null) {
            // A package with a DAO record counts only if the record's rank is not 1 and the new
            // versionCode exceeds its priority. Packages without a record always count, and the
            // ignored flag is not consulted here.
            if (dbinfo.getRank() != 1 && appEntry.versionCode > dbinfo.getPriority()) {
              pkgList.add(appEntry.identifier);
              num++;
            }
            continue;
          }
          pkgList.add(appEntry.identifier);
          num++;
        }

        Intent intent = new Intent();
        intent.setAction("com.telmemex.assistant.mobile.market.business.getUpdateBean");

        intent.putExtra("num", num);
        intent.putStringArrayListExtra("list", (ArrayList) pkgList);
        context.sendBroadcast(intent);
      } else {
        // Clears the download-button status cache and sends event 5, then shows or cancels the
        // notification for the current count and summary.
        DownloadButtonHelper.clearStatusCache();
        EventCenter.send(5);
        showUpdateNotification(context, getUpdateCount(), getUpdateSummary(context));
      }
    }
  }
}
