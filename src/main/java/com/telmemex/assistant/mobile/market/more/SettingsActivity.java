/*
 * Settings screen that binds toggle switches to stored preferences, lets the user pick a size
 * threshold for warnings about large downloads without Wi-Fi, and removes installed APKs or cached
 * data on worker threads. The activity itself listens to every toggle and to both clickable rows.
 * Each toggle change writes its preference and then reloads MarketSetting from preferences. The
 * worker threads report progress through mdeleteAppHandler, which shows tips and keeps
 * SystemVal.cacheCleaning and the cache button's enabled state in step. The threshold dialog maps
 * a choice index into mArrayValue, and the index just past its last value means "don't notify".
 */
package com.telmemex.assistant.mobile.market.more;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.activity.customdialog.SystemAlertDialog;
import com.telmemex.assistant.mobile.market.common.ActionBar;
import com.telmemex.assistant.mobile.market.data.MarketSetting;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.data.SystemVal;
import com.telmemex.assistant.mobile.market.download.ResourceUtility;
import com.telmemex.assistant.mobile.market.util.FileUtil;
import com.telmemex.assistant.mobile.market.util.android.PreferenceUtil;
import com.telmemex.assistant.mobile.market.util.android.RootUtil;
import com.telmemex.assistant.mobile.market.util.android.TipUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends NdAnalyticsActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	protected RelativeLayout downloadTipLayout;
	protected Resources res;
	protected Context mContext;
	protected TextView showText;
	protected TextView sizeText;
	/**
	 * Shared by onResume, initCacheClean and the handler, which enable or disable it around a
	 * cache cleanup.
	 */
	TextView btnCleanCache;
	// 是否自动安装下载完成的APK
	private ToggleButton autoInstallCheckBox;
	// 安装后删除安装包
	private ToggleButton installedAndDeleteCheckBox;
	// 省流量模式
	private ToggleButton mSaveFlowModeCheckBox;
	// 静默安装
	ToggleButton slientInstallCheckBox;

	// dialog应该列出来的list的内容
	private ArrayList<String> mArrayDlgTip = new ArrayList<String>();

	// 非对话框状态下文字应该显示的内容
	ArrayList<String> mArrayShowTip = new ArrayList<String>();

	// 设置的最后真正需要存储的内容
	ArrayList<Float> mArrayValue = new ArrayList<Float>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		res = getResources();
		setContentView(R.layout.market_settings);
		// Must run before initSetingDownloadSize, which indexes these lists.
		initSizeStringAndValue();

		ActionBar.initTitle(this, R.string.market_setting_title1);

		initInstallSlient();
		initSettingLayout();
		// Listeners are attached in initSettingLayout before the values are set, so a stored value
		// that differs from the layout default fires onCheckedChanged, which writes the same value
		// back and reloads MarketSetting.
		iniSettingValue();
		initAppClean();
		initSetingDownloadSize();
		initCacheClean();
	}

	@Override
	protected void onResume() {
		// cacheCleaning is a shared flag that the handler sets while a cleanup runs, so a reopened
		// screen keeps the button disabled until the cleanup ends.
		if (SystemVal.cacheCleaning) {
			btnCleanCache.setEnabled(false);
		} else {
			btnCleanCache.setEnabled(true);
		}
		super.onResume();
		submitEvent(this, 7010113);
	}

	private void initInstallSlient() {
		LinearLayout installSlientLayout = (LinearLayout) findViewById(R.id.market_install_slient_layout);
		// 静默安装需要root权限,是否显示由机身是否root决定
		if (RootUtil.isPhoneRoot()) {
			installSlientLayout.setVisibility(View.VISIBLE);
		} else {
			installSlientLayout.setVisibility(View.GONE);
		}
		// The toggle is looked up and initialised even when its row is hidden.
		slientInstallCheckBox = (ToggleButton) installSlientLayout
				.findViewById(R.id.market_more_install_slient);
		// 如果机身已经root过,那么默认启动静默安装功能
		slientInstallCheckBox.setChecked(PreferenceUtil.getBoolean(mContext,
				"SLIENT_INSTALL", RootUtil.isExeRoot()));
		// The listener is attached after setChecked, so loading the initial state does not trigger
		// a write.
		slientInstallCheckBox.setOnCheckedChangeListener(this);
	}

	// 初始化清除缓存的布局
	private void initCacheClean() {
		btnCleanCache = (TextView) findViewById(R.id.market_btn_cache_clean);
		// onResume runs after this and may disable the button again, depending on cacheCleaning.
		btnCleanCache.setEnabled(true);
		btnCleanCache.setOnClickListener(this);
	}

	private void initSizeStringAndValue() {
		String[] arrayDialogTip = mContext.getResources().getStringArray(
				R.array.market_large_tips_item);
		addStrToArray(mArrayDlgTip, arrayDialogTip);
		String[] arrayShowTip = mContext.getResources().getStringArray(
				R.array.market_large_tips);
		addStrToArray(mArrayShowTip, arrayShowTip);

		// 不需要提醒的时候，实际上设成多大都没有任何差别
		mArrayValue.add(new Float(0));
		// Positions matter: a stored 10 is found at index 2 and shows mArrayShowTip.get(2).
		mArrayValue.add(new Float(5));
		mArrayValue.add(new Float(10));
		mArrayValue.add(new Float(50));
	}

	private void addStrToArray(List<String> array, String[] strs) {
		for (int i = 0; i < strs.length; i++) {
			array.add(strs[i]);
		}
	}

	private void initSetingDownloadSize() {
		downloadTipLayout = (RelativeLayout) findViewById(R.id.market_gprs_notify_layout);
		downloadTipLayout.setClickable(true);
		downloadTipLayout.setOnClickListener(this);
		sizeText = (TextView) findViewById(R.id.market_mini_size);

		boolean show = PreferenceUtil.getBoolean(this,
				"NOTIFY_LARGE_WITHOUT_WIFI",
				PreferenceUtil.DEFAULT_NOTIFY_LARGE_FILE_WITHOUT_WIFI);
		if (!show) {
			// When notification is off, the last show entry is used, matching the extra "don't
			// notify" item in the dialog.
			sizeText.setText(mArrayShowTip.get(mArrayShowTip.size() - 1));
		} else {
			float value = PreferenceUtil.getFloat(this,
					"GPRS_DOWNLOAD_MAXSIZE",
					PreferenceUtil.DEFAULT_GPRS_DOWNLOAD_MAXSIZE);
			// indexOf boxes the float and compares it with equals, so only an exact match is
			// found. Any other stored value gives -1, and get(-1) then throws into the catch
			// below.
			int v = mArrayValue.indexOf(value);
			try {
				sizeText.setText(mArrayShowTip.get(v));
			} catch (IndexOutOfBoundsException e) {
				sizeText.setText("Prasing error");
			}
		}
	}

	// 清除已安装软件
	private void initAppClean() {
		TextView appCleanView = (TextView) findViewById(R.id.market_app_clean_view);
		appCleanView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new SystemAlertDialog.Builder(mContext)
						.setTitle(R.string.market_setting_apk_clean_label)
						.setMessage(R.string.market_setting_apk_clean_tip)
						.setPositiveButton(R.string.market_common_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// Deletion runs off the UI thread. Messages 0 and 1 mark
										// its start and end for the handler.
										new Thread() {
											public void run() {
												mdeleteAppHandler
														.sendEmptyMessage(0);
												ResourceUtility
														.deleteAllInstalledApk(mContext);
												mdeleteAppHandler
														.sendEmptyMessage(1);
											}
										}.start();
									}
								})
						.setNegativeButton(R.string.market_common_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										/* User clicked Cancel */
									}
								}).create().show();
			}
		});
	}

	private void initSettingLayout() {
		autoInstallCheckBox = (ToggleButton) findViewById(R.id.market_setting_download_done_auto_install_box);
		autoInstallCheckBox.setOnCheckedChangeListener(this);
		installedAndDeleteCheckBox = (ToggleButton) findViewById(R.id.market_setting_installed_delete_soft_box);
		installedAndDeleteCheckBox.setOnCheckedChangeListener(this);
		mSaveFlowModeCheckBox = (ToggleButton) findViewById(R.id.market_setting_installed_save_flow_box);
		mSaveFlowModeCheckBox.setOnCheckedChangeListener(this);
	}

	// 读取各项设置的当前值
	private void iniSettingValue() {
		autoInstallCheckBox.setChecked(PreferenceUtil.getBoolean(mContext,
				"AUTO_INSTALL",
				PreferenceUtil.DEFAULT_AUTO_INSTALL));
		installedAndDeleteCheckBox.setChecked(PreferenceUtil.getBoolean(
				mContext,
				"DELETE_AFTER_INSTALLED",
				PreferenceUtil.DEFAULT_DELETE_AFTER_INSTALLED));
		mSaveFlowModeCheckBox.setChecked(PreferenceUtil.getBoolean(mContext,
				"SAVE_FLOW_MODE",
				PreferenceUtil.DEFAULT_SAVE_FLOW_MODE));
	}

	/**
	 * Single listener for all four toggles, dispatched on the view id.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if (id == R.id.market_setting_download_done_auto_install_box) {
			PreferenceUtil.putBoolean(mContext, "AUTO_INSTALL",
					isChecked);
		} else if (id == R.id.market_setting_installed_delete_soft_box) {
			PreferenceUtil.putBoolean(mContext,
					"DELETE_AFTER_INSTALLED", isChecked);
		} else if (id == R.id.market_setting_installed_save_flow_box) {
			PreferenceUtil.putBoolean(mContext,
					"SAVE_FLOW_MODE", isChecked);
			// Also updates the in-memory flag right away, alongside the stored preference.
			MarketSetting.SaveFlowMode = isChecked;
		} else if (id == R.id.market_more_install_slient) {
			if (isChecked) {
				// 如果之前已经root过，那么就直接设置为是
				if (RootUtil.isExeRoot()) {
					PreferenceUtil.putBoolean(mContext,
							"SLIENT_INSTALL", true);
				} else {
					// 后台处理转移su文件
					new AsyncTask<String, String, Boolean>() {

						@Override
						protected Boolean doInBackground(String... params) {
							try {
								// If moving the file throws RootException, the task returns false.
								RootUtil.moveSuFile(SettingsActivity.this);
							} catch (RootUtil.RootException e) {
								return false;
							}
							return true;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							if (result) {
								PreferenceUtil.putBoolean(mContext,
										"SLIENT_INSTALL", true);
							} else {
								TipUtil.showTip(SettingsActivity.this.mContext,
										R.string.market_install_with_root);
								// Unchecking fires onCheckedChanged again with false, which stores
								// SLIENT_INSTALL as false.
								slientInstallCheckBox.setChecked(false);
							}
							super.onPostExecute(result);
						}

					}.execute();
				}
			} else {
				PreferenceUtil.putBoolean(mContext,
						"SLIENT_INSTALL", false);
			}
		}
		// Runs after every toggle change. In the asynchronous root branch this happens before the
		// task finishes, so SLIENT_INSTALL is not yet written when settings reload.
		MarketSetting.initSetting(mContext);
	}

	/**
	 * Created with the no-argument constructor during activity construction, so handleMessage runs
	 * on the main thread. Codes 0 and 1 mark the start and end of APK removal; 2 starts a cache
	 * cleanup, and 3 or 4 end it with success or failure.
	 */
	Handler mdeleteAppHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				TipUtil.showTip(mContext,
						R.string.market_setting_apk_clean_begin);
				break;
			case 1:
				TipUtil.showTip(mContext,
						R.string.market_setting_apk_clean_done);
				SystemEvent.EventType4Data data = new SystemEvent.EventType4Data();
				data.multiple = true;
				SystemEvent.fireEvent(4, data);
				break;
			case 2:
				TipUtil.showTip(mContext,
						R.string.market_setting_cacheclean_begin);
				// The flag is set here and cleared by both 3 and 4, so a failed cleanup still
				// re-enables the button.
				SystemVal.cacheCleaning = true;
				btnCleanCache.setEnabled(false);
				break;
			case 3:
				TipUtil.showTip(mContext,
						R.string.market_setting_cacheclean_succ);
				SystemVal.cacheCleaning = false;
				btnCleanCache.setEnabled(true);
				break;
			case 4:
				TipUtil.showTip(mContext,
						R.string.market_setting_cacheclean_fail);
				SystemVal.cacheCleaning = false;
				btnCleanCache.setEnabled(true);
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks from the two clickable rows, which are registered in initSetingDownloadSize and
		// initCacheClean.
		if (id == R.id.market_gprs_notify_layout) {
			createGprsDialog();
		} else if (id == R.id.market_btn_cache_clean) {
			cleanCacheDialog();
		}
	}

	private void cleanCacheDialog() {
		new SystemAlertDialog.Builder(mContext)
				.setTitle(R.string.market_common_prompt)
				.setMessage(R.string.market_setting_cacheclean_confirm)
				.setPositiveButton(R.string.market_common_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								new Thread() {
									public void run() {
										// Message 2 is sent before deleting. Any exception from
										// either deletion sends 4 instead of 3.
										try {
											mdeleteAppHandler
													.sendEmptyMessage(2);
											FileUtil.delele(SystemConst.CACHE_HTTP_DATA_DIR);
											FileUtil.delele(SystemConst.IMAGE_DIR);
											mdeleteAppHandler
													.sendEmptyMessage(3);
										} catch (Exception e) {
											mdeleteAppHandler
													.sendEmptyMessage(4);
										}
									}
								}.start();
							}
						})
				.setNegativeButton(R.string.market_common_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();

	}

	public void createGprsDialog() {
		SystemAlertDialog.Builder builder = new SystemAlertDialog.Builder(
				mContext);

		builder.setTitle(R.string.market_setting_gprs_size_title);

		// 如果不需要提醒，那么就需要把dialog中最后一行选中
		int item = 0;
		// Reads the same preference and default as initSetingDownloadSize, so the dialog starts on
		// the choice the label shows.
		boolean notify = PreferenceUtil.getBoolean(mContext,
				"NOTIFY_LARGE_WITHOUT_WIFI",
				PreferenceUtil.DEFAULT_NOTIFY_LARGE_FILE_WITHOUT_WIFI);

		int size = mArrayValue.size();
		if (notify) {
			float value = PreferenceUtil.getFloat(this,
					"GPRS_DOWNLOAD_MAXSIZE",
					PreferenceUtil.DEFAULT_GPRS_DOWNLOAD_MAXSIZE);
			// A stored value not in mArrayValue gives -1, which leaves no item checked.
			item = mArrayValue.indexOf(value);
		} else {
			// 数值列表之后的一项，即“不提醒”
			item = mArrayValue.size();
		}

		builder.setSingleChoiceItems(R.array.market_large_tips_item, item,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// 当到数组的最后一行的时候，说明不需要提醒
						if (which >= mArrayValue.size()) {
							PreferenceUtil
									.putBoolean(
											mContext,
											"NOTIFY_LARGE_WITHOUT_WIFI",
											false);
						} else {
							// For example, which = 2 stores 10 and turns notification on.
							PreferenceUtil
									.putFloat(mContext,
											"GPRS_DOWNLOAD_MAXSIZE",
											mArrayValue.get(which));
							PreferenceUtil
									.putBoolean(
											mContext,
											"NOTIFY_LARGE_WITHOUT_WIFI",
											true);
						}

						// which indexes mArrayShowTip directly, so market_large_tips must line up
						// item for item with market_large_tips_item.
						sizeText.setText(mArrayShowTip.get(which));
						dialog.dismiss();
					}
				});

		// The click handler dismisses this dialog, so a single choice closes it.
		final Dialog dialog = builder.create();

		dialog.show();
	}

}
