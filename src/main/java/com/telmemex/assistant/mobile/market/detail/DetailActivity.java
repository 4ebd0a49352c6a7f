/*
 * Shows the detail page for one app and drives its download, pause, cancel and uninstall controls.
 * onCreate builds the detail URL from the intent extras, shows a loading view and calls
 * requestData. On success, requestData stores the SoftDetialBean, fills mAppBean from the download
 * URL's query parameters, wires the bottom buttons and adds the detail view. setBottomState
 * redraws the bottom bar from AppStateBusiness's current state. It is called by button clicks, the
 * ProgressButton state listener, the package-change handler and SystemEvent types 1, 2 and 4.
 * Those event listeners are registered in onCreate and removed in onDestroy. Sharing fetches its
 * link on a worker thread.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.LazyViewPager;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.bean.InstalledAppBean;
import com.telmemex.assistant.mobile.market.bean.ShareItem;
import com.telmemex.assistant.mobile.market.bean.SoftDetialBean;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.common.ActionBar;
import com.telmemex.assistant.mobile.market.common.LoadingView;
import com.telmemex.assistant.mobile.market.common.UiHelper;
import com.telmemex.assistant.mobile.market.data.ResourceType;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.download.DownloadTask;
import com.telmemex.assistant.mobile.market.net.FetchBeanHandler;
import com.telmemex.assistant.mobile.market.net.FetchDataHelper;
import com.telmemex.assistant.mobile.market.net.NetConst;
import com.telmemex.assistant.mobile.market.net.ServerSideThrowException;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.receiver.PackageChangeReceiver;
import com.telmemex.assistant.mobile.market.search.SearchActivity;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.StringUtil;
import com.telmemex.assistant.mobile.market.util.TheUtility;
import com.telmemex.assistant.mobile.market.util.android.PreferenceUtil;
import com.telmemex.assistant.mobile.market.util.android.ResourseApplyUtil;
import com.telmemex.assistant.mobile.market.util.android.TipUtil;
import com.telmemex.assistant.mobile.market.util.net.JSONUtil;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;
import com.telmemex.assistant.mobile.market.viewpager.CustomViewPager;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;
import com.telmemex.assistant.mobile.market.widget.WaitingView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 详情页
 */
