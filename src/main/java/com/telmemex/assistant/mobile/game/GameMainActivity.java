/*
 * Hosts child activities inside one LinearLayout as an activity group, with a stack of child keys
 * for each group key: setContent pushes a child and shows it, and back pops it and shows the child
 * beneath. onCreate copies launch extras into SystemVal and runs startup setup. initMain then
 * creates the root stack, shows the root child under PARENT_ID and schedules background sync for
 * half a second later. Every key pushed onto a stack has its Intent stored in mIntentMap, so the
 * child can be restarted when it becomes the top again. System events 4 and 5 are handled through
 * updateTipCount.
 */
package com.telmemex.assistant.mobile.game;

import android.app.PluginActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.telmemex.assistant.mobile.market.PandaSpace;
import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.business.ActAndParamConfigBusiness;
import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.channel.entity.NdStartBusiness;
import com.telmemex.assistant.mobile.market.data.MarketSetting;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.data.SystemVal;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.download.downloadspeed.DownloadSpeedTask;
import com.telmemex.assistant.mobile.market.receiver.UpdateManager;
import com.telmemex.assistant.mobile.market.util.FileUtil;
import com.telmemex.assistant.mobile.market.util.TheUtility;
import com.telmemex.assistant.mobile.market.util.android.ActivityGroupUtil;
import com.telmemex.assistant.mobile.market.util.android.TelephoneUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class GameMainActivity extends PluginActivityGroup implements
		SystemEvent.EventListener {

	/**
	 * Used as both the group key and the root child key: initRadioKey registers the stack under
	 * it, and initTabBarAction shows the root child with it.
	 */
	public static final int PARENT_ID = 9999;
	private LinearLayout mContent = null;
	/**
	 * Maps a group key to its stack of child keys, with the shown child on top; for a group key
	 * with no stack here, setContent and back do nothing.
	 */
	private Map<Integer, Stack<Integer>> mTabsMap = new HashMap<Integer, Stack<Integer>>();
	/**
	 * Maps a child key to the Intent it was started with, so back can restart the child that a pop
	 * reveals.
	 */
	private Map<Integer, Intent> mIntentMap = new HashMap<Integer, Intent>();
	private Context context;
	private Handler mHandler = null;
	/**
	 * Read from the launch extra "PAGE" (0 when absent) and passed on to every child Intent built
	 * by getIntent.
	 */
	private int pageIndex;
	public static final String KEY_LOADING_PATH = "key_loading_path";
	public static final String KEY_LOADING_START_TIME = "key_loading_start_time";
	public static final String KEY_LOADING_END_TIME = "key_loading_end_time";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is only printed, and the activity stays in whatever state it
		// had reached.
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			context = GameMainActivity.this;
			Intent launchItent = this.getIntent();
			if (launchItent != null)
			{
				pageIndex = launchItent.getIntExtra("PAGE", 0);
				SystemVal.cuid = launchItent.getStringExtra("baidu_launcher_cuid");
				SystemVal.actId = launchItent.getStringExtra("act_id");
				String chl = launchItent.getStringExtra("chl");
				// The channel keeps its previous value unless the launch Intent supplied one.
				if (chl != null)
				{
					SystemVal.channel = chl;
				}
			}
			
			/** 设置相关参数和初始化默认状态 */
			PandaSpace.init(context);
			setContentView(R.layout.market_main);
			
			DownloadMgr.onAppActive(context);
			
			initMain();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void initMain()
	{
		// Order matters here: mContent must be looked up before initView, because setContent adds
		// child views to it.
		initViewInThread();
		initView();
		MarketSetting.ShowMainActivity = true;
		initActivate();
		initData();
		registerSystemEvent();
		updateTipCount(true);
	}

	/**
	 * The same two ids are removed in onDestroy, so both lists must be changed together.
	 */
	private void registerSystemEvent() {
		SystemEvent.addListener(5,
				this);
		SystemEvent.addListener(4, this);
	}

	@Override
	protected void onDestroy() {
		SystemEvent.removeListener(5, this);
		SystemEvent.removeListener(4, this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onEvent(int eventId, SystemEvent.EventTypeData data) {
		// Event 5 posts the update notification again; event 4 only reads the update count,
		// because updateTipCount(false) posts nothing.
		if (eventId == 5) {
			updateTipCount(true);
		} else if (eventId == 4) {
			updateTipCount(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	void initView() {
		 this.initTabBarAction();
	}

	void initViewInThread() {
		mContent = (LinearLayout) findViewById(R.id.market_content);
	}

	void initTabBarAction() {
		initRadioKey();
		// Both keys are PARENT_ID, so the root child is pushed onto the stack just created by
		// initRadioKey and started with the Intent from getIntent.
		this.setContent(PARENT_ID, PARENT_ID);
	}

	/**
	 * A key that is already on the stack is not moved to the top; the current top and its stored
	 * Intent are shown instead. For example, with stack [9999, 7], setContent(9999, 9999) shows 7
	 * again. A new key is pushed and its Intent stored even when that Intent is null, and in that
	 * case nothing is shown.
	 */
	public void setContent(int gKey, int key, Intent intent) {
		if (null == intent)
		{
			intent = getIntent(key);
		}
		Stack<Integer> st = mTabsMap.get(gKey);
		if (st != null) {
			if (!st.empty() && st.contains(key)) {
				key = st.peek().intValue();
				intent = mIntentMap.get(key);
			} else {
				st.push(key);
				mIntentMap.put(key, intent);
			}

			if (intent != null) {
				try {
					// The key, turned into a string, is the child's id in the local activity
					// manager.
					Window win = getLocalActivityManager().startActivity(
							"" + key, intent);
					View currView = win.getDecorView();

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					params.weight = 1.0f;
					// On API 11 and above, earlier child views stay in mContent but are hidden,
					// and the current one is added or brought forward and made visible; on older
					// levels only the current view is kept.
					if (TelephoneUtil.getApiLevel() >= 11) {
						for (int hidePos = 0; hidePos < mContent
								.getChildCount(); hidePos++) {
							View v = mContent.getChildAt(hidePos);
							if (v != null) {
								v.setVisibility(View.GONE);
							}
						}
						if (mContent.indexOfChild(currView) == -1) {
							mContent.addView(currView, params);
						} else {
							mContent.bringChildToFront(currView);
						}
						currView.setVisibility(View.VISIBLE);
					}else {
						mContent.removeAllViews();
						mContent.addView(currView, params);
					}
					currView.setFocusable(true);
					currView.setFocusableInTouchMode(true);
					currView.requestFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * The notification is posted only when updateResChange is true, using the current update count
	 * and the text from getUpdateAppEllipsis.
	 */
	void updateTipCount(boolean updateResChange)
	{
		int updateCount = InstalledAppUpdate.getSize();
		if(updateResChange)
		{
			InstalledAppUpdate.notifyUpdate(context, updateCount, InstalledAppUpdate.getUpdateAppEllipsis(context));
		}
	}
	public void setContent(int gKey, int key) {
		setContent(gKey, key, null);
	}

	public void back(int gKey, int key) {
		back(gKey, key, false);
	}

	/**
	 * Pops only when key is on top of gKey's stack; any other key leaves the stack unchanged. When
	 * destroyChild is true, the popped child is destroyed through ActivityGroupUtil. The new top,
	 * if there is one, is restarted from its stored Intent and shown the same way setContent shows
	 * a child.
	 */
	public void back(int gKey, int key, boolean destroyChild) {
		Stack<Integer> st = mTabsMap.get(gKey);
		if (st != null && !st.empty() && st.peek().intValue() == key) {
			key = st.pop().intValue();
			mIntentMap.remove(key);
			// 如果标志为true，调用child的destroy
			if (destroyChild) {
				ActivityGroupUtil.destroy(GameMainActivity.this,
						"" + key);
			}

			// If the pop emptied the stack, no other child is shown.
			if (!st.empty()) {
				key = st.peek().intValue();
				Intent intent = mIntentMap.get(key);
				Window win = getLocalActivityManager().startActivity("" + key,
						intent);

				View currView = win.getDecorView();

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				params.weight = 1.0f;
				if (TelephoneUtil.getApiLevel() >= 11) {
					for (int hidePos = 0; hidePos < mContent
							.getChildCount(); hidePos++) {
						View v = mContent.getChildAt(hidePos);
						if (v != null) {
							v.setVisibility(View.GONE);
						}
					}
					if (mContent.indexOfChild(currView) == -1) {
						mContent.addView(currView, params);
					} else {
						mContent.bringChildToFront(currView);
					}
					currView.setVisibility(View.VISIBLE);
				} else {
					mContent.removeAllViews();
					mContent.addView(currView, params);
				}
				currView.requestFocus();
			}

		}

	}
	
	/**
	 * The key is not used: every child is a GameFocusActivity carrying pageIndex as "PAGE".
	 */
	private Intent getIntent(int key) {
		Class<?> cls = GameFocusActivity.class;
		Intent intent = new Intent(this, cls);
		intent.putExtra("PAGE", pageIndex);
		return intent;
	}
	
	private void initData() {

		// The handler is created in onCreate and so runs on the UI thread, once, for the single
		// delayed message sent below.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Without a network connection only a tip is shown. With one, the update counter
				// is reset, the config and update requests run synchronously off the UI thread
				// followed by cache cleanup, and a download speed check is started.
				if (!TelephoneUtil.isNetworkAvailable(GameMainActivity.this)) {
					TheUtility.showDownloadTip(
							GameMainActivity.this,
							GameMainActivity.this
									.getString(R.string.market_stop_status_net_link_error));
				} else {
					UpdateManager.resetUpdateNum(context);
					new AsyncTask<String, Integer, String>() {
						@Override
						protected String doInBackground(String... params) {
							ActAndParamConfigBusiness
									.requestSync(GameMainActivity.this);
							UpdateManager.updateRightnowSync(context);
							clearCache();
							return null;
						}

					}.execute();
					//启动下载速度检测
					DownloadSpeedTask downloadSpeed = new DownloadSpeedTask(context);
					downloadSpeed.execute();
				}

			}

		};
		// Startup network work begins 500 ms after initialisation.
		mHandler.sendEmptyMessageDelayed(0, 500l);
	}

	private static void clearCache() {
		// 清理前10天的历史图片
		FileUtil.clearOldFile(SystemConst.IMAGE_DIR, 10L * SystemConst.DAY);
	}

	private void initRadioKey() {
		Stack<Integer> st = new Stack<Integer>();

		mTabsMap.put(PARENT_ID, st);

	}
	
	private void initActivate()
	{
		NdStartBusiness.start(this);
	}
	
	protected View lastView = null;
}
