/*
 * Manages one resource download: it parses the request URL, resolves the real file URL, streams
 * the bytes into a file that can be resumed, and reports progress to listeners. start() runs a
 * worker thread that calls download() up to RECONNECT_TIMES times. For soft resources, download()
 * can first block on the task's monitor until prepare() has resolved urlStr on another thread
 * through getRedirectUrl() and requestDownloadBean(). Each state change goes through setState(),
 * which notifies listeners or DownloadMgr and asks DownloadMgr to schedule the next task whenever
 * downloadFlag is off. state, loadSize, percent and urlStr are read and written by the worker
 * thread, the prepare thread and the callers.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.DownLoadBean;
import com.telmemex.assistant.mobile.market.bean.ItemType;
import com.telmemex.assistant.mobile.market.business.DownLoad;
import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.data.ResourceType;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.data.SystemVal;
import com.telmemex.assistant.mobile.market.download.downloadspeed.DownloadSpeedBean;
import com.telmemex.assistant.mobile.market.download.downloadspeed.DownloadSpeedProvider;
import com.telmemex.assistant.mobile.market.provider.InstalledMd5Provider;
import com.telmemex.assistant.mobile.market.provider.MarketDatabaseHelper;
import com.telmemex.assistant.mobile.market.util.FileUtil;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.StringUtil;
import com.telmemex.assistant.mobile.market.util.android.PdStatisticsUtil;
import com.telmemex.assistant.mobile.market.util.android.PreferenceUtil;
import com.telmemex.assistant.mobile.market.util.android.TelephoneUtil;
import com.telmemex.assistant.mobile.market.util.android.TipUtil;
import com.telmemex.assistant.mobile.market.util.code.WebEncryptUtil;
import com.telmemex.assistant.mobile.market.util.net.NetChoose;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadTask {
	/**
	 * Upper bound on passes of the worker loop in start(); a pass with no network can still extend
	 * the loop through delayMode.
	 */
	static final int RECONNECT_TIMES = 10;
	static final int SLEEP_TIME = 1000 * 5;

	/**
	 * Task states held in state; isError() treats the net, file, APK and no-space values as
	 * failures.
	 */
	public static final int STATE_WAIT = 0;
	public static final int STATE_CONNETING = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_FINISHED = 4;
	public static final int STATE_NET_ERROR = 5;
	public static final int STATE_FILE_ERROR = 6;
	public static final int STATE_NO_SPACE_ERROR = 7;
	public static final int STATE_APK_ERROR = 8;
	public static final int STATE_APK_UPGRADING = 9;
	public static final int STATE_NPK_CHECK = 10;

	/**
	 * Connect and read timeout in milliseconds for every HttpURLConnection opened here and for the
	 * HttpClient used in getRedirectUrl().
	 */
	static final int TIME_OUT = 20 * 1000;
	public static int PKG_SOURCE_UNKOWN = 0;

	static String TAG = "DownloadTask";
	/**
	 * Cleared by stop() and when the worker ends; download() checks it before each read, so
	 * clearing it ends the transfer after the current buffer.
	 */
	boolean downloadFlag = false;
	int mTaskId = -2;
	/**
	 * size is the full file length fixed on a fresh start, loadSize is the number of bytes on disk
	 * so far, and fileSize is the content length of the latest response, which is only the
	 * remainder when resuming.
	 */
	long size;
	long loadSize = 0;
	public int state = STATE_WAIT;
	public String path = "";
	String headerMsg = "";
	String placeId = "";
	public String pkgName;
	String resourceId;
	String downloadUrl;
	public String logoUrl;
	String name;
	String versionName;
	String versionCode;
	String urlStr = null;
	int failCode = 19000;
	String cateName;

	/**
	 * Refreshed about once a second by the read loop in download(); remainTime is emptied when the
	 * averaged speed is zero.
	 */
	public String currentSpeed = "0KB/s";
	public String remainTime = "剩12分钟";

	public int getFailCode() {
		return failCode;
	}

	public void setFailCode(int failcode) {
		this.failCode = failcode;
	}

	long fileSize;
	int percent;
	int resType = -1;

	public boolean smartUpgradeTip = true;
	public String incRequestUrl = "";
	public String incFileMd5 = "";
	public int theSourceOfPkg = PKG_SOURCE_UNKOWN;
	/**
	 * Listeners keyed by their owner object, so an owner holds at most one listener; the
	 * concurrent map lets sendMsg iterate while owners are added or replaced from other threads.
	 */
	Map<Object, DownloadTaskListener> listenerMap = new ConcurrentHashMap<Object, DownloadTaskListener>();
	Handler handler;
	UrlParse mParse = null;
	public String taskType = "";
	public String isAwards = "";

	/**
	 * Static, so the 500 ms progress throttle is shared by every task and not kept per task.
	 */
	static long lastSendTime = System.currentTimeMillis();

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	public DownloadTask() {

	}

	public DownloadTask(UrlParse parse) {
		mParse = parse;
		initParse(parse);
	}

	DownloadTask(String url) {
		this(new UrlParse(url));
	}

	/**
	 * Copies the query values of the request URL into fields; resType comes from "resType" when
	 * present, otherwise it is derived from the numeric "act" value.
	 */
	protected void initParse(UrlParse parse) {
		downloadUrl = parse.toString();

		resourceId = parse.getValue("resId");
		cateName = parse.getUtf8Value("cateName");
		theSourceOfPkg = parse.getInteger("packtype", PKG_SOURCE_UNKOWN);
		if (parse.containsKey("resType")) {
			resType = ResourceType.getTypeByStr(parse.getValue("resType"));
		} else {
			// With no "resType" key, "act" must be present and numeric, since Integer.parseInt
			// throws on anything else.
			int act = Integer.parseInt(parse.getValue("act"));
			resType = ResourceUtility.getResTypeByAct(act);
		}

		name = parse.getUtf8Value("resName");
		pkgName = parse.getValue("identifer");
		// The misspelled "identifer" key is tried first and "identifier" is used only when it is
		// missing or empty.
		if (pkgName == null || pkgName.length() == 0) {
			pkgName = parse.getValue("identifier");
		}

		logoUrl = parse.getUtf8Value("icon");
		versionName = parse.getUtf8Value("versionName");
		versionCode = parse.getValue("versioncode");
		placeId = parse.getValue("placeid");

	}

	void initParse(String url) {
		mParse = new UrlParse(url);
		initParse(mParse);
	}

	/**
	 * Stops first so the worker stops writing, then removes both the target file and its copy in
	 * the temp directory.
	 */
	public void cancel() {
		stop();
		deleteFile();
	}

	/**
	 * Clearing the flag before setState(STATE_PAUSED) makes isDownloading() false, so setState
	 * also asks DownloadMgr to schedule another task.
	 */
	public void stop() {
		downloadFlag = false;
		setState(STATE_PAUSED);

	}

	public void resume() {
		setState(STATE_WAIT);
	}

	/**
	 * When a bean from an earlier lookup exists, the next attempt reuses its full-file URL
	 * directly and skips redirect resolution.
	 */
	public void retry() {
		if (bean != null) {
			urlStr = bean.fileUrl;
		}
		setState(STATE_WAIT);
	}

	/**
	 * Removes the old entry first so the owner's listener is replaced.
	 */
	public void addDownloadListener(DownloadTaskListener listener, Object o) {
		listenerMap.remove(o);
		listenerMap.put(o, listener);
	}

	/**
	 * Listeners get what=2 for state changes and what=1 for progress.
	 */
	public void fireStateChangeEvent() {
		sendMsg(2);
	}
	

	void fireProgressChangeEvent() {
		long time = System.currentTimeMillis();
		// Progress is sent at most once per 500 ms across all tasks, but 100 percent is always
		// sent so the final value is never dropped.
		if (time - lastSendTime > 500 || percent == 100) {
			lastSendTime = time;
			LogUtil.d(TAG, Thread.currentThread().getId() + ":fireProgressChangeEvent:" + percent);
			sendMsg(1);
		}
	}

	public boolean isSoft() {
		return resType == ResourceType.SOFT || resType == ResourceType.GAME;
	}

	/**
	 * Each listener gets its own Message, because a Message can be queued only once.
	 */
	void sendMsg(int what) {
		Iterator<Map.Entry<Object, DownloadTaskListener>> iter = listenerMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Object, DownloadTaskListener> entry = iter.next();
			DownloadTaskListener listener = entry.getValue();
			if (listener != null) {
				Message msg = Message.obtain();
				msg.what = what;
				listener.sendMessage(msg);
			} else {
				LogUtil.d(TAG, "sendMsg is listener is null");
			}
		}

	}

	void deleteFile() {
		File file = new File(path);
		// The temp copy has the same file name as the target, placed under SystemConst.TMP_FILE.
		File tmpFile = new File(SystemConst.TMP_FILE + file.getName());
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		if (file.exists()) {
			file.delete();
		}
	}

	final int WIFI = 1;

	final int NO_WIFI = 2;

	boolean lastState_IsWifi = false;

	/**
	 * Detects a switch from Wi-Fi to another network while the large-file preference is on, posts
	 * this task to DownloadMgr.no_wifi and returns false in that case only; the current Wi-Fi
	 * state is stored so the next call compares against it.
	 */
	boolean setNetworkConnectState(Context ctx) {
		boolean pause = true;
		boolean currentState_IsWifi = TelephoneUtil.isWifiEnable(ctx);
		boolean isNotify = PreferenceUtil.getBoolean(ctx, "NOTIFY_LARGE_WITHOUT_WIFI",
				PreferenceUtil.DEFAULT_NOTIFY_LARGE_FILE_WITHOUT_WIFI);
		if (lastState_IsWifi && !currentState_IsWifi && isNotify) {
			Message msg = Message.obtain();
			msg.obj = this;
			DownloadMgr.no_wifi.sendMessage(msg);
			pause = false;
		}
		lastState_IsWifi = currentState_IsWifi;
		return pause;

	}

	Thread mThread = null;

	/**
	 * The Handler is created on the calling thread, so that thread needs a Looper;
	 * requestDownloadBean later posts its tips through it.
	 */
	void start(final Context ctx) {
		downloadFlag = true;
		if (handler == null) {
			handler = new Handler();
		}
		setState(STATE_CONNETING);
		mThread = new Thread() {
			@Override
			public void run() {
				boolean scheduled = false;
				try {
					LogUtil.d(TAG, Thread.currentThread().getId() + ":名称:" + DownloadTask.this.name);
					LogUtil.d(TAG, Thread.currentThread().getId() + ":downloadFlag:" + downloadFlag);
					boolean delayMode = false;
					// The || binds loosest, so the loop runs while (i < RECONNECT_TIMES &&
					// downloadFlag) or while delayMode was set by the previous pass.
					for (int i = 0; i < RECONNECT_TIMES && downloadFlag || delayMode; i++) {
						LogUtil.d(TAG, Thread.currentThread().getId() + ":循环下载:" + i);
						delayMode = false;
						setState(STATE_CONNETING);
						boolean connect = TelephoneUtil.isNetworkAvailable(ctx);

						if (connect) {
							setNetworkConnectState(ctx);
							if (download(ctx, i)) {
								downloadFlag = false;
								DownloadMgr.scheduleTask(DownloadTask.this);
								return;
							}

						} else {
							// Without a network the task pauses; it gives way at once if other
							// tasks are working, otherwise it waits 600 ms and retries, and on the
							// last pass it posts DownloadMgr.no_net.
							DownloadTask.this.stop();
							if (DownloadMgr.getWorkingTaskCount() != 0) {
								break;
							} else {
								if (i < RECONNECT_TIMES - 1) {
									delayMode = true;
									sleep(600);
								} else {
									DownloadMgr.no_net.sendMessage(Message.obtain());
									break;
								}
							}
						}
					}
					// Reached after all passes failed or the loop broke off; the task is handed
					// back to DownloadMgr and an error state is reported to statistics and as a
					// notification.
					downloadFlag = false;
					DownloadMgr.scheduleTask(DownloadTask.this);
					scheduled = true;
					if (isError()) {
						PdStatisticsUtil.downloadFailureStatistics(ctx, DownloadTask.this);
						NotificationHelper.notifyState(ctx, DownloadTask.this.name, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// scheduled prevents a second scheduleTask when the exception came from the
					// reporting code after the loop.
					if (!scheduled) {
						downloadFlag = false;
						DownloadMgr.scheduleTask(DownloadTask.this);
						NotificationHelper.notifyState(ctx, DownloadTask.this.name, 1);
					}
				}
			}
		};
		mThread.start();
	}

	boolean isContentTypeSatisfy(String contentTyp) {
		return contentTyp != null && !contentTyp.contains("xml") && !contentTyp.contains("json") && !contentTyp.contains("html");
	}

	/**
	 * For soft resources, resolves urlStr on a new thread while holding the task's monitor, then
	 * calls notifyAll to wake a download() blocked in wait().
	 */
	public void prepare(final Context ctx) {
		if (handler == null) {
			handler = new Handler();
		}
		if (isSoft()) {
			new Thread() {
				@Override
				public void run() {
					synchronized (DownloadTask.this) {
						if (urlStr == null && downloadUrl != null) {
							urlStr = getRedirectUrl(ctx, downloadUrl);
						}
						DownloadTask.this.notifyAll();
					}
				}
			}.start();
		}
	}

	/**
	 * Returns true when the task finished or was paused cleanly, which ends the worker loop; false
	 * means this attempt failed and the state and failCode say why.
	 */
	synchronized boolean download(Context ctx, int i) {
		if (isSoft() && urlStr == null) {
			prepare(ctx);
			try {
				// wait() releases the monitor that download() holds, which lets the prepare thread
				// enter its synchronized block; if the task was stopped meanwhile, this attempt
				// ends.
				wait();
				if (!downloadFlag) {
					return false;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		long begin = System.currentTimeMillis();
		URL url;
		HttpURLConnection con = null;
		fileSize = 0;
		InputStream is;
		int bufferSize;
		long downloadSize;
		try {
			if (urlStr == null) {
				downloadUrl = downloadUrl.replaceAll(" ", "%20");
				urlStr = getRedirectUrl(ctx, downloadUrl);
			}
			if (urlStr == null) {
				setState(STATE_NET_ERROR);
				LogUtil.d(TAG, Thread.currentThread().getId() + ":获取不到真实下载地址  downloadUrl=" + downloadUrl);
				return false;
			} else {
				urlStr = urlStr.replaceAll(" ", "%20");
			}
			url = new URL(urlStr);
			// Resuming: a partial file exists, so a probe connection compares the server length
			// with size; any mismatch deletes the partial file and restarts from zero.
			loadSize = getCurrentSize();
			if (loadSize != 0) {
				long s = 0;
				HttpURLConnection connection = NetChoose.getAvailableNetwork(ctx, url);
				try {
					connection.setConnectTimeout(TIME_OUT);
					connection.setReadTimeout(TIME_OUT);
					connection.connect();
					s = connection.getContentLength();
					if (s != size) {
						new File(path).delete();
						loadSize = 0;
					}
				} finally {
					connection.disconnect();
				}
			}
			// The partial file already holds every byte, so the task completes without a transfer.
			if (loadSize != 0 && loadSize == size) {
				setState(STATE_FINISHED);
				return true;
			}
			LogUtil.d(TAG, Thread.currentThread().getId() + ":getCurrentSize:" + loadSize);
			// For example, 4096 bytes on disk gives the header value "bytes=4096-", and the data
			// is requested from that offset on.
			String sProperty = "bytes=" + loadSize + "-";
			con = NetChoose.getAvailableNetwork(ctx, url);
			con.setConnectTimeout(TIME_OUT);
			con.setReadTimeout(TIME_OUT);
			if (loadSize > 0) {
				con.setRequestProperty("RANGE", sProperty);
			}
			con.connect();

			downloadBeginTime = System.currentTimeMillis();

			responseHttpCode = con.getResponseCode();
			remoteIP = InetAddress.getByName(con.getURL().getHost()).getHostAddress();
			if (loadSize > 0) {
				// Fails this attempt with code 19003 unless the connection reports the same range
				// value that was set.
				String requestRange = con.getRequestProperty("RANGE");
				if (!sProperty.equals(requestRange)) {
					setState(STATE_NET_ERROR);
					setFailCode(19003);
					LogUtil.e(TAG, "RANGE 出错：" + requestRange);
					return false;
				}
			}
			// Soft resources must not arrive as a textual type; see isContentTypeSatisfy.
			if (isSoft()) {
				String contentType = con.getContentType();
				if (!isContentTypeSatisfy(contentType)) {
					setState(STATE_NET_ERROR);
					setFailCode(19005);
					LogUtil.e(TAG, "contentType 出错：" + contentType);
					return false;
				}
			}
			fileSize = con.getContentLength();

			LogUtil.d(TAG, Thread.currentThread().getId() + ":getContentLength:" + fileSize);
			if (fileSize <= 0) {
				setState(STATE_NET_ERROR);
				setFailCode(19004);
				LogUtil.d(TAG, Thread.currentThread().getId() + ":获取到的文件长度小于0  fileSize=" + fileSize);
				return false;
			}
			// On a fresh start, the response length becomes the full size and the file is written
			// under a temporary suffix; rename() removes that suffix when the task finishes.
			if (loadSize == 0) {
				size = fileSize;
				path = ResourceUtility.getPath(this, urlStr) + ResourceUtility.tmp;
				TaskProvider.updateTaskSizeAndPath(ctx, this);
			}

			// During the first five attempts, when the CDN is not trusted, the bytes on disk plus
			// this response must equal either the full or the incremental size from the bean; for
			// example, 4,000,000 on disk plus 6,000,000 matches a bean size of 10,000,000.
			if (isSoft() && bean != null && !bean.trustCdn && i < 5) {
				if (bean.size != loadSize + fileSize && bean.incrSize != loadSize + fileSize) {
					setState(STATE_NET_ERROR);
					setFailCode(19004);
					LogUtil.e(TAG, "bean.size !=(loadSize+fileSize) ,bean.size:" + bean.size + ",loadSize:" + loadSize + ",fileSize:" + fileSize);
					return false;

				}
			}

			is = con.getInputStream();
			setHeaderMsg(con);
			bufferSize = 1024 * 4;
			downloadSize = 0;// 获取 本次 继续下载 连接时输入流中的总字节数
		} catch (Exception e) {
			if (con != null) {
				con.disconnect();
			}
			e.printStackTrace();
			setState(STATE_NET_ERROR);
			setFailCode(19003);
			LogUtil.d(TAG, Thread.currentThread().getId() + ":获取真实下载或获取下载大小异常");
			return false;
		}

		RandomAccessFile randomFile = null;
		try {
			byte[] buff = new byte[bufferSize];
			randomFile = new RandomAccessFile(path, "rw");
			// Writing starts at the resume offset, so bytes already on disk are kept.
			randomFile.seek(loadSize);
			setState(STATE_DOWNLOADING);

			float lastSpeed = 0;
			long tempLen = 0;
			long beforeTime = 0;

			while (downloadFlag) {
				state = STATE_DOWNLOADING;
				if (beforeTime == 0) {
					beforeTime = System.currentTimeMillis();
				}

				int len = is.read(buff, 0, bufferSize);
				// end of stream before the whole file arrived counts as a failure
				if (len <= 0) {
					if (loadSize != size) {
						throw new Exception();
					}
					break;
				}

				randomFile.write(buff, 0, len);
				loadSize += len;
				downloadSize += len;

				long afterTime = System.currentTimeMillis();

				tempLen += len;

				// Speed is sampled about once a second: for example, 300,000 bytes in 1,500 ms
				// gives 200,000 bytes per second, which is then averaged with the previous raw
				// sample.
				if (afterTime - beforeTime >= 1000) {
					float speed = 0;
					if (afterTime > beforeTime) {
						speed = 1000 * tempLen / (afterTime - beforeTime);
					}

					float tempSpeed = (lastSpeed + speed) / 2;

					currentSpeed = StringUtil.formatSize(tempSpeed) + "/s";
					// Remaining bytes divided by bytes per second gives seconds; for example,
					// 2,000,000 bytes left at 200,000 bytes per second gives 10.
					remainTime = tempSpeed == 0 ? "" : "剩" + StringUtil.formatTime((int) ((size - loadSize) / tempSpeed));
					lastSpeed = speed;
					tempLen = 0;
					beforeTime = 0;
				}

				// The listeners are notified only when the whole percent value changes.
				int newPercent = caculatePercent();
				if (newPercent != percent) {
					setPercent(newPercent);
				}
				// Reaching size exactly ends the loop; going past it means the file does not
				// match, so the partial file is deleted and the attempt fails.
				if (loadSize == size) {
					break;
				} else if (loadSize > size) {
					setState(STATE_FILE_ERROR);
					setFailCode(19006);
					LogUtil.d(TAG, Thread.currentThread().getId() + ":下载文件长度不匹配  loadSize=" + loadSize + " size=" + size);
					downloadFlag = false;
					new File(path).delete();
					return false;
				}
			}
			is.close();
			randomFile.close();
			con.disconnect();

			if (isSoft()) {
				DownloadSpeedBean speedBean = new DownloadSpeedBean();
				long end = System.currentTimeMillis();
				LogUtil.d(TAG, Thread.currentThread().getId() + ":名称:" + name);
				LogUtil.d(TAG, Thread.currentThread().getId() + ":本次请求文件大小 ：" + fileSize + "字节");
				LogUtil.d(TAG, Thread.currentThread().getId() + ":下载的文件大小 ：" + loadSize + "字节");
				LogUtil.d(TAG, Thread.currentThread().getId() + ":下载完成的文件大小 ：" + getCurrentSize() + "字节");
				LogUtil.d(TAG, Thread.currentThread().getId() + ":耗时  ：" + (end - begin) / 1000 + "秒");
				if (end != begin) {
					LogUtil.d(TAG, Thread.currentThread().getId() + ":速度 ：" + fileSize / (end - begin) + "KB/秒");
				}

				speedBean.resType = resType;
				speedBean.resId = Long.valueOf(resourceId);
				speedBean.resVersion = versionName;
				speedBean.mode = 1;
				speedBean.time = downloadBeginTime;
				speedBean.endTime = end;
				speedBean.url = urlStr;
				// Bytes per second over this session only, from connect to end; Math.max keeps the
				// divisor at 1 or more.
				speedBean.speed = 1000 * downloadSize / Math.max(1, end - downloadBeginTime);
				speedBean.httpHead = headerMsg;
				speedBean.sourceBytes = downloadSize;
				speedBean.httpCode = responseHttpCode;
				speedBean.netMode = Integer.parseInt(SystemVal.nt);
				speedBean.serverIP = remoteIP;
				speedBean.responseTime = downloadBeginTime - begin;
				speedBean.appCurrentVersion = TelephoneUtil.getVersionName(ctx);
				if (speedBean.speed > 0) {
					DownloadSpeedProvider.insertRecord(MarketDatabaseHelper.getInstance(ctx).getDB(), speedBean);
				}
				// A low speed starts a background ping check that updates the record written just
				// above.
				if (speedBean.speed < DownloadSpeedBean.MINSPEED) {
					setReasonForLowSpeed(ctx, speedBean);
				}
			}
			// The loop also exits when stop() clears the flag; that case is reported as paused,
			// yet still returns true so the worker does not retry.
			if (downloadFlag) {
				setState(STATE_FINISHED);
			} else {
				setState(STATE_PAUSED);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// When the bytes still needed exceed free space, the failure is reported as no space,
			// otherwise as a file error.
			if (size - loadSize > FileUtil.getAvailableSpace(ItemType.SOFT.getFileDirPath())) {
				setState(STATE_NO_SPACE_ERROR);
				setFailCode(19007);
			} else {
				setState(STATE_FILE_ERROR);
				setFailCode(19006);
			}
			LogUtil.d(TAG, Thread.currentThread().getId() + ":下载文件过程异常");
			return false;
		} finally {
			try {
				is.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (randomFile != null) {
				try {
					randomFile.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			con.disconnect();
		}
	}

	private String remoteIP;
	private long downloadBeginTime;
	private int responseHttpCode;

	/**
	 * Runs on its own thread because pinging blocks: it stores both ping results and adds a trace
	 * only when compareAvg finds the server much slower than the other host.
	 */
	private void setReasonForLowSpeed(final Context ctx, final DownloadSpeedBean speedBean) {
		try {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					speedBean.pingServerIP = DownloadSpeedBean.getPingServerIP(speedBean.url);
					speedBean.pingOtherIP = DownloadSpeedBean.getPingOtherIP();
					if (compareAvg(speedBean.pingServerIP, speedBean.pingOtherIP)) {
						speedBean.trace = DownloadSpeedBean.getTrace(speedBean.url);
					}
					DownloadSpeedProvider.updateRecord(MarketDatabaseHelper.getInstance(ctx).getDB(), speedBean);

				}
			}, "reason for low download speed");
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	boolean isFirst = false;
	DownLoadBean bean = null;

	public void setIsFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	/**
	 * Asks the server for a DownLoadBean and returns its incremental or full file URL, or null
	 * with failCode 19001; bean, installedApkFile and incRequestUrl are set as side effects.
	 */
	private String requestDownloadBean(final Context ctx, String url) {
		String trueUrl = null;
		// A retry on a task that already has bytes on disk is marked with error=1.
		if (!isFirst && getCurrentSize() > 0) {
			url += "&error=1";
		}
		UrlParse parse = new UrlParse(url);
		// A missing "iv" is sent as "4" and "2" is sent as "5"; any other value fails the lookup.
		String iv = parse.getValue("iv");
		if (iv == null) {
			parse.putValue("iv", "4");
		} else {
			if (iv.equals("2")) {
				parse.putValue("iv", "5");
			} else {
				LogUtil.d(TAG, "iv的值出错，url:" + url);
				setFailCode(19001);
				return null;
			}
		}
		installedApkFile = null;
		try {
			PackageManager pm = ctx.getPackageManager();
			String pkgName = parse.getValue("identifer");
			if (pkgName == null || pkgName.length() == 0) {
				pkgName = parse.getValue("identifier");
			}
			// Only when the package is installed does the request carry the local version,
			// checksum and increment flag; a NameNotFoundException leaves installedApkFile null,
			// so a plain request is made below.
			PackageInfo info = pm.getPackageInfo(pkgName, 0);
			parse.putValue("localVersionName", info.versionName);
			parse.putValue("localVersionCode", Integer.toString(info.versionCode));
			parse.putValue("increment", String.valueOf("2"));
			parse.putValue("nt", SystemVal.nt);
			parse.putValue("md5", InstalledMd5Provider.getMd5(ctx, pkgName));
			bean = DownLoad.getDownloadBean(ctx, parse.toString());
			installedApkFile = info.applicationInfo.sourceDir;
			incRequestUrl = parse.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (installedApkFile == null) {
			bean = DownLoad.getDownloadBean(ctx, parse.toString());
		}
		if (bean != null) {
			if (!TextUtils.isEmpty(bean.packageType)) {
				theSourceOfPkg = Integer.valueOf(bean.packageType);
			}
			isFirst = false;
			String packageName = bean.identifier;
			// The incremental URL is chosen only when the bean offers one and the package is
			// installed; otherwise installedApkFile is cleared so the full file is used.
			if (!TextUtils.isEmpty(bean.incrFileUrl) && installedApkFile != null) {
				if (smartUpgradeTip) {
					if (InstalledAppUpdate.canSmartUpgrade(packageName)) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (PreferenceUtil.getBoolean(ctx, "KEY_FIRST_SMART_UPDATE_TIP", true)) {
									TipUtil.showTip(ctx, ctx.getString(R.string.market_smart_save_first_time,
											Formatter.formatFileSize(ctx, bean.size - bean.incrSize)));
									PreferenceUtil.putBoolean(ctx, "KEY_FIRST_SMART_UPDATE_TIP", false);
								} else {
									TipUtil.showTip(ctx,
											ctx.getString(R.string.market_smart_save_size, Formatter.formatFileSize(ctx, bean.size - bean.incrSize)));
								}
							}
						});
					}
				}
				trueUrl = bean.incrFileUrl;
			} else {
				trueUrl = bean.fileUrl;
				installedApkFile = null;
			}
			// If the server returns a different version, the partial file belongs to the old
			// version and is removed.
			if (versionName != null && bean.versionName != null) {
				if (!versionName.equals(bean.versionName)) {
					versionName = bean.versionName;
					removeFile();
				}
			}
		}
		LogUtil.d(TAG, "trueUrl=" + trueUrl);
		if (trueUrl == null) {
			setFailCode(19001);
		}
		return trueUrl;
	}

	String installedApkFile;

	/**
	 * Turns the request URL into a direct file URL; the part before "?" decides the case, and null
	 * means resolution failed.
	 */
	public String getRedirectUrl(Context ctx, String url) {
		String redirctUrl = null;
		String header = url;
		int pos = url.indexOf("?");
		if (pos != -1) {
			header = url.substring(0, pos);
		}
		// Only the .apk check ignores case; .mp3 and .xdt must match exactly.
		if (header.toLowerCase().endsWith(".apk")) {
			redirctUrl = url;
		} else if (header.endsWith(".mp3")) {
			redirctUrl = url;
		} else if (header.endsWith(".xdt")) {
			try {
				// For .xdt the installed APK path is recorded and the URL is returned without its
				// query string.
				PackageInfo info = ctx.getPackageManager().getPackageInfo(pkgName, 0);
				installedApkFile = info.applicationInfo.sourceDir;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			redirctUrl = header;
		} else {
			// With iv=2 the URL is rebuilt from mParse together with a signature; see encrypt().
			String iv = mParse.getValue("iv");
			if (iv != null && iv.equals("2")) {
				url = encrypt();
			}
			if (isSoft()) {
				redirctUrl = requestDownloadBean(ctx, url);
			} else {
				LogUtil.d(TAG, Thread.currentThread().getId() + ",重定向前url：" + url);
				try {
					HttpParams params = new BasicHttpParams();
					// Off Wi-Fi, the system default proxy is used when one is set.
					if (!TelephoneUtil.isWifiEnable(ctx)) {
						String host = Proxy.getDefaultHost();
						if (host != null && !host.equals("")) {
							int port = Proxy.getDefaultPort();
							HttpHost proxy = new HttpHost(host, port);
							params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
						}
					}
					int timeoutConnection = TIME_OUT;
					HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
					int timeoutSocket = TIME_OUT;
					HttpConnectionParams.setSoTimeout(params, timeoutSocket);
					int socketBufferSize = 8192;
					HttpConnectionParams.setSocketBufferSize(params, socketBufferSize);
					HttpClientParams.setRedirecting(params, false);// 不设置重定向

					// DefaultHttpClient是httpClient的实现
					HttpClient client = new DefaultHttpClient(params);
					try {
						// Unlike requestDownloadBean, error=1 is added when either this is not the
						// first request or a partial file exists.
						if (!isFirst || getCurrentSize() > 0) {
							url += "&error=1";
						}
						HttpGet request = new HttpGet(url);
						HttpResponse response = client.execute(request);
						// Redirects are turned off, so the target is read from the Location
						// header; with no header the result stays null.
						Header head = response.getFirstHeader("Location");
						if (head != null) {
							redirctUrl = head.getValue();
							LogUtil.d(TAG, Thread.currentThread().getId() + ",重定向后url：" + redirctUrl);
							isFirst = false;
						}
					} finally {
						client.getConnectionManager().shutdown();
					}
				} catch (Exception e) {
					setFailCode(19002);
					redirctUrl = null;
					LogUtil.d(TAG, "get real Address fail");
				}
			}
		}

		return redirctUrl;
	}

	/**
	 * Signs orderId, resId, IMEI and IMSI joined together; WebEncryptUtil writes the signature
	 * into the builder and returns the ts value. mParse is changed in place, so these parameters
	 * stay in later uses of mParse.
	 */
	private String encrypt() {
		String imsiNumber = SystemVal.imsi;
		String imeiNumber = SystemVal.imei;
		String resId = mParse.getValue("resId");
		String orderId = mParse.getValue("orderId");

		StringBuilder builder = new StringBuilder();
		int ts = WebEncryptUtil.encrypt(orderId + resId + imeiNumber + imsiNumber, builder);
		String sign = builder.toString();
		mParse.putValue("sign", sign);
		mParse.putValue("ts", ts + "");

		mParse.putValue("imei", imeiNumber);
		mParse.putValue("imsi", imsiNumber);
		UrlManager.setCommonUrlParam(mParse);
		String url = mParse.toString();
		return url;
	}

	/**
	 * Whole percent, rounded down; for example, 512 of 2048 bytes gives 25, and a size of zero
	 * gives 0.
	 */
	int caculatePercent() {
		int per = 0;
		if (size != 0 && loadSize != 0) {
			per = Long.valueOf((loadSize * 100) / size).intValue();
		}
		return per;
	}

	public int getPercent() {
		return percent;
	}

	void removeFile() {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Length of the file at path, or 0 when it does not exist, as for a new task whose path is
	 * still empty.
	 */
	long getCurrentSize() {
		File file = new File(path);
		long size = 0;
		if (file.exists()) {
			size = file.length();
		}
		return size;
	}

	public boolean isDownloading() {
		return downloadFlag;

	}

	public boolean isError() {
		return state == STATE_NET_ERROR || state == STATE_FILE_ERROR || state == STATE_APK_ERROR || state == STATE_NO_SPACE_ERROR;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public long getLoadSize() {
		return loadSize;
	}

	public long getSize() {
		return size;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setPercent(int percent) {
		this.percent = percent;
		fireProgressChangeEvent();
	}

	public int getState() {
		return state;
	}

	/**
	 * Cuts the path at the first temporary marker and moves the file there; nothing happens when
	 * the marker is absent.
	 */
	void rename() {
		if (path.indexOf(ResourceUtility.tmp) >= 0) {
			String newPath = path.substring(0, path.indexOf(ResourceUtility.tmp));
			File file = new File(path);
			file.renameTo(new File(newPath));
			path = newPath;
		}
	}

	void setState(int state) {

		// a paused task ignores error states reported by a still running download
		if (this.state == STATE_PAUSED && (state == STATE_FILE_ERROR || state == STATE_NET_ERROR)) {
			return;
		}
		this.state = state;
		// A finished task is handed to DownloadMgr.onFinish in place of a listener event, after
		// the file has been renamed and its directory privileges changed.
		if (state == STATE_FINISHED) {
			rename();
			ResourceUtility.changeDirectoryPrivilege(path);
			cachePackageType();
			DownloadMgr.onFinish(this);
		} else {
			fireStateChangeEvent();
		}
		// Any state set while the worker is off lets DownloadMgr start the next waiting task.
		if (!isDownloading()) {
			DownloadMgr.scheduleTask(this);
		}
	}

	private void cachePackageType() {
		if (!isSoft())
			return;
	}

	/**
	 * Flattens the response headers into one string, one header per line, as "key:value  " for
	 * each value; the status line has a null key and is written with an empty key.
	 */
	public void setHeaderMsg(HttpURLConnection con) {
		if (con != null) {
			StringBuffer sbuffer = new StringBuffer();
			Map<String, List<String>> s = con.getHeaderFields();
			Iterator<Map.Entry<String, List<String>>> entryKeyIterator = s.entrySet().iterator();
			while (entryKeyIterator.hasNext()) {
				Map.Entry<String, List<String>> e = entryKeyIterator.next();
				String key = e.getKey();
				List<String> list = e.getValue();
				StringBuffer sb = new StringBuffer();
				for (String str : list) {
					if (key == null) {
						key = "";
					}
					sb.append(key + ":" + str);
					sb.append("  ");
				}
				sbuffer.append(sb);
				sbuffer.append("\t\n");
				LogUtil.d(TAG, "key=" + key + "  value=" + sb.toString());
			}
			headerMsg = sbuffer.toString();
			LogUtil.d(TAG, "header=" + headerMsg);
		}

	}

	public String getHeaderMsg() {
		return headerMsg;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setRealUrl(String realUrl) {
		urlStr = realUrl;
	}

	public String getRealUrl() {
		return urlStr;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getPlaceId() {
		return placeId;
	}

	/**
	 * Takes the fifth "/" field of each ping summary as its average; for "rtt min/avg/max/mdev =
	 * 1.0/2.0/3.0/0.5 ms" that field is "2.0". It returns true only when the server average is
	 * more than twice the other, so 50 against 20 traces, and a parse failure yields false.
	 */
	boolean compareAvg(String pingServer, String pingOther) {
		boolean trace = false;
		try {
			String[] serverStr, otherStr;
			float serverAvg, otherAvg;
			if (pingServer.indexOf("/avg/") > 0 && pingOther.indexOf("/avg/") > 0) {
				serverStr = pingServer.split("/");
				serverAvg = Float.valueOf(serverStr[4]).floatValue();
				otherStr = pingOther.split("/");
				otherAvg = Float.valueOf(otherStr[4]).floatValue();
				if (serverAvg > otherAvg * 2) {
					trace = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return trace;
	}

}
