/*
 * Works out, caches, shows and acts on the state of an app's market button (download, pause,
 * install, update, smart upgrade, pay, run). getBtnState builds the state from the root-install
 * queue, the active download task, a local APK, the installed package and the pending-update map,
 * then stores it per package identifier. setText draws that state on a Button or ProgressButton,
 * and setBtnAction runs the matching action (download, resume, install, pay, run, error dialogs)
 * before it recomputes and redraws. A static listener on system events 1, 2 and 4 clears the
 * cached states, so the next render recomputes them.
 */
package com.telmemex.assistant.mobile.market.business;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.customdialog.SystemAlertDialog;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.bean.InstalledAppBean;
import com.telmemex.assistant.mobile.market.bean.WarnBean;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.detail.SoftBaseInfoView;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.download.DownloadTask;
import com.telmemex.assistant.mobile.market.download.ResourceUtility;
import com.telmemex.assistant.mobile.market.download.SoftDownFlowImp;
import com.telmemex.assistant.mobile.market.net.FetchBeanHandler;
import com.telmemex.assistant.mobile.market.net.FetchDataHelper;
import com.telmemex.assistant.mobile.market.util.StringUtil;
import com.telmemex.assistant.mobile.market.util.android.ResourseApplyUtil;
import com.telmemex.assistant.mobile.market.util.android.TelephoneUtil;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;
import com.telmemex.assistant.mobile.market.widget.WaitingView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStateBusiness {
	public static final int SMART_UPGRADE_COLOR = 0xFF008000;
	private static final int GRAY_COLOR = 0xff999999;

	/**
	 * Last state computed by getBtnState, keyed by AppBean.identifier; read by
	 * getBtnStateFromCache and removed by the event listener below.
	 */
	private static Map<String, Integer> mStateCache = new HashMap<String, Integer>();

	static {
		// Registered with addPreListener, so this runs when events 1, 2 and 4 arrive and drops
		// stale cached states for the affected package.
		SystemEvent.PreEventListener preEventListener = new SystemEvent.PreEventListener() {
			@Override
			public void onPreEvent(int type, SystemEvent.EventTypeData ed) {
				// Only type 4 carries a multiple flag; when it is set the whole cache is cleared
				// instead of one entry.
				boolean multiple = false;
				String packageName = null;
				switch (type) {
				case 1:
					SystemEvent.EventType1Data eventType1Data = (SystemEvent.EventType1Data) ed;
					packageName = eventType1Data.packageName;
					break;
				case 2:
					SystemEvent.EventType2Data eventType2Data = (SystemEvent.EventType2Data) ed;
					packageName = eventType2Data.packageName;
					break;
				case 4:
					SystemEvent.EventType4Data eventType4Data = (SystemEvent.EventType4Data) ed;
					multiple = eventType4Data.multiple;
					packageName = eventType4Data.packageName;
					break;
				}

				if (type == 1 || type == 2 || type == 4) {
					if (multiple) {
						clearCache();
					} else {
						removeCache(packageName);
					}
				}
			}
		};
		// Registration happens once, in the static initializer, when the class is first loaded.
		SystemEvent.addPreListener(1, preEventListener);
		SystemEvent.addPreListener(2, preEventListener);
		SystemEvent.addPreListener(4, preEventListener);
	}

	/**
	 * 清空缓存。
	 * */
	public static void clearCache() {
		mStateCache.clear();
	}

	/**
	 * 移除缓存。
	 * */
	public static void removeCache(String packageName) {
		mStateCache.remove(packageName);
	}

	/**
	 * 从缓存中获取按钮状态。
	 * 
	 * @param mContext
	 * @param info
	 * */
	static int getBtnStateFromCache(Context mContext, AppBean info) {
		// A cache miss returns -1 and leaves info.state unchanged; a hit also writes the cached
		// value into info.state.
		Integer s = mStateCache.get(info.identifier);
		int state = -1;
		if (s != null) {
			info.state = state = s;
		}
		return state;
	}

	/**
	 * 获取按钮状态。
	 * 
	 * @param mContext
	 * @param info
	 * 
	 * @return 按钮状态
	 * 
	 *         <pre>
	 * 0 下载中
	 * 1 未下载
	 * 2 未付款
	 * 3 下载完成未安装
	 * 4 有更新
	 * 5 已安装无更新
	 * 9 暂停
	 * 10 失败继续下载
	 * 11 安装中
	 * 13 升级中
	 * 14 智能升级
	 * 15 APK错误
	 * 16 磁盘空间不足
	 *         </pre>
	 * */
	public static int getBtnState(Context mContext, AppBean info) {
		// Stays BUTTON_DOWNLOAD_STATE when no branch below matches, e.g. a free app that is
		// neither installed nor present as a local APK.
		int state = AppBean.BUTTON_DOWNLOAD_STATE;
		File file = ResourceUtility.searchApk(info.name, info.versionName, info.resId);
		int localVerisonCode = 0;
		PackageInfo pi = ResourseApplyUtil.getPackageInfo(mContext, info.identifier);
		boolean isInstalled;
		if (pi == null) {
			isInstalled = false;
		} else {
			isInstalled = true;
		}
		if (pi != null) {
			localVerisonCode = pi.versionCode;
		}
		// An identifier in this map, together with an installed package, is treated below as a
		// pending update.
		Map<String, InstalledAppBean> map = InstalledAppUpdate.getMap();

		DownloadTask t = DownloadMgr.findTask(info.resId);
		// Checked in this order: a pending root install wins over any download task, and a task
		// wins over the free or paid checks.
		if (ResourseApplyUtil.installWithRootQueue.containsKey(info.identifier)) {
			state = AppBean.BUTTON_INSTALL_ING;
		} else if (t != null) {
			// Any task state not listed here, including running or queued, is shown as
			// downloading.
			if (t.getState() == DownloadTask.STATE_APK_ERROR) {
				state = AppBean.BUTTON_APK_ERROR;
			} else if (t.getState() == DownloadTask.STATE_NO_SPACE_ERROR) {
				state = AppBean.BUTTON_NO_SPACE;
			} else if (t.getState() == DownloadTask.STATE_APK_UPGRADING) {
				state = AppBean.BUTTON_UPGRADE_ING;
			} else if (t.getState() == DownloadTask.STATE_NPK_CHECK) {
				state = AppBean.BUTTON_CHECKING;
			} else if (t.getState() == DownloadTask.STATE_PAUSED) {
				state = AppBean.BUTTON_PAUSE;
			} else if (t.getState() == DownloadTask.STATE_NET_ERROR || t.getState() == DownloadTask.STATE_FILE_ERROR) {
				state = AppBean.BUTTON_ERROR;
			} else {
				state = AppBean.BUTTON_DOWNLOADING_STATE;
			}
		} else if (info.isFree()) {
			// A missing or non-numeric versionCode leaves 0, so the version comparison below can
			// never report an update for this bean.
			int versionCode = 0;
			try {
				versionCode = Integer.valueOf(info.versionCode);
			} catch (Exception e) {
			}
			// A local APK is offered for install when the app is absent, or when it is installed
			// and has a pending update.
			if ((file != null) && (!isInstalled || map.containsKey(info.identifier))) {
				state = AppBean.BUTTON_INSTALL_STATE;
			} else if (isInstalled && (map.containsKey(info.identifier) || (localVerisonCode != 0 && localVerisonCode < versionCode))) {
				String incSize = "";
				if (map.get(info.identifier) != null) {
					incSize = map.get(info.identifier).incSize;
				}
				// The increment size from the update map or from the bean counts only when it is
				// non-empty and not "0".
				if ((!TextUtils.isEmpty(incSize) && !"0".equals(incSize)) || (!TextUtils.isEmpty(info.incSize) && !"0".equals(info.incSize))) {
					// 有增量
					state = AppBean.BUTTON_SMART_UPGRADE;
				} else {
					state = AppBean.BUTTON_UPDATE_STATE;
				}
			} else if (isInstalled) {
				state = AppBean.BUTTON_INSTALLED_STATE;
			}
		} else {
			// Paid app: installed with no pending update means run; every other case, including
			// installed with a pending update, means pay.
			if ((file != null) && !isInstalled) {
				state = AppBean.BUTTON_INSTALL_STATE;
			} else if (isInstalled && !map.containsKey(info.identifier)) {
				state = AppBean.BUTTON_INSTALLED_STATE;
			} else {
				state = AppBean.BUTTON_PAY_STATE;
			}
		}
		// Each full computation refreshes the cache, so setBtnTextFromCache shows this state
		// later.
		mStateCache.put(info.identifier, state);
		info.state = state;
		return state;
	}

	/**
	 * 升级应用。
	 * 
	 * @param context
	 * @param info
	 * */
	public static void updateClick(Context context, AppBean info) {
		// Delegates without refreshing the UI.
		updateClick(context, info, false);
	}

	public static void installClick(Context mContext, AppBean info) {
		// Does nothing when no local APK matches the name, version and resource id.
		File file = ResourceUtility.searchApk(info.name, info.versionName, info.resId);

		if (file != null) {

			ResourseApplyUtil.installApplication(mContext, file, null);
			/* 安装 */
		}
	}

	/**
	 * Installs the local APK if one exists, otherwise downloads from info.downloadUrl; any
	 * exception is only printed.
	 */
	public static void updateClick(Context mContext, final AppBean info, boolean refreshUI) {
		try {
			File file = ResourceUtility.searchApk(info.name, info.versionName, info.resId);
			/* 下载升级 */
			if (file != null) {
				ResourseApplyUtil.installApplication(mContext, file, null);
			} else {
				download(mContext, info.downloadUrl, refreshUI);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 防止重复触发下载。
	 * */
	static boolean reDown = false;

	/**
	 * Uses only info.downloadUrl; the returned task is discarded.
	 */
	public static void downloadEx(final Context ctx, final AppBean info, final boolean autoConnect) {
		UrlParse parse = new UrlParse(info.downloadUrl);
		download(ctx, parse, autoConnect);
	}

	/**
	 * 下载。
	 * */
	public static DownloadTask download(Context mContext, String downloadUrl, boolean autoConnect) {
		UrlParse parse = new UrlParse(downloadUrl);
		return download(mContext, parse, autoConnect);
	}

	public static DownloadTask download(Context mContext, UrlParse parse, boolean autoConnect) {
		// The smart-upgrade tip is enabled by default.
		return download(mContext, parse, autoConnect, true);
	}

	/**
	 * 下载。
	 * */
	public static DownloadTask download(Context mContext, UrlParse parse, boolean autoConnect, boolean smartUpgradeTip) {
		DownloadTask task = null;
		String act = parse.getValue("act");
		// An act parameter equal to 601 goes to the payment flow and returns a null task; anything
		// else starts a download.
		if (String.valueOf(601).equals(act)) {
			pay(mContext, parse.toString());// 支付
		} else {
			SoftDownFlowImp s = new SoftDownFlowImp(mContext, parse);
			s.smartUpgradeTip = smartUpgradeTip;
			// The task comes from SoftDownFlowImp.excute, with autoConnect passed through.
			task = s.excute(autoConnect);
		}
		return task;
	}

	public static void pay(Context mContext, String downloadUrl) {
		// The URL string is parsed again into a fresh UrlParse before it is handed to payDownload.
		SoftBusiness mSoftBusiness = new SoftBusiness(mContext);
		UrlParse downloadUrlParse = new UrlParse();
		downloadUrlParse.iniUrl(downloadUrl);
		mSoftBusiness.payDownload(downloadUrlParse, null);
	}

	/**
	 * 设置按钮
	 * 
	 * @param context
	 * @param info
	 * @param btn
	 * */
	public static void setBtnTextFromCache(Context context, AppBean info, Button btn) {
		// A cache miss falls back to the download label without recomputing, so this path never
		// queries packages or download tasks.
		int state = getBtnStateFromCache(context, info);
		if (state == -1) {
			state = AppBean.BUTTON_DOWNLOAD_STATE;
		}
		setText(info, btn, state);
	}

	public static void setBtnText(Context context, AppBean info, Button btn) {
		// Recomputes the state, updating both the cache and info.state, before drawing.
		int btnState = getBtnState(context, info);
		setText(info, btn, btnState);
	}

	public static void setVersionSizeText(Context ctx, AppBean info, TextView tx, int maxLen) {
		// Plain text first; it is replaced below with a styled version only when an incremental
		// size exists.
		tx.setText(ctx.getString(R.string.market_soft_version_size, StringUtil.limitStr(info.versionName, maxLen), info.size));
		if (InstalledAppUpdate.getMap().containsKey(info.identifier)) {
			InstalledAppBean app = InstalledAppUpdate.getMap().get(info.identifier);
			if (!TextUtils.isEmpty(app.incSize) && !app.incSize.equals("0")) {
				String str = info.size + "  " + app.incSize;
				String text = ctx.getString(R.string.market_soft_version_size, StringUtil.limitStr(info.versionName, maxLen), str);
				// Example: size "5.2MB" and incSize "1.1MB" give str "5.2MB  1.1MB"; the full size
				// (5 chars) is struck through, the two spaces are skipped, and the last 5 chars
				// are colored green.
				int start = text.indexOf(str);
				int end = start + info.size.length();
				int start1 = end + 2;
				int end1 = start + str.length();

				SpannableStringBuilder style = new SpannableStringBuilder(text);

				StrikethroughSpan l = new StrikethroughSpan();
				style.setSpan(l, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				ForegroundColorSpan f = new ForegroundColorSpan(SMART_UPGRADE_COLOR);
				style.setSpan(f, start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				tx.setText(style);
			}
		}
	}

	private static void setText(AppBean info, Button btn, int btnState) {
		if (btn != null) {
			// Padding, drawables, enabled flag and text color are reset first, because a reused
			// button may still carry the styling of an earlier state.
			final ProgressButton pbtn = AppStateBusiness.getProgressButtonInstance(btn);
			if (pbtn != null) {
				pbtn.resetButton();
			}

			btn.setPadding(0, 0, 0, 0);
			btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			btn.setEnabled(true);
			if (pbtn != null) {
				pbtn.setTextColor(pbtn.text_color);
			}
			switch (btnState) {
			case AppBean.BUTTON_DOWNLOAD_STATE:
				btn.setText(R.string.market_common_download);
				break;
			case AppBean.BUTTON_DOWNLOADING_STATE:
				// A ProgressButton shows the task's percent, or 0 when the task is gone; a plain
				// Button shows only a label.
				ProgressButton pb = AppStateBusiness.getProgressButtonInstance(btn);
				if (pb != null) {
					DownloadTask t = DownloadMgr.findTask(info.resId);
					if (t != null) {
						pb.setPercentText(t.getPercent());
					} else {
						pb.setPercentText(0);
					}
				} else {
					btn.setText(R.string.market_download_status_downloading);
				}
				break;
			case AppBean.BUTTON_INSTALL_STATE:
				btn.setText(R.string.market_common_buttom_install);
				break;
			case AppBean.BUTTON_PAUSE:
				ProgressButton pb1 = AppStateBusiness.getProgressButtonInstance(btn);
				if (pb1 != null) {
					DownloadTask t = DownloadMgr.findTask(info.resId);
					if (t != null) {
						pb1.setText(t.getPercent(), R.string.market_download_status_pause);
					} else {
						pb1.setText(0, R.string.market_download_status_pause);
					}
					// A non-empty pauseText set by the ProgressButton replaces the label just set.
					if (!TextUtils.isEmpty(pb1.pauseText)) {
						btn.setText(pb1.pauseText);
					}
				} else {
					btn.setText(R.string.market_download_status_pause);
				}
				break;
			case AppBean.BUTTON_ERROR:
			case AppBean.BUTTON_NO_SPACE:
			case AppBean.BUTTON_APK_ERROR:
				ProgressButton pb2 = AppStateBusiness.getProgressButtonInstance(btn);
				if (pb2 != null) {
					DownloadTask t = DownloadMgr.findTask(info.resId);
					if (t != null) {
						pb2.setText(t.getPercent(), R.string.market_download_status_error);
					} else {
						pb2.setText(0, R.string.market_download_status_error);
					}
				} else {
					btn.setText(R.string.market_download_status_error);
				}
				break;
			// States that are in progress disable the button and gray the text so it cannot be
			// clicked again.
			case AppBean.BUTTON_INSTALL_ING:
				btn.setText(R.string.market_common_installing);
				btn.setEnabled(false);
				btn.setTextColor(GRAY_COLOR);
				break;
			case AppBean.BUTTON_UPGRADE_ING:
			case AppBean.BUTTON_CHECKING:
				btn.setText(R.string.market_common_upgradeing);
				btn.setEnabled(false);
				btn.setTextColor(GRAY_COLOR);
				break;
			case AppBean.BUTTON_INSTALLED_STATE:
				btn.setText(R.string.market_download_run);
				break;
			case AppBean.BUTTON_UPDATE_STATE:
				btn.setText(R.string.market_soft_update_tip);
				break;
			case AppBean.BUTTON_SMART_UPGRADE:
				btn.setPadding(5, 0, 5, 0);
				btn.setText(R.string.market_common_smart_upgrade);
				if (pbtn != null) {
					pbtn.setTextColor(pbtn.smart_update_text_color);
				} else {
					btn.setTextColor(SMART_UPGRADE_COLOR);
				}
				break;
			case AppBean.BUTTON_PAY_STATE:
				// The pay label is the price with the market logo drawable on its left.
				if (pbtn != null) {
					btn.setPadding(pbtn.pay_drawable_padding, 0, pbtn.pay_drawable_padding, 0);
				} else {
					btn.setPadding(5, 0, 0, 0);
				}
				btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.market_logo, 0, 0, 0);
				btn.setCompoundDrawablePadding(2);
				btn.setText(info.price);
				break;
			default:
				btn.setText(R.string.market_common_download);
				break;
			}
		}
	}

	public static void setBtnAction(final Context ctx, final AppBean info, final Button btn) {
		// The action depends on a freshly computed state, not the cached one.
		int state = getBtnState(ctx, info);

		try {
			switch (state) {
			case AppBean.BUTTON_SMART_UPGRADE:
			case AppBean.BUTTON_UPDATE_STATE:
				AppStateBusiness.updateClick(ctx, info);// 升级
				break;
			case AppBean.BUTTON_INSTALL_STATE:
				AppStateBusiness.installClick(ctx, info);// 安装
				break;
			case AppBean.BUTTON_PAUSE:
			case AppBean.BUTTON_ERROR:
				// 继续下载
				if (TelephoneUtil.isNetworkAvailable(ctx)) {
					// With the network available, DownloadMgr.indexOfNonetTip is reset to 0 before
					// the task resumes.
					DownloadMgr.indexOfNonetTip = 0;
				}
				DownloadTask t1 = DownloadMgr.findTask(info.resId);
				if (t1 != null) {
					t1.resume();
				}
				break;
			case AppBean.BUTTON_INSTALLED_STATE:
				ResourseApplyUtil.runApplication(ctx, info.identifier);// 运行
				break;
			case AppBean.BUTTON_DOWNLOAD_STATE:
				// reDown blocks a second download click while the warning request or dialog is
				// still pending; it is cleared on each exit path.
				if (!reDown) {
					reDown = true;
					if (info.warn) {
						// The no-arg Handler binds to the calling thread's Looper. On API levels
						// above 8 its message throws, which ends the nested Looper.loop below; the
						// catch then returns from setBtnAction without redrawing the button.
						final Handler handler = new Handler() {
							@Override
							public void handleMessage(Message mesg) {
								if (TelephoneUtil.getApiLevel() > 8) {
									throw new RuntimeException();
								}
							}
						};
						WaitingView.showProgress(ctx);
						// Fetches the warning info for this resource while a waiting indicator is
						// shown.
						FetchDataHelper.request(ctx, UrlManager.getWarnInfoUrl(info.resId), new FetchBeanHandler<WarnBean>() {
							@Override
							protected WarnBean parseData(JSONObject data) throws JSONException {
								WarnBean warnBean = new WarnBean();
								warnBean.initDataFormJSONObject(data);
								return warnBean;
							}

							@Override
							protected void onSuccess(WarnBean data) {
								boolean flag = false;
								// The dialog content is built only when the response has warning
								// categories.
								if (!data.warnCategorys.isEmpty()) {
									ScrollView scroller = new ScrollView(ctx);
									ViewGroup.LayoutParams scroLaypa = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
									scroller.setLayoutParams(scroLaypa);

									LinearLayout container = new LinearLayout(ctx);
									container.setOrientation(LinearLayout.VERTICAL);
									container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
									container.setPadding(10, 0, 10, 0);
									scroller.addView(container);

									final int COMM_TEXTSIZE = 14;
									String result = String.format(ctx.getResources().getString(R.string.market_download_notify_confirm), info.name);
									TextView tx = new TextView(ctx);
									tx.setText(result);
									tx.setTextColor(Color.BLACK);
									tx.setTextSize(COMM_TEXTSIZE);
									tx.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
									container.addView(tx);

									WarnBean.WarnCategory adCate = data.warnCategorys.get("ad");
									// The "ad" category is shown, with a header and one indented
									// title per item, only when its state is non-zero.
									if (adCate != null && adCate.state != 0) {
										flag = true;

										TextView adIconDetialView = new TextView(ctx);
										SoftBaseInfoView.formatWarnCateTextView(adIconDetialView, adCate, 10, 10, 0, 5);
										container.addView(adIconDetialView);

										List<WarnBean.WarnItem> items = adCate.warnItems;
										for (WarnBean.WarnItem item : items) {
											if (item != null) {
												TextView itemView = new TextView(ctx);
												itemView.setText(item.title);
												itemView.setTextColor(Color.BLACK);
												itemView.setTextSize(COMM_TEXTSIZE);
												LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
												lp.setMargins(40, 0, 0, 0);
												itemView.setLayoutParams(lp);

												container.addView(itemView);
											}
										}
									}

									WarnBean.WarnCategory privacyCate = data.warnCategorys.get("privacy");
									// The "privacy" category adds each item's context under its
									// title, in a smaller 13sp font.
									if (privacyCate != null && privacyCate.state != 0) {
										flag = true;

										TextView privacyIconDetailView = new TextView(ctx);
										SoftBaseInfoView.formatWarnCateTextView(privacyIconDetailView, privacyCate, 10, 10, 0, 5);
										container.addView(privacyIconDetailView);

										List<WarnBean.WarnItem> items = privacyCate.warnItems;
										for (WarnBean.WarnItem item : items) {
											if (item != null) {
												TextView itemView = new TextView(ctx);
												itemView.setTextColor(Color.BLACK);
												itemView.setTextSize(COMM_TEXTSIZE);
												itemView.setText(item.title);
												LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
												lp.setMargins(40, 0, 0, 0);
												itemView.setLayoutParams(lp);

												container.addView(itemView);

												TextView contentView = new TextView(ctx);
												contentView.setText(item.context);
												contentView.setTextColor(Color.BLACK);
												contentView.setTextSize(13);
												contentView.setLayoutParams(lp);

												container.addView(contentView);
											}
										}
									}

									// flag ends true only if at least one of the two categories
									// has a non-zero state.
									if ((adCate != null && adCate.state != 0) || (privacyCate != null && privacyCate.state != 0)) {
										flag = true;
									} else {
										flag = false;
									}
									if (flag) {
										// Confirming starts the download; dismissing the dialog,
										// on either path, quits the nested loop and clears reDown.
										SystemAlertDialog dialog = new SystemAlertDialog.Builder(ctx)
												.setTitle(R.string.market_download_notify_title)
												.setIcon(R.drawable.market_download_notify_icon)
												.setView(scroller)

												.setPositiveButton(R.string.market_download_confirm_ok, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														AppStateBusiness.downloadEx(ctx, info, true);
													}
												}).setNegativeButton(R.string.market_notice_dialog_negative_btn, null)
												.create();
										dialog.show();
										dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(DialogInterface dialog) {
												handler.sendEmptyMessage(0);
												reDown = false;
											}
										});
									}
								}

								// With no warnings to show, it downloads at once, quits the nested
								// loop and clears reDown.
								if (!flag) {
									AppStateBusiness.downloadEx(ctx, info, true);
									handler.sendEmptyMessage(0);
									reDown = false;
								}

								WaitingView.cancelProgress();
								super.onSuccess(data);
							}

							@Override
							protected void onFailed(int statusCode, Throwable error) {
								// A failed warning request still starts the download, so the
								// warning step never blocks it.
								AppStateBusiness.downloadEx(ctx, info, true);

								WaitingView.cancelProgress();
								handler.sendEmptyMessage(0);
								reDown = false;

								super.onFailed(statusCode, error);
							}
						});
						// On API levels above 8 this blocks in a nested message loop until the
						// handler's exception ends it, so setBtnAction does not return until the
						// warning flow is finished.
						if (TelephoneUtil.getApiLevel() > 8) {
							try {
								Looper.getMainLooper();
								Looper.loop();
							} catch (Exception e) {
								return;
							}
						}
					} else {
						// Apps without a warning download at once, and the guard is released
						// straight away.
						AppStateBusiness.downloadEx(ctx, info, true);
						reDown = false;
					}
				} else {
					// 正在处理中，不刷新按钮
					return;
				}
				break;
			case AppBean.BUTTON_PAY_STATE:
				pay(ctx, info.downloadUrl);
				break;
			case AppBean.BUTTON_DOWNLOADING_STATE:
				// Clicking while downloading stops the task.
				DownloadTask t = DownloadMgr.findTask(info.resId);
				if (t != null) {
					t.stop();
				}
				break;
			case AppBean.BUTTON_APK_ERROR:
				apkErrorOperate(ctx, info.resId);
				break;
			case AppBean.BUTTON_NO_SPACE:
				noSpaceErrorOperate(ctx, info.resId);
			default:
				AppStateBusiness.downloadEx(ctx, info, false);
				break;
			}
			// After the action the state is recomputed, and the button is redrawn if one was
			// given.
			info.state = getBtnState(ctx, info);
			if (btn != null) {
				AppStateBusiness.setBtnText(ctx, info, btn);
			}
		} catch (Exception e) {
		}
	}

	public static void noSpaceErrorOperate(Context ctx, String resId) {
		final DownloadTask task = DownloadMgr.findTask(resId);
		if (task != null) {
			// Shows the bytes still needed, task size minus loaded size; e.g. 10,000,000 −
			// 4,000,000 = 6,000,000 bytes, formatted as a readable size.
			final String need = Formatter.formatFileSize(ctx, task.getSize() - task.getLoadSize());

			new SystemAlertDialog.Builder(ctx).setTitle(R.string.market_common_prompt)
					.setMessage(String.format(ctx.getResources().getString(R.string.market_no_space_error), need))
					.setPositiveButton(R.string.market_manager_space, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							try {
								dialog.dismiss();

								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_MAIN);
								// Opens the system application manager by explicit class name;
								// FLAG_ACTIVITY_NEW_TASK lets ctx be a non-Activity context. A
								// failure to start is only printed.
								intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								ctx.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								// Writes the private mShowing field declared on the dialog's
								// superclass by reflection; reflection failures are only printed.
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setNeutralButton(R.string.market_continue_download, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Continue resumes the existing task even though space may still be
							// short.
							task.resume();
							dialog.dismiss();
							try {
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton(R.string.market_common_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								dialog.dismiss();
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).create().show();
		}
	}

	public static void apkErrorOperate(final Context ctx, String resId) {
		final DownloadTask task = DownloadMgr.findTask(resId);

		if (task != null) {
			new SystemAlertDialog.Builder(ctx)

			.setTitle(R.string.market_common_prompt)

			.setMessage(R.string.market_apk_error_operate)

			.setPositiveButton(R.string.market_apk_error_try_install, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					// The install attempt uses the file in SystemConst.TMP_FILE that has the same
					// name as the task's file.
					File file = new File(SystemConst.TMP_FILE + new File(task.getPath()).getName());
					ResourseApplyUtil.installApplication(ctx, file, null);
				}
			}).setNeutralButton(R.string.market_apk_error_redown, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Re-download deletes both the temporary copy and the task's own file before
					// retrying the task.
					new File(SystemConst.TMP_FILE + new File(task.getPath()).getName()).delete();

					new File(task.getPath()).delete();
					task.retry();
				}
			}).setNegativeButton(R.string.market_common_cancel, null).create().show();
		}
	}

	public static ProgressButton getProgressButtonInstance(Button btn) {
		// Returns null for a plain Button; callers use this to choose between percent rendering
		// and plain labels.
		if (btn instanceof ProgressButton) {
			return (ProgressButton) btn;
		}
		return null;
	}
}
