/*
 * Loads the APK cache and binds to a forwarding download service in this app's own package, then
 * rebuilds the shared ServerUtil download lists from that service's task list. The task list
 * arrives as a JSON string once the connection completes. Only entries whose id carries the market
 * prefix are kept, split into finished and in-progress lists. updateProgress hooks a listener onto
 * the matching task so that a ProgressButton tagged with the app's resId follows its progress and
 * state. sAidlService is null until the binding connects and after it drops, and
 * unbindDownloadService releases the binding made by init.
 */
package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.download.ApkCache;
import com.telmemex.assistant.mobile.market.download.DownloadTask;
import com.telmemex.assistant.mobile.market.download.DownloadTaskListener;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHelp {

	/**
	 * Set when the service connects and cleared on disconnect, so callers must expect null before
	 * init's binding completes.
	 */
	public static IPluginDownloadForwardService sAidlService;

	/*
	 * 初始化ApkCache,绑定91下载管理
	 */
	public static void init(Context ctx) {
		ApkCache.loadApk();
		// The action is the package name plus ".FORWARD_SERVICE", and setPackage limits resolution
		// to this app; BIND_AUTO_CREATE starts the service if needed, and the result arrives later
		// in onServiceConnected.
		ctx.bindService(
				new Intent(ctx.getPackageName() + ".FORWARD_SERVICE").setPackage(ctx.getPackageName()),
				serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public static void updateProgress(Context ctx, View view, AppBean info) {
		updateProgress(view, info , ctx);
	}


	public static void updateProgress(final View view, final AppBean info , final Context ctx) {
		// Task ids are the resId behind a fixed prefix, e.g. resId 123 gives "91MARKET_RESID_123";
		// when no task has that id, no listener is attached.
		String id = "91MARKET_RESID_" + info.resId;
		final DownloadTask task = ServerUtil.findTask(id);
		if (task != null) {
			task.addDownloadListener(new DownloadTaskListener(task) {

				@Override
				public void onProgressChange(int progress, long downloadSizeEx) {
					if (view != null) {
						String id = "91MARKET_RESID_" + info.resId;
						// The listener ignores progress once the task's id no longer matches this
						// app's id.
						if(task.getResourceId() == null || !task.getResourceId().equals(id)) {
							return;
						}
						// The button is found by a tag equal to resId; if the view no longer holds
						// it, the update is skipped.
						ProgressButton pb = (ProgressButton) view
								.findViewWithTag(info.resId);
						if (pb != null) {

							pb.setProgress(progress);

						}
					}
				}

				@Override
				public void onStateChange(int currentState) {
					if (view != null) {
						ProgressButton pb = (ProgressButton) view
								.findViewWithTag(info.resId);
						if (pb != null) {
							// State changes rewrite the button text through ServerUtil instead of
							// setting a progress value.
							ServerUtil.setBtnText(ctx, info, pb);
						}
					}
				}
			}, info);

		}
	}

	private static ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			sAidlService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				sAidlService = IPluginDownloadForwardService.Stub
						.asInterface(service);
				String tasks = sAidlService.getDownloadTasks();
				// Both lists are cleared before refilling so that a reconnect does not duplicate
				// tasks; any exception from the remote call skips the refill.
				ServerUtil.finishTasklist.clear();
				ServerUtil.downloadTasklist.clear();
				initDownloadTasks(tasks);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	protected static void initDownloadTasks(String tasks) {
		// A null or empty task string leaves both lists empty.
		if (!TextUtils.isEmpty(tasks)) {
			try {
				JSONArray array = new JSONArray(tasks);
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					String id = o.optString("resId");
					if (!id.startsWith("91MARKET_RESID_")) {
						continue;
					}
					DownloadTask t = new DownloadTask();
					t.setResourceId(id);
					t.setPercent(o.optInt("progress"));
					t.path = o.optString("filepath");
					int state = o.optInt("state");
					// map the forward service's state codes to local task states
					switch (state) {
					case 4:
						t.state = DownloadTask.STATE_WAIT;
						break;
					case 0:
						t.state = DownloadTask.STATE_DOWNLOADING;
						break;
					case 1:
						t.state = DownloadTask.STATE_PAUSED;
						break;
					case 3:
						t.state = DownloadTask.STATE_FINISHED;
						break;
					case 7:
						t.state = DownloadTask.STATE_FILE_ERROR;
						break;
					}
					// Only state 3 records packageName and goes to the finished list; every other
					// code, including unmapped ones that keep DownloadTask's default state, goes
					// to the download list.
					if (state == 3) {
						t.pkgName = o.optString("packageName");
						ServerUtil.finishTasklist.add(t);
					} else {
						ServerUtil.downloadTasklist.add(t);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public static void unbindDownloadService(Context ctx) {
		if (serviceConnection != null) {
			try {
				// unbindService throws IllegalArgumentException when nothing is bound, which the
				// catch absorbs.
				ctx.unbindService(serviceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