public class DetailActivity extends NdAnalyticsActivity implements
		SystemEvent.EventListener {

	/**
	 * Values for mCurState; the constructor starts it at STATE_DEDAULT.
	 */
	static final int STATE_DEDAULT = -1;
	static final int STATE_FAVOR = 1;
	static final int STATE_RECOMMEND = 2;

	private static final String TAG = "DetailActivity";

	/**
	 * Main state button; its text, progress and click action are all derived by AppStateBusiness
	 * from mAppBean.
	 */
	private ProgressButton mBtnState;

	/**
	 * Pause/continue button, visible only while downloading or paused (see setBottomState).
	 */
	private TextView btnPause;

	/**
	 * Serves as cancel-download or uninstall depending on the button state.
	 */
	private TextView btnCancel;

	public CustomViewPager viewPager = null;

	/**
	 * Server detail data; null until requestData succeeds, so onDestroy, onEvent and
	 * refreshImageView check it before use.
	 */
	private SoftDetialBean mBean;

	private RelativeLayout content;

	/**
	 * Created in the constructor so it is never null; initAppBean fills its fields from the
	 * download URL.
	 */
	private AppBean mAppBean;

	/**
	 * Reused parser that initAppBean loads with mBean.downloadUrl.
	 */
	private UrlParse downloadUrlParse; // 下载地址解析

	int mCurState;

	// 智能升级第一次使用的引导浮层
	private boolean firstSmartUpTip;
	/**
	 * Looked up only when the first-time smart-upgrade tip is shown; firstSmartUpTip guards every
	 * use.
	 */
	View smartUpTipLayout;
	// 智能升级节省流量（永远为0）
	private String incSize;

	// 使用以下三个资源ID，只能有一个有效：
	private String resId;
	private String url;
	private String identifier;

	// 是否需要刷新（在onPause后为true,在onResume中重置为false）
	private boolean needRefresh;

	/**
	 * Read from the AUTODOWNLOAD extra in onSuccess; it also makes onEvent launch the app after a
	 * type 1 event for this package.
	 */
	private boolean mAutodownload; // 是否自动下载

	/**
	 * Last share item fetched by shareRun on its worker thread.
	 */
	private ShareItem item;

	private LoadingView mLoadView;

	/**
	 * Same object as this, kept for the anonymous listeners.
	 */
	Context mContext;

	/**
	 * Defaults; incSize "0" is later copied onto mBean in onSuccess and from there into mAppBean.
	 */
	public DetailActivity() {
		mCurState = STATE_DEDAULT;
		mAppBean = new AppBean();
		downloadUrlParse = new UrlParse();
		firstSmartUpTip = false;
		incSize = "0";
		needRefresh = false;
	}

	/** 包变化监听器 */
	protected Handler mPackageChanger = new Handler() {
		// Ignores the message content and rebuilds the whole bottom layout, re-reading the app
		// state; registered in onSuccess under mBean.identifier.
		@Override
		public void handleMessage(Message msg) {
			initBottomLayout();
		}
	};

	/**
	 * 第一个进入时需要获得的数据
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getExtras() must be non-null, so the starting intent needs at least one extra.
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.market_detail_soft_page);
		url = getIntent().getExtras().getString("URL");
		resId = getIntent().getExtras().getString("RESID");
		identifier = getIntent().getExtras().getString("IDENTIFIER");
		// URL priority: the URL extra as given, else a detail URL from RESID, else one from the
		// IDENTIFIER package name; for example, only IDENTIFIER set means
		// getAppDetailUrlByPackageName(identifier) is used.
		if (null == url) {
			if (null != resId) {
				url = UrlManager.getAppDetailUrlByResId(resId);
			} else {
				url = UrlManager.getAppDetailUrlByPackageName(identifier);
			}
		}
		// Must run before the next lines because it assigns content, which receives the loading
		// view.
		initTitleLayout();
		mLoadView = new LoadingView(this);
		// The loading view stays until onSuccess removes it; on failure it turns into the retry
		// UI.
		content.addView(mLoadView.getView());
		requestData(url);

		// 注册事件监听器
		SystemEvent.addListener(1, this);
		// Types 1, 2 and 4 match the cases handled in onEvent.
		SystemEvent.addListener(2, this);
		SystemEvent.addListener(4, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Marks that the page left the foreground so onResume reloads the images.
		needRefresh = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			// Does nothing useful before data arrives, because refreshImageView checks mBean.
			refreshImageView();
			needRefresh = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The package listener is registered only after a successful load, so it is unregistered
		// only if mBean is set.
		if (null != mBean) {
			PackageChangeReceiver.unregisterListener(mBean.identifier);
		}
		SystemEvent.removeListener(1, this);
		SystemEvent.removeListener(4, this);
		SystemEvent.removeListener(2, this);
	}

	/**
	 * 初始化viewFlow
	 */
	void initViewFlow() {
		// Full width, content height; called once from onSuccess after initBottomLayout.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		content.addView(initDetailPager(), lp);
	}

	/**
	 * 初始化title
	 */
	void initTitleLayout() {

		content = (RelativeLayout) findViewById(R.id.market_content);
		btnPause = (TextView) findViewById(R.id.market_btn_pause);
		btnCancel = (TextView) findViewById(R.id.market_btn_cancel);
		mBtnState = (ProgressButton) findViewById(R.id.market_detailstate);
		// Empty title until the data loads; onSuccess calls setTitle again with resName, which
		// also re-attaches the action bar listeners.
		setTitle("");
	}

	void setTitle(String title) {

		ActionBar.initTitle(this, title, new ActionBar.OnBackListener() {

			@Override
			public void onBackFinish() {
				finish();
			}

		});
		ActionBar.initRightShareBtn(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows a progress indicator, then fetches the share link on a new thread.
				startShareActivity();
			}
		});
		ActionBar.initRightSearchBtn(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, SearchActivity.class);
				startActivity(it);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.d(TAG, "keyCode=" + keyCode);
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * While uninstalling, the button shows the in-progress text and is disabled; the finish, fail
	 * and cancel callbacks restore it.
	 */
	private void setUninstallView(boolean unistalling) {

		if (unistalling) {
			btnCancel.setText(R.string.market_common_buttom_uninstalling);
		} else {
			btnCancel.setText(R.string.market_common_buttom_uninstall);
		}
		btnCancel.setClickable(!unistalling);
		btnCancel.setEnabled(!unistalling);
	}
	
	
	
	// 初始化底部的暂停、取消/卸载按钮及状态按钮
	void initBottomLayout() {

		btnPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pause acts only when downloading or paused: it runs the main button's action,
				// which switches between the two, then redraws.
				int state = AppStateBusiness.getBtnState(mContext, mAppBean);
				if (AppBean.BUTTON_DOWNLOADING_STATE == state
						|| AppBean.BUTTON_PAUSE == state) {
					AppStateBusiness.setBtnAction(mContext, mAppBean, mBtnState);
					setBottomState();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In the installed, update or smart-upgrade states this button uninstalls;
				// otherwise it deletes the download task found by resId, if there is one.
				final int btnState = AppStateBusiness
						.getBtnState(mContext, mAppBean);

				if (btnState == AppBean.BUTTON_INSTALLED_STATE || btnState == AppBean.BUTTON_UPDATE_STATE
						|| btnState == AppBean.BUTTON_SMART_UPGRADE) {

					ResourseApplyUtil.uninstallEx(mContext,
							mAppBean.identifier, mAppBean.name,
							new ResourseApplyUtil.CallBack() {
								@Override
								public void OnStartUninstall(
										String packageName) {
									setUninstallView(true);
								}

								@Override
								public void OnFinishUninstall(
										String packageName) {
									setUninstallView(false);
								}

								@Override
								public void OnFailUninstall(String packageName) {
									setUninstallView(false);
								}

								@Override
								public void OnCancelUninstall(String packageName) {
									setUninstallView(false);
								}
							});

				} else {
					DownloadTask task = DownloadMgr.findTask(mAppBean.resId);
					if (null != task) {
						DownloadMgr.deleteTask(task);
						setBottomState();
					}
				}
			}
		});

		// Styling is set before resetButton and the first setBtnText; setBottomState later repeats
		// the reset, pause text, tag and text steps.
		mBtnState.roundrect_x = 15;
		mBtnState.roundrect_y = 15;
		mBtnState.pay_drawable_padding = 45;
		mBtnState.resetButton();
		mBtnState.pauseText = mContext
				.getString(R.string.market_download_tip_pause);
		mBtnState.setTag(mAppBean.resId);
		AppStateBusiness.setBtnText(mContext, mAppBean, mBtnState);
		// Keeps pause/cancel in step whenever the main button changes state by itself.
		mBtnState.setButtonStateListener(new ProgressButton.ButtonStateListener() {

			@Override
			public void onButtonStateChanged() {
				setBottomState();
			}
		});
		mBtnState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the first-time tip is showing in smart-upgrade state, the first click
				// hides it and starts the download directly from mAppBean.downloadUrl instead of
				// going through setBtnAction.
				if (firstSmartUpTip && mAppBean.state == AppBean.BUTTON_SMART_UPGRADE) {
					firstSmartUpTip = false;
					smartUpTipLayout.setVisibility(View.GONE);
					AppStateBusiness
							.download(mContext, new UrlParse(
									mAppBean.downloadUrl), false, false);
				} else {
					AppStateBusiness.setBtnAction(mContext, mAppBean, mBtnState);
				}
				setBottomState();
			}
		});

		// The first-time tip needs three things: smart-upgrade state, the
		// KEY_FIRST_SMART_UPDATE_DETAIL preference still true (default), and an entry in
		// InstalledAppUpdate's map.
		if (mAppBean.state == AppBean.BUTTON_SMART_UPGRADE) {
			boolean first = PreferenceUtil
					.getBoolean(this, "KEY_FIRST_SMART_UPDATE_DETAIL", true);
			if (first) {
				InstalledAppBean installedAppBean = InstalledAppUpdate
						.getMap().get(mAppBean.identifier);
				if (installedAppBean == null) {
					// Returns before the closing setBottomState call.
					return;
				}
				firstSmartUpTip = true;
				smartUpTipLayout = findViewById(R.id.market_smart_up_tip_layout);
				smartUpTipLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.market_smart_up_tip_btn).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								firstSmartUpTip = false;
								smartUpTipLayout.setVisibility(View.GONE);
							}
						});
				TextView smartTipTxt = (TextView) findViewById(R.id.market_smart_up_tip_txt);
				// Saving equals full size minus incremental size, each parsed from its text; for
				// example, parsed values 5000 and 2000 give 3000, which formatFileSize turns into
				// readable text.
				long saveSize = StringUtil.parseKbOrMbToLong(installedAppBean.size)
						- StringUtil.parseKbOrMbToLong(installedAppBean.incSize);
				smartTipTxt
						.setText(getString(R.string.market_smart_save_first_time, Formatter.formatFileSize(
								this, saveSize)));
				// Stored as false so the tip is shown only once across launches.
				PreferenceUtil.putBoolean(this,
						"KEY_FIRST_SMART_UPDATE_DETAIL", false);
			}
		}

		setBottomState();
	}

	private void initAppBean() {
		// price, resName, identifer, versionName and resId come from the download URL's query; the
		// remaining fields are copied directly from mBean.
		downloadUrlParse.iniUrl(mBean.downloadUrl); // 解析URL
		mAppBean.price = downloadUrlParse.getValue("price");
		mAppBean.name = downloadUrlParse.getUtf8Value("resName");
		mAppBean.identifier = downloadUrlParse
				.getValue("identifer");
		mAppBean.versionName = downloadUrlParse
				.getUtf8Value("versionName");
		mAppBean.resId = downloadUrlParse.getValue("resId");
		// Stored as the parser's string form rather than mBean.downloadUrl itself.
		mAppBean.downloadUrl = downloadUrlParse.toString();
		mAppBean.warn = mBean.warn;
		mAppBean.versionCode = mBean.versionCode;
		mAppBean.score = mBean.score;
		mAppBean.speciesType = mBean.speciesType;
		mAppBean.incSize = mBean.incSize;
		downloadUrlParse.iniUrl(mBean.downloadUrl); 
	}

	/**
	 * 初始化详情内容视图
	 */
	private View initDetailPager() {
		// Builds the detail content from mBean; its over-scroll view is what gets added to
		// content.
		SoftBaseInfoView mBaseInfo = new SoftBaseInfoView(this);
		mBaseInfo.initLayout(mBean);

		return mBaseInfo.getOverScrollView();
	}

	private void requestData(final String url) {
		// Each call, including a retry, shows the loading state again.
		mLoadView.showViewLoading();
		FetchDataHelper.request(mContext, url,
				new FetchBeanHandler<SoftDetialBean>() {

					@Override
					protected SoftDetialBean parseData(JSONObject json)
							throws JSONException {
						SoftDetialBean bean = new SoftDetialBean();
						bean.initDataFormJSONObject(json);
						return bean;
					}

					@Override
					protected void onSuccess(SoftDetialBean bean) {
						content.removeView(mLoadView.getView());
						mBean = bean;
						// The server's incSize is replaced by the activity's field before
						// initAppBean copies it into mAppBean.
						mBean.incSize = incSize;
						setTitle(mBean.resName);

						// Package changes for this identifier then rebuild the bottom bar through
						// mPackageChanger.
						PackageChangeReceiver.registerListener(mBean.identifier, mPackageChanger);
						
						// initAppBean must come first because initBottomLayout reads mAppBean; the
						// content view is added last.
						initAppBean();
						initBottomLayout();
						initViewFlow();

						mAutodownload = getIntent().getBooleanExtra(
								"AUTODOWNLOAD", false);
						// Auto-download runs only in the smart-upgrade, update or download states;
						// performClick goes through the same listener, including the
						// first-time-tip branch.
						if (mAutodownload
								&& (mAppBean.state == AppBean.BUTTON_SMART_UPGRADE || mAppBean.state == AppBean.BUTTON_UPDATE_STATE || mAppBean.state == AppBean.BUTTON_DOWNLOAD_STATE)) {
							mBtnState.performClick();
						}
					}

					@Override
					protected void onFailed(int retCode, Throwable e) {
						WaitingView.cancelProgress();
						switch (retCode) {
						// A network or parse failure shows a retry button that repeats the request
						// with the same url.
						case NetConst.RESULT_CODE_ERROR:
						case NetConst.RESULT_CODE_PARSE_FAILED:
							mLoadView
									.showLoadFailed(new View.OnClickListener() {
										@Override
										public void onClick(
												View v) {
											requestData(url);
										}

									});
							break;

						case NetConst.RESULT_CODE_SERVER_SIDE_FALIED: {
							// The cast assumes server-side failures arrive as
							// ServerSideThrowException.
							ServerSideThrowException ex = (ServerSideThrowException) e;
							int messageCode = ex.getMessageCode();
							String tipContent = null;
							switch (messageCode) {
							case -100:
								tipContent = mContext
										.getString(R.string.market_detail_network_unkown);
								break;
							case NetConst.ERROR_CODE_SOFT_UNEXIST:
								// For an app that does not exist, the activity closes after 1000
								// ms (unless already finishing) and shows the tip; return skips
								// the shared tip below.
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										if (!isFinishing()) {
											String tipContent;
											finish();
											tipContent = mContext
													.getString(R.string.market_detail_soft_unkown);
											TheUtility.showDownloadTip(
													mContext, tipContent);
										}
									}
								}, 1000);

								return;
							default:
								tipContent = mContext
										.getString(R.string.market_stop_status_net_link_error);
								break;
							}
							TheUtility.showDownloadTip(mContext,
									tipContent);
							break;
						}
						default:
							break;
						}
					}
				});
	}

	void showTip(int resId) {
		TipUtil.showTip(this, resId);
	}

	/**
	 * Can be called repeatedly. Downloading shows pause and cancel with the pause icon; paused
	 * shows continue and cancel; installed, update or smart upgrade shows only uninstall, with
	 * pause INVISIBLE so it keeps its space; any other state hides both.
	 */
	void setBottomState() {
		if (mAppBean == null || mBtnState == null) {
			return;
		}
		mBtnState.resetButton();
		mBtnState.pauseText = mContext
				.getString(R.string.market_download_tip_pause);
		mBtnState.setTag(mAppBean.resId);
		AppStateBusiness.setBtnText(mContext, mAppBean, mBtnState);
		UiHelper.updateProgress(mContext, mBtnState, mAppBean);

		int state = AppStateBusiness.getBtnState(mContext, mAppBean);
		if (state == AppBean.BUTTON_DOWNLOADING_STATE) {
			btnPause.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setText(R.string.market_download_options_cancel2);
			btnPause.setText(R.string.market_download_options_pause);
			btnPause.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.market_btn_pause, 0, 0);
		} else if (state == AppBean.BUTTON_PAUSE) { // 下载暂停
			btnPause.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setText(R.string.market_download_options_cancel2);
			btnPause.setText(R.string.market_download_options_continue);
			btnPause.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.market_btn_continue, 0, 0);
		} else if (state == AppBean.BUTTON_INSTALLED_STATE ||
				state == AppBean.BUTTON_UPDATE_STATE ||	state == AppBean.BUTTON_SMART_UPGRADE) {
			btnCancel.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.INVISIBLE);

			btnCancel.setText(R.string.market_download_options_uninstal);
		} else {
			btnPause.setVisibility(View.INVISIBLE);
			btnCancel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 事件的回调接口，用于响应程序安装、卸载、更新。
	 * 
	 * @param eventType
	 *            事件类型
	 * @param event
	 *            与事件匹配的数据体
	 */
	@Override
	public void onEvent(int eventType, SystemEvent.EventTypeData event) {
		// multiple is set only by type 4 events.
		String packageName = null;
		boolean multiple = false;

		switch (eventType) {
		case 1:
			SystemEvent.EventType1Data eventType1Data = (SystemEvent.EventType1Data) event;
			packageName = eventType1Data.packageName;
			break;

		case 2:
			SystemEvent.EventType2Data eventType2Data = (SystemEvent.EventType2Data) event;
			packageName = eventType2Data.packageName;
			break;

		case 4:
			SystemEvent.EventType4Data eventType4Data = (SystemEvent.EventType4Data) event;
			multiple = eventType4Data.multiple;
			packageName = eventType4Data.packageName;
			break;

		default:
			break;
		}

		if (eventType == 1
				|| eventType == 2
				|| eventType == 4) {
			// Refreshes when the event is marked multiple or names this page's package; before the
			// data loads mBean is null, so only multiple events refresh.
			if (multiple
					|| (mBean != null && packageName != null && packageName
							.equals(mBean.identifier))) {
				// 设置按钮
				setBottomState();
			}
		}
		// With auto-download on, a type 1 event for this package launches the app.
		if (eventType == 1 && mAutodownload) {
			if (null != packageName && packageName.equals(mBean.identifier)) {
				ResourseApplyUtil.runApplication(mContext, packageName);
			}
		}
	}

	private void startShareActivity() {
		// Every path through getLinkAddr cancels this progress: empty resId, after the JSON load,
		// and in the exception handler.
		WaitingView.showProgress(mContext);

		new Thread(shareRun).start();

	} 

	Runnable shareRun = new Runnable() {

		// Runs on the worker thread; builds a plain-text ACTION_SEND chooser from the item's name
		// and link URL; any exception is only logged.
		public void run() {

			try {
				item = getLinkAddr(mAppBean.resId);
				if (null != item) {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");

					sendIntent
							.putExtra(
									Intent.EXTRA_SUBJECT,
									mContext.getString(R.string.market_common_share_subject));
					sendIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									mContext.getString(
											R.string.market_common_share_text,
											item.getName(), item.getLinkUrl()));

					startActivity(Intent.createChooser(
							sendIntent,
							mContext.getString(R.string.market_common_share)));

				}
			} catch (Exception e) {
				LogUtil.v(TAG, e.getMessage());
			}
		}
	};

	/**
	 * Returns null for a null or empty resId, a Code other than "0", or any exception (which also
	 * shows an error tip); otherwise returns an item holding type, name, download link and preview
	 * URL.
	 */
	public ShareItem getLinkAddr(String resId) {
		ShareItem item = null;
		try {
			if (null == resId || resId.equals("")) {
				WaitingView.cancelProgress();
				return null;
			}
			String url = UrlManager.getSoftShareUrl(resId);
			LogUtil.d(TAG, "url=" + url);

			JSONObject jOjbect = JSONUtil.loadJSON(
					this, url);
			WaitingView.cancelProgress();
			String code = jOjbect.getString("Code");
			
			// The string "0" in Code is treated as success.
			if ("0".equals(code)) {
				item = new ShareItem();
				JSONObject ob = jOjbect.getJSONObject("Result");
				String softname = ob.getString("name"); // 资源名称
				String previewUrl = ob.getString("previewUrl"); // 资源预览的URL
				String downloadUrl = ob.getString("downloadUrl"); // 资源下载的URL

				item.setType(ResourceType.getTypeName(ResourceType.SOFT,
						mContext));
				item.setName(softname);
				// The share text uses getLinkUrl, which holds the download URL; previewUrl goes
				// into the load URL.
				item.setLinkUrl(downloadUrl);
				item.setLoadUrl(previewUrl);
			} else {

				TipUtil.showTip(mContext,
						R.string.market_common_request_error);
			}

		} catch (Exception e) {
			WaitingView.cancelProgress();
			if(mContext!=null){
			TipUtil.showTip(mContext,
					R.string.market_common_request_error);
			}
			e.printStackTrace();
			item = null;
		}
		return item;
	}
	
	/*
	 * 刷新图标和截图
	 */
	private void refreshImageView() {
		// Reloads the icon into the existing view, with the default icon as placeholder.
		ImageView img = (ImageView)content.findViewById(R.id.market_icon);
		if (null != img && null != mBean) {
			new PandaImageView(mContext,
					img, R.drawable.market_icon_default).setImage(mContext,
					mBean.iconUrl);
		}

		LazyViewPager lvp = (LazyViewPager)(content.findViewById(R.id.market_viewpager));
		if ((null != lvp) && (null != mBean)) {
			ArrayList<String> snapshots = mBean.snapshots;
			// With no snapshots the pager is hidden; otherwise they are appended to the existing
			// adapter, which must be an ImageAdapter, and the adapter is set again.
			if (null == snapshots || snapshots.size() == 0) {
				lvp.setVisibility(View.GONE);
			} else {
				ImageAdapter mAdapter = (ImageAdapter) lvp.getAdapter();
				mAdapter.addList(snapshots);
				lvp.setAdapter(mAdapter);
			}
		}
	}
}
