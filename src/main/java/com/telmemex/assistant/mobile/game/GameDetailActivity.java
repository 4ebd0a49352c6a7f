/*
 * Shows a game's detail page. It works out a detail URL from the intent extras, fetches and parses
 * a SoftDetialBean, then builds the AppBean, the bottom progress button and the SoftBaseInfoView
 * from it. Package-change messages, SystemEvent events of types 1, 2 and 4, and a first-image
 * broadcast later refresh the button and the snapshots. The share button fetches a share link on a
 * worker thread and opens a chooser. Everything that reads mBean or mAppBean runs only after
 * requestData succeeds, and content must be looked up before the loading view is added to it.
 */
package com.telmemex.assistant.mobile.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hilauncherdev.webconnect.downloadmanage.model.DownloadHelp;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.ServerUtil;
import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.bean.InstalledAppBean;
import com.telmemex.assistant.mobile.market.bean.ShareItem;
import com.telmemex.assistant.mobile.market.bean.SoftDetialBean;
import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.common.ActionBar;
import com.telmemex.assistant.mobile.market.common.LoadingView;
import com.telmemex.assistant.mobile.market.data.ResourceType;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.data.SystemVal;
import com.telmemex.assistant.mobile.market.detail.SoftBaseInfoView;
import com.telmemex.assistant.mobile.market.net.FetchBeanHandler;
import com.telmemex.assistant.mobile.market.net.FetchDataHelper;
import com.telmemex.assistant.mobile.market.net.NetConst;
import com.telmemex.assistant.mobile.market.net.ServerSideThrowException;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.receiver.PackageChangeReceiver;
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

import org.json.JSONException;
import org.json.JSONObject;

public class GameDetailActivity extends NdAnalyticsActivity implements SystemEvent.EventListener {

	private static final String TAG = "DetailActivity";
	/**
	 * url may come straight from the extras or be derived from resId or identifier when the URL
	 * extra is absent.
	 */
	private String url, resId, identifier;

	public CustomViewPager viewPager = null;

	private Context mContext;
	/**
	 * Holds empty defaults until initAppBean fills it after the detail loads, so a setBottomState
	 * call before that works on default values.
	 */
	private AppBean mAppBean = new AppBean();
	private UrlParse downloadUrlParse = new UrlParse();
	int mCurState = STATE_DEDAULT;

	private LoadingView mLoadView;
	private boolean mAutodownload;
	/**
	 * Stays null until the request succeeds, which is why the receiver, onDestroy, onEvent and
	 * refreshImageView test it first.
	 */
	private SoftDetialBean mBean;

	/**
	 * Sent to handler to reveal the share button, both from parseData and from onSuccess.
	 */
	private static final int MSG_SHOW_SHARE = 10; // 取分享数据
	private RelativeLayout content; 
	private SoftBaseInfoView mBaseInfo; 
	/**
	 * True only while the first-time smart-upgrade tip is visible. The next button click then
	 * hides the tip and starts the download directly.
	 */
	private boolean firstSmartUpTip = false;
	private View smartUpTipLayout;
	/**
	 * Copied into mBean.incSize on success, replacing whatever value the parsed bean held.
	 */
	private String incSize = "0";
	

