/*
 * Main screen that hosts child activities inside one content LinearLayout, keeping a stack of
 * child ids per group id. onCreate copies launcher extras into SystemVal and then runs initMain,
 * whose order matters: the content view and the stack for PARENT_ID must exist before setContent
 * shows the first child. setContent pushes and shows a child, and back pops the top child and
 * shows the one under it, both sharing mTabsMap and mIntentMap. About 500 ms after start, a
 * Handler checks the network and starts the update check, cache cleanup and download-speed task in
 * the background.
 */
package com.telmemex.assistant.mobile.market.main;

import android.app.PluginActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import com.telmemex.assistant.mobile.market.focus.FocusActivity;
import com.telmemex.assistant.mobile.market.receiver.UpdateManager;
import com.telmemex.assistant.mobile.market.util.FileUtil;
import com.telmemex.assistant.mobile.market.util.TheUtility;
import com.telmemex.assistant.mobile.market.util.android.ActivityGroupUtil;
import com.telmemex.assistant.mobile.market.util.android.TelephoneUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class MainActivity extends PluginActivityGroup implements SystemEvent.EventListener {
	/** 父级id */
	public static final int PARENT_ID = 9999;
	/** 加载路径 key */
	public static final String KEY_LOADING_PATH = "key_loading_path";
	/** 加载开始时间点，毫秒 key */
	public static final String KEY_LOADING_START_TIME = "key_loading_start_time";
	/** 加载结束时间点，毫秒 key */
	public static final String KEY_LOADING_END_TIME = "key_loading_end_time";

	private LinearLayout mContent = null;
	/**
	 * Group id to a stack of child ids; the top of each stack is the child on screen for that
	 * group.
	 */
	private Map<Integer, Stack<Integer>> mTabsMap = new HashMap<Integer, Stack<Integer>>();
	/**
	 * Child id to the Intent it was started with, so back can restart the child beneath the top.
	 */
	private Map<Integer, Intent> mIntentMap = new HashMap<Integer, Intent>();
	private Handler mHandler = null;

	private Context context;
	protected View lastView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is only printed, so the activity can stay open with only part
		// of its setup done.
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			context = this;
			Intent indent = getIntent();
			SystemVal.cuid = indent.getStringExtra("baidu_launcher_cuid");
			SystemVal.actId = getIntent().getStringExtra("act_id");
			String chl = indent.getStringExtra("chl");
			// The channel is overwritten only when the launcher supplies one, keeping any value
			// already set.
			if (chl != null) {
				SystemVal.channel = chl;
			}
			/* 初始化熊掌 */
			PandaSpace.init(context);

			setContentView(R.layout.market_main);

			/* 应用进入前台，初始化 */
			DownloadMgr.onAppActive(context);

			initMain();
		} catch (Exception e) {
			e.printStackTrace();
		}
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

	/**
	 * 初始化界面
	 */
	private void initMain() {
		// initViewInThread must run before initView, because setContent adds views to mContent.
		initViewInThread();
		initView();
		MarketSetting.ShowMainActivity = true;
		initActivate();
		initData();
		registerSystemEvent();
		updateTipCount(true);
	}

	/**
	 * 注册事件
	 */
	private void registerSystemEvent() {
		// These listeners are removed in onDestroy, so the static listener list does not keep this
		// activity after it closes.
		SystemEvent.addListener(5, this);
		SystemEvent.addListener(4, this);
	}

	@Override
	protected void onDestroy() {
		SystemEvent.removeListener(5, this);
		SystemEvent.removeListener(4, this);
		PandaSpace.exit(this);
		super.onDestroy();
	}

	@Override
	public void onEvent(int eventId, SystemEvent.EventTypeData eventData) {
		// Only event 5 ends in notifyUpdate; for event 4, updateTipCount(false) reads the size and
		// does nothing else.
		if (eventId == 5) {
			updateTipCount(true);
		} else if (eventId == 4) {
			updateTipCount(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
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

	/**
	 * 初始化界面数据
	 */
	void initView() {
		initTabBarAction();
	}

	void initViewInThread() {
		mContent = (LinearLayout) findViewById(R.id.market_content);
	}

	void initTabBarAction() {
		initRadioKey();
		setContent(PARENT_ID, PARENT_ID);
	}

	/**
	 * A null intent is replaced by getIntent(childId). With an empty stack for 9999,
	 * setContent(9999, 9999) pushes 9999, stores the intent and shows it. When childId is already
	 * anywhere in the stack, the current top and its stored intent are shown instead, and the
	 * passed intent is ignored.
	 */
	public void setContent(int groupId, int childId, Intent intent) {
		if (intent == null) {
			intent = getIntent(childId);
		}
		Stack<Integer> st = mTabsMap.get(groupId);

		// Groups with no stack do nothing; only PARENT_ID gets one, in initRadioKey.
		if (st != null) {
			if (st.empty() || st.contains(childId) == false) {
				st.push(childId);
				mIntentMap.put(childId, intent);
			} else {
				childId = st.peek();
				intent = mIntentMap.get(childId);
			}

			if (intent != null) {
				try {
					// The child id as a string is the local activity id, so repeating an id reuses
					// the same activity.
					Window win = getLocalActivityManager().startActivity("" + childId, intent);
					View currView = win.getDecorView();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					params.weight = 1;

					// From Honeycomb on, earlier children stay attached but are hidden, and the
					// current one is added or brought to front. On older levels the container is
					// cleared and only the current view is added.
					if (TelephoneUtil.getApiLevel() >= Build.VERSION_CODES.HONEYCOMB) {
						for (int i = 0; i < mContent.getChildCount(); i++) {
							View tempView = mContent.getChildAt(i);
							if (tempView != null) {
								tempView.setVisibility(View.GONE);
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
	 * 检查更新
	 */
	void updateTipCount(boolean disableTemp) {
		// Only the true path shows anything; it passes the update count and the ellipsis text to
		// notifyUpdate.
		int limit = InstalledAppUpdate
				.getSize();
		if (disableTemp) {
			InstalledAppUpdate.notifyUpdate(context,
					limit,
					InstalledAppUpdate
							.getUpdateAppEllipsis(context));
		}
	}

	public void setContent(int groupId, int childId) {
		setContent(groupId, childId, null);
	}

	public void back(int groupId, int childId) {
		back(groupId, childId, false);
	}

	/**
	 * Only the child on top of the stack can be popped. With stack [9999, 5], back(9999, 5) pops
	 * 5, drops its intent and shows 9999 again, while back(9999, 9999) returns at once. When
	 * clearIntent is true, the popped child's activity is also destroyed through
	 * ActivityGroupUtil.
	 */
	public void back(int groupId, int childId, boolean clearIntent) {
		Stack<Integer> st = mTabsMap.get(groupId);
		if (st != null && !st.empty()) {
			// 只处理栈顶的childId
			if (st.peek() != childId) {
				return;
			}

			st.pop();
			mIntentMap.remove(childId);
			if (clearIntent) {
				ActivityGroupUtil.destroy(this, "" + childId);
			}
			// If the popped child was the last one, nothing new is shown and the old view stays in
			// the container.
			if (!st.empty()) {
				childId = st.peek();
				Intent intent = mIntentMap.get(childId);
				Window win = getLocalActivityManager().startActivity("" + childId, intent);
				View currView = win.getDecorView();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params.weight = 1;

				if (TelephoneUtil.getApiLevel() >= Build.VERSION_CODES.HONEYCOMB) {
					for (int i = 0; i < mContent.getChildCount(); i++) {
						View tempView = mContent.getChildAt(i);
						if (tempView != null) {
							tempView.setVisibility(View.GONE);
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
	 * The id is not used; every child started through this path is a FocusActivity.
	 */
	private Intent getIntent(int id) {
		Intent intent = new Intent(this, FocusActivity.class);
		return intent;
	}

	/**
	 * 开始执行一些网络操作
	 */
	private void initData() {
		// The delayed message runs on the main thread and checks the network there. Only when the
		// network is up are the update count reset and the background work started.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!TelephoneUtil.isNetworkAvailable(MainActivity.this)) {
					TheUtility.showDownloadTip(MainActivity.this,
							getString(R.string.market_stop_status_net_link_error));
				} else {
					UpdateManager.resetUpdateNum(context);

					/* 升级检测 */
					new AsyncTask<String, Integer, String>() {
						@Override
						protected String doInBackground(String... params) {
							// 拿最新的参数
							ActAndParamConfigBusiness.requestSync(MainActivity.this);
							// 计算升级
							UpdateManager.updateRightnowSync(context);

							// 其他业务
							clearCache();

							return null;
						}
					}.execute();

					// 下载速度
					new DownloadSpeedTask(context).execute();
				}
			}
		};
		// Setup is delayed by 500 ms after initMain, so creating the screen is not held up by this
		// work.
		mHandler.sendEmptyMessageDelayed(0, 500);

	}

	/**
	 * 清楚无用的缓存
	 */
	private static void clearCache() {

		// 删除老的img目录下的缓存
		FileUtil.clearOldFile(SystemConst.IMAGE_DIR, 10 * SystemConst.DAY);
	}

	private void initRadioKey() {
		Stack<Integer> st = new Stack<Integer>();
		// Only PARENT_ID gets a stack, so setContent and back ignore any other group id.
		mTabsMap.put(PARENT_ID, st);
	}

	/**
	 * 启动激活业务
	 */
	private void initActivate() {
		NdStartBusiness.start(this);

	}

}