	static final int STATE_DEDAULT = -1;
	static final int STATE_FAVOR = 1;
	static final int STATE_RECOMMEND = 2;
	/**
	 * Set on every pause, so icon and snapshots reload on the next resume but not on the first
	 * resume after onCreate.
	 */
	private boolean needRefresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.market_detail_soft_page);
		Intent it = getIntent();
		if (it != null) {
			url = it.getExtras().getString("URL");
			resId = it.getExtras().getString("RESID");
			identifier = it.getExtras().getString("IDENTIFIER");
			// The URL is chosen in this order: the explicit URL extra, then a detail URL built
			// from resId, then one built from the package identifier.
			if (url == null) {
				if (resId != null) {
					url = UrlManager.getAppDetailUrlByResId(resId);
				} else {
					url = UrlManager.getAppDetailUrlByPackageName(identifier);
				}
			}
			// These global values are taken from the intent only when they are still empty or
			// null, so values set by an earlier caller are kept.
			if (("").equals((SystemVal.cuid)) || SystemVal.cuid == null) {
				SystemVal.cuid = getIntent().getStringExtra("baidu_launcher_cuid");
			}
			if (("").equals((SystemVal.actId)) || SystemVal.actId == null) {
				SystemVal.actId = getIntent().getStringExtra("act_id");
			}
			String chl = getIntent().getStringExtra("chl");
			if (chl != null && (("").equals((SystemVal.channel)) || SystemVal.channel == null)) {
				SystemVal.channel = chl;
			}
		}
		// Must come before the LoadingView is added, because it is what assigns content.
		initTitleLayout();

		mLoadView = new LoadingView(this);
		content.addView(mLoadView.getView());
		// The request is asynchronous, so the receiver and event listeners below are registered
		// before any result arrives.
		requestData(url);
		registerReceiver(myReceiver, new IntentFilter("com.nd.pandahome2.appstore.firstimagedone"));
		// Subscribes to event types 1, 2 and 4, the same three that onEvent handles and onDestroy
		// removes.
		SystemEvent.addListener(1, this);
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
		super.onPause();
		needRefresh = true;
	}
	@Override
	protected void onResume() { 
		if(needRefresh){
			refreshImageView();
			needRefresh = false;
		}
		super.onResume();
	}
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		unregisterReceiver(myReceiver);
		// The package listener is registered only once data has loaded, so it is unregistered only
		// when mBean exists.
		if(mBean != null){
			PackageChangeReceiver.unregisterListener(mBean.identifier);
		}
		SystemEvent.removeListener(1, this);
		SystemEvent.removeListener(4, this);
		SystemEvent.removeListener(2, this);
	}
	void initViewFlow() {
		// Adds the detail view at full width with wrap-content height, after onSuccess has removed
		// the loading view.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View view=initDetailPager();
		content.addView(view, params);
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast can arrive before the detail has loaded. Until both the bean and the
			// detail view exist, it is ignored.
			if (mBean == null || mBaseInfo == null || intent == null){
				return;
			} 
			mBaseInfo.setFirstImageLoad(true);
			// wideMode defaults to false when the broadcast carries no such extra.
			mBaseInfo.setWideMode(intent.getBooleanExtra("wideMode", false));
			mBaseInfo.loadSnapShots(); 
		}
	};

	private ProgressButton mBtnState;

	void initTitleLayout() {
		content = (RelativeLayout) findViewById(R.id.market_content); 
		mBtnState = (ProgressButton) findViewById(R.id.market_detailstate);
		setTitle("");
	}

	/**
	 * Called with an empty title at creation and again with resName on success. Each call installs
	 * back and share handlers and hides the share button; the MSG_SHOW_SHARE message from
	 * requestData shows it again.
	 */
	void setTitle(String title) {
		ActionBar.initTitle(this, title, new ActionBar.OnBackListener() {
			@Override
			public void onBackFinish() {
				finish();
			} 
		});
		ActionBar.initRightShareBtn(GameDetailActivity.this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startShareActivity();
			}
		});
		ActionBar.hideRightShareBtn(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		LogUtil.d(TAG, "keyCode=" + keyCode); 
		return super.onKeyDown(keyCode, event);
	}

	private void setUninstallView(boolean b) {
	}

	/**
	 * Runs on success and again from mPackageChanger on every package change, so the click and
	 * state listeners are replaced each time. Button text comes from ServerUtil based on mAppBean.
	 */
	void initBottomLayout() { 
		mBtnState.roundrect_x = 15;
		mBtnState.roundrect_y = 15;
		mBtnState.pay_drawable_padding = 45;
		mBtnState.resetButton();
		mBtnState.pauseText = mContext.getString(R.string.market_download_tip_pause);
		mBtnState.setTag(mAppBean.resId);
		ServerUtil.setBtnText(mContext, mAppBean, mBtnState);
		mBtnState.setButtonStateListener(new ProgressButton.ButtonStateListener() {
			@Override
			public void onButtonStateChanged() {
				setBottomState();
			}
		});
		mBtnState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the first-time tip is showing for a smart upgrade, the click skips
				// setBtnAction and downloads mAppBean.downloadUrl directly.
				if (firstSmartUpTip && mAppBean.state == AppBean.BUTTON_SMART_UPGRADE) {
					firstSmartUpTip = false;
					smartUpTipLayout.setVisibility(View.GONE);
					ServerUtil.startDownloadTask(mContext, mAppBean.downloadUrl);
				} else {
					ServerUtil.setBtnAction(mContext, mAppBean, mBtnState);
				}
				setBottomState();
			} 
		});
		
		if (mAppBean.state == AppBean.BUTTON_SMART_UPGRADE) {
			// The tip is shown at most once: after it is shown, the preference is stored as false.
			boolean first = PreferenceUtil.getBoolean(this, "KEY_FIRST_SMART_UPDATE_DETAIL", true);
			if (first) {
				InstalledAppBean bean = InstalledAppUpdate.getMap().get(mAppBean.identifier);
				// When no installed-app entry exists, the method returns before storing the
				// preference and skips the final setBottomState.
				if (bean == null) {
					return;
				}
				firstSmartUpTip = true;
				smartUpTipLayout = findViewById(R.id.market_smart_up_tip_layout);
				smartUpTipLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.market_smart_up_tip_btn).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						firstSmartUpTip = false;
						smartUpTipLayout.setVisibility(View.GONE);
					}
				});
				TextView smartTipTxt = (TextView) findViewById(R.id.market_smart_up_tip_txt);
				// The saving is the full size minus the incremental size. For example, parsed
				// values 5000 and 1200 give 3800, which formatFileSize renders for the tip.
				long saveSize = StringUtil.parseKbOrMbToLong(bean.size) - StringUtil.parseKbOrMbToLong(bean.incSize);
				smartTipTxt.setText(getString(R.string.market_smart_save_first_time, 
						Formatter.formatFileSize(this, saveSize)));
				PreferenceUtil.putBoolean(this, "KEY_FIRST_SMART_UPDATE_DETAIL", false);
			}
		}
		setBottomState();
	}

	/**
	 * Needs mBean to be non-null. Name, identifier, version and resId are read from the query
	 * parameters of the download URL, and the key "identifer" is used exactly as the URL spells
	 * it. The other fields are copied from mBean.
	 */
	private void initAppBean() {
		downloadUrlParse.iniUrl(mBean.downloadUrl);
		mAppBean.price = downloadUrlParse.getValue("price");
		mAppBean.name = downloadUrlParse.getUtf8Value("resName");
		mAppBean.identifier = downloadUrlParse.getValue("identifer");
		mAppBean.versionName = downloadUrlParse.getUtf8Value("versionName");
		mAppBean.resId = downloadUrlParse.getValue("resId");
		mAppBean.downloadUrl = downloadUrlParse.toString();
		mAppBean.warn = mBean.warn;
		mAppBean.versionCode = mBean.versionCode;
		mAppBean.score = mBean.score;
		mAppBean.speciesType = mBean.speciesType;
		mAppBean.incSize = mBean.incSize;
		downloadUrlParse.iniUrl(mBean.downloadUrl);
	}

	private View initDetailPager() {
		mBaseInfo = new SoftBaseInfoView(this);
		mBaseInfo.initLayout(mBean);

		mBaseInfo.setGameText();
		return mBaseInfo.getOverScrollView();
	}



	private void requestData(String url) {
		mLoadView.showViewLoading();
		// parseData turns the JSON into a bean. onSuccess removes the loading view and wires up
		// the page, and onFailed shows a retry or a tip depending on the code.
		FetchDataHelper.request(mContext, url, new FetchBeanHandler<SoftDetialBean>() {
			@Override
			protected SoftDetialBean parseData(JSONObject json) throws JSONException {
				Message msg = new Message();
				msg.what=MSG_SHOW_SHARE;
				handler.sendMessage(msg);
				SoftDetialBean bean = new SoftDetialBean();
				bean.initDataFormJSONObject(json);
				return bean;
			}

			@Override
			protected void onSuccess(SoftDetialBean data) {
				Message msg = new Message();
				msg.what=MSG_SHOW_SHARE;
				handler.sendMessage(msg);
				content.removeView(mLoadView.getView());
				mBean = data;
				mBean.incSize = incSize;
	
				setTitle(mBean.resName);
				// Keyed by package identifier, so package changes for this app re-run
				// initBottomLayout. It is released in onDestroy.
				PackageChangeReceiver.registerListener(mBean.identifier, mPackageChanger);
				// Must precede initBottomLayout and the auto-download check, which read mAppBean's
				// resId, identifier and state.
				initAppBean();

				initBottomLayout();
				initViewFlow();

				mAutodownload = GameDetailActivity.this.getIntent().getBooleanExtra(
						"AUTODOWNLOAD", false);
				// With the AUTODOWNLOAD extra, the button is clicked programmatically, but only in
				// the smart-upgrade, update or download states.
				if (mAutodownload) {
					if (mAppBean.state == AppBean.BUTTON_SMART_UPGRADE || mAppBean.state == AppBean.BUTTON_UPDATE_STATE || mAppBean.state == AppBean.BUTTON_DOWNLOAD_STATE) {
						mBtnState.performClick();
					}
				}
				
			}

			@Override
			protected void onFailed(int retCode, Throwable throwable) {
				WaitingView.cancelProgress();
				switch (retCode) {
				// -100 and -98 offer a retry with the same url. -99 carries a
				// ServerSideThrowException with its own code. Any other code only cancels the
				// progress.
				case NetConst.RESULT_CODE_ERROR:
				case NetConst.RESULT_CODE_PARSE_FAILED:
					mLoadView.showLoadFailed(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							requestData(url);
						}
					});
					break;
				case NetConst.RESULT_CODE_SERVER_SIDE_FALIED:
					// For this result code the throwable is cast to ServerSideThrowException to
					// read its message code.
					ServerSideThrowException e = (ServerSideThrowException) throwable;
					String tipContent = null ;
					switch (e.getMessageCode()) {
					case NetConst.ERROR_CODE_SOFT_UNEXIST:
						// When the resource does not exist, the page finishes after 1000 ms and
						// shows a tip, unless it is already finishing.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(!isFinishing()){
									GameDetailActivity.this.finish();
									String tipContent = mContext
											.getString(R.string.market_detail_soft_unkown);
									TheUtility.showDownloadTip(mContext, tipContent);
								}
							}
						}, 1000);
						break;
					// This -100 is the server's message code, separate from the retCode values in
					// the outer switch.
					case -100:
						tipContent = mContext
							.getString(R.string.market_detail_network_unkown);
						TheUtility.showDownloadTip(mContext, tipContent);
						break;
					default:
						tipContent = mContext
						.getString(R.string.market_stop_status_net_link_error);
					TheUtility.showDownloadTip(mContext, tipContent);
						break;
					}
					break;
				}
			}
		});
	}

	/**
	 * Any message rebuilds the bottom layout, whatever its content.
	 */
	protected Handler mPackageChanger = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initBottomLayout();
		}
	};

	
	/**
	 * Only MSG_SHOW_SHARE is handled; any other message is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_SHARE:
				ActionBar.showRightShareBtn(GameDetailActivity.this);
				break;
			default:
				break;
			}
		} 
	};
	
	void showTip(int messageId) {
		TipUtil.showTip(this, messageId);
	}

	/**
	 * Rebuilds text and progress from mAppBean's current state. It runs after each click, after
	 * each button state change, and on matching events.
	 */
	private void setBottomState() {
		if (mAppBean != null && mBtnState != null) {
			mBtnState.resetButton();
			mBtnState.pauseText = mContext.getString(R.string.market_download_tip_pause);
			mBtnState.setTag(mAppBean.resId);
			ServerUtil.setBtnText(mContext, mAppBean, mBtnState);
			DownloadHelp.updateProgress(mContext, mBtnState, mAppBean);
		} 
	}

	@Override
	public void onEvent(int type, SystemEvent.EventTypeData data) {

		//在列表中安装/卸载了软件
		String packageName = null;
		// Type 4 carries a multiple flag that forces a refresh whatever the package name is.
		boolean multiple = false;
		switch (type) {
		case 1:
			packageName = ((SystemEvent.EventType1Data) data).packageName;						
			break;
		case 2:
			packageName = ((SystemEvent.EventType2Data) data).packageName;
			break;
		case 4:
			multiple = ((SystemEvent.EventType4Data) data).multiple;
			packageName = ((SystemEvent.EventType4Data) data).packageName;
			break;
		default:
			break;
		}
		//全局刷新
		if ((type == 1 || type == 2 || type == 4)
				&& (multiple || (mBean!= null && packageName!=null && packageName.equals(mBean.identifier)))) {
			setBottomState();
		}
		
		if (type == 1 && mAutodownload) {
			
			// Launches the matching package only when the page was opened with AUTODOWNLOAD.
			if (packageName != null && packageName.equals(mBean.identifier)) {
				ResourseApplyUtil.runApplication(mContext, packageName);
			}
		}
	}
	
	//去获取分享数据
	Runnable shareRun = new Runnable() { 
		// Runs on the worker thread started by startShareActivity. It fetches the share item,
		// cancels the progress and opens a chooser whose text combines the item's name and link.
		// Exceptions are only logged.
		public void run() {
			try {
				item = getLinkAddr(mAppBean.resId);
				WaitingView.cancelProgress();
				if (item != null) {
					Intent intents = new Intent(Intent.ACTION_SEND);
					intents.setType("text/plain");
					intents.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.market_common_share_subject));
					intents.putExtra(Intent.EXTRA_TEXT,
								mContext.getString(R.string.market_common_share_text, item.getName(), item.getLinkUrl()));
					startActivity(Intent.createChooser(intents, mContext.getString(R.string.market_common_share)));
				}
			} catch (Exception e) {
				LogUtil.v(TAG, e.getMessage());
			}
		}
	};
	
	private ShareItem item;
	/**
	 * The progress dialog stays until shareRun or getLinkAddr cancels it.
	 */
	private void startShareActivity() { 
		WaitingView.showProgress(mContext); 
		//分享
		new Thread(shareRun).start();
		
	} 
	/**
	 * Loads the share URL synchronously. Code "0" yields a ShareItem whose link is downloadUrl and
	 * whose load URL is previewUrl. Any other code shows a tip and returns null.
	 */
	public ShareItem getLinkAddr(String resId) {
		ShareItem item =  null;
		try {
			// A null or empty resId returns null without any network call.
			if (resId != null && !resId.equals("")) {
				String url=UrlManager.getSoftShareUrl(resId);
				LogUtil.d(TAG,"url="+url);
				JSONObject jOjbect = JSONUtil.loadJSON(this, url);

				WaitingView.cancelProgress();
				String code =jOjbect.getString("Code");
				if("0".equals(code)){
					item = new ShareItem();
					JSONObject ob = jOjbect.getJSONObject("Result");
					String softname = ob.getString("name");
					String previewUrl = ob.getString("previewUrl");
					String downloadUrl = ob.getString("downloadUrl");
					item.setType(ResourceType.getTypeName(ResourceType.SOFT, mContext));
					item.setName(softname);
					item.setLinkUrl(downloadUrl);
					item.setLoadUrl(previewUrl);
			    }else{
			    	TipUtil.showTip(mContext, R.string.market_common_request_error);

			    }
			}
			return item;
		} catch (Exception e) {
			// Any exception in loading or parsing shows the request-error tip and returns null.
			if (mContext != null) {
				TipUtil.showTip(mContext, R.string.market_common_request_error);
			}
			e.printStackTrace();
			item = null;
		}
		return item;
	} 
	private void refreshImageView() {
		// Reloads the icon from mBean.iconUrl, with the default icon drawable as the placeholder.
		ImageView img = (ImageView) content.findViewById(R.id.market_icon);
		if(img != null && mBean != null){
			 PandaImageView runImg = new PandaImageView(mContext, img, Integer.valueOf(R.drawable.market_icon_default));
			 runImg.setImage(mContext, mBean.iconUrl); 
		}
		// the detail view exists only once the data has loaded
		if (mBaseInfo != null) {
			mBaseInfo.loadSnapShots();
		}
	}
}
